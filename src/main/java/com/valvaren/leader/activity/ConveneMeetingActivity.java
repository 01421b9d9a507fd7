/*
 * Builds a meeting notice form with time, room number, password and issue fields in a header,
 * attendee phone rows in a list, and a send button in a footer. mList backs the rows and keeps a
 * blank row at the end: typing into the last row, or picking a contact for it, appends another. A
 * phone can be picked from contacts once READ_CONTACTS is granted, and mClickPosition carries the
 * row across the picker round trip. Sending checks the required fields, joins the non-empty phones
 * with commas and posts everything, closing the screen on success.
 */
package com.valvaren.leader.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.adapter.MeetingJoinTelAdapter;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.LearnRechargeModel;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 召开会议
 */
public class ConveneMeetingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Attendee rows, each entry's account holding one phone number; onCreate seeds it with one
     * empty entry.
     */
    private ArrayList<LearnRechargeModel> mList = new ArrayList<>();
    private ImageView backBtn;
    private RecyclerView rcv;
    private MeetingJoinTelAdapter mAdapter;
    /**
     * Row last touched, set before the contact picker opens so that onActivityResult knows which
     * row to fill.
     */
    private int mClickPosition;

    /**
     * Assigned by getHeaderView, so pNoticeMeeting relies on the header having been built in
     * onCreate.
     */
    private EditText etMeetingTime, etMeetingRoomNumber, etMeetingRoomPassword, etMeetingIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImmersionBar.statusBarDarkFont(true).init();
        setContentView(R.layout.activity_learn_recharge_amount);
        TextView title = findViewById(R.id.common_title);
        title.setText("召开会议");
        mList.add(new LearnRechargeModel());
        backBtn = findViewById(R.id.learn_recharge_amount_bar_btn_back);
        rcv = findViewById(R.id.learn_recharge_amount_rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MeetingJoinTelAdapter();
        // The footer and header are inflated before the data is set, and the header call also
        // wires the four edit fields.
        mAdapter.addFooterView(getFootView());
        View headerView = getHeaderView();
        mAdapter.addHeaderView(headerView);
        mAdapter.setNewData(mList);
        mAdapter.setFirstData(mList);
        rcv.setAdapter(mAdapter);
        backBtn.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            mClickPosition = position;
            // Delete removes the row from mList and redraws the whole list.
            if (view.getId() == R.id.recharge_delete) {
                mList.remove(mClickPosition);
                mAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.recharge_get_phone_btn) {
                mClickPosition = position;
                setRxPermissions();
            }

        });
        mAdapter.setOnItemTextChangedListener((position, text, sequence) -> {
            mClickPosition = position;
            mList.get(position).setAccount(sequence.toString());
            // Typing into the last row appends a new blank row, so there is always a next row to
            // fill. Clearing text never removes rows.
            if (sequence.length() > 0) {
                if (mClickPosition == mList.size() - 1) {
                    mList.add(new LearnRechargeModel());
                    mAdapter.notifyItemInserted(mList.size());
                }
            }
        });
    }

    /**
     * 足部
     */
    private View getFootView() {
        // Inflated against the list's parent without attaching; its button triggers the send.
        View view = LayoutInflater.from(this).inflate(R.layout.foot_convene_meeting, (ViewGroup) rcv.getParent(), false);
        view.findViewById(R.id.btn_notice_convene_meeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pNoticeMeeting();
            }
        });
        return view;
    }

    /**
     * Validates time, room number and password in that order, stopping with a toast at the first
     * empty one. The issue may be empty.
     */
    private void pNoticeMeeting() {
        String meetingTime = etMeetingTime.getText().toString();
        if (TextUtils.isEmpty(meetingTime)) {
            Util.ShowToast(this, "请填写会议时间");
            return;
        }
        String mettingNumber = etMeetingRoomNumber.getText().toString();
        if (TextUtils.isEmpty(mettingNumber)) {
            Util.ShowToast(this, "请填写会议室号");
            return;
        }
        String pwd = etMeetingRoomPassword.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            Util.ShowToast(this, "请填写密码");
            return;
        }
        String issue = etMeetingIssue.getText().toString();
        StringBuilder sb = new StringBuilder();
        // Rows with an empty account are skipped and the rest are joined, each followed by a
        // comma. For example, accounts 111, empty and 222 give "111,222,", which is cut to
        // "111,222" below.
        for (LearnRechargeModel learnRechargeModel : mList) {
            if (TextUtils.isEmpty(learnRechargeModel.getAccount())) continue;
            sb.append(learnRechargeModel.getAccount());
            sb.append(",");
        }
        // An empty builder means no row had a phone, so nothing is posted.
        if (sb.length() == 0) {
            Util.ShowToast(this, "请填写与会人员手机号码");
        } else {
            showLoading();
            String joinMobiles = sb.toString().substring(0, sb.length() - 1); //去掉末尾多拼接的字符,
            // Posts the five values as form parameters. Both outcomes hide the loading view, and
            // only success closes the screen.
            OkHttpUtils.post()//
                    .url("http://203.0.113.10:8001/metting/notice")//
                    .addParams("time", meetingTime)//
                    .addParams("mettingNumber", mettingNumber)//
                    .addParams("pwd", pwd)//
                    .addParams("issue", issue)//
                    .addParams("joinMobiles", joinMobiles)//
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            hideLoading();
                            Util.ShowToast(ConveneMeetingActivity.this, "通知发送失败，请重试");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            hideLoading();
                            Util.ShowToast(ConveneMeetingActivity.this, "已发送短信通知");
                            finish();
                        }
                    });
        }

    }

    /**
     * 头部
     */
    private View getHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.head_convene_meeting, (ViewGroup) rcv.getParent(), false);
        etMeetingTime = view.findViewById(R.id.et_meeting_time);
        etMeetingRoomNumber = view.findViewById(R.id.et_meeting_room_number);
        etMeetingRoomPassword = view.findViewById(R.id.et_meeting_room_password);
        etMeetingIssue = view.findViewById(R.id.et_meeting_issue);
        return view;
    }

    private void setRxPermissions() {
        // The phone picker opens only after READ_CONTACTS is granted, using request code 3, which
        // onActivityResult matches.
        PermissionX.init(this).permissions(Manifest.permission.READ_CONTACTS)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            startActivityForResult(intent, 3);
                        } else {
                            Util.ShowToast(ConveneMeetingActivity.this, "请打开通讯录权限");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves the rows unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    if (data != null) {
                        Uri uri = data.getData();
                        // 创建内容解析者对象
                        ContentResolver contentResolver = getContentResolver();
                        if (uri != null) {
                            // URI电话本内容
                            Cursor cursor = contentResolver.query(uri, new String[]{"data1", "display_name"}, null, null, null);
                            // Each returned row writes its first column, the number, into the same
                            // entry, so the last row wins. An entry whose amount is 0 gets 100.
                            while (cursor.moveToNext()) {

                                // 遍历出电话号码
                                String phone = cursor.getString(0);
                                LearnRechargeModel learnRechargeModel = mList.get(mClickPosition);
                                learnRechargeModel.setAccount(phone);
                                if (learnRechargeModel.getAmount() == 0) learnRechargeModel.setAmount(100);
                            }
                            cursor.close();
                            // As with typing, filling the last row appends a blank one. The range
                            // change then redraws from position 1 through the end.
                            if (mClickPosition == mList.size() - 1) {
                                mList.add(new LearnRechargeModel());
                                mAdapter.notifyItemInserted(mList.size());
                            }
                            mAdapter.notifyItemRangeChanged(1, mList.size() - 1);
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void changeSkin() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.learn_recharge_amount_bar_btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending callbacks and messages on the inherited handler so that none run after
        // the screen is destroyed.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
