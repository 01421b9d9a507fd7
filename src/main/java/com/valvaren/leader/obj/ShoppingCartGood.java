package com.valvaren.leader.obj;

/**
 * Not Serializable, so it cannot be put in an Intent extra as it stands.
 */
public class ShoppingCartGood {

	public long clubId; // 社团ID

	public long goodsId; // 商品ID

	public String goodsImg; // 商品头像

	public String goodsName; // 商品名称

	public long id; // 加入购物车商品id

	public int num; // 购买数量

	public double originalPrice; // 商品原价

	public double price; //  商品折后价

	public long userId; // 用户id
}
