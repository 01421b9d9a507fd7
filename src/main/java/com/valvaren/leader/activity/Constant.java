/*
 * Holds shared static values: two int codes, two string keys and a mutable Boolean PAY_OK that
 * starts false.
 */
package com.valvaren.leader.activity;

public class Constant {
    public static Boolean PAY_OK = false;
    public static final int RECHARGE_SUCCESS = 1;
    public static final String SP_REG_MOBILE = "sp_reg_mobile";
    public static final String SP_REG_PWD = "sp_reg_pwd";
    public static final int ENTERPRISE_PUBLISH_SUCCESS = 2;

}
