/*
 * Serializable record that pairs an article id with the wall-clock time, in milliseconds, at which
 * the id-taking constructor ran.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ArticleSave implements Serializable
{
	private static final long serialVersionUID = -6113284532597883626L;

	public long mId;
	public long mReadDate;
	
	/**
	 * The no-argument constructor leaves both the id and the read time at 0.
	 */
	public ArticleSave(){}
	
	public ArticleSave(long id) 
	{
		mId = id;
		mReadDate = System.currentTimeMillis();
	}
	
}
