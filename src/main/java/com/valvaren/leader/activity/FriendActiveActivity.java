package com.valvaren.leader.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvaren.leader.adapter.AdapterActive;
import com.valvaren.leader.obj.Active;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.parser.ParserActives;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.ZRefreshLayout;

/**
 * Shows a friend activity feed, loaded five items per page, with pull-to-refresh and load-more.
 */
public class FriendActiveActivity extends BaseActivity implements Handler.Callback {

    private ZBaseTitle mTitle;
    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;

    private ParserActives mParser;
    private AdapterActive mAdapter;

    private TaskBase mTaskBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_active);

        mHandler = new Handler(this);

        mTitle = (ZBaseTitle) findViewById(R.id.act_friend_active_title);
        mRefreshLayout = (ZRefreshLayout) findViewById(R.id.act_friend_active_list_refresh);

        mListView = mRefreshLayout.getListView();
        mAdapter = new AdapterActive(this, mHandler);

        // Page size 5 is sent with every request, and load-more asks at an offset equal to the
        // number of items already held.
        mAdapter.mActives = new MyList<>();
        mAdapter.mActives.mPageSize = 5;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        mTitle.setOnClickListener(mClickListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mParser = new ParserActives();
        exeTask(0);
    }

    private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_title_btn_left: {
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only id, domain and title are copied into the Article that opens the reader.
            Active selectActive = mAdapter.mActives.get(position);
            Article selectArticle = new Article();
            selectArticle.mId = selectActive.mArtId;
            selectArticle.mDomainId = selectActive.mArtDomainId;
            selectArticle.mTitle = selectActive.mArtTitle;
            Util.read(FriendActiveActivity.this, selectArticle);
        }
    };

    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            exeTask(0);
        }
    };

    private TaskBase.OnTaskFinishListener mFinishListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Cleared first so that a later message 1006 may start the next page.
            mTaskBase = null;
            if (result == 0 && !isStop) {
                ParserActives parserActives = (ParserActives) parser;
                // A first page (offset 0), or a list still holding local data, replaces the
                // contents. Any other page is appended.
                if (mAdapter.mActives.mIsLocal || parserActives.mOffset == 0) {
                    mAdapter.mActives.mIsLocal = false;
                    mAdapter.mActives.clear();
                    mAdapter.mActives.mRefreshTime = System.currentTimeMillis();
                    mRefreshLayout.setRefreshTime(mAdapter.mActives.mRefreshTime);
                }
                mAdapter.mActives.mTotal = parserActives.mTotal;
                // Caps the reported total at 200, which is 40 pages of 5. A server total of 350 is
                // stored as 200.
                if (mAdapter.mActives.mTotal > 200) {
                    mAdapter.mActives.mTotal = 200;
                }

                mAdapter.mActives.addAll(parserActives.mActives);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.show(false, mAdapter.mActives);
            } else {
                // On error or cancel the items already shown stay, and only the loading state
                // ends.
                mRefreshLayout.show(false, mAdapter.mActives);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1006: {
                // Ignored while a request is running, so repeated load-more messages do not
                // restart it.
                if (mTaskBase == null) {
                    exeTask(mAdapter.mActives.size());
                }

            }
            break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void changeSkin() {
        int color = Util.getSkinColor("title", "background", 0);
        // A result of 0 means the skin has no value, and the layout default is kept.
        if (color != 0) {
            mTitle.setBackgroundColor(color);
        }
        color = Util.getSkinColor("title", "txt_title", 0);
        if (color != 0) {
            mTitle.setTextColor(color);
        }
        Drawable drawable = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
        if (drawable != null) {
            mTitle.setBtnLeftBg(drawable);
        }
        color = Util.getSkinColor("friendWall", "background", 0);
        if (color != 0) {
            mRootLayout.setBackgroundColor(color);
        }
        mAdapter.changeSkin();
        mAdapter.notifyDataSetChanged();
    }

    private void exeTask(int offset) {
        // A refresh started during load-more stops the running task, so only the latest request
        // reports back.
        if (mTaskBase != null) {
            mTaskBase.stop();
            mTaskBase = null;
        }
        mRefreshLayout.show(true, mAdapter.mActives);

        // Each run gets its own parser, with its page size and offset set before the run.
        mParser = new ParserActives();
        mParser.setInfo(mAdapter.mActives.mPageSize, offset);

        mTaskBase = new TaskBase(this, mParser, mFinishListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
