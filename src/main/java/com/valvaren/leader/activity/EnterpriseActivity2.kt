/*
 * Opens a pager of EnterpriseFragment2 pages, one per NewClubUnion in the enterprises intent
 * extra, with a sliding tab bar titled by each item's name, and starts at the index extra. The
 * fragments are created once in onCreate, and the same list backs both the adapter and
 * getMEnterpriseFragments. onNewIntent only swaps the stored intent; enterpriseList and index are
 * lazy and were already read in onCreate, so the pages stay as first built.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valvaren.leader.fragment.EnterpriseFragment2
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.ClubArticle
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.tablayout.SlidingTabLayout

class EnterpriseActivity2 : BaseActivity() {
    override fun changeSkin() {
    }

    /**
     * A missing extra makes the non-null cast throw when onCreate first reads it.
     */
    val enterpriseList by lazy { intent.getSerializableExtra("enterprises") as ArrayList<NewClubUnion> }
    val index by lazy { intent.getIntExtra("index", 0) }

    private val mEnterpriseFragments = ArrayList<EnterpriseFragment2>()
    fun getMEnterpriseFragments():List<EnterpriseFragment2>{
        return mEnterpriseFragments
    }
    private var bean: ClubArticle? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise2)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        for (enterprise in enterpriseList){
            val fragment = EnterpriseFragment2.newInstance(enterprise)
            mEnterpriseFragments.add(fragment)
        }
        val vp = findViewById<ViewPager>(R.id.vp)
        vp.adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): EnterpriseFragment2 {
                return mEnterpriseFragments[position]
            }

            override fun getCount(): Int {
                return mEnterpriseFragments.size
            }

            override fun getPageTitle(position: Int): String {
                return enterpriseList[position].name
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // 不调用父类实现，页面不会被销毁
            }

            // POSITION_NONE makes any notifyDataSetChanged treat every page as changed.
            override fun getItemPosition(obj: Any) = POSITION_NONE
        }
        val tab = findViewById<SlidingTabLayout>(R.id.tab)
        tab.setViewPager(vp)
        vp.offscreenPageLimit = 3
        // Set after the adapter is attached, so the pager can open on that page.
        vp.currentItem = index
    }
}
