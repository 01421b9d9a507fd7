/*
 * Shows a refreshable list of articles fetched from one fixed endpoint, and opens a detail screen
 * when an item is tapped. onCreate sets up the adapter and the pull-to-refresh listener, then
 * starts a refresh. Each refresh resets the paging counter and calls netArticles. Its callback
 * stops the refresh indicator, rebuilds mArts from the JSON, may append one ad entry, and hands
 * the list to setData. mArts is the list shared by the network callback and the adapter, and
 * mCurrentPage carries the paging position between these steps.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valvaren.leader.adapter.HomeSubAdapter1
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.AdList
import com.valvaren.leader.obj.Article
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.EnterpriseArticleContent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class SczxDetailActivity : BaseActivity(), OnItemClickListener {

    /**
     * Counts loaded items, not pages: setData advances it by each response's item count, so after
     * one full response it is 10.
     */
    private var mCurrentPage = 0
    private val mPageSize = 10
    private var mAdapter: HomeSubAdapter1? = null
    private var mAdData: List<AdList>? = null
    /**
     * The same list instance is handed to the adapter in initAdapter and again in setData.
     */
    var mArts: MutableList<Article> = mutableListOf()
    private var totalCount = 0

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sczx_detail)
        val finishImageView  = findViewById<ImageView>(R.id.sczx_back)
        finishImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val textView = findViewById<TextView>(R.id.sczx_title)
        textView.setText("亲呼大家市场资讯")

        initAdapter()
        initPtr()
        val smartLayout = findViewById<SmartRefreshLayout>(R.id.sczx_detail_refresh)
        // Must run after initPtr, because the automatic refresh fires the listener installed
        // there, and that listener performs the first load.
        smartLayout?.autoRefresh()
    }

    private fun initPtr() {

        val smartLayout = findViewById<SmartRefreshLayout>(R.id.sczx_detail_refresh)
        smartLayout?.setOnRefreshListener(object: OnRefreshListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 0 makes the response handler clear mArts, so a refresh replaces the
                // list instead of appending to it.
                mCurrentPage = 0

                netArticles()
            }
        })

    }
    private fun initAdapter() {
        mAdapter = HomeSubAdapter1()
        val recyclerView = findViewById<RecyclerView>(R.id.sczx_detail_rcv)
        recyclerView?.layoutManager = LinearLayoutManager(this)

        mAdapter?.let {
            it.setNewData(mArts)
        }
        val recyclerView1 = findViewById<RecyclerView>(R.id.sczx_detail_rcv)
        recyclerView1?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
    }

    /**
     * Runs on both failure and success, before any parsing, so the refresh indicator stops even
     * when the JSON cannot be read.
     */
    private fun completeRefresh() {
        if (mAdapter != null) {
            mAdapter?.loadMoreModule?.loadMoreFail()
        }
        val smartLayout = findViewById<SmartRefreshLayout>(R.id.sczx_detail_refresh)
        smartLayout?.finishRefresh()
    }

    private fun netArticles() {
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/article/qhlist")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    completeRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    completeRefresh()


                    try {
                        val obj = JSONObject(response)
                        val data = obj.getJSONArray("data")
                        // This is the number of articles in this response, not a server-side
                        // total; it drives both the ad check and how far setData advances the
                        // counter.
                        totalCount = data.length()
                        if (mCurrentPage == 0) {
                            mArts.clear()
                        }
                        for (i in 0 until data.length()) {
                            val art = Article()
                            art.readFromJson(data.getJSONObject(i))
                            // Overwrites whatever author nick readFromJson set with the same fixed
                            // label for every article.
                            art.mAuthorNick = "示例协会"
                            mArts.add(art)
                        }
                        // A full page gets one ad appended, rotating through the ad list
                        if (totalCount == 10) {
                            // mCurrentPage is read before setData advances it, so the first full
                            // response uses offset 0. With mCurrentPage at 20 and three ads, the
                            // offset is 2 and the ad index is 2 % 3 = 2.
                            val adOffset = mCurrentPage / 10
                            if (mAdData != null && mAdData!!.isNotEmpty()) {
                                val index = adOffset % mAdData!!.size
                                val art = Article()
                                art.isAd = true
                                art.mContent = mAdData!![index].body
                                art.mTitle = mAdData!![index].title
                                // The image field holds a comma-separated list; it is split only
                                // when non-empty, so an empty field leaves mImgs unset.
                                if (mAdData!![index].image != null && mAdData!![index].image?.length!! > 0) {
                                    art.mImgs = mAdData!![index].image?.split(",")?.toTypedArray()
                                }
                                art.mIntro = mAdData!![index].brief
                                art.mScore = mAdData!![index].score
                                art.mDate = mAdData!![index].publishTime
                                art.mAuthorNick = mAdData!![index].tag
                                mArts.add(art)
                            }
                        }
                        setData(
                            totalCount,
                            mArts
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A parse failure skips setData, so mCurrentPage and the adapter's
                        // load-more state are not updated.
                        Toast.makeText(this@SczxDetailActivity, "数据加载失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun setData(size: Int, data: List<Article>?) {

        // Advances by item count; for example, 0 becomes 10 after a full response.
        mCurrentPage += size
        // The cast holds because the only caller passes mArts, which is a MutableList.
        mAdapter?.setNewInstance(data as MutableList<Article>)
        if (size < mPageSize) {
            //不够一页时不显示没有更多数据布局
            mAdapter?.loadMoreModule?.loadMoreEnd(true)
        } else {
            // A full page of 10 keeps load-more enabled, while 7 items would take the branch above
            // and end it.
            mAdapter?.loadMoreModule?.loadMoreComplete()

        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun changeSkin() {

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this, EnterpriseArticleDetailActivity::class.java)
        // Both static flags are set before launching, so the detail screen can read them when it
        // starts; the tapped Article is passed as the "data" extra.
        EnterpriseArticleContent.HAS_PUBLISH = false
        EnterpriseArticleDetailActivity.HIDE_AD = 1
        val obj: Article? = mAdapter?.getItem(position )

        intent.putExtra("data", obj)
        startActivity(intent)
    }

}
