/*
 * Shows the user's team as a grid of tags, keeps it reloading every 5 s, and shows a QR code
 * holding the user's id. netMyTeam posts to the team endpoint, fills the TagFlowLayout with the
 * members plus a trailing empty entry drawn as a scan button, and queues the next reload on
 * StaticHandler. Tapping a head opens the QR dialog and starts calling scan every 5 s.
 * isCloseDialog, shared by the handler and scan's callback, stops that polling once a scan is
 * reported. Closing the dialog clears every pending message and reloads, which restarts the reload
 * cycle.
 */
package com.valvaren.leader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.MyTeam;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QRCode;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.CircleImageView;
import com.valvaren.leader.views.MyQrDialog;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.flowlayout.FlowLayout;
import com.valvaren.leader.views.flowlayout.TagAdapter;
import com.valvaren.leader.views.flowlayout.TagFlowLayout;
import com.valvaren.leader.views.roundImageView.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;

public class MyTeamActivity extends BaseActivity implements View.OnClickListener {
    private ZBaseTitle mTitleBar;
    private TagFlowLayout mFlowLayout;
    private MyQrDialog dlg;
    private SmartRefreshLayout mPtrFrame;
    /**
     * Set from scan's response. While it is false, the handler keeps polling and rescheduling the
     * scan check.
     */
    private boolean isCloseDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        mPtrFrame = (SmartRefreshLayout)findViewById(R.id.ptr_my_team);
        // StaticHandler holds the activity only weakly, so queued messages do not keep a finished
        // activity in memory.
        mHandler = new StaticHandler(this);

