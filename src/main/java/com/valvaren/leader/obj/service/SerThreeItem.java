/*
 * Holds name and icon arrays for a three-item service entry, but its setData leaves the view
 * unchanged and its layout id is 0.
 */
package com.valvaren.leader.obj.service;

import android.view.ViewGroup;

public class SerThreeItem extends ServiceBase {

	private static final long serialVersionUID = 4256197477514510906L;
	public String[] mNames;
	public String[] mIcons;

	@Override
	public void setData(ViewGroup parent) {
	}

	@Override
	public int getResourceId() {
		return 0;
	}

}
