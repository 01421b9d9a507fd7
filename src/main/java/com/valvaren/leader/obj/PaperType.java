/*
 * Serializable two-field record in which mId doubles as the ordering value.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class PaperType implements Serializable
{
	private static final long serialVersionUID = -645790296523746939L;

	public int mId; //nav中的显示顺序
	public String mName; //nav中的显示名称
	
}
