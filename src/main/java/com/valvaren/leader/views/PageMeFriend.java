/*
 * Shows a page of four fixed buttons and routes every tap through one shared listener keyed on
 * view id. One button opens the send screen in the home fragment after a login check, two start
 * TextActivity and QrCodeActivity, and one pops up a square image dialog. Everything is wired once
 * in the constructor, and the page loads no data.
 */
package com.valvaren.leader.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.valvaren.leader.activity.TextActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QrCodeActivity;
import com.valvaren.leader.utils.Util;

public class PageMeFriend extends PageBase {

    private Button mAddArt;
    private Button mAddSp;
    private Button mAddDown;
    private Button mAddCode;
    /**
     * One listener serves all four buttons and tells them apart by view id, so a new button needs
     * both a case here and its own setOnClickListener call in the constructor.
     */
    private OnClickListener mClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    switch(v.getId()) {
	    case R.id.page_add_art :
		// Only this button is gated: when Util.needLogin reports true the click ends with nothing
		// opened, while the other three buttons work without a login.
		if(Util.needLogin(mAct)) {
		    return;
		}
		mAct.mHomeFragment.gotoSendAct(0L);
		break;
	    case R.id.page_add_sp :
		Intent sp = new Intent(mAct, TextActivity.class);
		mAct.startActivity(sp);
		break;
	    case R.id.page_add_code :
		Intent inWeixin = new Intent(mAct, QrCodeActivity.class);
		// Started for a result with request code 4, so the reply goes to the host activity's
		// onActivityResult under that code, not to this page.
		mAct.startActivityForResult(inWeixin, 4);
		break;
	    case R.id.page_add_down :
		showQrCode();
		break;
	    }
	}
    };

    public PageMeFriend(Context context, ViewMe root) {
	super(context, root);
	inflate(context, R.layout.page_me_add, this);
	mAddArt = (Button) findViewById(R.id.page_add_art);
	mAddSp = (Button) findViewById(R.id.page_add_sp);
	mAddDown = (Button) findViewById(R.id.page_add_down);
	mAddCode = (Button) findViewById(R.id.page_add_code);

	mAddArt.setOnClickListener(mClickListener);
	mAddSp.setOnClickListener(mClickListener);
	mAddDown.setOnClickListener(mClickListener);
	mAddCode.setOnClickListener(mClickListener);
    }

    // The buttons are fixed: nothing to reload when the page is shown.
    @Override
    public void setData(int _index, int _tag, Object _ob) {
    }
    
    /**
     * Shows a fixed image in a 300dp square dialog that closes on a tap on the image or outside
     * it.
     */
    private void showQrCode() {
	final ImageView cpy = new ImageView(mAct);
	cpy.setLayoutParams(new ViewGroup.LayoutParams(Util.dip2px(mAct, 300),
		Util.dip2px(mAct, 300)));
	cpy.setBackgroundResource(R.drawable.me_code);
	final AlertDialog dialog;
	// The two-argument builder that takes a theme needs API 11, so older devices get the default
	// dialog look.
	if(Build.VERSION.SDK_INT >= 11) {
	    dialog = new AlertDialog.Builder(mAct,
		    R.style.MyDialogTheme).create();
	} else {
	    dialog = new AlertDialog.Builder(mAct).create();
	}
	dialog.setCanceledOnTouchOutside(true);
	dialog.show();
	// The content view and window size are applied after show(), replacing the dialog's own layout
	// with the bare image.
	dialog.setContentView(cpy);
	cpy.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	android.view.WindowManager.LayoutParams lp = dialog.getWindow()
		.getAttributes();
	// The window gets the same 300dp square as the image's layout params, so the dialog wraps the
	// picture exactly.
	lp.width = Util.dip2px(mAct, 300);
	lp.height = Util.dip2px(mAct, 300);
	dialog.getWindow().setAttributes(lp);
    }
}
