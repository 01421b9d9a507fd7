/*
 * Shows a pull-to-refresh list of articles fetched from one of three endpoints, chosen by the
 * domainId argument. newInstance stores that id in the arguments and initView reads it back.
 * initView then builds the adapter over the shared mArts list, wires the refresh listener and
 * calls autoRefresh, which drives onRefresh into netArticles. Each response is parsed into Article
 * objects added to mArts, sometimes followed by one ad entry, and setData hands the list to the
 * adapter and advances mCurrentPage by the item count. Tapping an item opens the detail activity
 * with that Article as a Serializable extra.
 */
package com.valvaren.leader.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.adapter.HomeSubAdapter1
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.AdList
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.EnterpriseArticleContent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.Serializable
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * 企业文章
 */
class ArticleListFragment: BaseFrag() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_article_list
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val args = arguments
        if (null != args) {
           // The key must match the one written by newInstance; without arguments mDomainId stays
           // null and netArticles falls through to the third endpoint.
           mDomainId = args.getString("domainId")
        }
        mRefreshlayout = view?.findViewById(R.id.hyxh_article_refresh)
        mRcv = view?.findViewById(R.id.hyxh_article_rcv)
        initAdapter()
        initPtr()
        // Runs after initAdapter and initPtr so the listener already exists; it fires onRefresh,
        // which performs the first load.
        mRefreshlayout?.autoRefresh()
    }

    private var mAdData: List<AdList>? = null
    /**
     * Counts items loaded, not pages: setData adds each response's size, and a value of 0 makes
     * the next response replace mArts instead of appending to it.
     */
    private var mCurrentPage = 0
    private val mPageSize = 10
    private var totalCount = 0

    private var mDomainId: String? = null

    private fun initPtr() {
        mRefreshlayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentPage = 0
                netArticles()
            }
        })
    }
    private var mRefreshlayout: SmartRefreshLayout? = null
    private var mRcv: RecyclerView? = null
    private var mAdapter: HomeSubAdapter1? = null

    private fun initAdapter() {
        mAdapter = HomeSubAdapter1()
        mRcv?.layoutManager = LinearLayoutManager(context)
        // The adapter receives mArts itself, so later changes to mArts reach the adapter once it
        // is notified.
        mAdapter?.setNewData(mArts)
        mRcv?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                // The static flag is cleared before the detail screen starts.
                EnterpriseArticleContent.HAS_PUBLISH = false
                intent.putExtra("data", mAdapter?.getItem(i) as Serializable?)
                startActivity(intent)
            }

        })
    }

    private fun completeRefresh() {
        // Ends both the refresh and the load-more state on error and on success; on success
        // setData then sets the final load-more state.
        mAdapter?.loadMoreModule?.loadMoreFail()
        mRefreshlayout?.finishRefresh()
    }

    var mArts: MutableList<Article> = mutableListOf()
    private fun netArticles() {
        val url: String
        if(mDomainId == "1") {
            url = "http://203.0.113.10:8001/article/exhibit"
        } else if(mDomainId == "2") {
            url = "http://203.0.113.10:8001/article/association"
        } else {
            url = "http://203.0.113.10:8001/article/amembers"
        }
        OkHttpUtils//
            .get()//
            .url(url)//
            .build()//
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    completeRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    // Called before parsing, so the spinner stops even when the JSON is malformed
                    // and the catch below only prints the error.
                    completeRefresh()
                    try {
                        val json = JSONObject(response)
                        val array = json.getJSONArray("data")
                        totalCount = array.length()
                        if (mCurrentPage == 0) mArts.clear()
                        for (i in 0 until array.length()) {
                            val article = Article()
                            article.readFromJson(array.getJSONObject(i))
                            article.mAuthorNick = "示例协会"
                            mArts.add(article)
                        }
                        // An ad is added only when the response held exactly 10 items. With
                        // mCurrentPage 0, adIndex and pos are both 0; with mCurrentPage 20 and 3
                        // ads, adIndex is 2 and pos is 2.
                        if (totalCount == 10) {
                            val adIndex = mCurrentPage / 10
                            if (mAdData != null && mAdData!!.isNotEmpty()) {
                                val pos = adIndex % mAdData!!.size
                                val article = Article()
                                article.isAd = true
                                article.mContent = mAdData!!.get(pos).body
                                article.mTitle = mAdData!!.get(pos).title
                                if (mAdData!!.get(pos).image != null && mAdData!!.get(pos).image!!.isNotEmpty()) {
                                    // The comma-separated image string becomes an array, so two
                                    // names joined by one comma yield two elements.
                                    article.mImgs = mAdData!!.get(pos).image?.split(",")?.toTypedArray()
                                }
                                article.mIntro = mAdData!!.get(pos).brief
                                article.mScore = mAdData!!.get(pos).score
                                article.mDate = mAdData!!.get(pos).publishTime
                                article.mAuthorNick = mAdData!!.get(pos).tag
                                mArts.add(article)
                            }
                        }
                        setData(totalCount, mArts)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun setData(size: Int, data: List<Article>) {
        mCurrentPage += size
        // With 7 items, fewer than mPageSize, load-more is marked ended; with exactly 10 it stays
        // open. mCurrentPage becomes 7 or 10 accordingly.
        if (size < mPageSize) {
            mAdapter?.setNewInstance(data as MutableList<Article>)
            mAdapter?.loadMoreModule?.loadMoreEnd(true)
        } else {
            mAdapter?.setNewInstance(data as MutableList<Article>)
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        mAdapter?.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(arg: String) : ArticleListFragment {
            val args = Bundle()
            args.putString("domainId", arg)
            val fragment: ArticleListFragment = ArticleListFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * The handler body is empty, so a posted MsgEvent has no effect here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }
}
