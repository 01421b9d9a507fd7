// Stand-in for the UMS analytics agent (com.wbtech.ums.UmsAgent). No analytics are sent.
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {
    public static void bindUserIdentifier(Context context, String identifier) {
    }
}
