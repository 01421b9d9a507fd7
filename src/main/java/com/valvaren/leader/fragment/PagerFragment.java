/*
 * Shows a paged list of paper articles, the user's reading-point balance and shortcut buttons for
 * categories, search and recharge. On first show it fills the list from a cached file, then asks
 * the server for fresh data. mArtsListener merges each page into the adapter's list, and it saves
 * the list back to the cache when the load started at offset 0. Once per calendar day it fetches
 * an update count, shows it in a list header, and removes that header three seconds later through
 * handleMessage. mTaskBase is non-null while an article load runs, and the scroll and refresh
 * paths check it or replace it.
 */
package com.valvaren.leader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.MoneyBean;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.parser.ParserPaperCount;
import com.valvaren.leader.parser.ParserPaperSearch;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZRefreshLayout;

import java.util.Calendar;
import java.util.Iterator;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PagerFragment extends BaseFrag implements Handler.Callback {

    //// UI变量定义 ////
    private TextView mMoney;
    /**
     * Pressing this button opens the search screen in category mode; mBtnSearch opens it in
     * keyword mode.
     */
    private Button mBtnTypes;
    private Button mBtnSearch;
    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Created lazily by mPaperCountListener the first time an update count arrives. handleMessage
     * removes it from the list again, so the field can hold a view that is no longer attached.
     */
    private View mHeaderNoNet;

    private AdapterArticle mAdapterArticle; // 文章ListView适配器
    ////

    //// 非UI变量定义 ////
    public static boolean mIsListScroll;

    /**
     * Reused by show and getMore. onRefresh replaces it with a new parser so that a load it stops
     * cannot share state with the new one.
     */
    private ParserPaperSearch mParserArticles = new ParserPaperSearch(); // 获取大字报的解析器
    /**
     * Non-null only while an article load started by show, getMore or onRefresh is pending.
     * mArtsListener clears it when that load finishes.
     */
    private TaskBase mTaskBase; // 网络任务
    /**
     * Counts consecutive loads that returned no articles while the shown count still differed from
     * the server total. Three in a row cap the total at the shown count.
     */
    private int mGetDataErrorCount; // 请求到0个数据错误次数
    private Handler mHandler;
    private ServiceBR mServiceBR;
    ////

    //// 初始化 ////
    public static PagerFragment newInstance() {
        // The bundle is empty; it only gives the fragment an arguments object.
        Bundle args = new Bundle();
        PagerFragment fragment = new PagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pager;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mMoney = (TextView) view.findViewById(R.id.act_paper_money);
        mBtnTypes = (Button) view.findViewById(R.id.act_paper_type);
        mBtnSearch = (Button) view.findViewById(R.id.act_paper_search);
        mRefreshLayout = (ZRefreshLayout) view.findViewById(R.id.act_paper_list_refresh);
        // The ListView belongs to the refresh layout, so header and adapter changes here go
        // through that inner list.
        mListView = mRefreshLayout.getListView();

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mScrollListener);
        mMoney.setOnClickListener(mClickListener);
        mBtnTypes.setOnClickListener(mClickListener);
        mBtnSearch.setOnClickListener(mClickListener);

        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mAdapterArticle = new AdapterArticle(getContext());
        mAdapterArticle.mShowIndex = false;
        mListView.setAdapter(mAdapterArticle);

        mHandler = new Handler(this);

        show();

        // The balance is requested again each time the fragment becomes visible again (see
        // onHiddenChanged).
        netGetMoney();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();

        // The cast assumes the host is MainActivity; any other host would throw a
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();

        activity.getBar()
                .reset()
                .statusBarColor(R.color.public_title_bg_color)
                .init();
    }
    ////

    /**
     * 显示界面数据
     */
    private void show() {
        updateMoney();

        mAdapterArticle.mDomainID = Domain.PAPER_ID;
        // An empty adapter means a cold start. It is first filled from the "_paper" cache file,
        // and a network load follows if requests are allowed.
        if (mAdapterArticle.mArticles == null || mAdapterArticle.mArticles.size() == 0) {
            if (mTaskBase != null) {
                mTaskBase.stop();
                mTaskBase = null;
            }
            // The cached list is marked mIsLocal below. The next successful load then replaces it
            // instead of appending to it.
            mAdapterArticle.mArticles = (MyList<Article>) Util.readObjectFile(Util.PATH_ARTICLES + "_paper");
            if (mAdapterArticle.mArticles == null) {
                // With no cache, the loading state is shown over an empty list until mArtsListener
                // reports.
                mRefreshLayout.show(true, null);
                mAdapterArticle.mArticles = new MyList<Article>();
            } else {
                mAdapterArticle.mArticles.mIsLocal = true;
                mAdapterArticle.mArticles.mPageSize = 10;
                mRefreshLayout.show(false, mAdapterArticle.mArticles);
            }
            mAdapterArticle.notifyDataSetChanged();

            // With cached data the offset comes from getOffset(true). With no cache the list is
            // empty, so the load starts a new list.
            if (Util.canRequset() == true) {
                mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize,
                        mAdapterArticle.mArticles.getOffset(true));
                mTaskBase = new TaskBase(getContext(), mParserArticles, mArtsListener);
                mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            }
        } else {
            mAdapterArticle.notifyDataSetChanged();
            mRefreshLayout.show(false, mAdapterArticle.mArticles);
            // The list still holds cached data. It is reloaded from offset 0 so that server
            // results replace it.
            if (mAdapterArticle.mArticles.mIsLocal) {
                if (Util.canRequset() == true) {
                    mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, 0);
                    mTaskBase = new TaskBase(getContext(), mParserArticles, mArtsListener);
                    mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                }
            }
        }
        mListView.setAdapter(mAdapterArticle);

        long refreshTimeCountTime = Util.getPaperCountTime(getContext());
        Calendar now = Calendar.getInstance();
        // Builds a month-day key: March 5 gives MONTH 2, so 2*100+5 = 205. The stored time is
        // turned into the same key, and the count request runs only when the two differ.
        int nowDate = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
        now.setTimeInMillis(refreshTimeCountTime);
        int refreshDate = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (nowDate != refreshDate) {
            // The time is stored before the request starts, so a failed count request is not
            // retried until the key changes.
            Util.setPaperCountTime(getContext(), System.currentTimeMillis());
            TaskBase taskBase = new TaskBase(getContext(), new ParserPaperCount(), mPaperCountListener);
            taskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        }
    }

    //// 查询余额 ////
    private void netGetMoney() {
        OkHttpUtils.get()
                .url("http://203.0.113.1:8001/user/coin/count")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The response is parsed into NetResult<MoneyBean>. A non-zero error code
                        // leaves the user's values unchanged, and network errors are ignored.
                        NetResult<MoneyBean> netResult = JSON.parseObject(response,
                                new TypeReference<NetResult<MoneyBean>>(){});
                        if (netResult.error != 0) {
                            return;
                        }

                        // Copies balance, vouchers and award into the shared user object, then
                        // refreshes the label from it.
                        UserTool.mUser.mMoney = netResult.data.readCoinCount;
                        UserTool.mUser.mCoin = netResult.data.vouchers;   // 记录购物券数
                        UserTool.mUser.mAward = netResult.data.award;   // 记录乐币数

                        updateMoney();
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {}
                });
    }

    public void updateMoney() {
        // Nothing is shown until a user object exists; the label keeps its layout text.
        if (UserTool.mUser == null) {
            return;
        }
        mMoney.setText("阅读点: " + UserTool.mUser.mMoney);
    }
    ////

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            netGetMoney();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 5: result 0 does nothing, 1 opens the login screen, and any other code
            // marks the user as having recharged.
            case 5: // 充值
                if (resultCode == 0) { // 放弃
                    break;
                } else if (resultCode == 1) { // 登录
                    UserTool.showLogin(getActivity(), false);
                } else { // 成功
                    UserTool.mUser.mHasRecharge = true;
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs three seconds after the update header was added. The adapter is detached while the
        // header is removed and then reattached, so the ListView rebuilds its header wrapping
        // around the adapter.
        if (mListView.getHeaderViewsCount() > 0) {
            mListView.setAdapter(null);
            mListView.removeHeaderView(mHeaderNoNet);
            mListView.setAdapter(mAdapterArticle);
        }
        return true;
    }

    //// 网络回调 ////
    private TaskBase.OnTaskFinishListener mArtsListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Cleared first so that the scroll listener may start a new load even when this one
            // failed.
            mTaskBase = null;
            ParserPaperSearch parserArticles = (ParserPaperSearch)parser;
            if (result != 0 || isStop == true) {
                mRefreshLayout.show(false, mAdapterArticle.mArticles);
                return;
            }

            // A fresh list starts when the old data came from the cache or the load was for offset
            // 0. The list, the reserve counter and the refresh time are reset, and the adapter
            // keeps the same list object.
            if (mAdapterArticle.mArticles.mIsLocal || parserArticles.mOffset == 0) {
                mAdapterArticle.mArticles.mIsLocal = false;
                mAdapterArticle.mArticles.mReserve = 0;

                mAdapterArticle.mArticles.clear();

                mAdapterArticle.mArticles.mRefreshTime = System.currentTimeMillis();
                mRefreshLayout.setRefreshTime(mAdapterArticle.mArticles.mRefreshTime);
            }
            mAdapterArticle.mArticles.mTotal = parserArticles.mTotal;
            // mReserve adds the page size the parser reports, which is counted before duplicates
            // are removed below.
            mAdapterArticle.mArticles.mReserve += parserArticles.mSize;

            Iterator<Article> iterator = parserArticles.mArts.iterator();
            // Drops each fetched article whose mId is already in the list. For example, if a page
            // of 10 overlaps 2 shown articles, only 8 are appended.
            while (iterator.hasNext()) {
                Article art = iterator.next();
                for (int i = 0; i < mAdapterArticle.mArticles.size(); ++i) {
                    if (art.mId == mAdapterArticle.mArticles.get(i).mId) {
                        iterator.remove();
                        break;
                    }
                }
            }
            mAdapterArticle.mArticles.addAll(parserArticles.mArts);

            mAdapterArticle.notifyDataSetChanged();

            // 总数与已显示数不一致却连续3次请求到0个数据时，以已显示数为总数，停止继续获取数据
            if (parserArticles.mArts.size() == 0 && Util.mIsGuest == false
                    && mAdapterArticle.mArticles.mTotal != mAdapterArticle.mArticles.size()) {
                ++mGetDataErrorCount;
                if (mGetDataErrorCount >= 3) {
                    mAdapterArticle.mArticles.mTotal = mAdapterArticle.mArticles.size();
                }
            } else {
                mGetDataErrorCount = 0;
            }

            mRefreshLayout.show(false, mAdapterArticle.mArticles);

            // mIsLocal was already cleared above, so here only a load at offset 0 refreshes the
            // timestamp and writes the list back to the cache file.
            if (mAdapterArticle.mArticles.mIsLocal || parserArticles.mOffset == 0) {
                mRefreshLayout.setRefreshTime(System.currentTimeMillis());
                Util.saveFile(mAdapterArticle.mArticles, Util.PATH_ARTICLES + "_paper");
            }
        }
    };

    private TaskBase.OnTaskFinishListener mPaperCountListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            if (result != 0 || isStop == true) {
                return;
            }

            ParserPaperCount parserArticleCount = (ParserPaperCount)parser;

            // The header is built and added only once; later counts only update its text.
            if (mHeaderNoNet == null) {
                mHeaderNoNet = View.inflate(getContext(), R.layout.header_no_net, null);
                mHeaderNoNet.setBackgroundColor(0xffd6e9f7);

                mListView.setAdapter(null);
                mListView.addHeaderView(mHeaderNoNet);
                mListView.setAdapter(mAdapterArticle);

                ((ViewGroup)mHeaderNoNet).getChildAt(0).setVisibility(View.INVISIBLE);
            }

            TextView textView = (TextView) ((ViewGroup)mHeaderNoNet).getChildAt(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, Util.dip2px(getActivity(), 24), 0);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xff1284d2);

            // The count is printed with grouping, so a count of 1234 reads "有1,234条更新".
            textView.setText(String.format("有%,d条更新", parserArticleCount.mCount));

            // Message 1 reaches handleMessage, which removes the header after three seconds.
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    };
    ////

    //// 事件监听 ////
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.act_paper_money: // 充值阅读点
                    Util.goRecharge(getContext(), false);
                    break;

                case R.id.act_paper_type: // 看有哪些分类
                    Util.goSearch(getContext(), false, true);
                    break;

                case R.id.act_paper_search: // 搜索
                    Util.goSearch(getContext(), true, true);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表可能带有更新提示头部，需扣除头部数量
            int index = position - mListView.getHeaderViewsCount();
            if (index < 0) {
                return;
            }
            Article article = mAdapterArticle.mArticles.get(index);
            // The article is looked up first, but it opens only when the network flag is set.
            if (Util.mHasNet == false) {
                return;
            }
            Util.read(getContext(), article);
            mAdapterArticle.notifyDataSetChanged();
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops, the flag is cleared and the rows are redrawn 200 ms later.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mIsListScroll = false;
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapterArticle.notifyDataSetChanged();
                    }
                }, 200);
            } else {
                mIsListScroll = true;
            }

            // No new page is requested while a load is pending.
            if (mTaskBase != null) {
                return;
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The next page is loaded only when the idle list shows its last row, the layout
                // is not already loading, and the list no longer holds cached data.
                if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
                    if (mRefreshLayout.mIsLoading() == false) {
                        if (mAdapterArticle.mArticles.mIsLocal == true) {
                            return;
                        }
                        getMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
             // Pull-to-refresh always asks for offset 0, so the listener replaces the whole list.
             // A load still running is stopped, and this load gets a parser of its own.
             if (mTaskBase != null) mTaskBase.stop();
             mParserArticles = new ParserPaperSearch();
             mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, 0);
            mTaskBase = new TaskBase(getContext(), mParserArticles, mArtsListener);
            mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        }
    };
    ////

    //// 核心方法 ////
    private void getMore() {
        // Stops once the list holds as many articles as mTotal. After three empty loads the retry
        // cap in mArtsListener makes this hold.
        if (mAdapterArticle.mArticles.size() >= mAdapterArticle.mArticles.mTotal) {
            return;
        }

        // Shows the loading state before the request. mArtsListener turns it off again through
        // show(false, ...).
        mRefreshLayout.show(true, mAdapterArticle.mArticles);

        // The offset comes from the list itself, so the next page continues after the articles
        // already held.
        mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true));
        mTaskBase = new TaskBase(getContext(), mParserArticles, mArtsListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }
    ////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
    }

    //// 其他 ////
    private class ServiceBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this one action refreshes the balance label; other intents are ignored.
            if (action.equals("com.valvaren.USER_GET_MONEY")) {
                updateMoney();
            }
        }
    }
    ////
}
