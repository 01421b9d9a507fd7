/*
 * Serializable group of four strings. Its copy constructor copies all four, and unlike UserInfo's
 * copy it throws NullPointerException when given a null item.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class UserInfoItem implements Serializable {

	private static final long serialVersionUID = 875021844154634854L;
	public String mFieldName;
	public String mLab;
	public String mTxt;
	public String mBtnTxt;

	public UserInfoItem() {
	}

	public UserInfoItem(UserInfoItem item) {
		mFieldName = item.mFieldName;
		mLab = item.mLab;
		mTxt = item.mTxt;
		mBtnTxt = item.mBtnTxt;
	}
}
