/*
 * Serializable domain membership record whose copy constructor copies the id, name, level and own
 * level from another instance and throws on null.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class MyDomain implements Serializable
{
	private static final long serialVersionUID = 5551469064954069403L;

	public long mId;
	public String mName;
	public int mLv;
  public int mMyLv;
	
	public MyDomain()
	{}
	
	public MyDomain(MyDomain md)
	{
		mId = md.mId;
		mLv = md.mLv;
    mMyLv = md.mMyLv;
		mName = md.mName;
	}
	
}
