package com.valvaren.leader.obj;

import java.util.List;

/**
 * One cart line of the JSON body of /shopping/order/create.
 */
public class CreateOrderGson {
    public long goodsId;
    public int num;
    public double price;
    public String address;
    public String phone;
    public String receiver;
    public String userId;
    public int deductScore; // 抵扣积分
    public int returnScore; // 返还积分
    public List<String> couponsIdList;
}
