/*
 * Shows one category of lighting effects as a scroll wheel and reports the picked effect to
 * DazzleModeActivity. onCreate turns the category number into an inclusive range of effect numbers
 * and builds name/value entries from string resources. initView fills the wheel and preselects the
 * stored effect; if that effect is found, it asks the activity to show this category's page. Picks
 * are forwarded through the activity's sendCmd, with category 99 flagged as the new effect set.
 */
package com.norvidor.ble.fastcon.light.ui.dazzlemode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 颜色品类子模式fragment
 */
public class DazzleModeItemFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Entries in wheel order. A wheel index equals the list index, and each entry's val is the
     * effect number that is sent.
     */
    private List<NameValueBean<Integer>> content = new ArrayList<>();

    private int mTagResId;
    /**
     * Effect number to preselect, as passed to newInstance.
     */
    private int mDazzleMode;
    private NumberPicker mWheelMode;

    /**
     * 创建fragment
     *
     * @param tagid      颜色品类
     * @param DazzleMode 显示模式值
     * @return fragment
     */
    public static DazzleModeItemFragment newInstance(int tagid, int DazzleMode) {
        DazzleModeItemFragment fragment = new DazzleModeItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, tagid);
        args.putInt(ARG_PARAM2, DazzleMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTagResId = getArguments().getInt(ARG_PARAM1);
            mDazzleMode = getArguments().getInt(ARG_PARAM2);
            String strName = "light_dazzle_name_";
            int start = 0;
            int end = 0;
            // Each case gives an inclusive range. Category 1 yields effects 48..67 (20 entries),
            // and category 8 only 214. An unknown category keeps 0..0 and yields one entry, looked
            // up as light_dazzle_name_0.
            switch (mTagResId) {
                case 0:
                    start = 1;
                    end = 47;
                    break;
                case 1:
                    start = 48;
                    end = 67;
                    break;
                case 2:
                    start = 68;
                    end = 87;
                    break;
                case 3:
                    start = 88;
                    end = 105;
                    break;
                case 4:
                    start = 106;
                    end = 129;
                    break;
                case 5:
                    start = 130;
                    end = 145;
                    break;
                case 6:
                    start = 146;
                    end = 179;
                    break;
                case 7:
                    start = 180;
                    end = 213;
                    break;
                case 8:
                    start = 214;
                    end = 214;
                    break;
                // Category 99 uses its own name prefix. Its numbers 150..153 also fall inside
                // category 6's range, so only the prefix and the isNewDazzleLight flag tell them
                // apart.
                case 99://新模式
                    strName = "light_dazzle_name_new_";
                    start = 150;
                    end = 153;
                break;

            }
            for (int i = start; i <= end; i++) {
                NameValueBean<Integer> bean = new NameValueBean<>();
                bean.name = EAppUtils.getStringByResId(strName + i);
                bean.val = i;
                content.add(bean);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dazzle_mode, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mWheelMode = view.findViewById(R.id.wheel_mode);
        int len = content.size();
        String[] strs = new String[len];
        // Stays -1 when the stored effect is not in this category; then no preselection and no
        // page switch happen.
        int position = -1;
        for (int i = 0; i < content.size(); i++) {
            NameValueBean<Integer> data = content.get(i);
            // The label is the number followed by the name, for example "48 " plus the name.
            // Locale.ENGLISH keeps the digits ASCII.
            strs[i] = String.format(Locale.ENGLISH, "%d %s", data.val, data.name);
            if (data.val == mDazzleMode) {
                position = i;
            }
        }
        final  DazzleModeActivity activity = (DazzleModeActivity) getActivity();
        mWheelMode.setDisplayedValues(strs);
        // A single entry cannot be scrolled, so a value change never fires. Instead, a tap sends
        // that one effect.
        if (len > 1) {
            mWheelMode.setMinValue(0);
            mWheelMode.setMaxValue(len - 1);
        } else {
            mWheelMode.setScrollerEnabled(false);
            mWheelMode.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    if (activity != null){
                        // The new-effect flag is true only when this fragment shows category 0x63
                        // (99).
                        activity.sendCmd(content.get(0).val,mTagResId == 0x63);
                    }
                  }
            });

        }
        mWheelMode.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheelMode.setWrapSelectorWheel(false);
        // Only a fragment holding the stored effect asks the activity to jump, using its category
        // number as the page index.
        if (position >= 0) {
            mWheelMode.setValue(position);
            if (activity != null){
                activity.initSelectedPage(mTagResId);
            }
        }

        mWheelMode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity != null){
                    // newVal is a wheel index, mapped back to the effect number through content.
                    activity.sendCmd(content.get(newVal).val,mTagResId == 0x63);
                }
            }
        });
    }

}
