// Stand-in for the Umeng share SDK (com.umeng.weixin.callback.WXCallbackActivity): the page
// WeChat calls back into. Without a WeChat SDK there is nothing to handle, so it closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
