/*
 * Shows one article and refreshes it from the network. The article comes from a passed Article, a
 * locally cached note, or an id pair from the intent. A background parser task then fills in the
 * body and calls EnterpriseArticleContent to redraw. Broadcasts update the key count directly, and
 * image downloads go through mHandler with what 1007 before reaching the content view. A pinch on
 * ZScaleLayout changes the shared font size EnterpriseArticleContent.CONTENT_SIZE_CUR, which is
 * written to preferences when the gesture ends. A layout listener compares the visible window
 * height with the screen height to tell the content view whether text input is showing.
 */
package com.valvaren.leader.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.gson.reflect.TypeToken
import com.valvaren.leader.ext.installApk
import com.valvaren.leader.ext.requestPermissions
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.ArticleFindInterest
import com.valvaren.leader.obj.Note
import com.valvaren.leader.parser.ParserGetArt
import com.valvaren.leader.parser.ParserNote
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.DownFile
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.TaskBase
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.ZDragImageView
import com.valvaren.leader.views.ZScaleLayout
import com.valvaren.leader.views.dialog.InputPop
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.tbruyelle.rxpermissions2.RxPermissions

import java.lang.reflect.Type

import okhttp3.Call

import org.json.JSONObject

/**
 * Implements Handler.Callback so that handleMessage receives the messages posted to mHandler,
 * which is assigned in onCreate.
 */
class EnterpriseArticleDetailActivity : BaseActivity(), Handler.Callback {
    private var mArticleId: String? = null
    private var mCircleId: String? = null
    private var mContent: EnterpriseArticleContent? = null
    private var mScaleLayout: ZScaleLayout? = null
    var mDragImage: ZDragImageView? = null
    private var mContentFont: TextView? = null
    private var mBtnBack: ImageView? = null
    /**
     * Gesture value captured in startScale and used as the divisor in scaling; it is rebased
     * whenever the size hits a limit.
     */
    private var mFontScaleBase = 0
    /**
     * Font size shown in mContentFont while the gesture runs; it is committed only in scaleOver.
     */
    private var mFontCur = 0
    /**
     * Full display height in pixels, compared against mWindowH to detect the soft keyboard.
     */
    private var mScreenH = 0
    private var mArticle: Article? = null
    private var mWindowH = 0
    /**
     * Built lazily on the first Follow tap, so it receives the mInputPhone and mInputName values
     * held at that moment. Its callback submits the entered phone and name.
     */
    private val mInputDialog: InputPop by lazy {
        InputPop(this, mInputPhone,mInputName) { phone: String, name: String ->
            netArticleInterest(phone, name)
        }
    }

