/*
 * Pages are the views themselves: instantiateItem adds the list's view to the container and
 * returns it as the page key, which is why isViewFromObject compares by identity. destroyItem
 * removes it again, so the same view can be added once more when the pager comes back to it.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of page views.
 */
public class CommonPagerAdapter extends PagerAdapter {
    private final List<View> mPages;

    public CommonPagerAdapter(List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
