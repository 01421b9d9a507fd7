/*
 * Registration and password-reset page of the welcome screen, inflated into a RelativeLayout and
 * driven by the hosting FlashActivity. The get-code button posts the phone number to an SMS
 * captcha endpoint. On success it starts a 60-second countdown, in which the Handler calls back
 * into checkTimer once per second until the counter reaches zero. The submit button validates the
 * four fields, then runs a TaskPostBase on the thread pool with either a reset parser or a
 * registration parser and a finish listener taken from the activity. The mIsResetPsw flag selects
 * between the two modes and is set by setData or showResetPsw.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaren.leader.activity.FlashActivity;
import com.valvaren.leader.activity.TextActivity;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.parser.NParserRegPhone;
import com.valvaren.leader.parser.NParserResetPsw;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.Util;

import java.util.Random;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页:用户注册
 *
 */

public class PageWelReg extends RelativeLayout implements Handler.Callback {
    /**
     * Host activity; the constructor casts the context, so the view must be created from a
     * FlashActivity or the cast throws ClassCastException.
     */
    private FlashActivity mRoot;
    /**
     * Drives the countdown: each delayed message lands in handleMessage, which calls checkTimer
     * again.
     */
    private Handler mHandler;
    private EditText mRegName, mRegCode, mRegPsw, mRegPsw2;
    private Button mGetCode, mRuleCheck, mRule, mRegOk;
    private View mRegCheckLayout;

    /**
     * Whether the terms checkbox is ticked; only consulted in registration mode.
     */
    private boolean mIsCheck;
    /**
     * Seconds left before the get-code button can be used again; 0 means idle.
     */
    private int mTimer;
    /**
     * True for password reset, false for registration; it picks the captcha type, the parser and
     * whether the terms check applies.
     */
    public boolean mIsResetPsw;

    public PageWelReg(Context context) {
        super(context);
        mRoot = (FlashActivity) context;
        inflate(context, R.layout.page_wel_reg, this);

        mHandler = new Handler(this);
        mRegName = (EditText) findViewById(R.id.view_wel_reg_name);
        mRegCode = (EditText) findViewById(R.id.view_wel_reg_code);
        mRegPsw = (EditText) findViewById(R.id.view_wel_reg_psw);
        mRegPsw2 = (EditText) findViewById(R.id.view_wel_reg_psw2);
        mGetCode = (Button) findViewById(R.id.view_wel_reg_get_code);
        mRuleCheck = (Button) findViewById(R.id.view_wel_reg_check);
        mRule = (Button) findViewById(R.id.view_wel_reg_rule);
        mRegOk = (Button) findViewById(R.id.view_wel_reg_ok);
        mRegCheckLayout = findViewById(R.id.view_wel_reg_check_layout);

        mGetCode.setOnClickListener(mClickListener);
        mRuleCheck.setOnClickListener(mClickListener);
        mRule.setOnClickListener(mClickListener);
        mRegOk.setOnClickListener(mClickListener);

        mRegName.setOnEditorActionListener(mActionListener);
        mRegCode.setOnEditorActionListener(mActionListener);

        mRuleCheck.setBackgroundResource(R.drawable.check2);
        mIsCheck = true;

        mRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        // mTimer is still 0 here, so this only enables the get-code button and sets its label.
        checkTimer();
    }

