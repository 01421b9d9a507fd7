/*
 * Shows a paged list of enterprise articles below a header with a company count and buttons to
 * publish and to recharge. onCreate builds the adapter and the header first, then sets up
 * pull-to-refresh and starts it, so every later callback finds its views in place. A refresh
 * resets the offset and sends two requests: one for the company figures and membership flag, and
 * one for the first batch of articles. Load-more and an event with id 2 fetch the next batch from
 * the current offset. Each response appends to mArts and moves that offset forward by the number
 * of items received.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valvaren.leader.adapter.EnterprisePublishAdapter
import com.valvaren.leader.fragment.EnterprisePublishFragment
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class SjActivity : BaseActivity(), View.OnClickListener, OnItemClickListener {

    private var ivPublish: ImageView? = null
    private var ivRecharge: ImageView? = null

    private var rcvPublish: RecyclerView? = null
    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    private var tvTotal: TextView? = null

    private var mAdapter: EnterprisePublishAdapter? = null

    /**
     * Number of articles asked for in each request; a batch shorter than this marks the end of the
     * list.
     */
    private val mPageSize = 3
    /**
     * This is an item offset, not a page index: setData adds the count of articles received, so
     * after batches of 3 and 2 it is 5.
     */
    private var mCurrentPage = 0
    /**
     * Holds every article loaded since the last refresh; setData hands this same list instance to
     * the adapter each time.
     */
    var mArts = LinkedList<Article>()
    /**
     * Size of the latest batch only, not a total across batches.
     */
    private var totalCount = 0

    private var companyNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_sj)
        //标题栏
        val layout = findViewById<ConstraintLayout>(R.id.base_toolbar_layout);
        //显示标题栏
        layout.visibility = View.VISIBLE
        val back:ImageView  = findViewById(R.id.toolbar_back)
        back.setOnClickListener { finish()   }
        rcvPublish = findViewById(R.id.common_rcv)
        ptrEnterprisePublish = findViewById(R.id.common_refresh)

        // Must run before initPtr and autoRefresh, because the refresh callbacks use mAdapter and
        // tvTotal, and both are only assigned here through the header view.
        initAdapter()
        initPtr()

        // Starts the refresh and its listener, so the first load takes the same path as a manual
        // pull.
        ptrEnterprisePublish!!.autoRefresh()
    }



    /**
     * 头部视图
     * @return View
     */
    private fun initHeaderView(): View {
        val inflater = LayoutInflater.from(this)
        // Inflated against the list's parent to get layout params but not attached; addHeaderView
        // places it above the articles.
        val view = inflater.inflate(R.layout.fragment_enterprise_publish2, rcvPublish!!.parent as ViewGroup, false)
        ivPublish = view.findViewById(R.id.enterprise_list_btn)
        ivRecharge = view.findViewById(R.id.enterprise_list_recharge_btn)
        tvTotal = view.findViewById(R.id.enterprise_list_total)
        ivPublish!!.setOnClickListener(this)
        ivRecharge!!.setOnClickListener(this)
        return view
    }

    private fun initAdapter() {
        mAdapter = EnterprisePublishAdapter()
        mAdapter!!.setStartPosition(1)
        rcvPublish!!.layoutManager = LinearLayoutManager(this)
        mAdapter!!.addHeaderView(initHeaderView())
        rcvPublish!!.adapter = mAdapter
        mAdapter!!.setOnItemClickListener(this)
        // Each load-more calls netArticles again with the offset left by the previous response.
        mAdapter!!.loadMoreModule.setOnLoadMoreListener { netArticles() }
    }

    private fun initPtr() {
        ptrEnterprisePublish!!.setOnRefreshListener(object:OnRefreshListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Setting this to 0 makes the next article response clear mArts. It also causes
                // any load-more response still in flight to be discarded, since its offset no
                // longer matches.
                mCurrentPage = 0
                netEnterprisePublish()
                netArticles()
            }
        })

    }

    private fun completeRefresh() {
        ptrEnterprisePublish!!.finishRefresh()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
        when (event.msgId) {
            // Fetches from the current offset, so with articles already loaded this appends the
            // next batch; after a reset it reloads from the start.
            2 -> netArticles()
        }
    }

    fun newInstance(): EnterprisePublishFragment {
        val args = Bundle()
        val fragment = EnterprisePublishFragment()
        fragment.arguments = args
        return fragment
    }

    override fun changeSkin() {

    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.enterprise_list_btn //开通/发布文章
            -> if (UserTool.mUser.mIsCompany) //已开通
                startActivity(Intent(this, SendActivity2::class.java))
            else {  //未开通
                Util.ShowToast(this, "请开通会员")
                val intent = Intent(this, EnterpriseRechargeActivity::class.java)
                startActivity(intent)
            }


            R.id.enterprise_list_recharge_btn //开通

            -> {
                val intent = Intent(this, EnterpriseRechargeActivity::class.java)
                startActivity(intent)
            }
        }
    }


    /**
     * 网络请求
     */
    private fun netEnterprisePublish() {
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/user/company").build()
        builder.execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {

            }
            override fun onResponse(response: String, i: Int) {
                try {
                    // Expects a data object with companyNums and isCompany. A missing key throws
                    // JSONException, which is only logged; fields read before the failing key keep
                    // their new values.
                    val `object` = JSONObject(response).getJSONObject("data")
                    companyNum = `object`.getInt("companyNums")
                    tvTotal!!.text = companyNum.toString() + "人"
                    UserTool.mUser.mIsCompany = `object`.getBoolean("isCompany")
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

            }
        })
    }


    private fun netArticles() {
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/articles").addParams("circleId", "0")
                .addParams("sort", "0").addParams("offset", mCurrentPage.toString() + "")
                .addParams("count", "" + mPageSize)
                .addParams("articleType", "1")
        val request = builder.build()
        // Records the offset this request was sent with, so the response can tell whether a
        // refresh has reset the list since then.
        val offset = mCurrentPage

        request.execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, i: Int) {
                completeRefresh()
                mAdapter!!.loadMoreModule.loadMoreFail()
            }

            override fun onResponse(response: String, i: Int) {
                // Drops a stale response. For example, a load-more sent at offset 3 that returns
                // after a refresh set mCurrentPage to 0 would otherwise mix old rows into the new
                // list.
                if (offset != mCurrentPage) return
                completeRefresh()

                try {
                    val data = JSONObject(response).getJSONObject("data")
                    val arrArts = data.getJSONArray("articles")
                    totalCount = arrArts.length()
                    // Only the first batch after a reset replaces the list; later batches are
                    // appended.
                    if (mCurrentPage == 0) {
                        mArts.clear()
                    }
                    for (i1 in 0 until arrArts.length()) {
                        val art = Article()
                        art.readFromJson(arrArts.getJSONObject(i1))
                        mArts.add(art)
                    }
                    setData(totalCount, mArts)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    // Puts the load-more footer into its failed state instead of leaving it
                    // loading.
                    mAdapter!!.loadMoreModule.loadMoreFail()
                }

            }
        })
    }

    private fun setData(size: Int, data: List<Article>) {
        // Moves the item offset forward by the batch size: with mPageSize 3, batches of 3 and then
        // 2 move it 0 → 3 → 5.
        mCurrentPage += size
        mAdapter!!.setNewInstance(data as MutableList<Article>)
        // A batch shorter than mPageSize, including an empty one, ends paging, while a full batch
        // keeps load-more enabled. When the total is an exact multiple of 3, one more empty
        // request is sent before paging ends.
        if (size < mPageSize) mAdapter!!.loadMoreModule.loadMoreEnd(true) else mAdapter!!.loadMoreModule.loadMoreComplete()
        mAdapter!!.setLastItem(mAdapter!!.data.size)
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this, EnterpriseArticleDetailActivity::class.java)
        // This is a static on EnterpriseArticleContent, so the value stays for the whole process
        // until something else changes it.
        EnterpriseArticleContent.HAS_PUBLISH = false
        // position indexes the adapter's data, which is the mArts list passed in setData.
        intent.putExtra("data", mAdapter!!.getItem(position))
        startActivity(intent)
    }
}
