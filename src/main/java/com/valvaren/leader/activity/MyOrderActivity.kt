/*
 * Loads the signed-in user's orders with a GET request that carries the saved session cookie, and
 * lists them vertically. The load runs once when the screen is created and again on each
 * pull-to-refresh. Both the error and the response path stop the refresh indicator. A non-empty
 * result replaces the list, and an empty or missing result clears it.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.adapter.MyOrderAdapter1
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.MyOrderBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Http
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import okhttp3.Call

class MyOrderActivity : BaseActivity() {

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the newer intent for later getIntent calls. onCreate doesn't run again here, so
        // the list is not reloaded.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        netGetMyOrder()
        findViewById<SmartRefreshLayout>(R.id.sr_my_order).setOnRefreshListener { netGetMyOrder() }
    }


    override fun changeSkin() {

    }

    private fun netGetMyOrder() {
        OkHttpUtils
                .get()
                .addHeader("Cookie", Http.mCookie)
                .url("http://203.0.113.10:8001/shopping/user/orderList")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        // On error, only the refresh indicator stops, and any list already shown
                        // stays as it is.
                        findViewById<SmartRefreshLayout>(R.id.sr_my_order).finishRefresh()
                    }

                    override fun onResponse(response: String, id: Int) {
                        findViewById<SmartRefreshLayout>(R.id.sr_my_order).finishRefresh()
                        // The body is parsed as a NetResult whose data is a list of MyOrderBean.
                        val net = JSON.parseObject(response, object : TypeReference<NetResult<List<MyOrderBean>>>() {})
                        if (net.data != null && net.data.isNotEmpty()) {
                            // Each successful load builds a new adapter and layout manager, so the
                            // old list is fully replaced.
                            val adapter = MyOrderAdapter1()

                            // The cast requires the parsed list to be a mutable list.
                            adapter.setNewInstance(net.data as MutableList<MyOrderBean>)

                            val linearLayoutManager = LinearLayoutManager(this@MyOrderActivity)
                            linearLayoutManager.orientation = RecyclerView.VERTICAL
                            findViewById<RecyclerView>(R.id.rv_my_order).layoutManager = linearLayoutManager
                            findViewById<RecyclerView>(R.id.rv_my_order).adapter = adapter
                        } else {
                            // Removing the adapter empties the list when data is null or empty.
                            findViewById<RecyclerView>(R.id.rv_my_order).adapter = null
                        }
                    }

                })
    }
}
