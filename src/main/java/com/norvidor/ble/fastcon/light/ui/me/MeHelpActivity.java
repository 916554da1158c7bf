/*
 * Shows a help menu of two sections, each a title row followed by a tappable hint row that opens a
 * detail screen. mHelpList holds HelpBean rows whose isTitle value doubles as the adapter view
 * type, which picks the title layout or the plain text layout. Taps are dispatched by list
 * position, so the rows added in initData and the cases in the click switch must change together.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class MeHelpActivity extends ETitleActivity {
    private RecyclerView           mRvContent;

    private MyAdapter              mAdapter;

    private List<HelpBean> mHelpList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_third_party_help);
    }

    @Override
    protected void initData() {
        // Rows alternate title (1) and hint (0): positions 0 and 2 are titles, and 1 and 3 are
        // their hints.
        mHelpList.add(new HelpBean(1, getString(R.string.help_device)));
        mHelpList.add(new HelpBean(0, getString(R.string.help_device_hint)));
        mHelpList.add(new HelpBean(1, getString(R.string.help_restore)));
        mHelpList.add(new HelpBean(0, getString(R.string.help_restore_hint)));
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mHelpList, false, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                // Only the hint rows at positions 1 and 3 navigate; taps on title rows match no
                // case and do nothing.
                switch (position) {
                    case 1:
                        EActivityStartHelper.build(mActivity, MeHelpDeviceActivity.class).navigation();
                        break;
                    case 3:
                        EActivityStartHelper.build(mActivity, MeHelpRestoreActivity.class).navigation();
                        break;
                }
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_me_help;
    }

    @Override
    protected void setListener() {

    }

    class MyAdapter extends EBaseRecyclerAdapter<HelpBean> {

        public MyAdapter() {
            // No layout is passed here because the layout is chosen per view type by the layoutId
            // override.
            super(mHelpList);
        }

        @Override
        public int getItemViewType(int position) {
            // The isTitle flag is returned as the view type, so any value other than 1 is laid out
            // as a plain row.
            return getItem(position).isTitle;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).val);
        }

        @Override
        protected int layoutId(int viewType) {
            // For example, HelpBean(1, ...) gets item_help_title and HelpBean(0, ...) gets
            // item_single_text.
            return viewType == 1 ? R.layout.item_help_title : R.layout.item_single_text;
        }
    }

    class HelpBean {
        /**
         * 1 marks a section title row, and 0 marks a tappable hint row.
         */
        public int isTitle;
        public String val;

        public HelpBean() {
        }

        public HelpBean(int isTitle, String val) {
            this.isTitle = isTitle;
            this.val = val;
        }
    }
}
