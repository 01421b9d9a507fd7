package com.valvaren.leader.obj;

/**
 * 确认订单收货地址
 */
public class ConfirmOrderAddress {
    public String receiver;//收货人
    public String phone;//电话
    public String address;//收货地址（省市区+详细地址）
}
