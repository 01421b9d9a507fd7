package com.valvaren.leader.model.bean;

public class MoneyBean {

    /**
     * vouchers is a float, so amounts are not exact decimals. The other two values are whole
     * counts.
     */
    public float vouchers;//现金券
    public int award;//悬赏
    public int readCoinCount;//阅读币

}
