/*
 * Shows the goods of the club passed in the intent as a two-column grid, and keeps a number badge
 * on the cart button in step with the shared count in Constant.CURRENT_SHOPPING_CART_NUM. A pull
 * to refresh, which onCreate also starts on its own, sends two requests. One fills the adapter
 * with goods and switches between the grid and the empty-state layout. The other adds up item
 * quantities in the cart to set the shared count. Screens opened with request code 5 return an
 * updated count, and onResume and onActivityResult redraw the badge from it.
 */
package com.valvaren.leader.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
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

import kotlinx.android.synthetic.main.activity_enterprise_shop.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class EnterpriseShopActivity : BaseActivity() {

    /**
     * The "article" extra must be present and be a NewClubUnion, or the cast fails on first
     * access, which is when onCreate sets the title. Its id is sent as the clubId query parameter,
     * and the object is passed on to the product detail screen.
     */
    private val mArticle: NewClubUnion by lazy {
        intent?.getSerializableExtra("article") as NewClubUnion
    }

    /**
     * Built lazily because the target view exists only after setContentView, so nothing may touch
     * the badge before the layout is set.
     */
    private val mQBadge: Badge by lazy {
        QBadgeView(this)
            .setBadgeTextSize(8f, true)
            .setBadgeGravity(Gravity.TOP or Gravity.END)
            .setBadgePadding(3f, true)
            .setBadgeBackground(ContextCompat.getDrawable(this, R.drawable.corner5_5_ec3d3d))
            .bindTarget(enterprise_shop_shopping_cart_layout)
    }

    override fun changeSkin() {
    }

    /**
     * setIntent replaces the intent, but mArticle is lazy, so once it has been read it keeps the
     * first article.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_enterprise_shop)
        // 设置文章标题
        enterprise_shop_name.text = mArticle.name
        toolbar_back.setOnClickListener {
            finish()
        }
        // 设置刷新
        enterprise_shop_refresh.setEnableLoadMore(false)
        // Refresh reloads both the goods and the cart count. Only the goods request calls
        // finishRefresh, so the spinner stops whether or not the cart request has answered.
        enterprise_shop_refresh.setOnRefreshListener {
            gGetGood()
            gGetShoppingCart()
        }


        // 设置商品网格
        enterprise_shop_rcv.layoutManager = GridLayoutManager(this@EnterpriseShopActivity, 2)
        enterprise_shop_rcv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Puts 5dp on every side of each cell, so neighbouring cells are 10dp apart while
                // the outer edges get 5dp.
                outRect.set(
                    Util.dip2px(this@EnterpriseShopActivity, 5f),
                    Util.dip2px(this@EnterpriseShopActivity, 5f),
                    Util.dip2px(this@EnterpriseShopActivity, 5f),
                    Util.dip2px(this@EnterpriseShopActivity, 5f),
                )
            }
        })
        mGoodAdapter = ClubShopAdapter()
        enterprise_shop_rcv.adapter = mGoodAdapter
        // Runs the refresh listener above, so the first load takes the same path as a manual pull.
        // It comes after the adapter is assigned because the goods response uses mGoodAdapter.
        enterprise_shop_refresh.autoRefresh()

        mGoodAdapter.setOnItemClickListener { _, _, position ->
            // 进入商品详情
            val intent =
                Intent(this@EnterpriseShopActivity, EnterpriseProductDetailActivity::class.java)
            intent.putExtra("product", mGoodAdapter.getItem(position))
            intent.putExtra("article", mArticle)
            // The detail screen gets the current count and reports a new one back through
            // onActivityResult with result code 5.
            intent.putExtra("shoppingCartNum", Constant.CURRENT_SHOPPING_CART_NUM)
            startActivityForResult(intent, 5)
        }

        // 打开结算页
        enterprise_shop_shopping_cart_layout.setOnClickListener {
            val intent = Intent(this@EnterpriseShopActivity, ConfirmOrderActivity::class.java)
            // Uses the same request code as the detail screen. onActivityResult checks only the
            // result code, so either screen can report the count.
            startActivityForResult(intent, 5)
        }
    }

    override fun onStart() {
        // onStart runs each time the screen becomes visible, and EventBus throws if the same
        // subscriber registers twice. Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    private fun gGetShoppingCart() {
        OkHttpUtils.post()
            .url("http://203.0.113.10:8001/shopping/cart/list")
            .build()
            .execute(object : StringCallback() {
                // A failed request leaves the count and the badge as they were.
                override fun onError(call: Call, e: Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                    val result: NetResult<List<ShoppingCartGood>> = JSON.parseObject(
                        response,
                        object : TypeReference<NetResult<List<ShoppingCartGood>>>() {})
                    // Reset before summing so the total reflects only this response. For example,
                    // items with num 2 and 3 give 5, not 5 added to the old count. An empty list
                    // or null data leaves the count at zero.
                    Constant.CURRENT_SHOPPING_CART_NUM = 0
                    result.data?.let {

                        if (it.isEmpty()) {
                            Constant.CURRENT_SHOPPING_CART_NUM = 0
                        } else {
                            it.forEach {
                                Constant.CURRENT_SHOPPING_CART_NUM += it.num
                            }
                        }

                    } ?: run {
                        Constant.CURRENT_SHOPPING_CART_NUM = 0
                    }
                    // A zero count hides the badge rather than showing "0". The text is padded
                    // with spaces.
                    if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {
                        mQBadge.badgeText = " ${Constant.CURRENT_SHOPPING_CART_NUM} "
                    } else {
                        mQBadge.hide(false)
                    }
                }
            })
    }

    private fun gGetGood() {
        OkHttpUtils.get()
            .url("http://203.0.113.10:8001/newunionclub/goods")
            .addParams("source", "1")
            .addParams("clubId", mArticle.id)
            .build()
            .execute(object : StringCallback() {
                // On failure only the spinner stops, and the grid or empty-state layout stays as
                // it was.
                override fun onError(call: Call, e: Exception, id: Int) {
                    // 返回错误，停止刷新功能
                    enterprise_shop_refresh.finishRefresh()
                }

                override fun onResponse(response: String, id: Int) {
                    // 返回结果，停止刷新功能
                    enterprise_shop_refresh.finishRefresh()
                    val result: NetResult<List<NewClubGood>> = JSON.parseObject(
                        response, object : TypeReference<NetResult<List<NewClubGood>>>() {})
                    // 更新数据
                    result.data?.let {
                        if (it.isNotEmpty()) {
                            // 有数据
                            enterprise_shop_no_data_layout.visibility = View.GONE
                            enterprise_shop_rcv.visibility = View.VISIBLE
                            // setNewInstance replaces the whole list rather than appending to it.
                            mGoodAdapter.setNewInstance(it.toMutableList())
                            mGoodAdapter.loadMoreModule.isEnableLoadMore = true
                            mGoodAdapter.notifyDataSetChanged()
                        } else {
                            // 无数据
                            enterprise_shop_no_data_layout.visibility = View.VISIBLE
                            enterprise_shop_rcv.visibility = View.GONE
                        }
                    } ?: run {
                        // Null data is handled the same way as an empty list.
                        enterprise_shop_no_data_layout.visibility = View.VISIBLE
                        enterprise_shop_rcv.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Assigned in onCreate before autoRefresh, so the network callbacks find it set.
     */
    lateinit var mGoodAdapter: ClubShopAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the "shoppingCartNum" extra is missing, the count keeps its current value. The !!
        // needs the returning screen to supply an intent.
        if (resultCode == 5) {
            Constant.CURRENT_SHOPPING_CART_NUM =
                data?.getIntExtra("shoppingCartNum", Constant.CURRENT_SHOPPING_CART_NUM)!!
            if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {
                mQBadge.badgeText = " ${Constant.CURRENT_SHOPPING_CART_NUM} "
            } else {
                mQBadge.hide(false)
            }
        }
    }

    override fun onResume() {
        // Redraws on every resume, which picks up changes that other screens made to the shared
        // count.
        if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {
            mQBadge.badgeText = " ${Constant.CURRENT_SHOPPING_CART_NUM} "
        } else {
            mQBadge.hide(false)
        }
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared count, so the next shop screen starts at zero until its cart request
        // answers.
        Constant.CURRENT_SHOPPING_CART_NUM = 0
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRedDot(showRedDot: MsgEvent) {
        // Delivered on the main thread because it touches a view. Only msgId 999 hides the badge,
        // and the count is left unchanged, so the next onResume shows the badge again if the count
        // is above zero.
        if (showRedDot.msgId == 999) {
            LogUtil.logE("ddddddddd2")
            mQBadge.hide(false)
        }
    }
}
