/*
 * Binds each Article to a row with an optional cover image, title, intro, a count and the author
 * nickname, in a list that can load more items.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.Article
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.views.roundImageView.RoundedImageView

class ArticleItemAdapter() : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.item_article_new_type_first), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Article) {
        val riv = holder.getView<RoundedImageView>(R.id.item_article_new_riv)
        // The cover and the head view are shown only when mImgs is non-null and has at least one
        // entry, and then only the first entry is loaded, after a fixed host prefix. Both views
        // are hidden in the other two cases, so a recycled row never shows a stale picture.
        if (item.mImgs != null){
            if (item.mImgs!!.size > 0){
                holder.setGone(R.id.item_article_new_riv, false)
                holder.setGone(R.id.item_article_head_view, false)
                GlideUtils.setRectImage(context,"http://203.0.113.10" + item.mImgs!![0],R.drawable.default_shop_pic,R.drawable.default_shop_pic,riv)
            }else {
                holder.setGone(R.id.item_article_new_riv, true)
                holder.setGone(R.id.item_article_head_view, true)
            }
        }else {
            holder.setGone(R.id.item_article_new_riv, true)
            holder.setGone(R.id.item_article_head_view, true)
        }
        holder.setText(R.id.item_article_new_title,item.mTitle)
        holder.setText(R.id.item_article_new_desc,item.mIntro)
        // mAuthorNo is written as text into the comment-count field.
        holder.setText(R.id.item_article_new_comment_num,item.mAuthorNo.toString())
        holder.setText(R.id.item_article_new_author,item.mAuthorNick)
    }
}
