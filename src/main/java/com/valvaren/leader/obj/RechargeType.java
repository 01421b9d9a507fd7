/*
 * Serializable record of one recharge option: ids, money, amount, coin, award and description,
 * with no behaviour.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class RechargeType implements Serializable{

	private static final long serialVersionUID = -471768242101199238L;
	public int mAward;
	public int mId;
	public int mMoney;
	public long mPartnerId;
	public float mAmount;
	public float mCoin;
	public String mDesc;
}
