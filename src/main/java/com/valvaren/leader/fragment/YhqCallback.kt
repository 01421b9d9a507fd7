package com.valvaren.leader.fragment

import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.callback.StringCallback

import okhttp3.Call

import org.json.JSONObject

/**
 * Answer of the user's coupons: their count goes to Constant.VALID_COUPON, which lets
 * ConfirmOrderActivity offer a coupon on orders of 500 and more.
 */
internal class YhqCallback internal constructor(fragment: HysjFragment2) : StringCallback() {
    override fun onResponse(response: String, id: Int) {
        val data = JSONObject(response).optJSONArray("data")
        Constant.VALID_COUPON = data?.length() ?: 0
    }

    override fun onError(call: Call, e: Exception, id: Int) {
    }
}
