/*
 * A dialog that shows a message and a yes button after a failed scan. Callers set the message,
 * button text and listener before it is shown, and onCreate copies them into the views once.
 */
package com.valvaren.leader.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvaren.leader.qking.R;

/**
 * 二维码扫描失败，提示框
 */
public class ScanFailedDialog extends Dialog {


    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private Button yes;
    private String yesStr;
    private String noStr;
    private String titleStr;
    private TextView messageTv;
    private String messageStr;

    /**
     * A null str keeps the earlier text, but the listener is always replaced, even by null.
     */
    public void setNoOnclickListener(String str,onNoOnclickListener onNoOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public ScanFailedDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * The text is applied only here, so setMessage or button text set after the dialog has been
     * created does not change what is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_failed_dialog);
        setCanceledOnTouchOutside(false);
        // initView must run first, because initData and initEvent use the views it finds.
        initView();
        initData();
        initEvent();

    }

    private void initEvent() {

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener set, tapping yes does nothing and does not dismiss the dialog.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
    }

    private void initData() {
        // Null values leave the layout's own text in place.
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
    }

    private void initView() {

        yes = (Button) findViewById(R.id.yes);
        messageTv = (TextView) findViewById(razerdp.library.R.id.message);
    }
    public void setTitle(String title) {
        this.titleStr = title;
    }
    public void setMessage(String messagse) {
        this.messageStr = messagse;
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }
    public interface onNoOnclickListener {
        public void onNoClick();
    }
}
