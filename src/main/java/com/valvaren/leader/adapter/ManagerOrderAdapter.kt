/*
 * Binds each MyOrderBean to a manager order card showing the address and receiver contact, the
 * order number, the ship date with waybill, the item count and the total price. Each bind builds a
 * new horizontal MyOrderGoodAdapter for the nested goods list. The order status decides which of
 * two footer sections is shown.
 */
package com.valvaren.leader.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.MyOrderBean
import com.valvaren.leader.obj.OrderProductBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.DateUtil

class ManagerOrderAdapter :
    BaseQuickAdapter<MyOrderBean, BaseViewHolder>(R.layout.recycler_item_manager_order) {
    init {
        // Only bt_pay is registered, so it is the one child view whose taps reach the child-click
        // listener.
        addChildClickViewIds(R.id.bt_pay)
    }

    override fun convert(holder: BaseViewHolder, item: MyOrderBean) {
        holder.setText(R.id.tvName,item.address+"\n"+item.receiver+" "+item.phone)
        holder.setText(R.id.tvNo,item.orderNo)
        holder.setText(R.id.tv_status,DateUtil.formatDateStr2(item.updateTime)+" 发货      运单："+item.expressNo)
        holder.setText(R.id.tv_goods_num,"共${item.totalNum}件")
        holder.setText(R.id.tv_order_price,"￥${item.totalPrice}")
        val orderGoodsDtoList = item.orderGoodsDtoList
        // At most three goods are shown. A list of five passes elements 0 to 2 through subList,
        // while a null, empty or shorter list is passed as it is.
        if (orderGoodsDtoList.isNullOrEmpty()||orderGoodsDtoList.size<=3){
            val goodsAdapter = MyOrderGoodAdapter()
            goodsAdapter.setNewInstance(orderGoodsDtoList as MutableList<OrderProductBean>?)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            holder.getView<RecyclerView>(R.id.rv_goods).layoutManager = layoutManager
            holder.getView<RecyclerView>(R.id.rv_goods).adapter = goodsAdapter
        }else{
            val goodsAdapter = MyOrderGoodAdapter()
            goodsAdapter.setNewInstance(orderGoodsDtoList.subList(0,3) as MutableList<OrderProductBean>)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            holder.getView<RecyclerView>(R.id.rv_goods).layoutManager = layoutManager
            holder.getView<RecyclerView>(R.id.rv_goods).adapter = goodsAdapter
        }
        // Status 0 shows ll_send and hides ll_status, and any other status does the opposite,
        // since setGone with true hides the view.
        if (item.status==0){
            holder.setGone(R.id.ll_send,false)
            holder.setGone(R.id.ll_status,true)
        }else{
            holder.setGone(R.id.ll_send,true)
            holder.setGone(R.id.ll_status,false)
        }
    }
}
