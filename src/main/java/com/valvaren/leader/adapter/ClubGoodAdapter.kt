/*
 * Binds each NewClubGood into a product card with a rounded cover image, name, brief and a
 * yuan-prefixed price, while LoadMoreModule lets the host list page in more goods.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.NewClubGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.views.roundImageView.RoundedImageView

class ClubGoodAdapter : BaseQuickAdapter<NewClubGood, BaseViewHolder>(R.layout.item_club_page_product), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: NewClubGood) {
        val view = helper.getView<RoundedImageView>(R.id.club_good_bg)
        // The relative img path is appended to a fixed host prefix, and the default shop picture
        // serves as both the placeholder and the error image.
        GlideUtils.setRectImage2(context, "http://203.0.113.10" + item.img, R.drawable.default_shop_pic, R.drawable.default_shop_pic, view)
        helper.setText(R.id.club_good_name, item.name)
        helper.setText(R.id.club_good_brief, item.brief)
        helper.setText(R.id.club_good_price, "¥" + item.price)
    }

}
