/*
 * Shows a web page whose address and title come from intent extras, with a back button that closes
 * the screen. onCreate sets the title and configures the WebView for scripts, DOM storage, zoom
 * and wide-viewport layout. It then registers the activity as a script interface and loads the
 * URL.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.valvaren.leader.obj.ClubArticle
import com.valvaren.leader.qking.R

class VRDetailActivity : BaseActivity() {
    private var bean: ClubArticle? = null
    /**
     * Read lazily on first access in onCreate; after that the value is cached, so an intent stored
     * later through onNewIntent does not change it.
     */
    val url: String by lazy { intent.getStringExtra("url") }
    val title: String by lazy { intent.getStringExtra("title") }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it instead of the one that started
        // the activity.
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vr_detail)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.vr_title).text = title
        findViewById<WebView>(R.id.vr_webView).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.vr_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.vr_webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.vr_webView).settings.blockNetworkImage = false
        findViewById<WebView>(R.id.vr_webView).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.vr_webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.vr_webView).settings.useWideViewPort = true
        // mixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.vr_webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.vr_webView).settings.allowFileAccess = false
        findViewById<WebView>(R.id.vr_webView).settings.databaseEnabled = true
        findViewById<WebView>(R.id.vr_webView).settings.displayZoomControls = false
        // Always fetches from the network and ignores the HTTP cache for this view.
        findViewById<WebView>(R.id.vr_webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.vr_webView).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.vr_webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.vr_webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.vr_webView).settings.allowFileAccess = false
        findViewById<WebView>(R.id.vr_webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        findViewById<WebView>(R.id.vr_webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.vr_webView).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.vr_webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.vr_webView).settings.setSupportMultipleWindows(true)
        // Colour 0 is fully transparent, so the layout behind the view shows until the page
        // paints.
        findViewById<WebView>(R.id.vr_webView).setBackgroundColor(0) // 背景颜色
        // Pages loaded here can reach this activity through the script object named init; from API
        // 17, only methods annotated with JavascriptInterface are exposed.
        findViewById<WebView>(R.id.vr_webView).addJavascriptInterface(this, "init")
        // The load comes last so that every setting above applies to the first page.
        findViewById<WebView>(R.id.vr_webView).loadUrl(url)
    }

    override fun changeSkin() {

    }
}
