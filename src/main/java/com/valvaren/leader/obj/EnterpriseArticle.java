/*
 * Serializable page of articles with a total count, where each entry is the inner Articles type
 * holding the title, author identity and rank, brief, image, score, ranking figures and several
 * timestamps.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;
import java.util.List;

/**
 * 企管号实体
 */
public class EnterpriseArticle implements Serializable {

    public List<Articles> articles;
    public int totalCount;

    /**
     * Articles is a non-static inner class, so each instance holds a reference to an enclosing
     * EnterpriseArticle and can't be created without one.
     */
    public  class  Articles implements Serializable{
        private static final long serialVersionUID = 28019741314926412L;

        public String id;
        public String title ;//	标题
        public String author;//作者
        public String authorIcon;//作者图标
        public String authorNickname;
        public int authorRank;//等级
        public String brief ;//	 摘要
        public String image;//缩略图
        public int score;//评分
        public int awayFromFirst;//距离第一名距离
        public long createdTime;//创建时间
        public String strCreatedTime ;//	创建时间格式
        public long lastModified ;//修改时间
        public long lastModifiedString ;//修改时间格式
        public long contributionNo ;//	 贡献度排名
        public long publishTime;//发布时间
    }
}
