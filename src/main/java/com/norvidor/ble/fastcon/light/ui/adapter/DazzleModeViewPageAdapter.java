/*
 * Builds one DazzleModeItemFragment per category entry, titled by the entry's name. Every page
 * gets the same effect id, and the state pager creates pages only when they are needed.
 */
package com.norvidor.ble.fastcon.light.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.ui.dazzlemode.DazzleModeItemFragment;

import java.util.List;

/**
 * One page of dazzle effects per category; each page gets the stored effect to preselect.
 */
public class DazzleModeViewPageAdapter extends FragmentStatePagerAdapter {

    private final List<NameValueBean<Integer>> mCatList;
    /**
     * Passed unchanged to every page, whatever its category.
     */
    private final int mEffectId;

    public DazzleModeViewPageAdapter(FragmentManager fm, List<NameValueBean<Integer>> catList, int effectId) {
        super(fm);
        mCatList = catList;
        mEffectId = effectId;
    }

    @Override
    public int getCount() {
        return mCatList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCatList.get(position).name;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The page gets the category's value, not its position in the list.
        return DazzleModeItemFragment.newInstance(mCatList.get(position).val, mEffectId);
    }
}
