/*
 * Builds the home screen: search and QR scan buttons, a send button for publishers, a top banner,
 * and a tab strip bound to a ViewPager of child fragments. initView adds the two fixed tabs first.
 * If the Hawk cache under "domain_list" holds domains, it builds the remaining tabs from it at
 * once and refreshes the cache from the server. Otherwise it waits for the server list and builds
 * the tabs from that. fragments and titleList are parallel lists that setFragment appends to and
 * hands to the pager adapter. The banner loads on its own request and hides its container when
 * there are no top items.
 */
package com.valvaren.leader.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.SendActivity
import com.valvaren.leader.adapter.MyFragmentPagerAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.DomainModel
import com.valvaren.leader.obj.Domain
import com.valvaren.leader.obj.DomainNotesBean
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.Note
import com.valvaren.leader.parser.ParserMyDomains
import com.valvaren.leader.qking.R
import com.valvaren.leader.qrcode.QrCodeActivity
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.LogUtil
import com.valvaren.leader.utils.TaskBase
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.tablayout.SlidingTabLayout
import com.valvaren.leader.views.tablayout.listener.OnTabSelectListener
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.fragment_new_home.*

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class NewHomeFragment : BaseFrag() {

    /**
     * Index of the page last selected in the pager, updated by the page change listener in
     * setFragment; starts at 0, the first fixed tab.
     */
    private var currentPage: Int = 0
    /**
     * Pager pages in the same order as titleList: the page at index i is shown under titleList[i],
     * so both lists must always grow together.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titleList: ArrayList<String> = ArrayList()
    /**
     * Domains handed to SendActivity by gotoSendAct; they are attached to the intent only when the
     * list is non-empty.
     */
    var mMyDomains: java.util.ArrayList<Domain>? = java.util.ArrayList()

    /**
     * Lazy, so each fixed page is created once and reused; the "0" argument gives the recommended
     * tab the same page type that setFragment builds per domain id.
     */
    private val fragment1 by lazy { HomeSubFragment1.newInstance("0") }
    private val fragment2 by lazy { EnterprisePublishFragment.newInstance() }

    // Replaces the held domains with the parsed result
    private val mDomainsListener = TaskBase.OnTaskFinishListener { _, _, parser ->
        mMyDomains?.clear()
        mMyDomains?.addAll((parser as ParserMyDomains).mDomains)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_home
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        view_domain_search.setOnClickListener {
            //去搜索界面
            Util.goSearch(context, true, false)
        }

        view_domain_scan.setOnClickListener {
            //去扫码界面
            val i = Intent(context, QrCodeActivity::class.java)
            // Started for a result with request code 4, so the returning scan can be told apart
            // from the send screen's code 2.
            startActivityForResult(i, 4)
        }

        // The send button is shown and wired only for users flagged as publishers; for everyone
        // else it is removed from the layout.
        if (UserTool.mUser.isPulisher) {
            this.view_domain_send.visibility = View.VISIBLE
            view_domain_send.setOnClickListener {
                // When Util.needLogin returns true, the click stops here instead of opening the
                // send screen.
                if (Util.needLogin(context)) {
                    return@setOnClickListener
                }
                gotoSendAct(0)
            }
        } else {
            this.view_domain_send.visibility = View.GONE
        }
        // The two fixed tabs must be added before setFragment appends the domain tabs, so the
        // first domain tab sits at position 2.
        fragments.add(fragment1)
        fragments.add(fragment2)
        titleList.add("推荐")
        titleList.add("海内外资讯")

        // With a cached list, the network call only refreshes the cache (hasCash true), so a
        // changed server list appears the next time this view is built; with no cache, the network
        // result builds the tabs.
        val cacheData = Hawk.get<ArrayList<DomainModel>>("domain_list")
        if (cacheData == null || cacheData.isEmpty()) {
            netMyDomains(false)
        } else {
            setFragment(cacheData)
            netMyDomains(true)
        }
        netTopBanner()
    }

    private fun netTopBanner() {
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/circle/top/list")
                .addParams("partnerId", "1")
                .addParams("circle", "0")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                    }

                    override fun onResponse(response: String?, id: Int) {
                        // The banner items sit under the "data" key as a JSON object string, which
                        // Gson maps to DomainNotesBean.
                        val obj = JSONObject(response)
                        val type = object : TypeToken<DomainNotesBean>() {}.type
                        val json = obj.getString("data")
                        val bean = GsonProvider.fromJson<DomainNotesBean>(json, type)
                        // An absent or empty tops list hides the whole ll_content container rather
                        // than showing an empty banner.
                        if (bean != null && bean.tops != null && bean.tops.size > 0) {
                            ll_content.visibility = View.VISIBLE
                            home_banner?.setBannerData(R.layout.item_banner, bean.tops)
                            home_banner?.loadImage { _, _, view, position ->
                                val bannerImg = view?.findViewById<ImageView>(R.id.item_banner_img)
                                // Each item's image path is joined to a fixed host prefix; the
                                // default note picture is used both while loading and on failure.
                                GlideUtils.setRectImage(context, "http://203.0.113.20" + bean.tops[position].image, R.drawable.default_note_pic, R.drawable.default_note_pic, bannerImg)
                            }
                            home_banner.setOnItemClickListener { _, _, view, position ->

                                val note = Note().also {
                                    it.mTitle = bean.tops[position].title
                                    it.mAuthorNick = ""
                                    it.mDomain = "首页"
                                    it.mId = bean.tops[position].id
                                    it.mDomainId = 0
                                }
                                val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                                // HAS_PUBLISH is set on the class, not on the intent, so it is
                                // shared state and must be set before the detail page starts.
                                EnterpriseArticleContent.HAS_PUBLISH = false
                                intent.putExtra("data", note)
                                startActivity(intent)
                            }
                        } else {
                            ll_content.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Appends one HomeSubFragment1 per domain, keyed by its id, with the domain title as the tab
     * text; a null title throws. For example, two domains give four pages, at positions 0 to 3,
     * with the domains at 2 and 3. It only appends, so initView reaches it at most once.
     */
    private fun setFragment(list: MutableList<DomainModel>) {
        for (model: DomainModel in list) {
            titleList.add(model.title!!)
            fragments.add(HomeSubFragment1.newInstance(model.id))
        }
        // Tab clicks move the pager; setViewPager at the end binds the other direction, so swipes
        // update the selected tab.
        home_tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                home_viewpager.currentItem = position
            }
        })
        // The adapter receives the fragment and title lists only after every page has been
        // appended.
        val adapterStrongHome = MyFragmentPagerAdapter(childFragmentManager, fragments, titleList)
        home_viewpager.adapter = adapterStrongHome
        home_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPage = position

            }
        })
        home_tab?.setViewPager(home_viewpager, titleList.toTypedArray())
    }


    /**
     * Opens the send screen for the given domain id with request code 2; the send button passes 0.
     */
    fun gotoSendAct(domain: Long) {
        val intent = Intent((activity) as Context, SendActivity::class.java)
        intent.putExtra("domain", domain)
        if (mMyDomains != null && mMyDomains!!.size > 0) {
            intent.putExtra("domains", mMyDomains)
        }
        startActivityForResult(intent, 2)
    }


    private fun netMyDomains(hasCash: Boolean) {
        val getBuilder = OkHttpUtils.get()
                .url("http://203.0.113.10:8001/circles")
        // The session cookie is sent only when one is stored; otherwise the request goes out
        // without it.
        if (Http.mCookie != null) {
            getBuilder.addHeader("Cookie", Http.mCookie)
        }
        getBuilder.addParams("offset", "0")
                .addParams("count", "20")
                .addParams("partnerId", "1")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                    }

                    override fun onResponse(response: String, id: Int) {
                        val obj = JSONObject(response)
                        // Domains are the "circles" array inside the "data" object; offset 0 and
                        // count 20 ask for the first twenty.
                        val jsObj = obj.getJSONObject("data")
                        val type = object : TypeToken<List<DomainModel>>() {}.type
                        val json = jsObj.getString("circles")
                        val list = GsonProvider.fromJson<MutableList<DomainModel>>(json, type)
                        // A null or empty list leaves both the cache and the tabs untouched.
                        if (list == null || list.isEmpty()) {
                            return
                        } else {
                            for (model: DomainModel in list) {
                                // The domain with id "1644" is dropped before caching and display.
                                // The break ends the loop right after the removal, so only the
                                // first match is removed and iteration never continues over the
                                // changed list.
                                if (model.id == "1644") {
                                    list.remove(model)
                                    break
                                }
                            }
                            // The filtered list is cached for the next start, even when the tabs
                            // were already built from an older cache.
                            Hawk.put("domain_list", list)
                            if (!hasCash) {
                                setFragment(list)
                            }
                        }
                    }

                })

    }

    /**
     * Runs the base lazy load, then resets the host activity's status bar to dark text; the host
     * must be a MainActivity or the cast throws.
     */
    override fun lazyLoad() {
        super.lazyLoad()

        (activity as MainActivity).bar.reset().statusBarDarkFont(true).init();
    }


    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): NewHomeFragment {
            val args = Bundle()
            val fragment = NewHomeFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * 事件处理方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {

    }
}
