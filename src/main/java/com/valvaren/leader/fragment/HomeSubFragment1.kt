/*
 * Shows one domain's article feed as a paged, pull-to-refresh list, with coupons attached to some
 * articles and ad articles mixed in. A refresh resets the offset and runs three requests in a
 * chain: coupons, then the ad list, then articles. Each step moves on to the next even when its
 * request fails, so articles still load without coupons or ads. Parsed articles go into the shared
 * mArts list, which is also the adapter's data, and mCurrentPage is advanced by setData. The
 * headers shown and the item click actions depend on the domain id read from the fragment
 * arguments.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.HyxhActivity
import com.valvaren.leader.activity.SczxDetailActivity
import com.valvaren.leader.adapter.HomeSubAdapter1
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.AdList
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.YhqBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.dialog.CouponPop
import com.permissionx.guolindev.PermissionX
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class HomeSubFragment1 : BaseFrag() {

    /**
     * Used both as the count request parameter and as the threshold below which setData treats the
     * list as fully loaded.
     */
    private val mPageSize = 10

    private var rcvPublish: RecyclerView? = null

    private var ptrEnterprisePublish: SmartRefreshLayout? = null

    /**
     * Despite its name, this is an item offset sent as the offset parameter, not a page number;
     * setData adds the number of articles received, so pages go 0, 10, 20 and so on.
     */
    private var mCurrentPage: Int = 0

    /**
     * Number of server articles in the latest response; the injected ad article is not counted, so
     * it never shifts the offset.
     */
    private var totalCount: Int = 0

    private var mDomainId: String? = null

    private var mAdapter: HomeSubAdapter1? = null

    /**文章广告数据*/
    private var mAdData: MutableList<AdList>? = null

    override fun getLayoutId(): Int {
        return R.layout.common_refresh_layout
    }

    /**
     * The adapter and refresh listener must be set up before autoRefresh, because autoRefresh
     * fires the listener that starts the request chain.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        rcvPublish = view?.findViewById(R.id.common_rcv)
        ptrEnterprisePublish = view?.findViewById(R.id.common_refresh)
        val bundle = arguments
        if (bundle != null) {
            mDomainId = bundle.getString("domainId")
        }
        initAdapter()
        initPtr()
        ptrEnterprisePublish?.autoRefresh()
    }

    /**
     * Always marks load-more as failed and stops the refresh spinner; after a good response,
     * setData then replaces the failed state with loadMoreEnd or loadMoreComplete.
     */
    private fun completeRefresh() {
        mAdapter?.loadMoreModule?.loadMoreFail()
        ptrEnterprisePublish?.finishRefresh()
    }

    /**拉取文章列表*/
    private fun netArticles() {
        // On the first page, a cached copy is shown before the network request returns.
        if (mCurrentPage == 0) {
            //加载缓存文件
            val obj = Util.readObjectFile("http://203.0.113.10:8001/articles" + mDomainId)
            if (obj != null) {
                updateArticle(obj.toString())
                // updateArticle has just advanced the offset through setData, so it is reset to 0
                // so that the network request below fetches the first page again.
                mCurrentPage = 0
            }
        }

        OkHttpUtils
            .get()
            .url("http://203.0.113.10:8001/articles")
            .addParams("circleId", mDomainId)
            .addParams("sort", "0")
            .addParams("offset", mCurrentPage.toString())
            .addParams("count", mPageSize.toString())
            .addParams("articleType", "0")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    completeRefresh()
                }

                // The offset still holds the value from before this response, so the page-0 check
                // and the coupon and ad indexes in updateArticle refer to the page being loaded.
                override fun onResponse(response: String, id: Int) {
                    completeRefresh()
                    if (mCurrentPage == 0) {
                        //缓存第一页数据
                        Util.saveFile(response, "http://203.0.113.10:8001/articles" + mDomainId)

                    }
                    updateArticle(response)
                }

            })
    }

    var mArts: MutableList<Article> = mutableListOf()
    var mCoupons: MutableList<YhqBean> = mutableListOf()

    /**
     * Parses the data.articles array and appends it to mArts, clearing mArts first on offset 0. It
     * then attaches a coupon and may append one ad article before handing the list to setData. A
     * JSONException leaves mArts and the offset unchanged.
     */
    private fun updateArticle(string: String) {
        try {
            val jsonObjectData = JSONObject(string).getJSONObject("data")
            val jsonArray = jsonObjectData.getJSONArray("articles")
            totalCount = jsonArray.length()
            if (mCurrentPage == 0) {
                mArts.clear()
            }
            (0 until jsonArray.length()).forEach { i ->
                Article().apply {
                    readFromJson(jsonArray.getJSONObject(i))
                    mArts.add(this)
                }
            }
            // Example: at offset 20 with 3 coupons, coupon index (20/10)%3 = 2 is attached to the
            // last article in the list. Coupons are only attached when the offset is a multiple of
            // 10.
            if (mCurrentPage % 10 == 0) {
                //顺序添加 优惠券
                if (mCoupons.isNotEmpty() && mArts.isNotEmpty()) {
                    mArts[mArts.size - 1].coupon = mCoupons[(mCurrentPage / 10) % mCoupons.size]
                }
            }
            // An ad is added only when a full page of 10 articles arrived. Example: at offset 30
            // with 2 ads, ad index (30/10)%2 = 1 is built into an Article flagged isAd.
            if (totalCount == 10) {
                //添加10个文章 后插入 一个文章广告
                val data = mAdData
                val index = mCurrentPage / 10
                if (data != null) {
                    if (data.isNotEmpty()) {
                        val adIndex = index % data.size
                        Article().apply {
                            isAd = true
                            mContent = data[adIndex].body
                            mTitle = data[adIndex].title
                            val image = data[adIndex].image
                            if (image != null && image.isNotEmpty()) {
                                // The image field holds comma-separated URLs, which become the
                                // article's image array.
                                mImgs = image.split(",").toTypedArray()
                            }
                            mIntro = data[adIndex].brief
                            mScore = data[adIndex].score
                            mDate = data[adIndex].publishTime
                            mAuthorNick = data[adIndex].tag
                            mArts.add(this)
                        }
                    }
                }
            }

            setData(totalCount, mArts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**网络获取广告*/
    private fun netArticleAd() {
        OkHttpUtils
            .get()
            .url("http://203.0.113.10:8001/article/adlist")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    netArticles()
                }

                override fun onResponse(response: String, id: Int) {
                    updateAd(response)
                }

            })
    }

    /**
     * If parsing fails, the ads from the previous refresh are kept. The article request runs in
     * either case.
     */
    private fun updateAd(string: String) {
        val result = try {
            JSON.parseObject(string, object : TypeReference<NetResult<MutableList<AdList>>>() {})
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (result != null) {
            mAdData = result.data
        }
        netArticles()
    }

    /**
     * The adapter is given mArts itself, and setData later passes the same list, so appending to
     * mArts is what the list displays.
     */
    private fun initAdapter() {
        mAdapter = HomeSubAdapter1()
        rcvPublish?.layoutManager = LinearLayoutManager(context)
        mAdapter?.setNewData(mArts)
        // Only domains "1643" and "1641" get a header view; any other id shows the plain list.
        when (mDomainId) {
            "1643" -> {
                mAdapter?.addHeaderView(getHeaderView())
            }
            "1641" -> {
                //行业先行
                mAdapter?.addHeaderView(getHyxhHeaderView())
            }
        }
        rcvPublish?.adapter = mAdapter

        // Opening an article from domain 1643 sets the detail screen's HIDE_AD flag to 2 before
        // launching it.
        mAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            val clickArt = mAdapter?.getItem(position)
            if (mAdapter?.getItem(position)?.mDomainId == 1643L) {
                EnterpriseArticleDetailActivity.HIDE_AD = 2
            }
            intent.putExtra("data", clickArt)
            startActivity(intent)
        }
        // Load-more fetches the next offset directly and does not fetch coupons or ads again; it
        // also refreshes the shared network-state flag first.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener { Util.mHasNet = Util.CheckNetwork(activity); netArticles() }
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Tapping the ad company builds a new Article from the item's club fields, with
                // mDomainId 11111 and HIDE_AD set to 1. The detail screen then shows the company
                // instead of the article.
                R.id.item_article_new_ad_company, R.id.item_article_new_ad_company_hint -> {
                    val clickArt = mAdapter?.getItem(position)
                    EnterpriseArticleContent.HAS_PUBLISH = false
                    val intent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
                    val article = Article()
                    article.clubId = clickArt?.clubId
                    article.mTitle = clickArt?.adCompany
                    article.mAuthorIcon = clickArt?.clubIcon
                    article.mDate = clickArt?.clubCreateTime!!
                    article.mContent = clickArt?.clubContent
                    article.mAuthorNick = ""
                    article.mDomainId = 11111L
                    intent.putExtra("data", article)
                    EnterpriseArticleDetailActivity.HIDE_AD = 1
                    startActivity(intent)
                }

                // The coupon is given the item's adCompany as its company name before the popup is
                // shown.
                R.id.item_coupon -> {
                    val clickArt = mAdapter?.getItem(position)
                    clickArt?.coupon.apply {
                        this?.companyName = clickArt?.adCompany
                        showReceiveCouponDialog(this)
                    }
                }
            }

        }
    }

    private fun showReceiveCouponDialog(coupon: YhqBean?) {
        CouponPop(requireActivity(), coupon) {}.showPopupWindow()
    }

    // 行业先行 header View
    private fun getHyxhHeaderView(): View {
        // Inflating against the RecyclerView's parent with attachToRoot false gives the header
        // layout params without adding it to that parent.
        val headerView = LayoutInflater.from(context).inflate(R.layout.header_hyxh, rcvPublish?.parent as ViewGroup, false)
        headerView.findViewById<ImageView>(R.id.hyxh_ad).setOnClickListener {
            startActivity(Intent(context, HyxhActivity::class.java))
        }
        return headerView
    }

    // 1643 领域的 header View
    private fun getHeaderView(): View {
        val headerView = LayoutInflater.from(context).inflate(R.layout.header_sczx, rcvPublish?.parent as ViewGroup, false)
        headerView.findViewById<TextView>(R.id.sczx_join).setOnClickListener {
            callPhone()
        }
        headerView.findViewById<ImageView>(R.id.sczx_ad).setOnClickListener {
            startActivity(Intent(context, SczxDetailActivity::class.java))
        }
        return headerView
    }

    private val rxPermissions by lazy { RxPermissions(this) }

    /**
     * Asks for CALL_PHONE. If it is refused, a dialog lets the user retry, which calls this method
     * again, or dismiss.
     */
    fun callPhone() {
        PermissionX.init(requireActivity())
            .permissions(Manifest.permission.CALL_PHONE)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    tell()
                } else {
                    AlertDialog.Builder(context!!)
                        .setPositiveButton(R.string.button_allow) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            callPhone()
                        }
                        .setNegativeButton(R.string.button_deny) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        .setCancelable(false)
                        .setMessage(resources.getString(R.string.permission_denied))
                        .show()
                }
            }
    }

    /**
     * Opens the dialer with a fixed number rather than placing the call itself.
     */
    fun tell() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "10000000000"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Pull-to-refresh restarts from offset 0 and begins the chain with the coupon request.
     */
    private fun initPtr() {
        ptrEnterprisePublish?.setOnRefreshListener {
            mCurrentPage = 0
            netCoupons()
        }
    }

    private fun netCoupons() {
        OkHttpUtils
            .get()
            .url("http://203.0.113.10:8001/coupons/list")
            .build()
            .execute(object : StringCallback() {
                // A coupon failure keeps the previous coupons and still continues to the ad
                // request.
                override fun onError(call: Call, e: Exception, id: Int) {
                    netArticleAd()
                }

                override fun onResponse(response: String, id: Int) {
                    val result = try {
                        JSON.parseObject(response, object : TypeReference<NetResult<MutableList<YhqBean>>>() {})
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (result != null) {
                        mCoupons = result.data
                    }
                    netArticleAd()
                }
            })
    }

    companion object {
        /**
         * The domain id stored here under "domainId" is what initView reads back to choose headers
         * and request parameters.
         */
        fun newInstance(domainId: String?): HomeSubFragment1 {
            val args = Bundle()
            args.putString("domainId", domainId)
            val fragment = HomeSubFragment1()
            fragment.arguments = args
            return fragment
        }
    }

    /**接收MessageEvent事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }

    /**
     * Advances the offset by the number of articles received. For example, 10 articles move offset
     * 20 to 30, while fewer than 10 mark load-more as ended.
     */
    private fun setData(totalCount: Int, dataGot: MutableList<Article>) {
        mCurrentPage += totalCount
        mAdapter?.setNewInstance(dataGot)
        if (totalCount < mPageSize) {
            //数据全部加载完毕
            mAdapter?.loadMoreModule?.loadMoreEnd(true)
        } else {
            //成功获取更多数据
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        mAdapter?.notifyDataSetChanged()
    }

}
