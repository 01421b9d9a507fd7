/*
 * Shows one product passed in the launching intent, renders its detail images in stacked WebViews,
 * and adds it to a shopping cart through a POST request while a badge on the cart icon shows a
 * count. The count lives in mCurrentNum. It is seeded from the intent extra "shoppingCartNum",
 * raised by one on each successful add, replaced by the order screen's result under result code 5,
 * and zeroed by a MsgEvent with msgId 999 arriving over EventBus. onResume instead shows the
 * shared Constant.CURRENT_SHOPPING_CART_NUM, which the add path also raises. On back, the count
 * goes to the caller as result 5 under the same extra key.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valvaren.leader.adapter.ClubShopAdapter
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class EnterpriseProductDetailActivity : BaseActivity() {
    lateinit var mGoodAdapter: ClubShopAdapter

    /**
     * Read once, on first use, from the "product" parcelable extra. onCreate reads detailImage, so
     * a missing extra fails during creation rather than later.
     */
    private val mProduct: NewClubGood by lazy {
        intent?.getParcelableExtra<NewClubGood>("product")  ?:  throw TypeCastException("null cannot be cast to non-null type com.valvaren.leader.obj.NewClubGood")
    }

    private var mCurrentNum: Int = 0

    /**
     * The new intent is stored for later getIntent calls, but mProduct and mCurrentNum were
     * already read in onCreate, so the product and count shown stay the same.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun changeSkin() {}

    private val APP_CACAHE_DIRNAME = "/webcache"

    /**
     * Internal files directory plus "/webcache". initWeb uses it as both the database path and the
     * app cache path.
     */
    private val cacheDirPath: String by lazy {
        filesDir.absolutePath + APP_CACAHE_DIRNAME
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        // An absent extra gives 0, which hides the badge below.
        mCurrentNum = intent?.getIntExtra("shoppingCartNum", 0) ?: throw java.lang.NullPointerException()
        setContentView(R.layout.activity_enterprise_product_detail)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.enterprise_product_add_shopping_cart).setOnClickListener {
            gAddShoppingCartGood()
        }
        findViewById<LinearLayout>(R.id.enterprise_product_shopping_cart_layout).setOnClickListener {
            startActivityForResult(Intent(this, ConfirmOrderActivity::class.java), 5)
        }

        // This first touch of mQBadge creates it. It must come after setContentView because the
        // badge binds to a view looked up by id.
        if (mCurrentNum > 0) {
            mQBadge.setBadgeText(" $mCurrentNum ")
        } else {
            mQBadge.hide(false)
        }

        // detailImage holds comma-separated paths, each shown in its own WebView
        mProduct.detailImage?.let {
            // An empty string would split into [""] and load the bare host, so the check skips it.
            // For example, "/a.jpg,/b.jpg" gives two WebViews, each loading the host followed
            // directly by its path.
            if(it.isNotEmpty()){
                for(item in it.split(",")){
                    val webView = WebView(this)
                    initWeb(webView)
                    webView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    findViewById<LinearLayout>(R.id.enterprise_product_img_layout).addView(webView)
                    webView.loadUrl("http://203.0.113.10$item")
                }

            }
        }

    }

    override fun onStart() {
        // onStart runs on every return to the foreground but unregistering happens only in
        // onDestroy, and EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    /**
     * The settings are applied in order, so where one is assigned twice, the later value holds.
     */
    fun initWeb(webView: WebView){
        webView.settings.builtInZoomControls = true
        webView.settings.javaScriptEnabled = false
        webView.settings.domStorageEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView.settings.allowFileAccess = false
        webView.settings.setDatabaseEnabled(true)
        webView.settings.displayZoomControls = false
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.setAppCacheEnabled(true)//设置是否缓存
        webView.settings.databasePath = cacheDirPath
        webView.settings.setAppCachePath(cacheDirPath)//设置缓存的位置
        webView.settings.javaScriptEnabled = false
        webView.settings.javaScriptCanOpenWindowsAutomatically=false
        webView.settings.allowFileAccess = false
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.settings.setSupportMultipleWindows(true)

        webView.addJavascriptInterface(this, "init")
    }


    /**
     * Posts one unit (num "1") of the product, with the prices sent as strings. On success, both
     * the local and the shared counters rise before the badge is redrawn. On error, only a toast
     * appears and neither counter changes.
     */
    private fun gAddShoppingCartGood() {
        OkHttpUtils.post().url("http://203.0.113.20:8001/shopping/cart/add")
                .addParams("clubId", mProduct.clubId)
                .addParams("price", mProduct.price.toString())
                .addParams("goodsId", mProduct.id)
                .addParams("goodsName", mProduct.name)
                .addParams("num", "1")
                .addParams("originalPrice", mProduct.originalPrice.toString())
                .build().execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        Util.ShowToast(this@EnterpriseProductDetailActivity, "已加入购物车")
                        mCurrentNum++
                        Constant.CURRENT_SHOPPING_CART_NUM++
                        if (mCurrentNum > 0) {
                            mQBadge.setBadgeText(" $mCurrentNum ")
                        } else {
                            mQBadge.hide(false)
                        }

                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                        Util.ShowToast(this@EnterpriseProductDetailActivity, "加入购物车失败")
                    }

                })
    }

    /**
     * The badge is anchored to the top-end of the cart image frame and starts with empty text
     * until a count is set.
     */
    private val mQBadge: Badge by lazy {
        QBadgeView(this).bindTarget(findViewById<FrameLayout>(R.id.enterprise_product_shopping_cart_img_layout))
                .setBadgeBackground(ContextCompat.getDrawable(this, R.drawable.corner5_5_ec3d3d)).setBadgeGravity(Gravity.END or Gravity.TOP)
                .setBadgePadding(3f, true).setBadgeTextSize(8f, true)
                .setBadgeText("")
    }

    /**
     * Returns the count under result code 5, the same code and key that onActivityResult here
     * expects from the order screen.
     */
    override fun onBackPressed() {
        val intent = Intent().putExtra("shoppingCartNum", mCurrentNum)
        setResult(5, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded registration in onStart.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRedDot(showRedDot: MsgEvent) {
        // Only msgId 999 is handled; other ids are ignored. The shared Constant is not reset, so
        // the next onResume shows its value again.
        when (showRedDot.msgId) {
            999 -> {
                mCurrentNum = 0
                mQBadge.hide(false)
            }
        }

    }

    /**
     * Runs after onCreate and after each return, so the badge shows the shared count even where
     * mCurrentNum differs. For example, with an intent count of 2 and a shared count of 0, the
     * badge is hidden.
     */
    override fun onResume() {
        super.onResume()
        if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {
            mQBadge.setBadgeText(" ${Constant.CURRENT_SHOPPING_CART_NUM} ")
        } else {
            mQBadge.hide(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code is accepted as long as the result code is 5. A missing extra keeps the
        // current count.
        if (resultCode == 5) {
            mCurrentNum = data?.getIntExtra("shoppingCartNum", mCurrentNum) ?:  throw java.lang.NullPointerException()
            if (mCurrentNum > 0) {
                mQBadge.setBadgeText(" $mCurrentNum ")
            } else {
                mQBadge.hide(false)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
