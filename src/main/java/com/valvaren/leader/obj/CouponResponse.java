package com.valvaren.leader.obj;

/**
 * 优惠券相关实体
 */
public class CouponResponse {
}
