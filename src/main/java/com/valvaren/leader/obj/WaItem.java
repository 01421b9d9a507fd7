/*
 * Serializable record of a long timestamp, a message count and a read flag.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class WaItem implements Serializable {

	private static final long serialVersionUID = -2079626917547698431L;

	public long mDate;
	public int mMsgCount;
	public boolean mHasRead;
}
