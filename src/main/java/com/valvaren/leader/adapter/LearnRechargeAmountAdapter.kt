/*
 * Binds LearnRechargeModel rows, each with a phone field and an amount, and reports phone edits to
 * an outside listener. convert first detaches the watcher stored in the EditText's tag, then fills
 * the row through update, then attaches a new watcher and stores it in the tag. This order means a
 * recycled view never carries two watchers. The watcher looks up mList, supplied by setFirstData,
 * at adapter position minus one.
 */
package com.valvaren.leader.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.LearnRechargeModel
import com.valvaren.leader.qking.R

class LearnRechargeAmountAdapter :
    BaseQuickAdapter<LearnRechargeModel, BaseViewHolder>(R.layout.head_learn_recharge_amount) {

    private var mList:ArrayList<LearnRechargeModel>?=null

    init {
        addChildClickViewIds(R.id.recharge_get_phone_btn)
        addChildClickViewIds(R.id.recharge_delete)
        addChildClickViewIds(R.id.recharge_plus)
        addChildClickViewIds(R.id.recharge_reduce)
    }

    fun setFirstData(list: ArrayList<LearnRechargeModel>){
        this.mList = list
    }

    override fun convert(helper: BaseViewHolder, item: LearnRechargeModel) {
        val phoneET = helper.getView<EditText>(R.id.recharge_phone_et)
        (phoneET.getTag(R.id.recharge_phone_et) as? TextWatcher)?.let { phoneET.removeTextChangedListener(it) }
        update(helper,item)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.isNullOrEmpty()){
                    helper.setVisible(R.id.recharge_delete,false)
                }else{
                    helper.setVisible(R.id.recharge_delete,true)
                }
                mListener?.let {
                    // The position passed is adapterPosition minus one, so the row at adapter
                    // position 1 reports index 0.
                    mListener?.onItemTextChanged(helper.adapterPosition-1,phoneET,s)
                }

                // When the text reaches 11 characters and that mList entry has amount 0, the
                // amount is set to 100. If mList is null or the amount is already non-zero,
                // nothing changes.
                if(s?.length == 11){
                    if(mList?.get(helper.adapterPosition-1)?.amount == 0){
                        mList?.get(helper.adapterPosition-1)?.amount = 100
                        helper.setText(R.id.recharge_amount, item.amount.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        phoneET.addTextChangedListener(watcher)
        phoneET.setTag(R.id.recharge_phone_et, watcher)
    }

    private fun update(helper: BaseViewHolder?, item: LearnRechargeModel?){
        // Only the row at layout position 1 shows recharge_hint1 and its label, and every other
        // row hides it.
        if(helper?.layoutPosition == 1){
            helper.setVisible(R.id.recharge_hint1,true)
            helper.setText(R.id.recharge_hint1,"替Ta充")
        }else{
            helper?.setVisible(R.id.recharge_hint1,false)
        }
        if(item?.account.isNullOrEmpty()){
            helper?.setVisible(R.id.recharge_delete,false)
        }else{
            helper?.setVisible(R.id.recharge_delete,true)
        }

        helper?.setVisible(R.id.et_bottom_line,true)
        helper?.setText(R.id.recharge_phone_et, item?.account)
        helper?.setText(R.id.recharge_amount, item?.amount.toString())
    }

    //定义事件回调接口
    interface OnItemTextChangedListener {
        fun onItemTextChanged(position:Int, v: EditText, s: CharSequence?)
    }

    //文本变化事件监听
    private var mListener: OnItemTextChangedListener? = null

    //提供set方法
    fun setOnItemTextChangedListener(listener: OnItemTextChangedListener) {
        mListener = listener
    }

}
