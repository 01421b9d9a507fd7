/*
 * Binds each Active item into one article card row of a list. Every bind resets the image and
 * header visibility and the center background from mArtImage, so a recycled row never keeps the
 * previous item's state. Text fields are then filled straight from the item.
 */
package com.valvaren.leader.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.Active
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.views.roundImageView.RoundedImageView

class WallAdapter : BaseQuickAdapter<Active, BaseViewHolder>(R.layout.item_article_new_type_first) {

    override fun convert(helper: BaseViewHolder, item: Active) {
        val rightImage = helper.getView(R.id.item_article_new_riv) as RoundedImageView
        val center = helper.getView(R.id.item_article_center_layout) as LinearLayout
        val head = helper.getView(R.id.item_article_head_view) as View
        val title = helper.getView(R.id.item_article_new_title) as TextView
        val desc = helper.getView(R.id.item_article_new_desc) as TextView
        val num = helper.getView(R.id.item_article_new_comment_num) as TextView
        val author = helper.getView(R.id.item_article_new_author) as TextView
        // In this holder type setGone(id, false) makes the ad layout visible, and the true passed
        // next hides the author layout.
        helper.setGone(R.id.article_ad_layout, false)
        var update = true
        helper.setGone(R.id.article_author_layout, update)
        val images = item.mArtImage
        // Null and empty image strings are handled alike: no thumbnail, no header view and a
        // transparent center.
        if (null == images) {
            rightImage.visibility = View.GONE
            head.visibility = View.GONE
            center.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        } else if (images.isEmpty()) {
            rightImage.visibility = View.GONE
            head.visibility = View.GONE
            center.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        } else {
            // With images such as "a.jpg,b.jpg", the row turns white and loads the fixed host
            // prefix plus "a.jpg", using the default shop picture as both placeholder and error
            // image.
            center.setBackgroundColor(context.resources.getColor(android.R.color.white))
            rightImage.visibility = View.VISIBLE
            head.visibility = View.VISIBLE
            val imgs = images.split(",")
            // only the first of the comma-separated images is shown
            GlideUtils.setRectImage(context,"http://203.0.113.10"+images.split(",")[0],R.drawable.default_shop_pic,R.drawable.default_shop_pic,rightImage)
        }
        title.text = item.mArtTitle
        desc.text = item.mArtIntro
        num.text = item.mAuthorNo.toString()
        author.text = item.mAuthorNick
    }
}
