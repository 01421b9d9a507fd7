/*
 * Binds cart goods to order-confirmation rows showing image, name, price and quantity, with paging
 * support. Nothing here changes the quantity: the add and reduce buttons are registered as child
 * click views, so the screen's child click listener has to update num and rebind the row.
 */
package com.valvaren.leader.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.ShoppingCartGood
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils

class ShoppingCartGoodAdapter : BaseQuickAdapter<ShoppingCartGood, BaseViewHolder>(R.layout.item_confirm_order, null), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.confirm_order_product_add_btn, R.id.confirm_order_product_reduce_btn)
    }

    override fun convert(helper: BaseViewHolder, item: ShoppingCartGood) {
        val mPic = helper.getView<ImageView>(R.id.confirm_order_product_img)
        // The image path is appended to a fixed host prefix; the default shop picture fills both
        // drawable arguments.
        GlideUtils.setRectImage2(context, "http://203.0.113.10" + item.goodsImg, R.drawable.default_shop_pic,
                R.drawable.default_shop_pic, mPic)
        helper.setText(R.id.confirm_order_product_name, item.goodsName)
        // A price of 12.5 displays as ¥12.5.
        helper.setText(R.id.confirm_order_product_price, "¥" + item.price)
        helper.setText(R.id.confirm_order_product_count, item.num.toString())
    }
}
