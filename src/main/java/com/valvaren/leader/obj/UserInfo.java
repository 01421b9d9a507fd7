/*
 * Serializable account record holding profile strings, counters, flags and balances. Copies go
 * through clone, which the copy constructor calls. Strings are shared by reference, while each
 * MyDomain is rebuilt with its own copy constructor, so the copy's array never aliases the
 * source's.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 6296849545702428111L;
	public String mName; // 用户名
	public long mId;
	public String phone;
	public String mNick; // 昵称
	public String mTel; // 电话
	public String mPsw;
	public String mIcon;
	public String mBrief; // 个人简介

	public int mNum1; // 发文数
	public int mNum2; // 提问数
	public int mNum3; // 服务提供数
	public MyDomain[] mDomain;

	public boolean mSavePsw = true;
	public boolean mIsGuest;
	public boolean mIsCompany;
	public boolean isPulisher;// 是否认证商家
	public boolean mHasRecharge;

	public int mMoney;
	public float mCoin;
	public int mAward;
	public String mVoipId;

	public UserInfo() {
	}

	public UserInfo(UserInfo info) {
		clone(info);
	}

	/**
	 * A null source returns at once and leaves every field unchanged. mIsCompany and isPulisher
	 * are not assigned here, so they keep whatever this object already had.
	 */
	public void clone(UserInfo info) {
		if (info == null)
			return;

		mId = info.mId;
		phone = info.phone;
		mName = info.mName;
		mNick = info.mNick;
		mPsw = info.mPsw;
		mTel = info.mTel;
		mIcon = info.mIcon;
		mBrief = info.mBrief;

		mNum1 = info.mNum1;
		mNum2 = info.mNum2;
		mNum3 = info.mNum3;
		mSavePsw = info.mSavePsw;
		mIsGuest = info.mIsGuest;

		mHasRecharge = info.mHasRecharge;
		mMoney = info.mMoney;
		mCoin = info.mCoin;
		mAward = info.mAward;
		mVoipId = info.mVoipId;

		// A null or empty source array skips this block, so this object's mDomain stays as it was
		// rather than being cleared.
		if (info.mDomain != null && info.mDomain.length > 0) {
			mDomain = new MyDomain[info.mDomain.length];
			for (int i = 0; i < info.mDomain.length; i++) {
				mDomain[i] = new MyDomain(info.mDomain[i]);
			}
		}
	}
}
