/*
 * Package record with an int price and rank beside id and description strings.
 */
package com.valvaren.leader.model.bean;

/**
 * 注册套餐bean
 */
public class RegistPackageBean {

    public String id;
    public int price;
    public String description;
    public int rank;

}
