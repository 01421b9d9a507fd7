/*
 * Binds NewClubGood items like ClubGoodAdapter but with a second layout that also shows the
 * original price next to the current one. It has no load-more support.
 */
package com.valvaren.leader.adapter

import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.views.roundImageView.RoundedImageView

class ClubGoodAdapter2 : BaseQuickAdapter<NewClubGood, BaseViewHolder>(R.layout.item_club_page_product2) {
    override fun convert(helper: BaseViewHolder, item: NewClubGood) {
        val view = helper.getView<RoundedImageView>(R.id.club_good_bg)
        GlideUtils.setRectImage2(context, "http://203.0.113.10" + item.img, R.drawable.default_shop_pic, R.drawable.default_shop_pic, view)
        helper.setText(R.id.club_good_name, item.name)
        helper.setText(R.id.club_good_brief, item.brief)
        helper.setText(R.id.club_good_price, "¥" + item.price)
        // The struck-through price is the item's original price, as given.
        helper.setText(R.id.club_good_origin_price, "¥" + item.originalPrice)
        val view1 = helper.getView<TextView>(R.id.club_good_origin_price)
        // The flag is reapplied on every bind so recycled rows keep the strike-through, and
        // assigning replaces the paint's whole flag set, so strike-through is the only flag left
        // set.
        view1?.paint?.flags= Paint.STRIKE_THRU_TEXT_FLAG
    }
}
