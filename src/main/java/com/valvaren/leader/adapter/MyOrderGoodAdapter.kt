/*
 * Shows one ordered product as its quantity, its name and a rectangular image loaded through
 * GlideUtils.
 */
package com.valvaren.leader.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.OrderProductBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils

class MyOrderGoodAdapter : BaseQuickAdapter<OrderProductBean, BaseViewHolder>(R.layout.item_my_order_goods, null) {

    override fun convert(helper: BaseViewHolder, item: OrderProductBean) {
        val mPic = helper.getView<ImageView>(R.id.item_my_order_goods_img)
        // Prefixing an empty string turns num into text, so setText receives a string and does not
        // treat the value as a resource id.
        helper.setText(R.id.tv_num, "" + item.num)
        helper.setText(R.id.tv_name, "" + item.goodsName)

        // goodsImg is a path appended to a fixed host prefix; the default shop picture is passed
        // for both drawable arguments.
        GlideUtils.setRectImage2(context, "http://203.0.113.10" + item.goodsImg, R.drawable.default_shop_pic,
                R.drawable.default_shop_pic, mPic)
    }
}
