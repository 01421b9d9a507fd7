/*
 * Shows a paged list of paper articles. It starts from a list cached on disk, then fetches fresh
 * pages in the background through one shared ParserPaperSearch, and mArtsListener merges each
 * result, drops duplicate ids and rewrites the cache after a first-page load. Creation,
 * pull-to-refresh and scrolling to the bottom all start requests through the same parser and the
 * mTaskBase field, which is non-null while a request is pending. Once per calendar date a count
 * request fills a header banner, and a delayed Handler message removes it three seconds later. A
 * broadcast receiver refreshes the reading-points label when a payment result arrives.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Domain;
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

public class PaperActivity extends BaseActivity implements Handler.Callback
{
	/**
	 * Set true while the list is moving and false once it settles idle; being static, it is shared
	 * by every instance.
	 */
	public static boolean mIsListScroll;
	
	private TextView mMoney;
	private Button mBtnBack;
	private Button mBtnTypes;
	private Button mBtnSearch;
	
	private ZRefreshLayout mRefreshLayout;
	
	private ListView mListView;
	private View mHeaderNoNet;
	
	/**
	 * Holds the article request in flight, or null; mArtsListener clears it on finish, and the
	 * scroll listener loads more only while it is null.
	 */
	private TaskBase mTaskBase;
	private Handler mHandler;
	/**
	 * Reused by every article request: setInfo sets page size and offset before each run, and
	 * mArtsListener reads mOffset back to tell a first page from a later one.
	 */
	private ParserPaperSearch mParserArticles = new ParserPaperSearch();
	
	private AdapterArticle mAdapterArticle;
	
	/**
	 * Counts consecutive successful responses that brought no articles while the list is still
	 * short of mTotal.
	 */
	private int mGetDataErrorCount;
	
	private ServiceBR mServiceBR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_paper);
		
		mMoney = (TextView)findViewById(R.id.act_paper_money);
		mBtnBack = (Button)findViewById(R.id.act_paper_back);
		mBtnTypes = (Button)findViewById(R.id.act_paper_type);
		mBtnSearch = (Button)findViewById(R.id.act_paper_search);
		
		mRefreshLayout = (ZRefreshLayout)findViewById(R.id.act_paper_list_refresh);
		
		mListView = mRefreshLayout.getListView();
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(mScrollListener);
		
		mMoney.setOnClickListener(mClickListener);
		mBtnBack.setOnClickListener(mClickListener);
		mBtnTypes.setOnClickListener(mClickListener);
		mBtnSearch.setOnClickListener(mClickListener);
		
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		
		mAdapterArticle = new AdapterArticle(this);
		mAdapterArticle.mShowIndex = false;
		
		mListView.setAdapter(mAdapterArticle);
		mHandler = new Handler(this);
		
		show();
		
		mServiceBR = new ServiceBR();
		IntentFilter dynamic_filter = new IntentFilter();
		// The receiver lives only between this registration and the unregister call in onDestroy;
		// the priority only affects ordered broadcasts.
		dynamic_filter.setPriority(500);
		dynamic_filter.addAction("com.valvaren.PAY_RESULT");
		registerReceiver(mServiceBR, dynamic_filter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		UserTool.getMoney();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mServiceBR);
	}
	@Override
	protected void onActivityResult(int request, int result, Intent data)
	{
		// For request code 5, result 0 does nothing, result 1 opens the login screen, and any
		// other result marks the current user as having recharged.
		if (request == 5)
		{
			if (result == 0)
				return;
			if (result == 1)
			{
				UserTool.showLogin(this, false);
				return;
			}
			
			UserTool.mUser.mHasRecharge = true;
		}
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		// Runs when the delayed message from mPaperCountListener arrives. The adapter is detached
		// and reattached around removing the header so the ListView rebuilds its header-wrapped
		// adapter.
		if(mListView.getHeaderViewsCount() > 0)
		{
			mListView.setAdapter(null);
			mListView.removeHeaderView(mHeaderNoNet);
			mListView.setAdapter(mAdapterArticle);
		}
		
		return true;
	}
	
	public void updateMoney()
	{
		// Leaves the label unchanged while no user is loaded.
		if (UserTool.mUser == null)
			return;
		
		mMoney.setText("阅读点: " + UserTool.mUser.mMoney);
	}
	
	private void show()
	{
		updateMoney();
		
		mAdapterArticle.mDomainID = Domain.PAPER_ID;
		
		// With no articles in memory, any running request is stopped, then the cached list is read
		// from disk; without a cache the loading state is shown over a new empty list.
		if (mAdapterArticle.mArticles == null || mAdapterArticle.mArticles.size() == 0)
		{
			if (mTaskBase != null)
			{
				mTaskBase.stop();
				mTaskBase = null;
			}
			
			mAdapterArticle.mArticles = (MyList<Article>)Util.readObjectFile(Util.PATH_ARTICLES + "_paper");
			
			if (mAdapterArticle.mArticles == null)
			{
				mRefreshLayout.show(true, null);
				mAdapterArticle.mArticles = new MyList<Article>();
			}
			else
			{
				// Marking the cached list local makes the next successful response replace it
				// instead of appending to it.
				mAdapterArticle.mArticles.mIsLocal = true;
				mAdapterArticle.mArticles.mPageSize = 10;
				mRefreshLayout.show(false, mAdapterArticle.mArticles);
			}
			
			mAdapterArticle.notifyDataSetChanged();
			
			if (Util.canRequset())
			{
				mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true));
				
				mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else
		{
			mAdapterArticle.notifyDataSetChanged();
			
			mRefreshLayout.show(false, mAdapterArticle.mArticles);
			
			// A list already in memory is only refetched if it still holds cached data, and then
			// from offset 0.
			if (mAdapterArticle.mArticles.mIsLocal && Util.canRequset())
			{
				mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, 0);
				
				mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
		mListView.setAdapter(mAdapterArticle);
		
		// paper count: requested at most once per day
		long time = Util.getPaperCountTime(this);
		Calendar dateNew = Calendar.getInstance();
		// The key is month*100 + day with a zero-based month, so March 7 gives 2*100+7 = 207; the
		// stored time is converted the same way and compared.
		int day = dateNew.get(Calendar.MONTH) * 100 + dateNew.get(Calendar.DAY_OF_MONTH);
		dateNew.setTimeInMillis(time);
		int day_old = dateNew.get(Calendar.MONTH) * 100 + dateNew.get(Calendar.DAY_OF_MONTH);
		
		if (day != day_old)
		{
			// The time is saved before the request starts, so a failed count request is not
			// retried until the date changes.
			time = System.currentTimeMillis();
			Util.setPaperCountTime(this, time);
			new TaskBase(this, new ParserPaperCount(), mPaperCountListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	private void getMore()
	{
		// Stops once the list has reached mTotal, which mArtsListener may lower after repeated
		// empty pages.
		if (mAdapterArticle.mArticles.size() >= mAdapterArticle.mArticles.mTotal)
			return;
		
		mRefreshLayout.show(true, mAdapterArticle.mArticles);
		
		mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true));
		
		mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
		mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.act_paper_money:
				Util.goRecharge(PaperActivity.this, false);
				break;
			case R.id.act_paper_back:
				finish();
				break;
			case R.id.act_paper_type:
				Util.goSearch(PaperActivity.this, false, true);
				break;
			case R.id.act_paper_search:
				Util.goSearch(PaperActivity.this, true, true);
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions include header rows, so subtracting their count gives the article index; a
			// tap on the header gives a negative index and is ignored.
			int index = position - mListView.getHeaderViewsCount();
			if (index < 0)
				return;
			Article article = (Article)mAdapterArticle.mArticles.get(index);
			
			// Nothing opens without network; after Util.read the rows are redrawn.
			if (Util.mHasNet == false)
				return;
			
			Util.read(PaperActivity.this, article);
			
			mAdapterArticle.notifyDataSetChanged();
		}
	};
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				mIsListScroll = false;
				// Rows are redrawn 200 ms after scrolling settles, when mIsListScroll is already
				// false.
				mListView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mAdapterArticle.notifyDataSetChanged();
					}
				}, 200);
			}
			else
				mIsListScroll = true;
			
			// More is loaded only when idle, with no request pending, the last row visible
			// (getCount includes headers), no load in progress and the list not holding cached
			// data.
			if (mTaskBase == null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() >= (mListView.getCount() - 1))
			{
				if (mRefreshLayout.mIsLoading() == false && mAdapterArticle.mArticles.mIsLocal == false)
					getMore();
			}
		}
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
		{
			
		}
	};
	
	private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// A refresh always requests the first page; mArtsListener then clears the list before
			// adding results.
			mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, 0);
			
			mTaskBase = new TaskBase(PaperActivity.this, mParserArticles, mArtsListener);
			mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};
	
	private TaskBase.OnTaskFinishListener mArtsListener = new TaskBase.OnTaskFinishListener()
	{
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser)
		{
			// Cleared first, on success, failure or stop alike, so a new request can be started
			// afterwards.
			mTaskBase = null;
			
			ParserPaperSearch parser_search = (ParserPaperSearch)parser;
			
			if (result == 0 && isStop == false)
			{
				// For cached data or a first page, the old items are cleared, mReserve is reset
				// and the refresh time stamped before the new items are added.
				if (mAdapterArticle.mArticles.mIsLocal || parser_search.mOffset == 0)
				{
					mAdapterArticle.mArticles.mIsLocal = false;
					mAdapterArticle.mArticles.mReserve = 0;

					mAdapterArticle.mArticles.clear();
					mAdapterArticle.mArticles.mRefreshTime = System.currentTimeMillis();
					mRefreshLayout.setRefreshTime(mAdapterArticle.mArticles.mRefreshTime );
				}
				
				mAdapterArticle.mArticles.mTotal = parser_search.mTotal;
				mAdapterArticle.mArticles.mReserve += parser_search.mSize;
				
				// Each incoming article is compared by mId with every article already listed, and
				// matches are removed from the parser's list; with ids 1,2,3 present and 3,4
				// received, only 4 is added.
				Iterator<Article> iterator = parser_search.mArts.iterator();
				
				while(iterator.hasNext())
				{
					Article art = iterator.next();

					for (int i = 0; i < mAdapterArticle.mArticles.size(); i++)
					{
						if (art.mId == mAdapterArticle.mArticles.get(i).mId)
						{
							iterator.remove();
							break;
						}
					}
				}
				mAdapterArticle.mArticles.addAll(parser_search.mArts);
				mAdapterArticle.notifyDataSetChanged();
				
				// An empty page while a non-guest list is still short of mTotal counts as an
				// error; after three in a row mTotal is set to the current size, e.g. 20 of 25
				// becomes 20 of 20, so getMore stops asking.
				if (parser_search.mArts.size() == 0 && Util.mIsGuest == false && mAdapterArticle.mArticles.mTotal != mAdapterArticle.mArticles.size())
				{
					mGetDataErrorCount++;
					
					if (mGetDataErrorCount >= 3)
						mAdapterArticle.mArticles.mTotal = mAdapterArticle.mArticles.size();
				}
				else
					mGetDataErrorCount = 0;

				mRefreshLayout.show(false, mAdapterArticle.mArticles);
				
				// mIsLocal was already reset above, so this holds only for offset 0 responses:
				// only a list rebuilt from the first page is written to the cache file.
				if (mAdapterArticle.mArticles.mIsLocal || parser_search.mOffset == 0)
				{
					mRefreshLayout.setRefreshTime(System.currentTimeMillis());
					Util.saveFile(mAdapterArticle.mArticles, Util.PATH_ARTICLES + "_paper");
				}
			}
			else
			{
				// On failure or stop only the loading state is hidden and the list is kept.
				mRefreshLayout.show(false, mAdapterArticle.mArticles);
			}
		}
	};
	private TaskBase.OnTaskFinishListener mPaperCountListener = new TaskBase.OnTaskFinishListener()
	{
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser)
		{
			if (result == 0 && isStop == false)
			{
				ParserPaperCount parser_search = (ParserPaperCount)parser;
				
				// The header is inflated and added once, then reused; its first child is hidden
				// and its second child shows the count.
				if (mHeaderNoNet == null)
				{
					mHeaderNoNet = View.inflate(PaperActivity.this, R.layout.header_no_net, null);
					mHeaderNoNet.setBackgroundColor(0xFFD6E9F7);
				
					mListView.setAdapter(null);
					mListView.addHeaderView(mHeaderNoNet);
					mListView.setAdapter(mAdapterArticle);
					
					((ViewGroup)mHeaderNoNet).getChildAt(0).setVisibility(View.INVISIBLE);
				}
				
				View view = ((ViewGroup)mHeaderNoNet).getChildAt(1);
				TextView textView = (TextView)view;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// The text gets a right margin of 24 dp, converted to pixels by dip2px.
				params.setMargins(0, 0, Util.dip2px(PaperActivity.this, 24), 0);
				textView.setLayoutParams(params);
				
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(0xFF1284D2);
				
				// The %,d format groups thousands, so a count of 12345 shows as 12,345 under a
				// locale using commas.
				textView.setText(String.format("有%,d条更新", parser_search.mCount));
				
				// handleMessage ignores the message value and removes the header three seconds
				// later.
				mHandler.sendEmptyMessageDelayed(1, 3000);
			}
		}
	};
	
	@Override
	public void changeSkin()
	{
		
	}
	
	/**
	 * Reacts only to the payment-result action, redrawing the reading-points label from
	 * UserTool.mUser.
	 */
	private class ServiceBR extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if (action.equals("com.valvaren.PAY_RESULT"))
				updateMoney();
		}
	}
}
