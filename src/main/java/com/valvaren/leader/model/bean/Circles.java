/*
 * Serializable record of one circle with counts, flags and payment settings; several yes/no values
 * such as isClub and isPrivate are kept as strings, while enabled is a boolean.
 */
package com.valvaren.leader.model.bean;

import java.io.Serializable;

public class Circles implements Serializable {

    /**
     * Keep this value fixed: changing field types can make previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 372601921;

    public String isOpenArticle;
    public int userCount;
    public int articleCount;
    public boolean enabled;
    public String updateBy;
    public long lastModified;
    public String updateTime;
    public long createTime;
    public String circleRelationList;
    public int rank;
    public String strCreateTime;
    public String isClub;
    public Long id;
    public String isPrivate;
    public String label;
    public String icon;
    public String partner;
    public String partnerName;
    public String active;
    public String createBy;
    public String status;
    public String title;
    public String strStatus;
    public String userRank;
    public String circleOrder;
    public String createTimeString;
    public int value;
    public int payStyle;// 付费样式
    public String payAmount;
    public int totalCoins;


}
