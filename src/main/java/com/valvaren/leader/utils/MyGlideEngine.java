/*
 * Adapts Glide to the picker's ImageEngine interface. Thumbnails are square: each is resized to
 * resize by resize, center-cropped and shown with a placeholder while loading. Full images are
 * resized to resizeX by resizeY at high priority, with no placeholder. Each GIF method builds the
 * same request as its still-image counterpart, and supportAnimatedGif returns true so the picker
 * uses them.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class MyGlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Center crop fills the square cell, trimming the longer side instead of letterboxing.
        Glide.with(context)
            .load(uri)
            .apply(new RequestOptions()
                    .placeholder(placeholder)
                    .override(resize, resize)
                    .centerCrop())
            .into(imageView);
    }

    @Override
    public void loadAnimatedGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // High priority moves full-size loads ahead of queued thumbnail loads.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                    .override(resizeX, resizeY)
                    .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public void loadAnimatedGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
