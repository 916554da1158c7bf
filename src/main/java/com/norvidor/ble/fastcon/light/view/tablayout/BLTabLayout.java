/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. setupWithViewPager has
 * to run first: it stores the pager, adds page-selection and adapter-swap listeners, then builds
 * the tabs. rebuild empties the row, moves the data-set observer to the pager's current adapter
 * and adds one TextView per page, whose click sets the pager's current item. selectTab then
 * restyles every tab and scrolls the chosen one toward the middle of the view.
 */
package com.norvidor.ble.fastcon.light.view.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrolling row of tabs, one per page title of a ViewPager: tapping a tab shows its page, and
 * the tab of the shown page is drawn bold and dark.
 */
public class BLTabLayout extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; its children are the tab TextViews, indexed the same way as
     * the pager's pages.
     */
    private final LinearLayout mTabs;
    private ViewPager mViewPager;
    /**
     * The adapter the observer is registered with, kept so that a swap can unregister from the old
     * adapter before registering on the new one.
     */
    private PagerAdapter mAdapter;
    /**
     * Runs when the adapter reports a data change, so pages that are added or removed rebuild the
     * tabs.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public BLTabLayout(Context context) {
        this(context, null);
    }

    public BLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        // WRAP_CONTENT width lets the row grow wider than the view, which is what gives the scroll
        // view something to scroll.
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * rebuild and the tab clicks use mViewPager without a null check, so this has to be called
     * before the adapter can notify.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                rebuild();
            }
        });
        // Builds tabs for an adapter that is already set, because the adapter-change listener only
        // hears later swaps.
        rebuild();
    }

    /**
     * One tab per page of the pager's adapter, rebuilt whenever the adapter changes.
     */
    private void rebuild() {
        // Each call starts from an empty row, so repeated rebuilds never duplicate tabs.
        mTabs.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // The observer moves only when the adapter instance differs; a data change on the same
        // adapter keeps its registration.
        if (adapter != mAdapter) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
            mAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(mObserver);
            }
        }
        // With no adapter the row stays empty and no tab is selected.
        if (adapter == null) {
            return;
        }
        // 12 dp of side padding in pixels; for example, a density of 2.0 gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            // Copied into a final local so that each click listener keeps its own page index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            // Only the tab at position matches; if position is out of range, every tab stays gray.
            boolean selected = i == position;
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (selected) {
                // Scroll x that centres the tab: its left edge minus half of the spare width,
                // clamped at 0. For example, left 500 and width 100 in a 400-wide view give 500 -
                // 150 = 350; a tab near the start gives a negative value, so 0.
                smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
            }
        }
    }
}
