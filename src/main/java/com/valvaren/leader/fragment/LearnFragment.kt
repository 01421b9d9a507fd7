/*
 * Builds a learning screen: a vertical list of club sponsors framed by three inflated headers and
 * two footers, one footer holding a horizontal goods list and the other a share counter. initView
 * finds the views, wires pull-to-refresh and builds both adapters. Only when a session cookie is
 * stored does it fire three GET requests, whose callbacks fill the sponsor adapter, the goods
 * adapter and the share text. The header and footer getters inflate a fresh view on each read and
 * store some child views in fields, so the order of adapter setup decides which fields exist when
 * responses arrive. Taps pass data to other activities through Intent extras.
 */
package com.valvaren.leader.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.valvaren.leader.activity.DisplayActivity
import com.valvaren.leader.activity.EnterpriseActivity2
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity
import com.valvaren.leader.activity.EnterpriseCardActivity
import com.valvaren.leader.activity.LearnRechargeActivity
import com.valvaren.leader.activity.PaperActivity
import com.valvaren.leader.activity.ReadActivity
import com.valvaren.leader.activity.VRDetailActivity
import com.valvaren.leader.adapter.ClubGoodAdapter2
import com.valvaren.leader.adapter.HomeSubAdapter3
import com.valvaren.leader.base.BaseFrag
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.builder.GetBuilder
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.Article
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.obj.ShareNumber
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.views.CircleImageView
import com.valvaren.leader.views.EnterpriseArticleContent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

import java.util.LinkedList

