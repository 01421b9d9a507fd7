/*
 * Shows the member shop as a two-column grid of goods loaded from the server and keeps a badge on
 * the cart icon showing the total quantity in the cart. Each pull-to-refresh, including the
 * automatic one at creation, runs both the goods request and the cart request. The cart total
 * lives in the shared Constant.CURRENT_SHOPPING_CART_NUM, and the cart response, onActivityResult
 * and onResume all redraw the badge from it. Opening a product or the cart uses request code 5,
 * and a child returning result code 5 sends back a new count. onDestroy resets the counter, and
 * EventBus message 999 hides the badge.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.valvaren.leader.adapter.ClubShopAdapter
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.obj.ShoppingCartGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.LogUtil
import com.valvaren.leader.utils.Util
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * 会员商城
 */
class HnwfwShopActivity: BaseActivity() {

    /**
     * Resolved on first access and then cached, so a later onNewIntent does not change it. The
     * service page opens the member shop without an "article", so it may be null.
     */
    private val mArticle:NewClubUnion? by lazy {
        intent?.getSerializableExtra("article") as NewClubUnion?
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the activity's intent, so later reads of intent return this one rather than the
        // launch intent.
        setIntent(intent)
    }

    /**
     * Assigned in onCreate before autoRefresh starts any request, so the click listener and the
     * goods callback always find it set.
     */
    lateinit var mGoodAdapter: ClubShopAdapter

    /**
     * Built on first use and bound to the cart FrameLayout, so it must not be touched before
     * setContentView has run; onResume is normally the first caller.
     */
    private val mQBadge:Badge by lazy {
        QBadgeView(this@HnwfwShopActivity)
                .setBadgeTextSize(8F, true)
                .setBadgeGravity(Gravity.TOP or Gravity.END)
                .setBadgePadding(3F, true)
                .setBadgeBackground(ContextCompat.getDrawable(this@HnwfwShopActivity,R.drawable.corner5_5_ec3d3d))
                .bindTarget(this@HnwfwShopActivity.findViewById<FrameLayout>(R.id.enterprise_shop_shopping_cart_layout))
    }

