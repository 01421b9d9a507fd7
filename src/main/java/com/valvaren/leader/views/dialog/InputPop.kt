/*
 * Collects a contact phone number and name in a bottom popup, prefilled with the values passed in,
 * and hands the trimmed pair to the confirm callback once both pass validation. Touching outside
 * dismisses it, but confirming does not, so the caller decides when to close it.
 */
package com.valvaren.leader.views.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.Util
import razerdp.basepopup.BasePopupWindow

class InputPop(context: Activity, var phone: String, var name: String, confirm: (phone: String, name: String) -> Unit) : BasePopupWindow(context) {

    init {
        popupGravity = Gravity.BOTTOM
        isOutSideDismiss = true
        isOutSideTouchable = false
        isBackPressEnable = true
        backgroundColor = Color.parseColor("#aa000000")
        val etPhone: EditText = findViewById(R.id.et_phone)
        val etName: EditText = findViewById(R.id.et_name)
        val tvConfirm: TextView = findViewById(R.id.tv_confirm)

        if (name.isNotEmpty()) etName.setText(name)

        // The cursor moves to the end of a prefilled number, so typing appends to it.
        if (phone.isNotEmpty()) {
            etPhone.setText(phone)
            etPhone.setSelection(phone.length)
        }

        tvConfirm.setOnClickListener {
            // Checks run in this order: empty phone, then phone format per Util.isMobile, then
            // empty name. The first failure shows a toast and returns without calling confirm.
            if (etPhone.text.toString().trim().isEmpty()) {
                Util.ShowToast(context, "请输入手机号号码")
                return@setOnClickListener
            }

            if (!Util.isMobile(etPhone.text.toString().trim())) {
                Util.ShowToast(context, "手机号码格式错误")
                return@setOnClickListener
            }

            if (etName.text.toString().trim().isEmpty()) {
                Util.ShowToast(context, "请输入联系人")
                return@setOnClickListener
            }

            name = etName.text.toString().trim()
            phone = etPhone.text.toString().trim()

            confirm(phone, name)
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_input)
    }

}