    private OnClickListener mClickListener = new OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.view_wel_reg_check) {
                checkRule();
            } else if (id == R.id.view_wel_reg_rule) {
                // Opens the terms text; TextActivity receives type 1 through the extras.
                Intent it = new Intent(mRoot, TextActivity.class);
                it.putExtra("type", 1);
                mRoot.startActivity(it);
            } else if (id == R.id.view_wel_reg_get_code) {
                String name = mRegName.getText().toString().trim();
                // Exactly 11 characters are required here, while submitting only checks that the
                // number is not empty.
                if (name.length() != 11) {
                    Util.ShowToast(getContext(), "请正确填写手机号");
                    return;
                }
                // Disabled to block repeat requests; the network callbacks re-enable it on
                // failure, and on success the countdown does.
                view.setEnabled(false);
                netGetMsgCode(name, mIsResetPsw ? "3" : "1");
            } else {
                // Terms must be accepted only when registering; in reset mode the checkbox row is
                // hidden and the flag is ignored.
                if (!mIsResetPsw && !mIsCheck) {
                    Util.ShowToast(getContext(), "请同意服务条款");
                    return;
                }
                // 注册
                String name = mRegName.getText().toString().trim();
                if (name.length() == 0) {
                    Util.ShowToast(getContext(), "请填写手机号");
                    return;
                }
                String code = mRegCode.getText().toString().trim();
                if (code.length() == 0) {
                    Util.ShowToast(getContext(), "请填写验证码");
                    return;
                }
                String str = mRegPsw.getText().toString().trim();
                // Length is counted after trim, so surrounding spaces do not count toward the six
                // characters.
                if (str.length() < 6) {
                    Util.ShowToast(getContext(), "请填写至少6位密码");
                    return;
                }
                // The confirmation is trimmed the same way, so "abc123 " and "abc123" match.
                if (!str.equals(mRegPsw2.getText().toString().trim())) {
                    Util.ShowToast(getContext(), "两次输入的密码不一致");
                    return;
                }

                // Blocks double submission; initInput or setRegEnable turn the button back on.
                mRegOk.setEnabled(false);
                mRoot.hideKeyBoard();

                if (mIsResetPsw) {
                    NParserResetPsw parser = new NParserResetPsw();
                    parser.setInfo(mRoot, name, code, str);
                    TaskPostBase task = new TaskPostBase(parser, mRoot.mResetPswFinishListener);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    mRoot.showDialog("正在为您重设密码...");
                } else {
                    NParserRegPhone parser = new NParserRegPhone();
                    Random rand = new Random(System.currentTimeMillis());
                    // nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit
                    // suffix from 100000 to 999999 for the default nickname; for example 0 gives
                    // 新用户100000.
                    int num = rand.nextInt(900000) + 100000;
                    parser.setInfo(mRoot, name, code, "新用户" + num, str);
                    TaskPostBase task = new TaskPostBase(parser, mRoot.mPhoneRegListener);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    mRoot.mIsLogin = true; // 点了注册就算登录了
                    mRoot.showDialog("正在为您注册帐号...");
                }
            }
        }
    };

    /**
     * Moves focus to the next field on the keyboard's Next action; returning true consumes every
     * action, so no default editor handling runs for these fields.
     */
    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (v == mRegName) mRegCode.requestFocus();
                else if (v == mRegCode) mRegPsw.requestFocus();
                else if (v == mRegPsw) mRegPsw2.requestFocus();
            }
            return true;
        }
    };

    /**
     * Every message, whatever its what value, advances the countdown by one step.
     */
    public boolean handleMessage(Message msg) {
        checkTimer();
        return true;
    }

    /**
     * Switches to registration mode: clears the code and password fields, shows the terms row and
     * labels the button for registering.
     */
    public void setData(int cmd, int id, Object kid) {
        initInput();

        mIsResetPsw = false;
        mRegCheckLayout.setVisibility(View.VISIBLE);
        mRegOk.setText("注    册");
    }

    /**
     * Same input reset as setData, but for reset mode: the terms row is hidden and the button
     * reads 完成.
     */
    public void showResetPsw() {
        initInput();

        mIsResetPsw = true; // 重设密码
        mRegCheckLayout.setVisibility(View.GONE);
        mRegOk.setText("完    成");
    }

    /**
     * Also re-ticks the terms box and re-enables submit, so each mode switch starts from the
     * default state.
     */
    private void initInput() {
        // 不清掉手机号
        mRegCode.setText(null);
        mRegPsw.setText(null);
        mRegPsw2.setText(null);
        mRegOk.setEnabled(true);
        mRuleCheck.setBackgroundResource(R.drawable.check2);
        mIsCheck = true; // 默认选中
    }

    /**
     * One countdown tick. With mTimer at 60 the hint reads 重新获取(60s), mTimer drops to 59 and the
     * next tick is posted a second later. After the tick that shows 1s the counter is 0, and the
     * following call restores the enabled 获取验证码 label.
     */
    private void checkTimer() {
        if (mTimer > 0) {
            mGetCode.setEnabled(false);
            // A hint only shows while the text is empty, so the text is cleared to let the
            // countdown show.
            mGetCode.setText(null);
            mGetCode.setHint("重新获取(" + mTimer + "s)");
            --mTimer;
            mHandler.sendEmptyMessageDelayed(100, 1000);
        } else {
            mGetCode.setEnabled(true);
            mGetCode.setText("获取验证码");
        }
    }

    /**
     * Ends any countdown at once: a still-pending tick then sees 0 and restores the label, and
     * both buttons are usable again.
     */
    public void setRegEnable() {
        mTimer = 0;
        mGetCode.setEnabled(true);
        mRegOk.setEnabled(true);
    }

    /**
     * Toggles the terms flag and swaps between the check2 drawable (accepted) and the check1
     * drawable.
     */
    private void checkRule() {
        mIsCheck = !mIsCheck;
        if (mIsCheck) mRuleCheck.setBackgroundResource(R.drawable.check2);
        else mRuleCheck.setBackgroundResource(R.drawable.check1);
    }

    /**
     * 获取短信验证码
     */
    private void netGetMsgCode(final String num, String type) {
        // Sends phone and type as form parameters along with the shared session cookie from
        // Http.mCookie.
        OkHttpUtils.post().url("http://203.0.113.10:8001/captcha/findGain").
                addHeader("Cookie", Http.mCookie)
                .addParams("phone", num)
                .addParams("type", type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 发送失败
                        Util.ShowToast(getContext(), "无法发送验证码，请稍后重试");
                        // Re-enables the button so the user can retry; mTimer is untouched, so no
                        // countdown starts.
                        mGetCode.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // The reply must carry an integer error field; 0 means the code was
                            // sent, while any other value, or a missing field that raises
                            // JSONException, counts as failure.
                            int error = jobj.getInt("error");
                            if (error != 0) {
                                Util.ShowToast(getContext(), "无法发送验证码，请稍后重试");
                                mGetCode.setEnabled(true);
                            } else {
                                Util.ShowToast(getContext(), "已发送验证码，请注意查收");
                                // Starts the 60-second lockout; checkTimer shows the first tick
                                // immediately and schedules the rest.
                                mTimer = 60;
                                checkTimer();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.ShowToast(getContext(), "无法发送验证码，请稍后重试");
                            mGetCode.setEnabled(true);
                        }
                    }
                });
    }
}
