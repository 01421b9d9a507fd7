/*
 * Hosts ten tab pages in one container, building each page on its first tap and afterwards only
 * hiding and showing it, with the first tab shown at start. A static instance lets other screens
 * reach the running one; FlashActivity closes it after a login. It also moves the home list's
 * header note every five seconds, passes push notices and EventBus events on, checks once per
 * creation for an update, and routes results of started activities by request code to the home or
 * the last tab's page.
 */
package com.valvaren.leader.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.gyf.barlibrary.ImmersionBar;
import com.valvaren.leader.fragment.ClubFragment;
import com.valvaren.leader.fragment.DisplayFragment;
import com.valvaren.leader.fragment.EnterprisePublishFragment;
import com.valvaren.leader.fragment.HomeFragment;
import com.valvaren.leader.fragment.HysjFragment2;
import com.valvaren.leader.fragment.NewHomeFragment;
import com.valvaren.leader.fragment.PagerFragment;
import com.valvaren.leader.fragment.ServiceFragment;
import com.valvaren.leader.fragment.VRFragment;
import com.valvaren.leader.fragment.VideoFragment;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.ext.ExtKt;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkUp;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.parser.ParserCheckUpdate;
import com.valvaren.leader.parser.ParserGetChatId;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.CCPHelper;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ViewDomain;
import com.valvaren.leader.views.ViewMore;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a row of tabs over the app's pages, the first being the circles home
 * (mHomeFragment). Its handler takes 1002 (session invalid: log in again) and 1006 (more circles).
 */
public class MainActivity extends BaseActivity implements Handler.Callback {
    /**
     * Tab titles in page order; its length sets the number of tabs and pages, and newPage must
     * follow the same order.
     */
    private static final String[] TABS = {"首页", "推荐", "服务", "俱乐部", "期刊", "VR", "视频", "发布", "展示", "我的"};
    /**
     * Index of the last tab, whose page newPage builds as HysjFragment2.
     */
    private static final int ME = 9;
    /**
     * Milliseconds between two switches of the header note.
     */
    private static final long NOTE_TIME = 5000;

    /** Set to 1 when an order was just placed, for the "me" page to open the orders. */
    public static int MY_ORDER;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer screen's value outlives an older one's destruction.
     */
    private static MainActivity mInstance;

    public HomeFragment mHomeFragment;
    public boolean mIsAddDomain;

    private Fragment[] mFragments = new Fragment[TABS.length];
    private TextView[] mTabs = new TextView[TABS.length];
    /**
     * -1 until the first showPage, meaning there is no page to hide.
     */
    private int mIndex = -1;

    /**
     * Reposts itself every NOTE_TIME until stopSwitchNote removes it; it only acts when the home
     * page's current view is a ViewDomain.
     */
    private Runnable mSwitchNote = new Runnable() {
        @Override
        public void run() {
            if (mHomeFragment != null && mHomeFragment.mPagerList != null) {
                View v = mHomeFragment.mPagerList.getCurView();
                if (v instanceof ViewDomain) ((ViewDomain) v).nextHeaderNote(false);
            }
            mHandler.postDelayed(this, NOTE_TIME);
        }
    };

