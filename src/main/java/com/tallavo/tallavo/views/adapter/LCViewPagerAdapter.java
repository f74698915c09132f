/*
 * Backs a ViewPager with a caller-owned list of LoveCommentFragment pages. getItem(i) returns the
 * fragment at index i and getCount returns the list size; both read the list live, since the
 * constructor keeps it without copying.
 */
package com.tallavo.tallavo.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallavo.tallavo.views.fragment.LoveCommentFragment;

import java.util.List;

/**
 * One page per fragment, in list order.
 */
public class LCViewPagerAdapter extends FragmentPagerAdapter {
    private final List<LoveCommentFragment> fragments;

    public LCViewPagerAdapter(List<LoveCommentFragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
