/*
 * Shows a fixed help list about adding a gateway device, with five questions, each followed by its
 * answer text. initData fills a list of HelpBean entries from string resources, alternating title
 * and body rows. initView shows that same list in a RecyclerView with dividers through MyAdapter.
 * The adapter reports each row's isTitle value as its view type and picks a layout for it.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题解答
 */
public class DevGatewayHelpActivity extends ETitleActivity {

    private RecyclerView  mRvContent;

    private List<HelpBean> mHelpList = new ArrayList<>();

    private MyAdapter mAdapter;

    @Override
    protected void initData() {
        // Each title row (isTitle 1) is immediately followed by its answer row (isTitle 0).
        setTitle(R.string.device_tip_add_faq);
        mHelpList.add(new HelpBean(1, getString(R.string.gateway_help_title_1)));
        mHelpList.add(new HelpBean(0, getString(R.string.gateway_help_tip_1)));
        mHelpList.add(new HelpBean(1, getString(R.string.gateway_help_title_2)));
        mHelpList.add(new HelpBean(0, getString(R.string.gateway_help_tip_2)));
        mHelpList.add(new HelpBean(1, getString(R.string.gateway_help_title_3)));
        mHelpList.add(new HelpBean(0, getString(R.string.gateway_help_tip_3)));
        mHelpList.add(new HelpBean(1, getString(R.string.gateway_help_title_4)));
        mHelpList.add(new HelpBean(0, getString(R.string.gateway_help_tip_4)));
        mHelpList.add(new HelpBean(1, getString(R.string.gateway_help_title_5)));
        mHelpList.add(new HelpBean(0, getString(R.string.gateway_help_tip_5)));
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_content);

        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The 5 dp spacing is converted to pixels for the current screen density before it is
        // passed to the divider helper.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mHelpList, false, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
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
            // The adapter is backed by mHelpList itself, so it shows the rows added in initData.
            super(mHelpList);
        }

        @Override
        public int getItemViewType(int position) {
            // Titles report view type 1 and body rows view type 0.
            return getItem(position).isTitle;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).val);
        }

        @Override
        protected int layoutId(int position) {
            return position == 1 ? R.layout.item_help_title : R.layout.item_help_text;
        }
    }

    /**
     * One list row: isTitle is 1 for a question heading and 0 for answer text, and val is the
     * displayed string.
     */
    class HelpBean {
        public int    isTitle;
        public String val;

        /**
         * Leaves isTitle at 0 and val null, which would make a body row with no text.
         */
        public HelpBean() {
        }

        public HelpBean(int isTitle, String val) {
            this.isTitle = isTitle;
            this.val = val;
        }

    }
}
