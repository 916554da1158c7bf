package com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;

import java.util.List;

/**
 * Dividers and gaps for RecyclerViews. Sizes are in pixels; a colour of 0 leaves the gap empty.
 * The list is the one the adapter shows: its size tells which row is the last (rows past it, such
 * as a load-more footer, get nothing).
 */
public class EDividerUtil {

    /**
     * Lines of 1 px in the divider colour between rows, none after the last.
     */
    public static RecyclerView.ItemDecoration getDefault(Context context, List<?> list, boolean showLast) {
        return getDefault(context, list, showLast, context.getColor(R.color.color_divide_line), 1, 0, 0, 0);
    }

    /**
     * A divider of height px under each row (also the last one with showLast), indented by left;
     * top adds a gap above the first row and bottom one below the last.
     */
    public static RecyclerView.ItemDecoration getDefault(Context context, List<?> list, boolean showLast, int color,
                                                         int height, int left, int top, int bottom) {
        return getDefault(context, list, showLast, false, color, height, left, top, bottom);
    }

    /**
     * As above; showFirst also puts a divider above the first row.
     */
    public static RecyclerView.ItemDecoration getDefault(Context context, List<?> list, boolean showLast, boolean showFirst,
                                                         int color, int height, int left, int top, int bottom) {
        return new LinearDivider(list, showLast, showFirst, color, height, left, top, bottom);
    }

    /**
     * Gaps of spacing px between the columns and rows of a grid of spanCount columns; rows that
     * fill a whole line (titles) get no side gaps. top and bottom add gaps before the first and
     * after the last row.
     */
    public static RecyclerView.ItemDecoration getGrid(Context context, int spanCount, List<?> list, int color,
                                                      int spacing, int top, int bottom) {
        return new GridDivider(list, spanCount, color, spacing, spacing, top, bottom);
    }

    /**
     * Vertical 1 px lines in the divider colour between the cells of each grid line.
     */
    public static RecyclerView.ItemDecoration getGridHorizon(Context context, List<?> list) {
        return new GridDivider(list, 0, context.getColor(R.color.color_divide_line), 1, 0, 0, 0);
    }

    private static class LinearDivider extends RecyclerView.ItemDecoration {
        private final List<?> mList;
        private final boolean mShowLast;
        private final boolean mShowFirst;
        private final int mHeight;
        private final int mLeft;
        private final int mTop;
        private final int mBottom;
        private final Paint mPaint = new Paint();

        LinearDivider(List<?> list, boolean showLast, boolean showFirst, int color, int height, int left, int top, int bottom) {
            mList = list;
            mShowLast = showLast;
            mShowFirst = showFirst;
            mHeight = height;
            mLeft = left;
            mTop = top;
            mBottom = bottom;
            mPaint.setColor(color);
        }

        private boolean hasLineBelow(int pos) {
            return pos < mList.size() - 1 || mShowLast;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos < 0 || pos >= mList.size()) {
                return;
            }
            if (pos == 0) {
                outRect.top = mTop + (mShowFirst ? mHeight : 0);
            }
            outRect.bottom = (hasLineBelow(pos) ? mHeight : 0) + (pos == mList.size() - 1 ? mBottom : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mPaint.getColor() == 0) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (pos < 0 || pos >= mList.size()) {
                    continue;
                }
                float left = child.getLeft() + mLeft;
                if (hasLineBelow(pos)) {
                    c.drawRect(left, child.getBottom(), child.getRight(), child.getBottom() + mHeight, mPaint);
                }
                if (pos == 0 && mShowFirst) {
                    c.drawRect(left, child.getTop() - mHeight, child.getRight(), child.getTop(), mPaint);
                }
            }
        }
    }

    private static class GridDivider extends RecyclerView.ItemDecoration {
        private final List<?> mList;
        private final int mSpanCount;
        private final int mColumnGap;
        private final int mRowGap;
        private final int mTop;
        private final int mBottom;
        private final Paint mPaint = new Paint();

        /**
         * A spanCount of 0 takes the grid's own.
         */
        GridDivider(List<?> list, int spanCount, int color, int columnGap, int rowGap, int top, int bottom) {
            mList = list;
            mSpanCount = spanCount;
            mColumnGap = columnGap;
            mRowGap = rowGap;
            mTop = top;
            mBottom = bottom;
            mPaint.setColor(color);
        }

        private int spanCount(RecyclerView parent) {
            if (mSpanCount > 0) {
                return mSpanCount;
            }
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        }

        private boolean inLastRow(RecyclerView parent, int pos, int spanCount) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) manager).getSpanSizeLookup();
                return lookup.getSpanGroupIndex(pos, spanCount) == lookup.getSpanGroupIndex(mList.size() - 1, spanCount);
            }
            int last = mList.size() - 1;
            return pos >= last - last % spanCount;
        }

        private boolean hasRightNeighbour(RecyclerView parent, View child, int pos) {
            if (pos + 1 >= mList.size()) {
                return false;
            }
            int spanCount = spanCount(parent);
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof GridLayoutManager && child.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
                int nextSize = ((GridLayoutManager) manager).getSpanSizeLookup().getSpanSize(pos + 1);
                return lp.getSpanIndex() + lp.getSpanSize() + nextSize <= spanCount;
            }
            return (pos + 1) % spanCount != 0;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos < 0 || pos >= mList.size()) {
                return;
            }
            int spanCount = spanCount(parent);
            int spanIndex = pos % spanCount;
            int spanSize = 1;
            if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                spanIndex = lp.getSpanIndex();
                spanSize = lp.getSpanSize();
            }
            if (spanSize < spanCount) {
                // Equal gaps between the columns, none at the outer edges.
                outRect.left = spanIndex * mColumnGap / spanCount;
                outRect.right = mColumnGap - (spanIndex + spanSize) * mColumnGap / spanCount;
            }
            if (pos < spanCount && pos == spanIndex) {
                outRect.top = mTop;
            }
            outRect.bottom = mRowGap + (inLastRow(parent, pos, spanCount) ? mBottom : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mPaint.getColor() == 0) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (pos < 0 || pos >= mList.size()) {
                    continue;
                }
                // A line right of every cell that has a neighbour on its right.
                if (hasRightNeighbour(parent, child, pos)) {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + mColumnGap, child.getBottom(), mPaint);
                }
                if (mRowGap > 0) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mRowGap, mPaint);
                }
            }
        }
    }
}
