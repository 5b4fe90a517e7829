/*
 * Backs a ViewPager with a list of fragments and a second list of tab titles, and the two lists
 * stay index-aligned. Every add, remove and replace changes both lists and then calls
 * notifyDataSetChanged. getItemPosition always answers POSITION_NONE, so each notify makes the
 * pager drop every page and ask for it again. getItemId keys each page by its fragment's hashCode,
 * so FragmentPagerAdapter gives a different fragment at an old position its own tag instead of the
 * cached one. removeLeftItem also removes the dropped fragments from the FragmentManager before
 * notifying.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class AddressViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both lists are filled by addAll, so the caller's lists can change later without affecting
     * the pager. Index i of mFragments pairs with index i of mTitles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private ArrayList<String> mTitles = new ArrayList<String>();
    /**
     * Kept only so removeLeftItem can open its own FragmentTransaction.
     */
    private FragmentManager mFragmentMgr;

    public AddressViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
                                   ArrayList<String> titles) {
        super(fm);
        mFragments.addAll(fragments);
        mTitles.addAll(titles);
        mFragmentMgr = fm;
    }

    public void setFragments(ArrayList<Fragment> fragments, ArrayList<String> titles) {
        mFragments.clear();
        mFragments.addAll(fragments);
        mTitles.clear();
        mTitles.addAll(titles);
        notifyDataSetChanged();
    }

    public void addItem(Fragment f, String title) {
        if (mFragments != null) {
            mFragments.add(f);
        }
        if (mTitles != null) {
            mTitles.add(title);
        }
        notifyDataSetChanged();

    }

    /**
     * position must be valid in both lists, otherwise ArrayList.remove throws
     * IndexOutOfBoundsException. The fragment is not removed from the FragmentManager here.
     */
    public void removeItem(int position) {
        if (mFragments != null) {
            mFragments.remove(position);
        }
        if (mTitles != null) {
            mTitles.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps pages 0 to position and removes every later page, both from the lists and, in one
     * transaction, from the FragmentManager. For example, with 5 pages and position 1, index 2 is
     * removed again and again until the size is 2, and then count stops the loop.
     */
    public void removeLeftItem(int position) {
        int count = mFragments.size();
        FragmentTransaction ft = mFragmentMgr.beginTransaction();
        for (int i = 0; i < count; i++) {
            if (i > position) {
                Fragment f = mFragments.get(i);
                mFragments.remove(i);
                ft.remove(f);
                mTitles.remove(i);
                // Steps back so that i++ returns to the same index, which now holds the element
                // that shifted down. count is refreshed below so the loop ends at the new size.
                --i;
            }
            count = mFragments.size();
        }
        try {
            // Commits at once, even after state is saved, so the pager below no longer finds the
            // removed pages under their tags; any exception thrown here is swallowed.
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {

        }
        notifyDataSetChanged();
    }


    public void updateTitle(int index, String title) {
        mTitles.set(index, title);
        notifyDataSetChanged();
    }

    public ArrayList<Fragment> fragments() {
        return mFragments;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns null instead of throwing when there are no pages. When pages exist, i must be in
        // range.
        return (mFragments != null && mFragments.size() > 0) ? mFragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        return mFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // mTitles needs at least as many entries as mFragments, or this throws for the trailing
        // pages.
        return mTitles.get(position);
    }
}