    override fun changeSkin() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_enterprise_shop)
        findViewById<TextView>(R.id.enterprise_shop_name).text = "会员商城"

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Load-more is off, so a pull-to-refresh reload is the only way the list changes.
        findViewById<SmartRefreshLayout>(R.id.enterprise_shop_refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.enterprise_shop_refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Both requests start together, but only the goods callbacks call finishRefresh,
                // so the spinner stops when goods answer, whatever the cart request does.
                gGetGood()
                gGetShoppingCart()
            }
        })

        findViewById<RecyclerView>(R.id.enterprise_shop_rcv).layoutManager = GridLayoutManager(this@HnwfwShopActivity,2)
        findViewById<RecyclerView>(R.id.enterprise_shop_rcv).addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each cell gets 5dp on every side, so two neighbouring cards end up 10dp apart
                // while the grid's outer edge keeps 5dp.
                outRect.set(
                    Util.dip2px(this@HnwfwShopActivity, 5f),
                    Util.dip2px(this@HnwfwShopActivity, 5f),
                    Util.dip2px(this@HnwfwShopActivity, 5f),
                    Util.dip2px(this@HnwfwShopActivity, 5f)
                )
            }
        })
        mGoodAdapter = ClubShopAdapter()
        findViewById<RecyclerView>(R.id.enterprise_shop_rcv).adapter = mGoodAdapter
        // Runs after the adapter is attached and fires the refresh listener, so the first load
        // goes through the same path as a manual pull.
        findViewById<SmartRefreshLayout>(R.id.enterprise_shop_refresh).autoRefresh()

        mGoodAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent(this@HnwfwShopActivity,EnterpriseProductDetailActivity::class.java)
                // The detail screen receives the product, the possibly null article and the
                // current cart count, and its result comes back through onActivityResult.
                intent.putExtra("product",mGoodAdapter.getItem(position))
                intent.putExtra("article",mArticle)
                intent.putExtra("shoppingCartNum", Constant.CURRENT_SHOPPING_CART_NUM)
                startActivityForResult(intent,5)
            }
        })

        findViewById<FrameLayout>(R.id.enterprise_shop_shopping_cart_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Uses the same request code 5 as the product screen, so both return through the
                // same resultCode branch.
                startActivityForResult(Intent(this@HnwfwShopActivity,ConfirmOrderActivity::class.java),5)
            }
        })
    }

    override fun onStart() {
        // onStart runs again after every onStop, while unregistering happens only in onDestroy;
        // without this check a second register of the same subscriber makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    /**
     * Posts with no parameters and sums the num of every cart entry; for entries with num 2 and 3
     * the counter becomes 5 and the badge reads " 5 ". On error nothing runs, so the counter and
     * badge keep their old values.
     */
    private fun gGetShoppingCart(){
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/shopping/cart/list")
            .build()
            .execute(object : StringCallback(){
                override fun onResponse(response: String, id: Int) {
                    val result = JSON.parseObject<NetResult<List<ShoppingCartGood>>>(response, object : TypeReference<NetResult<List<ShoppingCartGood>>>() {})
                    // Zeroed first so that a repeated refresh replaces the previous total instead
                    // of adding to it.
                    Constant.CURRENT_SHOPPING_CART_NUM = 0
                    if(result.data != null){
                        if(result.data.isNullOrEmpty()){
                            Constant.CURRENT_SHOPPING_CART_NUM = 0
                        }else{
                            result.data.forEach {
                                Constant.CURRENT_SHOPPING_CART_NUM = Constant.CURRENT_SHOPPING_CART_NUM + it.num
                            }
                        }
                    }else{
                        Constant.CURRENT_SHOPPING_CART_NUM = 0
                    }
                    if(Constant.CURRENT_SHOPPING_CART_NUM > 0){
                        mQBadge.setBadgeText(" "+Constant.CURRENT_SHOPPING_CART_NUM+" ")
                    }else{
                        // Hidden without animation whenever the total is zero, including a null or
                        // empty cart list.
                        mQBadge.hide(false)
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                }
            })
    }

    /**
     * Fetches goods filtered by the fixed source and clubId parameters.
     */
    private fun gGetGood(){
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/newunionclub/goods")
            .addParams("source","1")
            .addParams("clubId","17")
            .build()
            .execute(object : StringCallback(){
                override fun onError(call: Call, e: Exception, id: Int) {
                    // Ends the refresh animation on failure too; otherwise the spinner would keep
                    // running.
                    findViewById<SmartRefreshLayout>(R.id.enterprise_shop_refresh).finishRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    findViewById<SmartRefreshLayout>(R.id.enterprise_shop_refresh).finishRefresh()
                    val result = JSON.parseObject<NetResult<List<NewClubGood>>>(response, object : TypeReference<NetResult<List<NewClubGood>>>() {})
                    val data = result!!.data
                    // A null or empty list shows the empty-state layout and hides the grid,
                    // leaving the adapter's previous items in place but out of view.
                    if(data != null && data.isNotEmpty()){
                        findViewById<FrameLayout>(R.id.enterprise_shop_no_data_layout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.enterprise_shop_rcv).visibility = View.VISIBLE
                        mGoodAdapter.setNewInstance(data as MutableList<NewClubGood>)
                        mGoodAdapter.loadMoreModule.isEnableLoadMore = true
                        mGoodAdapter.notifyDataSetChanged()
                    }else{
                        findViewById<FrameLayout>(R.id.enterprise_shop_no_data_layout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.enterprise_shop_rcv).visibility = View.GONE
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode, not requestCode, so any child returning 5 updates the count;
        // other result codes leave the counter and badge unchanged.
        when(resultCode){
            5 -> {
                // If the returned intent has no shoppingCartNum, the current counter is kept as
                // the default.
                Constant.CURRENT_SHOPPING_CART_NUM = data!!.getIntExtra("shoppingCartNum", Constant.CURRENT_SHOPPING_CART_NUM)
                if(Constant.CURRENT_SHOPPING_CART_NUM > 0){
                    mQBadge.setBadgeText(" "+Constant.CURRENT_SHOPPING_CART_NUM+" ")
                }else{
                    mQBadge.hide(false)
                }
            }
        }
    }

    override fun onResume() {
        // Redraws from the shared counter on every return to this screen, so a count changed
        // elsewhere shows up here.
        if(Constant.CURRENT_SHOPPING_CART_NUM > 0){
            mQBadge.setBadgeText(" "+Constant.CURRENT_SHOPPING_CART_NUM+" ")
        }else{
            mQBadge.hide(false)
        }
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so the next time the shop opens, the badge starts hidden until its cart request
        // answers.
        Constant.CURRENT_SHOPPING_CART_NUM = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because it touches the badge view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRedDot(showRedDot: MsgEvent) {
        // Only message 999 hides the badge, and it leaves the counter alone, so the next onResume
        // shows the badge again if the count is above zero.
        if (showRedDot.msgId == 999) {
            LogUtil.logE("ddddddddd2")
            mQBadge.hide(false)
        }
    }

}