        mTitleBar = (ZBaseTitle) findViewById(R.id.title_my_team);
        mFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_my_team);

        mTitleBar.setOnClickListener(this);
        netMyTeam();
        initPtr();
    }

    private void initPtr(){
        mPtrFrame.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                netMyTeam();
            }
        });
    }

    private void completeRefresh(){
        mPtrFrame.finishRefresh();
    }
    private void netMyTeam(){

        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/club/team/find")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only ends the pull-to-refresh spinner, and the tags
                        // shown stay as they were.
                        completeRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        completeRefresh();
                        // A null parse result or null data returns early and leaves the current
                        // tags in place.
                        NetResult<List<MyTeam>> result = JSON.parseObject(response, new TypeReference<NetResult<List<MyTeam>>>(){});
                        if (result == null){
                            return;
                        }
                        List<MyTeam> list = result.data;
                        if (list == null){
                            return;
                        }
                        // The empty MyTeam appended at the end becomes the scan button, because
                        // MyFlowLayoutAdapter draws the last position differently. For example, 3
                        // members give 4 tags, and the fourth is the button.
                        list.add(new MyTeam());
                        if (list == null || list.isEmpty()){
                            return;
                        }
                        // A new adapter replaces all tags on each successful reload.
                        MyFlowLayoutAdapter adapter = new MyFlowLayoutAdapter(list);
                        mFlowLayout.setAdapter(adapter);
                    }
                });
        // Queued on every call, whether or not the request succeeds. The handler's reload calls
        // netMyTeam again, so the list reloads about every 5 s until the messages are removed.
        mHandler.sendEmptyMessageDelayed(StaticHandler.MSG_REFRASH_MY_TEAM,5000);
    }

    private class MyFlowLayoutAdapter extends TagAdapter<MyTeam> {
        /**
         * This is the same list given to TagAdapter. Its size locates the trailing scan-button
         * entry.
         */
        private List<MyTeam> mData;
        MyFlowLayoutAdapter(List<MyTeam> datas) {
            super(datas);
            mData = datas;
        }


        @Override
        public View getView(FlowLayout parent, int position, MyTeam s) {
            View view = LayoutInflater.from(MyTeamActivity.this).inflate(R.layout.recycler_item_my_team,parent,false);
            ImageView cb = view.findViewById(R.id.friend_view_cb);
            TextView tv = view.findViewById(R.id.friend_view_name);
            CircleImageView head = view.findViewById(R.id.friend_view_head);
            // Every position except the last is a member; the last is the appended empty MyTeam.
            if (position != mData.size()-1) {
                cb.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                // The check icon shows whether this member's isComplete flag is set.
                cb.setImageResource(s.isComplete? R.mipmap.icon_addfriend_done:R.mipmap.icon_addfriend_un);
                String friendName = s.friendName;
                // Names beginning with "游客" keep 6 characters before "...", and other names keep
                // 4. For example, "ABCDEFG" becomes "ABCD...", while a 4-character name is shown
                // whole.
                if (friendName.startsWith("游客")){
                    if(friendName.length() > 6){
                        friendName = friendName.substring(0,6) + "...";
                    }
                }
                else {
                    if (friendName.length() > 4) {
                        friendName = friendName.substring(0,4) + "...";
                    }else {
                        if(friendName.length() >= 4){

                        }
                    }
                }
                tv.setText(friendName);
                if (!TextUtils.isEmpty(s.friendIcon)) {
                    // The member icon is a path appended to a fixed image host. With an empty
                    // icon, the layout's default head stays.
                    GlideUtils.setRectImage(MyTeamActivity.this, "http://203.0.113.20" + s.friendIcon, R.drawable.default_head,R.drawable.default_head,head);
                }
            }else {
                head.setImageResource(R.mipmap.btn_scan_fortask);
                tv.setVisibility(View.INVISIBLE);
                cb.setVisibility(View.INVISIBLE);
            }

            // Set on every tag, member or scan button alike, so tapping any head opens the QR
            // dialog.
            head.setOnClickListener(v -> {
                dlg = new MyQrDialog(MyTeamActivity.this);
                LinearLayout mDialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_my_qr,null);
                ImageView close = mDialogView.findViewById(R.id.my_qr_close);
                ImageView qr = mDialogView.findViewById(R.id.my_qr_img);
                // The QR content is Util.QR_CODE_HEAD followed by "userID=" and the signed-in
                // user's id.
                qr.setImageBitmap(QRCode.createQRCode(Util.QR_CODE_HEAD+"userID="+UserTool.mUser.mId));
                RoundedImageView headView = mDialogView.findViewById(R.id.my_qr_head);
                if (!TextUtils.isEmpty(UserTool.mUser.mIcon)){
                    GlideUtils.setRectImage(MyTeamActivity.this,"http://203.0.113.20"+UserTool.mUser.mIcon,R.drawable.default_head,R.drawable.default_head,headView);
                }
                mDialogView.setOnClickListener(view1 -> {
                    // Removing all messages stops both the scan polling and the pending list
                    // reload. netMyTeam then queues a fresh reload.
                    mHandler.removeCallbacksAndMessages(null);
                    dlg.dismiss();
                    netMyTeam();
                });

                close.setOnClickListener(v1 -> {
                    mHandler.removeCallbacksAndMessages(null);
                    dlg.dismiss();
                    netMyTeam();
                });
                dlg.show();
                dlg.setContentView(mDialogView);
                // An earlier dialog's scan is cleared, and the first scan check runs 5 s after the
                // dialog opens.
                isCloseDialog = false;
                mHandler.sendEmptyMessageDelayed(StaticHandler.MSG_SCAN_REQUEST,5000);
                //显示包含自己用户id的二维码,并开始轮询扫码结果
            });
            return view;
        }
    }
    @Override
    protected void onDestroy() {
        // Drops every pending reload and scan message so none of them runs after the activity
        // ends.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_title_btn_left){
            onBackPressed();
        }
    }

    //扫码监听
    private void scan(){
        // A data value of true means the code was scanned. It sets isCloseDialog, which ends the
        // polling until the next dialog opens, and closes the dialog. Null data counts as false.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/club/team/newscan").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                NetResult<Boolean> result = JSON.parseObject(response, new TypeReference<NetResult<Boolean>>(){});
                if (result != null){
                    isCloseDialog = Boolean.TRUE.equals(result.data);
                    if (isCloseDialog && dlg != null){
                        if (dlg.isShowing()){
                            dlg.dismiss();
                        }
                    }
                }
            }

            // A failed check leaves isCloseDialog unchanged, so the handler keeps polling.
            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }
    @Override
    public void changeSkin() {

    }

    /**
     * Runs the reload and scan messages queued by netMyTeam and the head click. Once the weak
     * reference is cleared, any message that arrives is ignored.
     */
    public static class StaticHandler extends Handler {

        private static final int MSG_REFRASH_MY_TEAM = 108;
        private static final int MSG_SCAN_REQUEST = 1088;

        private final WeakReference<MyTeamActivity> mActivity;

        public StaticHandler(MyTeamActivity context) {
            mActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyTeamActivity context = mActivity.get();
            if (context != null) {
                switch (msg.what) {
                    case MSG_SCAN_REQUEST:
                        // Checks the scan every 5 s while isCloseDialog is false. Opening a dialog
                        // resets the flag, so each dialog polls until its own scan.
                        if (!context.isCloseDialog){
                            context.scan();
                            context.mHandler.sendEmptyMessageDelayed(StaticHandler.MSG_SCAN_REQUEST,5000);
                        }
                        break;
                    case MSG_REFRASH_MY_TEAM://刷新列表
                        // Reloads the list. netMyTeam queues the next reload itself, which keeps
                        // the 5 s cycle going.
                        context.netMyTeam();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
