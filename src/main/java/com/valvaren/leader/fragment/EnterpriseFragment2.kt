/*
 * Shows a club or enterprise home page built from the NewClubUnion passed in through the
 * fragment's arguments. initView first reads that object, then loads the banner and service images
 * with Glide. It then sets up the horizontal goods list and sends two independent GET requests:
 * one for the newest club article and one for the club's goods. The article response stores its
 * first item in bean, which the article row's click handler reads later. The goods response fills
 * the adapter or hides the shop section. Each section row opens EnterpriseArticleDetailActivity
 * with an Article assembled from mArticle or bean, goods open ReadActivity, and the phone row
 * opens the dialer.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.ReadActivity
import com.valvaren.leader.adapter.ClubGoodAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.ClubArticle
import com.valvaren.leader.obj.ClubArticleData
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.roundImageView.RoundedImageView
import com.permissionx.guolindev.PermissionX
import com.tbruyelle.rxpermissions2.RxPermissions

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EnterpriseFragment2 : BaseFrag() {

    companion object {
        /**
         * Stores the object under the key "article", which is the key initView reads back, so the
         * two must stay in step.
         */
        fun newInstance(article: NewClubUnion): EnterpriseFragment2 {
            val fragment = EnterpriseFragment2()
            val bundle = Bundle()
            bundle.putSerializable("article", article)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Filled once in initView from the arguments. It stays null when the fragment has no
     * arguments, and netClubPageGoods then returns without sending a request.
     */
    private var mArticle: NewClubUnion? = null
    /**
     * Holds the first article from netGetArticles' response. It is null until that asynchronous
     * response arrives and stays null if the response has no articles.
     */
    private var bean: ClubArticle? = null

    private var mGoodAdapter: ClubGoodAdapter? = null
    private var mRootView: View? = null

    private var rxPermissions: RxPermissions? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_hdzy
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            // Expects the bundle written by newInstance; the non-null cast requires the "article"
            // entry to be present whenever arguments exist.
            mArticle = arguments!!.getSerializable("article") as NewClubUnion
        }
        // EnterpriseActivity2 has its own title row with 返回, so the layout's back row is hidden here.
        (view.findViewById<View>(R.id.back).parent as View).visibility = View.GONE
        // adsImageUrl is treated as a path relative to the image host and appended as is, with no
        // separator added.
        Glide.with(this).load("http://203.0.113.10" + mArticle?.adsImageUrl).into(requireView().findViewById<View>(R.id.banner) as ImageView)
        // The image path is stored wrapped in two characters on each side
        Glide.with(this).load("http://203.0.113.10" + mArticle?.repairIntro?.takeIf { it.length >= 4 }?.run { substring(2, length - 2) })
            .apply(RequestOptions().placeholder(R.mipmap.shfw))
            .into(requireView().findViewById<View>(R.id.enterprise_home_sh_img) as RoundedImageView)
        // The adapter must exist before netClubPageGoods, because its response calls
        // setNewInstance on mGoodAdapter.
        initAdapter()
        // The two requests run concurrently and their callbacks may arrive in either order; each
        // one touches only its own section of the page.
        netGetArticles()
        netClubPageGoods()
        // The nullable cast and the safe call let a layout without this row pass silently, with no
        // listener attached.
        val layout = requireView().findViewById<View>(R.id.enterprise_home_yw_layout) as LinearLayout?
        layout?.setOnClickListener {
            // HAS_PUBLISH and HIDE_AD are static fields, so every detail launch in this file
            // resets them before startActivity; a value left by another screen would otherwise
            // carry over.
            EnterpriseArticleContent.HAS_PUBLISH = false
            val detailIntent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            // The Article is only a carrier for the detail screen: the title is fixed, author icon
            // and nick come from the company, and the body is bizIntro.
            val article = Article()
            article.clubId = mArticle?.id
            article.mTitle = "业务简介"
            article.mAuthorIcon = mArticle?.icon
            article.mAuthorNick = mArticle?.companyName
            article.mDate = mArticle?.createTime!!
            article.mContent = mArticle?.bizIntro
            // Every club-page detail launch here uses 11111, while goods opened in initAdapter use
            // 11113.
            article.mDomainId = 11111
            detailIntent.putExtra("data", article)
            EnterpriseArticleDetailActivity.HIDE_AD = 1
            startActivity(detailIntent)
        }

        val displayLayout = requireView().findViewById<View>(R.id.enterprise_home_display_layout) as LinearLayout?
        displayLayout?.setOnClickListener {
            val displayIntent = Intent(activity, DisplayActivity::class.java)
            // Passes the display field straight through as the extra "display_imgs", without any
            // check or conversion.
            displayIntent.putExtra("display_imgs", mArticle?.display!!)
            startActivity(displayIntent)
        }

        // 关于我们
        val usLayout = requireView().findViewById<View>(R.id.enterprise_home_us_layout) as LinearLayout?
        usLayout?.setOnClickListener {
            EnterpriseArticleContent.HAS_PUBLISH = false
            val detailIntent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            val article = Article()
            article.clubId = mArticle?.id
            article.mTitle = "关于我们"
            article.mAuthorIcon = mArticle?.icon
            article.mAuthorNick = mArticle?.companyName
            article.mDate = mArticle?.createTime!!
            article.mContent = mArticle?.aboutWe
            article.mDomainId = 11111
            detailIntent.putExtra("data", article)
            EnterpriseArticleDetailActivity.HIDE_AD = 1
            startActivity(detailIntent)
        }

        // 文章
        val articleLayout = requireView().findViewById<View>(R.id.enterprise_home_article_layout) as RelativeLayout?
        articleLayout?.setOnClickListener {
            if (bean == null) return@setOnClickListener
            EnterpriseArticleContent.HAS_PUBLISH = false
            val detailIntent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            val article = Article()
            article.clubId = mArticle?.id
            // Unlike the other rows, title, date and body come from the fetched bean; only the
            // club id, icon and nick come from mArticle.
            article.mTitle = bean?.title
            article.mAuthorIcon = mArticle?.icon
            article.mAuthorNick = mArticle?.companyName
            // This needs bean to have been filled by netGetArticles. Until that response arrives
            // bean is null, and the tap does nothing.
            article.mDate = bean?.createTime!!
            article.mContent = bean?.body
            article.mDomainId = 11111
            detailIntent.putExtra("data", article)
            EnterpriseArticleDetailActivity.HIDE_AD = 1
            startActivity(detailIntent)
        }

        val wxsmLayout = requireView().findViewById<View>(R.id.enterprise_home_wxsm_layout) as LinearLayout?
        wxsmLayout?.setOnClickListener {
            EnterpriseArticleContent.HAS_PUBLISH = false
            val detailIntent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            val article = Article()
            article.clubId = mArticle?.id
            article.mTitle = "维修说明与预约"
            article.mAuthorIcon = mArticle?.icon
            article.mAuthorNick = mArticle?.companyName
            article.mDate = mArticle?.createTime!!
            // Uses the full repairIntro text as the body, while initView trims two characters from
            // each end of the same field to get the service image path.
            article.mContent = mArticle?.repairIntro
            article.mDomainId = 11111
            detailIntent.putExtra("data", article)
            EnterpriseArticleDetailActivity.HIDE_AD = 1
            startActivity(detailIntent)
        }

        val wxyyLayout = requireView().findViewById<View>(R.id.enterprise_home_wxyy_layout) as LinearLayout?
        wxyyLayout?.setOnClickListener {
            EnterpriseArticleContent.HAS_PUBLISH = false
            val detailIntent = Intent(activity, EnterpriseArticleDetailActivity::class.java)
            val article = Article()
            article.clubId = mArticle?.id
            article.mTitle = "维修预约"
            article.mAuthorIcon = mArticle?.icon
            article.mAuthorNick = mArticle?.companyName
            article.mDate = mArticle?.createTime!!
            // Same structure as the rows above, with repairReservation as the body.
            article.mContent = mArticle?.repairReservation
            article.mDomainId = 11111
            detailIntent.putExtra("data", article)
            EnterpriseArticleDetailActivity.HIDE_AD = 1
            startActivity(detailIntent)
        }

        val tellLayout = requireView().findViewById<View>(R.id.enterprise_home_tell_layout) as LinearLayout?
        tellLayout?.setOnClickListener {
            // Dialing opens the dialer directly, as it needs no permission.
            tell()
        }
    }

    /**
     * Builds the goods adapter and its click handling, then attaches it to the RecyclerView with a
     * horizontal LinearLayoutManager.
     */
    private fun initAdapter() {
        mGoodAdapter = ClubGoodAdapter()
        mGoodAdapter?.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val goodIntent = Intent(activity, ReadActivity::class.java)
                val article = Article()
                // If getItem returns null, run is skipped and an empty Article is still sent to
                // ReadActivity.
                val good = mGoodAdapter?.getItem(i)
                good?.run {
                    article.mTitle = title
                    article.mAuthorIcon = img
                    article.mAuthorNick = name
                    // Every good gets the same fixed timestamp literal, whatever the item holds.
                    article.mDate = 1518019200000L
                    article.mContent = detail
                    article.mImg = detailImage
                    article.mDomainId = 11113
                }
                goodIntent.putExtra("data", article)
                startActivity(goodIntent)
            }
        })
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        // The safe calls tolerate a layout without enterprise_home_shop; the list then stays
        // unattached.
        requireView().findViewById<RecyclerView>(R.id.enterprise_home_shop)?.layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.enterprise_home_shop)?.adapter = mGoodAdapter
    }

    /**
     * Requests the club's goods with source=1 and the club id, then shows or hides the shop list
     * and its title depending on the result.
     */
    private fun netClubPageGoods() {
        if (mArticle == null) return
        OkHttpUtils
            .get()
            .url("http://203.0.113.20:8001/newunionclub/goods")
            .addParams("source", "1")
            .addParams("clubId", mArticle?.id)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    // The response can arrive after the fragment's view is destroyed. requireView
                    // would throw in that case, so the callback stops here.
                    if (view == null) return
                    // The anonymous TypeReference keeps the generic type, so data is parsed as a
                    // list of NewClubGood rather than as raw JSON objects.
                    val article = JSON.parseObject<NetResult<List<NewClubGood>>>(
                        response,
                        object : TypeReference<NetResult<List<NewClubGood>>>() {}
                    )
                    val data = article?.data
                    // A null or empty list, for example data: [], hides both the RecyclerView and
                    // its heading, and the adapter is left untouched.
                    if (data == null || data.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.enterprise_home_shop)?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.enterprise_home_shop_title)?.visibility = View.GONE
                        return
                    }
                    requireView().findViewById<RecyclerView>(R.id.enterprise_home_shop)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.enterprise_home_shop_title)?.visibility = View.VISIBLE
                    // setNewInstance makes the adapter use this list as its data and refreshes the
                    // whole list.
                    mGoodAdapter?.setNewInstance(data as MutableList<NewClubGood>)
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }

    /**
     * Asks for the listed permissions through PermissionX. When all are granted it dials.
     * Otherwise a non-cancelable dialog offers to ask again or to give up.
     */
    internal fun requestPermissions() {
        PermissionX.init(requireActivity())
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    tell()
                } else {
                    AlertDialog.Builder(activity!!)
                        .setPositiveButton(R.string.button_allow) { di, _ ->
                            di.dismiss()
                            // Re-runs the whole request, so the dialog can repeat until every
                            // permission is granted or the user taps deny.
                            requestPermissions()
                        }
                        .setNegativeButton(R.string.button_deny) { di, _ ->
                            di.dismiss()
                        }
                        .setCancelable(false)
                        .setMessage(resources.getString(R.string.permission_denied))
                        .show()
                }
            }
    }

    /**
     * Does nothing without a non-empty supportPhone. For supportPhone 123 the URI is tel:123, and
     * ACTION_DIAL only fills in the dialer rather than placing the call.
     */
    internal fun tell() {
        if (mArticle != null && !mArticle!!.supportPhone.isNullOrEmpty()) {
            val phoneCallIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mArticle!!.supportPhone}"))
            // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task rather than in this app's
            // task.
            phoneCallIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(phoneCallIntent)
        }
    }

    // 加载信息
    private fun netGetArticles() {
        // offset 0 with count 1 asks only for the newest article, which fills the single article
        // row on this page.
        OkHttpUtils
            .get()
            .url("http://203.0.113.20:8001/club/new/articles")
            .addParams("clubId", mArticle?.id)
            .addParams("offset", "0")
            .addParams("count", "1")
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    if (view == null) return
                    val article = JSON.parseObject<NetResult<ClubArticleData>>(response, object : TypeReference<NetResult<ClubArticleData>>() {})
                    // Any missing level, or an empty list, hides the article heading and row. bean
                    // then stays null, so the row's click handler keeps returning early.
                    if (article == null || article.data == null || article.data!!.articles == null || article.data!!.articles!!.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.enterprise_article_title).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.enterprise_home_article_layout).visibility = View.GONE
                        return
                    }
                    bean = article.data!!.articles!![0]
                    // image can hold several comma-separated paths; only the first one is shown.
                    // For example, a.jpg,b.jpg yields a.jpg, and a null or empty image yields an
                    // empty path appended to the host.
                    val img = if (bean?.image != null && bean?.image!!.isNotEmpty()) bean?.image!!.split(",").run {
                        if (isNotEmpty()) get(0) else bean?.image!!
                    } else ""
                    Glide.with(context!!)
                        .load("http://203.0.113.10" + img)
                        .into(requireView().findViewById<View>(R.id.enterprise_home_article_img) as RoundedImageView)
                    // The title comes from the same bean that the article row's click handler
                    // later sends to the detail screen.
                    requireView().findViewById<TextView>(R.id.enterprise_home_article_title).text = bean?.title
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                }
            })
    }
}
