/*
 * Binds NewClubGood items into welfare shop cards, and LoadMoreModule lets the list page in more
 * items. Prices are truncated to whole units, and both points labels are derived from the prices.
 */
package com.valvaren.leader.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils

class WelfareAdapter() :
    BaseQuickAdapter<NewClubGood, BaseViewHolder>(R.layout.item_welfare_shop),
    LoadMoreModule {


    override fun convert(helper: BaseViewHolder, item: NewClubGood) {
        val image = helper.getView(R.id.iv_item_welfare_product_bg) as ImageView
        GlideUtils.setRectImage2(context, "http://203.0.113.10" + "${item.img}",R.drawable.default_shop_pic,R.drawable.default_shop_pic,image)
        val oPrice = helper.getView(R.id.tv_item_welfare_prod_origin_price) as TextView
        // Assigning flags replaces any existing ones, so anti-aliasing is set again next to the
        // strike-through.
        oPrice.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        helper.setText(R.id.tv_item_welfare_prod_name, item.name)
        helper.setText(R.id.tv_item_welfare_prod_origin_price, "¥${item.originalPrice.toInt()}")
        helper.setText(R.id.tv_item_welfare_prod_price, "¥${item.price.toInt()}")
        // Points used is the discount and points returned is a tenth of the price, both truncated:
        // originalPrice 99.9 and price 59.5 give 40 used and 5 returned.
        helper.setText(R.id.tv_item_welfare_use_score, "用${(item.originalPrice-item.price).toInt()}积分")
        helper.setText(R.id.tv_item_welfare_return_score, "送${(item.price/10).toInt()}积分")
    }
}
