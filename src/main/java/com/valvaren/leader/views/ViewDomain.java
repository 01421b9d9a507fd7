/*
 * Shows one domain's content in a tabbed, pull-to-refresh list: articles with a looping header of
 * notes (tab 0), authors (tab 1) or blocks (tab 2). Each tab takes its list first from a
 * per-domain cache on the home fragment, then from a file named after the domain id, then from the
 * network through a TaskBase running a parser on the thread pool. One list task at a time is
 * tracked in mTaskBase. Its finish listeners clear it, check the result still matches the shown
 * domain, merge the page and save first pages back to file.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.valvaren.leader.activity.AuthorActivity;
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity;
import com.valvaren.leader.activity.ShopActivity;
import com.valvaren.leader.activity.ShopCategoryActivity;
import com.valvaren.leader.adapter.AdapterArticle2;
import com.valvaren.leader.adapter.AdapterAuthor;
import com.valvaren.leader.adapter.AdapterBlock;
import com.valvaren.leader.model.TabEntity;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.Block;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.obj.Note;
import com.valvaren.leader.obj.ShopBase;
import com.valvaren.leader.obj.ShopCategory;
import com.valvaren.leader.parser.ParserArticles;
import com.valvaren.leader.parser.ParserAuthors;
import com.valvaren.leader.parser.ParserBlocks;
import com.valvaren.leader.parser.ParserNotes;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QrCodeActivity;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.tablayout.CommonTabLayout;
import com.valvaren.leader.views.tablayout.listener.CustomTabEntity;
import com.valvaren.leader.views.tablayout.listener.OnTabSelectListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class ViewDomain extends ViewBase{
	/**
	 * Skin images in pairs: state 0 and state 1 from Util.getSkinImg, reloaded only by changeSkin.
	 */
	public Drawable mBtnArticles1,mBtnArticles2,mBtnAuthors1,mBtnAuthors2,mBtnServices1,mBtnServices2;

	private Domain mDomain;
	/**
	 * Index of the tab shown; -1 means none, which makes the next updateUI rebuild even for the
	 * same index.
	 */
	private int mCurListIndex;
	/**
	 * The one list request in flight, or null; getMore and the scroll listener start no new page
	 * while it is set, and each list finish listener sets it back to null.
	 */
	private TaskBase mTaskBase;
	private ParserArticles mParserArticles = new ParserArticles();
	private ParserAuthors mParserAuthors = new ParserAuthors();
	private ParserBlocks mParserBlocks = new ParserBlocks();
	/**
	 * 0 is used when there is no Domain object: notes then use Util.mDomainMain as the name, and
	 * only then can the no-network header be shown.
	 */
	private long mDomainID = 0;
	public String mSkinName = "default";
	/**
	 * Static, so shared by every ViewDomain; while either is true notifyDataSetChanged does
	 * nothing, and mIsListScroll also stops getMoreByLastView.
	 */
	public static boolean mIsDrag,mIsListScroll;
	/**
	 * Counts consecutive empty article pages that came back before the list reached its total; see
	 * mArtsListener.
	 */
	private int mGetDataErrorCount;
	public static int articleType;
	/**
	 * Static last tab index, so setData on any instance opens the tab last shown.
	 */
	public static int uiIndex;

	private List<String> mSubTitles=new ArrayList<>();
	private ArrayList<CustomTabEntity> mSubTabEntities = new ArrayList<>();
	private View mCutLine1,mCutLine2;
	private CommonTabLayout mSubTab;
	private ImageView mBtnSend;
	
	/**
	 * Inflates the layout, builds one tab entity per subtitle and wires the listeners, then
	 * creates the adapters and the note header; the headers are only inflated here and are
	 * attached to the list later by updateUI.
	 */
	public ViewDomain(Context context) {
		super(context);
		inflate(context, R.layout.view_domain, this);
		mCutLine1=findViewById(R.id.view_domain_cutline_top);
		mCutLine2=findViewById(R.id.view_domain_cutline_bottom);
		mSubTab = findViewById(R.id.home_tab_sub);
		mSubTitles.add("推荐");
		mSubTitles.add("人物");

		for (ListIterator<String> it= mSubTitles.listIterator(); it.hasNext();) {
			String tab=it.next();
			mSubTabEntities.add(new TabEntity(0, 0, tab));
		}
		mSubTab.setTabData(mSubTabEntities);
		// mCurListIndex is still 0 here, so the first tab is marked; the list itself is filled
		// only when setData calls updateUI.
		mSubTab.setCurrentTab(mCurListIndex);
		mSubTab.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Goes through updateUI, which ignores the call if that tab is already shown.
				updateUI(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});

		mBtnSend = (ImageView) findViewById(R.id.btn_send);
		mRefreshLayout = (ZRefreshLayout) findViewById(R.id.view_domain_list_refresh);
		mListView = (ZListView) mRefreshLayout.getListView();
		mBtnSend.setOnClickListener(mClickListener);
		findViewById(R.id.btn_search).setOnClickListener(mClickListener);
		findViewById(R.id.btn_qrcode).setOnClickListener(mClickListener);
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(mScrollListener);
		mListView.setOnAniOverListener(mAniOverListener);
		
		mAdapterArticle = new AdapterArticle2(context);
		mAdapterAuthor = new AdapterAuthor(context);
		mAdapterBlock = new AdapterBlock(context, mClickListener);
		
		mHeaderNote = inflate(context, R.layout.header_note, null);
		mHeaderNoteLayout = mHeaderNote.findViewById(R.id.header_note_layout);

		mIndicate = (ZIndicateView) mHeaderNote.findViewById(R.id.header_note_indicate);
		mIndicate.setSize(Util.dip2px(context, 6), Util.dip2px(context, 7));
		mIndicate.setSpan(Util.dip2px(context, 14));
		mHeaderSwitcher = (ZLoopPager) mHeaderNote.findViewById(R.id.header_note_switcher);
		mNoteAdapter = new MyPagerAdapter();
		mHeaderSwitcher.setAdapter(mNoteAdapter);
		mHeaderSwitcher.setCanDragWith1Page(false);
		Util.setRealSize(mHeaderSwitcher, 192.5f);
		mHeaderNoNet = inflate(context, R.layout.header_no_net, null);
	}
	
	/**
	 * Reapplies skin images only when Util.mSkinName differs from the stored name; a null
	 * Util.mSkinName never counts as equal, so each such call reapplies and stores null.
	 */
	public void changeSkin() {
		if(Util.mSkinName!=null&&Util.mSkinName.equals(mSkinName))return;
		mSkinName = Util.mSkinName;
		mBtnSend.setBackgroundDrawable(Util.getSkinBtn(mAct, "mainList", "btn_send", 0, 1));
		mBtnArticles1 = Util.getSkinImg(mAct,"mainList","btn_articles",0);
		mBtnArticles2 = Util.getSkinImg(mAct,"mainList","btn_articles",1);
		mBtnAuthors1 = Util.getSkinImg(mAct,"mainList","btn_authors",0);
		mBtnAuthors2 = Util.getSkinImg(mAct,"mainList","btn_authors",1);
		mBtnServices1 = Util.getSkinImg(mAct,"mainList","btn_services",0);
		mBtnServices2 = Util.getSkinImg(mAct,"mainList","btn_services",1);
		mCutLine1.setBackgroundDrawable(Util.getSkinImg(mAct, "cutLine", null, 0));
		mCutLine2.setBackgroundDrawable(Util.getSkinImg(mAct, "cutLine", null, 0));

		updateBarBtn(mCurListIndex);
		mAdapterArticle.changeSkin();
		mAdapterArticle.notifyDataSetChanged();
		mAdapterAuthor.changeSkin();
		mAdapterAuthor.notifyDataSetChanged();
	}
	
	@Override
	public void setData(int index, int subIndex, Object object) {
		changeSkin();
		mDomain = (Domain) object;
		/* -1 forces updateUI to rebuild the list */
		mCurListIndex = -1;
		mIsListScroll = false;
		mDomainID = mDomain == null ? 0 : mDomain.mId;
		boolean useRongIM=Util.mUseRongIM;
		updateUI(uiIndex);
		/* move to the top */
		mRefreshLayout.scrollTo(0, 0);
	}
	public long getDomainId(){return mDomainID;}
	/**
	 * Refreshes adapters only when this view is attached, is the home pager's current page and no
	 * drag or list scroll is under way. Tag 1 refreshes articles and authors, 2 articles, 10
	 * blocks, and any other value, such as the -1 posted by the scroll listener, all three.
	 */
	public void notifyDataSetChanged(int tag) {
		if(getParent()==null||mAct.mHomeFragment.mPagerList.getCurView()!=this||mIsDrag||mIsListScroll)return;
		if (tag == 1) {
			mAdapterArticle.notifyDataSetChanged();
			mAdapterAuthor.notifyDataSetChanged();
		} else if (tag == 2) {
			mAdapterArticle.notifyDataSetChanged();
		} else if (tag == 10) {
			mAdapterBlock.notifyDataSetChanged();
		} else {
			mAdapterArticle.notifyDataSetChanged();
			mAdapterAuthor.notifyDataSetChanged();
			mAdapterBlock.notifyDataSetChanged();
		}
	}
	
	/**
	 * Forces the article tab to rebuild from the cache even if it is already showing.
	 */
	public void updateArtList() {
		mCurListIndex = -1;
		updateUI(0);
	}
	/**
	 * Sets the relation of the first loaded author whose name equals name; a null or empty name,
	 * or no match, changes nothing, and the list is redrawn only while the author tab is shown.
	 */
	public void updateAuList(String name, int state) {
		if (name == null || name.length() == 0)return;
		Author author = null;
		for (int a = 0; a < mAdapterAuthor.mAuthors.size(); a++) {
			author = mAdapterAuthor.mAuthors.get(a);
			if (name.equals(author.mName))break;
			author = null;
		}
		if (author == null)return;
		
		author.mRelation = state;
		if (mCurListIndex == 1)mAdapterAuthor.notifyDataSetChanged();
	}
	
	/**
	 * For the main feed on the article tab, rebuilds the list so updateUI adds or leaves out the
	 * no-network header according to Util.canRequset.
	 */
	public void updateNetChange(){
		if(mDomainID==0&&mCurListIndex==0){
			mCurListIndex = -1;
			updateUI(0);
		}
	}
	private void updateBarBtn(int index) {
		mSubTab.setCurrentTab(index);
	}
	
	/**
	 * Does nothing when index is already shown. Otherwise it drops the headers and adapter, hides
	 * the send button and clears the empty-list note, then lets the matching show method install
	 * the new adapter. setRefreshTime must come last, because it reads the list that method just
	 * assigned.
	 */
	public void updateUI(int index) {
		if (mCurListIndex == index)return;
		updateBarBtn(index);
		mListView.clearHeaderViews();
		mListView.setAdapter(null);
		mCurListIndex = index;
		uiIndex=index;
		mRefreshLayout.mNoDataNote = null;
		mBtnSend.setVisibility(GONE);
		if (index == 0) {
			mListView.setDividerHeight(0);
			mRefreshLayout.mNoDataNote = "Yeah，全攒了！";

			/* send button only for the main feed or open domains */
			if (mDomain==null||mDomain.mOpen)mBtnSend.setVisibility(VISIBLE);
			if(mDomainID==0&&!Util.canRequset())mListView.addHeaderView(mHeaderNoNet);
			// Both headers go in before showArtList calls setAdapter, so they sit above the
			// article rows.
			mListView.addHeaderView(mHeaderNote);
			showArtList();
		} else if(index==1) {
			showAuList();
		}else if(index==2) {
			mListView.setDividerHeight(0);
			showBlockList();
		}
		// The word-send view takes the send button's visibility each time a tab is rebuilt.
		findViewById(R.id.btn_send_word).setVisibility(mBtnSend.getVisibility());
		setRefreshTime();
	}

	/**
	 * Uses the cached articles for this domain if there are any. Otherwise it stops any running
	 * list task, loads the saved file, marks it local with page size 10, caches it and, when
	 * requests are allowed, fetches from the network. A cached list that is still local gets a
	 * fresh first page; a cached network list is shown as is. Notes follow: a missing note cache
	 * is filled from file, and a missing or local one is refetched.
	 */
	private void showArtList() {
		mAdapterArticle.mDomainID = mDomainID;
		mAdapterArticle.mArticles = mAct.mHomeFragment.mDomainArts.get(mDomainID);
		if (mAdapterArticle.mArticles == null||mAdapterArticle.mArticles.size()==0) {
			if (mTaskBase != null) {
				mTaskBase.stop();mTaskBase = null;
			}
			mAdapterArticle.mArticles = (MyList<Article>) Util.readObjectFile(Util.PATH_ARTICLES + mDomainID);
			if (mAdapterArticle.mArticles == null) {
				// No saved file: the loading state is shown with an empty list, so later code and
				// the finish listener get a non-null list.
				mRefreshLayout.show(true, null);
				mAdapterArticle.mArticles = new MyList<Article>();
			} else {
				mAdapterArticle.mArticles.mIsLocal = true;
				mAdapterArticle.mArticles.mPageSize = 10;
				
				/* shuffle */
				if (mAdapterArticle.mArticles.size() > 1) {
					Random rd = new Random(System.currentTimeMillis());
					// Makes up to 11 swaps of two random positions; picking the same position
					// twice skips that round. The pair is ordered so index1 is larger, and the
					// larger element is removed first without shifting the smaller index. Example:
					// [A,B,C,D] with picks 1 and 3 removes D, then B, leaving [A,C]. Adding D at 1
					// gives [A,D,C], and B at 3 gives [A,D,C,B], so B and D traded places.
					int swapCount = 11, index1, index2;
					Article art1, art2;
					for (int a = 0; a < swapCount; a++) {
						index1 = rd.nextInt(mAdapterArticle.mArticles.size());
						index2 = rd.nextInt(mAdapterArticle.mArticles.size());
						if (index1 == index2)continue;
						if (index1 <= index2) {
							int temp = index2;
							index2 = index1;
							index1 = temp;
						}
						art1 = mAdapterArticle.mArticles.remove(index1);
						art2 = mAdapterArticle.mArticles.remove(index2);
						mAdapterArticle.mArticles.add(index2, art1);
						mAdapterArticle.mArticles.add(index1, art2);
					}
				}
				mRefreshLayout.show(false, mAdapterArticle.mArticles);
			}
			mAdapterArticle.notifyDataSetChanged();
			// Caching the list lets a later showArtList for this domain reuse it instead of
			// reading the file again.
			mAct.mHomeFragment.mDomainArts.put(mDomainID, mAdapterArticle.mArticles);
			if (Util.canRequset()) {
				mParserArticles.setInfo(mDomainID, 0, mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true),1);
				mTaskBase = new TaskBase(mAct, mParserArticles, mArtsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			mAdapterArticle.notifyDataSetChanged();
			mRefreshLayout.show(false, mAdapterArticle.mArticles);
			if (mAdapterArticle.mArticles.mIsLocal&&Util.canRequset()) {
				mParserArticles.setInfo(mDomainID, 0, mAdapterArticle.mArticles.mPageSize, 0,1);
				mTaskBase = new TaskBase(mAct, mParserArticles, mArtsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		mListView.setAdapter(mAdapterArticle);
		
		// Notes are keyed by domain id like articles; their request runs outside mTaskBase, so it
		// is neither stopped by a tab switch nor blocks paging.
		MyList<Note> notes = mAct.mHomeFragment.mDomainNotes.get(mDomainID);
		if (notes == null || notes.mIsLocal) {
			if (notes == null) {
				LinkedList<Note> temp = (LinkedList<Note>) Util
						.readObjectFile(Util.PATH_NOTES + mDomainID);
				if (temp != null) {
					notes = new MyList<Note>();notes.addAll(temp);notes.mIsLocal = true;
					mAct.mHomeFragment.mDomainNotes.put(mDomainID, notes);
				}
			}
			if (Util.canRequset()) {
				ParserNotes parserNotes = new ParserNotes();
				parserNotes.setInfo(mDomainID, mDomain == null ? Util.mDomainMain : mDomain.mName);
				TaskBase base = new TaskBase(mAct, parserNotes, mNotesListener);
				base.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		// A null list hides the note header; see nextHeaderNote.
		setNoteList(notes == null ? null : notes.mList);
	}
	/**
	 * Same cache, file, network order as showArtList, but the cache holds a SoftReference, so the
	 * garbage collector may drop an author list and force a reload from file. The list enters the
	 * cache only when a request is also started. The offset is 0 for a local list and the current
	 * size otherwise.
	 */
	private void showAuList() {
		SoftReference<MyList<Author>> authorRef = mAct.mHomeFragment.mDomainAuthors.get(mDomainID);
		MyList<Author> authors = authorRef == null ? null : authorRef.get();
		if (authors == null) {
			mAdapterAuthor.mAuthors = null;
			if (mTaskBase != null) {
				mTaskBase.stop();mTaskBase = null;
			}
			mAdapterAuthor.mAuthors = (MyList<Author>) Util.readObjectFile(Util.PATH_AUTHORS + mDomainID);
			if (mAdapterAuthor.mAuthors == null) {
				mRefreshLayout.show(true, null);
				mAdapterAuthor.mAuthors = new MyList<Author>();
			} else {
				mAdapterAuthor.mAuthors.mIsLocal = true;
				mAdapterAuthor.mAuthors.mPageSize = 10;
				mRefreshLayout.show(false, mAdapterAuthor.mAuthors);
			}
			mAdapterAuthor.notifyDataSetChanged();
			if (Util.canRequset()) {
				mAct.mHomeFragment.mDomainAuthors.put(mDomainID, new SoftReference<MyList<Author>>(mAdapterAuthor.mAuthors));
				mParserAuthors.setInfo(mDomainID, 0,mAdapterAuthor.mAuthors.mPageSize, mAdapterAuthor.mAuthors.mIsLocal ? 0 : mAdapterAuthor.mAuthors.size());
				mTaskBase = new TaskBase(mAct, mParserAuthors, mAuthorsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			mAdapterAuthor.mAuthors = authors;
			mAdapterAuthor.notifyDataSetChanged();
			mRefreshLayout.show(false, mAdapterAuthor.mAuthors);
			if (mAdapterAuthor.mAuthors.mIsLocal&&Util.canRequset()) {
				mParserAuthors.setInfo(mDomainID, 0,mAdapterAuthor.mAuthors.mPageSize, 0);
				mTaskBase = new TaskBase(mAct, mParserAuthors, mAuthorsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		mListView.setAdapter(mAdapterAuthor);
		updateAutorCount();
	}
	/**
	 * Mirrors showAuList for blocks with a soft-referenced cache, but sets no page size on a list
	 * read from file.
	 */
	private void showBlockList() {
		SoftReference<MyList<Block>> blocks = mAct.mHomeFragment.mDomainBlocks.get(mDomainID);
		MyList<Block> temp = blocks == null ? null : blocks.get();
		if (temp == null) {
			mAdapterBlock.mBlocks = null;
			if (mTaskBase != null) {
				mTaskBase.stop();mTaskBase = null;
			}
			mAdapterBlock.mBlocks = (MyList<Block>) Util.readObjectFile(Util.PATH_BLOCKS+ mDomainID);
			if (mAdapterBlock.mBlocks == null) {
				mRefreshLayout.show(true, null);
				mAdapterBlock.mBlocks = new MyList<Block>();
			} else {
				mAdapterBlock.mBlocks.mIsLocal = true;
				mRefreshLayout.show(false, mAdapterBlock.mBlocks);
			}
			mAdapterBlock.notifyDataSetChanged();
			if (Util.canRequset()) {
				mAct.mHomeFragment.mDomainBlocks.put(mDomainID,new SoftReference<MyList<Block>>(mAdapterBlock.mBlocks));
				mParserBlocks.setInfo(mDomainID, mAdapterBlock.mBlocks.mPageSize, mAdapterBlock.mBlocks.mIsLocal ? 0 : mAdapterBlock.mBlocks.size());
				mTaskBase = new TaskBase(mAct, mParserBlocks, mBlockListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			mAdapterBlock.mBlocks = temp;
			mAdapterBlock.notifyDataSetChanged();
			mRefreshLayout.show(false, mAdapterBlock.mBlocks);
			if (mAdapterBlock.mBlocks.mIsLocal&&Util.canRequset()) {
				mParserBlocks.setInfo(mDomainID, mAdapterBlock.mBlocks.mPageSize, 0);
				mTaskBase = new TaskBase(mAct, mParserBlocks, mBlockListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		mListView.setAdapter(mAdapterBlock);
	}
	
	public void getMoreByLastView(){
		/* only load more when the list is not scrolling */
		if(!mIsListScroll)getMore();
	}
	/**
	 * Requests the next page of the shown list unless a list task is running or requests are not
	 * allowed. Articles and authors stop once size reaches mTotal; a local block list is fetched
	 * again from offset 0 whatever its size. The refresh layout enters its loading state before
	 * the task starts.
	 */
	private void getMore() {
		if (mTaskBase != null || !Util.canRequset())return;
		if (mCurListIndex == 0) {
			if (mAdapterArticle.mArticles.size() >= mAdapterArticle.mArticles.mTotal)return;
			mRefreshLayout.show(true, mAdapterArticle.mArticles);
			mParserArticles.setInfo(mDomainID, 0,mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true));
			mTaskBase = new TaskBase(mAct, mParserArticles, mArtsListener);
			mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		} else if (mCurListIndex == 1) {
			if (mAdapterAuthor.mAuthors.size() >= mAdapterAuthor.mAuthors.mTotal)return;
			mRefreshLayout.show(true, mAdapterAuthor.mAuthors);
			mParserAuthors.setInfo(mDomainID, 0,mAdapterAuthor.mAuthors.mPageSize, mAdapterAuthor.mAuthors.mIsLocal ? 0 : mAdapterAuthor.mAuthors.size());
			mTaskBase = new TaskBase(mAct, mParserAuthors, mAuthorsListener);
			mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(mCurListIndex==2) {
			if (!mAdapterBlock.mBlocks.mIsLocal&&mAdapterBlock.mBlocks.size() >= mAdapterBlock.mBlocks.mTotal)return;
			mRefreshLayout.show(true, mAdapterBlock.mBlocks);
			mParserBlocks.setInfo(mDomainID, mAdapterBlock.mBlocks.mPageSize, mAdapterBlock.mBlocks.mIsLocal ? 0 : mAdapterBlock.mBlocks.size());
			mTaskBase = new TaskBase(mAct, mParserBlocks, mBlockListener);
			mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * Passes the shown list's last refresh time to the refresh layout; any tab index other than 0
	 * to 2 gives 0.
	 */
	private void setRefreshTime() {
		long time = 0;
		if (mCurListIndex == 0) {
			time = mAdapterArticle.mArticles.mRefreshTime;
		} else if (mCurListIndex == 1) {
			time = mAdapterAuthor.mAuthors.mRefreshTime;
		} else if (mCurListIndex == 2) {
			time = mAdapterBlock.mBlocks.mRefreshTime;
		}
		mRefreshLayout.setRefreshTime(time);
	}

	public void updateAutorCount(){}

	@Override
	public void destroy() {
		
	}

	private ZRefreshLayout mRefreshLayout;
	private ZListView mListView;
	private AdapterArticle2 mAdapterArticle;
	private AdapterAuthor mAdapterAuthor;
	private AdapterBlock mAdapterBlock;
	private View mHeaderNoteLayout,mHeaderNote;
	private ZIndicateView mIndicate;
	private ZLoopPager mHeaderSwitcher;
	/**
	 * Notes shown in the header pager; null or empty hides the header.
	 */
	private LinkedList<Note> mList;
	private static final int NOTE_ID = 10000;
	/**
	 * True from a touch on the note pager until its drag is over; nextHeaderNote does not move the
	 * pager meanwhile.
	 */
	private boolean mIsDragNote;
	private View mHeaderNoNet;

	/**
	 * Handles the header buttons, the note pages and the block and shop item views built by
	 * AdapterBlock, each item view carrying its object in its tag. Note pages share the id
	 * NOTE_ID, tested before the switch.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==NOTE_ID){
				Note note=(Note) v.getTag();
				if(note==null)return;
				Util.read(mAct, note);
			}else
			switch(id){
			case R.id.btn_search:
				Util.goSearch(mAct,true,false);
				break;
			case R.id.btn_qrcode:
				Intent qrcodeIntent = new Intent(mAct, QrCodeActivity.class);
				// The scan result comes back to the activity's onActivityResult with request code
				// 4.
				mAct.startActivityForResult(qrcodeIntent,4);
				break;
			case R.id.btn_send:
				if(Util.needLogin(mAct))return;
				mAct.mHomeFragment.gotoSendAct(mDomainID);
				break;
			case R.id.item_block_image:
				// Only a block whose mId is 100 opens a shop; any other shows a toast and returns.
				if(((Block)v.getTag()).mId!=100){
					Util.ShowToast(mAct, "正在开发，敬请期待");
					return;
				}
				Intent intent = new Intent(mAct, ShopActivity.class);
				intent.putExtra("shop", new ShopBase());
				mAct.startActivity(intent);
				break;
			case R.id.item_block_name_layout:
				Block block= (Block) v.getTag();
				if(block.mId!=100){
					Util.ShowToast(mAct, "正在开发，敬请期待");
					return;
				}
				intent = new Intent(mAct, ShopCategoryActivity.class);
				intent.putExtra("domain_id", 1000000L);
				intent.putExtra("category_id", (long)1);
				intent.putExtra("name", block.mName);
				mAct.startActivity(intent);
				break;
			case R.id.item_shop_category_more:
				intent = new Intent(mAct, ShopCategoryActivity.class);
				intent.putExtra("domain_id", mDomainID);
				intent.putExtra("category_id", ((ShopCategory)v.getTag()).mId);
				intent.putExtra("name", ((ShopCategory)v.getTag()).mName);
				mAct.startActivity(intent);
				break;
			case R.id.item_shop_category_shop_1:
			case R.id.item_shop_category_shop_2:
			case R.id.item_shop_category_shop_3:
				intent = new Intent(mAct, ShopActivity.class);
				intent.putExtra("shop", (ShopBase)v.getTag());
				mAct.startActivity(intent);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> adapter, View view, int index, long id) {
			// List positions count header views first, so header clicks are ignored and the rest
			// shift to adapter indexes. Example: with the no-network and note headers present,
			// position 2 is article 0.
			if (index < mListView.getHeaderViewsCount()||mCurListIndex==4)return;
			index -= mListView.getHeaderViewsCount();
			if (mCurListIndex == 1) {
				Author author = mAdapterAuthor.mAuthors.get(index);
				Intent intent = new Intent(mAct, AuthorActivity.class);
				intent.putExtra("author", author);
				intent.putExtra("domain", mDomainID);
				mAct.startActivity(intent);
			}else if(mCurListIndex==2){
			} else if (mCurListIndex == 0) {
				Article article = mAdapterArticle.mArticles.get(index);
				// Without a network the article is not opened.
				if(!Util.mHasNet)return;
				Intent intent = new Intent(mAct, EnterpriseArticleDetailActivity.class);
				EnterpriseArticleContent.HAS_PUBLISH=true;
				intent.putExtra("data", article);
				mAct.startActivity(intent);
				mAdapterArticle.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Records scrolling in the static mIsListScroll so adapter refreshes wait; when scrolling goes
	 * idle, a full refresh is posted 200 ms later.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				mIsListScroll=false;
				/* refresh the adapters shortly after scrolling stops */
				mListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						notifyDataSetChanged(-1);
					}
					
				}, 200);
			}else{
				mIsListScroll=true;
			}
			/* load the next page when scrolled to the bottom */
			if(mTaskBase==null&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&&mListView.getLastVisiblePosition()>=mListView.getCount()-1&&!mRefreshLayout.mIsLoading())getMore();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
	};

	/**
	 * When the list's animation ends on the article tab, it leaves the loading state; if the list
	 * is empty it deletes the saved article file, so an empty list is not read back later.
	 */
	private ZListView.OnAniOverListener mAniOverListener = new ZListView.OnAniOverListener() {
		
		@Override
		public void onAniOver() {
			if (mCurListIndex == 0) {
				mRefreshLayout.show(false, mAdapterArticle.mArticles);
				if (mAdapterArticle.mArticles.size() == 0) {
					new File(Util.PATH_ARTICLES + mDomainID).delete();
				}
			}
		}
	};

	/**
	 * A pull ends at once when requests are not allowed. Otherwise the running list task is
	 * stopped, the shown tab's cache entry removed and page 0 requested; because the offset is 0,
	 * the finish listener clears the adapter's list before adding the page. The article tab also
	 * refetches its notes.
	 */
	private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if(!Util.canRequset()){
				mRefreshLayout.refreshOver();
				return;
			}
			mIsListScroll=false;
			if (mTaskBase != null) {
				mTaskBase.stop();mTaskBase = null;
			}
			if (mCurListIndex == 0) {
				mAct.mHomeFragment.mDomainArts.remove(mDomainID);
				mParserArticles.setInfo(mDomainID, 0,mAdapterArticle.mArticles.mPageSize, 0);
				mTaskBase = new TaskBase(mAct, mParserArticles,mArtsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				ParserNotes notes = new ParserNotes();
				notes.setInfo(mDomainID, mDomain == null ? Util.mDomainMain : mDomain.mName);
				TaskBase base = new TaskBase(mAct, notes, mNotesListener);
				base.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (mCurListIndex == 1) {
				mAct.mHomeFragment.mDomainAuthors.remove(mDomainID);
				mParserAuthors.setInfo(mDomainID, 0,mAdapterAuthor.mAuthors.mPageSize, 0);
				mTaskBase = new TaskBase(mAct, mParserAuthors, mAuthorsListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if(mCurListIndex==2) {
				mAct.mHomeFragment.mDomainBlocks.remove(mDomainID);
				mParserBlocks.setInfo(mDomainID, mAdapterBlock.mBlocks.mPageSize, 0);
				mTaskBase = new TaskBase(mAct, mParserBlocks, mBlockListener);
				mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	};

	/**
	 * Clears mTaskBase first so paging can resume. A result is used only when it succeeded, was
	 * not stopped and belongs to the domain still shown; otherwise the loading state just ends if
	 * that domain is shown.
	 */
	private TaskBase.OnTaskFinishListener mArtsListener = new TaskBase.OnTaskFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			mTaskBase = null;
			ParserArticles parserArticles = (ParserArticles) parser;
			if (result == 0 && !isStop && mDomainID == parserArticles.mDomain) {
				// A local list or a first page replaces the content; later pages append.
				if (mAdapterArticle.mArticles.mIsLocal || parserArticles.mOffset == 0) {
					mAdapterArticle.mArticles.mIsLocal = false;
					mAdapterArticle.mArticles.mReserve = 0;
					mAdapterArticle.mArticles.clear();
					mAdapterArticle.mArticles.mRefreshTime = System.currentTimeMillis();
					if (mCurListIndex == 0)setRefreshTime();
				}
				mAdapterArticle.mArticles.mTotal = parserArticles.mTotal;
				// mReserve adds up the page sizes the parser reported since the last reset.
				mAdapterArticle.mArticles.mReserve += parserArticles.mSize;
				/* remove repeat art */
				Iterator<Article> itArts=parserArticles.mArts.iterator();
				// Compares ids with a linear scan of the list for each incoming article, so only
				// ids not yet held are appended.
				Article artTemp;
				boolean hasSame;
				while(itArts.hasNext()){
					artTemp=itArts.next();
					hasSame=false;
					for(int a=0;a<mAdapterArticle.mArticles.size();a++){
						if(artTemp.mId==mAdapterArticle.mArticles.get(a).mId){
							hasSame=true;
							break;
						}
					}
					if(hasSame)itArts.remove();
				}
				mAdapterArticle.mArticles.addAll(parserArticles.mArts);
				mAdapterArticle.notifyDataSetChanged();

				// For signed-in users, an empty page while size is below mTotal counts as a miss;
				// after three in a row mTotal is set to size, so getMore stops asking. Example:
				// size 40, mTotal 50, three empty pages leave mTotal at 40. A non-empty page, a
				// guest user or a full list resets the count.
				if(parserArticles.mArts.size()==0&&!Util.mIsGuest&&mAdapterArticle.mArticles.mTotal!=mAdapterArticle.mArticles.size()){
					mGetDataErrorCount++;
					if(mGetDataErrorCount>=3){
						mAdapterArticle.mArticles.mTotal=mAdapterArticle.mArticles.size();
					}
				}else{
					mGetDataErrorCount=0;
				}
				
				if (mCurListIndex == 0) {
					mRefreshLayout.show(false, mAdapterArticle.mArticles);
				}
				// The reset branch has already cleared mIsLocal, so only a page fetched at offset
				// 0 is written back to the file.
				if(mAdapterArticle.mArticles.mIsLocal || parserArticles.mOffset == 0)Util.saveFile(mAdapterArticle.mArticles, Util.PATH_ARTICLES + mDomainID);
			} else {
				if (mCurListIndex == 0&&mDomainID==parserArticles.mDomain)mRefreshLayout.show(false, mAdapterArticle.mArticles);
			}
		}
	};

	/**
	 * Like mArtsListener, but an empty page takes the failure path and leaves the list as it is.
	 * mReserve is replaced rather than summed, and duplicates are not removed.
	 */
	private TaskBase.OnTaskFinishListener mAuthorsListener = new TaskBase.OnTaskFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			mTaskBase = null;
			ParserAuthors parserAuthors = (ParserAuthors) parser;
			if (result == 0 && !isStop && parserAuthors.mAuthors.size() != 0
					&& mDomainID == parserAuthors.mDomain) {
				if (mAdapterAuthor.mAuthors.mIsLocal || parserAuthors.mOffset == 0) {
					mAdapterAuthor.mAuthors.mIsLocal = false;
					mAdapterAuthor.mAuthors.clear();
					mAdapterAuthor.mAuthors.mRefreshTime = System.currentTimeMillis();
					if (mCurListIndex == 1)setRefreshTime();
				}
				mAdapterAuthor.mAuthors.mTotal = parserAuthors.mTotal;
				mAdapterAuthor.mAuthors.mReserve = parserAuthors.mReserve;
				mAdapterAuthor.mAuthors.addAll(parserAuthors.mAuthors);
				mAdapterAuthor.notifyDataSetChanged();
				if (mCurListIndex == 1) {
					mRefreshLayout.show(false, mAdapterAuthor.mAuthors);
					updateAutorCount();
				}
				// mIsLocal is already false here too, so only offset-0 pages are saved, under the
				// parser's domain id.
				if(mAdapterAuthor.mAuthors.mIsLocal || parserAuthors.mOffset == 0)Util.saveFile(mAdapterAuthor.mAuthors, Util.PATH_AUTHORS + parserAuthors.mDomain);
			} else {
				if (mCurListIndex == 1&&mDomainID==parserAuthors.mDomain)mRefreshLayout.show(false, mAdapterAuthor.mAuthors);
			}
		}
	};
	/**
	 * Same flow for blocks: an empty page changes nothing, and only offset-0 pages are saved.
	 */
	private TaskBase.OnTaskFinishListener mBlockListener = new TaskBase.OnTaskFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			mTaskBase = null;
			ParserBlocks parserBlocks = (ParserBlocks) parser;
			if (result == 0 && !isStop && parserBlocks.mBlocks.size() != 0
					&& mDomainID == parserBlocks.mDomain) {
				if (mAdapterBlock.mBlocks.mIsLocal || parserBlocks.mOffset == 0) {
					mAdapterBlock.mBlocks.mIsLocal = false;
					mAdapterBlock.mBlocks.clear();
					mAdapterBlock.mBlocks.mRefreshTime = System.currentTimeMillis();
					if (mCurListIndex == 2)setRefreshTime();
				}
				mAdapterBlock.mBlocks.mTotal = parserBlocks.mTotal;
				mAdapterBlock.mBlocks.addAll(parserBlocks.mBlocks);
				mAdapterBlock.notifyDataSetChanged();
				if (mCurListIndex == 2) {
					mRefreshLayout.show(false, mAdapterBlock.mBlocks);
				}
				if(mAdapterBlock.mBlocks.mIsLocal || parserBlocks.mOffset == 0)Util.saveFile(mAdapterBlock.mBlocks, Util.PATH_BLOCKS + mDomainID);
			} else {
				if (mCurListIndex == 2&&mDomainID==parserBlocks.mDomain)mRefreshLayout.show(false, mAdapterBlock.mBlocks);
			}
		}
	};

	/**
	 * Writes the fetched notes into the home fragment's cache for the parser's domain, reusing an
	 * existing list object so holders of it see the new content. It then asks the home fragment to
	 * update that domain's notes. It does not compare with the shown domain and does not touch
	 * mTaskBase.
	 */
	private TaskBase.OnTaskFinishListener mNotesListener = new TaskBase.OnTaskFinishListener() {
		
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			if(result!=0||isStop)return;
			ParserNotes parserNotes = (ParserNotes) parser;
			MyList<Note> notes=mAct.mHomeFragment.mDomainNotes.get(parserNotes.mDomain);
			if(notes!=null){
				notes.clear();
				notes.addAll(parserNotes.mNotes);
			}else{
				notes=new MyList<Note>();
				notes.addAll(parserNotes.mNotes);
				mAct.mHomeFragment.mDomainNotes.put(parserNotes.mDomain, notes);
			}
			notes.mIsLocal=false;
			mAct.mHomeFragment.updateNotes(parserNotes.mDomain);
		}
	};

	private MyPagerAdapter mNoteAdapter;
	/**
	 * Feeds the note pager from mList through three reusable page views that share NOTE_ID and the
	 * click listener; each page's tag is its Note.
	 */
	private class MyPagerAdapter extends ZLoopAdapter {
		private View[] mViews = new View[3];

		public MyPagerAdapter() {
			for(int a=0;a<mViews.length;a++){
				mViews[a] = new View(mAct);mViews[a].setId(NOTE_ID);
				mViews[a].setOnClickListener(mClickListener);
			}
		}
		@Override
		public int getCount() {
			if(mList==null)return 0;
			return mList.size();
		}
		@Override
		public View getView(ViewGroup container, int index) {
			View view;
			// Takes the first page view not attached to a parent; if all three are attached, the
			// third is reused.
			if (mViews[0].getParent() == null)view = mViews[0];
			else if (mViews[1].getParent() == null)view = mViews[1];
			else view = mViews[2];

			// The loop pager may pass indexes outside the list; they wrap into range. Example:
			// with 4 notes, index -1 gives -1 % 4 = -1, then 3; index 5 gives 1.
			index %= mList.size();
			if(index<0)index+=mList.size();
			Note note=mList.get(index);
			view.setTag(note);
			view.setBackgroundDrawable(null);

			// Uses the downloaded image if present and the default picture otherwise;
			// updateNoteImg swaps the image in once its download finishes.
			Drawable drawable=DownFile.getImg(4,note.mImg);
			if(drawable==null)view.setBackgroundResource(R.drawable.default_note_pic);
			else view.setBackgroundDrawable(drawable);
			return view;
		}
		
		@Override
		public void onTouch() {
			mIsDragNote=true;
			mAct.mHomeFragment.mPagerList.setDragable(false);
		}
		@Override
		public void onStartDrag(View v) {mListView.setCanScroll(false);}
		@Override
		public void onDragOver(View v) {
			mAct.mHomeFragment.mPagerList.setDragable(true);
			mListView.setCanScroll(true);
			mIsDragNote=false;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, View object) {
			mListView.setCanScroll(true);
			mIndicate.setCurIndex(mHeaderSwitcher.getCurIndex());
			mIndicate.invalidate();
		}
	}
	/** Shows the notes held for this domain. */
	public void updateNotes() {
		MyList<Note> notes = mAct.mHomeFragment.mDomainNotes.get(mDomainID);
		setNoteList(notes == null ? null : notes.mList);
	}
	/**
	 * Replaces the header's notes and jumps to the first one.
	 */
	public void setNoteList(LinkedList<Note> list){
		mList=list;mNoteAdapter.notifyDataSetChanged();
		nextHeaderNote(true);
	}
	/**
	 * Hides the header when there are no notes. Otherwise it shows the header but leaves the page
	 * as it is while a note or the refresh layout is dragged or another tab is shown. isFirst
	 * jumps to the first page; otherwise the pager advances only when there is more than one note.
	 */
	public void nextHeaderNote(boolean isFirst) {
		if(mList == null||mList.size() == 0){
			mHeaderNoteLayout.setVisibility(View.GONE);
			return;
		}
		mHeaderNoteLayout.setVisibility(View.VISIBLE);
		if (mIsDragNote||mRefreshLayout.isDrag() || mCurListIndex != 0)return;
		mIndicate.setCount(mList.size());
		if(isFirst){
			mHeaderSwitcher.firstPage();
			mIndicate.invalidate();
		}else{
			if(mList.size()>1){
				mHeaderSwitcher.nextPage();
				mIndicate.invalidate();
			}
		}
	}
	/**
	 * Called with a finished download. It acts only when this view is the home pager's current
	 * page and the current note's image url equals the download's url. The page is found by its
	 * tag, the Note, and gets the image or the default picture.
	 */
	public void updateNoteImg(DownFile downFile) {
		if(mList==null||mList.size()==0||mHeaderSwitcher==null||mAct.mHomeFragment.mPagerList.getCurView()!=this)return;
		Note note=mList.get(mHeaderSwitcher.getCurIndex());
		if(!note.mImg.equals(downFile.mUrl))return;
		Drawable img=DownFile.getImg(4,note.mImg);
		if(img==null)img=getResources().getDrawable(R.drawable.default_note_pic);
		View child=mHeaderSwitcher.findViewWithTag(note);
		if(child!=null)child.setBackgroundDrawable(img);
	}
}
