package com.norvidor.ble.fastcon.light.ui.ifttt.view.fastslideview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * FastSlideListView over objects grouped by letter: the lister names each object and says
 * whether it matches a search; filter narrows the rows shown.
 */
public class FastSlideGroupListView extends FastSlideListView {

    /** Text of a row, and whether a row matches a search text. */
    public interface OnFastSlideDataLister<T> {
        String itemText(T obj);

        boolean matchSearch(T obj, String constraint);
    }

    private HashMap<String, ? extends List<?>> mData = new HashMap<>();
    private OnFastSlideDataLister<Object> mLister;
    private final List<List<Object>> mShown = new ArrayList<>();

    public FastSlideGroupListView(Context context) {
        super(context);
    }

    public FastSlideGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public <T> void init(Context context, HashMap<String, ArrayList<T>> data, OnFastSlideDataLister<T> lister) {
        mData = data;
        mLister = (OnFastSlideDataLister<Object>) lister;
        filter(null);
    }

    /** Shows only the rows matching the text (all for null or empty). */
    public void filter(String constraint) {
        List<String> keys = new ArrayList<>(mData.keySet());
        Collections.sort(keys);
        List<String> groups = new ArrayList<>();
        List<List<String>> texts = new ArrayList<>();
        mShown.clear();
        for (String key : keys) {
            List<Object> rows = new ArrayList<>();
            List<String> rowTexts = new ArrayList<>();
            for (Object obj : mData.get(key)) {
                if (mLister == null || mLister.matchSearch(obj, constraint)) {
                    rows.add(obj);
                    rowTexts.add(mLister == null ? String.valueOf(obj) : mLister.itemText(obj));
                }
            }
            if (!rows.isEmpty()) {
                groups.add(key);
                texts.add(rowTexts);
                mShown.add(rows);
            }
        }
        setData(groups, texts);
    }

    /** The object shown at a row, or null. */
    public Object getItem(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= mShown.size() || childPosition < 0 || childPosition >= mShown.get(groupPosition).size()) {
            return null;
        }
        return mShown.get(groupPosition).get(childPosition);
    }
}
