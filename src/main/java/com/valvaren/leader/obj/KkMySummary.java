/*
 * Serializable summary of a user's coupon status, friend count, current coupon, membership names
 * and task progress, exposed only through getter and setter pairs over private fields. Each setter
 * stores its argument unchanged, and each getter returns the stored value with no validation or
 * derived values.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class KkMySummary implements Serializable{
    private static final long serialVersionUID = 61118613583695007L;

    public int getUserCouponsStatus() {
        return userCouponsStatus;
    }

    public void setUserCouponsStatus(int userCouponsStatus) {
        this.userCouponsStatus = userCouponsStatus;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }
    //0 未领取
    // 1 已领取
    // 2  暂无优惠券 (完全没有优惠券)
    private int  userCouponsStatus;

    private int friendCount;
    /**
     * The coupon id, name and face value are held separately from the status, and nothing here
     * clears them when the status is 2.
     */
    private String couponsId;
    private String couponsName;
    private int faceValue;
    private String currMemberName;
    private String nextMemberName;
    /**
     * The next-task and completed-task counts are stored independently, and nothing here keeps the
     * completed count at or below the next count.
     */
    private int nextTaskNum;
    private int completedTaskNum;
    /**
     * Defaults to false until set.
     */
    private boolean displayRedDot;


    public String getCouponsId() {
        return couponsId;
    }

    public void setCouponsId(String couponsId) {
        this.couponsId = couponsId;
    }

    public String getCouponsName() {
        return couponsName;
    }

    public void setCouponsName(String couponsName) {
        this.couponsName = couponsName;
    }

    public int getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(int faceValue) {
        this.faceValue = faceValue;
    }

    public String getCurrMemberName() {
        return currMemberName;
    }

    public void setCurrMemberName(String currMemberName) {
        this.currMemberName = currMemberName;
    }

    public String getNextMemberName() {
        return nextMemberName;
    }

    public void setNextMemberName(String nextMemberName) {
        this.nextMemberName = nextMemberName;
    }

    public int getNextTaskNum() {
        return nextTaskNum;
    }

    public void setNextTaskNum(int nextTaskNum) {
        this.nextTaskNum = nextTaskNum;
    }

    public int getCompletedTaskNum() {
        return completedTaskNum;
    }

    public void setCompletedTaskNum(int completedTaskNum) {
        this.completedTaskNum = completedTaskNum;
    }

    public boolean isDisplayRedDot() {
        return displayRedDot;
    }

    public void setDisplayRedDot(boolean displayRedDot) {
        this.displayRedDot = displayRedDot;
    }

    /**
     * Static accessor that exposes the private serialVersionUID constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
