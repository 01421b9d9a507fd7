/*
 * Runs the home screen as a swipeable pager. Page 0 is the main channel and each subscribed domain
 * in mMyDomains gets one further page. The pages are drawn by three recycled ViewDomain instances,
 * with a "me" panel sliding from the top and a "more" panel from the right. The domain list is
 * first read from a saved object file and, after checkUser runs, replaced by a background
 * ParserMyDomains task; mMyDomains then drives the titles, the page count and which domain each
 * page shows. Numeric EventBus messages from elsewhere in the app are routed to the current page,
 * the slide panels or the static login and network flags in Util and UserTool.
 */
package com.valvaren.leader.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.SendActivity;
import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ArticleSave;
import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.Block;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.obj.Note;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.parser.ParserMyDomains;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.CCPHelper;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ClubView;
import com.valvaren.leader.views.ViewBase;
import com.valvaren.leader.views.ViewDomain;
import com.valvaren.leader.views.ViewMe;
import com.valvaren.leader.views.ViewMore;
import com.valvaren.leader.views.ViewTitle;
import com.valvaren.leader.views.ZPagerAdapter;
import com.valvaren.leader.views.ZPagerTitle;
import com.valvaren.leader.views.ZViewPager;
import com.wbtech.ums.UmsAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeFragment extends BaseFrag implements ClubView.ShowQrDialogListener {

    /**
     * Taken from the launching intent's "bdPush" extra; when set, checkUser moves the pager with
     * goPage(-1), and noNetEnter clears it once the adapter is attached.
     */
    private boolean isFromBdPush;
    public ZViewPager mPagerList;
    public ArrayList<Domain> mMyDomains;
    /**
     * Saved read articles; initialised empty, then replaced from the database by getSaveArts on
     * each lazyLoad, and scanned by hasRead.
     */
    public LinkedList<ArticleSave> mArticles = new LinkedList<ArticleSave>();
    public ViewTitle mTitleView;
    /**
     * Domain ids whose article lists must be refreshed on the next lazyLoad, which consumes the
     * array and sets it back to null.
     */
    public long[] mSendArtOkDomain;
    /**
     * Per-domain caches keyed by domain id; the author and block caches are held through
     * SoftReference so the runtime may drop them under memory pressure, and all four are cleared
     * in checkUser when the user changes.
     */
    public LongSparseArray<MyList<Article>> mDomainArts = new LongSparseArray<MyList<Article>>();
    public LongSparseArray<SoftReference<MyList<Author>>> mDomainAuthors = new LongSparseArray<SoftReference<MyList<Author>>>();
    public LongSparseArray<MyList<Note>> mDomainNotes = new LongSparseArray<MyList<Note>>();
    public LongSparseArray<SoftReference<MyList<Block>>> mDomainBlocks = new LongSparseArray<SoftReference<MyList<Block>>>();
    public ViewMe mSlidMe;
    private ViewMore mSlidView2;
    /**
     * The three page views the adapter recycles; every lookup by domain id in this class scans
     * only these three.
     */
    private ViewDomain[] mViews;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroy() {
        if (mArticles != null) {
            mArticles.clear();
        }
        super.onDestroy();
    }

    /**
     * Linear scan of mArticles, so the cost grows with the saved history, which getSaveArts keeps
     * near 500 entries.
     */
    public boolean hasRead(long id) {
        for (ArticleSave art : mArticles) {
            if (art.mId == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isFromBdPush = intent.getBooleanExtra("bdPush", false);
        }
        mPagerList = (ZViewPager) view.findViewById(R.id.viewpager_list);
        mPagerList.setFlyTime(250);
        // The cast is unchecked; a missing or unreadable file yields null, and the empty list
        // substituted below makes the adapter report one page, the main one.
        mMyDomains = (ArrayList<Domain>) Util.readObjectFile(Util.PATH_MY_DOMAINS);
        if (mMyDomains == null) {
            mMyDomains = new ArrayList<>();
        }

        // Builds the title view once; the lock on MainActivity.class is the same one checkUser
        // uses for the same lazy creation.
        if (mTitleView == null) {
            //保证线程安全
            synchronized (MainActivity.class) {
                if (mTitleView == null) {
                    mTitleView = new ViewTitle(getActivity());
                }
            }
        }
        // Must follow the pager and title view setup above, since resetTitle reads the pager's
        // current index and fills the title view.
        resetTitle();

        //循环复用的三个页面视图
        mViews = new ViewDomain[3];
        mViews[0] = new ViewDomain(getContext());
        mViews[1] = new ViewDomain(getContext());
        mViews[2] = new ViewDomain(getContext());
        // Offline path: shows a toast and returns before the slide panels are built and before
        // checkUser, so only the adapter is attached, and only when a stored user with domains
        // exists.
        if (!Util.mHasNet) {
            Util.ShowToast(getContext(), "网络不给力");
            if (UserTool.mUser != null && UserTool.mUser.mDomain != null && UserTool.mUser.mDomain.length != 0) {
                // KEY_COUNT becomes twice the highest mMyLv plus 4, with max starting at 1; levels
                // 1, 3 and 2 give 3 * 2 + 4 = 10, and levels all below 1 give 6.
                int max = 1;
                for (int i = 0; i < UserTool.mUser.mDomain.length; i++) {
                    if (UserTool.mUser.mDomain[i].mMyLv > max) {
                        max = UserTool.mUser.mDomain[i].mMyLv;
                    }
                }
                UserTool.KEY_COUNT = max * 2 + 4;
                noNetEnter();
            }
            return;
        }
        mSlidMe = new ViewMe(getContext());
        mSlidView2 = new ViewMore(getContext());

        //加载用户资料
        mSlidMe.updateUserInfo();
        if (UserTool.mUser == null) {
            mSlidMe.updateNoticeRed(false);
        } else {
            // The red dot reflects whether the database holds unread notices for the current user
            // name.
            mSlidMe.updateNoticeRed(Util.getDataBase(getContext()).isHasNotRead(UserTool.mUser.mName));
            checkUser(false);
        }
    }

    /**
     * EventBus delivers these on the main thread, so every branch may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        switch (event.msgId) {
            // Re-runs netQuery with the last stored flag, so a scan repeats only until a
            // successful scan sets isScan to false.
            case 88:
                netQuery(isScan);
                break;
            case 256:
                View v = mPagerList.getCurView();
                if (v != null && v instanceof ViewDomain) {
                    ((ViewDomain) v).nextHeaderNote(false);
                }
                break;
            case 1007:
                call(event.file);
                break;
            // In practice asks the current domain page to load more items after its last view.
            case 257:
                if (event.msgId == 1000) {
                    mSlidView2.getMore();
                } else {
                    v = mPagerList.getCurView();
                    if (v instanceof ViewDomain) {
                        ((ViewDomain) v).getMoreByLastView();
                    }
                }
                break;
            // On reconnect, an existing cookie counts as logged in; otherwise a saved user
            // triggers the login prompt. Losing the network always clears the login flag.
            case 1004://网络状态变化
                Util.mHasNet = Util.CheckNetwork(getContext());
                if (Util.mHasNet) {
                    if (!Util.mHasLogin) {//检测登陆
                        if (Http.mCookie != null && Http.mCookie.length() > 0) {
                            Util.mHasLogin = true;
                        } else if (UserTool.hasSaveUser()) {
                            UserTool.showLogin(getActivity(), true);
                        }
                    }
                } else {
                    Util.mHasLogin = false;
                }
                break;
            case 259:
                gotoSendAct(event.message);
                break;
            case 2000:
                v = mPagerList.getCurView();
                if (v != null && v instanceof ViewDomain) {
                    ((ViewDomain) v).updateAuList(event.userName, event.relation);
                }
                break;
            // Resets the pager and panels, reruns the user setup with the registration flag, then
            // restarts MainActivity.
            case 2001:
                logout();
                checkUser(UserTool.mIsReg);
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
            case 258:
                mSlidMe.updateVoip(event.msg1, event.msg2);
                break;
            // A notice is applied only when it belongs to the logged-in user; type 11 adds the
            // friend instead of listing a notice.
            case 20003:
                Notice notice = Util.getDataBase(getContext()).getNotice(event.message);
                if (notice != null) {
                    //只要加入的JID和当前登陆的一致
                    if (UserTool.mUser != null && notice.mUser.equals(UserTool.mUser.mName)) {
                        if (notice.mTypeId == 11) {
                            mSlidMe.addFriendByNotice(notice);//好友同意
                        } else {
                            mSlidMe.addNotice(notice);
                        }
                    }
                }
                break;
            case 20005:
                mSlidMe.updateLastMsg(event.chatMsg);
                break;
            case 20004:
                mSlidMe.updateFriends();
                break;
            case 20006:
                Util.getDataBase(getContext()).delMyFriend(event.msgContent);
                mSlidMe.delFriend(event.msgContent);
                break;
            default:
                break;
        }
    }

    /**
     * Result code 2 is handled by the host activity's onActivityResult; the domain list is
     * attached only when non-empty.
     */
    public void gotoSendAct(long domain) {
        Intent intent = new Intent(getMActivity(), SendActivity.class);
        intent.putExtra("domain", domain);
        if (mMyDomains.size() > 0) {
            intent.putExtra("domains", mMyDomains);
        }
        getMActivity().startActivityForResult(intent, 2);
    }

    /**
     * Routes a finished DownFile: owner -1000 means the user's own icon; types 1, 10 and 2 refresh
     * every recycled page showing that domain; type 3 refreshes the more panel; type 4 goes to the
     * note image of the first matching page.
     */
    private void call(DownFile f) {
        if (f.mOwnerId == -1000L) {
            mSlidMe.updateIcon();
        } else {
            if (f.mType == 1 || f.mType == 10 || f.mType == 2) {
                for (int i = 0; i < mViews.length; i++) {
                    if (mViews[i].getDomainId() == f.mOwnerId) {
                        mViews[i].notifyDataSetChanged(f.mType);
                    }
                }
            } else if (f.mType == 3) {
                mSlidView2.notifyDataSetChanged();
            } else if (f.mType == 4) {
                updateNoteImg(f);
            }
        }
    }

    public void domainChange() {
        mDomainAdapter.notifyDataSetChanged();
    }

    /**
     * Stops at the first page showing the domain; does nothing if none of the three shows it.
     */
    public void updateNotes(long domainId) {
        for (int i = 0; i < mViews.length; i++) {
            if (mViews[i].getDomainId() == domainId) {
                mViews[i].updateNotes();
                return;
            }
        }
    }

    public void updateNoteImg(DownFile f) {
        for (int i = 0; i < mViews.length; i++) {
            if (mViews[i].getDomainId() == f.mOwnerId) {
                mViews[i].updateNoteImg(f);
                return;
            }
        }
    }

    public void showMe() {
        mPagerList.showSlidView(0);
    }

    /**
     * ViewDomain.uiIndex is static, so resetting it affects every page view.
     */
    public void logout() {
        mPagerList.hideSlidView();
        mPagerList.firstPage();
        ViewDomain.uiIndex = 0;
        mSlidMe.mIsFirst = true;
    }

    /**
     * The 500 ms delay lets the pager finish layout before the adapter is attached.
     */
    public void noNetEnter() {
        mPagerList.postDelayed(() -> {
            mPagerList.setAdapter(mDomainAdapter);
            if (isFromBdPush) {
                isFromBdPush = false;
            }
        }, 500);
    }

    public void showMore() {
        mPagerList.showSlidView(1);
    }

    public void hideSlid() {
        mPagerList.hideSlidView();
    }

    /**
     * Returns null when the id is not among the subscribed domains.
     */
    public Domain findMyDomain(long domainId) {
        Domain d;
        for (int i = 0; i < mMyDomains.size(); i++) {
            d = mMyDomains.get(i);
            if (d.mId == domainId) {
                return d;
            }
        }
        return null;
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * When more than 500 articles are saved, the read date of the entry at index 490 is passed to
     * delArticle; with 520 saved, that is the 491st entry's date. The in-memory list itself is not
     * trimmed here.
     */
    private void getSaveArts() {
        mArticles = Util.getDataBase(getContext()).readArticles();
        int max = 500;
        int del = 10;
        if (mArticles.size() > max) {
            Util.getDataBase(getContext()).delArticle(mArticles.get(max - del).mReadDate);
        }
    }

    /**
     * Title 0 is the main channel with id 0, and each domain follows in list order, so title index
     * i matches page i and mMyDomains.get(i - 1).
     */
    public void resetTitle() {
        mTitleView.clearTitle();
        mTitleView.addTitle(0L, getResources().getString(R.string.domain_main));
        Domain d;
        for (int i = 0; i < mMyDomains.size(); i++) {
            d = mMyDomains.get(i);
            mTitleView.addTitle(d.mId, d.mName);
        }
        //重置标题后跳回第一个频道页
        if (mPagerList.getCurIndex() > 1) {
            mPagerList.goPage(1 - mPagerList.getCurIndex());
        }
        mTitleView.update();
    }

    /**
     * Page count is domains plus one; page 0 has no domain, and page n shows mMyDomains.get(n -
     * 1).
     */
    public ZPagerAdapter mDomainAdapter = new ZPagerAdapter() {

        @Override
        public ZPagerTitle getTitle() {
            return mTitleView;
        }

        // Takes the first of the three views that has no parent and falls back to the third when
        // all are attached; position 0, or an empty list, sets a null domain.
        @Override
        public View getView(ViewGroup pager, int position) {
            Domain d = null;
            if (position > 0) {
                if (mMyDomains.size() > 0) {
                    d = mMyDomains.get(position - 1);
                }
            }
            ViewDomain v;
            if (mViews[0].getParent() == null) {
                v = mViews[0];
            } else if (mViews[1].getParent() == null) {
                v = mViews[1];
            } else {
                v = mViews[2];
            }
            v.setData(0, 0, d);
            return v;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, View object) {
            mTitleView.setPos(position, 0);
        }

        @Override
        public int getCount() {
            return mMyDomains.size() + 1;
        }

        @Override
        public ViewBase getSlidViewTop() {
            return mSlidMe;
        }

        @Override
        public int getSlidHandleSizeTop() {
            return Util.dip2px(getActivity(), 45);
        }

        // The top panel is offered only while logged in and never on the main page.
        @Override
        public boolean canShowSlidTop(int page) {
            if (!Util.mHasLogin) {
                return false;
            }
            if (page == 0) {
                return false;
            }
            return true;
        }

        @Override
        public boolean lastShowSlidRight() {
            return true;
        }

        @Override
        public ViewBase getSlidViewRight() {
            return mSlidView2;
        }

        @Override
        public int getSlidHandleSizeRight() {
            // A raw pixel size, unlike the top handle, which converts 45 dip.
            return 90;
        }

        // Pauses note switching in MainActivity and sets the static drag flag that the page views
        // read.
        @Override
        public void onStartDrag(View v) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).stopSwitchNote();
            }
            ViewDomain.mIsDrag = true;
        }

        // Re-enables dragging, resumes note switching, and refreshes the current page 500 ms later
        // with -1.
        @Override
        public void onDragOver(View v) {
            mPagerList.setDragable(true);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).startSwitchNote();
            }
            ViewDomain.mIsDrag = false;
            mPagerList.postDelayed(() -> {
                View v1 = mPagerList.getCurView();
                if (v1 instanceof ViewDomain) {
                    ((ViewDomain) v1).notifyDataSetChanged(-1);
                }
            }, 500);
        }
    };

    /**
     * Dereferences UserTool.mUser throughout, so it must run only with a logged-in user; initView
     * checks this before calling.
     */
    private void checkUser(boolean isNew) {
        mSlidMe.setData(0, 0, null);
        mSlidMe.updateNoticeRed(Util.getDataBase(getContext()).isHasNotRead(UserTool.mUser.mName));
        // A new or different user name drops the user's domain array and all four per-domain
        // caches, so no cached data from the previous account is shown.
        if (UserTool.mOldName == null || !UserTool.mUser.mName.equals(UserTool.mOldName)) {//切换了用户。用户信息不一样
            UserTool.mUser.mDomain = null;
            UserTool.mOldName = UserTool.mUser.mName;
            mDomainArts.clear();
            mDomainAuthors.clear();
            mDomainNotes.clear();
            mDomainBlocks.clear();
        }
        UmsAgent.bindUserIdentifier(getContext(), UserTool.mUser.mName);

        if (mTitleView == null) {
            //保证线程安全
            synchronized (MainActivity.class) {
                if (mTitleView == null) {
                    mTitleView = new ViewTitle(getContext());
                }
            }
        }
        mTitleView.postDelayed(() -> mTitleView.updateHead(), 1000);
        // After 600 ms the adapter is attached. A fresh registration clears the domains and opens
        // the right panel; otherwise ParserMyDomains runs on the thread pool and reports to
        // mDomainsListener.
        mPagerList.postDelayed(() -> {
            mPagerList.setAdapter(mDomainAdapter);
            if (isNew) {
                mMyDomains.clear();
                mPagerList.showSlidView(1);
                showUserInfo();
            } else {
                TaskBase task = new TaskBase(getActivity(), new ParserMyDomains(), mDomainsListener);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 600);
        // Without a VoIP id, 513 is posted on the bus; otherwise the CCPHelper connection is
        // opened.
        if (UserTool.mUser.mVoipId == null || UserTool.mUser.mVoipId.length() == 0) {
            EventBus.getDefault().post(513);
        } else {
            CCPHelper.getInstance().connect();
        }
        Util.getDataBase(getContext()).createChatMsgTable(UserTool.mUser.mName);
        // Creates the user's chat table before posting 20004, which reloads the friend list in the
        // me panel.
        EventBus.getDefault().post(20004);
        if (isFromBdPush) {
            mPagerList.goPage(-1);
        }
    }

    private void showUserInfo() {
        Util.ShowToast(getActivity(), "恭喜您注册成功");
    }

    /**
     * Replaces the domain list in place so the adapter keeps the same list reference, then flags
     * the change and rebuilds the titles.
     */
    private TaskBase.OnTaskFinishListener mDomainsListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            mMyDomains.clear();
            mMyDomains.addAll(((ParserMyDomains) parser).mDomains);
            mSlidView2.notifyDataSetChanged();
            Util.mMyDomainChange = true;
            resetTitle();
        }
    };

    /**
     * Runs on each visible load: restyles the status bar, reloads saved articles and refreshes the
     * current page. It then refreshes the article lists of main pages (domain id 0) and of domains
     * in mSendArtOkDomain; exceptions in that loop are swallowed.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        ((MainActivity) getActivity()).getBar().reset()
                .statusBarColor(R.color.bg_color)
                .statusBarDarkFont(true)
                .init();
        getSaveArts();
        View v = mPagerList.getCurView();
        if (v instanceof ViewDomain) {
            ((ViewDomain) v).updateNotes();
        } else if (v instanceof ClubView) {
            if (Util.isAddClubSuccess) {
                ((ClubView) v).updateNetChange(0);
            }
            ((ClubView) v).updateNetChange(1);
        }
        if (mSendArtOkDomain == null) {
            return;
        }
        try {
            for (int i = 0; i < mViews.length; i++) {
                if (mViews[i] == null) {
                    continue;
                }
                if (mViews[i].getDomainId() == 0) {
                    mViews[i].updateArtList();
                } else {
                    for (int j = 0; j < mSendArtOkDomain.length; j++) {
                        if (mViews[i].getDomainId() == mSendArtOkDomain[j]) {
                            mViews[i].updateArtList();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        mSendArtOkDomain = null;
    }

    /**
     * Set by netQuery and cleared by a scan response whose data is true.
     */
    private boolean isScan;

    /**
     * Stores the flag and scans only when it is true.
     */
    @Override
    public void netQuery(boolean isScan) {
        this.isScan = isScan;
        if (this.isScan) {
            scan();
        }
    }

    /**
     * POSTs to the scan endpoint; errors and a null parse result are ignored. When data is true,
     * it clears isScan and posts 152 or 153 according to Util.CURRENT_RANGE 1 or 2; other ranges
     * post nothing.
     */
    private void scan() {
        String msg_url = "http://203.0.113.10:8001/club/team/newscan";
        OkHttpUtils
                .post()
                .url(msg_url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        NetResult<Boolean> result = JSON.parseObject(response, new TypeReference<NetResult<Boolean>>() {
                        });
                        if (result != null) {
                            if (result.data) {
                                isScan = false;
                                if (Util.CURRENT_RANGE == 1) {
                                    EventBus.getDefault().post(new MsgEvent(152));
                                } else if (Util.CURRENT_RANGE == 2) {
                                    EventBus.getDefault().post(new MsgEvent(153));
                                }
                            }
                        }
                    }
                });
    }
}
