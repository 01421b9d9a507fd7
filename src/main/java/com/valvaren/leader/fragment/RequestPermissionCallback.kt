/*
 * Handles the result of the phone-call permission request for HysjFragment2. A full grant calls
 * fragment.tell(). A denial shows a dialog that back press or an outside touch cannot close.
 */
package com.valvaren.leader.fragment

import androidx.appcompat.app.AlertDialog
import com.permissionx.guolindev.callback.RequestCallback
import com.valvaren.leader.qking.R

/**
 * CALL_PHONE granted: dial. Denied: ask again, or leave it.
 */
internal class RequestPermissionCallback internal constructor(private val fragment: HysjFragment2) : RequestCallback {
    override fun onResult(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
        if (allGranted) {
            fragment.tell()
        } else {
            // Allow asks again through fragment.requestPermissions(). Deny closes the dialog
            // through DismissClickListener.
            AlertDialog.Builder(fragment.requireContext())
                .setPositiveButton(R.string.button_allow) { _, _ -> fragment.requestPermissions() }
                .setNegativeButton(R.string.button_deny, DismissClickListener)
                .setCancelable(false)
                .setMessage(fragment.resources.getString(R.string.permission_denied))
                .show()
        }
    }
}
