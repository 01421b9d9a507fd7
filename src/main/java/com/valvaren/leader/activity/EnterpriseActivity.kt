/*
 * Shows one organization's page, built from a NewClubUnion passed as the "article" extra. onCreate
 * reads that object once into mArticle, fills the header and images, wires the tap rows, and
 * starts two independent GET requests: one fills a horizontal goods list through mGoodAdapter, the
 * other fetches a single article into bean. Most rows copy fields of mArticle into a new Article
 * and open EnterpriseArticleDetailActivity; the article row reads bean instead. The phone row asks
 * for CALL_PHONE before tell opens the dialer.
 */
package com.valvaren.leader.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valvaren.leader.adapter.ClubGoodAdapter
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.ClubArticle
import com.valvaren.leader.obj.ClubArticleData
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.roundImageView.RoundedImageView
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.Serializable

import okhttp3.Call

class EnterpriseActivity : BaseActivity() {
    /**
     * Set in onCreate before any request starts; every click handler and both requests read its
     * fields at the moment they run.
     */
    private var mArticle: NewClubUnion? = null
    private var mRootView:View?= null
    private var rxPermissions: RxPermissions? = null
    /**
     * setIntent only changes what later getIntent calls return; onCreate is not run again, so
     * mArticle and the views keep the values read at creation.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }
    override fun changeSkin() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_hdzy)
        mArticle = intent?.getSerializableExtra("article") as NewClubUnion
        findViewById<TextView>(R.id.enterprise_title).text = mArticle?.name
        Glide.with(this).load("http://203.0.113.10" + mArticle?.adsImageUrl).into(findViewById<ImageView>(R.id.banner))
        // repairIntro is wrapped in two characters on each side; the image path is in between
        val intro = mArticle?.repairIntro
        // Example: an intro of "[[/a.png]]" (length 10) yields substring(2, 8) = "/a.png", which
        // is appended to the fixed host; an intro shorter than 4 characters, or null, gives Glide
        // a null model instead of a URL.
        Glide.with(this).load(if (intro != null && intro.length >= 4) "http://203.0.113.10" + intro.substring(2, intro.length - 2) else null).apply(RequestOptions().placeholder(R.mipmap.shfw))
                .into(findViewById<RoundedImageView>(R.id.enterprise_home_sh_img))
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // initAdapter has to run before netClubPageGoods, because the goods response hands its
        // list to mGoodAdapter; with the adapter still null, the ?. calls there would skip it. The
        // two requests then run at the same time, and their answers may arrive in either order.
        initAdapter()
        netClubPageGoods()
        netGetArticles()
        // Each fixed-text row follows the same steps: it clears
        // EnterpriseArticleContent.HAS_PUBLISH, copies the icon and company name from mArticle,
        // and picks one field of mArticle as the content. The rows differ only in title and
        // content field.
        findViewById<LinearLayout>(R.id.enterprise_home_yw_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                EnterpriseArticleContent.HAS_PUBLISH= false
                val intent = Intent(this@EnterpriseActivity, EnterpriseArticleDetailActivity::class.java)
                val article = Article()
                article.mTitle = "业务简介"
                article.mAuthorIcon = mArticle?.icon
                article.mAuthorNick = mArticle?.companyName
                // The !! requires mArticle.createTime to be non-null; a null value throws here
                // when the row is tapped.
                article.mDate = mArticle?.createTime!!
                article.mContent = mArticle?.bizIntro
                article.mDomainId = 11111
                intent.putExtra("data", article as Serializable)
                startActivity(intent)
            }
        })
        findViewById<LinearLayout>(R.id.enterprise_home_display_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@EnterpriseActivity, DisplayActivity::class.java)
                // The display value goes to DisplayActivity under "display_imgs"; the !! requires
                // it to be non-null when the row is tapped.
                intent.putExtra("display_imgs",mArticle?.display!!)
                startActivity(intent)
            }
        })
        findViewById<LinearLayout>(R.id.enterprise_home_us_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                EnterpriseArticleContent.HAS_PUBLISH= false
                val intent = Intent(this@EnterpriseActivity, EnterpriseArticleDetailActivity::class.java)
                val article = Article()
                article.mTitle = "关于我们"
                article.mAuthorIcon = mArticle?.icon
                article.mAuthorNick = mArticle?.companyName
                article.mDate = mArticle?.createTime!!
                article.mContent = mArticle?.aboutWe
                article.mDomainId = 11111
                intent.putExtra("data", article as Serializable)
                startActivity(intent)
            }
        })
        findViewById<RelativeLayout>(R.id.enterprise_home_article_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (bean == null) return
                EnterpriseArticleContent.HAS_PUBLISH= false
                val intent = Intent(this@EnterpriseActivity, EnterpriseArticleDetailActivity::class.java)
                val article = Article()
                // Unlike the other rows, the title, date and body come from bean, the article
                // fetched by netGetArticles; only the icon and nick still come from mArticle.
                article.mTitle = bean?.title
                article.mAuthorIcon = mArticle?.icon
                article.mAuthorNick = mArticle?.companyName
                // bean is set only by netGetArticles. Until its answer arrives, or after it fails,
                // bean is null and the tap does nothing.
                article.mDate = bean?.createTime!!
                article.mContent = bean?.body
                article.mDomainId = 11111
                intent.putExtra("data", article as Serializable)
                startActivity(intent)
            }
        })
        findViewById<LinearLayout>(R.id.enterprise_home_wxsm_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                EnterpriseArticleContent.HAS_PUBLISH= false
                val intent = Intent(this@EnterpriseActivity, EnterpriseArticleDetailActivity::class.java)
                val article = Article()
                article.mTitle = "维修说明与预约"
                article.mAuthorIcon = mArticle?.icon
                article.mAuthorNick = mArticle?.companyName
                article.mDate = mArticle?.createTime!!
                // The content is the raw repairIntro, still wrapped in the two characters on each
                // side that onCreate strips when it builds the image path.
                article.mContent = mArticle?.repairIntro
                article.mDomainId = 11111
                intent.putExtra("data", article as Serializable)
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.enterprise_home_wxyy_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                EnterpriseArticleContent.HAS_PUBLISH= false
                val intent = Intent(this@EnterpriseActivity, EnterpriseArticleDetailActivity::class.java)
                val article = Article()
                article.mTitle = "维修预约"
                article.mAuthorIcon = mArticle?.icon
                article.mAuthorNick = mArticle?.companyName
                article.mDate = mArticle?.createTime!!
                article.mContent = mArticle?.repairReservation
                article.mDomainId = 11111
                intent.putExtra("data", article as Serializable)
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.enterprise_home_tell_layout)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Dialing goes through the permission request, which calls tell only once
                // CALL_PHONE is granted.
                requestPermissions()
            }
        })
    }

    private fun initAdapter() {
        mGoodAdapter = ClubGoodAdapter()
        // A tap builds an Article for ReadActivity from the tapped NewClubGood. If getItem returns
        // null, the Article keeps its defaults and ReadActivity still opens.
        mGoodAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(this@EnterpriseActivity, ReadActivity::class.java)
                val article = Article()
                val item = mGoodAdapter?.getItem(position)
                if (item != null) {
                    article.mTitle = item.title
                    article.mAuthorIcon = item.img
                    article.mAuthorNick = item.name
                    // mDate and mDomainId are fixed values, the same for every goods item, and are
                    // not read from the item.
                    article.mDate = 1518019200000L
                    article.mContent = item.detail
                    article.mImg = item.detailImage
                    article.mDomainId = 11113L
                }
                intent.putExtra("data", article as Serializable)
                startActivity(intent)
            }
        })
        var layoutManager = LinearLayoutManager(this)
        // The goods scroll sideways inside the vertical page.
        layoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.enterprise_home_shop)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.enterprise_home_shop)?.adapter = mGoodAdapter
    }
    /**
     * Null until initAdapter runs in onCreate.
     */
    private var mGoodAdapter: ClubGoodAdapter? = null

