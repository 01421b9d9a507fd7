package com.valvaren.leader.obj;

/**
 * One entry of unionReadRechargeList sent to /pay: the own account by username, others by phone.
 */
public class LearnJsonModel {
    private String username;
    private String phone;
    private String amount;

    public LearnJsonModel(String username, String phone, String amount) {
        this.username = username;
        this.phone = phone;
        this.amount = amount;
    }
}
