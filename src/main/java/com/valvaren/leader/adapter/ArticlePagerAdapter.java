/*
 * Supplies a fixed list of fragments to a ViewPager, one page per list entry, with each tab title
 * read from a parallel list at the same index.
 */
package com.valvaren.leader.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/*****************************************************************************
 *
 * ViewPagerAdapter
 *
 *****************************************************************************/

public class ArticlePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public ArticlePagerAdapter(List<Fragment> mFragments, List<String> titles, FragmentManager fm) {
        super(fm);
        this.mFragments = mFragments;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if the title list is shorter than the fragment list,
        // since the page count comes from the fragments alone.
        return mTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
}
