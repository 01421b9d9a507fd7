/*
 * Pages a ViewPager through the fragments given to the constructor, in list order. The page count
 * and each page come straight from that list.
 */
package com.valvaren.leader.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 优惠券页的配送 / 自提两页
 */
public class CouponPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public CouponPageAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes the list as given, so page 0 is its first fragment.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
