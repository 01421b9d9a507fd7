/*
 * Shows orders in three status tabs, each an OrderManagerFragment created with index 0, 1 or 2.
 * The title list and the fragment list are filled in the same order, so a position pairs one title
 * with its fragment. The pager adapter and the sliding tab layout both take that title order.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.valvaren.leader.adapter.MyFragmentPagerAdapter
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.fragment.OrderManagerFragment
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.tablayout.SlidingTabLayout

class OrderManagerActivity : BaseActivity() {
    /**
     * These lists must stay the same length and order, because the adapter and the tab layout both
     * index them by position.
     */
    val fragmentList: MutableList<Fragment> = ArrayList()
    val titleList: MutableList<String> = ArrayList()

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_manager)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        // The pending count is read once, here. When it is above zero, the first title shows it in
        // parentheses, so a count of 3 adds "(3)". When it is 0, the plain title is used.
        if (Constant.WAIT_DEAL_ORDER_NUM > 0) {
            titleList.add("待处理(" + Constant.WAIT_DEAL_ORDER_NUM + ")")
        } else {
            titleList.add("待处理")
        }
        titleList.add("配送中")
        titleList.add("已完成")
        // The argument given to newInstance matches the tab position of its title.
        fragmentList.add(OrderManagerFragment.newInstance(0))
        fragmentList.add(OrderManagerFragment.newInstance(1))
        fragmentList.add(OrderManagerFragment.newInstance(2))

        val myPageAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragmentList, titleList)
        findViewById<ViewPager>(R.id.vp_order_manager).adapter = myPageAdapter
        val tabLayout = findViewById<SlidingTabLayout>(R.id.st_order_manager)
        // Takes the same titles as an array. The safe call skips binding when the tab view isn't
        // found.
        tabLayout?.setViewPager(findViewById(R.id.vp_order_manager), titleList.toTypedArray())
    }


    override fun changeSkin() {

    }
}
