/*
 * Shows a paged list of collected articles. onCreate starts the first load at offset 0. Reaching
 * the list end while idle loads the next page from the current item count. Pull-to-refresh stops
 * any running task and reloads from zero. Each load runs a TaskBase on the thread pool with a
 * ParserMyCollects and reports to one finish listener, which clears the list when the parser's
 * offset is 0, records the server total, appends the page and ends the loading state. Tapping an
 * article opens ReadActivity with it.
 */
package com.valvaren.leader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.parser.ParserMyCollects;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.ZRefreshLayout;

/**
 * 我的收藏
 */
public class ColletActivity extends BaseActivity{
    private ZBaseTitle mTitle;
    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;
    private AdapterArticle mAdapter;
    private ParserMyCollects mParserMyCollects;
    /**
     * Latest load task, kept so that a refresh can stop it before starting a new one.
     */
    private TaskBase mTaskBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collects);
        mTitle = findViewById(R.id.act_collects_title);
        mRefreshLayout = findViewById(R.id.act_collects_list_refresh);
        mListView = mRefreshLayout.getListView();
        mTitle.setOnClickListener(mClickListener);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mScrollListener);

        mAdapter = new AdapterArticle(this);
        mAdapter.mShowIndex = false;
        // The list starts empty, and the finish listener updates this MyList's mTotal after each
        // load.
        mAdapter.mArticles = new MyList<>();
        mListView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mParserMyCollects = new ParserMyCollects();
        // Offset 0 asks for the first page, and the finish listener treats offset 0 as a full
        // replace.
        mParserMyCollects.setInfo(0);
        mTaskBase = new TaskBase(this, mParserMyCollects, mFinishListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mRefreshLayout.show(true, mAdapter.mArticles);
    }

    @Override
    public void changeSkin() {
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch(scrollState){
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loads more only when the last item is visible, no load is running and the
                    // server total exceeds what is held. For example, 20 loaded of 45 sets offset
                    // 20 below, while 45 of 45 stops paging.
                    if ((mListView.getLastVisiblePosition() >= mListView.getCount()-1)&&!mRefreshLayout.mIsLoading()
                            &&mAdapter.mArticles.mTotal>mAdapter.mArticles.size()) {
                        // The shared parser is reused, so only its offset changes between pages.
                        mParserMyCollects.setInfo(mAdapter.mArticles.size());
                        mTaskBase = new TaskBase(ColletActivity.this, mParserMyCollects, mFinishListener);
                        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mRefreshLayout.show(true, mAdapter.mArticles);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_title_btn_left:
                    ColletActivity.this.finish();
                    break;
            }
        }
    };
    /**
     * Passes the tapped article to ReadActivity under the key "data".
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ColletActivity.this, ReadActivity.class);
            intent.putExtra("data", mAdapter.mArticles.get(position));
            startActivity(intent);
        }

    };
    private TaskBase.OnTaskFinishListener mFinishListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // A failed or stopped task leaves the list as it is and only ends the loading state.
            if (result == 0 && !isStop) {
                ParserMyCollects parserMyCollects = (ParserMyCollects) parser;
                // Offset 0 comes from the first load or a refresh, so the old items are dropped
                // before the new page is appended.
                if(parserMyCollects.mOffset == 0){
                    mAdapter.mArticles.clear();
                }
                mAdapter.mArticles.mTotal = parserMyCollects.mTotal;
                mAdapter.mArticles.addAll(parserMyCollects.mCollects);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.show(false, mAdapter.mArticles);
            }else{
                mRefreshLayout.show(false, mAdapter.mArticles);
            }
        }
    };
    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The running task is stopped and dropped before the new one starts, and a fresh
            // parser with offset 0 replaces the shared one.
            if(mTaskBase != null){
                mTaskBase.stop();
                mTaskBase = null;
            }
            mParserMyCollects = new ParserMyCollects();
            mParserMyCollects.setInfo(0);
            mTaskBase = new TaskBase(ColletActivity.this, mParserMyCollects, mFinishListener);
            mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
}
