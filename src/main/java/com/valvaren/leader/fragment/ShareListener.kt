/*
 * Gives share calls a UMShareListener whose start, result, error and cancel callbacks all do
 * nothing.
 */
package com.valvaren.leader.fragment

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * The share result is not used.
 */
internal class ShareListener internal constructor() : UMShareListener {
    override fun onStart(arg0: SHARE_MEDIA) {
    }

    override fun onResult(arg0: SHARE_MEDIA) {
    }

    override fun onError(arg0: SHARE_MEDIA, arg1: Throwable) {
    }

    override fun onCancel(arg0: SHARE_MEDIA) {
    }
}
