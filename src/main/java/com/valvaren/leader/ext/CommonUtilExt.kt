/*
 * Adds Context properties that give the display's width and height in pixels.
 */
package com.valvaren.leader.ext

import android.content.Context

val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels
