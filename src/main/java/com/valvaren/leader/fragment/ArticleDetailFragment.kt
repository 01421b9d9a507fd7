/*
 * Shows one article inside a pinch-scalable layout. The article id comes from the fragment
 * arguments, and a background task fetches the article's content and image. A broadcast receiver
 * forwards key-count updates straight to the content view and forwards image notices through a
 * Handler. Pinch gestures resize the content font within fixed limits and show the live size in an
 * overlay. The final size is saved to default shared preferences. Everything registered in
 * initView is released in onDestroy.
 */
package com.valvaren.leader.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.parser.ParserGetArt
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.DownFile
import com.valvaren.leader.utils.TaskBase
import com.valvaren.leader.views.EnterpriseArticleContent
import com.valvaren.leader.views.ZDragImageView
import com.valvaren.leader.views.ZScaleLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArticleDetailFragment : BaseFrag(), Handler.Callback {
    override fun getLayoutId(): Int = R.layout.fragment_article_detail
    private var mArticleId: String? = null
    private var mContent: EnterpriseArticleContent? = null
    private var mArticle: Article? = null
    var mDragImage: ZDragImageView? = null
    private var mContentFont: TextView? = null
    private var mHandler: Handler? = null

    private var mFontCur = 0
    private var mFontScaleBase = 0
    /**
     * Tapping the enlarged image hides it again; INVISIBLE keeps its layout space.
     */
    private val mClickListener:View.OnClickListener = View.OnClickListener{
        mDragImage?.visibility = View.INVISIBLE
    }

    /**
     * Ignores stopped tasks. Otherwise it copies only content and image from the parsed article
     * into the same mArticle the view already holds, then asks the view to redraw. The cast
     * assumes the task was built with a ParserGetArt.
     */
    private val mGetArtListener: TaskBase.OnTaskFinishListener = object : TaskBase.OnTaskFinishListener {
        override fun onFinish(result: Int, isStop: Boolean, parser: TaskBase.Parser?) {
            if (isStop)
                return
            val art = parser as ParserGetArt
            mArticle?.mContent = art.mArticle.mContent
            mArticle?.mImg = art.mArticle.mImg
            mContent?.updateArticle(true)
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Created before the receiver is registered, so an image broadcast arriving immediately
        // still has a handler to post to.
        mHandler = Handler(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.valvaren.UPDATE_KEY_COUNT")
        intentFilter.addAction("com.valvaren.MAIN_IMG")
        // From API 33 the receiver must declare its export state; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(mArticleBR, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(mArticleBR,intentFilter)
        }

        val bundle = arguments
        mArticleId = bundle?.getString(ArticleDetailFragment.KEY_ARTICLE_ID)
        val vanChartLayout = view?.findViewById<View>(R.id.scale_layout) as ZScaleLayout
        mDragImage = view!!.findViewById<View>(R.id.article_img) as ZDragImageView
        mContentFont = view.findViewById<View>(R.id.article_font) as TextView
        mContent = EnterpriseArticleContent(context,this)
        mContent?.hideCommentLayout()
        vanChartLayout.addView(mContent, LinearLayout.LayoutParams(-1, -1,1.0f))
        val articleGetter = ParserGetArt()
        mArticle = Article()
        // A null id throws here through !!, and a non-numeric id throws from toLong, so
        // newInstance must be given a numeric string.
        mArticle?.mId = mArticleId?.toLong()!!
        mArticle?.mDomainId = 1641L
        articleGetter.setInfo(mArticle)
        // The task runs on the shared thread pool. setData below hands the view an article holding
        // only ids until onFinish fills in its content.
        TaskBase(context, articleGetter, mGetArtListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        mContent?.setData(mArticle)
        vanChartLayout.setOnScaledListener(mScaledListener)
        mDragImage?.setOnClickListener(mClickListener)
    }

    /**
     * Only what 1007 is acted on, but every message is reported as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when(msg.what) {
            1007 -> {
                mContent?.updateContentImg(msg.obj as DownFile)
            }
        }
        return true
    }

    private val mArticleBR = object:BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                "com.valvaren.UPDATE_KEY_COUNT" -> {
                    mContent?.updateKeyCount()
                }

                "com.valvaren.MAIN_IMG" -> {
                    // Missing extras fall back to 0 for type and owner.
                    val type = intent.getIntExtra("type",0)
                    val updateId = intent.getLongExtra("owner",0)
                    val url = intent.getStringExtra("url")
                    val downFile = DownFile(type, updateId, url)
                    // Posting through the handler moves the image update onto the handler's looper
                    // thread before the view is touched.
                    val msg = Message()
                    msg.what = 1007
                    msg.obj = downFile
                    mHandler?.sendMessage(msg)
                }
            }
        }
    }

    private val mScaledListener = object : ZScaleLayout.OnScaledListener{
        override fun startScale(startD: Int) {
            mFontScaleBase = startD
            mFontCur = EnterpriseArticleContent.CONTENT_SIZE_CUR
            mContentFont?.visibility = View.VISIBLE
            mContentFont?.text = mFontCur.toString()
        }

        override fun scaling(curD: Int) {
            // Size scales with finger distance relative to the start. For example, with
            // CONTENT_SIZE_CUR 16, base 200 and curD 300, the size becomes 300*16/200 = 24. If the
            // maximum were 20, it clamps to 20 and the base becomes 300*16/20 = 240, so pinching
            // back shrinks the font at once.
            mFontCur = curD * EnterpriseArticleContent.CONTENT_SIZE_CUR / mFontScaleBase
            // clamp the font size and rebase so scaling continues from the limit
            if(mFontCur>EnterpriseArticleContent.CONTENT_SIZE_MAX) {
                mFontCur = EnterpriseArticleContent.CONTENT_SIZE_MAX
                mFontScaleBase = curD * EnterpriseArticleContent.CONTENT_SIZE_CUR / mFontCur
            } else if(mFontCur<EnterpriseArticleContent.CONTENT_SIZE_MIN) {
                mFontCur = EnterpriseArticleContent.CONTENT_SIZE_MIN
                mFontScaleBase = curD * EnterpriseArticleContent.CONTENT_SIZE_CUR / mFontCur
            }
            mContentFont?.text = mFontCur.toString()
        }

        // Only a changed size is written. It updates the shared static CONTENT_SIZE_CUR, stores it
        // under "content_size" and refreshes the content view.
        override fun scaleOver() {
            mContentFont?.visibility = View.INVISIBLE
            if(mFontCur != EnterpriseArticleContent.CONTENT_SIZE_CUR) {
                EnterpriseArticleContent.CONTENT_SIZE_CUR = mFontCur
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putInt("content_size",mFontCur)
                editor.apply()
                mContent?.updateContentSize()
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in initView. Clearing the handler drops any queued image
        // message so it cannot reach the content after destruction.
        context?.unregisterReceiver(mArticleBR)
        if(mHandler!=null) {
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
        }
        super.onDestroy()
    }

    companion object {
        private val KEY_ARTICLE_ID = "articleId"

        /**
         * Packs the id into arguments, where initView reads it back under the same key.
         */
        fun newInstance(articleId: String?): ArticleDetailFragment {
            val bundle = Bundle()
            bundle.putString(KEY_ARTICLE_ID, articleId)
            val fragment = ArticleDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Receives MsgEvent on the main thread and takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }
}
