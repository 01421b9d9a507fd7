/*
 * Binds each NewClubUnion to an enterprise card row and registers the card's tab views for child
 * clicks, in a list that can load more items. convert fills the logo, name and contact lines. It
 * then sets icon, text color and enabled state for the VR, product, welfare service, join and
 * customer service tabs from the item's id, vrUrl and addWelfare. Last, it tints two bottom
 * layouts by row position. Every conditional sets both the active and the dimmed look, so a
 * recycled row never keeps the state of the enterprise it showed before.
 */
package com.valvaren.leader.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.NewClubUnion
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils

/**
 * Each row inflates R.layout.item_enterprise_center_card, and LoadMoreModule lets the list page in
 * more items at its end.
 */
class AdapterEnterpriseCenterCard () : BaseQuickAdapter<NewClubUnion, BaseViewHolder>(R.layout.item_enterprise_center_card), LoadMoreModule {

    private var type = 0

    init {
        // Clicks on these ids go to the adapter's item-child click listener, which receives the
        // clicked view and position. A tab disabled in convert does not deliver its click, because
        // a disabled Android view does not run its click handler.
        addChildClickViewIds(
            R.id.item_enterprise_card_tab_tel,
            R.id.item_enterprise_card_tab_cloud_meeting,
            R.id.item_enterprise_card_tab_home,
            R.id.item_enterprise_card_tab_display,
            R.id.item_enterprise_card_tab_vr,
            R.id.item_enterprise_card_tab_news,
            R.id.item_enterprise_card_tab_product,
            R.id.item_enterprise_card_tab_email,
            R.id.item_enterprise_card_tab_after_sale,
            R.id.item_enterprise_card_tab_website,
            R.id.item_enterprise_card_tab_welfare_service,
            R.id.item_enterprise_card_tab_point,
            R.id.item_enterprise_card_tab_join,
            R.id.item_enterprise_card_tab_enjoy,
            R.id.item_enterprise_card_tab_wechat,
            R.id.item_enterprise_card_tab_sino,
            R.id.item_enterprise_card_tab_position,
            )
    }

