/*
 * Feeds a ViewPager a fixed list of fragments and matching tab titles, indexed by page position,
 * and keeps every page alive once it scrolls away. The static helper lets a host reuse the
 * fragment the FragmentManager restored for a position instead of a new one.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabLayoutAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    /**
     * Both lists are kept as passed, so later changes to them show through; titles needs an entry
     * for each fragment.
     */
    public TabLayoutAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments, List<String> titles) {
        super(fm, behavior);
        this.fragments = fragments;
        this.titles = titles;

    }


    @NonNull
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //不调用super，页面移出时不销毁Fragment
    }

    /**
     * 重建时 ViewPager 沿用 FragmentManager 恢复的页面（标签 android:switcher:控件id:位置）而不调用 getItem；
     * 宿主的字段用它取那个页面，没有恢复的才用新建的，否则操作的是未显示的新实例
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T kept(FragmentManager fm, int pagerId, int position, T fresh) {
        Fragment restored = fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
        return restored != null ? (T) restored : fresh;
    }

    @Override
    public int getCount() {
        // The page count comes only from fragments, so a shorter titles list makes getPageTitle
        // throw.
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
