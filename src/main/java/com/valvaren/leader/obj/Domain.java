/*
 * Serializable domain record with id, name, cast settings, an open flag, level, user, article and
 * coin totals, an icon, and whether the user has added it.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class Domain implements Serializable
{
	/**
	 * Class-wide constant 100000000, shared by every instance.
	 */
	public static final int PAPER_ID = 100000000;
	private static final long serialVersionUID = -7417924455277770751L;

	public long mId;
	public String mName;
	public int mCastType;
	public int mCast;
	public boolean mOpen;
	public int mLv;
	public long mUserCount;
	public long mArtCount;
	public long mTotalCoins;
	public String mIcon;
	public boolean mHasAdd;
	
}
