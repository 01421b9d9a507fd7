/*
 * Binds Article items into enterprise publication rows with an optional cover, title, author icon,
 * nickname and date. Taps on the video, phone and follow controls are routed through child-click
 * callbacks. setStartPosition and setLastItem only store their arguments in fields.
 */
package com.valvaren.leader.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.Article
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils

class EnterprisePublishAdapter : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.item_enterprise_publish), LoadMoreModule {
    private var mStartPosition: Int = 0
    private var mSize:Int = 0


    init {
        addChildClickViewIds(R.id.tv_enterprise_video,R.id.tv_enterprise_tel,R.id.tv_enterprise_follow)
    }

    fun setStartPosition(position: Int) {
        mStartPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: Article) {
        // The cover is hidden when mImgs is null or empty. Otherwise it is made visible again,
        // which recycled rows need, and only the first image is loaded.
        if (item.mImgs ==null){
            helper.setGone(R.id.iv_enterprise_publish_cover, true)
        }else {
            if (item.mImgs!!.size == 0) {
                helper.setGone(R.id.iv_enterprise_publish_cover, true)
            } else {
                helper.setGone(R.id.iv_enterprise_publish_cover, false)
                GlideUtils.setRectImage(context, "http://203.0.113.10" + item.mImgs[0], R.drawable.default_art, R.drawable.default_art, helper.getView<ImageView>(R.id.iv_enterprise_publish_cover))
            }
        }
        helper.setText(R.id.tv_enterprise_publish_name, item.mTitle)
        // The author icon uses the rectangular loader, with the default head image as both
        // placeholder and error image.
        GlideUtils.setRectImage(context,"http://203.0.113.10"+item.mAuthorIcon, R.mipmap.pager_default_head, R.mipmap.pager_default_head, helper.getView(R.id.civ_enterprise_head))
        helper.setText(R.id.tv_enterprise_name, item.mAuthorNick)
        helper.setText(R.id.tv_enterprise_time, item.mDateStr)
    }

    fun setLastItem(size: Int) {
        mSize=size
    }

}
