/*
 * Shows one circle's articles in a pull-to-refresh list that loads more as it scrolls. Refresh
 * resets the offset to 0 and fetches again; load-more fetches the next slice. A response from
 * offset 0 clears mArts before appending, and setData advances the offset by the number of items
 * received. setData also tells the load-more module whether more remain.
 */
package com.valvaren.leader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity;
import com.valvaren.leader.adapter.ArticleItemAdapter;
import com.valvaren.leader.base.BaseFrag2;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.qking.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePagerFragment extends BaseFrag2 {
    private String mCircleId;
    /**
     * An item offset sent as "offset", not a page number. After two full pages it is 20.
     */
    private int mCurrentPage = 0;
    private int mPageSize = 10;
    /**
     * The size of the last response, not a running total.
     */
    private int totalCount;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRcvList;
    private ArticleItemAdapter mAdapter;
    /**
     * Holds every article loaded so far; the same list is handed to the adapter each time.
     */
    public List<Article> mArts = new LinkedList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_pager;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        // Requires arguments holding "id", as newInstance sets; without them getArguments() is
        // null and this throws.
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
        // Captured so a response can be matched to the offset it was sent with. If a load-more
        // from 10 is in flight when refresh resets the offset to 0, that late reply sees 10 != 0
        // and is dropped.
        final int offset = mCurrentPage;
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/articles")
                .addParams("circleId", mCircleId)
                .addParams("sort", "0")
                .addParams("offset", String.valueOf(mCurrentPage))
                .addParams("count", String.valueOf(mPageSize))
                .addParams("articleType", "0")
                .build().execute(
                new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure stops the refresh spinner and marks load-more failed so the user
                        // can retry; loaded data is kept.
                        completeRefresh();
                        mAdapter.getLoadMoreModule().loadMoreFail();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // A stale reply returns before touching the spinner or the list; the newer
                        // request finishes both.
                        if (offset != mCurrentPage) return;
                        completeRefresh();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data = jObj.getJSONObject("data");
                            JSONArray artList = data.getJSONArray("articles");
                            totalCount = artList.length();
                            if(mCurrentPage == 0){
                                mArts.clear();
                            }
                            for(int i=0; i<artList.length(); i++){
                                JSONObject obj = artList.getJSONObject(i);
                                Article article = new Article();
                                article.readFromJson(obj);
                                mArts.add(article);
                            }
                            setData(totalCount, mArts);
                        }catch (JSONException e){
                            e.printStackTrace();
                            // A malformed reply leaves mArts as it was and marks load-more failed.
                            mAdapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }

    private void initAdapter(){
        mAdapter = new ArticleItemAdapter();
        mRcvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), EnterpriseArticleDetailActivity.class);
                // The cast requires Article to be Serializable, or it throws ClassCastException.
                intent.putExtra("data", (Serializable) mAdapter.getItem(position));
                startActivity(intent);
            }
        });
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                netGetArticleList();
            }
        });
    }

    private void setData(int size, List<Article> newData){
        // Example: offset 0 returns 10 items, so the offset becomes 10. The next request returns
        // 4, the offset becomes 14, and loading ends because 4 < 10. A final page of exactly 10
        // costs one more request, which returns 0 and ends loading.
        mCurrentPage += size;
        mAdapter.setNewData(newData);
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
     * The value is stored under "id", which initView sends as "circleId".
     */
    public static ArticlePagerFragment newInstance(String articleId) {
        Bundle args = new Bundle();
        args.putString("id", articleId);
        ArticlePagerFragment fragment = new ArticlePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