    @Deprecated("已弃用")
    private fun netClubPageGoods() {
        // Without an mArticle there is no clubId to send, so no request is made.
        if (mArticle == null) {
            return
        }
        OkHttpUtils.get()
                .url("http://203.0.113.20:8001/newunionclub/goods")
                .addParams("clubId", mArticle?.id)
                .build()
                .execute(object : StringCallback() {
                    // Errors are ignored: the list and its heading keep whatever visibility the
                    // layout gives them.
                    override fun onError(call: Call, e: Exception, id: Int) {
                    }

                    override fun onResponse(response: String, id: Int) {
                        // The anonymous TypeReference subclass keeps the full generic type, so
                        // fastjson builds NewClubGood elements for data.
                        val head = JSON.parseObject<NetResult<List<NewClubGood>>>(response, object : TypeReference<NetResult<List<NewClubGood>>>() {

                        })
                        var data = head!!.data
                        // A null or empty list hides both the list and its heading. Any other
                        // result shows both and replaces the adapter's items.
                        if (data == null || data.isEmpty()) {
                            findViewById<RecyclerView>(R.id.enterprise_home_shop)?.setVisibility(View.GONE)
                            findViewById<TextView>(R.id.enterprise_home_shop_title)?.setVisibility(View.GONE)
                        } else {
                            findViewById<RecyclerView>(R.id.enterprise_home_shop)?.setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.enterprise_home_shop_title)?.setVisibility(View.VISIBLE)
                            mGoodAdapter?.setNewInstance(data as MutableList<NewClubGood>)
                            // Through ?., this is skipped when the adapter has no load-more
                            // module.
                            mGoodAdapter?.loadMoreModule?.isEnableLoadMore = true
                            mGoodAdapter?.notifyDataSetChanged()
                            // After 300 ms the page scrolls back to its top, once the newly shown
                            // list has been laid out inside the NestedScrollView.
                            findViewById<NestedScrollView>(R.id.enterprise_scroll).postDelayed(object : Runnable{
                                override fun run() {
                                    findViewById<NestedScrollView>(R.id.enterprise_scroll).scrollTo(0, 0)
                                }

                            },300)
                        }
                    }
                })
    }

    internal fun requestPermissions() {
        // Asks for CALL_PHONE. If it is granted, tell runs. If it is refused, a dialog whose allow
        // button calls this method again is shown, so the cycle repeats until the permission is
        // granted or deny is pressed.
        PermissionX.init(this)
                .permissions(Manifest.permission.CALL_PHONE)
                .request(object : RequestCallback {
                    override fun onResult(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
                        if (allGranted) {
                            tell()
                        } else {
                            AlertDialog.Builder(this@EnterpriseActivity)
                                    .setPositiveButton(R.string.button_allow, object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            dialog.dismiss()
                                            requestPermissions()
                                        }

                                    })
                                    .setNegativeButton(R.string.button_deny, object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            dialog.dismiss()
                                        }

                                    })
                                    .setCancelable(false)
                                    .setMessage(resources.getString(R.string.permission_denied))
                                    .show()
                        }

                    }


                })
    }
    internal fun tell() {
        // Nothing happens when there is no mArticle or when supportPhone is null or empty.
        if(mArticle==null) return
        if(mArticle!!.supportPhone.isNullOrEmpty()) return
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (mArticle?.supportPhone ?: "")))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
    private fun netGetArticles() {
        // offset 0 and count 1 request at most the first article for this clubId; only element 0
        // of the result is used.
        OkHttpUtils.get()
                .url("http://203.0.113.20:8001/club/new/articles")
                .addParams("clubId",mArticle?.id)
                .addParams("offset", "0")
                .addParams("count", "1")
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        val head = JSON.parseObject<NetResult<ClubArticleData>>(response, object : TypeReference<NetResult<ClubArticleData>>() {

                        })
                        // A missing body, missing data or empty list hides the article heading and
                        // row, so the tap target disappears and bean stays null.
                        if (head != null && head.data != null) {
                            if (head.data?.articles == null || head.data?.articles!!.isEmpty()) {
                                findViewById<TextView>(R.id.enterprise_article_title).setVisibility(View.GONE)
                                findViewById<RelativeLayout>(R.id.enterprise_home_article_layout).setVisibility(View.GONE)
                            } else {
                                val newList = head.data?.articles
                                val sublist = newList
                                bean = sublist!!.get(0)
                                var img = ""
                                // image may hold several comma-separated paths, and only the first
                                // one is used. Example: "/a.jpg,/b.jpg" gives "/a.jpg". A null or
                                // empty image leaves img as "".
                                if (bean?.image != null && bean?.image!!.length > 0) {
                                    var images = bean?.image!!.split(",")
                                    if (!images.isEmpty()) {
                                        img = images.get(0)
                                    } else {
                                        img = bean?.image!!
                                    }
                                }
                                // The answer may arrive after the activity is destroyed, and Glide
                                // refuses to start a load for a destroyed activity. Note that bean
                                // is already set at this point.
                                if (isDestroyed) return
                                Glide.with(this@EnterpriseActivity).load("http://203.0.113.10" + img).into(findViewById<RoundedImageView>(R.id.enterprise_home_article_img))
                                findViewById<TextView>(R.id.enterprise_home_article_title)?.text = bean?.title ?: ""
                            }
                        } else {
                            findViewById<TextView>(R.id.enterprise_article_title).setVisibility(View.GONE)
                            findViewById<RelativeLayout>(R.id.enterprise_home_article_layout).setVisibility(View.GONE)
                        }
                    }

                    // Errors are ignored: the article row keeps its layout state and bean stays
                    // null.
                    override fun onError(call: Call, e: Exception, id: Int) {
                    }
                })
    }

    /**
     * Holds the first article returned by netGetArticles and is read by the article row's tap
     * handler.
     */
    private var bean: ClubArticle? = null

}
