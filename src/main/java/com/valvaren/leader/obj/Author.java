/*
 * Serializable author profile whose init copies every field from another Author, so a subclass can
 * be built from an existing instance.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class Author implements Serializable
{

	private static final long serialVersionUID = -331067687637413422L;

	public long mId;
	public int mLv;
	public long mOffer;
	public String mName;
	public String mNick;
	public String mRemark;
	public String mIntro;
	public String mHead;
	public long mNo;
  /**
   * Starts at 3 for a new object, and init overwrites it with the source's value.
   */
  public int mRelation = 3;
	
	public void init(Author au)
	{
		// There is no null check, so passing null to init throws NullPointerException.
		mId = au.mId;
		mLv = au.mLv;
		mOffer = au.mOffer;
		mName = au.mName;
		mNick = au.mNick;
		mRemark = au.mRemark;
		mIntro = au.mIntro;
		mHead = au.mHead;
		mNo = au.mNo;
		mRelation = au.mRelation;
	}
	
}
