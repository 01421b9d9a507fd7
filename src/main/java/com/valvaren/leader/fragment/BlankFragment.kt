/*
 * Inflates the fragment_service_sub layout with no view setup, and declares an empty MsgEvent
 * subscriber, so any event it receives does nothing.
 */
package com.valvaren.leader.fragment

import android.os.Bundle
import android.view.View
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BlankFragment : BaseFrag() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_service_sub
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }
}
