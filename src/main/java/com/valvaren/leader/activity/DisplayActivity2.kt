/*
 * Shows the fixed act_display2 layout and closes the activity when its back image is tapped.
 */
package com.valvaren.leader.activity

import android.os.Bundle
import android.widget.ImageView
import com.valvaren.leader.qking.R

class DisplayActivity2 : BaseActivity() {

    /**
     * There is nothing here to restyle, so the skin hook is empty.
     */
    override fun changeSkin() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_display2)

        findViewById<ImageView>(R.id.display_back).setOnClickListener {
            finish()
        }
    }
}
