/*
 * Shows a pull-to-refresh list of stored articles backed by AdapterStoreHome. show() runs once: it
 * loads up to two cached article lists from files into the adapter at slots 0 and 1, then calls
 * getData(). getData() stops any running tasks and starts a background TaskBase with the shared
 * ParserPaperSearch. When that task finishes, mPaperListener hides the refresh indicator through
 * addCount(), merges fresh results into slot 0, and caches the first page under the file name
 * show() reads. Pulling to refresh repeats getData(), and tapping a row opens either a reading
 * view or ListenActivity depending on the item's store type.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valvaren.leader.activity.ListenActivity;
import com.valvaren.leader.adapter.AdapterStoreHome;
import com.valvaren.leader.obj.ArticleStore;
import com.valvaren.leader.obj.StoreType;
import com.valvaren.leader.parser.ParserPaperSearch;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

public class ViewPaper extends FrameLayout {

    private ParserPaperSearch mParserPapers = new ParserPaperSearch();
    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;
    private AdapterStoreHome mAdapterArticle;
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows whose view type is 1 are ignored; every other row is cast to ArticleStore.
            if (mAdapterArticle.getItemViewType(position) == 1) return;
            ArticleStore article = (ArticleStore) mAdapterArticle.getItem(position);
            if (article.mStoreType == StoreType.TYPE_PAPER) {
                // Paper items need the network, so with no connection the tap does nothing; the
                // adapter is notified after Util.read so rows redraw with any state that call
                // changed.
                if (!Util.mHasNet) return;
                Util.read(getContext(), article);
                mAdapterArticle.notifyDataSetChanged();
            } else if (article.mStoreType == StoreType.TYPE_LISTEN) {
                Intent listen = new Intent(getContext(), ListenActivity.class);
                // The article travels as an Intent extra, so ArticleStore must be Serializable or
                // Parcelable for this call to compile.
                listen.putExtra("article", article);
                getContext().startActivity(listen);
            }
        }
    };
    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getData();
        }
    };

    private TaskBase mTaskBase1, mTaskBase2;
    private TaskBase.OnTaskFinishListener mPaperListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int action_id, boolean isStop, TaskBase.Parser result) {
            // The reference is cleared first so a later getData() does not try to stop a task that
            // has already finished.
            mTaskBase1 = null;
            addCount();
            ParserPaperSearch parser = (ParserPaperSearch) result;
            // The refresh indicator is already hidden by addCount(). After that, only an action 0
            // response that is not flagged isStop and has at least one article is merged at index
            // 0.
            if (action_id != 0 || isStop || parser.mArts.size() == 0) return;
            mAdapterArticle.addList(parser.mArts, 0);
            mAdapterArticle.notifyDataSetChanged();
            mRefreshLayout.setRefreshTime(System.currentTimeMillis());
            // save data in first get
            if (parser.mOffset == 0) Util.saveFile(parser.mArts, Util.PATH_ARTICLES + "_store_article_" + 0);
        }
    };

    public ViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_paper, this);
        mRefreshLayout = (ZRefreshLayout) findViewById(R.id.view_paper_list_refresh);
        mListView = mRefreshLayout.getListView();
        mListView.setOnItemClickListener(mItemClickListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mAdapterArticle = new AdapterStoreHome(context);
        mListView.setAdapter(mAdapterArticle);
    }

    public void onResume() {
        mAdapterArticle.notifyDataSetChanged();
    }

    private int mGetCount;

    private void getData() {
        // Tasks are stopped and released before a new request, so only the newest request should
        // deliver results; a stopped task's callback returns early on its isStop flag.
        if (mTaskBase1 != null) {
            mTaskBase1.stop();
            mTaskBase1 = null;
        }
        if (mTaskBase2 != null) {
            mTaskBase2.stop();
            mTaskBase2 = null;
        }
        // If Util.canRequset() refuses, no task starts and this call never shows the refresh
        // indicator.
        if (!Util.canRequset()) return;
        mGetCount = 0;
        // The shared parser is reconfigured on every call, so each refresh starts from the same
        // request settings rather than a previous offset.
        mParserPapers.setInfo(3, 0);
        mTaskBase1 = new TaskBase(getContext(), mParserPapers, mPaperListener);
        mTaskBase1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The indicator is shown after the task is submitted, and addCount() hides it when the
        // task finishes.
        mRefreshLayout.show(true, mAdapterArticle.mList);
    }

    private void addCount() {
        // getData() resets mGetCount to 0, so the first finished task brings it to 1 and hides the
        // indicator.
        mGetCount++;
        if (mGetCount >= 1) mRefreshLayout.show(false, mAdapterArticle.mList);
    }

    private boolean mHasGetData;

    public void show() {
        // mHasGetData makes show() a one-time load; later calls return here, and onResume() only
        // redraws.
        if (mHasGetData) return;
        // refer to saveFile method
        for (int i = 0; i < 2; i++) {
            // Files with suffixes 0 and 1 are tried in turn; a missing or empty list leaves that
            // adapter slot untouched, and the cast assumes the stored object is a LinkedList of
            // ArticleStore.
            LinkedList<ArticleStore> beans = (LinkedList<ArticleStore>) Util.readObjectFile(Util.PATH_ARTICLES + "_store_article_" + i);
            if (beans == null || beans.size() == 0) continue;
            mAdapterArticle.addList(beans, i);
        }
        // Cached lists go in before getData(), so the list has content while the network request
        // runs.
        getData();
        mHasGetData = true;
    }

    public void setTitleBgColor(int color) {

    }
}
