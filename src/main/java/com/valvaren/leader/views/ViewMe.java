/*
 * Shows the signed-in user's profile screen: a header with nickname, id, three counters and an
 * avatar, plus a tab row that switches between four stacked pages, and dialogs for editing the
 * nickname, intro and password, binding a phone number, and picking a new avatar. setData starts a
 * chain of ParserMyInfo fetches: a type 0 result starts type 1, and a type 1 result starts type 7.
 * Each step is launched from mInfoFinishListener, and a non-null mTask marks that a fetch is still
 * running. Profile edits go through modifyInfo, where mIsMod blocks overlapping edits until the
 * post task reports back. The phone-binding dialog's countdown is driven by Handler message 100,
 * which is re-sent once a second through handleMessage and checkTimer.
 */
package com.valvaren.leader.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.ChatMsg;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.parser.NParserModInfo;
import com.valvaren.leader.parser.NParserRegPhone;
import com.valvaren.leader.parser.ParserMyInfo;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the delayed message 100 calls back into handleMessage, which
 * advances the verification-code countdown.
 */
public class ViewMe extends ViewBase implements Handler.Callback {
    private View mTitleLayout, mInfoLayout, mTabLayout, mCutLine;
    private TextView mTitle, mName, mId, mNum1, mNum2, mNum3;
    private View mHead, mHeadBox;
    /**
     * Seven tab buttons are wired up, but only four pages exist, and both arrays are indexed by
     * the same mIndex.
     */
    private Button[] mTabs = new Button[7];
    private Button mHandle;
    private View mNoticeSign;
    private FrameLayout mPageLayout;

    private PageMeWa mPageWa;
    private PageMeLv mPageLv;
    private PageMeFriend mPageAdd;
    private PageMeInfo mPageInfo;
    /**
     * Pages sit at the same positions as tabs 0 to 3, so mPages[mIndex] is always the page of the
     * selected tab.
     */
    private PageBase[] mPages = new PageBase[4];
    /**
     * -1 means no page is shown yet, and updateUI then skips hiding a previous tab and page.
     */
    private int mIndex = -1;
    /**
     * mIsFirst stays true until the first info fetch finishes, whether it succeeds or fails.
     * mIsChange is set back to true whenever a type 1 result arrives.
     */
    public boolean mIsChange = true, mIsFirst = true;
    /**
     * Non-null only while a ParserMyInfo task is running; setData and the edit callback check it
     * so that two fetch chains never run at once.
     */
    private TaskBase mTask;
    /**
     * The icon URL whose image is currently displayed. It is null when the default head is
     * showing, so the next updateIcon tries to load the image again.
     */
    private String mHeadUrl;
    /**
     * True from the moment modifyInfo submits until its finish listener runs; during that time
     * head changes and new edit dialogs are refused with a toast.
     */
    public boolean mIsMod = false;
    /**
     * A single parser instance is reused by every step of the fetch chain; setInfo switches its
     * type before each new TaskBase is built.
     */
    private ParserMyInfo mParserMyInfo = new ParserMyInfo();

