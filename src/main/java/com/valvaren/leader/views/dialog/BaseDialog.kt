/*
 * Wraps an Android Dialog in chainable setters, each of which changes one window setting and
 * returns the same dialog, so content, size, gravity, offset and dim can be set in one expression
 * before showing it. Construction removes the title bar, gives the window a transparent background
 * and sets the dim amount to 0.2, so later calls only override what they need.
 */
package com.valvaren.leader.views.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0)
        : Dialog(context, themeResId) {

    enum class AnimInType(val intType: Int) {
        CENTER(0),
        LEFT(1),
        TOP(2),
        RIGHT(3),
        BOTTOM(4)
    }

    /**
     * requestWindowFeature has to run before any content is attached, which is why it sits in init
     * ahead of every contentView setter.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pColorDrawable = GradientDrawable()
        pColorDrawable.setColor(Color.TRANSPARENT)
        window!!.setBackgroundDrawable(pColorDrawable)
        dimAmount(0.2f)
    }

    fun contentView(layoutResID: Int): BaseDialog {
        window!!.setContentView(layoutResID)
        return this
    }

    fun contentView(view: View): BaseDialog {
        window!!.setContentView(view)
        return this
    }

    fun contentView(view: View, params: ViewGroup.LayoutParams?): BaseDialog {
        window!!.setContentView(view, params)
        return this
    }

    fun layoutParams(params: ViewGroup.LayoutParams?): BaseDialog {
        // Only width and height are read from params. A null params throws from the non-null
        // assertion.
        window!!.setLayout(params!!.width, params.height)
        return this
    }

    fun canceledOnTouchOutside(canceledOnTouchOutside: Boolean): BaseDialog {
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        return this
    }

    fun gravity(gravity: Int): BaseDialog {
        window!!.setGravity(gravity)
        return this
    }

    fun offset(x: Int, y: Int): BaseDialog {
        val params = window!!.attributes
        params.x = x
        params.y = y
        return this
    }

    fun dimAmount(dimAmount: Float): BaseDialog {
        window!!.attributes.dimAmount = dimAmount
        return this
    }

    fun animType(animInType: AnimInType): BaseDialog {
        return this
    }
}
