// Temporary stand-in for the Umeng share API (replaced by the stubs work).
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    public static UMShareAPI get(Context context) { return new UMShareAPI(); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