    public ViewMe(Context context) {
        super(context);

        inflate(context, R.layout.view_me, this);

        mTitleLayout = findViewById(R.id.view_me_title_layout);
        mInfoLayout = findViewById(R.id.view_me_info_layout);
        mTabLayout = findViewById(R.id.view_me_tab_layout);
        mCutLine = findViewById(R.id.view_me_cutline);
        mTitle = findViewById(R.id.view_me_title);
        mName = findViewById(R.id.view_me_name);
        mId = findViewById(R.id.view_me_id);
        mNum1 = findViewById(R.id.view_me_num1);
        mNum2 = findViewById(R.id.view_me_num2);
        mNum3 = findViewById(R.id.view_me_num3);
        mHead = findViewById(R.id.view_me_head);
        mHeadBox = findViewById(R.id.view_me_head_box);
        mTabs[0] = findViewById(R.id.view_me_tab0);
        mTabs[1] = findViewById(R.id.view_me_tab1);
        mTabs[2] = findViewById(R.id.view_me_tab2);
        mTabs[3] = findViewById(R.id.view_me_tab3);
        mTabs[4] = findViewById(R.id.view_me_tab4);
        mTabs[5] = findViewById(R.id.view_me_tab5);
        mTabs[6] = findViewById(R.id.view_me_tab6);
        mHandle = findViewById(R.id.view_me_handle);
        mNoticeSign = findViewById(R.id.view_me_notice_sign);

        mPageLayout = findViewById(R.id.view_me_page_layout);
        mPageWa = new PageMeWa(mAct, this);
        mPages[0] = mPageWa;
        mPageLv = new PageMeLv(mAct, this);
        mPages[1] = mPageLv;
        mPageAdd = new PageMeFriend(mAct, this);
        mPages[2] = mPageAdd;
        mPageInfo = new PageMeInfo(mAct, this);
        mPages[3] = mPageInfo;
        // All four pages fill the same FrameLayout and lie on top of each other; only their
        // visibility, set by updateUI, decides which one the user sees.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPageLayout.addView(mPageWa, lp);
        mPageLayout.addView(mPageLv, lp);
        mPageLayout.addView(mPageAdd, lp);
        mPageLayout.addView(mPageInfo, lp);

        // The head and all tabs share one listener that dispatches on the view id.
        mHead.setOnClickListener(mClickListener);
        for (int i=0;i<mTabs.length;i++) {
            mTabs[i].setOnClickListener(mClickListener);
        }
        mHandle.setOnClickListener(mClickListener);

        // Created at the end of the constructor; checkTimer uses it, so the countdown cannot run
        // before construction finishes.
        mHandler = new Handler(this);
    }

