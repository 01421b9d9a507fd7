/*
 * Supplies one tab's title and its selected and unselected icon ints through the CustomTabEntity
 * interface.
 */
package com.valvaren.leader.model

import com.valvaren.leader.views.tablayout.listener.CustomTabEntity

class TabEntity(unSelectedIcon: Int,selectedIcon: Int,title: String): CustomTabEntity{
    private var mTitle: String? = null;

    init {
        mTitle=title;
    }

    override val tabUnselectedIcon: Int = unSelectedIcon
        get() = field
    override val tabSelectedIcon: Int = selectedIcon
        get() = field
    /**
     * The !! cannot fail here, since init always stores the non-null title.
     */
    override val tabTitle: String

        get() =mTitle!!
}
