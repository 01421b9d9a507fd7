/*
 * Ordered product line with goods id, name, image, quantity and a float price.
 */
package com.valvaren.leader.obj;

public class OrderProductBean {
    public String goodsName;
    public int num;
    public float price;
    public String goodsImg;
    public String goodsId;
}
