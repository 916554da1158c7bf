/*
 * Shows a dialog built in code: a title, a month header with "<" and ">" arrows, a seven-column
 * day grid and a confirm button. The Builder fills the fields, and its builder() call sets the
 * selected day (today when none was given) and the month to show. onCreateView lays out the views,
 * and fillMonth draws the grid for mShownYear and mShownMonth. Day and arrow clicks change that
 * shared state and redraw the grid. Confirm dismisses the dialog and passes the selected day to
 * the listener. onSaveInstanceState and onCreate carry the fields across recreation under matching
 * keys.
 */
package com.norvidor.ble.fastcon.light.view.calendar.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norvidor.ble.fastcon.light.view.calendar.bean.DateBean;

import java.util.Calendar;

/**
 * Month calendar dialog for picking one day between a first and a last date (both
 * "yyyy.M.d"); "<" and ">" turn the months, and the confirm button hands the chosen day to the
 * listener. Made with its Builder.
 */
public class BLCalendarViewDialog extends DialogFragment {

    /**
     * Told the day chosen.
     */
    public interface OnCalendarDataChooseListener {
        void onChoose(DateBean date);
    }

    private String mTitle;
    /**
     * Used with String.format on year and month, so the default turns 2022 and 3 into "2022-03".
     */
    private String mYearMonthFormat = "%1$d-%2$02d";
    /**
     * Sunday first, to match the blanks that fillMonth places before the 1st.
     */
    private String[] mWeekDay = {"S", "M", "T", "W", "T", "F", "S"};
    /**
     * Each date array holds year, month (1 to 12) and day; start and end stay null when no range
     * is set, which leaves that side unbounded in inRange.
     */
    private int[] mSelected;
    private int[] mStart;
    private int[] mEnd;
    private String mConfirmText;
    private OnCalendarDataChooseListener mListener;
    /** The month shown: year and month (1 to 12). */
    private int mShownYear;
    private int mShownMonth;
    private TextView mTvMonth;
    private GridLayout mGrid;

    public static class Builder {
        private final BLCalendarViewDialog mDialog = new BLCalendarViewDialog();

        public Builder setTitle(String title) {
            mDialog.mTitle = title;
            return this;
        }

        /**
         * Format of the month heading, given the year and the month (1 to 12).
         */
        public Builder setYearMonthFormat(String format) {
            mDialog.mYearMonthFormat = format;
            return this;
        }

        /**
         * The seven day names, Sunday first.
         */
        public Builder setWeekDay(String[] weekDay) {
            mDialog.mWeekDay = weekDay;
            return this;
        }

        public Builder setSelectTime(String date) {
            mDialog.mSelected = parse(date);
            return this;
        }

        /**
         * First and last day that can be chosen.
         */
        public Builder setStartEndDate(String[] startEnd) {
            mDialog.mStart = parse(startEnd[0]);
            mDialog.mEnd = parse(startEnd[1]);
            return this;
        }

        public Builder setConfirmText(String text) {
            mDialog.mConfirmText = text;
            return this;
        }

        public Builder setOnCalendarDataChooseListener(OnCalendarDataChooseListener listener) {
            mDialog.mListener = listener;
            return this;
        }

