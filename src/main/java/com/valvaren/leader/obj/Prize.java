/*
 * Serializable prize record with an id, intro text and an image string.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class Prize implements Serializable
{
	private static final long serialVersionUID = -4272916156475455598L;

	public long mId;
	public String mIntro;
	public String mImg;
	
}
