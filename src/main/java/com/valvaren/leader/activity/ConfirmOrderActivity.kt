/*
 * Shows the current shopping cart as an order to confirm, lets the user change item counts,
 * collects delivery details and starts payment. A pull-to-refresh loads the cart list and the
 * saved delivery address in parallel. The list adapter carries a header of address inputs and a
 * footer of totals, and setTotalPrice rebuilds every total after each list change, also writing
 * the shared Constant.CURRENT_SHOPPING_CART_NUM. Paying validates the header fields, posts one
 * CreateOrderGson per cart row, then uses the returned order number to fetch payment parameters
 * for PayUtil. A PAY_RESULT broadcast with ok=true posts MsgEvent 999, and this activity finishes
 * when it receives that event.
 */
package com.valvaren.leader.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.google.gson.Gson
import com.valvaren.leader.adapter.ShoppingCartGoodAdapter
import com.valvaren.leader.constant.Constant
import com.valvaren.leader.fragment.HomeSubFragment2
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.model.bean.NetResult
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.obj.ConfirmOrderAddress
import com.valvaren.leader.obj.CreateOrderGson
import com.valvaren.leader.obj.MsgEvent
import com.valvaren.leader.obj.Order
import com.valvaren.leader.obj.ShoppingCartGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Http
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util
import com.valvaren.leader.utils.pay.PayUtil
import com.valvaren.leader.views.dialog.AreaSelectPop
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers a broadcast receiver in onCreate and an EventBus subscriber in onStart, and releases
 * both in onDestroy.
 */
class ConfirmOrderActivity : BaseActivity() {

    /**
     * Replacing the stored intent makes later getIntent() reads, such as the lazy mArticle on its
     * first access, see the newest launch's extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }


    /**
     * Created in onCreate before the header and footer are attached; every cart row in its data is
     * a ShoppingCartGood.
     */
    lateinit var mGoodAdapter: ShoppingCartGoodAdapter
    /**
     * Assigned in getFooterView, which must run before setTotalPrice; reading a lateinit before
     * assignment throws.
     */
    lateinit var mOrderTotalAmountTv: TextView
    lateinit var mOrderProductNum: TextView
    lateinit var mOrderFee: TextView
    lateinit var mFooterView: View
    /**
     * Assigned in getHeaderView; gShoppingOrderAddress fills them and gClubOrderCreate reads them
     * back.
     */
    lateinit var mAddressEt: EditText
    lateinit var mReceiverEt: EditText
    lateinit var mPhoneEt: EditText

    lateinit var mTvConfirmArea: TextView
    lateinit var mTvScore: TextView
    lateinit var mLlCoupon: LinearLayout
    lateinit var mIvCoupon: AppCompatCheckBox

    /**
     * Rebuilt from zero by each setTotalPrice call; onBackPressed returns it to the caller.
     */
    private var mTotalProductNum = 0
    /**
     * Score totals for rows whose clubId is 12, shown in the footer and compared with
     * HomeSubFragment2.mCurrentScore.
     */
    private var mTotalUseScore = 0
    private var mReturnScore = 0
    /**
     * Allows only one cart-update request at a time; both callbacks of gUpdateGood clear it.
     */
    private var mUpdatingGood = false

    override fun changeSkin() {

    }

    /**
     * Built only on first access; the non-null cast fails if the intent has no "article" extra.
     */
    private val mArticle: NewClubUnion by lazy {
        intent?.getSerializableExtra("article") as NewClubUnion
    }

