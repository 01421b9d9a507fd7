/*
 * Binds each LearnRechargeModel to a row holding a phone-number EditText, a delete button and a
 * hint label, and passes every edit to the registered OnItemTextChangedListener. convert first
 * fills the row from the model through update, then replaces the EditText's TextWatcher so that a
 * recycled row carries exactly one watcher. Taps on the get-phone and delete buttons go to the
 * base adapter's child click listener.
 */
package com.valvaren.leader.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.LearnRechargeModel
import com.valvaren.leader.qking.R

class MeetingJoinTelAdapter : BaseQuickAdapter<LearnRechargeModel, BaseViewHolder>(R.layout.item_meeting_join_number, null) {
    private var mList: ArrayList<LearnRechargeModel>? = null

    private var mListener: OnItemTextChangedListener? = null

    init {
        addChildClickViewIds(R.id.recharge_get_phone_btn, R.id.recharge_delete)
    }

    override fun convert(helper: BaseViewHolder, item: LearnRechargeModel) {
        update(helper, item)
        val et = helper.getView<EditText>(R.id.recharge_phone_et)
        (et?.getTag(R.id.recharge_phone_et) as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The delete button follows the typed text live, using the same empty-or-not rule
                // that update applies to the stored account.
                if (s == null || s.isEmpty()) {
                    helper.setVisible(R.id.recharge_delete, false)
                } else {
                    helper.setVisible(R.id.recharge_delete, true)
                }
                // The reported position is the adapter position minus one, so a row at adapter
                // position 3 reaches the listener as 2.
                mListener?.onItemTextChanged(helper.adapterPosition - 1, et, s)
            }
        }
        et?.addTextChangedListener(watcher)
        et?.setTag(R.id.recharge_phone_et, watcher)
    }

    private fun update(helper: BaseViewHolder?, item: LearnRechargeModel?) {
        // Only the row at layout position 1 shows the hint label, captioned "Attendees:"; every
        // other row hides it.
        if (helper?.layoutPosition == 1) {
            helper?.setVisible(R.id.recharge_hint1, true)
            helper?.setText(R.id.recharge_hint1, "与会人员：")
        } else {
            helper?.setVisible(R.id.recharge_hint1, false)
        }
        if (item?.account.isNullOrEmpty()) {
            helper?.setVisible(R.id.recharge_delete, false)
        } else {
            helper?.setVisible(R.id.recharge_delete, true)
        }
        // Text is set last, after visibility, so the row shows the stored account even when the
        // holder is recycled.
        helper?.setVisible(R.id.et_bottom_line, true)
        helper?.setText(R.id.recharge_phone_et, item?.account)

    }

    fun setFirstData(list: ArrayList<LearnRechargeModel>) {
        mList = list
    }

    interface OnItemTextChangedListener {
        fun onItemTextChanged(position: Int, v: EditText, s: CharSequence?)
    }

    fun setOnItemTextChangedListener(listener: OnItemTextChangedListener) {
        mListener = listener
    }
}
