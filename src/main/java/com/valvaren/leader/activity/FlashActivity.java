/*
 * Runs the first screen: after a 1.5-second splash (or at once when started with isFirst false) it
 * shows a two-page pager of login and register pages, then logs a saved user in or registers a
 * guest. Saved users and the session cookie are read from files into static fields of UserTool and
 * Http before the pages are built. Login takes two requests: mSaltCallback hashes the password
 * with a salt and code from the server and posts to /login, and mLoginCallback turns that answer
 * into UserTool.mUser. Login, guest registration and phone registration each end in loggedIn on
 * success, which saves cookie and user and replaces any running MainActivity.
 */
package com.valvaren.leader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.gyf.barlibrary.ImmersionBar;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.parser.NParserReg;
import com.valvaren.leader.parser.NParserRegPhone;
import com.valvaren.leader.parser.NParserResetPsw;
import com.valvaren.leader.parser.NParserSalt;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Encrypt;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.JgHelper;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.PageWelLogin;
import com.valvaren.leader.views.PageWelReg;
import com.valvaren.leader.views.PageWelTitle;
import com.valvaren.leader.views.ViewWelcome;
import com.valvaren.leader.views.ZPagerAdapter;
import com.valvaren.leader.views.ZPagerTitle;
import com.valvaren.leader.views.ZViewPager;

import org.json.JSONObject;

import java.util.LinkedList;

import okhttp3.Call;

/**
 * The launcher: the splash, then the login and register pages. A saved user logs in by itself,
 * a first start registers a guest; both land in MainActivity.
 */
public class FlashActivity extends BaseActivity implements PageWelTitle.ILoginTitleBarClickListener {
    /**
     * Milliseconds the welcome view stays before the login pages appear on a first start.
     */
    private static final long SPLASH_TIME = 1500;

    /**
     * Cleared here whenever a login or a phone registration fails.
     */
    public boolean mIsLogin;

    private ZViewPager mPager;
    private ViewWelcome mWelcome;
    private PageWelLogin mPageLogin;
    private PageWelReg mPageReg;
    private PageWelTitle mTitle;

    /**
     * Two pages: position 0 is the login page, any other position the register page; each getView
     * resets its page with setData(0, 0, null), and the title bar follows both drags and the
     * settled page.
     */
    private ZPagerAdapter mAdapter = new ZPagerAdapter() {
        @Override
        public View getView(ViewGroup container, int position) {
            if (position == 0) {
                mPageLogin.setData(0, 0, null);
                return mPageLogin;
            }
            mPageReg.setData(0, 0, null);
            return mPageReg;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public ZPagerTitle getTitle() {
            // Registers this activity for the title's taps, which titleClick handles.
            mTitle.setLoginTitleClick(FlashActivity.this);
            return mTitle;
        }

        @Override
        public void onMoveDrag(int index, int xPercent) {
            mTitle.setPos(index);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, View obj) {
            mTitle.setPos(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        // Must run before the pages are built and before showLogin, so initUser and the auto-login
        // see the saved user.
        readUser();
        mPageLogin = new PageWelLogin(this);
        mPageReg = new PageWelReg(this);
        mTitle = new PageWelTitle(this);
        mWelcome = findViewById(R.id.flash_welcome);
        mPager = findViewById(R.id.login_viewpager);

        // Both extras default to true, so a plain launch shows the splash; with isFirst false the
        // splash is skipped and a saved user is logged in only when autoLogin is also true.
        boolean isFirst = getIntent().getBooleanExtra("isFirst", true);
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", true);
        if (!isFirst) {
            mWelcome.setVisibility(View.GONE);
            showLogin();
            if (autoLogin && UserTool.hasSaveUser()) autoLogin();
            return;
        }
        // After SPLASH_TIME the welcome view goes; a saved user is logged in, and with no saved
        // and no current user a guest is registered. The isFinishing check stops this if the
        // screen was closed during the splash.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                mWelcome.setVisibility(View.GONE);
                showLogin();
                if (UserTool.hasSaveUser()) {
                    autoLogin();
                } else if (UserTool.mUser == null) {
                    regGuest();
                }
            }
        }, SPLASH_TIME);
    }

