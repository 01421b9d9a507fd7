/*
 * Builds the signed-in user's profile page as a fragment. On view creation it may start a profile
 * load (a TaskBase job driven by ParserMyInfo) and wires three RecyclerViews to adapters. When a
 * session cookie exists, it fires six HTTP requests whose callbacks each fill one section: latest
 * collected article, latest wall post, club packages, latest own order, merchant orders and
 * coupons. Profile edits go through modifyInfo, guarded by mIsMod, which then restarts the profile
 * load. mTask is shared state: a new profile task starts only while it is null. A Handler bound to
 * this fragment drives a one-second countdown for the SMS-code button.
 */
package com.valvaren.leader.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.google.gson.reflect.TypeToken
import com.valvaren.leader.activity.ColletActivity
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.MainActivity
import com.valvaren.leader.activity.MyActiveActivity
import com.valvaren.leader.activity.MyOrderActivity
import com.valvaren.leader.activity.OrderManagerActivity
import com.valvaren.leader.adapter.HomeSubAdapter1
import com.valvaren.leader.adapter.HytcAdapter
import com.valvaren.leader.adapter.MyOrderGoodAdapter
import com.valvaren.leader.adapter.WallAdapter
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.builder.PostFormBuilder
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.ClubPackage
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.obj.Active
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.MyOrderBean
import com.valvaren.leader.obj.OrderProductBean
import com.valvaren.leader.parser.NParserModInfo
import com.valvaren.leader.parser.ParserActivesMy
import com.valvaren.leader.parser.ParserMyInfo
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.CropImageUtils
import com.valvaren.leader.utils.DateUtil
import com.valvaren.leader.utils.Encrypt
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.GsonProvider
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.TaskBase
import com.valvaren.leader.utils.TaskPostBase
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.CircleImageView
import com.valvaren.leader.views.EnterpriseArticleContent
import com.permissionx.guolindev.PermissionX
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

import java.io.File
import java.io.Serializable
import java.lang.reflect.Type

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements Handler.Callback so that mHandler, built with this as its callback, sends its delayed
 * countdown messages to handleMessage. Implements OnClickListener for the header and menu views
 * registered in initView.
 */
class HysjFragment2 : BaseFrag(), OnClickListener, Handler.Callback {
    /**
     * Set from the moment modifyInfo queues an update until its response or error arrives. While
     * it is set, modifyNick, modifyPsw, modifyTel, the avatar click and modifyInfo itself show a
     * wait toast and return.
     */
    var mIsMod = false
    /**
     * Backing list for the collected-articles adapter. netMyCollects clears it and adds back only
     * the first returned article, so it holds zero or one item.
     */
    var mArts: MutableList<Article> = ArrayList()
    var mActives: MutableList<Article> = ArrayList()
    /**
     * Seconds left before another SMS code can be requested. It is set to 60 after a successful
     * send, and checkTimer lowers it by one per tick until it reaches zero.
     */
    private var mTimer = 0
    /**
     * Code-request button of the most recently opened bind-phone dialog. checkTimer updates
     * whichever button was stored last, so opening a new dialog moves the countdown display onto
     * it.
     */
    private var mBtnGetMsgCode: Button? = null
    /**
     * Phone number the last code was sent to. modifyTel puts it back into the phone field while
     * the countdown is still running.
     */
    private var mDlgPhone: String? = null
    private var rxPermissions: RxPermissions? = null
    private var mAdapter: HomeSubAdapter1? = null
    private var mMyOrderGoodsAdapter: MyOrderGoodAdapter? = null
    private var mWallAdapter: WallAdapter? = null
    private var mHytcAdaptyer:HytcAdapter? = null
    private var mHeadUrl: String? = null
    /**
     * Handler on the looper of the thread that constructs the fragment, with this fragment as
     * callback. Messages with what 100 drive the countdown, and onDestroy removes everything
     * queued.
     */
    val mHandler = Handler(this)
    /**
     * Cleared by mInfoFinishListener once any profile task finishes, so initView chooses the
     * mode-0 load only until a task has completed.
     */
    var mIsFirst = true
    /**
     * Any message runs one countdown step whatever its what value. checkTimer itself schedules the
     * next step after removing pending ones, so at most one tick is queued at a time.
     */
    override fun handleMessage(m: Message): Boolean {
        checkTimer()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hysj2
    }

