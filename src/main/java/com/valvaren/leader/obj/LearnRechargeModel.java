/*
 * A mutable row of an account string and a whole-number amount. Both have getters and setters, so
 * a row can be changed in place.
 */
package com.valvaren.leader.obj;

/**
 * 一行充值/与会人员：账号(手机号)和金额。
 */
public class LearnRechargeModel {
    private String account;
    private int amount;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
