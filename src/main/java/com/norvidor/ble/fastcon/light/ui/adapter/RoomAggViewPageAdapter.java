/*
 * Supplies a pager with one AggRoomFragment for each AggBean in the list given to the constructor,
 * and titles each page with its room name. getItem builds a fresh fragment and records it by
 * position, and destroyItem drops that record, so getFragment can only find pages the pager
 * currently holds. Because getItemPosition returns POSITION_NONE, every existing page is rebuilt
 * after notifyDataSetChanged.
 */
package com.norvidor.ble.fastcon.light.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvidor.ble.fastcon.light.bean.AggBean;
import com.norvidor.ble.fastcon.light.ui.fragment.AggRoomFragment;

import java.util.HashMap;
import java.util.List;

public class RoomAggViewPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the live fragments keyed by page position; getItem fills it and destroyItem removes
     * entries.
     */
    private final HashMap<Integer, AggRoomFragment> mFragmentList = new HashMap<>();
    private int                                     mChildCount;
    /**
     * Stored by reference, so changes to the caller's list show up in getCount and getPageTitle
     * once notifyDataSetChanged runs.
     */
    private final List<AggBean>   mRoomAggList;

    public RoomAggViewPageAdapter(final FragmentManager fm, List<AggBean> roomAggList) {
        super(fm);
        mRoomAggList = roomAggList;
    }

    /**
     * Returns null when the page at that position has not been created yet or has already been
     * destroyed.
     */
    public AggRoomFragment getFragment(int key) {
        return mFragmentList.get(key);
    }

    @Override
    public int getCount() {
        return mRoomAggList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mRoomAggList.get(position).roomInfo.getName();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mChildCount = getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        int key = position;
        mFragmentList.remove(key);
    }

    @NonNull
    @Override
    public AggRoomFragment getItem(int position) {
        AggRoomFragment aggRoomFragment = AggRoomFragment.newInstance(mRoomAggList.get(position));
        mFragmentList.put(position, aggRoomFragment);
        return aggRoomFragment;
    }

}
