/*
 * Binds each NewClubUnion to an item_home_sub2 row. It pulls the row up with a negative top margin
 * and swaps the VR badge background depending on whether a VR link exists. It also loads the icon
 * into a rounded image and fills the title, the brief and an industry·city line. The margin
 * depends on type, which setType stores and convert reads, so setType must be called before rows
 * are bound for the new value to affect them.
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

class HomeSubAdapter2 : BaseQuickAdapter<NewClubUnion, BaseViewHolder>(R.layout.item_home_sub2) {

    private var type = 0;

    init {
        // Registers these child views so that taps on them reach the adapter's child-click
        // listener, not only the row click.
        addChildClickViewIds(
            R.id.enterprise_bg,
            R.id.enterprise_mp,
            R.id.enterprise_tv,
            R.id.enterprise_vr,
            R.id.enterprise_news
        )
    }

    fun setType(type: Int) {
        this.type = type
    }

    override fun convert(helper: BaseViewHolder, item: NewClubUnion) {
        // Type 2 overlaps every row by 25dp. Any other type overlaps position 1 by 16dp and every
        // other position, including 0, by 30dp.
        if (type == 2) {
            val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.topMargin = Util.dip2px(context, -25F)
            helper.itemView.layoutParams = layoutParams
        } else {
            if (helper.layoutPosition == 1) {
                val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = Util.dip2px(context, -16F)
                helper.itemView.layoutParams = layoutParams
            } else {
                val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = Util.dip2px(context, -30F)
                helper.itemView.layoutParams = layoutParams
            }
        }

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
        helper.setText(R.id.enterprise_address, "${item.industry}·${item.city}")
    }

}
