/*
 * Shows a sectioned club list from MultipleItem entries, with title rows, clubs the user has
 * joined and clubs not yet joined, and maps each type to its own layout. Joined rows show the
 * name, newest message and a circular head, and unjoined rows add a rectangular ad background.
 */
package com.valvaren.leader.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.MultipleItem
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.views.CircleImageView
import com.valvaren.leader.views.roundImageView.RoundedImageView

/**
 * The data is cast, not copied, so the adapter works on the caller's list object, and a null
 * argument fails the cast at construction.
 */
class ClubViewAdapter(data: List<MultipleItem>?) : BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data as MutableList<MultipleItem>) {
    init {
        addItemType(MultipleItem.TITLE_CLUB, R.layout.club_more_item)
        addItemType(MultipleItem.MY_CLUB_ADD, R.layout.club_add_item)
        addItemType(MultipleItem.MY_CLUB_UNADD, R.layout.club_unadd_item)
        // Taps on the join button and on the title's more link reach the host through the
        // child-click listener rather than the row click.
        addChildClickViewIds(R.id.club_unadd_join_btn,R.id.club_list_title_more)
    }

    override fun convert(helper: BaseViewHolder, item: MultipleItem) {
        // Dispatches on the view type the base adapter took from the item, and only the three
        // registered types are bound.
        when (helper.itemViewType) {
            MultipleItem.TITLE_CLUB->helper.setText(R.id.club_list_title,item.content)
            MultipleItem.MY_CLUB_ADD->{
                helper.setText(R.id.club_add_name,item.clubList.name)
                helper.setText(R.id.club_add_detail,item.clubList.newMessage)
                GlideUtils.setCircleImage(context,"http://203.0.113.10"+item.clubList.indexImageUrl,R.drawable.default_shop_pic,R.drawable.default_shop_pic,helper.getView<ImageView>(R.id.club_add_head))
            }
            MultipleItem.MY_CLUB_UNADD->{
                helper.setText(R.id.club_unadd_name,item.clubList.name)
                val view = helper.getView<CircleImageView>(R.id.club_unadd_head)
                val rivbg = helper.getView<RoundedImageView>(R.id.club_unadd_bg)
                GlideUtils.setCircleImage(context,"http://203.0.113.10"+item.clubList.indexImageUrl,R.drawable.default_shop_pic,R.drawable.default_shop_pic,view)
                GlideUtils.setRectImage(context,"http://203.0.113.10"+item.clubList.adsImageUrl,R.drawable.default_shop_pic,R.drawable.default_shop_pic,rivbg)
            }
        }
    }
}
