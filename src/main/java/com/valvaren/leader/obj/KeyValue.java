/*
 * Serializable pair of a string key and a string value.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class KeyValue implements Serializable
{
	private static final long serialVersionUID = 465492940563686435L;

	public String mKey;
	public String mValue;
}
