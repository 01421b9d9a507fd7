/*
 * Serializable mission with id, name, date, winner, sponsor and award arrays; mAward and
 * mAwardType are separate arrays, and nothing here keeps their lengths equal.
 */
package com.valvaren.leader.obj;

import com.valvaren.leader.qking.R;

import java.io.Serializable;

public class Mission implements Serializable
{
	
	public static final int TYPE_SCORE = 0;
	public static final int TYPE_CONTRIBUTION = 1;
	public static final int TYPE_COIN = 2;

	private static final long serialVersionUID = -7810653876352624569L;
	/**
	 * Shared array of three Android drawable resource ids; final fixes the reference, but its
	 * elements can still be reassigned.
	 */
	public final static int[] AWARD_SIGN = {
		R.drawable.sign5, R.drawable.sign8, R.drawable.sign9};
	
	public long mId;
	public String mName;
	public long mDate;
	public String mWinner;
  public String mSponsor;
	public int[] mAward;
	public int[] mAwardType; //奖励的类型
	
}
