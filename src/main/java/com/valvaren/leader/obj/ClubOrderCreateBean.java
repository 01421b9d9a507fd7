package com.valvaren.leader.obj;

/**
 * 创建订单
 */
public class ClubOrderCreateBean {
}