    /**
     * Written only by the area popup callback; gShoppingOrderAddress sets the area label without
     * touching these three.
     */
    var mProName = ""
    var mCityName = ""
    var mAreaName = ""
    private val mAreaPop: AreaSelectPop by lazy {
        // Fields change only when all three levels are non-null, and each name is force-unwrapped,
        // so a null name throws here.
        AreaSelectPop(this, { pro, city, area ->
            if (pro != null && city != null && area != null) {
                mProName = pro.provinceName!!
                mCityName = city.cityName!!
                mAreaName = area.areaName!!
                mTvConfirmArea.text = pro.provinceName + city.cityName + area.areaName
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionBar.statusBarDarkFont(true).init()
        setContentView(R.layout.activity_confirm_order)

        // Back navigation goes through onBackPressed so the result carrying the item count is
        // always set.
        findViewById<View>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
        (findViewById<View>(R.id.confirm_order_refresh) as SmartRefreshLayout).setEnableLoadMore(false)
        (findViewById<View>(R.id.confirm_order_refresh) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            // Both requests run concurrently, but only gGetGood's callbacks end the refresh
            // animation.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                gGetGood()
                gShoppingOrderAddress()
            }
        })

        val rcv = findViewById(R.id.confirm_order_rcv) as RecyclerView
        rcv.layoutManager = LinearLayoutManager(this)
        // The adapter must exist before getHeaderView/getFooterView run, because those assign the
        // lateinit views that setTotalPrice reads.
        mGoodAdapter = ShoppingCartGoodAdapter()
        (findViewById(R.id.confirm_order_rcv) as RecyclerView).adapter = mGoodAdapter
        mGoodAdapter.addHeaderView(getHeaderView())
        // Attached before autoRefresh on the next line, whose cart response calls setTotalPrice
        // and reads the footer views.
        mGoodAdapter.addFooterView(getFooterView())

        (findViewById<View>(R.id.confirm_order_refresh) as SmartRefreshLayout).autoRefresh()

        // op 1 adds one; any other child view counts as subtract (op 2), which is ignored at count
        // 0 so a count never goes negative here.
        mGoodAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.confirm_order_product_add_btn) {
                gUpdateGood(position, 1)
            } else {
                if ((mGoodAdapter.data[position] as ShoppingCartGood).num == 0) {
                    return@setOnItemChildClickListener
                }
                gUpdateGood(position, 2)
            }
        }

        (findViewById(R.id.confirm_order_wec_pay_btn) as View).setOnClickListener {
            // Disabled to block repeat taps; gClubOrderCreate re-enables it on every validation
            // failure and in its network callbacks.
            findViewById<TextView>(R.id.confirm_order_wec_pay_btn).isEnabled = false
            gClubOrderCreate(findViewById(R.id.confirm_order_wec_pay_btn), "WEIXIN")
        }
        (findViewById(R.id.confirm_order_ali_pay_btn) as View).setOnClickListener {
            findViewById<TextView>(R.id.confirm_order_ali_pay_btn).isEnabled = false
            gClubOrderCreate(findViewById(R.id.confirm_order_ali_pay_btn), "ALIPAY")
        }

