/*
 * Lists membership packages with paging support and highlights the one whose id equals packageId.
 * Ranks 0, 1 and 2 are labelled ordinary, intermediate and senior member. setId stores the chosen
 * id and rebinds every row, so the previous choice goes back to plain colours and the new one
 * turns red.
 */
package com.valvaren.leader.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.RegistPackageBean
import com.valvaren.leader.qking.R

class RegistPackageAdapter : BaseQuickAdapter<RegistPackageBean, BaseViewHolder>(R.layout.recycler_item_regist_seller_package, null),LoadMoreModule {
    /**
     * Id of the highlighted package, compared with each item's id in convert.
     */
    var packageId = ""

    fun setId(id: String) {
        packageId = id
        // A full rebind is needed because both the old and the new selection must repaint.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: RegistPackageBean) {
        // Any other rank leaves the name text as it was.
        when(item.rank){
            0->helper.setText(R.id.tv_name, "普通会员")
            1->helper.setText(R.id.tv_name, "中级会员")
            2->helper.setText(R.id.tv_name, "高级会员")
        }
        helper.setText(R.id.tv_desc, item.description)
        // Concatenating with an empty string passes price as text rather than as a resource id.
        helper.setText(R.id.tv_price, "" + item.price)
        // Both branches set the background and all five text colours, so a recycled row never
        // keeps the other state's colours: selected gives a red background with white text,
        // unselected a white background with dark text and a red price.
        if (packageId == item.id) {
            helper.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(context, R.color.color_ec3d3d))

            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tv_desc, ContextCompat.getColor(context, R.color.white99))

            helper.setTextColor(R.id.tv_price, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tv_price_suffix, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tv_price_unit, ContextCompat.getColor(context, R.color.white))
        } else {
            helper.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(context, R.color.white))

            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.color_1F222A))
            helper.setTextColor(R.id.tv_desc, ContextCompat.getColor(context, R.color.color_86898F))

            helper.setTextColor(R.id.tv_price, ContextCompat.getColor(context, R.color.color_ec3d3d))
            helper.setTextColor(R.id.tv_price_suffix, ContextCompat.getColor(context, R.color.color_ec3d3d))
            helper.setTextColor(R.id.tv_price_unit, ContextCompat.getColor(context, R.color.color_ec3d3d))
        }
    }
}