    /**
     * Empty until netArticleFindInterest returns a stored record; used to prefill the follow
     * popup.
     */
    var mInputPhone = ""
    var mInputName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_enterprise_article_detail)
        // Created before the receiver is registered, because a MAIN_IMG broadcast dereferences
        // mHandler with !!.
        mHandler = Handler(this)

        val filter = IntentFilter()
        filter.addAction("com.valvaren.UPDATE_KEY_COUNT")
        filter.addAction("com.valvaren.MAIN_IMG")
        registerReceiver(mArticleBR, filter)

        if (intent.getSerializableExtra("data") != null) {
            mArticle = intent.getSerializableExtra("data") as Article
        }
        if (intent.getStringExtra("articleId") != null) {
            mArticleId = intent.getStringExtra("articleId")
        }
        if (intent.getStringExtra("circleId") != null) {
            mCircleId = intent.getStringExtra("circleId")
        }

        // Must run after setContentView, because it reads the first child of android.R.id.content
        // and attaches a global layout listener to it.
        AndroidBug5497Workaround(this)

        var screenHigh = resources.displayMetrics.heightPixels
        mScreenH = screenHigh
        mScaleLayout = findViewById(R.id.enterprise_article_scale_layout)
        mScaleLayout!!.setOnScaledListener(mScaledListener)

        mDragImage = findViewById(R.id.enterprise_article_img)
        mDragImage!!.setOnClickListener(mClickListener)

        mContentFont = findViewById(R.id.enterprise_article_font)
        mBtnBack = findViewById(R.id.leader_activity_back)
        mBtnBack!!.setOnClickListener(mClickListener)

        // Built in code and added with weight 1 so it fills the remaining space of the scale
        // layout.
        mContent = EnterpriseArticleContent(this, null)
        mScaleLayout!!.addView(mContent, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f))

        // Note instances take the note path, any other non-null article is refreshed by
        // ParserGetArt, and with no article one is built from the two id extras.
        if (mArticle is Note) {
            /* 便笺类型：本地已缓存时优先显示本地文章，
                      同时按领域id和文章id从网络读取文章*/
            var aNoteLocal = null as Article?
            if (Util.readObjectFile(Util.PATH_NOTES + "/" + mArticle!!.mId) != null) {
                // A cached copy replaces the passed note, so its saved title and body appear at
                // once, until mNoteListener overwrites them.
                aNoteLocal = Util.readObjectFile(Util.PATH_NOTES + "/" + mArticle!!.mId) as Article
            }
            if (aNoteLocal != null) {
                mArticle = aNoteLocal
            }

            // The task result arrives in mNoteListener, which updates mArticle in place.
            var parserNote = ParserNote()
            parserNote.setInfo(mArticle!!.mDomainId, mArticle!!.mId)
            TaskBase(this, parserNote, mNoteListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            // Shows the passed or cached data immediately while the task runs in the thread pool.
            mContent!!.setData(mArticle)

        } else if (mArticle != null) {
            var parseGetArtContent = ParserGetArt()
            parseGetArtContent.setInfo(mArticle)
            TaskBase(this, parseGetArtContent, mGetArtListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            mContent!!.setData(mArticle)

        } else {
            //只传入文章id和圈子id时，据此构造文章
            mArticle = Article()
            var parseGetArtContent = ParserGetArt()
            // Both extras are required: a missing one fails the !!, and a non-numeric value makes
            // toLong throw.
            mArticle!!.mId = mArticleId?.toLong()!!
            mArticle!!.mDomainId = mCircleId?.toLong()!!
            parseGetArtContent.setInfo(mArticle)
            TaskBase(this, parseGetArtContent, mGetArtListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            mContent!!.setData(mArticle)
        }

        //打开云视频APP，未安装时提示安装
        mContent?.apply {
            // If the package is present, its launcher activity is started in a new task; otherwise
            // the user is asked to confirm before permissions are requested and installApk is
            // called.
            mtvVideo?.setOnClickListener {
                if (isAppInstalled(this@EnterpriseArticleDetailActivity,"com.chainhome.cloudmeeting")){
                    var pacman = context.packageManager
                    var intent = pacman.getLaunchIntentForPackage("com.chainhome.cloudmeeting")
                    var intents = Intent(Intent.ACTION_MAIN)
                    intents.addCategory(Intent.CATEGORY_LAUNCHER)
                    intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // If getLaunchIntentForPackage returns null, the component stays null.
                    intents.component = intent?.component
                    startActivity(intents)
                }else{
                    AlertDialog.Builder(context)
                        .setMessage("是否要安装联合力量云视频？")
                        .setCancelable(false)
                        .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, id ->
                            dialog.dismiss()
                            // Storage read and write permissions are requested before installApk
                            // is called in the result callback.
                            PermissionX.init(this@EnterpriseArticleDetailActivity)
                                .permissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                )
                                .request(object :RequestCallback{
                                    override fun onResult(
                                        allGranted: Boolean,
                                        grantedList: MutableList<String>,
                                        deniedList: MutableList<String>
                                    ) {
                                        installApk("http://download.example:8001/main.html",this@EnterpriseArticleDetailActivity)
                                    }
                                })
                        })
                        .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, id ->
                            dialog.dismiss()
                        }).show()
                }
            }
        }

        //拨打电话前请求权限
        mContent?.apply {
            mtvTel?.setOnClickListener{
                // Delegates to the requestPermissions extension using the lazily created
                // RxPermissions instance.
                requestPermissions(mRxPermissions, this@EnterpriseArticleDetailActivity)
            }
        }

        //关注跳出pop输入姓名电话
        mContent?.apply {
            mtvFollow?.setOnClickListener{
                mInputDialog.showPopupWindow()
            }
        }

        // Loads the previously submitted name and phone so the follow popup can be prefilled.
        netArticleFindInterest()
    }
    //判断app是否存在
    fun isAppInstalled(context: Context,uri:String):Boolean{
        val packageManger = context.packageManager
        var  pinfo:PackageInfo? = null
        try {
            pinfo = packageManger.getPackageInfo(uri,PackageManager.GET_ACTIVITIES)
        }catch (e: PackageManager.NameNotFoundException){
            pinfo = null
        }
        return pinfo != null
    }


    override fun handleMessage(msg: Message): Boolean {
        // Only what 1007, the image download posted by mArticleBR, is acted on. True is returned
        // for every message.
        if (msg.what == 1007) {
            mContent!!.updateContentImg(msg.obj as DownFile)
        }
        return true
    }

    override fun onDestroy() {
        // Resets the shared flags HIDE_AD and isRealFromEnterprise so they do not carry over to
        // the next screen.
        HIDE_AD = 0
        if (mArticleBR != null) {
            // The receiver is unregistered before mHandler is cleared, so no later MAIN_IMG
            // broadcast can reach a null handler.
            unregisterReceiver(mArticleBR)
        }
        if (mHandler != null) {
            // Drops pending 1007 messages so none reach the content view after destroy.
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
        }
        EnterpriseArticleContent.isRealFromEnterprise = false
        super.onDestroy()
    }

    private val mArticleBR: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.valvaren.UPDATE_KEY_COUNT") {
                mContent!!.updateKeyCount()
            } else if (action == "com.valvaren.MAIN_IMG") {
                // Missing extras default to 0 for type and owner; url may be null.
                val type = intent.getIntExtra("type", 0)
                val owner = intent.getLongExtra("owner", 0)
                val url = intent.getStringExtra("url")
                val file = DownFile(type, owner, url)
                // The DownFile is posted to mHandler rather than applied here, so the view update
                // runs in handleMessage.
                val msg = Message()
                msg.what = 1007
                msg.obj = file
                mHandler!!.sendMessage(msg)
            }
        }
    }

    private val mClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.enterprise_article_img -> {
                // Tapping the enlarged image only hides it; it stays in the layout.
                mDragImage!!.visibility = View.INVISIBLE
            }
            R.id.leader_activity_back -> {
                finish()
            }
        }
    }

    private val mScaledListener: ZScaleLayout.OnScaledListener = object : ZScaleLayout.OnScaledListener {
        override fun startScale(baseValue: Int) {
            mFontScaleBase = baseValue
            mFontCur = EnterpriseArticleContent.CONTENT_SIZE_CUR
            mContentFont!!.visibility = View.VISIBLE
            mContentFont!!.text = "" + mFontCur
        }

        override fun scaling(changedValue: Int) {
            // The size follows the ratio of the current value to the base. For example, CUR 16,
            // base 100 and changed 150 give 16*150/100 = 24. Integer division truncates the
            // result.
            mFontCur = EnterpriseArticleContent.CONTENT_SIZE_CUR * changedValue / mFontScaleBase
            if (mFontCur > EnterpriseArticleContent.CONTENT_SIZE_MAX) {
                mFontCur = EnterpriseArticleContent.CONTENT_SIZE_MAX
                // Rebasing keeps the clamp point as the new reference. If the maximum were 20 at
                // changed 150, the base becomes 16*150/20 = 120. Moving back to 120 then gives 16,
                // so shrinking takes effect at once instead of waiting to pass 150 again.
                mFontScaleBase = EnterpriseArticleContent.CONTENT_SIZE_CUR * changedValue / mFontCur
            } else if (mFontCur < EnterpriseArticleContent.CONTENT_SIZE_MIN) {
                mFontCur = EnterpriseArticleContent.CONTENT_SIZE_MIN
                mFontScaleBase = EnterpriseArticleContent.CONTENT_SIZE_CUR * changedValue / mFontCur
            }
            mContentFont!!.text = "" + mFontCur
        }

        override fun scaleOver() {
            mContentFont!!.visibility = View.INVISIBLE
            // Nothing is saved or redrawn when the size is unchanged. Otherwise the new size is
            // stored under "content_size" and the content is re-laid out.
            if (mFontCur != EnterpriseArticleContent.CONTENT_SIZE_CUR) {
                EnterpriseArticleContent.CONTENT_SIZE_CUR = mFontCur
                val preferences = PreferenceManager.getDefaultSharedPreferences(this@EnterpriseArticleDetailActivity)
                val editor = preferences.edit()
                editor.putInt("content_size", mFontCur)
                editor.apply()
                mContent!!.updateContentSize()
            }
        }
    }

    /**
     * 监听Activity中软键盘的弹出和收起
     * 通过布局的变化
     */
    inner class AndroidBug5497Workaround(activity: Activity) {
        private val mChildOfContent: View

        init {
            val content = activity.findViewById<FrameLayout>(android.R.id.content)
            mChildOfContent = content.getChildAt(0)
            mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        }

        private fun possiblyResizeChildOfContent() {
            val r = Rect()
            mChildOfContent.getWindowVisibleDisplayFrame(r)
            mWindowH = r.height()

            // Equal heights mean nothing covers the window. A gap under 80dp is also treated as no
            // keyboard, and a larger gap means input is showing.
            if (mWindowH == mScreenH) {
                mContent!!.setIsInput(false)
            } else {
                if (mScreenH - mWindowH < Util.dip2px(this@EnterpriseArticleDetailActivity, 80f)) {
                    mContent!!.setIsInput(false)
                } else {
                    mContent!!.setIsInput(true)
                }
            }
        }

    }

    //关注文章输入电话姓名
    private fun netArticleInterest(phone: String, name: String) {
        OkHttpUtils.post().url("http://203.0.113.10:8001/article/interest")
                .addParams("name", name)
                .addParams("phone", phone)
                .addParams("circleId", 1644.toString())
                .addParams("articleTitle", mArticle?.mTitle)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        Util.ShowToast(this@EnterpriseArticleDetailActivity,"提交失败，请稍后重试")
                    }
                    override fun onResponse(response: String, id: Int) {
                        Util.ShowToast(this@EnterpriseArticleDetailActivity,"已发申请")
                        mInputDialog.dismiss()
                        netArticleFindInterest();
                    }
                })
    }

    //获取已关注的姓名电话
    private fun netArticleFindInterest(){
        // Errors are ignored. A response is parsed as JSON, and its "data" string is converted to
        // ArticleFindInterest through Gson. JSONObject and getString throw on malformed JSON or a
        // missing key.
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/article/findInterest")
            .addParams("circleId", 1644.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {}
                override fun onResponse(response: String, id: Int) {
                    val jsonObject = JSONObject(response)
                    val type: Type = object : TypeToken<ArticleFindInterest?>() {}.type
                    val objUser = GsonProvider
                            .fromJson<ArticleFindInterest>(jsonObject.getString("data"), type)
                    if (objUser != null) {
                        // Both fields are asserted non-null once a record exists.
                        mInputName = (objUser.name)!!
                        mInputPhone = (objUser.phone)!!

                    }
                }
            })
    }

    private val mRxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    //便笺加载完成后更新内容并缓存到本地
    private val mNoteListener = TaskBase.OnTaskFinishListener { result, isStop, parser ->
        if (result == 0 && !isStop) {
            parser as ParserNote
            mArticle!!.mImg = parser.mNote.mImg
            mArticle!!.mTitle = parser.mNote.mTitle
            mArticle!!.mContent = parser.mNote.mContent
            mArticle!!.mDate = parser.mNote.mDate
            mArticle!!.mAuthorNick = parser.mNote.mAuthorNick
            mArticle!!.mAuthorLv = parser.mNote.mAuthorLv
            mContent!!.updateArticle(false)
            if (mArticle!!.mContent != null) {
                Util.saveFile(mArticle, Util.PATH_NOTES + "/" + mArticle!!.mId)
            }
        }
    }

    //获取文章详情
    private val mGetArtListener = TaskBase.OnTaskFinishListener { result, isStop, parser ->
        if (isStop) return@OnTaskFinishListener
        parser as ParserGetArt
        mArticle!!.mContent = parser.mArticle.mContent
        mArticle!!.mImg = parser.mArticle.mImg
        mContent!!.updateArticle(true)
    }

    /**
     * Request code that onActivityResult matches to retry the APK install.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 201
    private val dir by lazy {
        Environment.getExternalStoragePublicDirectory("DomainLeader/apk")
    }

    //安装权限授权回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The retry runs on Android versions before O, or when the install-packages permission has
        // been granted, so returning without that grant does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls()) {
            when (requestCode) {
                INSTALL_PACKAGES_REQUEST_CODE -> installApk(this)
            }
        }
    }

    companion object {
        /**
         * Reset to 0 in onDestroy.
         */
        var HIDE_AD = 0
    }

    override fun changeSkin() {

    }
}
