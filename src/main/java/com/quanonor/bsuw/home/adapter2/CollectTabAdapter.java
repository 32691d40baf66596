/*
 * Pager adapter that serves a fixed list of fragments with matching tab titles.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CollectTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> mTitles;

    public CollectTabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> mTitles) {
        super(fm);
        this.fragments = fragments;
        this.mTitles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance. FragmentPagerAdapter calls this only when no fragment for
        // the position exists in the manager yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, so fragments must hold at least as many entries or
        // getItem throws IndexOutOfBoundsException.
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    // 不销毁页面,保留已创建的Fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
