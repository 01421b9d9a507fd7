package com.valvaren.leader.views.tablayout.listener;

/**
 * Told when a tab of SlidingTabLayout or CommonTabLayout is clicked: onTabSelect for another tab
 * than the current one, onTabReselect for the current one.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
