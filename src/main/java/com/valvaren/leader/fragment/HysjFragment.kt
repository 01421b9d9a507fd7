/*
 * Shows a TipView inside the hysj_layout frame. The view is marked expired according to the saved
 * preference for the current user's name, or not expired when no user is held. The click handler
 * and the event subscriber are empty, so they do nothing.
 */
package com.valvaren.leader.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.qking.ResourceIds
import com.valvaren.leader.utils.PrefsManager
import com.valvaren.leader.utils.UserHolder
import com.valvaren.leader.views.TipView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HysjFragment : BaseFrag(), View.OnClickListener {

    protected override fun setupToolbar() {
        super.setupToolbar()
        (getActivity() as MainActivity).getTitleBar().reset().setVisible(true).commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hysj
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {

        // The TipView is built in code, initialised, configured and shown before it is added to
        // the layout.
        val tipView = TipView(context)
        tipView.initView()
        // With no user held, the expired state is always false, so the preferences are never read.
        if (UserHolder.user == null)
            tipView.setExpired(false)
        else {
            val prefMgr = PrefsManager.getInstance(context)
            val showExpired = prefMgr.isExpired(UserHolder.user.mName)
            tipView.setExpired(showExpired)
        }
        tipView.show(0, 0, null)
        // Looks the container up through getView() instead of the view parameter; !! throws if
        // that view is still null here.
        val flHysj = getView()!!.findViewById<FrameLayout>(ResourceIds.Id.hysj_layout)
        flHysj.addView(tipView)
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }

    companion object {

        /**
         * Attaches an empty argument Bundle, so getArguments() is non-null for this fragment.
         */
        fun newInstance(): HysjFragment {
            val args = Bundle()
            val fragment = HysjFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
