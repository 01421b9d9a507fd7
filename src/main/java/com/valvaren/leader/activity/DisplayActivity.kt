/*
 * Shows a swipeable series of web pages, one for each comma-separated path in the display_imgs
 * intent extra, each page in its own WebView set up by initWeb. onPageSelected stores the page in
 * currentPosition and hides the arrow buttons at the ends. onClick reads currentPosition to step
 * the pager one page, and that page change calls onPageSelected again.
 */
package com.valvaren.leader.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.valvaren.leader.qking.R
import com.valvaren.leader.views.RecyclingPagerAdapter

class DisplayActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    private val APP_CACAHE_DIRNAME = "/webcache"

    /**
     * Lazy, so filesDir is read only when initWeb first uses it, after the activity has its
     * context; it serves as both the database path and the app cache path.
     */
    val cacheDirPath by lazy { filesDir.absolutePath + APP_CACAHE_DIRNAME }

    /**
     * Split on commas, so "a,b,c" gives three pages; an empty extra still gives one empty path and
     * one page.
     */
    private val ss by lazy { intent.getStringExtra("display_imgs").split(",") }

    /**
     * Updated only by onPageSelected; starts at 0 to match the pager's first page.
     */
    private var currentPosition: Int = 0

    private var viewPager: ViewPager? = null
    private var leftBtn: AppCompatImageButton? = null
    private var rightBtn: AppCompatImageButton? = null

    private val adapter = object : RecyclingPagerAdapter() {
        override fun getView(position: Int, recycleView: View?, container: ViewGroup): WebView {
            // Reuses the recycled page when the adapter offers one, else inflates item_display2,
            // whose root must be a WebView for the cast below.
            val view = recycleView ?: layoutInflater.inflate(R.layout.item_display2, container, false)

            val url = "http://203.0.113.10${ss[position]}"

            // Every bind, including one with a recycled view, reapplies the settings and reloads
            // the page.
            initWeb(view as WebView, url)
            return view
        }

        override fun getCount() = ss.size
    }

    /**
     * Sets scaling, storage, caching and a transparent background, registers this activity as the
     * script object named init on API 17 and up, then loads the url.
     */
    fun initWeb(webView: WebView, url: String) {
        webView.settings.setBuiltInZoomControls(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        //是否禁止网络图像 网络图片是默认的，要去除加 true
        webView.settings.blockNetworkImage = false
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true // 关键点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        //支持文件读取，这个随需求加
        webView.settings.allowFileAccess = true
        //设置数据库缓存
        webView.settings.databaseEnabled = true
        //不显示缩放按纽
        webView.settings.displayZoomControls = false
        // Each load fetches the page from the network instead of the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //启用应用缓存
        webView.settings.setAppCacheEnabled(true)
        //数据库与应用缓存的路径在app的文件目录中。
        webView.settings.databasePath = cacheDirPath
        webView.settings.setAppCachePath(cacheDirPath)

        //设置webvie支持js脚本
        webView.settings.javaScriptEnabled = true

        //支持js调用window.open()，默认false
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        //设置是否支持文件读取，一般这个开关打开的
        webView.settings.allowFileAccess = true

        //是否开启布局算法
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //支持缩放
        webView.settings.setSupportZoom(true)

        //是否显示缩放按纽，默认false
        webView.settings.builtInZoomControls = true

        //设置使用宽画面
        webView.settings.useWideViewPort = true

        //启动多窗口支持
        webView.settings.setSupportMultipleWindows(true)
        webView.setBackgroundColor(0) // 设置背景色

        webView.background.alpha = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(this, "init")

        webView.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_display)

        val title = findViewById<ConstraintLayout>(R.id.base_toolbar_layout)
        title.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        viewPager = findViewById(R.id.display_viewPager)
        leftBtn = findViewById(R.id.display_left_btn)
        rightBtn = findViewById(R.id.display_right_btn)

        // Keeps up to eight pages on each side alive, so nearby swipes don't rebuild and reload
        // their WebViews.
        viewPager?.offscreenPageLimit = 8
        viewPager?.adapter = adapter
        leftBtn?.setOnClickListener(this)
        rightBtn?.setOnClickListener(this)
        viewPager?.addOnPageChangeListener(this)

        // onPageSelected isn't called for the initial page 0, so the left button is hidden here by
        // hand.
        leftBtn?.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.display_left_btn -> {
                // Moves back only from page 1 onward; at page 0 the click does nothing.
                if (currentPosition < ss.size && currentPosition > 0)
                    viewPager?.setCurrentItem(currentPosition - 1)
            }
            R.id.display_right_btn -> {
                // Moves forward only below the last page; with three pages, a click at page 2 is
                // ignored.
                if (currentPosition < ss.size - 1 && currentPosition > -1)
                    viewPager?.setCurrentItem(currentPosition + 1)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        // With three pages, page 0 hides left, page 2 hides right and page 1 shows both; with one
        // page only the first branch runs, so the left button is never shown.
        when (currentPosition) {
            0 -> {
                leftBtn?.visibility = View.GONE
                if (ss.size > 1)
                    rightBtn?.visibility = View.VISIBLE
            }
            ss.size - 1 -> {
                rightBtn?.visibility = View.GONE
                if (ss.size > 1)
                    leftBtn?.visibility = View.VISIBLE
            }
            else -> {
                leftBtn?.visibility = View.VISIBLE
                rightBtn?.visibility = View.VISIBLE
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun changeSkin() {

    }

}
