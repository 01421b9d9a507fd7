/*
 * Abstract serializable base for service entries: getResourceId names the layout and setData fills
 * views inside a parent that is already built. The type constants are static but not final, so any
 * code may reassign them.
 */
package com.valvaren.leader.obj.service;

import android.view.ViewGroup;

import java.io.Serializable;

public abstract class ServiceBase implements Serializable {

	private static final long serialVersionUID = 28019741314926401L;
	public static int TYPE_THREE_ITEM = 1;
	/**
	 * Has no initializer, so its value is 0.
	 */
	public static int TYPE_SINGLE_IMAGE;
	public static int TYPE_COUNT = 2;

	public int mType;
	public int mId;
	public String mName;

	public abstract void setData(ViewGroup parent);
	
	public abstract int getResourceId();
}
