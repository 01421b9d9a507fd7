/*
 * Feeds a list of fragments to a ViewPager through FragmentStatePagerAdapter, with optional page
 * titles taken by index from a second list.
 */
package com.valvaren.leader.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 切换fragment页面的adapter
 *
 */

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmetnmanager;
    private List<Fragment> listfragment;
    private List<String> title;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> listfragment) {
        super(fm);
        fragmetnmanager = fm;
        this.listfragment = listfragment;
    }

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> listfragment,
                                  List<String> title) {
        super(fm);
        fragmetnmanager = fm;
        this.listfragment = listfragment;
        this.title = title;
    }

    @Override
    public Fragment getItem(int position) {
        return listfragment.get(position);
    }

    @Override
    public int getCount() {
        return listfragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles it falls back to the base class, which returns null.
        if (title == null) {
            return super.getPageTitle(position);
        } else {
            return title.get(position);
        }
    }

    /**
     * Reporting POSITION_NONE for every page makes notifyDataSetChanged drop all pages and rebuild
     * them through getItem, so changes to the fragment list show up.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
