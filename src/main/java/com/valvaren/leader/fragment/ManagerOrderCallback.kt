package com.valvaren.leader.fragment

import android.view.View
import android.widget.TextView
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.qking.R

import okhttp3.Call

import org.json.JSONObject

/**
 * Answer of the merchant's pending orders (status 0): the count goes to
 * Constant.WAIT_DEAL_ORDER_NUM (the "待处理" tab of OrderManagerActivity) and to the red badge
 * tv_red, which is hidden when there is none.
 */
internal class ManagerOrderCallback internal constructor(private val fragment: HysjFragment2) : StringCallback() {
    override fun onResponse(response: String, id: Int) {
        val data = JSONObject(response).optJSONArray("data")
        val num = data?.length() ?: 0
        Constant.WAIT_DEAL_ORDER_NUM = num
        val view = fragment.view ?: return
        val tvRed = view.findViewById<TextView>(R.id.tv_red)
        if (num > 0) {
            tvRed.visibility = View.VISIBLE
            tvRed.text = num.toString()
        } else {
            tvRed.visibility = View.GONE
        }
    }

    override fun onError(call: Call, e: Exception, id: Int) {
    }
}