import okhttp3.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LearnFragment : BaseFrag() {

    private var rcvPublish: RecyclerView? = null
    private var ptrEnterprisePublish: SmartRefreshLayout? = null
    /**
     * Owns the sponsor rows. Its headers and footers are added once in initSponsorAdapter, and
     * setSponsorData replaces its data as a whole.
     */
    private var mSponsorAdapter: HomeSubAdapter3? = null
    private var mGoodAdapter: ClubGoodAdapter2? = null
    /**
     * Set only when footerView2 is read. Until then, the safe call in netGetShareNumber drops the
     * result.
     */
    private var mTvShareNum: TextView? = null
    /**
     * Not found in the fragment layout but assigned by the footerView1 getter, so it stays null
     * until initSponsorAdapter has added that footer.
     */
    private var rcvGoods: RecyclerView? = null
    /**
     * Holds the last sponsor list from the server and stays null until the first successful
     * response. The same reference goes to the adapter and, whole, into the click intents.
     */
    var newClubUnionList: ArrayList<NewClubUnion>? = null
    var mArts: LinkedList<Article> = LinkedList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_learn
    }

    override fun initView(v: View?, savedInstanceState: Bundle?) {
        // rcvPublish must be set before the adapters are built, because every header and footer
        // getter inflates against its parent.
        rcvPublish = v?.findViewById<RecyclerView>(R.id.learn_rcv)
        ptrEnterprisePublish = v?.findViewById<SmartRefreshLayout>(R.id.learn_refresh)
        ptrEnterprisePublish = v?.findViewById<SmartRefreshLayout>(R.id.learn_refresh)

        // Loads the user's avatar into a circular view, with default_head as both placeholder and
        // error image; the icon path from UserTool is appended to a fixed host. view!! requires
        // the fragment's view to be set when initView runs.
        GlideUtils.setCircleImage(context, "http://203.0.113.10" + UserTool.mUser.mIcon,
            R.drawable.default_head, R.drawable.default_head, view!!.findViewById<CircleImageView>(R.id.learn_head_icon))

        view!!.findViewById<FrameLayout>(R.id.learn_head_icon_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(context, LearnRechargeActivity::class.java))
            }
        })

        // Pull-to-refresh reloads only the goods; the sponsor list and share count are fetched
        // just once, below.
        ptrEnterprisePublish?.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                netClubPageGoods()
            }

        })

        // Order matters: initSponsorAdapter reads footerView1, which sets rcvGoods, and
        // initGoodAdapter then attaches its adapter to that list. If the two calls were swapped,
        // rcvGoods would still be null and the goods adapter would never be shown.
        initSponsorAdapter()
        initGoodAdapter()

        // Without a cookie no request is made, so the list shows only headers and footers, and the
        // share text is never set.
        if( !TextUtils.isEmpty(Http.mCookie)) {
            netGetSponsorList()
            netClubPageGoods()
            netGetShareNumber()
        }
    }

    /**
     * Requests goods for fixed source and club parameters. On success the goods data is replaced
     * only when the list is non-empty, so an empty or missing list keeps the rows already shown.
     * Both paths end the refresh spinner.
     */
    private fun netClubPageGoods() {
        OkHttpUtils
            .get()
            .addHeader("Cookie", Http.mCookie)
            .url("http://203.0.113.20:8001/newunionclub/goods")
            .addParams("source", "1")
            .addParams("clubId", "12")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                    completeRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    val result = JSON.parseObject(response, object : TypeReference<NetResult<List<NewClubGood>>>() {})
                    val list = result!!.data
                    if (list != null && !list.isEmpty()) {
                        mGoodAdapter?.setNewInstance(list as MutableList<NewClubGood>)
                    }
                    completeRefresh()
                }

            })
    }

    /**
     * Fetches recommendation counts and writes them into the share footer's text. Errors are
     * ignored and leave the previous text in place.
     */
    private fun netGetShareNumber() {
        OkHttpUtils
            .get()
            .url("http://203.0.113.20:8001/newunionclub/study/recommend")
            .addHeader("Cookie", Http.mCookie)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                    val result = JSON.parseObject(response, object : TypeReference<NetResult<ShareNumber>>() {})
                    val data = result?.data
                    if (data != null) {
                        // Example: with totalRecommendNum 40, myRecommendNum 6 and per 15, the
                        // text reads 总推荐40人，我推荐6人，占比15%. The value of per is printed as received,
                        // not computed here.
                        mTvShareNum?.text =
                            "总推荐" + data.totalRecommendNum + "人，我推荐" + data.myRecommendNum + "人，占比" + data.per + "%"
                    }
                }

            })
    }

    /**
     * Loads the sponsor list. The Cookie header is added only when one is stored, and the refresh
     * spinner is stopped on both error and success.
     */
    private fun netGetSponsorList() {
        val builder: GetBuilder = OkHttpUtils
            .get()
            .url("http://203.0.113.20:8001/newunionclub/list")
        if(!Http.mCookie.isNullOrEmpty()) {
            builder.addHeader("Cookie", Http.mCookie)
        }
        builder.build().execute(object : StringCallback() {
            override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                completeRefresh()
            }

            override fun onResponse(response: String, id: Int) {
                // Stops the refresh before parsing, so the spinner ends even if the parsing below
                // throws.
                completeRefresh()
                val result = JSON.parseObject(response, object : TypeReference<NetResult<ArrayList<NewClubUnion>>>() {
                })
                // Replaces the shared list that the click handlers send onward, then pushes it to
                // the adapter.
                this@LearnFragment.newClubUnionList = result!!.data
                setSponsorData()
            }

        })
    }

    private fun setSponsorData(){
        // A null list leaves the adapter's current rows in place.
        if (newClubUnionList == null) return
        mSponsorAdapter?.setNewData(newClubUnionList)
    }


    /**
     * Ends the pull-to-refresh animation. Both the goods and sponsor callbacks call it, so
     * whichever response arrives first finishes the refresh.
     */
    private fun completeRefresh(){
        if (ptrEnterprisePublish != null) {
            ptrEnterprisePublish?.finishRefresh()
        }
    }

    private fun initSponsorAdapter() {
        mSponsorAdapter = HomeSubAdapter3()
        // Each header getter inflates a new view on this read. The headers appear above the
        // sponsor rows in the order added: 1, then 2, then 3.
        mSponsorAdapter?.addHeaderView(headerView1)
        mSponsorAdapter?.addHeaderView(headerView2)
        mSponsorAdapter?.addHeaderView(headerView3)

        // As side effects, reading footerView1 sets rcvGoods and reading footerView2 sets
        // mTvShareNum.
        mSponsorAdapter?.addFooterView(footerView1)
        mSponsorAdapter?.addFooterView(footerView2)

        rcvPublish?.layoutManager = LinearLayoutManager(context)
        rcvPublish?.adapter = mSponsorAdapter

        // Opens the sponsor screen with the whole list plus the tapped position as index, so the
        // target can show the selected sponsor among all of them.
        mSponsorAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, EnterpriseActivity2::class.java)
            intent.putExtra("enterprises", newClubUnionList)
            intent.putExtra("index", position)
            activity?.startActivity(intent)
        }

        mSponsorAdapter?.setOnItemChildClickListener { adapter, view, position ->

            if (view.id == R.id.enterprise_bg) {
                val intent = Intent(context, EnterpriseActivity2::class.java)
                intent.putExtra("enterprises", newClubUnionList)
                intent.putExtra("index", position)
                activity?.startActivity(intent)
            } else if (view.id == R.id.enterprise_mp) {
                // Sends the tapped item, the whole list and its position, here under the key
                // position rather than index.
                val intent = Intent(context, EnterpriseCardActivity::class.java)
                intent.putExtra("article", mSponsorAdapter?.getItem(position))
                intent.putExtra("enterprises", newClubUnionList)
                intent.putExtra("position", position)
                activity?.startActivity(intent)
            } else if (view.id == R.id.enterprise_tv) {
                val intent1 = Intent(context, DisplayActivity::class.java)
                // Passes the item's display value to the image display screen; display!! throws a
                // NullPointerException when the item or its display is null.
                intent1.putExtra("display_imgs", mSponsorAdapter?.getItem(position)?.display!!)
                startActivity(intent1)
            } else if (view.id == R.id.enterprise_vr) {
                // A missing or empty VR URL makes the tap do nothing.
                if (mSponsorAdapter?.getItem(position)?.vrUrl.isNullOrEmpty())
                    return@setOnItemChildClickListener
                val intentVR = Intent(context, VRDetailActivity::class.java)
                intentVR.putExtra("title", mSponsorAdapter?.getItem(position)?.name)
                intentVR.putExtra(
                    "url",
                    mSponsorAdapter?.getItem(position)?.vrUrl
                )
                startActivity(intentVR)
            }else if (view.id == R.id.enterprise_news) {
                // News taps map positions 0 to 4 onto fixed article ids in circle 97, and any
                // other position is ignored. Each branch clears HAS_PUBLISH on
                // EnterpriseArticleContent before starting the detail screen.
                if(position == 0){
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false;
                    intent.putExtra("articleId", "310175")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }else if(position == 1){
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false;
                    intent.putExtra("articleId", "310176")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }else if(position == 2){
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false;
                    intent.putExtra("articleId", "310177")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }else if(position == 3){
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false;
                    intent.putExtra("articleId", "309811")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }else if(position == 4){
                    val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                    EnterpriseArticleContent.HAS_PUBLISH = false;
                    intent.putExtra("articleId", "309813")
                    intent.putExtra("circleId", "97")
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Must run after initSponsorAdapter so that rcvGoods is already set; the goods list scrolls
     * horizontally.
     */
    private fun initGoodAdapter() {
        mGoodAdapter = ClubGoodAdapter2()
        mGoodAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent1 = Intent(activity as Context?, ReadActivity::class.java)
            val article1 = Article()
            val goods = mGoodAdapter?.getItem(position)
            if(goods != null) {
                article1.mTitle = goods.title
                article1.mAuthorIcon = goods.img
                article1.mAuthorNick = goods.name
                // The date and domain id are fixed values, the same for every goods item.
                article1.mDate = 1518019200000L
                article1.mContent = goods.detail
                article1.mImg = goods.detailImage
                article1.mDomainId = 11113L
            }
            intent1.putExtra("data", article1)
            startActivity(intent1)
        }
        var layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rcvGoods?.layoutManager = layoutManager
        rcvGoods?.adapter = mGoodAdapter
    }

    /**
     * Computed property: each read inflates a new footer_sponsor view and overwrites rcvGoods with
     * its list, so a second read would leave rcvGoods pointing at a view that was never added. The
     * cast of rcvPublish's parent to ViewGroup throws if the list has no parent.
     */
    private val footerView1: View
        get() {
            val footerView =
                LayoutInflater.from(context).inflate(
                    R.layout.footer_sponsor,
                    rcvPublish?.parent as ViewGroup,
                    false
                )
            rcvGoods = footerView.findViewById<RecyclerView>(R.id.learn_sponsor_rcv)
            return footerView
        }

    /**
     * Each read inflates footer_learn_share, rebinds mTvShareNum to its text view and makes the
     * whole footer open the share board.
     */
    private val footerView2: View
        get() {
            val footerView =
                LayoutInflater.from(context).inflate(
                    R.layout.footer_learn_share,
                    rcvPublish?.parent as ViewGroup,
                    false
                )
            mTvShareNum = footerView.findViewById<TextView>(R.id.share_number)
            footerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    share()
                }
            })
            return footerView
        }

    /**
     * Shares a fixed web page with a fixed title and description through the share SDK's board,
     * placed at the bottom with no cancel button and no indicator.
     */
    private fun share() {
        val web = UMWeb("http://www.reading.example/cms/app/article?articleId=308479&circleId=1643")
        web.title = "联合读书学习会，让你站在巨人的肩膀上"
        web.description = "读书，有时想一个人孤独地读书，有时想跟知心伴侣分享着读，有时想邀约三五好友聚在一起读，有时想集结一群同好大伙儿来读。一个人读有一个人的趣味，两个人读有两个人的趣味，大伙儿读有大伙儿读的趣味，确认人数不同趣味各异。"

        val shareBoard = ShareBoardConfig()
        shareBoard.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM)
        shareBoard.setCancelButtonVisibility(false)
        shareBoard.setIndicatorVisibility(false)

        // Checks which of the four share targets are installed, using the host activity.
        val isWeixin = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)
        val isWeixinCircle = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)
        val isQQ = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.QQ)
        val isQZone = UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.QZONE)

        val action = ShareAction(activity).withMedia(web)
        // The board is narrowed only for three exact install patterns: both WEIXIN targets without
        // either QQ target, QQ alone, or QZONE alone. Any other mix, for example WEIXIN installed
        // without WEIXIN_CIRCLE, or all four installed, skips setDisplayList.
        if (isWeixin && isWeixinCircle && !isQQ && !isQZone) {
            action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
        } else if (!isWeixin && !isWeixinCircle && isQQ && !isQZone) {
            action.setDisplayList(SHARE_MEDIA.QQ)
        } else if (!isWeixin && !isWeixinCircle && !isQQ && isQZone) {
            action.setDisplayList(SHARE_MEDIA.QZONE)
        }
        action.setCallback(mShareListener)
            .open(shareBoard)
    }

    /**
     * All four callbacks are empty, so a share's start, success, failure or cancel has no effect
     * on this screen.
     */
    private val mShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(media: SHARE_MEDIA) {
        }

        override fun onResult(media: SHARE_MEDIA) {
        }

        override fun onError(media: SHARE_MEDIA, throwable: Throwable) {
        }

        override fun onCancel(media: SHARE_MEDIA) {
        }
    }

    /**
     * Each read inflates a banner header. Tapping anywhere on it clears HAS_PUBLISH and then opens
     * a fixed article in circle 0.
     */
    private val headerView2: View
        get() {
            val headerView =
                LayoutInflater.from(context).inflate(
                    R.layout.header_learn,
                    rcvPublish?.parent as ViewGroup,
                    false
                )
            val ivBanner = headerView.findViewById<View>(R.id.learn_banner) as ImageView
            ivBanner.setBackgroundResource(R.mipmap.banner)
            headerView.setOnClickListener {
                val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
                EnterpriseArticleContent.HAS_PUBLISH = false;
                intent.putExtra("articleId", "306069")
                intent.putExtra("circleId", "0")
                startActivity(intent)
            }

            return headerView
        }

    /**
     * Only the learn_type image is clickable and opens PaperActivity; the rest of the header
     * ignores taps.
     */
    private val headerView1: View
        get() {
            val headerView =
                LayoutInflater.from(context).inflate(
                    R.layout.header_learn_type,
                    rcvPublish?.parent as ViewGroup,
                    false
                )
            val ivType = headerView.findViewById<View>(R.id.learn_type) as ImageView
            ivType.setOnClickListener(View.OnClickListener {
                val intent = Intent(context, PaperActivity::class.java)
                startActivity(intent)
            })

            return headerView
        }

    /**
     * Only learn_article_layout1 reacts to taps, through goArticleDetail.
     */
    private val headerView3: View
        get() {
            val headerView =
                LayoutInflater.from(context).inflate(
                    R.layout.header_learn_article,
                    rcvPublish?.parent as ViewGroup,
                    false
                )
            headerView.findViewById<LinearLayout>(R.id.learn_article_layout1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        goArticleDetail()
                    }
                })

            return headerView
        }

    /**
     * Follows the banner's launch pattern: clear HAS_PUBLISH, then open a fixed article in circle
     * 0.
     */
    private fun goArticleDetail() {
        val intent = Intent(context, EnterpriseArticleDetailActivity::class.java)
        EnterpriseArticleContent.HAS_PUBLISH = false
        intent.putExtra("articleId", "308877")
        intent.putExtra("circleId", "0")
        startActivity(intent)
    }

    private fun netBanner() {
        OkHttpUtils
            .get()
            .url("http://203.0.113.20:8001/newunionclub/banner")
            .addHeader("Cookie", Http.mCookie)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                }

            })
    }

    /**
     * EventBus delivers MsgEvent here on the main thread, and the handler does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {}

    companion object {

        const val VR_LIST_URL = "https://union.example/union/app/companyVr"

        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(): LearnFragment {
            val args = Bundle()
            val fragment = LearnFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
