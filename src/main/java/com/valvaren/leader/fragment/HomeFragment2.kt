/*
 * Shows a home screen whose first pager holds one article page per circle, loaded from the user's
 * circle list with a home entry of id 0 put in front. A second tab row switches to a people pager,
 * which is built from the same list the first time it is opened after the list has loaded. One
 * sliding tab strip is shared and is rebound to whichever pager is visible. mPosition and
 * mCircleId hold the selected circle; both pagers and the strip update them, and they carry the
 * selection across a switch and into the send screen.
 */
package com.valvaren.leader.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.activity.JoinFieldActivity
import com.valvaren.leader.activity.MainActivity2
import com.valvaren.leader.activity.SendActivity
import com.valvaren.leader.adapter.ArticlePagerAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.TabEntity
import com.valvaren.leader.model.bean.Circles
import com.valvaren.leader.model.bean.MyCircle
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.Domain
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.qking.R
import com.valvaren.leader.qrcode.QrCodeActivity
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.ZViewPager
import com.valvaren.leader.views.tablayout.CommonTabLayout
import com.valvaren.leader.views.tablayout.SlidingTabLayout
import com.valvaren.leader.views.tablayout.listener.CustomTabEntity
import com.valvaren.leader.views.tablayout.listener.OnTabSelectListener

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment2 : BaseFrag() {

    private var mSlideTab: SlidingTabLayout? = null
    /**
     * Stays null until the circle request succeeds; after that, index 0 is the home entry, so a
     * page position in either pager equals its index here.
     */
    private var mCircleList: MutableList<Circles>? = null
    private var mViewPager: ViewPager? = null
    private var mViewPager2: ViewPager? = null
    var mPagerList: ZViewPager? = null

    private var mSubTab: CommonTabLayout? = null

    private val mSubTitles = ArrayList<String>()
    private val mSubTabEntities = ArrayList<CustomTabEntity>()

    /**
     * True while the people pager is shown; a tap on the strip moves this pager instead of the
     * article one.
     */
    private var isAuthorPage: Boolean = false

    /**
     * Empty until the first switch to the people tab after the list has loaded; once filled, the
     * author adapter is in place and later switches only rebind.
     */
    private val mAuthorListFragments = ArrayList<Fragment>()

    /**
     * Starts at 0, which is the id of the prepended home entry, so the send screen gets 0 until
     * another circle is picked.
     */
    private var mCircleId: Long? = 0L

    /**
     * Index shared by both pagers, so switching tabs reopens the same circle.
     */
    private var mPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_home2
    }

    override fun initView(view: View?, bundle: Bundle?) {

        // The response handler uses mViewPager and mSlideTab, which are assigned further down in
        // this method.
        netGetMyCircles()

        // The avatar URL is the fixed host plus the user's icon path; default_head is passed for
        // both drawable arguments.
        GlideUtils.setCircleImage(
            activity!!,
            "http://203.0.113.10" + UserTool.mUser.mIcon,
            R.drawable.default_head,
            R.drawable.default_head,
            view?.findViewById(R.id.home_head)
        )

        mViewPager = view?.findViewById(R.id.home_vp)
        mViewPager2 = view?.findViewById(R.id.home_vp2)
        mPagerList = view?.findViewById(R.id.viewpager_list2)
        mPagerList?.setFlyTime(250)
        mSlideTab = view?.findViewById(R.id.home_tab_slide)

        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Pages exist only after an adapter has been built from mCircleList, so the list
                // is set by the time a page can be selected.
                mCircleId = mCircleList?.get(position)!!.id

                mPosition = position
            }

        })

        mViewPager2?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mCircleId = mCircleList?.get(position)!!.id
                mPosition = position
            }

        })

        mSlideTab?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mPosition = position
                mCircleId = mCircleList?.get(position)!!.id

                // The strip is bound to one pager at a time, so the tap is forwarded to the pager
                // that is currently visible.
                if (isAuthorPage) {
                    mViewPager2?.currentItem = position
                } else {
                    mViewPager?.currentItem = position
                }

            }

            override fun onTabReselect(position: Int) {

            }
        })

        initTab(view)

        view?.findViewById<ImageView>(R.id.home_add)!!.setOnClickListener {
            startActivity(Intent(activity, JoinFieldActivity::class.java))
        }
    }

    private fun initTab(view: View?) {
        view?.findViewById<ImageView>(R.id.camera_iv)?.setOnClickListener {
            val intent = Intent(activity, SendActivity::class.java)
            val bundle = Bundle()
            // Sends the selected circle's id, or 0 on the home page.
            bundle.putLong("domain", mCircleId!!)

            val domains = ArrayList<Domain>()
            // The circle list goes along only once it has loaded; each entry is copied into a
            // Domain marked open.
            if (mCircleList != null && !mCircleList!!.isEmpty()) {
                for (it in mCircleList!!) {
                    val domain = Domain()
                    domain.mIcon = it.icon
                    domain.mId = it.id
                    domain.mOpen = true
                    domain.mName = it.title
                    domains.add(domain)
                }
                bundle.putSerializable("domains", domains)
            }

            intent.putExtras(bundle)

            startActivity(intent)
        }

        view?.findViewById<ImageView>(R.id.qr_iv)?.setOnClickListener {
            val intent = Intent(activity, QrCodeActivity::class.java)
            // Started through the host activity with request code 4, so the result goes to that
            // activity's onActivityResult, not to this fragment.
            activity?.startActivityForResult(intent, 4)
        }

        view?.findViewById<ImageView>(R.id.search_iv)?.setOnClickListener {
            Util.goSearch(activity, true, false)
        }

        mSubTab = view?.findViewById(R.id.home_tab_sub)

        mSubTitles.add("文章")
        mSubTitles.add("人物")
        for (tab in mSubTitles.listIterator()) {
            mSubTabEntities.add(TabEntity(0, 0, tab))
        }
        mSubTab?.setTabData(mSubTabEntities)
        mSubTab?.currentTab = 0
        mSubTab?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Position 0 is the article tab and 1 is the people tab, in the order the titles
                // were added above.
                if (position == 0) {
                    isAuthorPage = false

                    mViewPager2?.visibility = View.GONE
                    mViewPager?.visibility = View.VISIBLE
                    if (mCircleList != null) {
                        // The titles come from mCircleList in the same order the article adapter
                        // was built, so strip index and page index match.
                        mSlideTab?.setViewPager(mViewPager, mCircleList!!.map { it.title }.toTypedArray())
                    }
                    // Restoring mPosition on both the strip and the pager keeps the selected
                    // circle, e.g. circle 2 picked on the people tab stays at 2 here.
                    mSlideTab?.currentTab = mPosition
                    mViewPager?.currentItem = mPosition

                } else {
                    mViewPager?.visibility = View.GONE
                    mViewPager2?.visibility = View.VISIBLE

                    isAuthorPage = true

                    // If the list has not loaded, only visibility changes and the people pager
                    // stays without an adapter.
                    if (mCircleList != null) {
                        // Author pages are built lazily on first switch
                        if (mAuthorListFragments.isEmpty()) {
                            // mCircleList already has the home entry at the front, so the author
                            // pages also begin with id 0.
                            val mAuthorListTitles = ArrayList<String>()
                            for (it in mCircleList!!) {
                                mAuthorListTitles.add(it.title)

                                mAuthorListFragments.add(
                                    AuthorPagerFragment.newInstance(
                                        it.id.toString()
                                    )
                                )
                            }

                            val authorAdapter = ArticlePagerAdapter(
                                mAuthorListFragments,
                                mAuthorListTitles,
                                childFragmentManager
                            )

                            mViewPager2?.adapter = authorAdapter
                            // A limit equal to the list size keeps every page alive; with 5
                            // circles the limit is 5, so no author page is destroyed while paging.
                            mViewPager2?.offscreenPageLimit = mCircleList!!.size

                            // The one slide-tab strip is rebound to the author pager here; the
                            // article branch rebinds it to the article pager.
                            mSlideTab?.setViewPager(mViewPager2, mAuthorListTitles.toTypedArray())
                            mSlideTab?.textBold
                            mSlideTab?.currentTab = mPosition
                        } else {
                            // Later switches reuse the existing adapter and only rebind the strip
                            // and restore the position.
                            mSlideTab?.setViewPager(mViewPager2, mCircleList!!.map { it.title }.toTypedArray())
                            mSlideTab?.currentTab = mPosition
                            mViewPager2?.currentItem = mPosition
                        }
                    }

                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    /**
     * The cast requires the host to be MainActivity2; otherwise it throws ClassCastException.
     */
    override fun lazyLoad() {
        super.lazyLoad()

        (activity as MainActivity2).bar.reset()
            .statusBarDarkFont(true)
            .init()
    }

    private fun netGetMyCircles() {
        // Asks for up to 500 circles from offset 0 in a single request.
        OkHttpUtils.get().url("http://203.0.113.11:8001/mycircles")
            .addParams("offset", "0")
            .addParams("count", "500")
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    // The TypeReference keeps the generic NetResult<MyCircle> type, so data is
                    // parsed as MyCircle.
                    val result = JSON.parseObject<NetResult<MyCircle>>(
                        response,
                        object : TypeReference<NetResult<MyCircle>>() {}
                    )

                    val circles = ArrayList<String>()
                    // The list from the response is stored and then changed in place by the insert
                    // below.
                    mCircleList = (result.data as MyCircle).circles
                    // Home tab is prepended with id 0
                    val z = Circles()
                    z.id = 0
                    z.title = "首页"
                    // Prepending moves every server circle up by one: a reply of [A, B] becomes
                    // [home(0), A, B], with A at position 1.
                    mCircleList?.add(0, z)

                    val fragments = ArrayList<Fragment>()
                    for (it in mCircleList!!) {
                        circles.add(it.title)
                        // Each page is created with its circle id as a string, the home page with
                        // "0".
                        fragments.add(ArticlePagerFragment.newInstance(it.id.toString()))
                    }

                    // 调用适配器显示组别名称
                    val articlePagerAdapter = ArticlePagerAdapter(
                        fragments,
                        circles,
                        childFragmentManager
                    )
                    mViewPager?.adapter = articlePagerAdapter
                    // Keeps all article pages alive, one per circle including the home page.
                    mViewPager?.offscreenPageLimit = mCircleList!!.size

                    mSlideTab?.setViewPager(mViewPager, circles.toTypedArray())
                    mSlideTab?.textBold
                    // The strip starts on the home tab; mPosition is not reset here.
                    mSlideTab?.currentTab = 0
                }

                // On failure only a toast is shown; mCircleList stays null, so the people tab
                // builds nothing and the send screen gets no domain list.
                override fun onError(call: Call, e: Exception, id: Int) {
                    context?.let {
                        Toast.makeText(it, "加载失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    companion object {
        /**
         * The argument bundle is empty; the fragment reads no arguments.
         */
        fun newInstance(): HomeFragment2 {
            val args = Bundle()

            val fragment = HomeFragment2()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * With ThreadMode.MAIN the event arrives on the main thread, but the body is empty, so it
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MsgEvent) {

    }
}
