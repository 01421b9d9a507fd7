/*
 * Reads screen facts from resources: the width in pixels, and whether there is a navigation bar
 * and how tall it is, looked up by name among the platform's own resources.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    /** 屏幕宽度（像素） */
    public static int getSW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 是否有底部虚拟按键 */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // getIdentifier gives 0 when the platform lacks the resource, so that case reads as no
        // bar.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && rs.getBoolean(id);
    }

    /** 底部虚拟按键的高度 */
    public static int getNavigationBarHeight(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? rs.getDimensionPixelSize(id) : 0;
    }
}