    /** The saved users and session cookie of earlier starts. */
    @SuppressWarnings("unchecked")
    private void readUser() {
        // Read from the file once per process; a missing or unreadable file gives an empty list,
        // so the size check below does not see null.
        if (UserTool.mUserList == null) {
            UserTool.mUserList = (LinkedList<UserInfo>) Util.readObjectFile(Util.PATH_USER);
            if (UserTool.mUserList == null) UserTool.mUserList = new LinkedList<>();
        }
        if (UserTool.mUser == null && UserTool.mUserList.size() > 0) {
            // The first saved user, copied, becomes the current one; the list keeps its own entry.
            UserTool.mUser = new UserInfo(UserTool.mUserList.get(0));
        }
        if (Http.mCookie == null) Http.mCookie = (String) Util.readObjectFile(Util.PATH_COOKIE);
    }

    private void autoLogin() {
        // Reads UserTool.mUser, which both callers reach only after hasSaveUser returned true.
        mPageLogin.startLogin(UserTool.mUser.mName, UserTool.mUser.mPsw, true);
    }

    /** A first start goes in as a guest, with a random password kept for the next start. */
    private void regGuest() {
        NParserReg parser = new NParserReg();
        // The password is the first 12 characters of Encrypt's random string, so that string must
        // be at least 12 long.
        parser.setInfo(this, "游客", Encrypt.createSecureRandom().substring(0, 12), true);
        // The task runs on the thread pool; mGuestRegListener closes the dialog opened on the next
        // line.
        new TaskPostBase(parser, mGuestRegListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showDialog("正在进入...");
    }

    public void showLogin() {
        mPager.setVisibility(View.VISIBLE);
        // set once the shown pager has its size, as ZViewPager lays its title out at that size
        mPager.post(() -> mPager.setAdapter(mAdapter));
        mPageLogin.initUser(UserTool.mUser);
    }

    @Override
    public void titleClick(int clickType) {
        switch (clickType) {
            case PageWelTitle.BACK_CLICK:
                // Back first leaves the password-reset view when it is open; only otherwise does
                // it close the screen.
                if (mPageReg.mIsResetPsw) {
                    hideResetPsw();
                    return;
                }
                finish();
                break;
            case PageWelTitle.LOGIN_CLICK:
                mPager.goPage(-1);
                break;
            case PageWelTitle.REG_CLICK:
                mPager.goPage(1);
                break;
        }
    }

    public void showResetPsw() {
        // Moves to the register page and locks dragging so the reset can't be swiped away;
        // hideResetPsw undoes each of these four steps.
        mPager.setCurView(1);
        mPager.setDragable(false);
        mPageReg.showResetPsw();
        findViewById(R.id.login_reset_psw_title).setVisibility(View.VISIBLE);
    }

    public void hideResetPsw() {
        mPager.setCurView(0);
        mPager.setDragable(true);
        // Resets the register page with the same call the adapter uses.
        mPageReg.setData(0, 0, null);
        findViewById(R.id.login_reset_psw_title).setVisibility(View.GONE);
    }

    public void initStatusBar() {
        // Sets dark status-bar text on a new helper; destroyStatusBar releases it.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).init();
    }

    public void destroyStatusBar() {
        if (mImmersionBar != null) mImmersionBar.destroy();
    }

    public void hideKeyBoard() {
        // getCurrentFocus() is null when no view has focus; the empty catch turns that, and any
        // other failure, into doing nothing.
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Shares BaseActivity's mDialog, so hideLoading closes it too; unlike showLoading, the message
     * is set again on every call.
     */
    public void showDialog(String msg) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    private void hidDialog() {
        hideLoading();
    }

    /**
     * Undoes a login attempt: closes the dialog, clears mIsLogin, re-enables the login page and
     * shows msg, or the default text when msg is null or empty.
     */
    private void loginFailed(String msg) {
        hidDialog();
        mIsLogin = false;
        mPageLogin.setLoginEnable();
        Util.ShowToast(this, msg == null || msg.isEmpty() ? "登录失败" : msg);
    }

    /** Answer of /salt: the password is hashed with the user's salt and the one-time code, then sent to /login. */
    public StringCallback mSaltCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            loginFailed("网络连接失败");
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                NParserSalt salt = new NParserSalt();
                // A non-zero parse result is a refusal; the parser's message is shown.
                if (salt.parserJson(response) != 0) {
                    loginFailed(salt.mMsg);
                    return;
                }
                // The user being logged in must already be in UserTool.mLoginUser, with name and
                // plain password.
                UserInfo user = UserTool.mLoginUser;
                String password = Encrypt.doEncrypt(salt.mSalt, user.mName, user.mPsw, salt.mCode);
                // Sends the hashed password with Http.mTmpCookie, which loggedIn later keeps as
                // the session cookie.
                OkHttpUtils.post().url("http://203.0.113.10:8001/login").addHeader("Cookie", Http.mTmpCookie)
                        .addParams("username", user.mName).addParams("password", password)
                        .build().execute(mLoginCallback);
            } catch (Exception e) {
                // Any parse or hashing error ends in the default failure text.
                loginFailed(null);
            }
        }
    };

    private StringCallback mLoginCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            loginFailed("网络连接失败");
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jo = new JSONObject(response);
                // An error value of 0 is success; any other shows the server's message, or the
                // default when it is empty.
                if (jo.getInt("error") != 0) {
                    loginFailed(jo.optString("message"));
                    return;
                }
                JSONObject data = jo.getJSONObject("data");
                // Starts from a copy of the login user and overwrites it from data: username falls
                // back to the entered name, while the other fields fall back to empty, false or 0.
                UserInfo user = new UserInfo(UserTool.mLoginUser);
                user.mName = data.optString("username", user.mName);
                user.mNick = data.optString("nickname");
                user.mIcon = data.optString("icon");
                user.isPulisher = data.optBoolean("isPulisher");
                UserTool.mUser = user;
                UserTool.KEY_COUNT = data.optInt("keyCount", 0);
                // Multiplied by 1000: e.g. 7200 is stored as 7200000.
                UserTool.mExpiresIn = data.optLong("expiresIn") * 1000;
                loggedIn();
            } catch (Exception e) {
                loginFailed(null);
            }
        }
    };

    /** Keeps the session cookie and the user, then opens the main screen. */
    private void loggedIn() {
        hidDialog();
        // The temporary cookie of this login becomes the session cookie and is saved, so readUser
        // finds it on the next start.
        Http.mCookie = Http.mTmpCookie;
        Util.saveFile(Http.mCookie, Util.PATH_COOKIE);
        Util.mHasLogin = true;
        Util.mIsGuest = UserTool.mUser.mIsGuest;
        Util.CHANGE_USER = true;
        UserTool.saveUserInfo();
        JgHelper.Companion.getInstance().setAlias(this);
        // Any older main screen is closed first, so only the new one is left after login.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().finish();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private TaskPostBase.OnTaskPostFinishListener mGuestRegListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            // On failure the dialog closes and the guest stays on the login pages with a message.
            if (result != 0) {
                hidDialog();
                String msg = ((NParserReg) parser).mMsg;
                Util.ShowToast(FlashActivity.this, msg == null || msg.isEmpty() ? "进入失败" : msg);
                return;
            }
            loggedIn();
        }
    };

    public TaskPostBase.OnTaskPostFinishListener mResetPswFinishListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            // On success the new password is used at once: the reset view closes and a login
            // starts with the phone and password the parser carries.
            hidDialog();
            NParserResetPsw parserResetPsw = (NParserResetPsw) parser;
            if (result != 0) {
                mPageReg.setRegEnable();
                if (parserResetPsw.mMsg != null && parserResetPsw.mMsg.length() > 0) {
                    Util.ShowToast(FlashActivity.this, parserResetPsw.mMsg);
                } else {
                    Util.ShowToast(FlashActivity.this, "重设密码失败");
                }
                return;
            }
            Util.ShowToast(FlashActivity.this, "密码已经重设");
            hideResetPsw();
            mPageLogin.startLogin(parserResetPsw.mPhone, parserResetPsw.mPsw, true);
        }
    };

    public TaskPostBase.OnTaskPostFinishListener mPhoneRegListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if (result != 0) {
                hidDialog();
                mIsLogin = false;
                mPageReg.setRegEnable();
                NParserRegPhone parserReg = (NParserRegPhone) parser;
                if (parserReg.mMsg != null && parserReg.mMsg.length() > 0) {
                    Util.ShowToast(FlashActivity.this, parserReg.mMsg);
                } else if (result == 4) {
                    Util.ShowToast(FlashActivity.this, "该手机号码已经注册过");
                } else {
                    Util.ShowToast(FlashActivity.this, "注册失败");
                }
                return;
            }
            // Needs UserTool.mUser set; the new account is marked as not a guest before loggedIn
            // saves it.
            UserTool.mIsReg = true;
            UserTool.mUser.mIsGuest = false;
            // a new account has no chat token yet: the main screen fetches its own (event 513)
            UserTool.mUser.mVoipId = null;
            hideKeyBoard();
            loggedIn();
        }
    };

    /**
     * This screen has no skin colours to apply.
     */
    @Override
    public void changeSkin() {
    }
}
