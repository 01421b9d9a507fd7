/*
 * Binds coupon items to the face value, a fixed threshold text and the formatted expiry time. The
 * init block registers the use button, so the adapter's child click listener receives taps on it.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.YhqBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.DateUtil

class YhqAdapter : BaseQuickAdapter<YhqBean, BaseViewHolder>(R.layout.item_yhq) {
    init {
        addChildClickViewIds(R.id.tv_use)
    }

    override fun convert(helper: BaseViewHolder, item: YhqBean) {
        helper.setText(R.id.tv_coupon_value, "${item.faceValue}")
        helper.setText(R.id.tv_desc, "满500可用")
        helper.setText(R.id.tv_validate,"有效期至${DateUtil.formatDateStr1(item.expireTime)}")
    }
}
