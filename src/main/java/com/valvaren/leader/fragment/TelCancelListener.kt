/*
 * Click listener that only dismisses the dialog passed to its constructor.
 */
package com.valvaren.leader.fragment

import android.app.AlertDialog
import android.view.View

internal class TelCancelListener internal constructor(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
