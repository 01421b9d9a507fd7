/*
 * Shows one circle's leaders in a refreshable list that loads more as it scrolls, using the same
 * offset paging as the article list. Replies are parsed by ParserAuthors, and each Author is
 * copied into an AuthorBean for AuthorItemAdapter. Refresh resets the offset to 0, and a reply
 * from offset 0 clears mAuthors first. setData advances the offset by the count received and ends
 * loading on a short page.
 */
package com.valvaren.leader.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.valvaren.leader.adapter.AuthorItemAdapter;
import com.valvaren.leader.base.BaseFrag2;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.AuthorBean;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Author;
import com.valvaren.leader.parser.ParserAuthors;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

public class AuthorPagerFragment extends BaseFrag2 {
    private String mCircleId;
    private int mCurrentPage = 0;
    private int mPageSize = 10;
    private int totalCount;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRcvList;
    private AuthorItemAdapter mAdapter;
    public List<Article> mArts = new LinkedList<>();
    public List<AuthorBean> mAuthors = new LinkedList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_pager;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        // This finds the same view that mRefreshLayout is assigned just below; only the blue
        // background is set through it.
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.ptr_article_list);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.blue));
        mCircleId = getArguments().getString("id");
        mRefreshLayout = view.findViewById(R.id.ptr_article_list);
        mRcvList = view.findViewById(R.id.article_list_rcv);
        mRefreshLayout.setOnRefreshListener((refresh) -> {
            mCurrentPage = 0;
            netGetArticleList();
        });
        initAdapter();
        netGetArticleList();
    }

    private void netGetArticleList(){
        // A reply whose captured offset no longer equals mCurrentPage, for example after a refresh
        // reset it to 0, is discarded.
        final int offset = mCurrentPage;
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/leaders")
                .addParams("circle", mCircleId)
                .addParams("sort", "0")
                .addParams("offset", String.valueOf(mCurrentPage))
                .addParams("count", String.valueOf(mPageSize))
                .addParams("partnerId", String.valueOf(Util.mAppId))
                .build().execute(
                new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failure stops the spinner and marks load-more failed; mAuthors
                        // is not touched.
                        completeRefresh();
                        mAdapter.getLoadMoreModule().loadMoreFail();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (offset != mCurrentPage) return;
                        completeRefresh();
                        try {
                            // The answer is the one ParserAuthors reads for the home's 人物 list.
                            ParserAuthors parser = new ParserAuthors();
                            // A nonzero parser result counts as failure: load-more is marked
                            // failed and the list stays as it was.
                            if (parser.parserJson(response) != 0) {
                                mAdapter.getLoadMoreModule().loadMoreFail();
                                return;
                            }
                            // A load from offset 0 starts a fresh list; later pages are appended.
                            if(mCurrentPage == 0){
                                mAuthors.clear();
                            }
                            for (Author a : parser.mAuthors) {
                                mAuthors.add(new AuthorBean(a.mId, a.mName, a.mNick, a.mRemark, a.mIntro, a.mLv,
                                        a.mOffer, a.mHead, a.mNo, a.mRelation));
                            }
                            // The count passed is this reply's author count, not the list size.
                            // Example: 10 then 3 moves the offset 0 → 10 → 13 and ends loading at
                            // 3 < 10.
                            setData(parser.mAuthors.size(), mAuthors);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initAdapter(){
        mAdapter = new AuthorItemAdapter();
        mRcvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvList.setAdapter(mAdapter);
        mAdapter.changeSkin();
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                netGetArticleList();
            }
        });
    }

    private void setData(int size, List<AuthorBean> newData){
        mCurrentPage += size;
        // The full accumulated list is set each time, not just the new page.
        mAdapter.setNewInstance(newData);
        if (size < mPageSize){
            mAdapter.getLoadMoreModule().loadMoreEnd(true);
        }else{
            mAdapter.getLoadMoreModule().loadMoreComplete();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void completeRefresh(){
        mRefreshLayout.finishRefresh();
    }

    /**
     * The value stored under "id" is sent as the "circle" query parameter.
     */
    public static AuthorPagerFragment newInstance(String articleId) {
        Bundle args = new Bundle();
        args.putString("id", articleId);
        AuthorPagerFragment fragment = new AuthorPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
