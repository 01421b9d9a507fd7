/*
 * Lays out video rows with the same negative top margins as the VR list, -16dp at layout position
 * 1 and -30dp elsewhere, and registers two child views for click callbacks. The item string is not
 * bound to any view.
 */
package com.valvaren.leader.adapter

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util

class VideoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video, null), LoadMoreModule {

    init {
        // Taps on these two views go to the base adapter's child click listener instead of the row
        // click.
        addChildClickViewIds(R.id.ljsy,R.id.zkhy)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        if (helper.layoutPosition == 1) {
            val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = Util.dip2px(context, -16.0f)
            helper.itemView.layoutParams = params
        } else {
            val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = Util.dip2px(context, -30.0f)
            helper.itemView.layoutParams = params
        }
    }
}
