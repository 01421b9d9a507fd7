/*
 * Shows a swipeable, tabbed set of article list pages, one page per title in enterpriseList.
 * onCreate builds one ArticleListFragment per title and hands them to a FragmentPagerAdapter. The
 * adapter takes its count from the fragment list and each page title from enterpriseList at the
 * same position. It then binds the tab strip to the pager and opens the page named by the "index"
 * extra.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.valvaren.leader.fragment.ArticleListFragment
import com.valvaren.leader.obj.ClubArticle
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.NoScrollViewPager
import com.valvaren.leader.views.tablayout.SlidingTabLayout

class HyxhActivity : BaseActivity() {
    val enterpriseList by lazy {
        mutableListOf(
                "中国绿色建筑促进会",
                "企业标准领跑者",
                "中国工程建设标准化协会",
                "中国环保产业协会",
                "中国印刷技术协会",
                "中国医药创新促进会"
        )
    }
    private var bean: ClubArticle? = null
    /**
     * Computed once, on first access, from the current intent; a missing extra gives 0, the first
     * tab.
     */
    val index by lazy {
        intent.getIntExtra("index", 0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hyxh)


        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        // The title count alone decides how many pages exist, six here, and every page gets the
        // same argument "0".
        for (i in 0.until(enterpriseList.size)) {
            val item = ArticleListFragment.newInstance("0")
            mEnterpriseFragments.add(item)
        }

        findViewById<NoScrollViewPager>(R.id.hyxh_vp_parent).adapter = object :
                FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): ArticleListFragment {
                return mEnterpriseFragments[position]
            }

            override fun getCount(): Int {
                return mEnterpriseFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return enterpriseList[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                // Pages are kept; nothing is destroyed
            }

            // POSITION_NONE makes the pager treat every page as changed whenever the data set is
            // reported changed.
            override fun getItemPosition(`object`: Any): Int {
                return PagerAdapter.POSITION_NONE
            }
        }
        findViewById<SlidingTabLayout>(R.id.hyxh_tab_parent).setViewPager(findViewById<NoScrollViewPager>(R.id.hyxh_vp_parent))

        // Keeps three pages on each side of the current one alive, so from tab 0, pages 1 to 3 are
        // already built.
        findViewById<NoScrollViewPager>(R.id.hyxh_vp_parent).offscreenPageLimit = 3
        findViewById<NoScrollViewPager>(R.id.hyxh_vp_parent).currentItem = index

    }

    override fun changeSkin() {

    }

    /**
     * Its size must equal enterpriseList's, because getPageTitle indexes that list with the same
     * position.
     */
    val mEnterpriseFragments = mutableListOf<ArticleListFragment>()

}
