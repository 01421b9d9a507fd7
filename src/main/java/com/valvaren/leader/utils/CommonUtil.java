/*
 * Both methods read the current display metrics of the context's resources, so each result
 * reflects the screen as it is at the moment of the call.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CommonUtil {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
