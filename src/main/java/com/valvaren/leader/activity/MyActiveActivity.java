/*
 * Shows the current user's activities as a paged list with pull-to-refresh, and opens the linked
 * article on tap. refreshList loads the first page from offset 0, and getMore loads the next page
 * from the current list size. Both run a TaskBase with a ParserActivesMy whose result comes back
 * to mArtsListener. mTaskBase is the single running-task slot: it is non-null while a load runs
 * and is reset when the load finishes. The listener replaces the list for a first page and appends
 * any other page.
 */
package com.valvaren.leader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvaren.leader.adapter.AdapterActiveMy;
import com.valvaren.leader.obj.Active;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.parser.ParserActivesMy;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.ZRefreshLayout;

/**
 * 我的活动列表
 */
public class MyActiveActivity extends BaseActivity implements Handler.Callback {
    private ZBaseTitle mTitle;
    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;
    private AdapterActiveMy mAdapterActiveMy;
    /**
     * Null when idle. getMore does nothing while this is set, and refreshList stops it before
     * starting over, so the activity tracks one load at a time.
     */
    private TaskBase mTaskBase;
    private ParserActivesMy mParserActivesMy;

    private View.OnClickListener mClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.base_title_btn_left){
                finish();
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's own list. The Article carries only the id, domain
            // id and title copied from the activity's article fields before Util.read opens it.
            Active active = mAdapterActiveMy.mActives.get(position);
            Article article = new Article();
            article.mId = active.mArtId;
            article.mDomainId = active.mArtDomainId;
            article.mTitle = active.mArtTitle;
            Util.read(MyActiveActivity.this,article);
        }
    };

    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            refreshList();
        }
    };

    private TaskBase.OnTaskFinishListener mArtsListener = new TaskBase.OnTaskFinishListener(){
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Cleared first, whatever the outcome, so a later getMore or refreshList can start a
            // new task.
            mTaskBase = null;
            // Only when result is 0 and isStop is false is the page merged. On any other outcome the
            // current list is kept and the loading state is ended.
            if(result == 0 && !isStop){
                ParserActivesMy ps = (ParserActivesMy)parser;
                // A page at offset 0, or a list still marked local, replaces the old items and
                // stamps the refresh time. Any other page is appended. For example, with 5 items
                // shown, a page requested at offset 5 adds items 6 to 10.
                if(mAdapterActiveMy.mActives.mIsLocal || ps.mOffset == 0){
                    mAdapterActiveMy.mActives.mIsLocal = false;
                    mAdapterActiveMy.mActives.clear();
                    mAdapterActiveMy.mActives.mRefreshTime = System.currentTimeMillis();
                    mRefreshLayout.setRefreshTime(mAdapterActiveMy.mActives.mRefreshTime);
                }
                // The server's total is stored on every page and is the limit getMore checks
                // against.
                mAdapterActiveMy.mActives.mTotal = ps.mTotal;
                mAdapterActiveMy.mActives.addAll(ps.mActives);
                mAdapterActiveMy.notifyDataSetChanged();
                mRefreshLayout.show(false,mAdapterActiveMy.mActives);
            }
            else {
                mRefreshLayout.show(false,mAdapterActiveMy.mActives);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_active);

        mHandler = new Handler(this);
        mTitle = (ZBaseTitle)findViewById(R.id.act_my_active_title);
        mRefreshLayout = (ZRefreshLayout)findViewById(R.id.act_my_active_list_refresh);
        mListView = mRefreshLayout.getListView();

        mTitle.setOnClickListener(mClickListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setFastScrollEnabled(true);
        mAdapterActiveMy = new AdapterActiveMy(this);
        // Each request asks for 5 items, and getMore uses the list size as the next offset.
        mAdapterActiveMy.mActives.mPageSize = 5;
        mListView.setAdapter(mAdapterActiveMy);

        mParserActivesMy = new ParserActivesMy();

        // Shows the loading state before the first load is started.
        mRefreshLayout.show(true,mAdapterActiveMy.mActives);
        refreshList();
    }


    /**
     * Message code that triggers getMore through handleMessage. Messages with other codes are
     * consumed and ignored.
     */
    private static final int WHAT_GET_MORE_ACTIVES = 1006;
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == WHAT_GET_MORE_ACTIVES){
            getMore();
        }
        return true;
    }

    private void getMore(){
        if(mTaskBase == null){
            // More is fetched only while fewer items are shown than mTotal. For example, 10 shown
            // of 12 requests 5 items at offset 10, while 12 of 12 does nothing.
            if(mAdapterActiveMy.mActives.size() < mAdapterActiveMy.mActives.mTotal){
                mRefreshLayout.show(true,mAdapterActiveMy.mActives);
                mParserActivesMy = new ParserActivesMy();
                mParserActivesMy.setInfo(mAdapterActiveMy.mActives.mPageSize,mAdapterActiveMy.mActives.size());
                mTaskBase = new TaskBase(this,mParserActivesMy,mArtsListener);
                mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void refreshList(){
        if(mTaskBase != null){
            // A running load is stopped and dropped, so the new first-page request takes the task
            // slot.
            mTaskBase.stop();
            mTaskBase = null;
        }
        mParserActivesMy = new ParserActivesMy();
        mParserActivesMy.setInfo(mAdapterActiveMy.mActives.mPageSize,0);
        mTaskBase = new TaskBase(this,mParserActivesMy,mArtsListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void changeSkin() {

    }
}
