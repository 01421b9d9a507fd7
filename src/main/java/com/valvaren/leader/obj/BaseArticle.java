/*
 * Serializable article summary that can be built from an Article's id, domain and title, or filled
 * by copying another BaseArticle, including its per-user flags and image list.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class BaseArticle implements Serializable
{
	private static final long serialVersionUID = -6113284582597883626L;

	public long mId;
	public long mDomainId;
	public String mTitle;
	public boolean mHasRead;
	public boolean mIsCollect;
	public boolean mIsLike;
	public String[] mImgs;
	public String clubId;
	
	public BaseArticle(){}
	
	/**
	 * Copies only the id, domain and title, so the read, collect and like flags stay false and
	 * mImgs stays null.
	 */
	public BaseArticle(Article art)
	{
		mId = art.mId;
		mDomainId = art.mDomainId;
		mTitle = art.mTitle;
	}
	
	//复制片段
	public void clone(BaseArticle ba)
	{
		if (ba == null)
			return;
		mId = ba.mId;
		mDomainId = ba.mDomainId;
		mTitle = ba.mTitle;
		mHasRead = ba.mHasRead;
		mIsCollect = ba.mIsCollect;
		mIsLike = ba.mIsLike;
		// The images are copied into a new array, so later edits to either array don't affect the
		// other; the strings themselves are shared.
		if (ba.mImgs == null)
			mImgs = null;
		else
		{
			mImgs = new String[ba.mImgs.length];
			for (int i = 0; i < ba.mImgs.length; ++i)
				mImgs[i] = ba.mImgs[i];
		}
	}
	
	@Override
	public String toString() 
	{
		return "id=" + mId + "  title=" + mTitle;
	}
	
}
