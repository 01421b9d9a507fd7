/*
 * Shows a merchant's order list filtered by the status passed in at creation. initView fetches
 * once, and each pull-to-refresh sends the same GET request again with the stored cookie and the
 * status. The callback parses the JSON body into a list of orders. A non-empty list gets a fresh
 * adapter and layout manager and is shown; an empty or missing list shows the empty-state text
 * instead. Tapping a child view of an order item opens the QR code screen with that order's
 * number.
 */
package com.valvaren.leader.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.adapter.ManagerOrderAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.MyOrderBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.qrcode.QrCodeActivity
import com.valvaren.leader.utils.Http
import kotlinx.android.synthetic.main.fragment_order_manager.*
import okhttp3.Call
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderManagerFragment : BaseFrag() {
    companion object {
        /**
         * The status goes in the arguments bundle rather than a constructor so it survives the
         * system recreating the fragment.
         */
        fun newInstance(status: Int): OrderManagerFragment {
            val args = Bundle()
            args.putInt("status", status)
            val fragment = OrderManagerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read once on first access; it is null only when no arguments bundle exists, and then the
     * request below sends the text "null" as the status.
     */
    val status: Int? by lazy { arguments?.getInt("status") }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_manager
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Both this first load and every refresh end in finishRefresh, whichever callback runs.
        netManagerOrder()
        sr_order_manager.setOnRefreshListener {
            netManagerOrder()
        }
    }

    private fun netManagerOrder() {
        OkHttpUtils
            .get()
            .addHeader("Cookie", Http.mCookie)
            .url("http://203.0.113.10:8001/shopping/merchant/orderList")
            .addParams("status", "${status}")
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    // The response can arrive after the view is destroyed; without this check the
                    // synthetic view lookups below would fail.
                    if (this@OrderManagerFragment.view == null) return
                    sr_order_manager.finishRefresh()
                    val mResult: NetResult<List<MyOrderBean>> = JSON.parseObject(
                            response,
                            object : TypeReference<NetResult<List<MyOrderBean>>>() {}
                    )
                    if (mResult.data != null && !mResult.data.isEmpty()) {
                        rv_manager_order.visibility = View.VISIBLE
                        tv_no_order.visibility = View.INVISIBLE
                        // A new adapter is built on every successful load, so a refresh replaces
                        // the shown list instead of appending to it.
                        val mAdapter = ManagerOrderAdapter()
                        mAdapter.setOnItemChildClickListener { adapter, view, position ->
                            val intent = Intent(context, QrCodeActivity::class.java)
                            val mBean = adapter.data[position] as MyOrderBean
                            intent.putExtra("orderNum", mBean.orderNo)
                            // Request code 4 tags the result coming back from the QR code screen.
                            startActivityForResult(intent, 4)
                        }
                        mAdapter.setNewInstance(mResult.data as MutableList<MyOrderBean>)
                        val mLayoutManager = LinearLayoutManager(context)
                        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
                        rv_manager_order.layoutManager = mLayoutManager
                        rv_manager_order.adapter = mAdapter
                    }else{
                        rv_manager_order.visibility = View.INVISIBLE
                        tv_no_order.visibility = View.VISIBLE
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    // Same destroyed-view guard as in onResponse; an error only stops the refresh
                    // spinner and leaves the current list visible.
                    if (this@OrderManagerFragment.view == null) return
                    sr_order_manager.finishRefresh()
                }
            })
    }

    /**
     * Registered for MsgEvent on the main thread but ignores every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }
}
