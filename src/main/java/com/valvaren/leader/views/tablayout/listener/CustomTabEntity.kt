package com.valvaren.leader.views.tablayout.listener

/** One tab of CommonTabLayout: its title and the icons for its two states. */
interface CustomTabEntity {
    val tabTitle: String
    val tabSelectedIcon: Int
    val tabUnselectedIcon: Int
}
