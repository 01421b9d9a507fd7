/*
 * Adds an address, an array of head image strings and coordinates to the serializable shop fields.
 * The coordinates start at fixed defaults until overwritten. Both copy paths take name, icon,
 * intro and phone from a ShopBase, but only the constructor also takes mId.
 */
package com.valvaren.leader.obj;

public class Shop extends ShopBase {

	private static final long serialVersionUID = 370420406129514942L;
	public String mAddr;
	public String[] mHeadImg;
	public double mLat = 22.52976;
	public double mLng = 113.931872;

	public Shop() {

	}
	public Shop(ShopBase shopBase) {
		mId = shopBase.mId;
		mName = shopBase.mName;
		mIcon = shopBase.mIcon;
		mIntro = shopBase.mIntro;
		mTel = shopBase.mTel;
	}
	
	/**
	 * Refreshes the four shared fields in place, so mId, mAddr, mHeadImg and the coordinates keep
	 * their current values.
	 */
	public void copy(ShopBase shopBase) {
		mName = shopBase.mName;
		mIcon = shopBase.mIcon;
		mIntro = shopBase.mIntro;
		mTel = shopBase.mTel;
	}
}