    /** A push notice stored by MyPushMessageReceiver: its id goes to the home's "me" panel (event 20003). */
    private BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an id extra is ignored.
            if (intent.hasExtra("id")) EventBus.getDefault().post(new MsgEvent(20003, intent.getLongExtra("id", 0)));
        }
    };

    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Made before startSwitchNote posts to it; this activity is its Handler.Callback.
        mHandler = new Handler(Looper.getMainLooper(), this);
        // Unregistered in onDestroy; onMessageEvent and onEvent receive on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        LinearLayout tabs = findViewById(R.id.main_tabs);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabs, false);
            tab.setText(TABS[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
            tabs.addView(tab);
            mTabs[i] = tab;
        }
        if (savedInstanceState != null) {
            // Pages the system restored are removed (they have no view yet, so showing one here
            // would run its lazy load too early); showPage makes them again as on a first start.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.main_content) ft.remove(f);
            }
            // commitNow finishes the removal before showPage(0) adds a fresh page to the same
            // container.
            ft.commitNow();
        }
        showPage(0);
        // A start from a Baidu push goes on to the last tab after the home page is made.
        if (getIntent().getBooleanExtra("bdPush", false)) goMyPage();
        startSwitchNote();
        registerReceiver(mNoticeReceiver, new IntentFilter("com.valvaren.NOTICE"));
        checkUpdate();
    }

    /** Asks the server for the latest version; a newer one is offered for download (a forced one can't be put off). */
    private void checkUpdate() {
        final ParserCheckUpdate parser = new ParserCheckUpdate();
        new TaskBase(this, parser, new TaskBase.OnTaskFinishListener() {
            @Override
            public void onFinish(int result, boolean isStop, TaskBase.Parser p) {
                // Only a successful check, with the screen still open and Util.VER_CODE above the
                // installed code, shows the dialog: e.g. 12 against 11 shows it, 11 against 11
                // does not.
                if (result != 0 || isFinishing() || Util.VER_CODE <= versionCode()) return;
                // A forced update makes the dialog not cancelable and leaves out the later button.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle("发现新版本")
                        .setMessage(Util.VER_REMARK).setCancelable(!parser.mForced)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExtKt.installApk(Util.VER_URL, MainActivity.this, "update.apk");
                            }
                        });
                if (!parser.mForced) builder.setNegativeButton("以后再说", null);
                builder.show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 0 when the package can't be found, so any positive server version counts as newer.
     */
    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private Fragment newPage(int index) {
        switch (index) {
            // The home page is also kept in mHomeFragment for the note switcher, the handler and
            // activity results.
            case 0: return mHomeFragment = HomeFragment.newInstance();
            case 1: return NewHomeFragment.Companion.newInstance();
            case 2: return ServiceFragment.Companion.newInstance();
            case 3: return ClubFragment.Companion.newInstance();
            case 4: return PagerFragment.newInstance();
            case 5: return VRFragment.Companion.newInstance();
            case 6: return VideoFragment.Companion.newInstance();
            case 7: return EnterprisePublishFragment.Companion.newInstance();
            case 8: return DisplayFragment.newInstance();
            // Any index above 8, i.e. ME, gives the last tab's page.
            default: return HysjFragment2.Companion.newInstance();
        }
    }

    /** Shows page index, making it the first time. */
    public void showPage(int index) {
        // Tapping the tab already shown does nothing.
        if (index == mIndex) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mIndex >= 0) {
            ft.hide(mFragments[mIndex]);
            mTabs[mIndex].setSelected(false);
        }
        // First visit creates and adds the page; later visits only show the kept fragment, so its
        // state stays.
        if (mFragments[index] == null) {
            mFragments[index] = newPage(index);
            ft.add(R.id.main_content, mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        // Applied at once, before the tab and mIndex change.
        ft.commitNow();
        mTabs[index].setSelected(true);
        mIndex = index;
    }

    public void goMyPage() {
        showPage(ME);
    }

    public ImmersionBar getBar() {
        return mImmersionBar;
    }

    /** Fetches the club upgrade state and keeps it for the upgrade screens. */
    public void okNetKkUp() {
        if (UserTool.mUser == null) return;
        // Read now, so the answer is saved under the user who asked even if the user changes
        // before it arrives.
        final long userId = UserTool.mUser.mId;
        // Errors are ignored; only a parsed answer with data is saved, under PATH_KK_UP plus the
        // user id.
        OkHttpUtils.get().url("http://203.0.113.1:8001/club/my/upgrade").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                NetResult<KkUp> result = JSON.parseObject(response, new TypeReference<NetResult<KkUp>>() {
                });
                if (result != null && result.data != null) Util.saveFile(result.data, Util.PATH_KK_UP + userId);
            }
        });
    }

    public void startSwitchNote() {
        // Removing first means a second call restarts the wait rather than running two loops.
        mHandler.removeCallbacks(mSwitchNote);
        mHandler.postDelayed(mSwitchNote, NOTE_TIME);
    }

    public void stopSwitchNote() {
        mHandler.removeCallbacks(mSwitchNote);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1002: // the session is no longer valid
                Util.mHasLogin = false;
                UserTool.showLogin(this, true);
                return true;
            case 1006: // the circle list reached its end
                // Needs mHomeFragment.mDomainAdapter set and its right slide view to be a
                // ViewMore.
                if (mHomeFragment != null) ((ViewMore) mHomeFragment.mDomainAdapter.getSlidViewRight()).getMore();
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201: the install permission asked for by the update's download (Ext.kt) is granted
        if (requestCode == 201 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls())) ExtKt.installApk(this);
        // Each case below needs an OK result with data; code 201 above is handled whatever the
        // result.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 2 && mHomeFragment != null) {
            // SendActivity: the circles the article went to
            mHomeFragment.mSendArtOkDomain = data.getLongArrayExtra("domains");
        } else if (requestCode == 3 && mIndex == ME) {
            // the "me" page's head, picked and cropped into Util.mHeadCrop (CropImageUtils)
            ((HysjFragment2) mFragments[ME]).modifyInfo(null, null, Util.mHeadCrop, null);
        } else if (requestCode == 4) {
            // Code 4 returns a text: one starting with http opens in a viewer, any other is shown
            // as a toast.
            String result = data.getStringExtra("result");
            if (result == null) return;
            if (result.startsWith("http")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
            } else {
                Util.ShowToast(this, result);
            }
        }
    }

    /** 819: a JPush notification opened while the app runs opens the "me" page, as a Baidu push does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        if (event.msgId == 819) goMyPage();
    }

    /** 513: the user has no chat token yet; it is fetched, then the chat connects. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        // EventBus delivers each posted Integer here; all but 513 are ignored.
        if (code != 513) return;
        new TaskBase(this, new ParserGetChatId(), new TaskBase.OnTaskFinishListener() {
            @Override
            public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
                // The chat connects only after the token fetch succeeds.
                if (result == 0) CCPHelper.getInstance().connect();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations and stops the note loop before the activity goes.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mNoticeReceiver);
        stopSwitchNote();
        if (mInstance == this) mInstance = null;
        super.onDestroy();
    }

    /**
     * This screen has no skin colours to apply.
     */
    @Override
    public void changeSkin() {
    }
}
