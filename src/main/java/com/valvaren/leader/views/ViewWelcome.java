/*
 * Builds the welcome screen: it inflates its layout, sizes the bottom area through
 * Util.setRealSize, and uses the shared Util.mFlashDrawable as the background, falling back to the
 * flash0 resource when none is set.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;

public class ViewWelcome extends RelativeLayout {

    public ViewWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_welcom, this);

        View background = findViewById(R.id.view_welcom_layout);
        View bottom = findViewById(R.id.view_welcom_bottom);
        Util.setRealSize(bottom, 110);

        // The shared drawable is read once here, so setting Util.mFlashDrawable later does not
        // change an existing view.
        if (Util.mFlashDrawable != null) {
            background.setBackgroundDrawable(Util.mFlashDrawable);
        } else background.setBackgroundResource(R.drawable.flash0);
    }

    public void setData(int welcomeId, int background_id, Object flash) {

    }
}
