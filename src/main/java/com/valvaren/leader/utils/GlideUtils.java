/*
 * Thin wrappers over Glide that load a URL into an ImageView with a chosen shape, placeholder,
 * error image and caching. Each method returns without loading when context is null. Glide.with
 * ties the request to that context's lifecycle, and into replaces any earlier request on the same
 * view.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * @Description 封装的图片加载库
 */

public class GlideUtils {

    /**
     * 设置圆形图
     *
     * @param url
     * @param defaultRes 默认图片
     * @param error      加载失败图片
     * @param imageView  imageview
     */
    public static void setCircleImage(Context context, String url, int defaultRes, int error, ImageView imageView) {
        if (context == null) return;
        // The circle-crop options are merged into these options through apply, and the error image
        // is set on the merged result.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(defaultRes).fitCenter()
                        .apply(RequestOptions.circleCropTransform())
                        .error(error))
                .into(imageView);
    }
    /**
     * 设置圆角图
     *
     * @param url
     * @param defaultRes 默认图片
     * @param error      加载失败图片
     * @param imageView  imageview
     */
    public static void setRoundedCorner5Image(Context context, String url, int defaultRes, int error, ImageView imageView) {
        if (context == null) return;
        // asBitmap decodes to a still Bitmap, so an animated image shows its first frame.
        // CenterCrop fills the view, and then RoundedCorners rounds the corners with a 5 px
        // radius.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(5)).placeholder(defaultRes)
                        .error(error))
                .into(imageView);
    }
    public static void setRoundedCorner5Images(Context context, String url, int defaultRes, int error, ImageView imageView) {
        if (context == null) return;
        // Same as setRoundedCorner5Image but without CenterCrop, so the rounded image keeps its
        // own proportions instead of filling the view.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().transforms(new RoundedCorners(5)).placeholder(defaultRes)
                        .error(error))
                .into(imageView);
    }
    /**
     * 设置方形图
     *
     * @param url
     * @param defaultRes 默认图片
     * @param error      加载失败图片
     * @param imageView  imageview
     */
    public static void setRectImage(Context context, String url, int defaultRes, int error, ImageView imageView) {
        if (context == null) return;
        // centerCrop scales the image to fill the view and trims the overflow.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(defaultRes).error(error).centerCrop())
                .into(imageView);
    }

    public static void setRectImage2(Context context, String url, int defaultRes, int error, ImageView imageView) {
        if (context == null) return;
        // No transformation is requested, so Glide chooses one from the view's own scale type.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(defaultRes).error(error))
                .into(imageView);
    }

    /**
     * 设置启动图片，不使用缓存
     */
    public static void setWelcomeImage(Context context, String url, ImageView imageView) {
        if (context == null) return;
        // Skipping both the memory and disk caches makes each call fetch the image from the URL
        // again, so a changed welcome image appears on the next launch.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop())
                .into(imageView);
    }

    public static void setRectImage2(Context context, String url, ImageView imageView) {
        if (context == null) return;
        // Same crop as setRectImage, but no placeholder or error image is set.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().centerCrop())
                .into(imageView);
    }

    public static void loadGuide(Context context, String url, ImageView imageView) {
        if (context == null) return;
        RequestOptions requestOptions = new RequestOptions();
        // DiskCacheStrategy.ALL keeps both the original download and the transformed result on
        // disk, so guide images can reload without the network.
        Glide.with(context).load(url)
                .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .into(imageView);
    }
}
