/*
 * Edits one gateway cycle scene and then saves it to the gateway or deletes it there. The scene
 * record comes in through the intent; when none is given, a fresh one is built from the index and
 * name extras. The user changes the scene's name, repeat count, forward switch and ordered command
 * list, then Done or Delete sends the result through GatewayCycleSceneHelper. mTimerBean holds the
 * record being edited, and mContentList is a copy of its commands that backs the adapter;
 * refreshView copies one into the other, so any change to the commands must go through refreshView
 * or update both lists. Results from child screens come back in onActivityResult, keyed by request
 * code, or as an EventCycleSceneChange that replaces the whole record.
 */
package com.norvidor.ble.fastcon.light.ui.cyclescene;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.bean.BLECycleSceneCommand;
import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;
import cn.com.broadlink.blelight.bean.BLECycleSceneSetResult;
import cn.com.broadlink.blelight.helper.GatewayCycleSceneHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CycleSceneConvertHelper;
import com.norvidor.ble.fastcon.light.helper.DevConvertHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventCycleSceneChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CycleSceneDetailActivity extends ETitleActivity{
    /**
     * Request codes that onActivityResult tells apart: add appends a command, edit replaces the
     * command at the returned index, and set-interval patches one command's interval.
     */
    private static final int CODE_ADD_NEW_CMD = 111;
    private static final int CODE_EDIT_CMD = 112;
    private static final int CODE_SET_INTERVAL = 113;

    /**
     * Intent keys read in initData; when FLAG_TIMER is absent the screen creates a new scene
     * seeded from FLAG_IDX and FLAG_NAME.
     */
    public static final String FLAG_DEV = "FLAG_DEV";
    public static final String FLAG_TIMER = "FLAG_TIMER";
    public static final String FLAG_IDX = "FLAG_IDX";
    public static final String FLAG_NAME = "FLAG_NAME";

    private LinearLayout mLlName;
    private TextView mTvName;
    private LinearLayout mLlRepeat;
    private LinearLayout mLlDefaultInterval;
    private TextView mTvDefaultInterval;
    private TextView mTvRepeat;
    private ImageView mIvForward;
    private ImageView mIvAdd;
    private LinearLayout mLlBottom;
    private LinearLayout mLlEmpty;
    private TextView mTvDelete;
    private TextView mTvDone;
    private RecyclerView mRvPanel;

    /**
     * Set in initData when no scene arrived in the intent; initView then hides Delete and uses the
     * add title, so initData must run before initView.
     */
    private boolean mIsNew = false;
    private DeviceInfo mGateway;
    /**
     * The scene being edited; its commands list is the source of truth and is what gets converted
     * and sent when Done is pressed.
     */
    private BLECycleSceneInfo mTimerBean;
    /**
     * Copy of mTimerBean.commands that the adapter and the divider decoration both hold, so
     * refreshView clears and refills this same instance instead of assigning a new list.
     */
    private List<BLECycleSceneCommand> mContentList = new ArrayList<>();
    private MyAdapter mAdapter;
    private BLProgressDialog mProgressDialog;

    @Override
    protected int provideLayout() {
        return R.layout.activity_cycle_scene_detail;
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy so onEvent can take EventCycleSceneChange posts
        // while this screen is alive.
        EventBus.getDefault().register(this);
        mGateway = getIntent().getParcelableExtra(FLAG_DEV);
        mTimerBean = getIntent().getParcelableExtra(FLAG_TIMER);
        // Defaults to 0 when the extra is missing and is used only when building a new scene.
        int idx = getIntent().getIntExtra(FLAG_IDX, 0);
        if (mTimerBean == null) {
            mIsNew = true;
            mTimerBean = new BLECycleSceneInfo();
            mTimerBean.idx = idx;
            String name = getIntent().getStringExtra(FLAG_NAME);
            // Only a missing name falls back to the default title; an empty string passed in is
            // kept.
            if (name == null) {
                name = getString(R.string.gateway_cycle_scene_title);
            }
            mTimerBean.name = name;
        }
    }

    @Override
    protected void initView() {
        mLlName = findViewById(R.id.rl_name);
        mTvName = findViewById(R.id.tv_name);
        mLlRepeat = findViewById(R.id.rl_repeat);
        mLlDefaultInterval = findViewById(R.id.rl_default_interval);
        mTvDefaultInterval = findViewById(R.id.tv_default_interval);
        mTvRepeat = findViewById(R.id.tv_repeat);
        mIvForward = findViewById(R.id.iv_forward);
        mIvAdd = findViewById(R.id.iv_add);
        mLlBottom = findViewById(R.id.ll_bottom);
        mLlEmpty = findViewById(R.id.ll_empty);
        mTvDelete = findViewById(R.id.tv_delete);
        mTvDone = findViewById(R.id.tv_done);
        mRvPanel = findViewById(R.id.rv_panel);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        if (mIsNew) {
            setTitle(R.string.gateway_cycle_scene_add);
            mTvDelete.setVisibility(View.GONE);
        } else {
            setTitle(R.string.gateway_cycle_scene_modify);
        }

        mAdapter = new MyAdapter();
        mRvPanel.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvPanel.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mContentList, true, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 1.0F), 0, 0, 0));
        mRvPanel.setAdapter(mAdapter);
        // Tapping a row opens the command editor with the command and its position; the position
        // comes back as FLAG_INDEX so onActivityResult can replace that entry in place.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener(){
            @Override
            public void onClick(int position, int resId) {
                EActivityStartHelper.build(mActivity, CycleSceneSelectExeActivity.class)
                        .withParcelable("FLAG_COMMAND", mAdapter.getItem(position))
                        .withInt("FLAG_INDEX", position)
                        .navigation(CODE_EDIT_CMD);
            }
        });
        mAdapter.setOnItemLongClickListener(new EBaseRecyclerAdapter.OnLongClickListener(){
            @Override
            public boolean onLongClick(int position, int resId) {
                // Removal waits for confirmation, and the same position is removed from both lists
                // so they stay aligned before the adapter refreshes.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTimerBean.commands.remove(position);
                        mContentList.remove(position);
                        mAdapter.myNotifyDataSetChange();
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        refreshView();
    }

    /**
     * Re-syncs every shown field from mTimerBean; the name is trimmed for display only, and the
     * command list is cleared and refilled so the adapter sees the record's current order.
     */
    private void refreshView() {
        mTvName.setText(mTimerBean.name.trim());
        // cnt is the repeat count: the repeat dialog stores 1 for once and 0 for unlimited.
        mTvRepeat.setText(BLEControlHelper.parseCycleSceneRepeat(mTimerBean.cnt));
        mIvForward.setImageResource(mTimerBean.forward ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
        mContentList.clear();
        mContentList.addAll(mTimerBean.commands);
        mAdapter.myNotifyDataSetChange();
    }

    @Override
    protected void setListener() {
        mLlDefaultInterval.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                // The interval screen is put in forward mode when the scene's forward flag is on
                // or the gateway type is 10058, the same test that guards interval validation in
                // saveOrDelTimer. No request code is used; onResume re-reads the stored default
                // interval instead.
                EActivityStartHelper.build(mActivity, CycleSceneSpanSettingActivity.class)
                        .withBoolean("FLAG_IS_FORWARD", mTimerBean.forward
                                || mGateway.getType() == 10058)
                        .navigation();
            }
        });
        mIvForward.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                // Only the local record changes here; nothing reaches the gateway until Done.
                mTimerBean.forward = !mTimerBean.forward;
                mIvForward.setImageResource(mTimerBean.forward ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
            }
        });
        mIvAdd.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, CycleSceneSelectExeActivity.class).navigation(CODE_ADD_NEW_CMD);
            }
        });
        mLlEmpty.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, CycleSceneSelectExeActivity.class).navigation(CODE_ADD_NEW_CMD);
            }
        });
        mLlRepeat.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                // Item positions map to the switch below: 0 is once, 1 is unlimited, 2 opens the
                // custom count screen.
                String[] items = new String[]{getString(R.string.gateway_timer_once),
                        getString(R.string.gateway_cycle_scene_repeat_unlimited),
                        getString(R.string.device_room_custom),};
                BLListAlert.showAlert(mActivity, items, new BLListAlert.OnItemClickLister(){
                    @Override
                    public void onClick(int id) {
                        switch (id) {
                            case 0:
                                mTimerBean.cnt = 1;
                                mTvRepeat.setText(BLEControlHelper.parseCycleSceneRepeat(mTimerBean.cnt));
                                break;
                            case 1:
                                mTimerBean.cnt = 0;
                                mTvRepeat.setText(BLEControlHelper.parseCycleSceneRepeat(mTimerBean.cnt));
                                break;
                            default:
                                // Started without a request code, so no result reaches
                                // onActivityResult; an updated scene can only come back through
                                // onEvent.
                                EActivityStartHelper.build(mActivity, CycleSceneCntSettingActivity.class)
                                        .withParcelable("FLAG_TIMER", mTimerBean)
                                        .navigation();
                                break;
                        }
                    }
                });
            }
        });
        mTvDone.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                saveOrDelTimer(false);
            }
        });
        mTvDelete.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.gateway_cycle_scene_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveOrDelTimer(true);
                    }
                });
            }
        });
        mLlName.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                // The editor opens with the current name and a 32 limit; the callback returns
                // false for rejected input and true after storing the trimmed name.
                EEditAlert.show(mActivity, getString(R.string.common_change_name), mTimerBean.name, 32, "", new SimpleCallback<String>(){
                    @Override
                    public boolean onCallback(String param) {
                        // TextUtils.isEmpty rejects only null or zero-length input; the byte count
                        // below is taken before trimming, so leading and trailing spaces count
                        // toward the limit.
                        if (TextUtils.isEmpty(param)) {
                            EToastUtils.show(getString(R.string.toast_name_null));
                            return false;
                        }
                        // Name length is limited in UTF-8 bytes
                        int len = param.getBytes(StandardCharsets.UTF_8).length;
                        ELogUtils.i("jyq_cloud_timer", "name len: " + len);
                        // For example, 32 ASCII letters make 32 bytes and pass, while 11
                        // characters of 3 bytes each make 33 bytes and are refused.
                        if (len > 32) {
                            EToastUtils.show(getString(R.string.gateway_timer_name_long));
                            return false;
                        }
                        mTimerBean.name = param.trim();
                        mTvName.setText(mTimerBean.name);
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Deletes the scene or sends it as an add/update, showing a progress dialog during the
     * asynchronous call; status 0 closes the screen, and any other status shows an error built
     * from the status and message.
     */
    private void saveOrDelTimer(boolean isDel) {
        if (!isDel) {
            // Saving in forward mode (forward flag on or gateway type 10058) requires every
            // command interval to be at least 3; the first interval below that shows a dialog and
            // stops the save before anything is sent, and deletes skip this check.
            if (mTimerBean.forward || mGateway.getType() == 10058) {
                for (BLECycleSceneCommand command : mTimerBean.commands) {
                    // Read as unsigned 16-bit, so a stored short of -1 counts as 65535 and passes,
                    // while 0, 1 and 2 fail.
                    if (Short.toUnsignedInt(command.interval) < 3) {
                        EAlertUtils.showSimpleDialog(getString(R.string.gateway_cycle_scene_interval_error, 300), null);
                        return;
                    }
                }
            }
        }
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog.show();
        cn.com.broadlink.blelight.bean.SimpleCallback callback = new cn.com.broadlink.blelight.bean.SimpleCallback<BLECycleSceneSetResult>() {
            @Override
            public void onCallback(BLECycleSceneSetResult param) {
                mProgressDialog.dismiss();
                // After a successful delete, local device scenes tied to this gateway and cycle
                // index are removed as well, before the screen closes.
                if (param.status == 0) {
                    if (isDel) {
                        StorageHelper.deleteDevSceneByCycleScene(mGateway.did, mTimerBean.idx);
                    }
                    back();
                } else {
                    EToastUtils.show(EAppUtils.getErrStr(param.status, param.msg));
                }
            }
        };
        if (isDel) {
            // A delete needs only the gateway and the scene index; the record is converted to the
            // SDK form only for add/update.
            GatewayCycleSceneHelper.delete(DevConvertHelper.appDev2SdkDev(mGateway), mTimerBean.idx, callback);
        } else {
            GatewayCycleSceneHelper.addOrUpdate(DevConvertHelper.appDev2SdkDev(mGateway), CycleSceneConvertHelper.app2Sdk(mTimerBean), callback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the default-interval screen shows the stored
        // value; the cast to short keeps only the low 16 bits.
        mTvDefaultInterval.setText(BLEControlHelper.ms2Time((short) StorageHelper.readCycleTimerDefaultInterval()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if(data != null && resultCode == RESULT_OK) {
            if (requestCode == CODE_ADD_NEW_CMD) {
                BLECycleSceneCommand command = data.getParcelableExtra("FLAG_COMMAND");
                mTimerBean.commands.add(command);
                refreshView();
            } else if (requestCode == CODE_EDIT_CMD) {
                BLECycleSceneCommand command = data.getParcelableExtra("FLAG_COMMAND");
                // A missing index reads as -1, and the command is then appended instead of
                // replacing one.
                int idx = data.getIntExtra("FLAG_INDEX", -1);
                if (idx >= 0) {
                    mTimerBean.commands.set(idx, command);
                } else {
                    mTimerBean.commands.add(command);
                }
                refreshView();
            } else if (requestCode == CODE_SET_INTERVAL) {
                // Missing extras default to interval 0 and index 0. Both lists are patched
                // directly and only that row redraws. An index out of range throws and is caught;
                // if the first get throws, neither list changes. The short cast keeps the low 16
                // bits, so 40000 is stored as -25536 and reads back as 40000 through
                // Short.toUnsignedInt.
                int interval = data.getIntExtra("FLAG_DATA", 0);
                int idx = data.getIntExtra("FLAG_INDEX", 0);
                try {
                    mContentList.get(idx).interval = (short) interval;
                    mTimerBean.commands.get(idx).interval = (short) interval;
                    mAdapter.notifyItemChanged(idx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCycleSceneChange eventCycleSceneChange){
        // A null info is ignored; otherwise the whole record, commands included, is replaced and
        // the view rebuilt.
        if (eventCycleSceneChange.info != null) {
            mTimerBean = eventCycleSceneChange.info;
            refreshView();
        }
    }

    /**
     * Binds each command row by looking up its target in local data; a target that isn't found
     * leaves the name and description blank.
     */
    class MyAdapter extends EBaseRecyclerAdapter<BLECycleSceneCommand> {
        public MyAdapter(){
            super(mContentList, R.layout.item_cycle_scene_cmd);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            final BLECycleSceneCommand item = getItem(position);
            String name = "";
            CharSequence desc = "";
            // type: 0 device, 1 group, 2 scene
            if (item.type == 0) {
                // For devices, exeId is looked up as a device address; when no device matches, the
                // icon is not set.
                DeviceInfo deviceInfo = BLEControlHelper.getInstance().getDevByAddr(item.exeId);
                if (deviceInfo != null) {
                    name = deviceInfo.name;
                    desc = BLEControlHelper.parseDesc(deviceInfo.getType(), item.command);
                    holder.setImageResource(R.id.iv_left, deviceInfo.parseIcon());
                }
            } else if (item.type == 1) {
                int iconId = R.mipmap.icon_group;
                FixedGroupInfo fixedGroupInfo = StorageHelper.groupQueryById(item.exeId);
                if (fixedGroupInfo != null) {
                    name = fixedGroupInfo.name;
                    // Group kind 1 decodes the command with device type 43050 and kind 2 with
                    // 43499, each with its own icon; other kinds keep the generic group icon and
                    // an empty description.
                    if (fixedGroupInfo.kind == 1) {
                        desc = BLEControlHelper.parseDesc(43050, item.command);
                        iconId = R.mipmap.icon_device_cluster_light;
                    } else if (fixedGroupInfo.kind == 2) {
                        desc = BLEControlHelper.parseDesc(43499, item.command);
                        iconId = R.mipmap.icon_device_cluster_curtains;
                    }
                }
                holder.setImageResource(R.id.iv_left, iconId);
            } else if (item.type == 2){
                RoomSceneInfo devSceneInfo = StorageHelper.queryRoomSceneById(item.exeId);
                if (devSceneInfo != null) {
                    name = devSceneInfo.name;
                    holder.setImageResource(R.id.iv_left, EAppUtils.getMipmapResId(devSceneInfo.image));
                    // The background drawable name is built from backColor; for example, backColor
                    // 3 gives shape_circle_scene_3.
                    holder.setBackgroundRes(R.id.iv_left, EAppUtils.getDrawableResId("shape_circle_scene_" + devSceneInfo.backColor));
                    RoomInfo roomInfo = StorageHelper.roomQueryById(null, devSceneInfo.roomId);
                    // A scene with no matching room shows the fallback string instead of a room
                    // name.
                    if (roomInfo == null) {
                        desc = getString(R.string.gateway_timer_exe_aviliable);
                    } else {
                        desc = roomInfo.getName();
                    }
                }
            }
            holder.setText(R.id.tv_name, name);
            holder.setText(R.id.tv_desc, desc);
            holder.setVisible(R.id.iv_arrow, true);
            holder.setVisible(R.id.tv_span, true);
            holder.setText(R.id.tv_span, BLEControlHelper.ms2Time(item.interval));
            // Tapping the interval opens the span editor with the unsigned interval and the row
            // position taken at bind time; the result comes back under CODE_SET_INTERVAL.
            holder.setOnClickListener(R.id.tv_span, new OnSingleClickListener(){
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, CycleSceneSpanSettingActivity.class)
                            .withInt("FLAG_DATA", Short.toUnsignedInt(item.interval))
                            .withInt("FLAG_INDEX", position)
                            .withBoolean("FLAG_IS_FORWARD", mTimerBean.forward
                                    || mGateway.getType() == 10058)
                            .navigation(CODE_SET_INTERVAL);
                }
            });
        }

        /**
         * Pairs the full refresh with showing or hiding the empty placeholder, so use this instead
         * of plain notifyDataSetChanged whenever mContentList's size changes.
         */
        public void myNotifyDataSetChange(){
            notifyDataSetChanged();
            if (mContentList.isEmpty()) {
                mLlEmpty.setVisibility(View.VISIBLE);
            } else {
                mLlEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
