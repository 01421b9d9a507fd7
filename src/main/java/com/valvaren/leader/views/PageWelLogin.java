/*
 * Drives the login form on the welcome screen: name and password fields, a remember-password
 * toggle and a drop-down of saved accounts from UserTool.mUserList. Submitting copies the input
 * into UserTool.mLoginUser and posts the name for a salt, whose reply goes to the activity's
 * mSaltCallback. The login button stays disabled until setLoginEnable is called. Any edit to the
 * name clears the password through a text watcher, and the constructor casts its context, so the
 * page works only inside FlashActivity.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaren.leader.activity.FlashActivity;
import com.valvaren.leader.adapter.AdapterUser;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

public class PageWelLogin extends RelativeLayout {

    private FlashActivity mRoot;
    
    private EditText mLoginName;
    private EditText mLoginPsw;
    private Button mLoginOk;
    private View mForgetPsw;
    private Button mSavePsw;
    private View mDropBox;
    private Button mDropBtn;
    private ListView mDropList;
    
    /**
     * The remember-password state; setData turns it on, and initUser sets it from the chosen
     * account.
     */
    private boolean mIsCheck;
    
    private AdapterUser mAdapter;
    
    private OnClickListener mClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    if(v.getId() == R.id.view_wel_login_ok) {
		// Name and password are trimmed, and an empty one shows a toast and stops the login.
		String tel = mLoginName.getText().toString().trim();
        	if(tel.length() == 0) {
        	    Util.ShowToast(getContext(), "请填写帐号");
        	    return;
        	}
        	String psw = mLoginPsw.getText().toString().trim();
        	if(psw.length() == 0) {
        	    Util.ShowToast(getContext(), "请填写密码");
        	    return;
        	}
        	startLogin(tel, psw, mIsCheck);
	    } else if(v.getId() == R.id.view_wel_login_forget_psw) {
		mRoot.showResetPsw();
	    } else if(v.getId() == R.id.view_wel_login_drop) {
		// The drop button toggles the list; it opens only when saved accounts exist, hiding the
		// keyboard and clearing focus so the list is not covered.
		if(mDropBox.getVisibility() == View.VISIBLE) {
		    hideDropBox();
		} else {
		    if(UserTool.getUserCount() > 0){
			mDropBox.setVisibility(View.VISIBLE);
			mDropBtn.setBackgroundResource(R.drawable.input_close);
			mRoot.hideKeyBoard();
			mLoginName.clearFocus();
			mLoginPsw.clearFocus();
			mDropBtn.requestFocus();
			mAdapter.notifyDataSetChanged();
			// The adapter is attached only while the list is open; hideDropBox and initUser detach
			// it again.
			mDropList.setAdapter(mAdapter);
		    }
		}
	    } else if(v.getId() == R.id.view_wel_login_save_psw) {
		check();
	    } else if(v.getId() == R.id.view_wel_login_drop_box) {
		hideDropBox();
	    } else {
		// Any other click comes from a saved-account row, since the adapter was given this
		// listener, and its UserInfo tag names the account to delete. If that account is the one
		// in the name field, both fields are cleared first. Any exception, such as a missing tag,
		// is printed and ignored.
		try {
		    UserInfo temp = (UserInfo) v.getTag();
		    if(mLoginName.getText().toString().equals(temp.mName)) {
			mLoginName.setText(null);
			mLoginPsw.setText(null);
		    }
		    // Removes and refreshes only when a matching stored entry is found, but the list is
		    // saved either way.
		    temp = UserTool.findUserInfo(temp);
			if(temp != null) {
			    UserTool.mUserList.remove(temp);
			    mAdapter.notifyDataSetChanged();
			}
			UserTool.saveUserInfo();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    };
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    // position indexes UserTool.mUserList directly, so the adapter rows must keep that list's
	    // order.
	    initUser(UserTool.mUserList.get(position));
	}
    };
    
    public PageWelLogin(Context context) {
        super(context);
        mRoot = (FlashActivity) context;
        mRoot.destroyStatusBar();
        mRoot.initStatusBar();
        inflate(context, R.layout.page_wel_login, this);
        mLoginName = (EditText) findViewById(R.id.view_wel_login_name);
        mLoginPsw = (EditText) findViewById(R.id.view_wel_login_psw);
        mLoginOk = (Button) findViewById(R.id.view_wel_login_ok);
	mForgetPsw = findViewById(R.id.view_wel_login_forget_psw);
	mSavePsw = (Button)findViewById(R.id.view_wel_login_save_psw);
        mDropBox = findViewById(R.id.view_wel_login_drop_box);
        mDropBtn = (Button)findViewById(R.id.view_wel_login_drop);
        mDropList = (ListView)findViewById(R.id.view_wel_login_drop_list);
        
        mLoginOk.setOnClickListener(mClickListener);
        mForgetPsw.setOnClickListener(mClickListener);
        mLoginName.setOnEditorActionListener(mActionListener);
        mLoginName.addTextChangedListener(mWatcher);
        mDropBox.setOnClickListener(mClickListener);
        mSavePsw.setOnClickListener(mClickListener);
        mDropBtn.setOnClickListener(mClickListener);
        
        mAdapter = new AdapterUser(context, mClickListener);
        mDropList.setOnItemClickListener(mItemClickListener);
    }
    
    /**
     * Resets the form each time the page is shown, then prefills it from the current user.
     */
    public void setData(int _index, int _tag, Object _ob) {
	mLoginName.setText(null);
	mLoginPsw.setText(null);
	mLoginOk.setEnabled(true);
	mIsCheck = true;
	mSavePsw.setBackgroundResource(R.drawable.check2);
	hideDropBox();
	initUser(UserTool.mUser);
    }
    
    private void check() {
	mIsCheck = !mIsCheck;
	if(mIsCheck) {
	    mSavePsw.setBackgroundResource(R.drawable.check2);
	} else {
	    mSavePsw.setBackgroundResource(R.drawable.check1);
	}
    }

    /**
     * Next moves focus to the password field; returning true consumes every editor action.
     */
    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    if(actionId == EditorInfo.IME_ACTION_NEXT) {
		mLoginPsw.requestFocus();
	    }
	    return true;
	}
    };
    
    private TextWatcher mWatcher = new TextWatcher() {
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
	    // Any change to the name wipes the password, so a prefilled password is never kept for a
	    // different account.
	    mLoginPsw.setText(null);
	}
    };

    public void setLoginEnable() {
	mLoginOk.setEnabled(true);
    }

    /**
     * A null or guest user gives an empty form with remember on, and this early return leaves the
     * drop box as it was. A password is prefilled only when the account saved one.
     */
    public void initUser(UserInfo temp) {
	if(temp == null || temp.mIsGuest) {
	    mLoginName.setText(null);
	    mLoginPsw.setText(null);
	    mIsCheck = true;
	    mSavePsw.setBackgroundResource(R.drawable.check2);
	    return;
	}
	if(temp != null && temp.mName != null) {
	    mLoginName.setText(temp.mName);
	    if(temp.mSavePsw) {
		mLoginPsw.setText(temp.mPsw);
		mIsCheck = true;
		mSavePsw.setBackgroundResource(R.drawable.check2);
	    } else {
		mLoginPsw.setText(null);
		mIsCheck = false;
		mSavePsw.setBackgroundResource(R.drawable.check1);
	    }
	}
	mDropBox.setVisibility(View.GONE);
	mDropList.setAdapter(null);
	mDropBtn.setBackgroundResource(R.drawable.input_drop);
    }
    
    /**
     * Returns true when it used the back press to close the open drop-down, and false otherwise.
     */
    public boolean back() {
	if(mDropBox.getVisibility() == View.VISIBLE) {
	    hideDropBox();
	    return true;
	}
	return false;
    }
    
    /**
     * Reuses a single shared mLoginUser; its fields must be set before okNetSalt, which reads
     * mName for the request.
     */
    public void startLogin(String name, String psw, boolean isSavePsw) {
    	if(UserTool.mLoginUser == null) {
    	    UserTool.mLoginUser = new UserInfo();
    	}
    	UserTool.mLoginUser.mName = name;
    	UserTool.mLoginUser.mPsw = psw;
    	UserTool.mLoginUser.mSavePsw = isSavePsw;
    	UserTool.mLoginUser.mIsGuest = false;
    	// The watcher is detached so writing back the trimmed name does not clear the password
    	// field.
    	mLoginName.removeTextChangedListener(mWatcher);
    	mLoginName.setText(name);
    	mLoginName.addTextChangedListener(mWatcher);
    	okNetSalt();
    	// Disabled to block repeat submits until the activity calls setLoginEnable.
    	mLoginOk.setEnabled(false);
    	mRoot.hideKeyBoard();
    	mRoot.mIsLogin = true;
    	mRoot.showDialog("正在登录...");
    }
    
    /**
     * Posts the username only; the response is handled by the activity's mSaltCallback, not here.
     */
    private void okNetSalt() {
    	OkHttpUtils.post().url("http://203.0.113.10:8001/salt").addParams("username", UserTool.mLoginUser.mName)
    	.build().execute
    	(mRoot.mSaltCallback);
    }
    
    private void hideDropBox() {
	mDropBox.setVisibility(View.GONE);
	mDropList.setAdapter(null);
	mDropBtn.setBackgroundResource(R.drawable.input_drop);
    }
}