        /**
         * Must be called last: it defaults the selection to today, adding 1 to Calendar.MONTH
         * because Calendar counts months from 0, and opens the dialog on the selected day's month.
         */
        public BLCalendarViewDialog builder() {
            if (mDialog.mSelected == null) {
                Calendar now = Calendar.getInstance();
                mDialog.mSelected = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)};
            }
            mDialog.mShownYear = mDialog.mSelected[0];
            mDialog.mShownMonth = mDialog.mSelected[1];
            return mDialog;
        }
    }

    /**
     * "2022.3.15" gives {2022, 3, 15}.
     */
    private static int[] parse(String date) {
        // The dot is escaped because split takes a regex; fewer than three parts, or a part that
        // is not a number, throws.
        String[] parts = date.split("\\.");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
    }

    private static int key(int year, int month, int day) {
        // Packs a date into one comparable number, e.g. 2022.3.15 gives 20220315, so later dates
        // give larger keys as long as month and day stay below 100.
        return year * 10000 + month * 100 + day;
    }

    private boolean inRange(int year, int month, int day) {
        int k = key(year, month, day);
        // Both ends are inclusive; a null start or end puts no bound on that side.
        return (mStart == null || k >= key(mStart[0], mStart[1], mStart[2]))
                && (mEnd == null || k <= key(mEnd[0], mEnd[1], mEnd[2]));
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "BLCalendarViewDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment is a new instance, so the fields are read back from the keys
        // onSaveInstanceState wrote; getInt gives 0 for a missing key.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mYearMonthFormat = savedInstanceState.getString("yearMonthFormat", mYearMonthFormat);
            String[] weekDay = savedInstanceState.getStringArray("weekDay");
            if (weekDay != null) {
                mWeekDay = weekDay;
            }
            mSelected = savedInstanceState.getIntArray("selected");
            mStart = savedInstanceState.getIntArray("start");
            mEnd = savedInstanceState.getIntArray("end");
            mConfirmText = savedInstanceState.getString("confirmText");
            mShownYear = savedInstanceState.getInt("shownYear");
            mShownMonth = savedInstanceState.getInt("shownMonth");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("yearMonthFormat", mYearMonthFormat);
        outState.putStringArray("weekDay", mWeekDay);
        outState.putIntArray("selected", mSelected);
        outState.putIntArray("start", mStart);
        outState.putIntArray("end", mEnd);
        outState.putString("confirmText", mConfirmText);
        outState.putInt("shownYear", mShownYear);
        outState.putInt("shownMonth", mShownMonth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 12 dp turned into pixels, used as padding for the panel and its texts.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = text(mTitle, pad);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        LinearLayout header = new LinearLayout(getContext());
        TextView prev = text("<", pad);
        prev.setOnClickListener(v -> turnMonth(-1));
        TextView next = text(">", pad);
        next.setOnClickListener(v -> turnMonth(1));
        mTvMonth = text("", pad);
        header.addView(prev);
        // The month text takes the spare width (weight 1), which pushes the arrows to the two
        // edges.
        header.addView(mTvMonth, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        root.addView(header);

        mGrid = new GridLayout(getContext());
        mGrid.setColumnCount(7);
        root.addView(mGrid);

        // Confirm hands over mSelected, either the day last clicked or the initial one from the
        // Builder, after dismissing the dialog.
        TextView confirm = text(mConfirmText, pad);
        confirm.setTextColor(0xFF1E88E5);
        confirm.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onChoose(new DateBean(mSelected[0], mSelected[1], mSelected[2]));
            }
        });
        root.addView(confirm);
        // mTvMonth and mGrid must exist before this first fill.
        fillMonth();
        return root;
    }

    private TextView text(String text, int pad) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        return tv;
    }

    private void turnMonth(int delta) {
        // Counts months from year 0 so a step can cross years: December 2022 plus 1 is 2022*12 +
        // 11 + 1 = 24276, giving year 2023 and month 1; January 2022 minus 1 gives 24263, which is
        // year 2021 and month 12.
        int index = mShownYear * 12 + (mShownMonth - 1) + delta;
        mShownYear = index / 12;
        mShownMonth = index % 12 + 1;
        fillMonth();
    }

    /**
     * Day names, blanks up to the weekday of the 1st, then the days; days out of range are grey
     * and can't be chosen, the chosen day is highlighted.
     */
    private void fillMonth() {
        mTvMonth.setText(String.format(mYearMonthFormat, mShownYear, mShownMonth));
        // The grid is rebuilt from scratch on each call, so the highlight and the disabled days
        // follow the current state.
        mGrid.removeAllViews();
        int cell = (int) (40 * getResources().getDisplayMetrics().density);
        for (String name : mWeekDay) {
            addCell(text(name, 0), cell);
        }
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time so only the given date is set; Calendar months count from
        // 0, hence mShownMonth - 1.
        calendar.clear();
        calendar.set(mShownYear, mShownMonth - 1, 1);
        // Calendar numbers Sunday as 1, so a month starting on Sunday gets no blanks and one
        // starting on Saturday gets 6, which lines the 1st up under its day name.
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blanks; i++) {
            addCell(text("", 0), cell);
        }
        // The number of days in the shown month, e.g. 29 for February 2024.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            final int d = day;
            TextView tv = text(String.valueOf(day), 0);
            boolean enabled = inRange(mShownYear, mShownMonth, day);
            boolean selected = mSelected[0] == mShownYear && mSelected[1] == mShownMonth && mSelected[2] == day;
            // Out-of-range days are disabled, so taps on them don't reach the click listener
            // below.
            tv.setEnabled(enabled);
            tv.setTextColor(!enabled ? Color.LTGRAY : selected ? Color.WHITE : Color.BLACK);
            if (selected) {
                tv.setBackgroundColor(0xFFFFA000);
            }
            // A click moves the selection to this day of the shown month and redraws the grid to
            // move the highlight.
            tv.setOnClickListener(v -> {
                mSelected = new int[]{mShownYear, mShownMonth, d};
                fillMonth();
            });
            addCell(tv, cell);
        }
    }

    private void addCell(TextView tv, int size) {
        // Every cell is a fixed square of 40 dp, so seven of them set the grid's width.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        mGrid.addView(tv, lp);
    }
}
