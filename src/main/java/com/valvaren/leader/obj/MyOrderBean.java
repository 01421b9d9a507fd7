/*
 * A public-field bean of one order: its number, status code, times, shipping details, totals and
 * the list of goods ordered.
 */
package com.valvaren.leader.obj;

import java.util.List;

/**
 * 订单 (/shopping/user/orderList, /shopping/merchant/orderList).
 */
public class MyOrderBean {
    public String orderNo;
    public int status; // 0 待发货 1 已发货 2 已签收 3 已作废 99 待支付
    public long createTime;
    public long updateTime;
    public String expressNo; // 运单号
    public String address;
    public String receiver;
    public String phone;
    public int totalNum;
    public double totalPrice;
    public List<OrderProductBean> orderGoodsDtoList;
}
