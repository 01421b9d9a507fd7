/*
 * Handles the confirm click of the phone-binding dialog. It checks four fields in turn, then sends
 * NParserRegPhone through TaskPostBase with the current user's nick and name. The result is
 * handled when the task finishes.
 */
package com.valvaren.leader.fragment

import android.app.AlertDialog
import android.os.AsyncTask
import android.view.View
import android.widget.EditText
import com.valvaren.leader.parser.NParserRegPhone
import com.valvaren.leader.utils.TaskPostBase
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util

/**
 * Binds a phone to the guest account (/regist/phone, as ViewMe.modifyTel): checks the fields,
 * then on success the user is no longer a guest and the activity is recreated.
 */
internal class TelOkListener internal constructor(
    private val fragment: HysjFragment2,
    private val etTel: EditText,
    private val etCode: EditText,
    private val etPsw: EditText,
    private val etPsw2: EditText,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.requireContext()
        // trim { it <= ' ' } drops spaces and control characters at both ends, as Java's
        // String.trim does.
        val phone = etTel.text.toString().trim { it <= ' ' }
        if (phone.isEmpty()) {
            Util.ShowToast(context, "请填写手机号")
            return
        }
        val code = etCode.text.toString().trim { it <= ' ' }
        if (code.isEmpty()) {
            Util.ShowToast(context, "请填写验证码")
            return
        }
        val psw = etPsw.text.toString().trim { it <= ' ' }
        // Length is checked after trimming, so "12345 " counts as 5 characters and is rejected.
        if (psw.length < 6) {
            Util.ShowToast(context, "请填写至少6位密码")
            return
        }
        val psw2 = etPsw2.text.toString().trim { it <= ' ' }
        if (psw2 != psw) {
            Util.ShowToast(context, "两次输入的密码不一致")
            return
        }

        val parser = NParserRegPhone()
        parser.setInfo(context, phone, code, UserTool.mUser.mNick, psw, UserTool.mUser.mName)
        // The dialog closes whatever the result. A nonzero result is a failure: the server's
        // message is shown first, then code 4 means the number is taken, and anything else gets
        // the generic toast.
        TaskPostBase(parser, TaskPostBase.OnTaskPostFinishListener { result, _, post ->
            dialog.dismiss()
            if (result != 0) {
                val rp = post as NParserRegPhone
                if (!rp.mMsg.isNullOrEmpty()) {
                    Util.ShowToast(context, rp.mMsg)
                } else if (result == 4) {
                    Util.ShowToast(context, "该手机号码已经使用过")
                } else {
                    Util.ShowToast(context, "绑定失败")
                }
            } else {
                UserTool.mUser.mIsGuest = false
                UserTool.saveUserInfo()
                // The guest flag is cleared and saved before recreate, so the new activity
                // instance starts from the updated user.
                fragment.activity?.recreate()
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
