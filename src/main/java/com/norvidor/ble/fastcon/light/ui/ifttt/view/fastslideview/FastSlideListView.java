/*
 * Lays out an ExpandableListView that takes the free width next to a vertical bar of section
 * letters. setData replaces the section titles and row texts, refreshes the adapter, expands every
 * section and rebuilds the letter bar with one label per section, in section order. A touch or
 * drag on the bar turns its vertical position into a section index and scrolls the list to that
 * section. Header and row clicks both go to the one OnItemClickListener.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.view.fastslideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in lettered sections with a letter bar beside it: touching a letter jumps to its
 * section. Sections and rows come from setData.
 */
public class FastSlideListView extends LinearLayout {

    /** Row clicks; childPosition is -1 for a section header. */
    public interface OnItemClickListener {
        void onItemClick(FastSlideListView fastSlideView, View view, int groupPosition, int childPosition);
    }

    protected final ExpandableListView mListView;
    private final LinearLayout mLetterBar;
    private final List<String> mGroups = new ArrayList<>();
    private final List<List<String>> mChildren = new ArrayList<>();
    private final Adapter mAdapter = new Adapter();
    private OnItemClickListener mListener;

    public FastSlideListView(Context context) {
        this(context, null);
    }

    public FastSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mListView = new ExpandableListView(context);
        // With no group indicator, headers show only their text.
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
        // Width 0 with weight 1 gives the list all the width the letter bar leaves over.
        addView(mListView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mLetterBar = new LinearLayout(context);
        mLetterBar.setOrientation(VERTICAL);
        mLetterBar.setGravity(Gravity.CENTER);
        addView(mLetterBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLetterBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int count = mGroups.size();
                if (count > 0 && v.getHeight() > 0) {
                    // The letters are centred in the bar, so positions are measured from the first
                    // letter's top rather than the bar's top.
                    int top = mLetterBar.getChildAt(0).getTop();
                    int span = mLetterBar.getChildAt(count - 1).getBottom() - top;
                    // The touch is scaled over the letters' span and clamped to 0..count-1, so
                    // touches above or below the letters pick the first or last section. Example:
                    // 4 letters, top 10, span 200, touch y 110 gives (100 * 4 / 200) = 2, the
                    // third section.
                    int index = Math.max(0, Math.min(count - 1, (int) ((event.getY() - top) * count / span)));
                    mListView.setSelectedGroup(index);
                }
                // Consuming every event keeps the move events coming after the down, so a drag
                // scrubs through the sections.
                return true;
            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mListener != null) {
                    mListener.onItemClick(FastSlideListView.this, v, groupPosition, -1);
                }
                // Consuming the header click stops the list from collapsing the group, so sections
                // stay expanded as setData left them.
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mListener != null) {
                    mListener.onItemClick(FastSlideListView.this, v, groupPosition, childPosition);
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Shows or hides the list's own scroll bar. */
    public void setShowScroll(boolean show) {
        mListView.setVerticalScrollBarEnabled(show);
    }

    /** Section titles and the row texts of each section. */
    protected void setData(List<String> groups, List<List<String>> children) {
        // The outer lists are copied, but each section's row list is the caller's own object.
        mGroups.clear();
        mGroups.addAll(groups);
        mChildren.clear();
        mChildren.addAll(children);
        // The adapter is refreshed before the groups are expanded, so every section shows its rows
        // without a header tap.
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mGroups.size(); i++) {
            mListView.expandGroup(i);
        }
        // The bar's child i must be section i, because the touch mapping turns a position into a
        // bar index and uses it as a group index.
        mLetterBar.removeAllViews();
        for (String group : mGroups) {
            TextView tv = new TextView(getContext());
            tv.setText(group);
            tv.setTextColor(Color.DKGRAY);
            tv.setPadding(12, 0, 12, 0);
            mLetterBar.addView(tv);
        }
    }

    /**
     * Padding and colour are set every time because a recycled view may last have been styled as
     * the other kind of row.
     */
    private TextView textView(View convertView, int padding, int color) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        tv.setPadding(padding, 16, padding, 16);
        tv.setTextColor(color);
        return tv;
    }

    private class Adapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on setData having been given one row list per section title; with fewer row
            // lists, this lookup throws.
            return mChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are only their position inside a section, so they repeat across sections;
            // hasStableIds is false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView tv = textView(convertView, 30, Color.GRAY);
            tv.setText(mGroups.get(groupPosition));
            return tv;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView tv = textView(convertView, 45, Color.BLACK);
            tv.setText(mChildren.get(groupPosition).get(childPosition));
            return tv;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows must be selectable for the child click listener to receive their clicks.
            return true;
        }
    }
}
