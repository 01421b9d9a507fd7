/*
 * Shows one image as the background of its layout's view. setData looks the image up in three
 * steps: first through DownFile.getImg, then among the bundled assets, and finally the
 * default_head drawable. As long as the view exists, it always ends up with some background.
 */
package com.valvaren.leader.obj.service;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;

public class SerSingleImage extends ServiceBase {

	private static final long serialVersionUID = 1522552270817312280L;
	public String mImage;

	@Override
	public void setData(ViewGroup parent) {
		// parent must already contain the layout named by getResourceId, otherwise root is null
		// and the calls below throw.
		View root = parent.findViewById(R.id.item_ser_single_image);
		Drawable drawable = DownFile.getImg(11, mImage);
		if (drawable == null) {
			Drawable asset = DownFile.getImgFromAssets(parent.getContext(), mImage);
			if (asset != null) {
				root.setBackgroundDrawable(asset);
			} else {
				root.setBackgroundResource(R.drawable.default_head);
			}
		} else {
			root.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public int getResourceId() {
		return R.layout.item_ser_single_image;
	}

}