        // Registered here and unregistered in onDestroy, so the activity receives payment results
        // while it exists.
        val filter = IntentFilter()
        filter.addAction("com.valvaren.PAY_RESULT")
        registerReceiver(mPayResultBR, filter)
    }

    /**
     * The isRegistered check matters because onStart runs on every return to the foreground while
     * unregister happens only in onDestroy, and EventBus rejects a second registration.
     */
    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so it gets layout params
     * without being added there; the adapter adds it.
     */
    private fun getFooterView(): View {
        val inflater = LayoutInflater.from(this)
        val group = findViewById(R.id.confirm_order_rcv) as RecyclerView
        val viewGroup = group.parent as ViewGroup
        mFooterView = inflater.inflate(R.layout.include_confirm_order_footer, viewGroup, false)
        mOrderTotalAmountTv = mFooterView.findViewById<View>(R.id.confirm_order_amount) as TextView
        mOrderProductNum = mFooterView.findViewById<View>(R.id.confirm_order_num) as TextView
        mOrderFee = mFooterView.findViewById<View>(R.id.confirm_order_feed) as TextView
        mTvScore = mFooterView.findViewById<View>(R.id.confirm_order_score) as TextView
        mLlCoupon = mFooterView.findViewById(R.id.ll_coupon)
        mIvCoupon = mFooterView.findViewById(R.id.iv_coupon)
        // Tapping the row flips the checkbox, which also fires the change listener below, so both
        // paths recompute the totals.
        mLlCoupon.setOnClickListener {
            mIvCoupon.isChecked = !mIvCoupon.isChecked
            setTotalPrice()
        }
        mIvCoupon.setOnCheckedChangeListener { buttonView, isChecked ->
            setTotalPrice()
        }
        return mFooterView
    }

    private fun getHeaderView(): View {
        val inflater = LayoutInflater.from(this)
        val group = findViewById(R.id.confirm_order_rcv) as RecyclerView
        val viewGroup = group.parent as ViewGroup
        val mHeaderView = inflater.inflate(R.layout.include_confirm_order_header, viewGroup, false)
        mAddressEt = mHeaderView.findViewById<View>(R.id.confirm_order_address) as EditText
        mReceiverEt = mHeaderView.findViewById<View>(R.id.confirm_order_receiver) as EditText
        mPhoneEt = mHeaderView.findViewById<View>(R.id.confirm_order_phone) as EditText
        mTvConfirmArea = mHeaderView.findViewById<View>(R.id.tv_confirm_order_area) as TextView

        // The popup is created lazily on the first tap.
        mTvConfirmArea.setOnClickListener { mAreaPop.showPopupWindow() }
        return mHeaderView
    }

    private fun gGetGood() {
        OkHttpUtils.get().addHeader("Cookie", Http.mCookie).url("http://203.0.113.10:8001/shopping/cart/list")
                .build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                findViewById<SmartRefreshLayout>(R.id.confirm_order_refresh).finishRefresh()
            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(response: String, id: Int) {
                // The refresh ends before parsing, whatever the response holds.
                findViewById<SmartRefreshLayout>(R.id.confirm_order_refresh).finishRefresh()
                val resultBean = JSON.parseObject<NetResult<List<ShoppingCartGood>>>(response,
                        object : TypeReference<NetResult<List<ShoppingCartGood>>>() {

                        })
                // With null data the previous list and totals stay as they were; a null parse
                // result throws on the force-unwrap.
                if (resultBean!!.data != null) {
                    // Replaces the adapter's rows; loadMoreEnd(true) marks the list complete,
                    // since everything comes in one response.
                    mGoodAdapter.setNewInstance(resultBean.data as MutableList<ShoppingCartGood>?)
                    mGoodAdapter.loadMoreModule.loadMoreEnd(true)
                    mGoodAdapter.notifyDataSetChanged()
                    setTotalPrice()
                }

            }


        })
    }

    @SuppressLint("SetTextI18n")
    private fun gUpdateGood(position: Int, op: Int) {
        if (mUpdatingGood) {
            return
        }
        val good = mGoodAdapter.data[position] as ShoppingCartGood
        // The new count is sent rather than a delta, e.g. num 3 with op 2 sends num=2.
        var tempNum = good.num
        if (op == 1) {
            tempNum++
        } else {
            tempNum--
        }
        mUpdatingGood = true
        OkHttpUtils.get().url("http://203.0.113.10:8001/shopping/cart/update")
                .addParams("id", good.id.toString() + "")
                .addParams("num", tempNum.toString() + "")
                .build().execute(object : StringCallback() {


            override fun onResponse(response: String, id: Int) {
                mUpdatingGood = false
                // The local count changes only after the server answers, and a row reaching 0
                // leaves the list before the totals are recomputed.
                good.num = tempNum

                if (good.num == 0) {
                    mGoodAdapter.data.remove(good)
                }
                mGoodAdapter.notifyDataSetChanged()
                setTotalPrice()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                // On failure the row keeps its old count and only a toast is shown.
                mUpdatingGood = false
                Util.ShowToast(this@ConfirmOrderActivity, "网络异常，请重试")
            }
        })
    }


    /**
     * 商品加减后重新计算价格
     */
    @SuppressLint("SetTextI18n")
    private fun setTotalPrice() {
        // Every run starts from zero and sums the current rows, so it works the same after a load,
        // an update or a removal.
        var totalAmount = 0.0
        mTotalProductNum = 0
        mTotalUseScore = 0
        mReturnScore = 0
        Constant.CURRENT_SHOPPING_CART_NUM = 0
        // With no rows the footer is hidden and the bottom amount shows 0.0.
        if (mGoodAdapter == null || mGoodAdapter.data.size == 0) {
            mFooterView.visibility = View.GONE
            (findViewById(R.id.confirm_order_amount1) as TextView).text = totalAmount.toString()
        } else {

            mFooterView.visibility = View.VISIBLE
            for (good in mGoodAdapter.data) {
                // Example: price 120, originalPrice 150, num 2 gives 240 here.
                totalAmount = totalAmount + good.price * good.num
                mTotalProductNum += good.num

                Constant.CURRENT_SHOPPING_CART_NUM += good.num

                if (good.clubId == 12L) {
                    // Same row with clubId 12: use-score adds (150-120)*2 = 60; return-score
                    // truncates per unit first, 120/10 = 12, then times 2 = 24, so price 125 still
                    // gives 12 per unit.
                    mTotalUseScore += ((good.originalPrice - good.price) * good.num).toInt()
                    mReturnScore += (good.price / 10).toInt() * good.num
                }
            }
            (findViewById(R.id.confirm_order_amount1) as TextView).text = totalAmount.toString()
            mOrderFee.text = "运费: 0"
            if (mTotalUseScore > 0) {
                // Needs strictly more current score than required; at equal score the footer shows
                // 0 used, matching gClubOrderCreate.
                if (HomeSubFragment2.mCurrentScore > mTotalUseScore) {
                    mTvScore.text = "使用" + mTotalUseScore + "积分，返" + mReturnScore + "积分"
                } else {
                    mTvScore.text = "使用" + 0 + "积分，返" + mReturnScore + "积分"
                }
            } else {

                mTvScore.text = "使用" + 0 + "积分，返" + 0 + "积分"
            }

            mOrderProductNum.text = "共" + mTotalProductNum + "件，合计："
            mOrderTotalAmountTv.text = totalAmount.toString()

            // The coupon row appears only for totals of 500 or more with Constant.VALID_COUPON
            // above 0; when checked, 50 comes off both shown totals, e.g. 520.0 becomes 470.0.
            if (totalAmount >= 500 && Constant.VALID_COUPON > 0) {
                mLlCoupon.visibility = View.VISIBLE
                if (mIvCoupon.isChecked) {
                    totalAmount -= 50

                    mOrderTotalAmountTv.text = totalAmount.toString()
                    (findViewById(R.id.confirm_order_amount1) as TextView).text = totalAmount.toString()
                }
            } else {
                mLlCoupon.visibility = View.GONE
            }

        }


    }


    /**
     * Fills the header from the server's saved address; empty or null fields leave the inputs
     * untouched.
     */
    private fun gShoppingOrderAddress() {
        OkHttpUtils.get().addHeader("Cookie", Http.mCookie)
                .url("http://203.0.113.10:8001/shopping/order/address").build().execute(object : StringCallback() {


            override fun onResponse(response: String, id: Int) {
                val resultBean = JSON.parseObject(response,
                        object : TypeReference<NetResult<ConfirmOrderAddress>>() {

                        })
                if (resultBean!!.data != null) {
                    if (resultBean.data!!.address != null) {
                        if (resultBean.data!!.address.length > 0) {
                            val addressName = resultBean.data!!.address
                            // Splits at the first space into area and street, e.g. "A B C" gives
                            // area "A" and address "B C", the same format gClubOrderCreate joins
                            // back.
                            val index = addressName.indexOf(" ")
                            if (index != -1) {
                                mAddressEt.setText(addressName.substring(index + 1))
                                mTvConfirmArea.text = addressName.substring(0, index)
                            } else {
                                mAddressEt.setText(addressName)
                            }
                        }
                    }
                    if (resultBean.data!!.receiver != null) {
                        if (resultBean.data!!.receiver.length > 0) {
                            mReceiverEt.setText(resultBean.data!!.receiver)
                        }
                    }
                    if (resultBean.data!!.phone != null) {
                        if (resultBean.data!!.phone.length > 0) {
                            mPhoneEt.setText(resultBean.data!!.phone)
                        }
                    }

                }
            }


            // Failures are ignored and the user fills the fields by hand.
            override fun onError(call: Call, e: Exception, id: Int) {

            }


        })
    }


    /**
     * 创建订单成功后获得预支付订单信息，微信启动支付，支付宝获取支付信息
     */
    private fun gClubOrderCreate(mBtnPay: View, payWay: String) {
        // Checks run in order: area, address, receiver, phone presence, Util.isMobile, non-empty
        // cart, with the button re-enabled before each early return.
        val addressName = mTvConfirmArea.text.toString().trim { it <= ' ' }
        if (addressName.isEmpty()) {
            mBtnPay.isEnabled = true
            Util.ShowToast(this, "请选择所在地区")
            return
        }

        if (TextUtils.isEmpty(mAddressEt.text.toString())) {
            mBtnPay.isEnabled = true
            Util.ShowToast(this, "请输入收货地址")
            return
        }

        if (TextUtils.isEmpty(mReceiverEt.text.toString().trim { it <= ' ' })) {
            mBtnPay.isEnabled = true
            Util.ShowToast(this, "请输入收货人名称")
            return
        }

        if (TextUtils.isEmpty(mPhoneEt.text.toString().trim { it <= ' ' })) {
            mBtnPay.isEnabled = true
            Util.ShowToast(this, "请输入手机号")
            return
        }

        if (Util.isMobile(mPhoneEt.text.toString().trim { it <= ' ' }) == false) {
            mBtnPay.isEnabled = true
            Util.ShowToast(this, "手机号不合法")
            return
        }

        if (mGoodAdapter == null || mGoodAdapter.data.size == 0) {
            mBtnPay.isEnabled = true
            Util.ShowToast(this, "购物车没有产品，请添加产品")
            return
        }

        // The spinner shown here is hidden in both callbacks of the create request.
        showLoading()
        val createOrderList = ArrayList<CreateOrderGson>()
        if (mGoodAdapter == null || mGoodAdapter.data.isEmpty()) {
            mBtnPay.isEnabled = true
            return
        }
        for (good in mGoodAdapter.data) {
            val createOrderGson = CreateOrderGson()
            createOrderGson.goodsId = good.goodsId
            // Every row repeats the same delivery data, joined as "area address" with one space.
            createOrderGson.address = mTvConfirmArea.text.toString().trim { it <= ' ' } + " " + mAddressEt.text.toString().trim { it <= ' ' }
            createOrderGson.phone = mPhoneEt.text.toString().trim { it <= ' ' }
            createOrderGson.receiver = mReceiverEt.text.toString().trim { it <= ' ' }
            createOrderGson.num = good.num
            createOrderGson.price = good.price
            createOrderGson.userId = UserTool.mUser.mId.toString()

            if (good.clubId == 12L) {
                // Same strict comparison as the footer; the deduction is sent as a negative
                // number, e.g. -(150-120)*2 = -60.
                if (HomeSubFragment2.mCurrentScore > mTotalUseScore) {
                    createOrderGson.deductScore = (-(good.originalPrice - good.price) * good.num).toInt()
                } else {
                    createOrderGson.deductScore = 0
                }
                // Same per-unit truncation as the footer's return score.
                createOrderGson.returnScore = (good.price / 10).toInt() * good.num
            } else {
                createOrderGson.deductScore = 0
                createOrderGson.returnScore = 0
            }

            // The coupon id "1" goes on every row, but only while the coupon row is visible and
            // checked.
            if (mLlCoupon.visibility == View.VISIBLE) {
                if (mIvCoupon.isChecked) {
                    createOrderGson.couponsIdList = arrayListOf("1")
                }
            }
            createOrderList.add(createOrderGson)
        }

        if (createOrderList == null || createOrderList.isEmpty()) {
            mBtnPay.isEnabled = true
            return
        }


        // The body is a JSON array with one object per cart row.
        OkHttpUtils.postString().url("http://203.0.113.10:8001/shopping/order/create")
                .mediaType("application/json; charset=utf-8".toMediaTypeOrNull())
                .content(Gson().toJson(createOrderList))
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                        hideLoading()
                        mBtnPay.isEnabled = true
                    }

                    override fun onResponse(response: String, id: Int) {
                        hideLoading()
                        // A response that fails to parse counts as null and shows the failure
                        // toast below.
                        val result = try {
                            JSON.parseObject<NetResult<String>>(response,
                                    object : TypeReference<NetResult<String>>() {

                                    })
                        } catch (e: Exception) {
                            null
                        }
                        if (result == null || TextUtils.isEmpty(result.data)) {
                            mBtnPay.isEnabled = true
                            Util.ShowToast(this@ConfirmOrderActivity, resources.getString(R.string.kk_failed_get_order))
                            return
                        }

                        // orderPrice comes from the footer total text, so a checked coupon's 50
                        // reduction carries into the payment request.
                        OkHttpUtils.post().url("http://203.0.113.10:8001/pay")
                                .addParams("payWayCode", payWay)
                                .addParams("orderPrice", mOrderTotalAmountTv.text.toString())
                                .addParams("clubOrderNo", result.data)
                                .addParams("businessTypeId", "1")
                                .addParams("operateType", "4")
                                .build()
                                .execute(object : StringCallback() {
                                    override fun onError(call: Call, e: Exception, id: Int) {
                                        Util.ShowToast(this@ConfirmOrderActivity, resources.getString(R.string.kk_failed_get_order))
                                        mBtnPay.isEnabled = true
                                    }

                                    override fun onResponse(response: String, id: Int) {
                                        // Re-enabled before handing off to payment, so the user
                                        // can retry after cancelling.
                                        mBtnPay.isEnabled = true
                                        val orderResult = JSON.parseObject<NetResult<Order>>(response,
                                                object : TypeReference<NetResult<Order>>() {

                                                })

                                        if (orderResult != null && orderResult.data != null) {
                                            val order = orderResult.data

                                            // The ALIPAY branch launches only when payBody is
                                            // non-empty; every other payWay takes the prePay
                                            // branch.
                                            if (payWay == "ALIPAY") {
                                               if (!TextUtils.isEmpty(order!!.payBody)){
                                                   PayUtil.goAliPay(this@ConfirmOrderActivity, order.payBody)
                                               }
                                            } else {
                                                val pre = order!!.prePay
                                                PayUtil.goWXPay(this@ConfirmOrderActivity, pre.partnerid, pre.prepayid, pre.packageValue,
                                                        pre.noncestr, pre.timestamp, pre.sign, pre.appid)
                                            }

                                        }

                                    }
                                })
                    }
                })//创建订单

    }

    /**
     * A broadcast with ok=true clears the shared cart count, sets the order and welfare flags, and
     * posts MsgEvent 999; anything else is ignored.
     */
    private val mPayResultBR = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isOK = intent.getBooleanExtra("ok", false)
            if (isOK) {
                Constant.CURRENT_SHOPPING_CART_NUM = 0
                MainActivity.MY_ORDER = 1
                HomeSubFragment2.isJoinWelfare = true

                val msgEvent = MsgEvent(999)
                EventBus.getDefault().post(msgEvent)
            }
        }
    }

    /**
     * Delivered on the main thread; only msgId 999 closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRedDot(showRedDot: MsgEvent) {
        if (showRedDot.msgId == 999) {
            finish()
        }
    }

    /**
     * Releases the EventBus subscriber from onStart and the receiver from onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (mPayResultBR != null) {
            unregisterReceiver(mPayResultBR)
        }
    }

    /**
     * Returns result code 5 with the item count from the last setTotalPrice run.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("shoppingCartNum", mTotalProductNum)
        setResult(5, intent)
        super.onBackPressed()
    }
}
