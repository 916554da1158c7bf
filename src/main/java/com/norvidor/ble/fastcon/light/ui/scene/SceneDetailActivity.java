/*
 * Shows and edits one room scene passed in the intent: its name, icon and room, the devices the
 * scene acts on, and the panels that trigger it. initData loads both lists from storage and, for
 * some type 3 scenes, adds in-memory "default" entries for room devices; refreshView then flattens
 * everything into typed Bean rows that MyDevAdapter renders. Tapping a row opens an editor or
 * selection screen, and onActivityResult reloads the affected list from storage when it returns.
 * Name and icon edits change mRoomSceneInfo in memory only, until Done or the save prompt in
 * back() writes it with StorageHelper.updateRoomScene and posts EventRoomSceneChange. Two
 * background tasks issue scene commands through BLEControlHelper: one captures the room's current
 * device state into the scene, the other deletes or resets the scene.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewSceneHelper;
import com.norvidor.ble.fastcon.light.helper.SensorDefaultSceneHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.cyclescene.CycleSceneListActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SceneDetailActivity extends ETitleActivity {

    /**
     * Intent extra key under which the caller passes the RoomSceneInfo; initData reads it with
     * getParcelableExtra.
     */
    public static String                  TAG_SCENE_INFO  = "TAG_SCENE_INFO";
    /**
     * Request codes for screens opened for a result: SELECT_DEV is used for device selection and
     * for every per-device editor, SELECT_PANEL for panel selection and panel editing, and
     * onActivityResult reloads the matching list for each.
     */
    public static final int               SELECT_DEV      = 112;
    public static final int               SELECT_PANEL    = 113;
    public static final int               SELECT_GROUP    = 114;
    /**
     * Devices the scene acts on, loaded from storage with the false flag and possibly extended
     * with in-memory "default" entries by loadDefaultSceneDevList.
     */
    private List<DeviceSceneInfo>         mDevSceneList   = new ArrayList<>();
    /**
     * Panels bound to trigger the scene, loaded from storage with the true flag.
     */
    private List<DeviceSceneInfo>         mPanelSceneList = new ArrayList<>();

    private LinearLayout                  mRlName;
    private TextView                      mTvName;
    private TextView                      mTvIcon;
    private TextView                      mTvRoom;
    private LinearLayout                  mRlIcon;
    private ImageView                     mIvIcon;
    private RecyclerView                  mRvPanel;
    private TextView                      mTvDone;

    private static final int              CODE_CHANGE_NAME = 111;

    private MyDevAdapter                  mPanelAdapter;
    private RoomSceneInfo                 mRoomSceneInfo;
    private String                        mOriginSceneCmd;
    private TextView                      mTvDelete;
    private List<String>                  mIconList;
    private LinearLayout                  mLlBottom;

    /**
     * Flattened rows shown in mRvPanel, cleared and refilled in place by refreshView; the same
     * list is also handed to the divider decoration.
     */
    private List<Bean>                    mContentList     = new ArrayList<>();
    private BLProgressDialog              mProgressDialog;
    /**
     * Set when the user opens the name editor or the icon dialog, even if nothing is then changed;
     * back() uses it to decide whether to offer the save prompt.
     */
    private boolean                       mIsChangeAny     = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the shared control helper to check location permission each time this screen is
        // created.
        BLEControlHelper.getInstance().checkLocationPerm();
    }

    @Override
    protected void initData() {
        // Without a scene there is nothing to show, so the screen toasts and closes; initView and
        // setListener test for null again because every field they rely on stays unset in that
        // case.
        mRoomSceneInfo = getIntent().getParcelableExtra(TAG_SCENE_INFO);
        if (mRoomSceneInfo == null) {
            EToastUtils.show("Scene is null.");
            finish();
            return;
        }
        mOriginSceneCmd = mRoomSceneInfo.command;

        // Fifteen mipmap resource names offered in the icon picker; order matters because
        // showIconDialog preselects the last entry when the scene has no image.
        mIconList = new ArrayList<>();
        mIconList.add("icon_scene_all_on");
        mIconList.add("icon_scene_all_off");
        mIconList.add("icon_scene_light");
        mIconList.add("icon_scene_read");
        mIconList.add("icon_scene_sleep");
        mIconList.add("icon_scene_movie");
        mIconList.add("icon_scene_party");
        mIconList.add("icon_scene_back_home");
        mIconList.add("icon_scene_leave_home");
        mIconList.add("icon_scene_get_up");
        mIconList.add("icon_scene_relax");
        mIconList.add("icon_scene_book");
        mIconList.add("icon_scene_alarm");
        mIconList.add("icon_scene_rain");
        mIconList.add("icon_scene_custom");

        // Panels load with true and devices with false for the same sceneId;
        // loadDefaultSceneDevList must run after the device list is filled so its duplicate check
        // sees the stored entries.
        StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mPanelSceneList, true);
        StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mDevSceneList, false);

        loadDefaultSceneDevList();
    }

    /**
     * Only for type 3 scenes that are not sensor defaults, adds a placeholder for each room device
     * that either supports the current-scene device type and default scenes, or is a curtain while
     * the low byte of sceneId is 0x04 or 0x07. Placeholders get key 0 and command "default" and
     * are kept in memory only. A device already in the list, matched by did ignoring case, is
     * skipped, so calling this twice adds nothing new.
     */
    private void loadDefaultSceneDevList() {
        if (isRealDefaultSensor()) {
            List<DeviceInfo> devInfos = StorageHelper.devQueryByRoom(mRoomSceneInfo.roomId);
            for (DeviceInfo devInfo : devInfos) {
                boolean sceneMode = BLEControlHelper.isSupportCurrentSceneDevType(devInfo.getType()) && devInfo.supportDefaultScene();
                // 截取sceneId的低8位
                int sceneId = mRoomSceneInfo.sceneId & 0x00ff;
                // Example: sceneId 0x0107 masks to 0x07, so a curtain in the room is added even
                // when it does not support default scenes.
                boolean controlCurtain = BLEControlHelper.isCurtain(devInfo.getType()) && (sceneId == 0x04 || sceneId == 0x07);
                if (sceneMode || controlCurtain) {
                    if (!isContain(mDevSceneList, devInfo.did)) {
                        DeviceSceneInfo deviceSceneInfo = new DeviceSceneInfo();
                        deviceSceneInfo.key = 0;
                        deviceSceneInfo.sceneId = mRoomSceneInfo.sceneId;
                        deviceSceneInfo.command = "default";
                        deviceSceneInfo.did = devInfo.did;
                        // rowId comes from list position, not from storage: with two entries
                        // already present the new one gets 3.
                        deviceSceneInfo.rowId = mDevSceneList.size() + 1;
                        mDevSceneList.add(deviceSceneInfo);
                    }
                }
            }
        }
    }

    /**
     * True only for type 3 scenes that SensorDefaultSceneHelper does not classify as a sensor
     * default scene for this room; such scenes are reset rather than deleted.
     */
    private boolean isRealDefaultSensor() {
        return mRoomSceneInfo.type == 3 && !SensorDefaultSceneHelper.isSensorDefaultScene(mRoomSceneInfo.sceneId, mRoomSceneInfo.roomId);
    }

    /**
     * Linear scan that stops at the first did equal to the given one, ignoring case; an empty list
     * gives false.
     */
    private boolean isContain(List<DeviceSceneInfo> list, String did) {
        for (DeviceSceneInfo dev : list) {
            if (dev.did.equalsIgnoreCase(did)) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void initView() {
        // Skips all setup when initData has already closed the screen for a missing scene.
        if (mRoomSceneInfo == null) {
            return;
        }
        mRlName = (LinearLayout) findViewById(R.id.rl_name);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvIcon = (TextView) findViewById(R.id.tv_icon);
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mRlIcon = (LinearLayout) findViewById(R.id.rl_icon);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDone = (TextView) findViewById(R.id.tv_done);
        mRvPanel = (RecyclerView) findViewById(R.id.rv_panel);

        // One progress dialog shared by both background tasks, shown in onPreExecute and dismissed
        // in onPostExecute.
        mProgressDialog = BLProgressDialog.createDialog(mActivity);

        // The delete button is hidden for sensor default scenes, relabelled as reset for real
        // default sensor scenes, and left as delete otherwise; DeleteRoomSceneTask checks
        // isRealDefaultSensor again to choose what it removes from storage.
        if (SensorDefaultSceneHelper.isSensorDefaultScene(mRoomSceneInfo.sceneId, mRoomSceneInfo.roomId)) {
            mTvDelete.setVisibility(View.GONE);
        }
        else if (isRealDefaultSensor()) {
            mTvDelete.setText(R.string.scene_reset);
        }

        mTvName.setText(mRoomSceneInfo.name);
        RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(mRoomSceneInfo.roomId);
        if (roomInfo != null) {
            mTvRoom.setText(roomInfo.getName());
        }
        if (!TextUtils.isEmpty(mRoomSceneInfo.image)) {
            mIvIcon.setImageResource(EAppUtils.getMipmapResId(mRoomSceneInfo.image));
        }
        // A backColor of 0 keeps the layout background; any other value picks a drawable by
        // suffix, e.g. backColor 3 selects "shape_circle_scene_3".
        if (mRoomSceneInfo.backColor != 0) {
            String drawableName = "shape_circle_scene_" + mRoomSceneInfo.backColor;
            mIvIcon.setBackgroundResource(EAppUtils.getDrawableResId(drawableName));
        }

        mPanelAdapter = new MyDevAdapter();
        mRvPanel.setLayoutManager(new LinearLayoutManager(mActivity));
        // Divider decoration over the same row list, with 5 dp of spacing.
        mRvPanel.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mContentList, true, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5), 0, 0, 0));
        mRvPanel.setAdapter(mPanelAdapter);
        refreshView();

        // On phone B the screen is read-only: no row click handler, no delete handler, the bottom
        // bar is hidden, and refreshView leaves out the current-state and add rows.
        if (!StorageHelper.isPhoneB()) {
            mPanelAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int pos, int viewType) {
                    // dev is null for title, add and current rows because Bean(type) leaves it
                    // unset; it is only dereferenced in the device and panel branches.
                    DeviceSceneInfo dev = mPanelAdapter.getItem(pos).dev;
                    if (viewType == MyDevAdapter.TYPE_ADD_PANEL) {
                        gotoSelectPanelActivity();
                    }
                    else if (viewType == MyDevAdapter.TYPE_ADD_DEV) {
                        gotoSelectDevActivity();
                    }
                    else if (viewType == MyDevAdapter.TYPE_DEV) {
                        // Chooses an editor by device type in this order: light, socket or relay
                        // panel, curtain, AC, type code 44049, gateway. Each returns with
                        // SELECT_DEV so the device list reloads; a device matching none of them,
                        // or missing from the helper, opens nothing.
                        DeviceInfo deviceInfo = BLEControlHelper.getInstance().getDevById(dev.did);
                        if (deviceInfo == null) {
                            return;
                        }
                        if (BLEControlHelper.isLight(deviceInfo.getType())) {
                            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_DEV);
                        }
                        else if (BLEFastconHelper.isSocket(deviceInfo.getType()) || BLEControlHelper.isRelayPanel(deviceInfo.getType())) {
                            EActivityStartHelper.build(mActivity, SceneContentRelayPanelActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_DEV);
                        }
                        else if (BLEControlHelper.isCurtain(deviceInfo.getType())) {
                            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_DEV);
                        }
                        else if (BLEControlHelper.isAc(deviceInfo.getType())) {
                            EActivityStartHelper.build(mActivity, SceneContentAcActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_DEV);
                        }
                        else if (deviceInfo.getType() == 44049) {
                            EActivityStartHelper.build(mActivity, SceneContentFanActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_DEV);
                        }
                        else if (BLEControlHelper.isGateway(deviceInfo.getType())) {
                            EActivityStartHelper.build(mActivity, CycleSceneListActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_DEV);
                        }
                    }
                    else if (viewType == MyDevAdapter.TYPE_PANEL) {
                        // Panel rows open the toggle-panel editor with SELECT_PANEL, so only the
                        // panel list reloads afterwards.
                        DeviceInfo deviceInfo = BLEControlHelper.getInstance().getDevById(dev.did);
                        if (deviceInfo == null) {
                            return;
                        }
                        EActivityStartHelper.build(mActivity, SceneTogglePanelActivity.class).withParcelable("FLAG_DATA", deviceInfo).withParcelable("FLAG_SCENE", mRoomSceneInfo).withParcelable("FLAG_PANEL_BTN", dev).navigation(SELECT_PANEL);
                    }
                }
            });

            mTvDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The confirm text differs for reset and delete; the task starts only after
                    // the user confirms.
                    String content = getString(isRealDefaultSensor() ? R.string.scene_reset_tip : R.string.device_tip_scene);
                    EAlertUtils.showSimpleCancelDialog(content, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteRoomSceneTask task = new DeleteRoomSceneTask();
                            task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                        }
                    });
                }
            });
        }
        else {
            mLlBottom.setVisibility(View.GONE);
        }


    }

    @Override
    protected void setListener() {
        if (mRoomSceneInfo == null) {
            return;
        }
        // Type 3 scenes allow editing only the name, drop the icon indicator and take their title
        // from the default name for sceneId. Other scenes always allow the name edit and allow the
        // icon edit unless on phone B.
        if (mRoomSceneInfo.type != 3) {
            if (StorageHelper.isPhoneB()) {
                mTvIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            else {
                mRlIcon.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        mIsChangeAny = true;
                        showIconDialog();
                    }
                });
            }

            mRlName.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mIsChangeAny = true;
                    EActivityStartHelper.build(mActivity, SceneEditNameActivity.class).withParcelable("FLAG_DATA", mRoomSceneInfo).navigation(CODE_CHANGE_NAME);
                }
            });

            setTitle(R.string.scene_detail);
        }
        else {
            mRlName.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mIsChangeAny = true;
                    EActivityStartHelper.build(mActivity, SceneEditNameActivity.class).withParcelable("FLAG_DATA", mRoomSceneInfo).navigation(CODE_CHANGE_NAME);
                }
            });
            mTvIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            setTitle(NewSceneHelper.getDefaultName(mRoomSceneInfo.sceneId));
        }

        mTvDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Saves whatever mRoomSceneInfo currently holds; on a failed update the screen
                // stays open without a message, unlike finishAfterSave.
                boolean bRet = StorageHelper.updateRoomScene(mRoomSceneInfo);
                if (bRet) {
                    EventBus.getDefault().post(new EventRoomSceneChange(mRoomSceneInfo));
                    EToastUtils.showSuccess();
                    finish();
                }
            }
        });
    }

    /**
     * Passes the dids already in the scene, including in-memory "default" placeholders, so the
     * selection screen knows what is already chosen.
     */
    private void gotoSelectDevActivity() {
        ArrayList<String> devIdList = new ArrayList<>();
        for (DeviceSceneInfo dev : mDevSceneList) {
            devIdList.add(dev.did);
        }
        EActivityStartHelper.build(mActivity, SceneSelectDevActivity.class).withBoolean("FLAG_IS_PANEL", false).withStringArray("FLAG_SELECTED_DID_LIST", devIdList).withParcelable("FLAG_DATA", mRoomSceneInfo).navigation(SELECT_DEV);
    }

    /**
     * Panel selection gets only the scene, no list of currently selected panels.
     */
    private void gotoSelectPanelActivity() {
        EActivityStartHelper.build(mActivity, SceneSelectDevActivity.class).withBoolean("FLAG_IS_PANEL", true).withParcelable("FLAG_DATA", mRoomSceneInfo).navigation(SELECT_PANEL);
    }

    /**
     * Row order is current-state row (not on phone B), device title, device rows or one add row,
     * panel title, panel rows or one add row. Example: not on phone B with two devices and no
     * panels gives CURRENT, TITLE_DEV, DEV, DEV, TITLE_PANEL, ADD_PANEL; on phone B with both
     * lists empty only the two titles remain.
     */
    private void refreshView() {
        mContentList.clear();
        if (!StorageHelper.isPhoneB()) {
            mContentList.add(new Bean(MyDevAdapter.TYPE_CURRENT));
        }
        mContentList.add(new Bean(MyDevAdapter.TYPE_TITLE_DEV));
        if (mDevSceneList.isEmpty() && !StorageHelper.isPhoneB()) {
            mContentList.add(new Bean(MyDevAdapter.TYPE_ADD_DEV));
        }
        else {
            for (DeviceSceneInfo dev : mDevSceneList) {
                mContentList.add(new Bean(MyDevAdapter.TYPE_DEV, dev));
            }
        }
        mContentList.add(new Bean(MyDevAdapter.TYPE_TITLE_PANEL));
        if (mPanelSceneList.isEmpty() && !StorageHelper.isPhoneB()) {
            mContentList.add(new Bean(MyDevAdapter.TYPE_ADD_PANEL));
        }
        else {
            for (DeviceSceneInfo dev : mPanelSceneList) {
                mContentList.add(new Bean(MyDevAdapter.TYPE_PANEL, dev));
            }
        }
        mPanelAdapter.notifyDataSetChanged();
    }

    /**
     * Icon picker in a bottom sheet: a five-column grid, so the fifteen icons fill three rows.
     */
    private void showIconDialog() {
        View groove = getLayoutInflater().inflate(R.layout.view_icon_dialog, null);

        RecyclerView recyclerViewGroove = groove.findViewById(R.id.rv_groove);
        MyAdapter adapter = new MyAdapter();
        recyclerViewGroove.setLayoutManager(new GridLayoutManager(mActivity, 5));
        recyclerViewGroove.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mIconList, false, 0, EConvertUtils.dip2px(mActivity, 15), 0, 1, 1));
        recyclerViewGroove.setAdapter(adapter);
        Dialog alert = EBottomAlert.createAlert(mActivity, groove);

        // Preselects the icon matching the scene image; a non-empty image not in the list leaves
        // nothing selected, and an empty image selects the last entry.
        if (!TextUtils.isEmpty(mRoomSceneInfo.image)) {
            for (int i = 0; i < mIconList.size(); i++) {
                if (mIconList.get(i).equals(mRoomSceneInfo.image)) {
                    adapter.selectPosition(i);
                    break;
                }
            }
        }
        else {
            adapter.selectPosition(mIconList.size() - 1);
        }

        adapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int pos, int id) {
                // The chosen icon changes only the in-memory scene and the header image; it
                // reaches storage on Done or through the save prompt.
                adapter.notifyDataSetChanged();
                mRoomSceneInfo.image = mIconList.get(pos);
                mIvIcon.setImageResource(EAppUtils.getMipmapResId(mRoomSceneInfo.image));
                alert.dismiss();
            }
        });
        EBottomAlert.showFullBottom(alert);
    }

    /**
     * Phone B finishes directly since nothing there is editable. Otherwise the prompt appears only
     * when mIsChangeAny is set: Save goes through finishAfterSave and Cancel discards the
     * in-memory edits and closes.
     */
    @Override
    protected void back() {
        if (StorageHelper.isPhoneB()) {
            finish();
        }
        else {
            if (!mIsChangeAny) {
                super.back();
            }
            else {
                EAlertUtils.showSimpleDialog(getString(R.string.alert_exit_scene_detail), R.string.common_save, R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAfterSave();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * On a failed save the screen stays open with a fail toast, so the user can retry or leave.
     */
    private void finishAfterSave() {
        if (StorageHelper.updateRoomScene(mRoomSceneInfo)) {
            EventBus.getDefault().post(new EventRoomSceneChange(mRoomSceneInfo));
            EToastUtils.showSuccess();
            finish();
        }
        else {
            EToastUtils.showFail();
        }
    }

    /**
     * resultCode is not checked; a returned intent is enough. A name result updates memory only; a
     * panel result reloads panels from storage; a device result clears, reloads and re-adds
     * placeholders in that order before rebuilding rows, so placeholders never duplicate stored
     * entries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == CODE_CHANGE_NAME && intent != null) {
            String name = intent.getStringExtra("FLAG_DATA");
            mRoomSceneInfo.name = name;
            mTvName.setText(name);
        }
        else if (requestCode == SELECT_PANEL && intent != null) {
            mPanelSceneList.clear();
            StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mPanelSceneList, true);
            refreshView();
        }
        else if (requestCode == SELECT_DEV && intent != null) {
            mDevSceneList.clear();
            StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mDevSceneList, false);
            loadDefaultSceneDevList();
            refreshView();
        }

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_detail;
    }

    /**
     * One row of the detail list: its view type and, for device and panel rows only, the scene
     * entry it shows.
     */
    static class Bean {
        public int           type;
        public DeviceSceneInfo dev;

        public Bean(int type) {
            this.type = type;
        }

        public Bean(int type, DeviceSceneInfo dev) {
            this.type = type;
            this.dev = dev;
        }
    }

    /**
     * The type constants serve both as Bean.type values and as RecyclerView view types, since
     * getItemViewType returns Bean.type directly.
     */
    class MyDevAdapter extends EBaseRecyclerAdapter<Bean> {

        public static final int TYPE_DEV        = 1;
        public static final int TYPE_PANEL      = 2;
        public static final int TYPE_TITLE_DEV  = 3;
        public static final int TYPE_TITLE_PANEL = 4;
        public static final int TYPE_ADD_DEV    = 5;
        public static final int TYPE_ADD_PANEL  = 6;
        public static final int TYPE_CURRENT    = 7;

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        /**
         * Both title types share one layout and both add types share another; a type not listed
         * yields 0.
         */
        @Override
        protected int layoutId(int type) {
            int layout = 0;
            switch (type) {
                case TYPE_DEV:
                    layout = R.layout.item_scene_dev;
                    break;
                case TYPE_PANEL:
                    layout = R.layout.item_single_text;
                    break;
                case TYPE_TITLE_DEV:
                case TYPE_TITLE_PANEL:
                    layout = R.layout.item_title_scene_add;
                    break;
                case TYPE_ADD_DEV:
                case TYPE_ADD_PANEL:
                    layout = R.layout.item_bottom_scene_add;
                    break;
                case TYPE_CURRENT:
                    layout = R.layout.fragment_scene_content_current_dev;
                    break;
            }
            return layout;
        }

        public MyDevAdapter() {
            super(mContentList);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int itemType = getItemViewType(position);
            switch (itemType) {
                case TYPE_TITLE_DEV:
                    holder.setText(R.id.tv_title, getString(R.string.tip_scene_select_dev_to_exe));
                    // The title's add icon shows only when the list is non-empty, because an empty
                    // list already has its own add row; both open the same selection screen.
                    holder.setVisible(R.id.iv_add, !StorageHelper.isPhoneB() && mDevSceneList.isEmpty() == false);
                    holder.setOnClickListener(R.id.iv_add, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            gotoSelectDevActivity();
                        }
                    });
                    break;
                case TYPE_TITLE_PANEL:
                    holder.setText(R.id.tv_title, getString(R.string.scene_triggered_device));
                    holder.setVisible(R.id.iv_add, !StorageHelper.isPhoneB() && mPanelSceneList.isEmpty() == false);
                    holder.setOnClickListener(R.id.iv_add, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            gotoSelectPanelActivity();
                        }
                    });
                    break;
                case TYPE_DEV:
                    // 场景下对应的设备；
                    DeviceInfo deviceInfo0 = BLEControlHelper.getInstance().getDevById(getItem(position).dev.did);
                    if (deviceInfo0 != null) {
                        holder.setImageResource(R.id.iv_icon, deviceInfo0.parseIcon());
                        holder.setText(R.id.tv_name, deviceInfo0.name);
                        // The state text comes from parseDesc with the device type and stored
                        // command, which is "default" or "current" for entries created by this
                        // screen.
                        holder.setText(R.id.tv_state, BLEControlHelper.parseDesc(deviceInfo0.getType(), getItem(position).dev.command));
                    }
                    break;
                case TYPE_PANEL:
                    // 绑定的开关设备
                    DeviceInfo deviceInfo = BLEControlHelper.getInstance().getDevById(getItem(position).dev.did);
                    if (deviceInfo != null) {
                        holder.setTextViewDrawable(R.id.tv_name, deviceInfo.parseIcon(), 0, 0, 0);
                        holder.setText(R.id.tv_name, deviceInfo.name);
                    }

                    // Panel state starts as parsePanelDesc and is replaced by the name of the
                    // device's virtual group at dev.key when that lookup works; any exception in
                    // the lookup, including a missing device, keeps the first text.
                    String name = getItem(position).dev.parsePanelDesc();
                    try {
                        VGroupBean vGroupBean = (VGroupBean) deviceInfo.parseVGroup().get(getItem(position).dev.key);
                        name = vGroupBean.name;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder.setText(R.id.tv_state, name);
                    break;
                case TYPE_ADD_DEV:
                    holder.setText(R.id.tv_title, getString(R.string.device_add_device));
                    break;
                case TYPE_ADD_PANEL:
                    holder.setText(R.id.tv_title, getString(R.string.scene_add_triggered_device));
                    break;
                // Capturing the current state replaces supported device entries, so the user
                // confirms first when the scene already has devices; with an empty list the task
                // runs at once.
                case TYPE_CURRENT:
                    holder.setOnClickListener(R.id.bt_done, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            // 先判断下是否要提示；
                            if (mDevSceneList.isEmpty() == false) {
                                String content = getString(R.string.scene_current_cover);
                                EAlertUtils.showSimpleCancelDialog(content, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CurrentRoomSceneTask task = new CurrentRoomSceneTask();
                                        task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                                    }
                                });
                            }
                            else {
                                CurrentRoomSceneTask task = new CurrentRoomSceneTask();
                                task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Icon grid over mIconList; the selected position gets a yellow rounded background and every
     * other one a gray one.
     */
    class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter() {
            super(mIconList, R.layout.item_icon);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setImageResource(R.id.iv_icon, EAppUtils.getMipmapResId(mBeans.get(position)));
            holder.setBackgroundRes(R.id.iv_icon, isSelected(position) ? R.drawable.shape_bg_round_yellow_15 : R.drawable.shape_bg_round_gray_15);
        }
    }

    /**
     * Captures the room's current device state as the scene: drops supported device entries, sends
     * a create-or-update scene command, then stores a "current" entry for each eligible device.
     * Runs on the app executor behind the progress dialog, and the row list is rebuilt afterwards
     * whatever the result.
     */
    class CurrentRoomSceneTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // 保留不支持当前状态场景的设备，其余从数据库删除
            List<DeviceSceneInfo> devSceneIntro = new ArrayList<>();

            // Entries whose device is found and supports the current-scene type leave the list;
            // their stored row is deleted unless they are in-memory "default" placeholders, whose
            // rowId is positional. Entries for unknown or unsupported devices are kept.
            for (DeviceSceneInfo deviceSceneInfo : mDevSceneList) {
                boolean isHold = true;
                DeviceInfo deviceInfo = BLEControlHelper.getInstance().getDevById(deviceSceneInfo.did);
                if (deviceInfo != null && BLEControlHelper.isSupportCurrentSceneDevType(deviceInfo.getType())) {
                    if (!"default".equals(deviceSceneInfo.command)) {
                        StorageHelper.deleteDevSceneById(deviceSceneInfo.rowId);
                    }
                    isHold = false;
                }
                if (isHold) {
                    devSceneIntro.add(deviceSceneInfo);
                }
            }

            mDevSceneList.clear();
            mDevSceneList.addAll(devSceneIntro);

            // If this command fails the task returns false with the list already trimmed to the
            // kept entries; onPostExecute still refreshes the rows but shows no toast.
            if (BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(0, mRoomSceneInfo.sceneId, new byte[0])) {

                // 迭代所有支持一键场景的设备；
                List<DeviceInfo> devList = StorageHelper.devQueryByRoomSceneExecutable(mRoomSceneInfo.roomId);
                // Each device in the room that supports the current-scene type and room scene
                // mode, and whose scene storage is not full, gets a stored "current" entry with
                // key -1 that is also appended to the list.
                for (DeviceInfo deviceInfo : devList) {
                    if (BLEControlHelper.isSupportCurrentSceneDevType(deviceInfo.getType()) && deviceInfo.supportRoomSceneMode()) {
                        if (!BLEControlHelper.isDevSceneFull(deviceInfo)) {
                            DeviceSceneInfo deviceSceneInfo = new DeviceSceneInfo(mRoomSceneInfo.sceneId, deviceInfo.did, "current", -1);
                            StorageHelper.createOrUpdateDevScene(deviceSceneInfo);
                            mDevSceneList.add(deviceSceneInfo);
                        }
                    }
                }

                // Waits up to 20 x 100 ms = 2 s before reporting success, keeping the progress
                // dialog up, and stops early once the activity is destroyed.
                for (int i = 0; i < 20; i++) {
                    SystemClock.sleep(100);
                    if (isDestroyed()) {
                        break;
                    }
                }

                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean bRet) {
            super.onPostExecute(bRet);
            // Rows are rebuilt on both outcomes because the device list has been changed either
            // way.
            mProgressDialog.dismiss();
            refreshView();
            if (bRet) {
                EToastUtils.showSuccess();
            }
        }
    }

    /**
     * Deletes or resets the scene: sends the delete command, then updates storage only if the
     * command result is true, and closes the screen on success.
     */
    class DeleteRoomSceneTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean bRet = false;
            // Sends the delete command up to three times with 300 ms pauses, stopping at the first
            // failure; the result is that of the last attempt. Example: success then failure gives
            // false and storage is untouched; three successes sleep 900 ms in total, then storage
            // is updated.
            for (int i = 0; i < 3; i++) {
                bRet = BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(0, mRoomSceneInfo.sceneId);
                if (!bRet) {
                    break;
                }
                SystemClock.sleep(300);
            }

            if (bRet) {
                // A real default sensor scene keeps its room scene and only loses its device scene
                // entries through deleteDevSceneWithoutToggle; any other scene is removed
                // entirely.
                if (!isRealDefaultSensor()) {
                    StorageHelper.deleteRoomScene(mRoomSceneInfo);
                }
                else {
                    StorageHelper.deleteDevSceneWithoutToggle(mRoomSceneInfo.sceneId);
                }
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean bRet) {
            super.onPostExecute(bRet);
            mProgressDialog.dismiss();
            // The change event is posted on both outcomes, but the screen closes only on success.
            EventBus.getDefault().post(new EventRoomSceneChange(mRoomSceneInfo));

            if (bRet) {
                EToastUtils.showSuccess();
                finish();
            }
            else {
                EToastUtils.showFail();
            }
        }
    }
}
