/*
 * Serializable record of a block's numeric id, name and image string.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class Block implements Serializable
{
	private static final long serialVersionUID = -4717682421011993438L;

	public int mId;
	public String mName;
	public String mImage;
	
}
