/*
 * A shared, stateless dialog button listener that closes whichever dialog was clicked.
 */
package com.valvaren.leader.fragment

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    @Override
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
