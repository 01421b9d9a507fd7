/*
 * Builds a home screen whose fixed rows open an article detail screen, a display screen or the
 * phone dialer, above a horizontal strip of goods. Each article row sends a hard-coded articleId
 * and a circleId of "0". onCreate must set the layout before initAdapter, which looks up the
 * RecyclerView and creates mGoodAdapter. initAdapter must in turn run before netClubPageGoods,
 * which uses the adapter through !!. The goods list is built in code, and tapping a good copies
 * its fields into an Article that opens in ReadActivity.
 */
package com.valvaren.leader.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvaren.leader.adapter.ClubGoodAdapter
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.EnterpriseArticleContent
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.tbruyelle.rxpermissions2.RxPermissions

class EnterpriseHomeActivity : BaseActivity() {

    private var rxPermissions: RxPermissions? = null
    private var mGoodAdapter : ClubGoodAdapter ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏
        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_enterprise_home)

        // The order matters here: initAdapter finds views in the layout set above, and
        // netClubPageGoods dereferences mGoodAdapter with !!, so swapping these calls would throw.
        initAdapter()
        netClubPageGoods()

        findViewById<LinearLayout>(R.id.enterprise_home_yw_layout).setOnClickListener {
            val intent = Intent(this@EnterpriseHomeActivity, EnterpriseArticleDetailActivity::class.java)
            // HAS_PUBLISH is a static flag on EnterpriseArticleContent, so it is shared beyond
            // this screen. Each article row resets it to false just before starting the detail
            // screen, and the rows differ only in the articleId extra.
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "302632")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.enterprise_home_hz_layout).setOnClickListener {
            val intent = Intent(this@EnterpriseHomeActivity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "302633")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        //展示
        findViewById<LinearLayout>(R.id.enterprise_home_display_layout).setOnClickListener {
            // Unlike the article rows, this row passes no extras and leaves HAS_PUBLISH unchanged.
            val intent = Intent(this@EnterpriseHomeActivity, DisplayActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.enterprise_home_us_layout).setOnClickListener {
            val intent = Intent(this@EnterpriseHomeActivity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "302634")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.enterprise_home_article_layout).setOnClickListener {
            val intent = Intent(this@EnterpriseHomeActivity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "302635")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        //微信说明
        findViewById<LinearLayout>(R.id.enterprise_home_wxsm_layout).setOnClickListener {
            val intent = Intent(this@EnterpriseHomeActivity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "304393")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        //微信应用
        findViewById<LinearLayout>(R.id.enterprise_home_wxyy_layout).setOnClickListener {
            val intent = Intent(this@EnterpriseHomeActivity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("articleId", "302637")
            intent.putExtra("circleId", "0")
            startActivity(intent)
        }
        //联系我们
        findViewById<LinearLayout>(R.id.enterprise_home_tell_layout).setOnClickListener {
            tell()
        }
    }

    private fun initAdapter() {
        mGoodAdapter = ClubGoodAdapter()
        // The listener reads the tapped good by position. Only the field copying is guarded, so if
        // getItem returns null, an Article with its default fields is still sent.
        mGoodAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@EnterpriseHomeActivity, ReadActivity::class.java)
            val article = Article()
            var item = mGoodAdapter?.getItem(position)
            if (item != null) {
                article.mTitle = item?.title
                article.mAuthorIcon = item?.img
                article.mAuthorNick = item?.name
                // The date and the domain id are fixed and are the same for every good.
                article.mDate = 1518019200000
                article.mContent = item?.detail
                article.mImg = item?.detailImage
                article.mDomainId = 11113
            }

            // ReadActivity receives the Article under the key "data", and it is sent even when
            // nothing was copied into it.
            intent.putExtra("data", article)
            this@EnterpriseHomeActivity.startActivity(intent)
        }
        val manager = LinearLayoutManager(this)
        // Horizontal orientation lays the goods out in a single row that scrolls sideways.
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.enterprise_home_shop).layoutManager = manager
        findViewById<RecyclerView>(R.id.enterprise_home_shop).adapter = mGoodAdapter
    }

    private fun netClubPageGoods() {

        val clubGoods  = NewClubGood()
        var listGoodsTest : MutableList<NewClubGood> = ArrayList<NewClubGood>()
        // The good is added before its fields are set. This works because the list holds the same
        // object, so the assignments below still show up in it.
        listGoodsTest.add(clubGoods)
        clubGoods.name = "亲呼智能故事灯"
        clubGoods.brief = "无线AI智能语音控制儿童故事早教机"
        clubGoods.price = 488.0
        // setNewData replaces whatever the adapter held with this one-item list. Fields not set
        // above, such as title, img and detail, keep NewClubGood's defaults and reach ReadActivity
        // that way on tap.
        mGoodAdapter!!.setNewData(listGoodsTest)
        mGoodAdapter!!.loadMoreModule?.isEnableLoadMore = true
        mGoodAdapter!!.notifyDataSetChanged()
    }

    /**
     * This opens the dialer once every listed permission is granted. On any denial, a
     * non-cancelable dialog forces a choice: allow asks again, and deny closes this screen.
     * The contact row calls tell() directly, since the dialer needs no permission.
     */
    fun requestPermissions() {
        // The callback receives allGranted plus the granted and denied lists, but only allGranted
        // is checked. Choosing allow calls this method again, so the request can repeat any number
        // of times until every permission is granted or the user picks deny.
        PermissionX.init(this@EnterpriseHomeActivity)
                .permissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_PHONE_STATE)
                .request(RequestCallback { allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String> ->
                    if (allGranted) {
                        tell()
                    } else {
                        AlertDialog.Builder(this@EnterpriseHomeActivity)
                                .setPositiveButton(R.string.button_allow) { dialog: DialogInterface, which: Int -> requestPermissions() }
                                .setNegativeButton(R.string.button_deny) { dialog: DialogInterface, which: Int -> finish() }
                                .setCancelable(false)
                                .setMessage(resources.getString(R.string.permission_denied)).show()
                    }
                })
    }

    fun tell(){
        // ACTION_DIAL only fills the number into the dialer, and the user still has to place the
        // call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"))
        // NEW_TASK starts the dialer in its own task instead of on top of this activity's back
        // stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Skin changes have no effect on this screen.
     */
    override fun changeSkin() {}
    override fun onDestroy() {
        // This releases the immersion bar set up in onCreate before the base class finishes its
        // own teardown.
        if (mImmersionBar != null) mImmersionBar.destroy()
        super.onDestroy()
    }
}
