/*
 * Shows a list of image paths as rounded images, each loaded from a fixed host prefix followed by
 * the path.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.views.roundImageView.RoundedImageView

class TranslateAdapter : BaseQuickAdapter<String, BaseViewHolder> (R.layout.item_translate, null) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val recommendPic = holder.getView<RoundedImageView>(R.id.iv_translate)
        // An empty path skips the load call; nothing else in convert touches the image view.
        if (item.isNotEmpty()) {
            GlideUtils.setRectImage(context, "http://203.0.113.10" + item, R.drawable.default_shop_pic, R.drawable.default_shop_pic, recommendPic)
        }
    }
}
