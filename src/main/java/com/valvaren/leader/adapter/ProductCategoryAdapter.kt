/*
 * Lists product categories by name and shows the tick image only where the bean's isSelect flag is
 * set, so selection is changed in the beans and then rebound.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.ProductCategoryBean
import com.valvaren.leader.qking.R

class ProductCategoryAdapter : BaseQuickAdapter<ProductCategoryBean, BaseViewHolder>(R.layout.recycler_item_product_category, null) {
    override fun convert(helper: BaseViewHolder, item: ProductCategoryBean) {
        helper.setText(R.id.tv_prd_category, item.name)
        helper.setVisible(R.id.iv_select, item.isSelect)
    }
}
