/*
 * Shows the domain list with an all tab and a mine tab, pull to refresh, paging and join/quit
 * actions. getDomains runs a TaskBase with ParserDomains. mDomainsListener merges each page into
 * the adapter's mDomains list, updates the capped total and sets each domain's mHasAdd from the
 * home fragment's joined list. The join and quit listeners update that joined list and its title
 * bar, set Util.mMyDomainChange and refresh the view. changeSkin swaps colors in from the skin
 * data.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valvaren.leader.adapter.AdapterMore;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.parser.ParserAddDomain;
import com.valvaren.leader.parser.ParserDomains;
import com.valvaren.leader.parser.ParserQuitDomain;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.Iterator;

public class ViewMore extends ViewBase {

    private View mRoot;

    private ZBaseTitle mTitle;
    private Button mBtnAll;
    private Button mBtnMe;

    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;
    private Button mBtnGo;

    // 切换按钮选中与未选中时的文字颜色
    private int mBtnMeColor1 = 0xFFF63440;
    /**
     * Both colours are ARGB. changeSkin replaces them with the same zero check used for the other
     * skin values.
     */
    private int mBtnMeColor2 = 0xFFCDCDCD;

    private AdapterMore mAdapterMore;
    private TaskBase mTaskBase;
    private ParserDomains mParserDomains;
    /**
     * The server's total, capped at 200, or the loaded size once a page comes back empty; getMore
     * fetches only while fewer than this are loaded.
     */
    private int mTotal;

    public ViewMore(Context context) {
        super(context);
        inflate(context, R.layout.view_more, this);
        mRoot = findViewById(R.id.view_more_root);
        mTitle = (ZBaseTitle) findViewById(R.id.view_more_title);
        mBtnAll = (Button) findViewById(R.id.view_more_btn_right_2);
        mBtnMe = (Button) findViewById(R.id.view_more_btn_right_1);
        mRefreshLayout = (ZRefreshLayout) findViewById(R.id.view_more_list_refresh);
        mListView = mRefreshLayout.getListView();
        mBtnGo = (Button) findViewById(R.id.public_submit_btn);
        mBtnGo.setText("进    入");

        mTitle.setOnClickListener(mClickListener);
        mBtnAll.setOnClickListener(mClickListener);
        mBtnMe.setOnClickListener(mClickListener);
        mBtnGo.setOnClickListener(mClickListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        mAdapterMore = new AdapterMore(context, mAddDomainListener, mQuitDomainListener);
        mListView.setAdapter(mAdapterMore);
        // Starts loading the first page as soon as the view is built.
        getDomains(0);
    }

    @Override
    public void setData(int type, int position, Object obj) {
        // Joined flags are recomputed before the all tab is shown. In add-domain mode the enter
        // button is visible and showBtn gets false instead of true.
        checkDomain();
        setType(0);
        if (mAct.mIsAddDomain) {
            mTitle.showBtn(false, false);
            mBtnGo.setVisibility(View.VISIBLE);
        } else {
            mTitle.showBtn(true, false);
            mBtnGo.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
    }

    public void changeSkin() {
        int tmp;
        tmp = Util.getSkinColor("title", "background", 0);
        // Zero means the skin has no value, so the default stays; this also means a color of
        // exactly 0 can never be applied.
        if (tmp != 0) {
            mTitle.setBackgroundColor(tmp);
        }
        tmp = Util.getSkinColor("title", "txt_title", 0);
        if (tmp != 0) {
            mTitle.setTextColor(tmp);
        }
        Drawable drawable = Util.getSkinBtn(mAct, "title", "btn_back", 0, 1);
        if (drawable != null) {
            mTitle.setBtnLeftBg(drawable);
        }
        tmp = Util.getSkinColor("domianList", "background", 0);
        if (tmp != 0) {
            mRoot.setBackgroundColor(tmp);
        }
        tmp = Util.getSkinColor("domianList", "btn_my", 0);
        if (tmp != 0) {
            mBtnMeColor1 = tmp;
        }
        // Index 1 is the unselected tab text color; index 0 is the selected one.
        tmp = Util.getSkinColor("domianList", "btn_my", 1);
        if (tmp != 0) {
            mBtnMeColor2 = tmp;
        }

        mAdapterMore.changeSkin();
        mAdapterMore.notifyDataSetChanged();
    }

    public void getMore() {
        // 圈子还没有加载全
        if (mAdapterMore.mDomains.size() < mTotal) {
            getDomains(mAdapterMore.mDomains.size());
        }
    }

    private void getDomains(int offset) {
        // Any running task is stopped and dropped before a new one starts.
        if (mTaskBase != null) {
            mTaskBase.stop();
            mTaskBase = null;
        }
        // show2 gets true here; every completion path below calls it with false.
        mRefreshLayout.show2(true, mAdapterMore.mDomains);

        mParserDomains = new ParserDomains();
        mParserDomains.setInfo(offset);
        mTaskBase = new TaskBase(mAct, mParserDomains, mDomainsListener);
        mTaskBase.execute();
    }

    public void notifyDataSetChanged() {
        checkDomain();
        mAdapterMore.notifyDataSetChanged();
    }

    /**
     * mHasAdd ends up true exactly when the home fragment finds the id among its joined domains.
     * Every loaded domain is checked.
     */
    private void checkDomain() {
        Domain domain;
        Iterator<Domain> it;
        it = mAdapterMore.mDomains.iterator();
        while (it.hasNext()) {
            domain = it.next();
            if (mAct.mHomeFragment.findMyDomain(domain.mId) != null) {
                domain.mHasAdd = true;
            } else {
                domain.mHasAdd = false;
            }
        }
    }

    /**
     * Linear search by id; returns null when that domain is not loaded.
     */
    private Domain findDomain(long domainId) {
        Domain domain;
        for (int i = 0; i < mAdapterMore.mDomains.size(); ++i) {
            domain = mAdapterMore.mDomains.get(i);
            if (domain.mId == domainId) {
                return domain;
            }
        }
        return null;
    }

    // 1：我加入的 0：全部
    public void setType(int type) {
        mAdapterMore.setType(type);
        mAdapterMore.notifyDataSetChanged();

        // Tab 0 highlights the all button and allows pull to refresh; tab 1 highlights the mine
        // button and turns dragging off.
        if (type == 0) {
            mBtnAll.setTextColor(mBtnMeColor1);
            mBtnMe.setTextColor(mBtnMeColor2);
            mRefreshLayout.mNoDataNote = "算你牛，全加了！";
            // Passes null instead of the list when the adapter has no rows, after mNoDataNote has
            // been set for this tab.
            if (mAdapterMore.getCount() == 0) {
                mRefreshLayout.show2(false, null);
            } else {
                mRefreshLayout.show2(false, mAdapterMore.mDomains);
            }
            mRefreshLayout.setCanDrag(true);
        } else {
            mBtnAll.setTextColor(mBtnMeColor2);
            mBtnMe.setTextColor(mBtnMeColor1);
            mRefreshLayout.mNoDataNote = "天呐，一个都没加！";
            if (mAdapterMore.getCount() == 0) {
                mRefreshLayout.show2(false, null);
            } else {
                mRefreshLayout.show2(false, mAdapterMore.mDomains);
            }
            mRefreshLayout.setCanDrag(false);
        }
    }

    private View.OnClickListener mClickListener = view -> {
        switch (view.getId()) {
            case R.id.view_more_btn_right_1:
                setType(1);
                break;
            case R.id.view_more_btn_right_2:
                setType(0);
                break;
            case R.id.base_title_btn_left:
                mAct.mHomeFragment.hideSlid();
                break;
            // Leaves add-domain mode: closes the slide panel, clears the flag and resets the home
            // title.
            case R.id.public_submit_btn:
                mAct.mHomeFragment.hideSlid();
                mAct.mIsAddDomain = false;
                mAct.mHomeFragment.resetTitle();
                break;
            default:
                break;
        }
    };

    private TaskBase.OnTaskFinishListener mDomainsListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // On failure the loaded list is kept and only the loading state is cleared.
            if (result != 0) {
                mRefreshLayout.show2(false, mAdapterMore.mDomains);
                return;
            }
            ParserDomains parser2 = (ParserDomains) parser;
            // Offset 0, from the first load or a pull refresh, replaces the list; other offsets
            // append to it.
            if (parser2.mOffset == 0) {// 加载第一页
                mAdapterMore.mDomains.clear();
            }
            mTotal = parser2.mTotal;
            // An empty page ends paging: with 40 loaded and a server total of 60, mTotal becomes
            // 40, so getMore stops.
            if (parser2.mDomains.size() == 0) {
                mTotal = mAdapterMore.mDomains.size();
            }
            // For example, a server total of 350 is treated as 200, so paging stops once 200
            // domains are loaded.
            if (mTotal > 200) {// 200以上算作 200
                mTotal = 200;
            }
            mAdapterMore.mDomains.addAll(parser2.mDomains);
            checkDomain();
            mAdapterMore.notifyDataSetChanged();
            if (mAdapterMore.getCount() == 0) {
                mRefreshLayout.show2(false, null);
            } else {
                mRefreshLayout.show2(false, mAdapterMore.mDomains);
            }
            // When the adapter shows no rows, the next page is requested at once; this repeats
            // until the loaded size reaches mTotal.
            if (mAdapterMore.getCount() == 0) {
                getMore();
            }
        }
    };

    private TaskBase.OnTaskFinishListener mAddDomainListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            if (result != 0) {
                return;
            }
            Domain domain = ((ParserAddDomain) parser).mDomain;
            // Adds to the joined list and title bar only when the id is not already there, so a
            // repeated join does not duplicate it.
            if (mAct.mHomeFragment.findMyDomain(domain.mId) == null) {
                mAct.mHomeFragment.mMyDomains.add(domain);
                mAct.mHomeFragment.mTitleView.addTitle(domain.mId, domain.mName);
                mAct.mHomeFragment.mTitleView.update();
            }
            domain.mHasAdd = true;
            mAdapterMore.notifyDataSetChanged();
            // 通知 Frag_Home 刷新My

            Util.mMyDomainChange = true;
            // Util.mMyDomainChange is set just before this call, so the home fragment sees that
            // its joined list changed.
            mAct.mHomeFragment.domainChange();
            if (mAdapterMore.getCount() == 0) {
                mRefreshLayout.show2(false, null);
            } else {
                mRefreshLayout.show2(false, mAdapterMore.mDomains);
            }
        }
    };

    private TaskBase.OnTaskFinishListener mQuitDomainListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            if (result != 0) {
                return;
            }
            Domain domain = ((ParserQuitDomain) parser).mDomain;
            mAct.mHomeFragment.mMyDomains.remove(domain);
            mAct.mHomeFragment.mTitleView.delTitle(domain.mId);
            mAct.mHomeFragment.mTitleView.update();

            // The flag is set on the instance the adapter holds, found by id, not on the object
            // the quit parser returned.
            domain = findDomain(domain.mId);
            if (domain != null) {
                domain.mHasAdd = false;
            }
            mAdapterMore.notifyDataSetChanged();
            // 通知 Frag_Home 刷新My

            Util.mMyDomainChange = true;
            mAct.mHomeFragment.domainChange();
            if (mAdapterMore.getCount() == 0) {
                mRefreshLayout.show2(false, null);
            } else {
                mRefreshLayout.show2(false, mAdapterMore.mDomains);
            }
        }
    };

    /**
     * Pull to refresh reloads from offset 0, which clears the list when the result arrives.
     */
    private ZRefreshLayout.OnRefreshListener mRefreshListener = () -> getDomains(0);

}
