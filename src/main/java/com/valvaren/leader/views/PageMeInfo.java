/*
 * Lists the signed-in user's account fields as five rows, each with a label, a value and a button,
 * rebuilt from UserTool.mUser by updateUserInfo. Every button carries its row index as a tag, and
 * one shared listener maps that index to the matching edit call on the root ViewMe. A warning
 * banner goes above the rows while no phone is bound. setData does not rebuild; it only asks the
 * root to re-measure when the rows look unlaid.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

public class PageMeInfo extends PageBase {

    private LinearLayout mInfoList;
    private View mGuestLayout;
    /**
     * The tag read here is the row index 0 to 4 set in getInfoView, so reordering rows means
     * changing both switches together.
     */
    private OnClickListener mClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    int p = (Integer)v.getTag();
	    // Row 0 (switch account) skips the login check so the account can be switched without
	    // logging in; every other row needs a login first.
	    if(p != 0) {
		if(Util.needLogin(getContext())) {
		    return;
		}
	    }
	    switch(p) {
	    case 0://切换账户
		mRoot.logout();
		break;
	    case 1://修改昵称
		mRoot.modifyNick();
		break;
	    case 2://修改电话
		mRoot.modifyTel(1);
		break;
	    case 3://修改密码
		// For a guest the password button goes to phone binding, the same call as row 2, instead
		// of the password editor.
		if(UserTool.mUser.mIsGuest) {
		    mRoot.modifyTel(1);
		} else {
		    mRoot.modifyPsw();
		}
		break;
	    case 4://修改简介
		mRoot.modifyIntro();
		break;
	    }
	}
    };

    public PageMeInfo(Context context, ViewMe root) {
	super(context, root);
	inflate(context, R.layout.page_me_info, this);
	mInfoList = (LinearLayout) findViewById(R.id.page_me_info_list);
	mGuestLayout = findViewById(R.id.page_me_info_guest);
	((TextView)mGuestLayout.findViewById(R.id.header_no_net_txt))
	.setText("请绑定手机和设置密码，以防账号丢失");
    }
    
    @Override
    public void setData(int _index, int _tag, Object _ob) {
	// A first row whose bottom is under 10px is taken as not yet laid out, so the root re-measures
	// its pages; an empty list triggers nothing.
	if(mInfoList.getChildCount() > 0 &&
		mInfoList.getChildAt(0).getBottom() < 10) {
	    mRoot.measurePages();
	}
    }
    
    /**
     * Clears the list first, so with a null user it stays empty. Each row is followed by a 1px
     * separator, giving 10 children, or 11 when the banner is added because the phone is empty or
     * the literal text "null".
     */
    public void updateUserInfo() {
	mInfoList.removeAllViews();
	if(UserTool.mUser == null) {
	    return;
	}
	if(TextUtils.isEmpty(UserTool.mUser.mTel) ||
		TextUtils.equals("null", UserTool.mUser.mTel)) {
	    mInfoList.addView(mGuestLayout);
	}
	for(int i = 0; i < 5; i++) {
	    View view = getInfoView(i);
	    mInfoList.addView(view);
	    mInfoList.addView(getLine());
	}
    }
    
    /**
     * Reads UserTool.mUser without a null check, so it relies on the guard in updateUserInfo.
     */
    private View getInfoView(int p) {
	View view = View.inflate(getContext(), R.layout.item_info, null);
	ViewHolder holder = new ViewHolder();
	holder.mLab = (TextView) view.findViewById(R.id.item_info_lab);
	holder.mTxt = (TextView) view.findViewById(R.id.item_info_txt);
	holder.mBtn = (Button) view.findViewById(R.id.item_info_btn);
	holder.mBtn.setOnClickListener(mClickListener);
	holder.mBtn.setTag(p);
	switch(p) {
	case 0:
	    holder.mLab.setText("ID: ");
	    holder.mTxt.setText(UserTool.mUser.mName);
	    holder.mBtn.setText("切换");
	    break;
	case 1:
	    holder.mLab.setText("昵称: ");
	    // A nickname stored as the text "null" is shown as empty, the same as a missing one.
	    holder.mTxt.setText(TextUtils.isEmpty(UserTool.mUser.mNick)
		    || TextUtils.equals("null", UserTool.mUser.mNick)
			    ? "" : UserTool.mUser.mNick);
	    holder.mBtn.setText("修改");
	    break;
	case 2:
	    holder.mLab.setText("手机号: ");
	    if(TextUtils.isEmpty(UserTool.mUser.mTel) ||
		    TextUtils.equals("null", UserTool.mUser.mTel)) {
		// Unbound phone and unset password both show their prompt in red and relabel the button.
		holder.mTxt.setTextColor(0xFFFF7066);
		holder.mTxt.setText("请绑定手机");
		holder.mBtn.setText("绑定");
	    } else {
		holder.mTxt.setText(TextUtils.isEmpty(UserTool.mUser.mTel)
			|| TextUtils.equals("null", UserTool.mUser.mTel)
				? "" : UserTool.mUser.mTel);
		// INVISIBLE rather than GONE keeps the button's space, so this row's text lines up with
		// the others.
		holder.mBtn.setVisibility(View.INVISIBLE);
	    }
	    break;
	case 3:
	    holder.mLab.setText("密码: ");
	    if(UserTool.mUser.mIsGuest) {
		holder.mTxt.setTextColor(0xFFFF7066);
		holder.mTxt.setText("请设置密码");
		holder.mBtn.setText("设置");
	    } else {
		holder.mTxt.setText("********");
		holder.mBtn.setText("修改");
	    }
	    break;
	case 4:
	    holder.mLab.setText("简介: ");
	    holder.mTxt.setText(TextUtils.isEmpty(UserTool.mUser.mBrief)
		    || TextUtils.equals("null", UserTool.mUser.mBrief)
			    ? "" : UserTool.mUser.mBrief);
	    holder.mBtn.setText("修改");
	    break;
	}
	return view;
    }
    
    private View getLine() {
	View line = new View(getContext());
	// A full-width view 1px high acts as the separator between rows.
	line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	return line;
    }
    
    private class ViewHolder {
	public TextView mLab;
	public TextView mTxt;
	public Button mBtn;
    }
}
