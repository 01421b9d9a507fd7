/*
 * Plain mission summary with heads, nicks, title, coin and contribution totals, award amounts,
 * sponsor lists for two days and a prize time.
 */
package com.valvaren.leader.obj;

public class MissionInfo 
{
	
	public long mId;
	public String mHeads;
	public String mNicks;
	public String mTitle;
  public long mCoins;
  public long mContributions;
	public long[] mAwards;
	public String[] mSponsorYesterDay;
  public String[] mSponsorToday;
	public long mPrizeTime;
	
}
