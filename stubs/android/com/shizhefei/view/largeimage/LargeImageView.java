// Stand-in for LargeImageView (com.shizhefei.view.largeimage.LargeImageView): shows an image at
// the view's width and scrolls it vertically when it is taller than the view.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.IOException;

public class LargeImageView extends ScrollView {
    /** Longest side decoded, within what a hardware canvas draws in one bitmap. */
    private static final int MAX_SIDE = 4096;

    private final ImageView mImageView;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImage(InputStreamBitmapDecoderFactory factory) {
        try {
            mImageView.setImageBitmap(factory.decode(MAX_SIDE));
        } catch (IOException e) {
            mImageView.setImageDrawable(null);
        }
        scrollTo(0, 0);
    }
}
