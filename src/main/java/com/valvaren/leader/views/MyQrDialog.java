package com.valvaren.leader.views;

import android.app.Dialog;
import android.content.Context;

import com.valvaren.leader.qking.R;

/**
 * 我的二维码弹窗: a frameless dialog; the caller shows it and then sets the QR layout as its
 * content, and dismisses it itself (close button, or when the server reports the code scanned).
 */
public class MyQrDialog extends Dialog {

    public MyQrDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