    fun setType(type: Int) {
        this.type = type;
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: NewClubUnion) {
        // A null or empty vrUrl only dims the VR icon and label. The VR tab is not disabled here,
        // so its click still reaches the listener.
        if (item.vrUrl.isNullOrEmpty()) {
            helper.setBackgroundResource(R.id.item_enterprise_card_tab_vr_img, R.mipmap.icon_vr_disable)
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_vr, ContextCompat.getColor(context,
                R.color.white66))
        } else {
            helper.setBackgroundResource(R.id.item_enterprise_card_tab_vr_img, R.mipmap.icon_vr)
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_vr, ContextCompat.getColor(context,
                R.color.whitea6))
        }
        val itemEnterpriseCardLogoImg = helper.getView<ImageView>(R.id.item_enterprise_card_logo_img)
        // The icon path is appended to a fixed host prefix, and the same placeholder is passed for
        // both the loading and the error image.
        GlideUtils.setRoundedCorner5Images(context, "http://203.0.113.10" + item.icon, R.mipmap.display_default_img, R.mipmap.display_default_img, itemEnterpriseCardLogoImg)
        helper.setText(R.id.item_enterprise_card_name, item.name)
        helper.setText(R.id.item_enterprise_card_industry, item.industry)
        helper.setText(R.id.item_enterprise_card_address, item.address)
        // If a value is null, the string template prints the word null after the fixed label.
        helper.setText(R.id.item_enterprise_card_tel, "电话：${item.supportPhone}")
        helper.setText(R.id.item_enterprise_card_email, "邮箱：${item.email}")
        helper.setText(R.id.item_enterprise_card_website, "网址：${item.website?.replace("http://", "")}")
        // The score goes through toString so that the CharSequence overload of setText is used.
        helper.setText(R.id.tv_item_enterprise_card_tab_point, item.score.toString())
        // Ids are compared as exact strings: only "12" and "13" get an active product tab. Any
        // other value, such as "012", gets the disabled icon and a disabled tab.
        if (item.id == "12" || item.id == "13") {
            helper.setBackgroundResource(R.id.item_enterprise_card_tab_product_icon, R.mipmap.icon_product)
            helper.setEnabled(R.id.item_enterprise_card_tab_product, true)
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_product, ContextCompat.getColor(context,
                R.color.whitea6))
        }else {
            helper.setBackgroundResource(R.id.item_enterprise_card_tab_product_icon, R.mipmap.icon_product_disable)
            helper.setEnabled(R.id.item_enterprise_card_tab_product, false)
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_product, ContextCompat.getColor(context,
                R.color.white66))
        }
        // Welfare, join and customer service tabs are only available for enterprise "12"
        if (item.id == "12") {
            helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_welfare_service, R.mipmap.icon_welfare_service)
            helper.setEnabled(R.id.item_enterprise_card_tab_welfare_service, true)

            helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_enjoy, R.mipmap.icon_customer_service)
            helper.setEnabled(R.id.item_enterprise_card_tab_enjoy, true)

            // For enterprise "12", addWelfare true shows the join tab dimmed and disabled, and
            // false makes it active.
            if (item.addWelfare) {
                helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_join, R.mipmap.icon_join_disable)
                helper.setTextColor(R.id.tv_item_enterprise_card_tab_join, ContextCompat.getColor(context, R.color.white66))
                helper.setEnabled(R.id.item_enterprise_card_tab_join, false)
            } else {
                helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_join, R.mipmap.icon_join)
                helper.setTextColor(R.id.tv_item_enterprise_card_tab_join, ContextCompat.getColor(context, R.color.whitea6))
                helper.setEnabled(R.id.item_enterprise_card_tab_join, true)
            }

            // The point value and its hint are dimmed in both branches, so the point tab looks the
            // same for every enterprise. Only the welfare service and customer service labels
            // change color with the id.
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_point, ContextCompat.getColor(context, R.color.white66))
            helper.setTextColor(R.id.tv_hint_item_enterprise_card_tab_point, ContextCompat.getColor(context, R.color.white66))
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_welfare_service, ContextCompat.getColor(context, R.color.whitea6))
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_enjoy, ContextCompat.getColor(context, R.color.whitea6))
        }else {
            // Every other id disables all three tabs and dims their labels, so a row recycled from
            // enterprise "12" loses its active state.
            helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_welfare_service,  R.mipmap.icon_welfare_service_disable)
            helper.setEnabled(R.id.item_enterprise_card_tab_welfare_service, false)

            helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_join,  R.mipmap.icon_join_disable)
            helper.setEnabled(R.id.item_enterprise_card_tab_join, false)

            helper.setBackgroundResource(R.id.iv_item_enterprise_card_tab_enjoy,  R.mipmap.icon_customer_service_disable)
            helper.setEnabled(R.id.item_enterprise_card_tab_enjoy, false)

            helper.setTextColor(R.id.tv_item_enterprise_card_tab_welfare_service, ContextCompat.getColor(context, R.color.white66))
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_point, ContextCompat.getColor(context, R.color.white66))
            helper.setTextColor(R.id.tv_hint_item_enterprise_card_tab_point, ContextCompat.getColor(context, R.color.white66))
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_join, ContextCompat.getColor(context, R.color.white66))
            helper.setTextColor(R.id.tv_item_enterprise_card_tab_enjoy, ContextCompat.getColor(context, R.color.white66))
        }

        // The remainder of layoutPosition by 5 picks the bottom color. For example, position 7
        // gives 2 and color_EEB469. Positions 5 and 6 give 0 and 1, and both use color_6CA5F5, so
        // the five-step cycle has four distinct colors. A negative layoutPosition gives a negative
        // remainder, matches no branch and keeps the row's previous colors.
        if (helper.layoutPosition % 5 == 1) {

            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout1, ContextCompat.getColor(context, R.color.color_6CA5F5))
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout2, ContextCompat.getColor(context, R.color.color_6CA5F5))
        } else if (helper.layoutPosition % 5 == 2) {
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout1, ContextCompat.getColor(context, R.color.color_EEB469))
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout2, ContextCompat.getColor(context, R.color.color_EEB469))
        } else if (helper.layoutPosition % 5 == 3) {
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout1, ContextCompat.getColor(context, R.color.color_64C5E1))
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout2, ContextCompat.getColor(context, R.color.color_64C5E1))
        } else if (helper.layoutPosition % 5 == 4) {
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout1, ContextCompat.getColor(context, R.color.color_ED807B))
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout2, ContextCompat.getColor(context, R.color.color_ED807B))
        } else if (helper.layoutPosition % 5 == 0) {
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout1, ContextCompat.getColor(context, R.color.color_6CA5F5))
            helper.setBackgroundColor(R.id.item_enterprise_enter_card_bottom_layout2, ContextCompat.getColor(context, R.color.color_6CA5F5))
        }


    }

}
