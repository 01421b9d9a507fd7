/*
 * Models one activity feed entry. mType takes one of the TYPE_ constants, and the entry carries
 * the article, its author and the acting friend, plus arrays of OpGood likes and OpRemark
 * comments. getScore turns mScore into a short display string using 万 and 亿 units, and getTypeStr
 * turns mType into a phrase. Both only read fields, so they can be called at any point after the
 * fields are set.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class Active implements Serializable
{
    private static final long serialVersionUID = -7474405711500608107L;

    public static final int TYPE_SEND_ART = 0;//发表一篇文章
    public static final int TYPE_SET_GOOD = 1;//赞了一篇文章
    public static final int TYPE_REMARK = 2;//点评了一条内容
    public static final int TYPE_RELAY = 3;//转发了一篇文章
    public static final int TYPE_RECEIVE_ART = 4;//收到文章

    public long mId;
    public int mType; //类型
    public long mDate; //发生时间
    public String mFriendNick; //赞了文章的人
    public String mFriendHead; //赞了文章的人
    public String mFriend;

    public long mArtId; //文章id
    public long mArtDomainId;
    public String mArtDomain; //频道
    public long mScore; //分数
    public String mArtIntro; //预览
    public long mRemark; //评论，点赞的用户数
    public long mFavoriteScore; //热度
    public String mArtTitle; //文章标题
    public String mArtImage;
    public String mAuthorIcon;

    public long mAuthorNo;
    public String mAuthor;
    public String mAuthorNick;

    public OpGood[] mGoods; //点赞用户信息
    public OpRemark[] mRemarks; //评论用户信息

    //点赞信息
    public static class OpGood
    {
        public long mDate;
        public long mScore; //分数
        public String mAuthor;
        public String mAuthorNick;
        public String mAuthorHead;
    }

    //最新评论
    public static class OpRemark
    {
        public long mDate;
        public String mAuthorNick;
        public String mAuthorHead;
        public String mComment;
        public String mAuthor; //作者
    }

    /**
     * Truncates rather than rounds and keeps one decimal. 9999 gives "9999"; 12345 gives 12345 %
     * 10000 / 1000 = 2, so "1.2万"; 50000 gives a zero digit and so "5万"; 150000000 gives "1.5亿".
     * Negative values fall into the first branch and print as plain digits.
     */
    public String getScore() {
        String score = "";
        if(mScore < 10000) {
            score = mScore + "";
        }
        else if(mScore < 100000000) {
            int word = (int)(mScore % 10000 / 1000);
            if(word == 0) {
                score = (mScore / 10000) + "万";
            }
            else {
                score = (mScore / 10000) + "." + word + "万";
            }
        }
        else {
            int yi = (int)(mScore % 100000000 / 10000000);
            if(yi == 0) {
                score = (mScore / 100000000) + "亿";
            }
            else {
                score = (mScore / 100000000) + "." + yi + "亿";
            }
        }
        return score;
    }

    /**
     * Values outside the first four constants, including TYPE_RECEIVE_ART, keep the generic
     * default phrase.
     */
    public String getTypeStr() {
        String str = "有最新动态";
        if(mType == TYPE_SEND_ART) {
            str = "发表了一篇文章";
        }
        else if(mType == TYPE_SET_GOOD) {
            str = "赞了一篇文章";
        }
        else if(mType == TYPE_REMARK) {
            str = "点评了一条内容";
        }
        else if(mType == TYPE_RELAY) {
            str = "转发了一篇文章";
        }
        return str;
    }
}