    @Override
    public void setData(int type, int index, Object obj) {
        // Nothing is refreshed or fetched while no user is logged in.
        if (!Util.mHasLogin) {
            return;
        }

        updateInfo();
        // Notices are cleared only on the first display, before the wall is refreshed.
        if (mIsFirst) {
            mPageWa.clearNotices();
        }
        mPageWa.refreshWall();
        // On the first display the chain starts at type 0. Later calls restart it at type 1 only
        // when Util.mMyDomainChange is set. Both branches clear the flag before starting, so a
        // change that arrives during the fetch still triggers another refresh on a later call.
        if (null == mTask && mIsFirst && Util.mHasLogin) {
            Util.mMyDomainChange = false;
            mParserMyInfo.setInfo(0);
            mTask = new TaskBase(mAct, mParserMyInfo, mInfoFinishListener);
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (null == mTask && Util.mHasLogin && Util.mMyDomainChange) {
            Util.mMyDomainChange = false;
            mParserMyInfo.setInfo(1);
            mTask = new TaskBase(mAct, mParserMyInfo, mInfoFinishListener);
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // On the first call, or when page 0 is already showing, the current tab is deselected and
        // mIndex is reset to -1. Without this, updateUI(0) would return early because the index is
        // unchanged, and page 0 would not get a fresh setData.
        if (mIsFirst || 0 == mIndex) {
            if (mIndex >= 0) {
                mTabs[mIndex].setSelected(false);
                mTabs[mIndex].setEnabled(true);
                mPages[mIndex].setVisibility(GONE);
            }
            mIndex = -1;
        }
        if (-1 == mIndex) {
            updateUI(0);
        }

        invalidate();
    }

    /**
     * mTask is cleared first so that the next step can be assigned. mIsFirst is cleared even on
     * failure or stop, so a failed first fetch is not retried as type 0 by setData.
     */
    private TaskBase.OnTaskFinishListener mInfoFinishListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            mTask = null;
            mIsFirst = false;

            // Success walks the chain: type 0 refreshes the header and requests type 1, type 1
            // refreshes the mPageLv page and requests type 7, and type 7 updates the info page and
            // saves the user. A non-zero result or a stop ends the chain at that step.
            if (0 == result && !isStop) {
                ParserMyInfo psr = (ParserMyInfo) parser;
                if (0 == psr.mType) {
                    updateInfo();

                    mParserMyInfo.setInfo(1);
                    mTask = new TaskBase(mAct, mParserMyInfo, mInfoFinishListener);
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else if (1 == psr.mType) {
                    mIsChange = true;
                    mPageLv.setData(0, 0, null);

                    mParserMyInfo.setInfo(7);
                    mTask = new TaskBase(mAct, mParserMyInfo, mInfoFinishListener);
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else if (7 == psr.mType) {
                    updateUserInfo();
                    UserTool.saveUserInfo();
                }
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.view_me_head:
                    // A head tap is ignored while an edit is in flight, and also when
                    // Util.needLogin returns true.
                    if (mIsMod) {
                        Util.ShowToast(mAct, "正在修改，请稍候...");
                        return;
                    }
                    if (Util.needLogin(mAct)) {
                        return;
                    }
                    modefiyHead();
                    break;
                case R.id.view_me_tab0:
                    updateUI(0);
                    break;
                case R.id.view_me_tab1:
                    updateUI(1);
                    break;
                case R.id.view_me_tab2:
                    updateUI(2);
                    break;
                case R.id.view_me_tab3:
                    updateUI(3);
                    break;
                // Tabs 4 to 6 pass an index of 4 or more, which updateUI rejects because mPages
                // has only four entries, so clicking them changes nothing.
                case R.id.view_me_tab4:
                    updateUI(4);
                    break;
                case R.id.view_me_tab5:
                    updateUI(5);
                    break;
                case R.id.view_me_tab6:
                    updateUI(6);
                    break;
            }
        }
    };

    /**
     * The title colours are applied only when the skin lookup returns a non-zero value, which
     * keeps the layout's own colours. Every other skin value is applied as returned.
     */
    public void changeSkin() {
        int color = Util.getSkinColor("title", "background", 0);
        if (0 != color) {
            mTitleLayout.setBackgroundColor(color);
        }
        color = Util.getSkinColor("title", "txt_title", 0);
        if (0 != color) {
            mTitle.setTextColor(color);
        }

        mInfoLayout.setBackgroundDrawable(Util.getSkinImg(mAct, "me", "meBg", 0));
        mName.setTextColor(Util.getSkinColor("me", "txt_nick", 0));
        float f = Util.getSkinSize("me", "txt_nick", 1);
        mName.setTextSize(f);
        mNum1.setTextColor(Util.getSkinColor("me", "txt_assets", 0));
        mNum2.setTextColor(Util.getSkinColor("me", "txt_assets", 0));
        mNum3.setTextColor(Util.getSkinColor("me", "txt_assets", 0));
        mNum1.setTextSize(Util.getSkinSize("me", "txt_assets", 1));
        mNum2.setTextSize(Util.getSkinSize("me", "txt_assets", 1));
        mNum3.setTextSize(Util.getSkinSize("me", "txt_assets", 1));
        mId.setTextColor(Util.getSkinColor("me", "txt_id", 0));
        mId.setTextSize(Util.getSkinSize("me", "txt_id", 1));

        mHeadBox.setBackgroundDrawable(Util.getSkinImg(mAct, "me", "headBox", 0));

        mTabLayout.setBackgroundColor(Util.getSkinColor("me", "tabBg", 0));
        mCutLine.setBackgroundDrawable(Util.getSkinImg(mAct,"cutLine",null,0));
        int color1 = Util.getSkinColor("me", "txt_tab", 0);
        int color2 = Util.getSkinColor("me", "txt_tab", 1);
        // ColorStateList takes the first state set that matches, so pressed or selected tabs get
        // color1. The empty set matches anything and must stay last; placed first, it would give
        // every tab color2.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                color1, color1, color2
        };
        ColorStateList csl = new ColorStateList(states, colors);
        float f1 = Util.getSkinSize("me", "txt_tab", 2);
        for (int i=0;i<mTabs.length;i++) {
            mTabs[i].setTextColor(csl);
            mTabs[i].setTextSize(f1);
        }
    }

    public void addNotice(Notice notice) {
        mPageWa.addNotice(notice);
    }

    public void updateLastMsg(ChatMsg msg) {
        mPageWa.updateLastMsg(msg);
    }

    public void updateVoip(String who, String txt) {
        mPageWa.updateVoip(who, txt);
    }

    public void delFriend(String name) {
        mPageWa.delFriend(name);
    }

    public void addFriendByNotice(Notice notice) {
        mPageWa.addFriendByNotice(notice, false);
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's layout space, so the surrounding views do not
     * shift when it toggles.
     */
    public void updateNoticeRed(boolean show) {
        if (show) {
            mNoticeSign.setVisibility(VISIBLE);
        } else {
            mNoticeSign.setVisibility(INVISIBLE);
        }
    }

    /**
     * The nickname is shown unless it is null or the literal text "null"; in that case the account
     * name is used, and if both are null the field is blank. The id line always shows the account
     * name.
     */
    private void updateInfo() {
        if (null != UserTool.mUser.mNick && !UserTool.mUser.mNick.equals("null")) {
            mName.setText(UserTool.mUser.mNick);
        } else if (null != UserTool.mUser.mName) {
            mName.setText(UserTool.mUser.mName+"");
        } else {
            mName.setText("");
        }
        if (null != UserTool.mUser.mName) {
            mId.setText(UserTool.mUser.mName + "");
        } else {
            mId.setText("");
        }

        mNum1.setText("金钱：" + UserTool.mUser.mNum1);
        mNum2.setText("贡献：" + UserTool.mUser.mNum2);
        mNum3.setText(UserTool.mUser.mNum3 + "");

        updateIcon();

        // When the name view has no width yet, or mPageLv is measured narrower than 300 px, this
        // view forces an exact measure at its current size so the children get real sizes before
        // drawing.
        if (mName.getWidth() <= 0 || mPageLv.getMeasuredWidth() < 300) {
            int measuredWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int measuredHeight = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            measure(measuredWidth, measuredHeight);
        }
    }

    /**
     * The image is reloaded only when the user's icon URL differs from the one shown. When
     * DownFile.getImg returns null, the default head is shown and mHeadUrl is cleared, so a later
     * call retries, for example once the file exists.
     */
    public void updateIcon() {
        if (null == mHeadUrl || !mHeadUrl.equals(UserTool.mUser.mIcon)) {
            Drawable d = DownFile.getImg(1, UserTool.mUser.mIcon);
            if (null == d) {
                mHeadUrl = null;
                mHead.setBackgroundResource(R.drawable.default_head);
            } else {
                mHeadUrl = UserTool.mUser.mIcon;
                mHead.setBackgroundDrawable(d);
            }
        }
    }

    /**
     * The same index, or one of 4 or more, is ignored. Otherwise the old tab is deselected and
     * re-enabled, and its page is hidden. The new tab is selected and disabled so that tapping it
     * again does nothing, and its page is shown and given setData(0, 0, null) on every switch.
     */
    private void updateUI(int index) {
        if (index == mIndex || index >= mPages.length) {
            return;
        }

        if (mIndex >= 0) {
            mTabs[mIndex].setSelected(false);
            mTabs[mIndex].setEnabled(true);
            mPages[mIndex].setVisibility(GONE);
        }
        mIndex = index;
        mTabs[mIndex].setSelected(true);
        mTabs[mIndex].setEnabled(false);
        mPages[mIndex].setVisibility(VISIBLE);

        mPages[mIndex].setData(0, 0, null);
    }

    public void updateFriends() {
        mPageWa.updateFriends();
    }

    /**
     * Re-measures the page container at its current width and height so the pages pick up layout
     * changes without waiting for the next layout pass.
     */
    public void measurePages() {
        final int w = MeasureSpec.makeMeasureSpec(mPageLayout.getWidth(), MeasureSpec.EXACTLY);
        final int h = MeasureSpec.makeMeasureSpec(mPageLayout.getHeight(), MeasureSpec.EXACTLY);
        mPageLayout.requestLayout();
        mPageLayout.measure(w, h);
    }

    public void updateUserInfo() {
        mPageInfo.updateUserInfo();
    }

    public void logout() {
        UserTool.showLogin(mAct, false);
    }

    /**
     * The mIsMod check is repeated here because the dialogs only check it when they open, and the
     * user may confirm after another edit has started.
     */
    public void modifyInfo(String nick, String psw, String sign, String intro) {
        if (mIsMod) {
            Util.ShowToast(mAct, "正在修改，请稍候...");
            return;
        }
        NParserModInfo psr = new NParserModInfo();
        psr.setInfo(nick, psw, sign, intro);

        TaskPostBase task = new TaskPostBase(psr, this.mModInfoFinishListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mIsMod = true;
        Util.ShowToast(mAct, "正在修改，请稍候...");
    }

    /**
     * mIsMod is cleared on every outcome. On success a new password is copied into the stored user
     * and saved, and the info chain restarts at type 0 to reload the header, but only when no
     * fetch is already running.
     */
    private TaskPostBase.OnTaskPostFinishListener mModInfoFinishListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            mIsMod = false;
            NParserModInfo mod = (NParserModInfo) parser;
            if (0 != result) {
                Util.ShowToast(mAct, "修改失败");
            } else {
                Util.ShowToast(mAct, "修改成功");
                if (null != mod.mPsw) {
                    UserTool.mUser.mPsw = mod.mPsw;
                    UserTool.saveUserInfo();
                }
                if (null == mTask) {
                    mParserMyInfo.setInfo(0);
                    mTask = new TaskBase(mAct, mParserMyInfo, mInfoFinishListener);
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * The nickname is limited to 16 characters on one line. Input that is empty after trimming is
     * rejected with a toast instead of being submitted.
     */
    public void modifyNick() {
        if (Util.needLogin(mAct)) {
            return;
        }

        if (mIsMod) {
            Util.ShowToast(mAct, "正在修改，请稍候...");
            return;
        }
        final EditText et = new EditText(mAct);
        et.setSingleLine();
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        new AlertDialog.Builder(mAct)
                .setTitle("请输入新的昵称：")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nick = et.getText().toString().trim();
                        if (nick.length() > 0) {
                            modifyInfo(nick, null, null, null);
                        } else {
                            Util.ShowToast(mAct, "输入昵称不能为空");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The intro allows up to 200 characters over several lines; input that is empty after trimming
     * is rejected.
     */
    public void modifyIntro() {
        if (Util.needLogin(mAct)) {
            return;
        }

        if (mIsMod) {
            Util.ShowToast(mAct, "正在修改，请稍候...");
            return;
        }
        final EditText et = new EditText(mAct);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        new AlertDialog.Builder(mAct)
                .setTitle("请输入新的简介：")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String intro = et.getText().toString().trim();
                        if (intro.length() > 0) {
                            modifyInfo(null, null, null, intro);
                        } else {
                            Util.ShowToast(mAct, "输入简介不能为空");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The phone number that last had a code sent to it. It is written back into a newly opened
     * binding dialog while the countdown is still running.
     */
    private String mDlgPhone;

    public void modifyTel(int type) {
        if (Util.needLogin(mAct)) {
            return;
        }

        if (mIsMod) {
            Util.ShowToast(mAct, "正在修改，请稍候...");
            return;
        }

        View v = View.inflate(mAct, R.layout.dlg_bind_tel, null);
        final EditText etTel = v.findViewById(R.id.dlg_bind_tel_name);
        final EditText etCode = v.findViewById(R.id.dlg_bind_tel_code);
        final EditText etPsw = v.findViewById(R.id.dlg_bind_tel_psw);
        final EditText etPsw2 = v.findViewById(R.id.dlg_bind_tel_psw2);
        final Button btnGet = v.findViewById(R.id.dlg_bind_tel_get_code);
        final Button btnOk = v.findViewById(R.id.dlg_bind_tel_ok);
        final ImageView btnCancel = v.findViewById(R.id.dlg_bind_tel_cancel);
        final AlertDialog dlg = new AlertDialog.Builder(mAct, R.style.MyDialogThemeNoBg).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.setContentView(v);
        Window w = dlg.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.setCanceledOnTouchOutside(true);

        // The phone must be exactly 11 characters after trimming. The button is disabled on the
        // request; it comes back on a failure or when the countdown ends.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etTel.getText().toString().trim();
                if (phone.length() != 11) {
                    Util.ShowToast(getContext(), "请正确填写手机号");
                    return;
                }
                v.setEnabled(false);
                netGetMsgCode(phone);
            }
        };
        etTel.requestFocus();
        // mBtnGetMsgCode is pointed at this dialog's button so that the timer and network
        // callbacks update the newest dialog. checkTimer immediately shows any countdown still
        // running from an earlier dialog.
        mBtnGetMsgCode = btnGet;
        checkTimer();
        if (mTimer > 0) {
            etTel.setText(mDlgPhone);
        }
        mBtnGetMsgCode.setOnClickListener(listener);
        btnCancel.setOnClickListener((v1) -> {
            dlg.dismiss();
        });
        // Checks run in this order: phone not empty, code not empty, password at least 6
        // characters after trimming, and both passwords equal. The first failure shows a toast and
        // stops.
        btnOk.setOnClickListener((v2) -> {
            String phone = etTel.getText().toString().trim();
            if (0 == phone.length()) {
                Util.ShowToast(getContext(), "请填写手机号");
                return;
            }
            String code = etCode.getText().toString().trim();
            if (0 == code.length()) {
                Util.ShowToast(getContext(), "请填写验证码");
                return;
            }
            String psw = etPsw.getText().toString().trim();
            if (psw.length() < 6) {
                Util.ShowToast(getContext(), "请填写至少6位密码");
                return;
            }
            String psw2 = etPsw2.getText().toString().trim();
            if (!psw2.equals(psw)) {
                Util.ShowToast(getContext(), "两次输入的密码不一致");
                return;
            }

            NParserRegPhone psr = new NParserRegPhone();
            psr.setInfo(mAct, phone, code, UserTool.mUser.mNick, psw, UserTool.mUser.mName);
            // On failure, a non-empty server message is preferred, then a dedicated toast for
            // result 4, then a generic one. On success the user is marked as not a guest and
            // saved, and the activity is recreated so every screen reloads.
            new TaskPostBase(psr, (result, isStop, parser)->{
                dlg.dismiss();
                if (0 != result) {
                    NParserRegPhone rp = (NParserRegPhone) parser;
                    if (null != rp.mMsg && rp.mMsg.length() > 0) {
                        Util.ShowToast(mAct, rp.mMsg);
                    } else if (4 == result){
                        Util.ShowToast(mAct, "该手机号码已经使用过");
                    } else {
                        Util.ShowToast(mAct, "绑定失败");
                    }

                } else {
                    UserTool.mUser.mIsGuest = false;
                    dlg.dismiss();
                    UserTool.saveUserInfo();
                    mAct.recreate();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }

    private Button mBtnGetMsgCode;

    /**
     * Seconds left before another code may be requested. checkTimer decrements it once a second,
     * and 0 means the button is available.
     */
    private int mTimer;

    /**
     * Posts the phone number with type 1 and the session cookie. An "error" field of 0 means the
     * code was sent and starts a 60 second countdown. A non-zero error, a network error or
     * unparsable JSON re-enables the button instead.
     */
    private void netGetMsgCode(final String phone) {
        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/captcha/findGain")
                .addHeader("Cookie", Http.mCookie)
                .addParams("phone", phone)
                .addParams("type", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Util.ShowToast(getContext(), "无法发送验证码，请稍后重试");
                        mBtnGetMsgCode.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jobj = new JSONObject(s);
                            int e = jobj.getInt("error");
                            if (e != 0) {
                                Util.ShowToast(getContext(), "无法发送验证码，请稍后重试");
                                mBtnGetMsgCode.setEnabled(true);
                                return;
                            }
                            Util.ShowToast(getContext(), "已发送验证码，请注意查收");
                            mTimer = 60;
                            mDlgPhone = phone;
                            checkTimer();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.ShowToast(getContext(), "无法发送验证码，请稍后重试");
                            mBtnGetMsgCode.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Pending ticks are removed first, so repeated calls such as reopening the dialog never stack
     * two ticks per second. Example: at mTimer 60 the hint shows 60s and the value drops to 59,
     * with the next tick one second later. At 1 it shows 1s and drops to 0, and the following tick
     * re-enables the button with its label.
     */
    private void checkTimer() {
        mHandler.removeMessages(100);
        if (mTimer > 0) {
            mBtnGetMsgCode.setEnabled(false);
            mBtnGetMsgCode.setText(null);
            mBtnGetMsgCode.setHint("重新获取(" + mTimer + "s)");
            mTimer--;
            mHandler.sendEmptyMessageDelayed(100, 1000);

        } else {
            mBtnGetMsgCode.setEnabled(true);
            mBtnGetMsgCode.setText("获取验证码");
        }
    }

    private Handler mHandler;

    /**
     * Message 100 is the only message this view sends, so every message simply advances the
     * countdown.
     */
    @Override
    public boolean handleMessage(Message msg) {
        checkTimer();
        return true;
    }

    @Override
    public void destroy() {

    }

    /*********************************************************************** 修改密码 ***/

    public void modifyPsw() {
        // The old password is compared with the locally stored mPsw before any request is made.
        // The two new entries must be non-empty and equal, and the modifyInfo success path then
        // stores the new value.
        if (Util.needLogin(mAct)) {
            return;
        }
        if (mIsMod) {
            Util.ShowToast(mAct, "正在修改，请稍候...");
            return;
        }
        final View v = inflate(mAct, R.layout.dlg_mode_psw, null);
        final EditText old = v.findViewById(R.id.dlg_mode_psw_old);
        final EditText et1 = v.findViewById(R.id.dlg_mode_psw_1);
        final EditText et2 = v.findViewById(R.id.dlg_mode_psw_2);
        new AlertDialog.Builder(mAct)
                .setTitle("请输入新密码：")
                .setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String first = old.getText().toString().trim();
                        if (0 == first.length()) {
                            Util.ShowToast(mAct, "请输入原密码");
                            return;
                        }
                        if( !first.equals(UserTool.mUser.mPsw) ) {
                            Util.ShowToast(mAct, "原密码输入有误");
                            return;
                        }
                        String psw1 = et1.getText().toString().trim();
                        String psw2 = et2.getText().toString().trim();
                        if (psw1.length() == 0 || psw2.length() == 0) {
                            Util.ShowToast(mAct, "请输入密码");
                            return;
                        }
                        if (!psw1.equals(psw2)) {
                            Util.ShowToast(mAct, "两次输入的密码不一致");
                            return;
                        }

                        modifyInfo(null, psw1, null, null);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /********************************************************************* 修改头像 ***/

    public void modefiyHead() {
        // Asks for a picker that crops a square image to 152 by 152 PNG and writes it to the file
        // at Util.mHeadCrop. The result goes to mAct's onActivityResult with request code 3.
        Intent getAlbum = new Intent(
                "android.intent.action.PICK");
        getAlbum.putExtra("crop", "true");
        getAlbum.putExtra("aspectX", 1);
        getAlbum.putExtra("aspectY", 1);
        getAlbum.setType("image/*");
        getAlbum.putExtra("outputX", 152);
        getAlbum.putExtra("outputY", 152);
        getAlbum.putExtra("output", Uri.fromFile(new File(Util.mHeadCrop)));
        getAlbum.putExtra("outputFormat", "PNG");
        Intent wrapperIntent = Intent.createChooser(getAlbum, "选择图片");
        mAct.startActivityForResult(wrapperIntent, 3);
    }
}
