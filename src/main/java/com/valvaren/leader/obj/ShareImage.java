/*
 * Pairs a file path with a thumbnail Bitmap, both set by the constructor.
 */
package com.valvaren.leader.obj;

import android.graphics.Bitmap;

public class ShareImage {

	public Bitmap mThumb;
	public String mPath;

	public ShareImage(String path, Bitmap thumb) {

		mPath = path;
		mThumb = thumb;

	}

}
