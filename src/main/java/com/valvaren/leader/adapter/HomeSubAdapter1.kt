/*
 * Binds Article items into home feed cards. Each bind first sets the card's top margin by
 * position. It then sets the coupon label, the ad or author bar, the recommending-company hint and
 * the optional cover image, and finally the title, intro, count and author text. Every visual
 * state is set in both branches so recycled holders never keep another article's look, and
 * LoadMoreModule adds paging.
 */
package com.valvaren.leader.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.Article
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Util
import com.valvaren.leader.views.roundImageView.RoundedImageView

class HomeSubAdapter1 : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.item_article_new_type_first), LoadMoreModule {
    init {
        // These three views report taps through the child-click listener.
        addChildClickViewIds(R.id.item_article_new_ad_company, R.id.item_article_new_ad_company_hint,R.id.item_coupon)
    }


    override fun convert(helper: BaseViewHolder, item: Article) {
        val riv = helper.getView<RoundedImageView>(R.id.item_article_new_riv)
        val centerLayout = helper.getView<LinearLayout>(R.id.item_article_center_layout)
        val headView = helper.getView<View>(R.id.item_article_head_view)
        val title = helper.getView<TextView>(R.id.item_article_new_title)
        val desc = helper.getView<TextView>(R.id.item_article_new_desc)
        val commentNum = helper.getView<TextView>(R.id.item_article_new_comment_num)
        val author = helper.getView<TextView>(R.id.item_article_new_author)
        // The first card sits flush at the top, and every later card gets a -20dp top margin,
        // converted to pixels for the screen density, so it overlaps the card above it by 20dp.
        if (helper.layoutPosition == 0) {
            val layoutParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.topMargin = 0
            helper.itemView.layoutParams = layoutParams
        } else {
            val layoutParams = helper.itemView?.layoutParams as RecyclerView.LayoutParams
            layoutParams.topMargin = Util.dip2px(context, -20f)
            helper.itemView?.layoutParams = layoutParams
        }
        if (item.coupon!=null) {
            // The face value is multiplied by ten before display, so a face value of 5 shows as 50
            // between the currency sign and the coupon suffix.
            helper.setText(R.id.item_coupon,"￥"+item.coupon.faceValue*10+"优惠券")
        }else{
           // The label is blanked so a recycled card does not keep another article's coupon text.
           helper.setText(R.id.item_coupon,"")
        }
        if (!item.isAd){//不是广告 显示作者栏
            helper.setGone(R.id.article_ad_layout,true)
            helper.setGone(R.id.article_author_layout,false)
        }else{//是广告 显示广告栏
            helper.setGone(R.id.article_ad_layout,false)
            helper.setGone(R.id.article_author_layout,true)
            // The ad tag reuses the author nickname as its text.
            helper.setText(R.id.item_article_ad_tag,item.mAuthorNick)
        }
        // With no ad company the hint is hidden but keeps its space. With one, the hint uses the
        // longer wording when a coupon exists and the shorter one otherwise.
        if (TextUtils.isEmpty(item.adCompany)) {
            helper.setVisible(R.id.item_article_new_ad_company_hint, false)
        } else {
            helper.setVisible(R.id.item_article_new_ad_company_hint, true)
            helper.setText(R.id.item_article_new_ad_company, item.adCompany)
            if (item.coupon!=null){
                helper.setText(R.id.item_article_new_ad_company_hint,"推荐并赠")
            }else{
                helper.setText(R.id.item_article_new_ad_company_hint,"推荐")
            }
        }
        val mImgs = item.mImgs

        // A card with images gets a white centre, the head view and the first image. Without
        // images both views are gone and the centre turns transparent.
        if (mImgs != null && mImgs.size != 0) {
            centerLayout?.setBackgroundColor(context.resources.getColor(android.R.color.white))
            riv?.visibility = View.VISIBLE
            headView?.visibility = View.VISIBLE
            GlideUtils.setRectImage(context, "http://203.0.113.10" + mImgs[0], R.drawable.default_shop_pic, R.drawable.default_shop_pic, riv)
        } else {
            riv?.visibility = View.GONE
            headView?.visibility = View.GONE
            centerLayout?.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        }
        title?.text = item.mTitle
        desc?.text = item.mIntro
        // The comment count view is filled from signCount.
        commentNum?.text = item.signCount.toString()
        author?.text= item.mAuthorNick
    }

}
