/*
 * Callback for the banner request that ignores both outcomes, so a failed request has no visible
 * effect.
 */
package com.valvaren.leader.fragment

import com.valvaren.leader.http.callback.StringCallback

import okhttp3.Call

internal class BannerCallback internal constructor() : StringCallback() {
    override fun onResponse(response: String, id: Int) {
        // The banner response is not used.
    }

    override fun onError(call: Call, e: Exception, id: Int) {
    }
}
