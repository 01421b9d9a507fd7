/*
 * Renders one order card per MyOrderBean: the consignee's address, receiver and phone, the order
 * and waybill numbers, the formatted creation time, a status label and a horizontal strip of the
 * ordered goods. The strip is a nested RecyclerView that gets a new MyOrderGoodAdapter and a
 * horizontal LinearLayoutManager on every bind and holds at most three goods.
 */
package com.valvaren.leader.adapter

import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.MyOrderBean
import com.valvaren.leader.obj.OrderProductBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.DateUtil

class MyOrderAdapter1 : BaseQuickAdapter<MyOrderBean, BaseViewHolder>(R.layout.recycler_item_my_order, null) {

    override fun convert(helper: BaseViewHolder, item: MyOrderBean) {
        helper.setText(R.id.tv_consignee_info, item.address+"\n"+item.receiver + " " + item.phone)
        // The waybill part is added only when expressNo is non-empty; otherwise the line ends with
        // the order number and its trailing spaces.
        helper.setText(R.id.tv_order_info, "订单：" + item.orderNo + "      " + if (!TextUtils.isEmpty(item.expressNo)) "运单：" + item.expressNo else "")
        helper.setText(R.id.tv_order_time, DateUtil.formatDateStr1(item.createTime))
        // Codes map to awaiting shipment (0), shipped (1), received (2), voided (3) and awaiting
        // payment (99); any other code leaves the label's text as it was.
        when (item.status) {
            0 -> helper.setText(R.id.tv_order_state, "待发货")
            1 -> helper.setText(R.id.tv_order_state, "已发货")
            2 -> helper.setText(R.id.tv_order_state, "已签收")
            3 -> helper.setText(R.id.tv_order_state, "已作废")
            99 -> helper.setText(R.id.tv_order_state, "待支付")
        }
        // An order with five goods passes subList(0,3), a view of indices 0 to 2; an order with
        // three or fewer goods, or none, takes the else branch with its whole list.
        if (item.orderGoodsDtoList != null && !item.orderGoodsDtoList.isEmpty() && item.orderGoodsDtoList.size > 3) {
            // Only the first three goods are shown
            var adapter = MyOrderGoodAdapter()
            adapter.setNewInstance(
                    item.orderGoodsDtoList.subList(0,3) as MutableList<OrderProductBean>
            )
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            helper.getView<RecyclerView>(R.id.rv_goods).layoutManager = linearLayoutManager
            helper.getView<RecyclerView>(R.id.rv_goods).adapter = adapter
        } else {
            var adapter = MyOrderGoodAdapter()
            adapter.setNewInstance(item.orderGoodsDtoList as MutableList<OrderProductBean>?)
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            helper.getView<RecyclerView>(R.id.rv_goods).layoutManager = linearLayoutManager
            helper.getView<RecyclerView>(R.id.rv_goods).adapter = adapter
        }
    }
}
