/*
 * Binds each NewClubUnion to an item_home_sub3 row: a top margin chosen by layout position, a VR
 * badge chosen by whether vrUrl is set, a rounded icon, and the title, brief and industry·city
 * text. It also fills a sponsor_content line, chosen by matching the item name against fixed
 * substrings. No state is kept between rows, so every value shown comes from the item and its
 * position.
 */
package com.valvaren.leader.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Util

class HomeSubAdapter3 : BaseQuickAdapter<NewClubUnion, BaseViewHolder>(R.layout.item_home_sub3) {

    init {
        addChildClickViewIds(
            R.id.enterprise_bg,
            R.id.enterprise_mp,
            R.id.enterprise_tv,
            R.id.enterprise_vr,
            R.id.enterprise_news
        )
    }

    override fun convert(helper: BaseViewHolder, item: NewClubUnion) {
        // Only position 1 is moved up by 16dp. Other positions get a top margin of 0.
        if (helper.layoutPosition == 1) {
            val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.topMargin = Util.dip2px(context, -16F)
            helper.itemView.layoutParams = layoutParams
        } else {
            val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            // Resetting the margin to 0 is needed because a recycled holder may still carry the
            // -16dp margin it got while showing position 1.
            layoutParams.topMargin = 0
            helper.itemView.layoutParams = layoutParams
        }
        // A null or empty vrUrl shows the vr_enable mipmap, and any non-empty URL shows
        // enterprise_home_tab9.
        if (item.vrUrl.isNullOrEmpty()) {
            helper.setBackgroundResource(R.id.enterprise_vr_img, R.mipmap.vr_enable)
        } else {
            helper.setBackgroundResource(R.id.enterprise_vr_img, R.drawable.enterprise_home_tab9)
        }

        val imageView = helper.getView<ImageView>(R.id.enterprise_image)
        GlideUtils.setRoundedCorner5Images(
            context,
            "http://203.0.113.10" + item.icon,
            R.mipmap.display_default_img,
            R.mipmap.display_default_img,
            imageView
        )
        helper.setText(R.id.enterprise_title, item.name)
        helper.setText(R.id.enterprise_detail, item.brief)
        // For industry A and city B this shows "A·B". A nullable field that is null would appear
        // as the text null through the string template.
        helper.setText(R.id.enterprise_address, "${item.industry}·${item.city}")
        // name must not be null here because !! throws. Names are tested by substring in this
        // order and the first match wins. A name that matches none clears sponsor_content.
        if (item.name!!.contains("深圳亲呼")) {
            helper.setText(R.id.sponsor_content,"《平凡的世界》900本、《书店日记》200本")
        } else if (item.name!!.contains("深圳阿谷")) {
            helper.setText(R.id.sponsor_content,"《黑暗的左手》600本、《绿毛水怪》300本")
        } else if (item.name!!.contains("广州中同")) {
            helper.setText(R.id.sponsor_content,"《追风筝的人》500本、《十九年间谋杀小叙》100本")
        }
        else if (item.name!!.contains("广州中艾")) {
            helper.setText(R.id.sponsor_content,"《追风筝的人》500本、《十九年间谋杀小叙》100本")
        }else if (item.name!!.contains("广州麦田")) {
            helper.setText(R.id.sponsor_content,"《追风筝的人》500本、《十九年间谋杀小叙》100本")
        } else {
            // Clearing the text here stops a recycled holder from keeping the sponsor line of a
            // row it showed earlier.
            helper.setText(R.id.sponsor_content, "")
        }
    }
}
