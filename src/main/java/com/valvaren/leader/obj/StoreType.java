/*
 * Pairs a name with one of the int TYPE_ codes. TYPE_MAX equals the number of codes, so the codes
 * run from 0 to TYPE_MAX - 1. The constructor accepts any int without checking it.
 */
package com.valvaren.leader.obj;

public class StoreType {

	public static final int TYPE_PAPER = 0;
	public static final int TYPE_LISTEN = 1;
	public static final int TYPE_MAX = 2;
	public String mName;
	public int mType;

	public StoreType(String name, int type) {

		mName = name;
		mType = type;
	}
}