    /**
     * Sets up the page each time the view is created. It may start a profile load, installs the
     * adapters before any network callback can fill them, shows cached user data at once, and
     * sends the section requests only when a session cookie is present.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Mode 0 runs on the first display after login. Otherwise mode 1 runs only when
        // Util.mMyDomainChange is raised. Both require no task in flight, and both clear the flag
        // before starting, so the next initView does not repeat the reload.
        if (mTask == null && mIsFirst && Util.mHasLogin) {
            Util.mMyDomainChange = false
            mParserMyInfo.setInfo(0)
            mTask = TaskBase(context, mParserMyInfo, mInfoFinishListener)
            mTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else if (mTask == null && Util.mHasLogin && Util.mMyDomainChange) {
            Util.mMyDomainChange = false
            mParserMyInfo.setInfo(1)
            mTask = TaskBase(context, mParserMyInfo, mInfoFinishListener)
            mTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        // The adapters must exist before the requests below are sent, because setData, setWallData
        // and setDataHytc do nothing while their adapter field is still null.
        initAdapter()
        initWallAdapter()
        initHytcAdapter()
        // Shows the name and avatar from the in-memory UserTool.mUser straight away. The mode-0
        // profile load calls updateInfo again when fresh data arrives.
        updateInfo()
        // Without a cookie the six section requests are not sent at all, so the lists stay empty
        // until a refresh.
        if (!TextUtils.isEmpty(Http.mCookie)) {
            netMyCollects()
            netMyActive()
            netHytc()
            netMyOrder()
            netManagerOrder()
            netYhq()
        }

        // Clicks on these six views go to onClick, which runs the login check first. The three
        // order entries below use their own listeners and skip that check.
        requireView().findViewById<CircleImageView>(R.id.hysj_head).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.hysj_name_btn).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.hysj_change_pwd).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.hysj_change_account)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.hysj_wdsc_more).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.hysj_wdfb_more).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_order).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(requireContext(),MyOrderActivity::class.java))
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_manager_order_more).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(requireContext(),OrderManagerActivity::class.java))
            }
        })
        // Opens the same merchant order list as the manager-order arrow above.
        requireView().findViewById<TextView>(R.id.tv_red).setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                startActivity(
                    Intent(
                        requireContext(),
                        OrderManagerActivity::class.java
                    ))
            }

        })
        // Pull-to-refresh sends the six section requests again, without the cookie check used in
        // initView and without a new profile task. netMyOrder's callbacks end the refresh
        // animation on both success and error.
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_my).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                netMyCollects()
                netMyActive()
                netHytc()
                netMyOrder()
                netManagerOrder()
                netYhq()
            }

        })
    }

    /**
     * Requests merchant orders with status 0. The response goes to ManagerOrderCallback, which is
     * given this fragment.
     */
    private fun netManagerOrder() {
        OkHttpUtils.get().addHeader("Cookie", Http.mCookie)
            .url("http://203.0.113.10:8001/shopping/merchant/orderList")
            .addParams("status", "0")
            .build()
            .execute(ManagerOrderCallback(this))
    }

    /**
     * Fetches the user's coupons with the session cookie. Parsing and display are left to
     * YhqCallback, which is given this fragment.
     */
    private fun netYhq() {
        OkHttpUtils.get().addHeader("Cookie", Http.mCookie)
            .url("http://203.0.113.10:8001/coupons/userCoupons")
            .build()
            .execute(YhqCallback(this))
    }

