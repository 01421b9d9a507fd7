/*
 * Serializable chat message whose mState holds one of the three STATE constants: sent, still
 * sending or failed.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ChatMsg implements Serializable
{
	private static final long serialVersionUID = 8668516604286668965L;
	
	public static final int STATE_OK = 0;
	public static final int STATE_SENDING = 1;
	public static final int STATE_ERROR = 2;
	
	public String mId;
	public long mDate;
	public int mState;
	public String mUser;
	public String mContent;
	public boolean mIsMeSent;
	public boolean mHasRead;
	
	/**
	 * Copies every field from msg; a null msg throws NullPointerException.
	 */
	public void copy(ChatMsg msg)
	{
		mId = msg.mId;
		mDate = msg.mDate;
		mState = msg.mState;
		mUser = msg.mUser;
		mContent = msg.mContent;
		mIsMeSent = msg.mIsMeSent;
		mHasRead = msg.mHasRead;
	}
	
}
