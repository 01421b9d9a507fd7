/*
 * Plugs Glide into the picture selector's ImageEngine. The two-view preview load decides only
 * after decoding which of the ImageView and the long-image view to show, and it reports progress
 * through the selector's callback. Thumbnail loads have fixed pixel sizes, whatever the size of
 * the view. Callers get a single shared instance from createGlideEngine.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide as the image loader of the picture selector: grid and folder thumbnails are small and
 * center-cropped, previews full size; a very long picture is previewed in the selector's
 * scrollable long-image view instead of the plain ImageView.
 */
public class GlideEngine implements ImageEngine {

	/**
	 * Created on the first createGlideEngine call and then reused.
	 */
	private static GlideEngine sInstance;

	private GlideEngine() {
	}

	public static GlideEngine createGlideEngine() {
		if (sInstance == null) {
			sInstance = new GlideEngine();
		}
		return sInstance;
	}

	@Override
	public void loadImage(Context context, String url, ImageView imageView) {
		// No size or crop options are given, so Glide sizes the image to the view.
		Glide.with(context).load(url).into(imageView);
	}

	@Override
	public void loadImage(Context context, String url, final ImageView imageView,
						  final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
		// Loaded as a Bitmap so that its pixel width and height can choose the view.
		Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
				// callback may be null. Loading is shown when the load starts, and hidden on
				// failure and on success.
				if (callback != null) {
					callback.onShowLoading();
				}
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				if (callback != null) {
					callback.onHideLoading();
				}
			}

			@Override
			protected void setResource(Bitmap resource) {
				if (callback != null) {
					callback.onHideLoading();
				}
				if (resource == null) {
					return;
				}
				// MediaUtils judges from the pixel size; exactly one of the two views is left
				// visible.
				boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
				longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
				imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
				if (isLongImg) {
					// The long view allows zoom and double-tap-drag scaling and starts with
					// centre-crop as its minimum scale.
					longImageView.setQuickScaleEnabled(true);
					longImageView.setZoomEnabled(true);
					longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
					// cachedBitmap gives the long view the bitmap that is already decoded, so it
					// is not read again from a file.
					longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
				} else {
					// setResource is overridden without calling super, so this line is the only
					// place the plain view gets the bitmap.
					imageView.setImageBitmap(resource);
				}
			}
		});
	}

	@Override
	public void loadFolderImage(Context context, String url, ImageView imageView) {
		// With override 180×180 and a multiplier of 0.5, the bitmap loads at 90×90 pixels,
		// centre-cropped.
		Glide.with(context).asBitmap().load(url)
				.apply(new RequestOptions().override(180, 180).centerCrop().sizeMultiplier(0.5f))
				.into(imageView);
	}

	@Override
	public void loadGridImage(Context context, String url, ImageView imageView) {
		// Grid cells load at 200×200 pixels, centre-cropped, whatever the real size of the cell.
		Glide.with(context).load(url)
				.apply(new RequestOptions().override(200, 200).centerCrop())
				.into(imageView);
	}
}
