/*
 * Lists VR entries, each with an image from pic_url and a name, with paging support, and pulls
 * rows upward so that they overlap the row above. The row at layout position 1 gets a -16dp top
 * margin and every other row -30dp, converted to pixels with Util.dip2px.
 */
package com.valvaren.leader.adapter

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.VRModel
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Util

class VRAdapter : BaseQuickAdapter<VRModel, BaseViewHolder>(R.layout.item_vr, null), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: VRModel) {
        // Both branches write the margin, so a holder recycled between position 1 and other
        // positions always gets the right value; reassigning layoutParams applies the change.
        if (helper.layoutPosition == 1) {
            val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = Util.dip2px(context, -16.0f)
            helper.itemView.layoutParams = params
        } else {
            val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = Util.dip2px(context, -30.0f)
            helper.itemView.layoutParams = params
        }
        val mPic = helper.getView<ImageView>(R.id.vr_img)
        // pic_url is used as a complete address with no host prefix; the default display image is
        // passed for both drawable arguments.
        GlideUtils.setRectImage(context, item.pic_url, R.mipmap.display_default_img,
                R.mipmap.display_default_img, mPic)
        helper.setText(R.id.teacher_class_name, item.name)
    }
}
