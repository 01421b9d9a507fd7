/*
 * Shows the goods of one club record passed in under the "article" extra, lets the user join it,
 * and keeps a badge on the shopping cart frame. Pull-to-refresh, started automatically in
 * onCreate, fires two requests: the goods list and the cart list. The cart list is summed into the
 * shared Constant.CURRENT_SHOPPING_CART_NUM. That counter is also handed to the product detail
 * screen, overwritten from activity results with resultCode 5, and redrawn in onResume. It is
 * reset to 0 in onDestroy. An EventBus event with msgId 999 hides the badge and refetches the club
 * list so the join button shows the first entry's score.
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
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.valvaren.leader.adapter.WelfareAdapter
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.fragment.HomeSubFragment2
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.obj.ShoppingCartGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.Util
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView
import java.util.ArrayList
import java.util.Collections

class QhWelfareActivity : BaseActivity() {

    /**
     * Assigned in onCreate before autoRefresh, so the network callbacks that fill it always find
     * it set.
     */
    lateinit var mGoodAdapter: WelfareAdapter

    /**
     * Being lazy, this is read once on first access and keeps that value even after onNewIntent
     * replaces the intent.
     */
    private val mArticle: NewClubUnion by lazy { intent?.getSerializableExtra("article") as NewClubUnion }

    /**
     * Built lazily because bindTarget looks up the cart frame, which exists only after
     * setContentView. Its first use comes from onResume or a network callback, both of which run
     * after onCreate.
     */
    private val mQBadge: Badge by lazy {
        QBadgeView(this)
                .setBadgeTextSize(8f, true)
                .setBadgeGravity(Gravity.END or Gravity.TOP)
                .setBadgePadding(3f, true)
                .setBadgeBackground(ContextCompat.getDrawable(this, R.drawable.corner5_5_ec3d3d))
                .bindTarget(findViewById<FrameLayout>(R.id.fl_welfare_shopping_cart))
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return the newest intent rather than the one that started
        // the activity.
        setIntent(intent)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mImmersionBar.statusBarDarkFont(true).init()

        setContentView(R.layout.activity_qh_welfare)

        // When addWelfare is true the user has already joined, so the button shows the score and
        // is disabled. Otherwise it shows the join label and a click posts the join request.
        if (mArticle.addWelfare) {
            findViewById<TextView>(R.id.tv_welfare_join).text = "积分: ${mArticle.score}"
            findViewById<TextView>(R.id.tv_welfare_join).isEnabled = false

        } else {
            findViewById<TextView>(R.id.tv_welfare_join).text = "加入"

            findViewById<TextView>(R.id.tv_welfare_join).isEnabled = true

            findViewById<TextView>(R.id.tv_welfare_join).setOnClickListener {
                netAddWelfare()
            }
        }

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        // The goods endpoint is loaded as a single page, so only pull-to-refresh is enabled.
        findViewById<SmartRefreshLayout>(R.id.sr_welfare).setEnableLoadMore(false)

        // Each refresh reloads both lists. Only the goods request calls finishRefresh, so the
        // spinner ends when that request returns.
        findViewById<SmartRefreshLayout>(R.id.sr_welfare).setOnRefreshListener {
            gGetGood()
            gGetShoppingCart()
        }

        findViewById<RecyclerView>(R.id.rcv_welfare).layoutManager = GridLayoutManager(this, 2)

        // Gives every cell 5dp on all four sides. Two neighbouring cells are therefore 10dp apart,
        // and the outer edges get 5dp.
        findViewById<RecyclerView>(R.id.rcv_welfare).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.set(Util.dip2px(this@QhWelfareActivity, 5f), Util.dip2px(
                        this@QhWelfareActivity, 5f), Util.dip2px(this@QhWelfareActivity,
                        5f), Util.dip2px(this@QhWelfareActivity, 5f)
                )
            }
        })

        mGoodAdapter = WelfareAdapter()

        findViewById<RecyclerView>(R.id.rcv_welfare).adapter = mGoodAdapter

        // Triggers the refresh listener above, which performs the initial load, so it must come
        // after the adapter is attached.
        findViewById<SmartRefreshLayout>(R.id.sr_welfare).autoRefresh()

        // Opens the detail screen with request code 5, passing the product, the club record and
        // the current cart count. The returned count is read in onActivityResult.
        mGoodAdapter .
                setOnItemClickListener { _, _, position ->
                    startActivityForResult(Intent(this@QhWelfareActivity,
                            EnterpriseProductDetailActivity::class.java).apply {
                        putExtra("product",mGoodAdapter.getItem(position))
                        putExtra("article",mArticle)
                        putExtra("shoppingCartNum",Constant.CURRENT_SHOPPING_CART_NUM)
                    },5)
                }


        // Also uses request code 5. onActivityResult checks only resultCode, so both screens
        // update the badge the same way.
        findViewById<FrameLayout>(R.id.fl_welfare_shopping_cart).setOnClickListener {
            startActivityForResult(Intent(this@QhWelfareActivity,ConfirmOrderActivity::class.java),5)
        }

    }


    /**
     * Posts the club id. An error field of 0 switches the button to the score display and sets
     * HomeSubFragment2.isJoinWelfare. A non-zero error shows the server message and leaves the
     * button enabled, so the user can tap again. The plain NetResult class is enough here because
     * only error and message are read.
     */
    private fun netAddWelfare() {
        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/newunionclub/welfare/add")
                .addParams("clubId", mArticle.id)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Toast.makeText(this@QhWelfareActivity, "加入失败", Toast.LENGTH_SHORT).show()
                    }


                    override fun onResponse(response: String, id: Int) {
                        val result = JSON.parseObject(response, NetResult::class.java)
                        if (result.error != 0) {
                            Toast.makeText(this@QhWelfareActivity, result.message, Toast.LENGTH_SHORT).show()
                            return
                        }

                        findViewById<TextView>(R.id.tv_welfare_join).text = "积分: ${mArticle.score}"

                        findViewById<TextView>(R.id.tv_welfare_join).isEnabled = false
                        HomeSubFragment2.isJoinWelfare=true

                    }
                })
    }


    /**
     * onStart runs every time the activity comes back to the foreground, so registration is
     * guarded. Unregistering happens only in onDestroy, so events are still received while the
     * activity is stopped.
     */
    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        super.onStart()
    }


    /**
     * Adds up num across all cart entries into the shared counter, then shows or hides the badge.
     * For example, entries with num 2 and 3 give 5, and the badge reads " 5 ". Null or empty data
     * gives 0 and hides the badge. A failed request leaves the counter unchanged.
     */
    private fun gGetShoppingCart() {

        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/shopping/cart/list")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {
                        val temp = JSON.parseObject<NetResult<List<ShoppingCartGood>>>(response, ShoppingCartListType())

                        // Reset before the loop so the += below starts from zero instead of adding
                        // onto the previous count.
                        Constant.CURRENT_SHOPPING_CART_NUM = 0

                        if (temp.data != null) {

                            if (temp.data.isEmpty()) {
                                Constant.CURRENT_SHOPPING_CART_NUM = 0
                            } else {

                                temp.data.forEach {
                                    Constant.CURRENT_SHOPPING_CART_NUM += it.num
                                }
                            }
                        } else {
                            Constant.CURRENT_SHOPPING_CART_NUM = 0
                        }

                        if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {

                            // The count is padded with a space on each side inside the badge.
                            mQBadge.setBadgeText(""" ${Constant.CURRENT_SHOPPING_CART_NUM} """)
                        } else {
                            mQBadge.hide(false)
                        }
                    }
                })

    }


    /**
     * Requests the goods for this club with source "2". finishRefresh is called in both callbacks,
     * so the spinner also stops when the request fails.
     */
    private fun gGetGood() {
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/newunionclub/goods")
                .addParams("source", "2")
                .addParams("clubId", mArticle.id)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        findViewById<SmartRefreshLayout>(R.id.sr_welfare).finishRefresh()
                    }

                    override fun onResponse(response: String, id: Int) {
                        findViewById<SmartRefreshLayout>(R.id.sr_welfare).finishRefresh()
                        val temp = JSON.parseObject<NetResult<List<NewClubGood>>>(response, WelfareGoodListType())
                        if (temp == null)
                            throw NullPointerException()


                        if (temp.data != null && temp.data.isNotEmpty()) {


                            // Reverses the list in place, so a server order of A, B, C is shown as
                            // C, B, A.
                            Collections.reverse(temp.data)

                            findViewById<FrameLayout>(R.id.fl_no_data).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rcv_welfare).visibility = View.VISIBLE
                            mGoodAdapter.setNewInstance(temp.data as MutableList<NewClubGood>)

                            // Marks the list as complete; passing true hides the end-of-list view.
                            mGoodAdapter.loadMoreModule.loadMoreEnd(true)
                            mGoodAdapter.notifyDataSetChanged()


                        } else {


                            // Null or empty data swaps the grid for the no-data frame.
                            findViewById<FrameLayout>(R.id.fl_no_data).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rcv_welfare).visibility = View.GONE

                        }

                    }
                })
    }

    override fun changeSkin() {
    }


    /**
     * Reacts to resultCode 5 from either launched screen. If the "shoppingCartNum" extra is
     * absent, the current count is kept. The badge is then redrawn from the stored count.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==5){
            Constant.CURRENT_SHOPPING_CART_NUM = data?.getIntExtra("shoppingCartNum", Constant.CURRENT_SHOPPING_CART_NUM)!!
            if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {

                mQBadge.setBadgeText(""" ${Constant.CURRENT_SHOPPING_CART_NUM} """)
            } else {
                mQBadge.hide(false)
            }
        }
    }


    /**
     * Redraws the badge from the shared counter each time the activity becomes visible, picking up
     * changes made while another screen was in front.
     */
    override fun onResume() {
        if (Constant.CURRENT_SHOPPING_CART_NUM > 0) {

            mQBadge.setBadgeText(""" ${Constant.CURRENT_SHOPPING_CART_NUM} """)
        } else {
            mQBadge.hide(false)
        }
        super.onResume()


    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the shared counter, so the next opening starts at 0 until its cart request
        // returns.
        Constant.CURRENT_SHOPPING_CART_NUM = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, so the views can be touched directly. Events with any msgId other
     * than 999 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRedDot(showRedDot: MsgEvent) {


        if (showRedDot.msgId == 999) {
            mQBadge.hide(false)
            netArticles()
        }
    }


    //网络获取积分

    private fun netArticles() {


        // Sends the stored cookie only when one is present. The score is taken from the first
        // entry of the returned list and stored in HomeSubFragment2.mCurrentScore. It is then
        // shown on the join button, which is disabled.
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/newunionclub/list")
                .apply {
                    if (!Http.mCookie.isNullOrEmpty()) {

                        addHeader("Cookie", Http.mCookie)
                    }
                }
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {

                        val temp = JSON.parseObject<NetResult<ArrayList<NewClubUnion>>>(response, ArticleListType())
                        if (temp == null)
                            throw NullPointerException()

                        if (temp.data == null)
                            throw NullPointerException()

                        HomeSubFragment2.mCurrentScore = temp.data[0].score
                        findViewById<TextView>(R.id.tv_welfare_join).text = "积分: ${HomeSubFragment2.mCurrentScore}"

                        findViewById<TextView>(R.id.tv_welfare_join).isEnabled = false

                    }
                })


    }


}
