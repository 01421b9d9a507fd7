/*
 * Shows a coupon offer in a bottom-anchored popup that closes only through its own buttons or the
 * back key, not by touching outside. The init block fills the title, value and count from the
 * coupon, and the receive button posts a claim request. The confirm callback runs only after a
 * successful response, once the popup is dismissed and a success toast is shown.
 */
package com.valvaren.leader.views.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valvaren.leader.http.OkHttpUtils
import com.valvaren.leader.http.callback.StringCallback
import com.valvaren.leader.obj.YhqBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util
import okhttp3.Call
import razerdp.basepopup.BasePopupWindow

class CouponPop(context: Activity, var coupon: YhqBean?, private val confirm: () -> Unit) : BasePopupWindow(context) {
    init {
        popupGravity = Gravity.BOTTOM
        isOutSideDismiss = false
        isOutSideTouchable = false
        isBackPressEnable = true
        backgroundColor = Color.parseColor("#aa000000")
        val ivClose: ImageView = findViewById(R.id.iv_close)
        val tvTitle: TextView = findViewById(R.id.tv_title)
        val tvValue: TextView = findViewById(R.id.tv_coupon_value)
        val tvValidate: TextView = findViewById(R.id.tv_validate)
        val tvNum: TextView = findViewById(R.id.tv_num)
        val tvReceive: TextView = findViewById(R.id.tv_receive)
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        // The count shown is faceValue divided by 5, so a face value of 20 gives 4. A null coupon
        // or faceValue throws here, before any listener is set.
        tvTitle.text = coupon?.companyName + "送你" + coupon?.faceValue!! / 5 + "张优惠券"
        tvValue.text = coupon?.faceValue.toString()
        tvValidate.text = "7天有效期"
        val num = coupon?.faceValue!! / 5
        tvNum.text = "x$num"

        ivClose.setOnClickListener {
            dismiss()
        }

        tvReceive.setOnClickListener {
            //领取优惠券
            receiveCoupons()
        }

        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun receiveCoupons() {
        // Each click claims one unit for the current coupon's id, with num fixed at 1. The popup
        // stays open until one of the two callbacks fires.
        OkHttpUtils.post()
                .url("http://203.0.113.1:8001/coupons/receive")
                .addParams("couponsId", coupon?.id)
                .addParams("num", "1")
                .build()
                .execute(object : StringCallback() {
                    // A failed request shows a message and also closes the popup.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Util.ShowToast(context, "领取失败")
                        dismiss()
                    }

                    override fun onResponse(response: String, id: Int) {
                        dismiss()
                        Util.ShowToast(context, "领取成功")
                        confirm()
                    }
                })
    }

    /**
     * Supplies the layout whose views the init block looks up by id.
     */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_coupon)
    }
}
