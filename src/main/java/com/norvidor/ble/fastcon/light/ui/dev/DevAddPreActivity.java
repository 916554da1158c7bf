/*
 * Lets the user pick a device category and a target room, then starts the matching add flow.
 * initData builds the category labels and adds a camera entry only when the current family has a
 * non-empty did. A single-select list shows them, and each click swaps the hint text and image.
 * The done button is enabled only while the tips checkbox is checked, and that state is saved and
 * restored from storage. On done, index 4 or 6 opens Wi-Fi config (6 also needs a login state),
 * and any other index opens DevAddActivity with the chosen room's id.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrLoginHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DevAddPreActivity extends ETitleActivity {

    private RecyclerView mRvMenu;
    private TextView     mTvTips;
    private ClickTextView mBtDone;
    private List<String> mMenu;
    private MyAdapter mAdapter;
    private TextView mTvAddTip;
    private ImageView mIvAddTip;
    /**
     * Room whose id is sent to DevAddActivity; it starts as the scene room from RoomCacheHelper
     * and changes through the title-bar popup.
     */
    private RoomInfo mCurRoom;

    @Override
    protected int provideLayout() {
        return R.layout.activity_add_dev_pre;
    }

    @Override
    protected void initData() {
        mMenu = new ArrayList<>();
        mMenu.add(getString(R.string.dev_type_light));
        mMenu.add(getString(R.string.dev_type_panel));
        mMenu.add(getString(R.string.device_type_name_curtain));
        mMenu.add(getString(R.string.device_type_name_sensor));
        mMenu.add(getString(R.string.device_type_name_gateway));
        mMenu.add(getString(R.string.device_type_name_universal));
        // Camera is added last, so it is at index 6 only when present; the done handler and item
        // click both rely on these positions.
        if (!TextUtils.isEmpty(StorageHelper.readCurrentFamilyGlobal().did)) {
            mMenu.add(getString(R.string.device_type_name_camera));
        }
    }

    @Override
    protected void initView() {
        setTitle(R.string.device_add_device);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mBtDone = (ClickTextView) findViewById(R.id.bt_done);
        mRvMenu = (RecyclerView) findViewById(R.id.rv_menu);
        mTvAddTip = (TextView) findViewById(R.id.tv_add_tip);
        mIvAddTip = (ImageView) findViewById(R.id.iv_add_tip);

        // mMenu must already be filled by initData when the adapter is made.
        mAdapter = new MyAdapter(mMenu);
        mRvMenu.setLayoutManager(new LinearLayoutManager(this));
        mRvMenu.setAdapter(mAdapter);

        // Restores the saved checkbox; setCheckBoxState also writes the value back to storage.
        setCheckBoxState(StorageHelper.readDevAddCheckBox());

        // The return value is ignored here; the done button checks again before it navigates.
        BLEControlHelper.getInstance().checkLocationPerm();

        mCurRoom = RoomCacheHelper.getSceneRoomInfo();
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setTextColor(getResources().getColor(R.color.black));
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvRight.setTypeface(null, Typeface.BOLD);
        mTvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);


        mTvRight.setText(mCurRoom.getName());
        mTvRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomInfos = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
                // Beans are built in the room list's order, so the popup position maps straight
                // back into roomInfos.
                for (RoomInfo room : roomInfos) {
                    list.add(new TopMiddlePopup.Bean(room.getName(), room.getId(), 2));
                }

                new TopMiddlePopup(mActivity, list, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int type) {
                        mCurRoom = roomInfos.get(position);
                        mTvRight.setText(mCurRoom.getName());
                    }
                }).show(mTvRight);
            }
        });
    }

    @Override
    protected void setListener() {
        mTvTips.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The checkbox state is read from the button's enabled flag, which
                // setCheckBoxState keeps in step with it, so each click flips it.
                boolean isEnabled = mBtDone.isEnabled();
                setCheckBoxState(!isEnabled);
            }
        });

        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // get(0) reads the single selection. The gateway entry passes true to
                // checkLocationPerm and the others pass false. A false return leaves the screen
                // open.
                if (!BLEControlHelper.getInstance().checkLocationPerm(mAdapter.getSelectionIndex().get(0) == 4)) {
                    return;
                }

                if (mAdapter.getSelectionIndex().get(0) == 4) {
                    EActivityStartHelper.build(mActivity, DevConfigWifiActivity.class).navigation();
                } else if (mAdapter.getSelectionIndex().get(0) == 6) {
                    // Camera setup starts only when the Mr login state is set; otherwise loginMr
                    // is called, and finish() still runs below.
                    if(BLAccountCacheHelper.userInfo().getMrLoginState()) {
                        EActivityStartHelper.build(mActivity, DevConfigWifiActivity.class)
                                .withString("TAG_CFG_TYPE", "TAG_CFG_TYPE_CAMERA").navigation();
                    }else{
                        MrLoginHelper.getInstance().loginMr();
                    }
                }else {
                    // Entries 0 to 3 and 5 end up here, and the chosen room's id is sent as
                    // FLAG_DATA.
                    EActivityStartHelper.build(mActivity, DevAddActivity.class).withInt("FLAG_DATA", mCurRoom.getId()).navigation();
                }
                // finish() runs on every path past the permission check, including the login
                // branch.
                finish();
            }
        });

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int type) {
                switch (position) {
                    case 0://灯
                        mTvAddTip.setText(R.string.device_add_step_light);
                        mIvAddTip.setImageResource(R.mipmap.icon_add_2);
                        break;
                    case 1://面板
                        mTvAddTip.setText(R.string.device_add_step_panel);
                        mIvAddTip.setImageResource(R.mipmap.icon_add_panel);
                        break;
                    case 2://窗帘
                        // Curtains reuse the light step text but have their own image.
                        mTvAddTip.setText(R.string.device_add_step_light);
                        mIvAddTip.setImageResource(R.mipmap.icon_add_curtain);
                        break;
                    case 3://传感器
                        mTvAddTip.setText(R.string.device_add_step_sensor);
                        mIvAddTip.setImageResource(R.mipmap.icon_add_sensor);
                        break;
                    case 4://网关
                        mTvAddTip.setText(R.string.device_add_step_gateway);
                        mIvAddTip.setImageResource(R.mipmap.icon_add_gateway);
                        break;
                    case 5://通用设备
                        mTvAddTip.setText(R.string.device_add_step_universal);
                        mIvAddTip.setImageResource(R.mipmap.icon_add_universe);
                        break;
                    case 6://摄像头
                        mTvAddTip.setText(R.string.device_add_step_camera);
                        mIvAddTip.setImageResource(R.mipmap.pic_camera_tip1);
                        break;
                }
            }
        });
    }

    /**
     * Unchecked disables the done button and greys the text; checked enables it and uses the theme
     * colour. Either way the value is saved, so it carries over to the next visit.
     */
    private void setCheckBoxState(boolean isChecked) {
        if (!isChecked) {
            mTvTips.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_select_nor, 0, 0, 0);
            mTvTips.setTextColor(getResources().getColor(R.color.text_music_gray));
            mBtDone.setEnabled(false);
        } else {
            mTvTips.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_selected, 0, 0, 0);
            mTvTips.setTextColor(getResources().getColor(R.color.theme_normal));
            mBtDone.setEnabled(true);
        }
        StorageHelper.setDevAddCheckBox(isChecked);
    }

    /**
     * Set up for single selection with position 0 selected at construction, which the done
     * handler's get(0) depends on.
     */
    class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter(List<String> list) {
            super(list, R.layout.item_common_menu);
            setAutoSelect(true);
            setSingleSelectMode(true);
            setCanAntiSelect(false);
            selectPosition(0);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position));
            holder.setTextColorRes(R.id.tv_name, isSelected(position) ? R.color.theme_normal : R.color.text_music_gray);
            // Selected rows get a white background; the others get colour 0, which is fully
            // transparent.
            holder.setBackgroundColor(R.id.tv_name, isSelected(position) ? getResources().getColor(R.color.white) : 0);
        }

        /**
         * Returns the label at the first selected position.
         */
        public String getSelectedMode() {
            return getSelection().get(0);
        }
    }
}
