/*
 * Shows a two-column grid of goods for one goods type, filled first from a cached copy and then
 * from the server. When the view is set up, the fragment reads the type, wires pull-to-refresh to
 * the load, builds the adapter and then triggers a refresh. Each load renders the stored copy,
 * requests the goods, saves the raw reply under the same key and renders it again. Rendering
 * parses the reply and shows either the grid or the empty layout. Tapping an item opens the
 * product detail screen.
 */
package com.valvaren.leader.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.activity.EnterpriseProductDetailActivity
import com.valvaren.leader.adapter.ClubShopAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MallSubFragment : BaseFrag(), View.OnClickListener {

    private var mRcvMall: RecyclerView? = null

    private var mAdapter: ClubShopAdapter? = null
    private var mType: String? = null

    private var mPullRefresh: SmartRefreshLayout? = null
    private var mNoDataLayout: FrameLayout? = null

    companion object {
        /**
         * The type is stored under "type", which initView reads back; a null or empty type means
         * the goods are loaded without a type filter.
         */
        fun newInstance(type: String): MallSubFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            val fragment = MallSubFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var mArts = LinkedList<Article>()

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        mType = arguments?.getString("type")
        mRcvMall = view?.findViewById(R.id.mall_rcv)

        mPullRefresh = view?.findViewById(R.id.mall_pull_refresh)
        mNoDataLayout = view?.findViewById(R.id.mall_no_data_layout)

        // Both a manual pull and the autoRefresh call below run gGetGood, and completeRefresh
        // stops the spinner whether the request succeeds or fails.
        mPullRefresh?.setOnRefreshListener(OnRefreshListener {
            gGetGood()
        })

        // The adapter is built before autoRefresh because updateGoodUI fills mAdapter; if it were
        // still null, the list would not be updated.
        initAdapter()

        mPullRefresh?.autoRefresh()

    }

    private fun completeRefresh() {
        mPullRefresh?.finishRefresh()
    }

    private fun gGetGood() {
        // Show the cached goods first, then refresh them from the server
        val cacheKey = if (mType.isNullOrEmpty()) "http://203.0.113.10:8001/newunionclub/goods"
            else "http://203.0.113.10:8001/newunionclub/goods?goodsTypeId=" + mType
        // The key is the request URL plus the type, so type "3" gives the base URL followed by
        // "?goodsTypeId=3". The key leaves out the source parameter.
        val obj = Util.readObjectFile(cacheKey)

        if (obj != null) {
            updateGoodUI(obj.toString())
        }

        val url = OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/goods")

        if (!mType.isNullOrEmpty()) {
            url.addParams("goodsTypeId", mType)
        }
        url.addParams("source","0")

        url.build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                    completeRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    completeRefresh()
                    // The raw reply is saved before it is parsed, so the next load can show it
                    // first even if the server then fails.
                    Util.saveFile(response, cacheKey)
                    updateGoodUI(response)
                }
            })
    }

    private fun updateGoodUI(response: String) {
        val result = JSON.parseObject<NetResult<List<NewClubGood>>>(
            response,
            object : TypeReference<NetResult<List<NewClubGood>>>() {

            })
        // result!! throws if the text parses to null. A null or empty data list shows the no-data
        // layout and hides the grid.
        val data = result!!.data
        if (data.isNullOrEmpty()) {
            mNoDataLayout?.visibility = View.VISIBLE
            mRcvMall?.visibility = View.GONE
        } else {
            mNoDataLayout?.visibility = View.GONE
            mRcvMall?.visibility = View.VISIBLE
            // update ui
            mAdapter?.setNewInstance(data as MutableList<NewClubGood>)

            val loadMoreModule = mAdapter?.loadMoreModule
            // Every item arrives in one reply, so load-more is ended as soon as the list is
            // replaced.
            loadMoreModule?.loadMoreEnd(true)
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun initAdapter() {
        mAdapter = ClubShopAdapter()

        mRcvMall?.layoutManager = GridLayoutManager(context, 2)
        mRcvMall?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each side gets 5dp, so neighbouring cells end up 10dp apart and the outer edges
                // 5dp in.
                outRect.set(
                    Util.dip2px(context, 5f),
                    Util.dip2px(context, 5f),
                    Util.dip2px(context, 5f),
                    Util.dip2px(context, 5f)
                )
            }
        })

        mRcvMall?.adapter = mAdapter
        // listener
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, EnterpriseProductDetailActivity::class.java)
            // The clicked item goes in as "product" and the shared cart count as
            // "shoppingCartNum", and the screen is started with request code 5.
            intent.putExtra("product", mAdapter?.getItem(position))
            intent.putExtra("shoppingCartNum",Constant.CURRENT_SHOPPING_CART_NUM)
            startActivityForResult(intent,5)
        }
    }


    override fun onDestroy() {
        // The shared cart count is reset when this fragment is destroyed, so later detail screens
        // get zero unless it is set again.
        Constant.CURRENT_SHOPPING_CART_NUM = 0
        super.onDestroy()
    }

    /**
     * This layout must contain mall_rcv, mall_pull_refresh and mall_no_data_layout, which initView
     * looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mall_sub
    }

    override fun onClick(v: View?) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }
}
