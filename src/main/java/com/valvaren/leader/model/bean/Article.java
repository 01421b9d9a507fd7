/*
 * Holds a list of article records whose fields keep the server's naming; most values are strings,
 * while scores, ranks, counts and a few times are numbers.
 */
package com.valvaren.leader.model.bean;

import java.util.List;

public class Article {

    public List<ArticleData> articles;

    /**
     * ArticleData is an inner class, not a static one, so each instance is tied to an enclosing
     * Article and its constructor needs that outer instance, as in outer.new ArticleData().
     */
    public class ArticleData {
        public String club;
        public String initScore;
        public String tag;
        public int tagScore;
        public int score;
        public int awayFromFirst;
        public String status;
        public String disabled;
        public String createBy;
        public String createTime;
        public long createdTime;
        public String updateBy;
        public String updateTime;
        public String id;
        public String strCreatedTime;
        public long lastModified;
        public String lastModifiedString;
        public int circle;
        public String circleName;
        public String title;
        public String brief;
        public String image;
        public String body;
        public String authorNickname;
        public String author;
        public String authorIcon;
        public int authorRank;
        public String tempImageList;
        public int contributionNo;
        public String rank;
        public String commentList;
        public String commentCount;
        public String pickedRealm;
        public String review;
        public long publishTime;
        public String formerImage;
    }

}
