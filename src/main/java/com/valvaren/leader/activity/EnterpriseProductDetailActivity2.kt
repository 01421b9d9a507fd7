/*
 * Shows one product's detail images and lets the user buy it. The product comes in as the
 * parcelable "product" extra and the starting cart count as "shoppingCartNum". Each
 * comma-separated detail-image path is loaded into its own WebView, and the WebViews are stacked
 * in a vertical layout. The buy button posts the product to a cart endpoint, then opens
 * ConfirmOrderActivity. mCurrentNum is raised on each successful add, refreshed from that screen's
 * result, and handed back to the caller with result code 5 on back.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import com.valvaren.leader.adapter.ClubShopAdapter
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R

import kotlinx.android.synthetic.main.activity_enterprise_product_detail.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class EnterpriseProductDetailActivity2 : BaseActivity(){
    lateinit var mGoodAdapter: ClubShopAdapter
    /**
     * Cart item count passed between screens; starts from the incoming extra, or 0 when the extra
     * is absent.
     */
    var mCurrentNum: Int = 0


    /**
     * Read on first access, which is in onCreate. Later intents never change it. Casting null to
     * the non-null type throws, so the "product" extra must be present.
     */
    private val mProduct by lazy {
        intent?.getParcelableExtra<NewClubGood>("product") as NewClubGood
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later getIntent() calls see the new intent, but an already-read mProduct keeps the old
        // product.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        // The !! requires a launch intent.
        mCurrentNum = intent?.getIntExtra("shoppingCartNum", 0)!!
        setContentView(R.layout.activity_enterprise_product_detail)

        toolbar_back.setOnClickListener{
            onBackPressed()
        }



        val layout = enterprise_product_shopping_cart_layout
        // The cart panel is hidden and the add button is relabelled. Its click runs the buy flow.
        layout.visibility = View.GONE
        val buyLayout = enterprise_product_add_shopping_cart
        buyLayout.text = "立即购买"
        enterprise_product_add_shopping_cart.setOnClickListener{
            gAddShoppingCartGood()
        }

        // This WebView gets settings but no URL here, so it sits above the detail views.
        val webview = WebView(this)
        initWeb(webview)
        webview.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val imgLayout = findViewById<LinearLayout>(R.id.enterprise_product_img_layout)
        imgLayout.addView(webview)

        // Example: "a.jpg,b.jpg" gives two WebViews in that order. An empty string is skipped, but
        // "a,,b" yields an empty middle entry, which loads the bare host.
        if(mProduct.detailImage != null && mProduct.detailImage?.length!! > 0){
            val detailImg = mProduct.detailImage
            var detailList: List<String> = detailImg!!.split(",")
            for (detail in detailList){
                val webview = WebView(this)
                initWeb(webview)
                webview.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val imgLayout = findViewById<LinearLayout>(R.id.enterprise_product_img_layout)
                imgLayout.addView(webview)
                webview.loadUrl("http://203.0.113.10" + detail)
            }
        }

    }

    private val APP_CACAHE_DIRNAME = "/webcache"

    /**
     * Lazy because filesDir needs the attached context; it is first read inside initWeb during
     * onCreate.
     */
    val cacheDirPath: String by lazy {
        filesDir.absolutePath + APP_CACAHE_DIRNAME
    }
    /**
     * Configures each page WebView. Several settings are applied twice with the same values, so
     * the repeats change nothing.
     */
    fun initWeb(webView: WebView){
        webView.getSettings().setBuiltInZoomControls(true)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setBlockNetworkImage(false)
        webView.getSettings().setSupportMultipleWindows(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setUseWideViewPort(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true)
        webView.getSettings().setDisplayZoomControls(false)
        //设置 缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        // 开启 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(true)

        // 设置  Application Caches 缓存目录
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);

        webView.getSettings().setJavaScriptEnabled(true);//支持javaScript
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//让JavaScript可以自动打开windows
        webView.getSettings().setAllowFileAccess(true);//设置可以访问文件
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局算法
        webView.getSettings().setSupportZoom(true);   //设置此属性，可任意比例缩放
        webView.getSettings().setBuiltInZoomControls(true);//支持缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);//多窗口
        // 以 "init" 为别名向页面暴露本 Activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "init")
        }
    }


    override fun changeSkin() {
    }


    /**
     * Adds one unit of the product. Numeric fields are sent as their toString() text.
     */
    private fun gAddShoppingCartGood() {
        showLoading()
        OkHttpUtils.post().url("http://203.0.113.11:8001/shopping/cart/add")
                .addParams("clubId", mProduct.clubId)
                .addParams("price", mProduct.price.toString())
                .addParams("goodsId", mProduct.id)
                .addParams("goodsName", mProduct.name)
                .addParams("num", "1")
                .addParams("originalPrice", mProduct.originalPrice.toString())
                .build().execute(object : StringCallback(){
            // On failure only the spinner is cleared; neither counter changes.
            override fun onError(call: Call, e: Exception, id: Int) {
                hideLoading()
            }

            override fun onResponse(response: String, id: Int) {
                hideLoading()
                // Both the per-screen count and the global Constant counter go up, so other
                // screens reading the constant see the add.
                mCurrentNum++
                Constant.CURRENT_SHOPPING_CART_NUM++
                Handler().postDelayed({
                    startActivityForResult(Intent(this@EnterpriseProductDetailActivity2,ConfirmOrderActivity::class.java),5)
                },500)
            }
        })
    }


    //监听返回键
    override fun onBackPressed() {
        // Result code 5 carries the latest count back so the opener can update its cart display.
        val intent = Intent().putExtra("shoppingCartNum", mCurrentNum)
        setResult(5, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked, not the request code. The !! requires a result intent
        // whenever the code is 5, and a missing extra keeps the current count.
        if (resultCode == 5){
            mCurrentNum = data!!.getIntExtra("shoppingCartNum", mCurrentNum)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
