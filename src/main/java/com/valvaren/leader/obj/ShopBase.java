/*
 * Serializable core shop fields, which Shop extends and copies from another ShopBase.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ShopBase implements Serializable{

	private static final long serialVersionUID = 370420406129514940L;
	public long mId;
	public String mName;
	public String mIcon;
	public String mIntro;
	public String mTel;
}
