/*
 * Binds NewClubGood items into shop rows that show a product image, the name, a struck-through
 * original price and the current price, both prefixed with the yuan sign. LoadMoreModule enables
 * paging.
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

class ClubShopAdapter : BaseQuickAdapter<NewClubGood, BaseViewHolder>(R.layout.item_club_shop), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: NewClubGood) {
        val view = helper.getView<ImageView>(R.id.item_club_shop_prod_img)
        GlideUtils.setRectImage2(context, "http://203.0.113.10" + item.img, R.drawable.default_shop_pic, R.drawable.default_shop_pic, view)
        val view1 = helper.getView<TextView>(R.id.item_club_shop_prod_origin_price)
        // Combining the two flags with a bitwise or keeps the text anti-aliased while striking it
        // through, and the assignment discards any other flags the paint had.
        view1?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        helper.setText(R.id.item_club_shop_prod_name,item.name)
        helper.setText(R.id.item_club_shop_prod_origin_price, "¥" + item.originalPrice)
        helper.setText(R.id.item_club_shop_prod_price, "¥" + item.price)
        helper.setText(R.id.item_club_shop_prod_name, item.name)
    }
}
