/*
 * Lets the user name a new scene, pick its type and save it to the room given by
 * RoomCacheHelper.getSceneRoomInfo(), then opens SceneDetailActivity for it. initData builds the
 * two type choices, initView binds them to a single-select list with the first row preselected,
 * and setListener wires the name field, its clear button and the save button. The save handler
 * reads the name field, the adapter's selection and the shared mRoomScene. It stores the scene and
 * replaces this screen with the detail screen.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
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

public class SceneAddActivity extends ETitleActivity {
    private EditText mTvName;
    private ImageView mIvDel;
    private TextView mTvReset;
    private TextView mTvTip;
    private RecyclerView mRvContent;
    private MyAdapter mAdapter;
    /**
     * Scene being built; created empty in initData and filled only in the save handler, and that
     * same object is what SceneDetailActivity receives.
     */
    private RoomSceneInfo mRoomScene;
    /**
     * Shared by the adapter and the divider decoration; index 0, which is type 2, is the row
     * preselected in initView.
     */
    private List<SceneTypeBean> mSceneTypeList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scene_add);
    }

    @Override
    protected void initData() {
        mRoomScene = new RoomSceneInfo();
        // Type 2 is listed first so it is the default choice; the save handler stores the type
        // number, not the label.
        mSceneTypeList.add(new SceneTypeBean(2, getString(R.string.scene_type_current_device)));
        mSceneTypeList.add(new SceneTypeBean(1, getString(R.string.scene_type_custom)));
    }

    @Override
    protected void initView() {
        mTvName = (EditText) findViewById(R.id.tv_name);
        mIvDel = (ImageView) findViewById(R.id.iv_del);
        mTvReset = (TextView) findViewById(R.id.tv_reset);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        // Caps the name at 16 characters and adds EFilterUtil's emoji filter; text typed or pasted
        // beyond the cap is cut off.
        mTvName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), EFilterUtil.getInputFilterProhibitEmoji()});
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSceneTypeList, false, false, getResources().getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        // Single-select with position 0 preselected means the save handler's getSelection().get(0)
        // reads the current-device type unless the user taps the custom row.
        mAdapter.setAutoSelect(true);
        mAdapter.setSingleSelectMode(true);
        mAdapter.selectPosition(0);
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
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while the field has text; INVISIBLE rather than GONE
                // keeps its space, so the layout does not shift.
                if (editable.length() == 0) {
                    mIvDel.setVisibility(View.INVISIBLE);
                } else {
                    mIvDel.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvReset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Trimmed so that a name made only of spaces counts as empty, and leading or
                // trailing spaces don't slip past the conflict check.
                String name = mTvName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    EToastUtils.show(getString(R.string.toast_name_null));
                    return;
                }
                ArrayList<RoomSceneInfo> list = new ArrayList<>();
                StorageHelper.queryRoomSceneAll(list);
                boolean nameConflict = false;
                // Checks every scene returned by queryRoomSceneAll, ignoring case, so "Kitchen"
                // conflicts with an existing "kitchen"; the loop keeps going after a hit, but the
                // outcome is the same.
                for (RoomSceneInfo scene : list) {
                    if (scene.sceneId != mRoomScene.sceneId && scene.name.equalsIgnoreCase(name)) {
                        nameConflict = true;
                    }
                }
                if (nameConflict) {
                    EAlertUtils.showSimpleDialog(getString(R.string.alert_scene_name_conflict), null);
                    return;
                }
                mRoomScene.name = name;
                mRoomScene.type = mAdapter.getSelection().get(0).type;
                // The room id is read from RoomCacheHelper.getSceneRoomInfo() for the scene id,
                // the order slot and roomId, so all three refer to the same room.
                mRoomScene.sceneId = BLSBleLight.generateOneRoomSceneIdWithRoomId(RoomCacheHelper.getSceneRoomInfo().getId());
                mRoomScene.orderInRoom = BLEControlHelper.appendSceneOrder(RoomCacheHelper.getSceneRoomInfo().getId());
                mRoomScene.image = "icon_scene_custom";
                // Gives a colour index from 1 to 12: if the millisecond value is 1000, then 1000 %
                // 12 = 4, giving 5, which SceneAllActivity turns into the drawable name
                // shape_circle_scene_5.
                mRoomScene.backColor = (int) (System.currentTimeMillis() % 12 + 1);
                mRoomScene.roomId = RoomCacheHelper.getSceneRoomInfo().getId();
                // Only a successful store opens the detail screen and closes this one; on failure
                // the screen stays open and shows no message.
                boolean result = StorageHelper.updateRoomScene(mRoomScene);
                if (result) {
                    EActivityStartHelper.build(mActivity, SceneDetailActivity.class)
                            .withParcelable(SceneDetailActivity.TAG_SCENE_INFO, mRoomScene).navigation();
                    back();
                }
            }
        });
        mIvDel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides this button
                // again.
                mTvName.setText(null);
            }
        });
    }

    /**
     * One choice row: type is the value saved into RoomSceneInfo.type, and name is the label
     * shown.
     */
    static class SceneTypeBean {
        public int type;
        public String name;

        public SceneTypeBean(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<SceneTypeBean> {

        public MyAdapter() {
            super(mSceneTypeList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The tick icon goes in the third drawable slot of tv_state only for the selected row;
            // passing 0 clears it on recycled rows.
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : 0, 0);
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_add;
    }
}