    /**
     * Loads the user's orders and shows only the first entry as a summary card. A missing or empty
     * list hides the card.
     */
    private fun netMyOrder() {
        OkHttpUtils.get().addHeader("Cookie", Http.mCookie)
            .url("http://203.0.113.10:8001/shopping/user/orderList")
            .build().execute(object : StringCallback() {
                // Ends the pull-to-refresh animation on failure too. The ?. chain skips this when
                // the view has already been destroyed.
                override fun onError(call: Call, e: Exception, id: Int) {
                    view?.findViewById<SmartRefreshLayout>(R.id.sr_my)?.finishRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    // The response can arrive after the view is gone. Returning here keeps the
                    // requireView calls below from throwing.
                    if (view == null) return
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_my).finishRefresh()
                    // fastjson needs the anonymous TypeReference subclass to keep the full generic
                    // type NetResult<List<MyOrderBean>> at runtime; a plain class literal would
                    // lose the element type.
                    val bean = JSON.parseObject<NetResult<List<MyOrderBean>>>(
                        response,
                        object : TypeReference<NetResult<List<MyOrderBean>>>() {

                        })
                    // Only index 0 is shown, so the card reflects whichever order the server lists
                    // first.
                    if (bean.data != null && bean.data.size > 0) {
                        val data = bean.data[0]
                        requireView().findViewById<View>(R.id.my_order_layout).visibility =
                            View.VISIBLE
                        // The waybill part is appended only when expressNo is non-empty. Otherwise
                        // the line ends with the order number followed by the spacing.
                        requireView().findViewById<TextView>(R.id.tv_status1).text =
                            "订单：" + data.orderNo + "      " + if (!TextUtils.isEmpty(data.expressNo)) "运单：" + data.expressNo else ""
                        requireView().findViewById<TextView>(
                            R.id.tv_address1
                        ).text = data.address + "\n" + data.receiver + " " + data.phone
                        requireView().findViewById<TextView>(R.id.my_order_time).text =
                            DateUtil.formatDateStr1(data.createTime)
                        val status = data.status
                        // unknown statuses keep the previous text
                        when (status) {
                            0 -> requireView().findViewById<TextView>(R.id.my_order_status).text = "待发货"
                            1 -> requireView().findViewById<TextView>(R.id.my_order_status).text = "已发货"
                            2 -> requireView().findViewById<TextView>(R.id.my_order_status).text = "已签收"
                            3 -> requireView().findViewById<TextView>(R.id.my_order_status).text = "已作废"
                            99 -> requireView().findViewById<TextView>(R.id.my_order_status).text = "待支付"
                        }
                        // Shows at most three goods. A list of five is cut to subList(0, 3), and a
                        // list of one to three is shown whole. A null or empty list leaves the
                        // recycler with the adapter it already had.
                        if (!data.orderGoodsDtoList.isNullOrEmpty() && data.orderGoodsDtoList.size > 3) {
                            // subList is a view over the parsed list rather than a copy, so the
                            // adapter shares storage with the order bean.
                            val dataGood = data.orderGoodsDtoList.subList(0, 3)
                            val adapter = MyOrderGoodAdapter()
                            adapter.setNewInstance(dataGood as MutableList<OrderProductBean>)
                            val linearLayoutManager = LinearLayoutManager(context)
                            // Goods are laid out in a single horizontal row inside the card.
                            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
                            requireView().findViewById<RecyclerView>(R.id.my_order_rcv).layoutManager =
                                linearLayoutManager
                            requireView().findViewById<RecyclerView>(R.id.my_order_rcv).adapter =
                                adapter
                        } else if (!data.orderGoodsDtoList.isNullOrEmpty()) {
                            val adapter = MyOrderGoodAdapter()
                            adapter.setNewInstance(data.orderGoodsDtoList as MutableList<OrderProductBean>)
                            val linearLayoutManager = LinearLayoutManager(context)
                            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
                            requireView().findViewById<RecyclerView>(R.id.my_order_rcv).layoutManager =
                                linearLayoutManager
                            requireView().findViewById<RecyclerView>(R.id.my_order_rcv).adapter =
                                adapter
                        }
                    } else {
                        requireView().findViewById<View>(R.id.my_order_layout).visibility =
                            View.GONE
                    }
                }

            })
    }

    /**
     * Sets up the horizontal package list and routes child clicks by view id. The phone control
     * asks for call permission, the detail control opens a fixed article chosen by position, and
     * any other child opens one of two fixed share pages.
     */
    private fun initHytcAdapter() {
        mHytcAdaptyer = HytcAdapter()
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.hysj_rcv0)?.layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.hysj_rcv0)?.adapter = mHytcAdaptyer
        mHytcAdaptyer?.setOnItemChildClickListener { adapter, view, position ->
            when {
                view.id == R.id.item_hytc_phone -> {
                    requestPermissions()
                }
                view.id == R.id.item_hytc_detail -> {
                    // Positions 0, 1 and 2 each map to their own article id, and every other
                    // position reuses the fourth. All four use the same circle id.
                    when (position) {
                        0 -> {
                            var intent =
                                Intent(activity, EnterpriseArticleDetailActivity::class.java)
                            // HAS_PUBLISH is a static flag on EnterpriseArticleContent. Every
                            // detail launch in this fragment sets it to false first.
                            EnterpriseArticleContent.HAS_PUBLISH = false
                            intent.putExtra("articleId", "317940")
                            intent.putExtra("circleId", "1648")
                            startActivity(intent)
                        }
                        1 -> {
                            var intent =
                                Intent(activity, EnterpriseArticleDetailActivity::class.java)
                            EnterpriseArticleContent.HAS_PUBLISH = false
                            intent.putExtra("articleId", "317941")
                            intent.putExtra("circleId", "1648")
                            startActivity(intent)
                        }
                        2 -> {
                            var intent =
                                Intent(activity, EnterpriseArticleDetailActivity::class.java)
                            EnterpriseArticleContent.HAS_PUBLISH = false
                            intent.putExtra("articleId", "317942")
                            intent.putExtra("circleId", "1648")
                            startActivity(intent)
                        }
                        else -> {
                            var intent =
                                Intent(activity, EnterpriseArticleDetailActivity::class.java)
                            EnterpriseArticleContent.HAS_PUBLISH = false
                            intent.putExtra("articleId", "317943")
                            intent.putExtra("circleId", "1648")
                            startActivity(intent)
                        }
                    }

                }
                else -> {
                    // Position 0 shares one fixed article, and every other position shares a
                    // second one with a longer intro.
                    if (position == 0) {
                        var mArticle = Article()
                        mArticle.mId = 309200
                        mArticle.mTitle = "创富会员详情"
                        mArticle.mIntro = "●免费获得创业培训"
                        share(mArticle)
                    } else {
                        var mArticle = Article()
                        mArticle.mId = 309202
                        mArticle.mTitle = "企业手机互动站会员详情"
                        mArticle.mIntro = "●拥有自己的专区，享受企业招商信息发布、企业产品展销厅、企业交流名片、" +
                                "企业售后引导服务、企业在线调研、企业用户管理"
                        share(mArticle)
                    }
                }
            }
        }
    }
    /**
     * Opens the share board for a web page built from the article id and a fixed circle id, with
     * the article's title and intro. The platform list is narrowed for only three exact install
     * combinations: both WEIXIN targets without QQ or QZONE, QQ alone, or QZONE alone. Any other
     * mix, for example all four installed, keeps the board's default list.
     */
    private fun share(mArticle: Article){
        val web =
            UMWeb("http://www.app-portal.example/cms/app/article?articleId=" + mArticle.mId.toString() + "&circleId=1643")
        web.title = mArticle.mTitle
        web.description = mArticle.mIntro
        // The board is placed at the bottom, with the cancel button and indicator hidden.
        val config = ShareBoardConfig()
        config.shareboardPostion = ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM
        config.setCancelButtonVisibility(false)
        config.indicatorVisibility = false
        val installWx = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)
        val installWxF = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)
        val installQQ = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)
        val installQz = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QZONE)
        val shareAction = ShareAction(activity).withMedia(web)
        if (installWx && installWxF && !installQQ && !installQz) {
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
        } else if (!installWx && !installWxF && installQQ && !installQz) {
            shareAction.setDisplayList(SHARE_MEDIA.QQ)
        } else if (!installWx && !installWxF && installQz && !installQQ) {
            shareAction.setDisplayList(SHARE_MEDIA.QZONE)
        }
        shareAction.setCallback(mShareListener).open(config)
    }
    /**
     * One listener instance, created with the fragment, receives the result of every share opened
     * by share().
     */
    private val mShareListener: UMShareListener = ShareListener()

    /**
     * Binds the collected-articles recycler to mArts. Tapping an item opens the detail activity
     * with the whole Article passed as a Serializable under the data key, not just its id.
     */
    private fun initAdapter() {
        mAdapter =
            HomeSubAdapter1()
        // The lookups are null-checked, so a layout without hysj_rcv1 still gets the adapter
        // created and given mArts, just not attached.
        if (requireView().findViewById<RecyclerView>(R.id.hysj_rcv1) != null) {
            requireView().findViewById<RecyclerView>(R.id.hysj_rcv1).layoutManager =
                LinearLayoutManager(context)
        }
        mAdapter?.setNewData(mArts)
        if (requireView().findViewById<RecyclerView>(R.id.hysj_rcv1) != null) {
            requireView().findViewById<RecyclerView>(R.id.hysj_rcv1).adapter = mAdapter
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent =
                Intent(activity, EnterpriseArticleDetailActivity::class.java)
            EnterpriseArticleContent.HAS_PUBLISH = false
            intent.putExtra("data", mAdapter?.getItem(position) as Serializable?)
            startActivity(intent)
        }
    }
    /**
     * Prepares an empty horizontal goods list on my_order_rcv. netMyOrder builds its own adapter
     * for each response and does not read this field.
     */
    private fun initMyOrderGoodsAdapter() {
        mMyOrderGoodsAdapter =
            MyOrderGoodAdapter()
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        if (requireView().findViewById<RecyclerView>(R.id.my_order_rcv) != null) {
            requireView().findViewById<RecyclerView>(R.id.my_order_rcv).layoutManager =
                linearLayoutManager
        }
        mMyOrderGoodsAdapter?.setNewData(null)
        if (requireView().findViewById<RecyclerView>(R.id.my_order_rcv) != null) {
            requireView().findViewById<RecyclerView>(R.id.my_order_rcv).adapter =
                mMyOrderGoodsAdapter
        }
    }
    /**
     * Same setup as initMyOrderGoodsAdapter, but on manager_order_rcv. It overwrites the same
     * mMyOrderGoodsAdapter field, so whichever of the two runs last holds it.
     */
    private fun initManagerOrderGoodsAdapter() {
        mMyOrderGoodsAdapter =
            MyOrderGoodAdapter()
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        if (requireView().findViewById<RecyclerView>(R.id.manager_order_rcv) != null) {
            requireView().findViewById<RecyclerView>(R.id.manager_order_rcv).layoutManager =
                linearLayoutManager
        }
        mMyOrderGoodsAdapter?.setNewData(null)
        if (requireView().findViewById<RecyclerView>(R.id.manager_order_rcv) != null) {
            requireView().findViewById<RecyclerView>(R.id.manager_order_rcv).adapter =
                mMyOrderGoodsAdapter
        }
    }

    /**
     * Binds the wall recycler with no data. setWallData fills it once netMyActive returns.
     */
    private fun initWallAdapter() {
        mWallAdapter = WallAdapter()
        if (requireView().findViewById<RecyclerView>(R.id.hysj_rcv2) != null) {
            requireView().findViewById<RecyclerView>(R.id.hysj_rcv2).layoutManager =
                LinearLayoutManager(context)
        }
        mWallAdapter?.setNewData(null)
        if (requireView().findViewById<RecyclerView>(R.id.hysj_rcv2) != null) {
            requireView().findViewById<RecyclerView>(R.id.hysj_rcv2).adapter = mWallAdapter
        }
        // Builds a minimal Article from the wall item's article id, domain id and title and passes
        // it to Util.read. The !! operators throw if the item or either id is null.
        mWallAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = mWallAdapter?.getItem(position)
            val article = Article()
            article.mId = item?.mArtId!!
            article.mDomainId = item?.mArtDomainId!!
            article.mTitle = item?.mArtTitle
            Util.read(context, article)
        }
    }

    /**
     * Every lazy load resets the host's status bar to dark icons. The cast throws if the fragment
     * is hosted by anything other than MainActivity.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        (activity as MainActivity).bar.reset().statusBarDarkFont(true).init()
    }

    /**
     * Any view with a non-zero id goes through Util.needLogin first. The needLogin calls inside
     * the cases run the same check a second time.
     */
    override fun onClick(v: View) {
        if (v.id != 0 && Util.needLogin(context)) return
        when (v.id) {
            R.id.hysj_head -> {
                if (mIsMod) {
                    Util.ShowToast(context, "正在修改，请稍候...")
                    return
                }
                if (Util.needLogin(context)) return
                // Opens the album to choose a new avatar. The result comes back through
                // onActivityResult.
                CropImageUtils.getInstance().openAlbum(activity)
            }
            R.id.hysj_name_btn -> modifyNick()
            // Guest accounts go to modifyTel, whose dialog collects a phone number, a code and two
            // password fields. Other accounts go to modifyPsw.
            R.id.hysj_change_pwd -> if (UserTool.mUser.mIsGuest) {
                modifyTel()
            } else {
                modifyPsw()
            }
            R.id.hysj_change_account -> logout()
            R.id.hysj_wdfb_more -> {
                if (Util.needLogin(context)) return
                startActivity(Intent(context, MyActiveActivity::class.java))
            }
            R.id.hysj_wdsc_more -> {
                if (Util.needLogin(context)) return
                startActivity(Intent(context, ColletActivity::class.java))
            }
        }
    }


    /**
     * Requests CALL_PHONE through PermissionX. The outcome is handled by
     * RequestPermissionCallback, which is given this fragment.
     */
    internal fun requestPermissions() {
        PermissionX.init(requireActivity())
            .permissions(Manifest.permission.CALL_PHONE)
            .request(RequestPermissionCallback(this))
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no permission itself.
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    internal fun tell(){
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"))
        callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(callIntent)
    }

    /**
     * Shows the login screen through UserTool with false as the flag. Nothing held in this
     * fragment is cleared here.
     */
    fun logout() {
        UserTool.showLogin(context, false)
    }

    /**
     * Skips the load when mHeadUrl is set and equals the current icon path. Otherwise it loads the
     * host prefix plus that path as a circle image, with default_head as both placeholder and
     * error image.
     */
    fun updateIcon() {
        if (mHeadUrl != null && mHeadUrl == UserTool.mUser.mIcon) return
        GlideUtils.setCircleImage(
            context,
            "http://203.0.113.20" + UserTool.mUser.mIcon,
            R.drawable.default_head,
            R.drawable.default_head,
            requireView().findViewById<CircleImageView>(R.id.hysj_head)
        )
    }

    /**
     * Picks the displayed name in order: the nick, unless it is null or the literal string null;
     * then mName; then an empty string. For example, a nick of "null" with name "A1" shows "A1".
     */
    private fun updateInfo() {
        if (UserTool.mUser.mNick != null && UserTool.mUser.mNick != "null") requireView().findViewById<AppCompatTextView>(
            R.id.hysj_name
        ).text = UserTool.mUser.mNick else if (UserTool.mUser.mName != null)
            requireView().findViewById<AppCompatTextView>(R.id.hysj_name).text =
                "" + UserTool.mUser.mName
        else
            requireView().findViewById<AppCompatTextView>(R.id.hysj_name).text = ""
        updateIcon()
    }

    /**
     * Every result is passed to Util.dealActivityResult before the base implementation runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Util.dealActivityResult(activity, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Prompts for a nickname on one line of at most 16 characters. Trimmed input that is empty
     * only shows a toast; anything else goes to modifyInfo as the nickname alone.
     */
    fun modifyNick() {
        if (Util.needLogin(context)) return
        if (mIsMod) {
            Util.ShowToast(context, "正在修改，请稍候...")
            return
        }
        val nick = EditText(context)
        nick.setSingleLine()
        nick.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(16)))
        AlertDialog.Builder(context).setTitle("请输入新的昵称：").setView(nick).setPositiveButton(
            "确定"
        ) { di, i ->
            var s = nick.getText().toString().trim { it <= ' ' }
            if (s.length > 0) modifyInfo(
                s,
                null,
                null,
                null
            ) else Util.ShowToast(context, "输入昵称不能为空")
        }.setNegativeButton("取消", null).show()
    }

    /**
     * A single parser is shared by all profile tasks, and setInfo selects its mode (0, 1 or 7
     * here) before each TaskBase is built. Every start site first checks or clears mTask, so only
     * one task uses the parser at a time.
     */
    private val mParserMyInfo =
        ParserMyInfo()

    /**
     * Sends only the non-empty fields: nickname and introduction as given, the password as
     * Encrypt.createHash of it, and the head path as a multipart file named iconFile. For example,
     * modifyInfo(null, "abc", null, null) posts only the hashed password. On success it stores psw
     * as passed and restarts a mode-0 profile load if no task is running.
     */
    fun modifyInfo(nick: String?, psw: String?, head: String?, intro: String?) {
        if (mIsMod) {
            Util.ShowToast(context, "正在修改，请稍候...")
            return
        }
        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(nick)) params["nickname"] = nick!!
        if (!TextUtils.isEmpty(psw)) params["password"] = Encrypt.createHash(psw)
        if (!TextUtils.isEmpty(intro)) params["introduction"] = intro!!
        val postFormBuilder: PostFormBuilder =
            OkHttpUtils.post().url("http://203.0.113.10:8001/user/info/update")
        if (!TextUtils.isEmpty(head)) postFormBuilder.addFile("iconFile", head, File(head))
        // params is attached only when it is non-empty, so an avatar-only update posts just the
        // file part.
        if (params.size > 0) postFormBuilder.params(params)
        postFormBuilder.build().execute(object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                mIsMod = false
                val jsonObject = JSONObject(response)
                // Any non-zero error value counts as failure and leaves local user data unchanged.
                if (jsonObject.getInt("error") != 0) {
                    Util.ShowToast(context, "修改失败")
                    return
                }
                Util.ShowToast(context, "修改成功")
                // modifyPsw compares the old-password field against mPsw, so mPsw is updated as
                // soon as the server accepts the change.
                if (psw != null) {
                    UserTool.mUser.mPsw = psw
                    UserTool.saveUserInfo()
                }
                if (mTask == null) {
                    mParserMyInfo.setInfo(0)
                    mTask = TaskBase(context, mParserMyInfo, mInfoFinishListener)
                    mTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                mIsMod = false
            }
        })
        // The flag is raised after the request is queued. Both callbacks above clear it when the
        // reply or the error arrives.
        mIsMod = true
        Util.ShowToast(context, "正在修改，请稍候...")
    }

    /**
     * Checks in order: old password non-empty, equal to UserTool.mUser.mPsw, both new fields
     * non-empty, and the two identical. The first failing check shows its toast and nothing is
     * sent, though the standard positive button still closes the dialog. Only a passing set
     * reaches modifyInfo.
     */
    fun modifyPsw() {
        if (Util.needLogin(context)) return
        if (mIsMod) {
            Util.ShowToast(context, "正在修改，请稍候...")
            return
        }
        val view = View.inflate(context, R.layout.dlg_mode_psw, null)
        val pswOld =
            view.findViewById<View>(R.id.dlg_mode_psw_old) as EditText
        val psw1 = view.findViewById<View>(R.id.dlg_mode_psw_1) as EditText
        val psw2 = view.findViewById<View>(R.id.dlg_mode_psw_2) as EditText
        AlertDialog.Builder(context).setTitle("请输入新密码：").setView(view).setPositiveButton(
            "确定"
        ) { di, i ->
            var s = pswOld.getText().toString().trim { it <= ' ' }
            if (s.length == 0) {
                Util.ShowToast(context, "请输入原密码")
                return@setPositiveButton
            }
            if (s != UserTool.mUser.mPsw) {
                Util.ShowToast(context, "原密码输入有误")
                return@setPositiveButton
            }
            s = psw1.getText().toString().trim { it <= ' ' }
            val s2 = psw2.getText().toString().trim { it <= ' ' }
            if (s.length == 0 || s2.length == 0) {
                Util.ShowToast(context, "请输入密码")
                return@setPositiveButton
            }
            if (s != s2) {
                Util.ShowToast(context, "两次输入的密码不一致")
                return@setPositiveButton
            }
            modifyInfo(null, s, null, null)
        }.setNegativeButton("取消", null).show()
    }

    /**
     * Shows the custom bind-phone dialog, attaches it to the shared countdown and wires its three
     * buttons. Submitting is handled by TelOkListener, which receives the four inputs and the
     * dialog.
     */
    fun modifyTel() {
        if (Util.needLogin(context)) return
        if (mIsMod) {
            Util.ShowToast(context, "正在修改，请稍候...")
            return
        }
        val view = View.inflate(context, R.layout.dlg_bind_tel, null)
        val etTel = view.findViewById<View>(R.id.dlg_bind_tel_name) as EditText
        val etCode = view.findViewById<View>(R.id.dlg_bind_tel_code) as EditText
        val etPsw = view.findViewById<View>(R.id.dlg_bind_tel_psw) as EditText
        val etPsw2 = view.findViewById<View>(R.id.dlg_bind_tel_psw2) as EditText
        val btnGetCode = view.findViewById<View>(R.id.dlg_bind_tel_get_code) as Button
        val btnOk = view.findViewById<View>(R.id.dlg_bind_tel_ok) as Button
        val btnCancel = view.findViewById<View>(R.id.dlg_bind_tel_cancel) as ImageView
        val alertDialog = AlertDialog.Builder(context, R.style.MyDialogThemeNoBg).create()
        alertDialog.setCanceledOnTouchOutside(false)
        // setContentView is called after show, once the dialog window exists. Clearing
        // FLAG_ALT_FOCUSABLE_IM afterwards lets the EditTexts bring up the soft keyboard.
        alertDialog.show()
        alertDialog.setContentView(view)
        val window = alertDialog.window
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        alertDialog.setCanceledOnTouchOutside(true)
        etTel.requestFocus()
        mBtnGetMsgCode = btnGetCode
        // Registers this dialog's button with the countdown. A countdown still running from an
        // earlier dialog keeps showing, and the phone number it was started for is restored below.
        checkTimer()
        if (mTimer > 0) etTel.setText(mDlgPhone)
        mBtnGetMsgCode!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val tel = etTel.text.toString().trim { it <= ' ' }
                // Only input of exactly 11 characters is accepted. The button is disabled before
                // the request so it cannot be tapped twice, and each failure path in netGetMsgCode
                // enables it again.
                if (tel.length != 11) {
                    Util.ShowToast(context, "请正确填写手机号")
                    return
                }
                v.isEnabled = false
                netGetMsgCode(tel)
            }
        })
        // The cancel icon is handled by TelCancelListener, which holds the dialog.
        btnCancel.setOnClickListener(TelCancelListener(alertDialog))
        btnOk.setOnClickListener(
            TelOkListener(
                this,
                etTel,
                etCode,
                etPsw,
                etPsw2,
                alertDialog
            )
        )
    }


    // Counts the resend button down once per second while mTimer is positive
    private fun checkTimer() {
        // Removing pending ticks first means that calling this while a countdown runs, from
        // modifyTel or netGetMsgCode, does not speed up the countdown.
        mHandler.removeMessages(100)
        if (mTimer > 0) {
            mBtnGetMsgCode?.isEnabled = false
            // The text is cleared and the hint carries the seconds. With mTimer at 60 the button
            // shows 60s, then 59s a second later, down to 1s. The next tick finds 0 and restores
            // the enabled label.
            mBtnGetMsgCode?.text = null
            mBtnGetMsgCode?.hint = "重新获取(" + mTimer + "s)"
            --mTimer
            mHandler.sendEmptyMessageDelayed(100, 1000)
        } else {
            mBtnGetMsgCode?.isEnabled = true
            mBtnGetMsgCode?.text = "获取验证码"
        }
    }

    /**
     * Requests an SMS code of type 1 for the phone, adding the cookie only when one exists. An
     * error value of 0 starts the 60-second countdown and remembers the number. A non-zero error,
     * unparsable JSON or a transport error each re-enable the button instead.
     */
    private fun netGetMsgCode(phone: String) {
        val builder: PostFormBuilder = OkHttpUtils.post().url("http://203.0.113.10:8001/captcha/findGain")
        if (!Http.mCookie.isNullOrEmpty()) {
            builder.addHeader("Cookie", Http.mCookie)
        }
        builder.addParams("phone", phone).addParams("type", "1").build().execute(object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                val jsonObject: JSONObject
                try {
                    jsonObject = JSONObject(response)
                    if (jsonObject.getInt("error") != 0) {
                        Util.ShowToast(context, "无法发送验证码，请稍后重试")
                        mBtnGetMsgCode?.isEnabled = true
                        return
                    }
                    Util.ShowToast(context, "已发送验证码，请注意查收")
                    mTimer = 60
                    mDlgPhone = phone
                    checkTimer()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Util.ShowToast(context, "无法发送验证码，请稍后重试")
                    mBtnGetMsgCode?.isEnabled = true
                }
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                Util.ShowToast(context, "无法发送验证码，请稍后重试")
                mBtnGetMsgCode?.isEnabled = true
            }
        })
    }

    /**
     * Fetches up to 20 collected articles of type 0 but keeps only the first, replacing mArts. An
     * empty array hides the section title and its more button instead.
     */
    private fun netMyCollects() {
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/mycollects").addParams(
            "offset",
            "0"
        ).addParams(
            "count",
            "20"
        ).addParams(
            "type",
            "0"
        )
        if (!Http.mCookie.isNullOrEmpty()) {
            builder.addHeader("Cookie", Http.mCookie)
        }
        builder.build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    // Ignores responses that arrive after the view is destroyed, before any
                    // requireView call.
                    if (view == null) return
                    val jsonObject: JSONObject
                    try {
                        jsonObject = JSONObject(response)
                        val dataObject = jsonObject.getJSONObject("data")
                        val articleArray = dataObject.getJSONArray("articles")
                        if (articleArray != null && articleArray.length() > 0) {
                            mArts.clear()
                            val article = Article()
                            article.readFromJson(articleArray.getJSONObject(0))
                            mArts.add(article)
                            setData(mArts)
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.hysj_wdsc_tv).setVisibility(View.INVISIBLE)
                            requireView().findViewById<ImageView>(R.id.hysj_wdsc_more).setVisibility(View.INVISIBLE)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Errors are ignored, so the section keeps whatever it showed before.
                override fun onError(call: Call, e: Exception, id: Int) {}
            })
    }

    /**
     * Loads club packages. The data field is read as a string and parsed by Gson into
     * ArrayList<ClubPackage>, with a TypeToken keeping the element type. A null or empty list
     * leaves the adapter's current data in place.
     */
    private fun netHytc() {
        val builder = OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/packages")
        if (!Http.mCookie.isNullOrEmpty()) {
            builder.addHeader("Cookie", Http.mCookie)
        }
        builder.build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    val jsonObject = JSONObject(response)
                    val type: Type = object : TypeToken<ArrayList<ClubPackage>?>() {}.type
                    val packageList = GsonProvider
                        .fromJson<ArrayList<ClubPackage>>(jsonObject.getString("data"), type)
                    if (packageList == null || packageList.isEmpty()) return
                    setDataHytc(packageList)
                }

                override fun onError(call: Call, e: Exception, id: Int) {}
            })
    }
    /**
     * Does nothing while the adapter is not created yet. The !! on the list depends on netHytc
     * passing only non-empty lists.
     */
    private fun setDataHytc(packageList:ArrayList<ClubPackage>?){
        if (mHytcAdaptyer != null) {
            mHytcAdaptyer!!.setNewData(packageList!!)
            mHytcAdaptyer!!.notifyDataSetChanged()
        }
    }
    /**
     * Fetches up to 20 wall posts and shows only the first whose article title is non-empty and
     * not the literal string null. For example, titles null, "null", "A", "B" give a one-item list
     * with "A". If none qualifies, an empty list is set; the hide branch runs only when the parser
     * returned no posts at all.
     */
    private fun netMyActive() {
        val builder =
            OkHttpUtils.get().url("http://203.0.113.10:8001/my/wall").addParams("offset", "0").addParams(
                "count", "20"
            )
        if (!Http.mCookie.isNullOrEmpty()) {
            builder.addHeader("Cookie", Http.mCookie)
        }
        builder
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String, id: Int) {
                    if (view == null) return
                    val parser = ParserActivesMy()
                    parser.readJson(response)
                    if (parser.mActives != null && !parser.mActives
                            .isEmpty()
                    ) {
                        val arrays = ArrayList<Active>()
                        for (active in parser.mActives) {
                            if (!TextUtils.isEmpty(active.mArtTitle) && active.mArtTitle != "null") {
                                arrays.add(active)
                                break
                            }
                        }
                        setWallData(arrays)
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.hysj_wdfb_tv).setVisibility(View.INVISIBLE)
                        requireView().findViewById<ImageView>(R.id.hysj_wdfb_more).setVisibility(View.INVISIBLE)

                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {}
            })
    }


    /**
     * Replaces the collected-articles adapter data and redraws it. When called from netMyCollects,
     * the list passed in is mArts itself.
     */
    private fun setData(arrays: List<Article>) {
        if (mAdapter != null) {
            mAdapter!!.setNewInstance(arrays as MutableList<Article>?)
            mAdapter!!.notifyDataSetChanged()
        }
    }



    /**
     * Does nothing until initWallAdapter has run. Otherwise it gives the filtered list to the wall
     * adapter and redraws it.
     */
    private fun setWallData(arrays: List<Active>) {
        if (mWallAdapter != null) {
            mWallAdapter!!.setNewInstance(arrays as MutableList<Active>?)
            mWallAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Constant.SCAN_ORDER is a global flag. When it is raised, this resume clears it and calls
     * autoRefresh, which fires the same refresh listener as a manual pull.
     */
    override fun onResume() {
        if (Constant.SCAN_ORDER){
            Constant.SCAN_ORDER = false
            requireView().findViewById<SmartRefreshLayout>(R.id.sr_my).autoRefresh()
        }

        super.onResume()
    }

    /**
     * Dropping all queued messages stops countdown ticks after the fragment is destroyed. mTimer
     * keeps whatever value it had.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): HysjFragment2 {
            val args = Bundle()
            val fragment =
                HysjFragment2()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Completion handler for every profile task. It clears mTask and mIsFirst before checking the
     * result, so a failed or stopped task still lets new loads start. On success, mode 0 refreshes
     * the name and avatar, mode 1 chains a mode-7 task with this same listener, and mode 7 saves
     * the user info through UserTool.
     */
    private val mInfoFinishListener: TaskBase.OnTaskFinishListener = object : TaskBase.OnTaskFinishListener {
        override fun onFinish(result: Int, isStop: Boolean, parser: TaskBase.Parser) {
            mTask = null
            mIsFirst = false
            if (result != 0 || isStop) return
            val p =
                parser as ParserMyInfo
            if (p.mType == 0) { // 获取个人信息
                updateInfo()
            } else if (p.mType == 1) {
                // mTask was cleared just above, so reusing the shared parser for mode 7 keeps one
                // task running at a time.
                mParserMyInfo.setInfo(7)
                mTask = TaskBase(context, mParserMyInfo, this)
                mTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else if (p.mType == 7) { // 更新用户信息
                UserTool.saveUserInfo()
            }
        }
    }
    private var mTask: TaskBase? = null
    /**
     * Completion handler for TaskPostBase updates parsed by NParserModInfo. It clears mIsMod,
     * toasts the outcome, stores the password the parser carries, and starts a mode-0 profile load
     * when no task is running, matching modifyInfo's success path.
     */
    private val mModInfoFinishListener: TaskPostBase.OnTaskPostFinishListener = object : TaskPostBase.OnTaskPostFinishListener {
        override fun onFinish(
            result: Int,
            isStop: Boolean,
            parser: TaskPostBase.ParserPost?
        ) {
            mIsMod = false
            val p = parser as NParserModInfo
            if (result != 0) {
                Util.ShowToast(context, "修改失败")
                return
            }
            Util.ShowToast(context, "修改成功")

            if (p.mPsw != null) {
                UserTool.mUser.mPsw = p.mPsw
                UserTool.saveUserInfo()
            }
            if (mTask == null) {
                mParserMyInfo.setInfo(0)
                mTask =
                    TaskBase(context, mParserMyInfo, mInfoFinishListener)
                mTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * EventBus subscriber for MsgEvent on the main thread. Its body is empty, so any event
     * delivered to it is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
    }
}
