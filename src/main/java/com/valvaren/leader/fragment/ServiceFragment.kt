/*
 * Hosts a four-tab pager of region pages. Each tab title is added alongside its page so both lists
 * stay index-aligned for the pager adapter and the tab strip. Of the four pages only the second is
 * a ServiceSubFragment; the rest are BlankFragments, and the tab listener keeps the strip pinned
 * to index 1. The header avatar loads the user's icon path appended to a fixed host and opens the
 * user's page in MainActivity when tapped. gotoSendAct opens the publish screen with the chosen
 * domain id and, when present, the domain list.
 */
package com.valvaren.leader.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.SendActivity
import com.valvaren.leader.adapter.MyFragmentPagerAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.obj.Domain
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.views.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.fragment_service.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServiceFragment : BaseFrag() {
    companion object {//静态类
        fun newInstance(): ServiceFragment {
            val args = Bundle()
            val fragment = ServiceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // Pages and titles must be appended in the same order because the adapter pairs them by
        // index; for example, index 1 pairs fragment2 with the second title.
        fragments.add(fragment1)
        titleList.add("中国区")
        fragments.add(fragment2)
        titleList.add("日本区")
        fragments.add(fragment3)
        titleList.add("印度区")
        fragments.add(fragment4)
        titleList.add("俄罗斯区")
        setFragment()
        // The icon value is appended directly after the host, so it must begin with a path; the
        // default_head drawable is given for both of the last two image arguments.
        GlideUtils.setCircleImage(context, "http://203.0.113.20" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, iv_service_head)

        iv_service_head.setOnClickListener {
            (activity as MainActivity).goMyPage()
        }
    }

    /**
     * Not assigned in this class; gotoSendAct forwards it only when it is non-null and non-empty.
     */
    var mMyDomains: ArrayList<Domain>? = null
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titleList = ArrayList<String>()
    /**
     * Each lazy page is created on first access, which happens when initView adds it to fragments.
     */
    private val fragment1: BlankFragment by lazy { BlankFragment() }
    private val fragment2: ServiceSubFragment by lazy { ServiceSubFragment.newInstance("0") }
    private val fragment3: BlankFragment by lazy { BlankFragment() }
    private val fragment4: BlankFragment by lazy { BlankFragment() }
    private val fragment5: ServiceSubFragment by lazy { ServiceSubFragment.newInstance("0") }
    /**
     * Updated from onPageSelected; it stays 0 until the first page-change event.
     */
    private var currentPage: Int = 0

    private fun setFragment() {
        st_service.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp_service.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })
        val pagerAdapter = MyFragmentPagerAdapter(
                childFragmentManager,
                fragments,
                titleList
        )
        // childFragmentManager nests the pages in this fragment's own lifecycle.
        vp_service.adapter = pagerAdapter
        vp_service.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })
        // Binds the strip to the pager with the same titles, after the adapter is already set.
        st_service?.setViewPager(vp_service, titleList.toTypedArray())
        // only the second tab is selectable
        st_service?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // Whichever tab is tapped, the strip is set straight back to index 1.
                st_service.currentTab = 1
            }
        })
        // Starts on the second tab to match the pinning above.
        st_service.currentTab = 1
    }

    override fun lazyLoad() {
        // Each lazy load of this page resets the host's status bar to dark text, after the base
        // class's lazyLoad runs.
        super.lazyLoad()
        (activity as MainActivity).bar.reset().statusBarDarkFont(true).init()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }

    //跳转发布页面
    fun gotoSendAct(domainId: Long) {
        val intent = Intent(activity, SendActivity::class.java)
        // The id is stored under "domain" as a Long, so the receiving screen must read it as a
        // long extra.
        intent.putExtra("domain", domainId)
        if (mMyDomains != null && mMyDomains!!.size > 0)
            intent.putExtra("domains", mMyDomains)
        // Request code 2 tags the result coming back from the publish screen.
        startActivityForResult(intent, 2)
    }

}
