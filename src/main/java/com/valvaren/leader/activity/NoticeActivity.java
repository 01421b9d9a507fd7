/*
 * Shows the stored notices of one type for the signed-in user and links to the rules for that
 * type. The type comes from the "type_id" long extra, defaulting to 0, and is narrowed to int.
 * onCreate reads the matching notices from the local DataBase by user name and type, and hands
 * them to AdapterNotice. The rule button passes the same type on to RuleActivity, widened back to
 * long.
 */
package com.valvaren.leader.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.adapter.AdapterNotice;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DataBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;

import java.util.LinkedList;

/**
 * 通知详情
 */
public class NoticeActivity extends BaseActivity{
    private ZBaseTitle mTitle;
    private TextView mRule;
    private ListView mNoticeList;
    private int mNoticeType;
    private View.OnClickListener mClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.base_title_btn_left:
                    finish();
                    break;
                case R.id.act_notice_rule:
                    Intent i = new Intent(NoticeActivity.this,RuleActivity.class);
                    // Put as a long, matching the way this activity reads the same extra.
                    i.putExtra("type_id",(long)mNoticeType);
                    startActivity(i);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice);

        mTitle = (ZBaseTitle)findViewById(R.id.act_notice_title);
        mRule = (TextView)findViewById(R.id.act_notice_rule);
        mNoticeList = (ListView)findViewById(R.id.act_notice_txt);
        mTitle.setOnClickListener(mClickListener);
        mRule.setOnClickListener(mClickListener);
        // The cast keeps only the low 32 bits, so ids within the int range pass through unchanged.
        mNoticeType = (int)getIntent().getLongExtra("type_id",0);
        DataBase dataBase = new DataBase(this);
        // Notices are looked up by the current user's name and this type. They are read once and
        // not reloaded while the screen is open.
        LinkedList<Notice> notices = dataBase.readNotice(UserTool.mUser.mName,mNoticeType);
        AdapterNotice noticeList = new AdapterNotice(this,notices);
        mNoticeList.setAdapter(noticeList);
    }

    @Override
    public void changeSkin() {
        // A color of 0 or a null drawable leaves that part of the title as it was, so only values
        // the skin supplies are applied.
        int bdc = Util.getSkinColor("title","background",0);
        int txtc = Util.getSkinColor("title","txt_title",0);
        Drawable bjd = Util.getSkinBtn(this,"title","btn_back",0,1);
        if (bjd != null) {
            mTitle.setBtnLeftBg(bjd);
        }
        if (bdc != 0) {
            mTitle.setBackgroundColor(bdc);
        }
        if(txtc!=0) {
            mTitle.setTextColor(txtc);
        }
    }
}
