/*
 * Shows a three-column grid of light icons and returns the name of the tapped one to the caller.
 * initData builds a fixed list of label and icon-name pairs, and the adapter shows that same list.
 * Tapping a cell puts the pair's value under TAG_ICON in a RESULT_OK intent and closes the screen.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DevLightIconEditActivity extends ETitleActivity {
    /**
     * Result extra key. Its value is an icon resource name string such as "icon_device_fan", not a
     * resource id.
     */
    public static final String TAG_ICON          = "TAG_ICON";


    private RecyclerView         mRvContent;
    private MyAdapter            mAdapter;
    /**
     * Label and value pairs shown in the grid. Each value is the name passed to
     * EAppUtils.getMipmapResId when a cell is bound.
     */
    private List<NameValueBean<String>> mSettings;

    @Override
    protected void initData() {
        // The adapter is given this list in its constructor, so the list has to exist before the
        // adapter is created.
        mSettings = new ArrayList<>();
        mSettings.add(new NameValueBean(getString(R.string.device_type_name_smart_light), "icon_device_light_cold"));
        mSettings.add(new NameValueBean(getString(R.string.device_type_name_cct_light), "icon_device_light_hot"));
        mSettings.add(new NameValueBean(getString(R.string.device_type_name_rgb_light), "icon_device_light_color"));

        mSettings.add(new NameValueBean(getString(R.string.device_light_name_dengdai), "icon_device_dengzhu"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_diaodeng), "icon_device_chandeliers"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_xidingdeng), "icon_device_radar1"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_liubiandeng), "icon_device_hexagonallamp"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_luodideng), "icon_device_floor_lamp"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_shedeng), "icon_device_spotlights"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_tongdeng), "icon_device_downlight"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_dengxiang), "icon_device_lightbox"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_fengshandeng), "icon_device_fan"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_taideng), "icon_device_table_lamp"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_geshandeng), "icon_device_grille_light"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_bideng), "icon_device_wall_lamps"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_dideng), "icon_device_underground_lamp"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_menlangdeng), "icon_device_porch_light"));
        mSettings.add(new NameValueBean(getString(R.string.device_light_name_fanguangdeng), "icon_device_floodlights"));
    }

    @Override
    protected void initView() {
        setTitle(R.string.device_icon_chose);
        // The shared recycler layout has a tip text that this screen does not use, so it is
        // hidden.
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        // Three icons per row.
        mRvContent.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mRvContent.setAdapter(mAdapter);

    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // The position indexes mSettings directly because the adapter wraps that list. The
                // clicked view id is not used.
                NameValueBean bean = mAdapter.getItem(position);
                Intent intent = new Intent();
                // Only the value goes back. The caller gets the icon name and never sees the
                // label.
                intent.putExtra(TAG_ICON, (String) bean.val);
                setResult(Activity.RESULT_OK, intent);
                // setResult runs before back, so the result is attached when the screen closes.
                back();
            }
        });

    }

    @Override
    protected int provideLayout() {
        // A generic recycler layout reused here. Its tip view is hidden in initView.
        return R.layout.activity_recycler;
    }


    class MyAdapter extends EBaseRecyclerAdapter<NameValueBean<String>> {

        public MyAdapter() {
            // Wraps mSettings and uses item_circle_img_text for each cell.
            super(mSettings, R.layout.item_circle_img_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The icon is looked up by name when the cell is bound. For example, "icon_device_fan"
            // is resolved through EAppUtils.getMipmapResId to a mipmap id.
            holder.setImageResource(R.id.iv_icon, EAppUtils.getMipmapResId(getItem(position).val));
        }

    }


}
