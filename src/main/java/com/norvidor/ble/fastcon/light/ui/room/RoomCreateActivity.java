/*
 * Lets the user add a room on the current floor by picking one of twelve preset names in a
 * four-column grid, or the last entry, which opens a name field. initData must fill mNameList
 * before initView builds the adapter over that same list, and the grid position later picks both
 * the room type from FloorManageHelper.ROOM_TYPE_ARRAY and the default name, so both must keep the
 * same order. On confirm the name is checked, a new id is asked from FloorManageHelper, and the
 * room is stored through StorageHelper before the screen closes.
 */
package com.norvidor.ble.fastcon.light.ui.room;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EFilterUtil;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomCreateActivity extends ETitleActivity {

    private ImageView       mIvDel;
    private EditText        mTvName;
    private RecyclerView    mRvContent;
    private TextView        mTvReset;

    private MyAdapter mAdapter;

    /**
     * Shared with the adapter and the item decoration, so entries must be in place before initView
     * runs; index 11 is the custom entry.
     */
    private List<String> mNameList = new ArrayList<>();

    private LinearLayout mLlEditName;
    private TextView     mTvTip;

    @Override
    protected int provideLayout() {
        return R.layout.activity_room_create;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_room_add);
    }

    @Override
    protected void initData() {
        mNameList.clear();
        mNameList.add(getString(R.string.device_room_keting));
        mNameList.add(getString(R.string.device_room_zhuwo));
        mNameList.add(getString(R.string.device_room_ciwo));
        mNameList.add(getString(R.string.device_room_canting));
        mNameList.add(getString(R.string.device_room_shufang));

        mNameList.add(getString(R.string.device_room_kefang));
        mNameList.add(getString(R.string.device_room_yangtai));
        mNameList.add(getString(R.string.device_room_chufang));
        mNameList.add(getString(R.string.device_room_weisheng));
        mNameList.add(getString(R.string.device_room_xuanguan));
        mNameList.add(getString(R.string.device_room_tingyuan));
        mNameList.add(getString(R.string.device_room_custom));
    }

    @Override
    protected void initView() {
        mTvName = (EditText) findViewById(R.id.tv_name);
        mIvDel = (ImageView) findViewById(R.id.iv_del);
        mTvReset = (TextView) findViewById(R.id.tv_reset);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mLlEditName = (LinearLayout) findViewById(R.id.ll_edit_name);

        // The input is capped at 16 characters, and the second filter from EFilterUtil is applied
        // as well.
        mTvName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), EFilterUtil.getInputFilterProhibitEmoji()});

        mAdapter = new MyAdapter(mNameList);
        mRvContent.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 4));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mNameList, true, 0, 10, 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                    // the last entry is the custom room, which needs a name input
                    if(position == 11){
                        mLlEditName.setVisibility(View.VISIBLE);
                    }else {
                        mLlEditName.setVisibility(View.GONE);
                    }
            }
        });

        // Index 11 is the last of the twelve entries added in initData, so the grid opens on the
        // custom entry and getSelectedId always has a selection to read.
        mAdapter.selectPosition(11);
        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The selected grid index picks both the type code and the preset name, so a
                // reorder of mNameList must be matched in ROOM_TYPE_ARRAY.
                int roomId = FloorManageHelper.ROOM_TYPE_ARRAY[mAdapter.getSelectedId()];
                String roomName = mNameList.get(mAdapter.getSelectedId());
                int existSingleSameKind = 0;

                // custom room type: the name comes from the input field and must be unique
                if (roomId == 12) {
                    if (TextUtils.isEmpty(mTvName.getText().toString().trim())) {
                        EToastUtils.show(RoomCreateActivity.this.getString(R.string.toast_name_null));
                        return;
                    }
                    boolean roomName_conflict = false;
                    roomName = mTvName.getText().toString().trim();
                    for (RoomInfo info : BLEControlHelper.getInstance().getRoomList()) {
                        // The match ignores case and the loop runs through every room without
                        // stopping, so any one clash blocks the name.
                        if (info.getName().equalsIgnoreCase(roomName)) {
                            roomName_conflict = true;
                        }
                    }
                    if(roomName_conflict) {
                        EAlertUtils.showSimpleDialog(getString(R.string.alert_room_name_conflict),null);
                        return;
                    }
                }

                // The floor is derived from the stored current floor room id, and the new id is
                // generated against all known rooms.
                int floorId = FloorManageHelper.getFloorId(StorageHelper.readCurrentFloorRoomId());
                int newRoomId = FloorManageHelper.genNewRoomId(floorId, roomId, BLEControlHelper.getInstance().getRoomList());
                // further rooms of the same default kind get a numbered suffix
                if(newRoomId > 10 && roomId <= 5){
                    // For types 0 to 5 the offset from 10 + floorId * 32 + roomId * 2 tells which
                    // copy this is: with floorId 1 and roomId 3 the base is 48, so id 48 gives 0
                    // and the suffix "2", and 49 gives 1 and "3". The error codes -1 and -2 never
                    // reach this step because of the > 10 test.
                    existSingleSameKind = newRoomId - (10 + floorId * 32 + roomId * 2);
                    if(existSingleSameKind == 0){
                        roomName += "2";
                    }
                    else if(existSingleSameKind == 1){
                        roomName += "3";
                    }
                }

                // -1 and -2 are the error results of genNewRoomId; any other value is taken as a
                // usable id.
                if (newRoomId == -1) {
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_room_default_already_existed),null);
                } else if (newRoomId == -2) {
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_room_max_cnt_reached),null);
                } else {
                    RoomInfo roomInfo = new RoomInfo(newRoomId, roomName);
                    // The type code and the copy offset go along with the RoomInfo, and back()
                    // closes the screen only after a successful create.
                    StorageHelper.roomCreate(roomId, existSingleSameKind, roomInfo);
                    back();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        mTvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // while typing.
                mIvDel.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon again.
                mTvName.setText(null);
            }
        });
    }

    /**
     * Single-select grid with auto-select on and deselection turned off, so tapping the selected
     * cell keeps it selected.
     */
    class MyAdapter extends EBaseRecyclerAdapter<String> {
        public MyAdapter(List<String> list) {
            super(list, R.layout.item_text_center);
            setAutoSelect(true);
            setSingleSelectMode(true);
            setCanAntiSelect(false);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position));
            // Colour and background follow the selection state on each bind, so the chosen cell
            // shows white text on the yellow shape.
            holder.setTextColorRes(R.id.tv_name, isSelected(position) ? R.color.white : R.color.text_music_gray);
            holder.setBackgroundRes(R.id.tv_name, isSelected(position) ? R.drawable.shape_bg_yellow_round : R.drawable.shape_bg_white_round);
        }

        public int getSelectedId() {
            // Reads the first selected index; it relies on there being at least one selection,
            // which the preselection in initView and the disabled deselection keep in place.
            return getSelectionIndex().get(0);
        }
    }
}
