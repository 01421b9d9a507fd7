/*
 * Serializable category with its id, name and ShopBase array; mShopNum is stored separately and
 * not derived from mShops.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ShopCategory implements Serializable {

	private static final long serialVersionUID = 370420406129514949L;
	public long mId;
	public String mName;
	public ShopBase[] mShops;
	public int mShopNum;
}
