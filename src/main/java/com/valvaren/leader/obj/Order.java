/*
 * Payment order with an amount, body, pay-way code, product name and nested PrePay data.
 */
package com.valvaren.leader.obj;

public class Order {

    public String orderAmount;
    public String payBody;
    public String payWayCode;
    public PrePay prePay;
    public String productName;

}
