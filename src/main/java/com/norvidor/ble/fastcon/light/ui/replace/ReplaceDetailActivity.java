/*
 * Replaces a stored light with a new one by running four steps in order over the heartbeat
 * channel: give the new device the original's short address, put it in the original's room,
 * rewrite the non-room fixed groups, then copy the extended settings. Both devices come from the
 * intent, and initData builds one ReplaceStepBean per step for the adapter to render. Each step's
 * onResult starts the next one, except that a failed address step stops the chain. A failed step
 * shows a retry button that re-runs that step and the ones after it. Heartbeat receiving runs from
 * initData until onDestroy, which also deletes the original's record once the address step has
 * succeeded.
 */
package com.norvidor.ble.fastcon.light.ui.replace;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VLightMainBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLELightDazzleHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplaceDetailActivity extends ETitleActivity {

    /**
     * Intent extra keys for the original and the replacement DeviceInfo; the same keys pass both
     * devices on to ReplaceScenceActivity.
     */
    public static final String FLAG_DEV_ORG = "FLAG_DEV_ORG";
    public static final String FLAG_DEV_NEW = "FLAG_DEV_NEW";

    private RecyclerView mRvContent;
    private TextView mTvNext;

    private DeviceInfo mDevOrg;
    private DeviceInfo mDevNew;
    /**
     * The replacement's address as received, kept because replaceAddr overwrites mDevNew.addr with
     * the original's; replaceGroup and the first main-light command still use this earlier value.
     */
    private int        mNewAddr = 0;

    private MyAdapter            mAdapter;
    /**
     * Four entries: index 0 address, 1 room, 2 group, 3 parameters. notifyStepState and the retry
     * switch refer to steps by these fixed indices, so the order must match.
     */
    private List<ReplaceStepBean> mStepList;

    /**
     * Row model holding a label, an optional value shown beside it, and one of the STATE_
     * constants; state starts at 0 (STATE_INIT) as Java's field default.
     */
    private static class ReplaceStepBean {
        public static final int STATE_INIT = 0;
        public static final int STATE_DOING = 1;
        public static final int STATE_DONE = 2;
        public static final int STATE_FAIL = 3;

        public String name;
        public String val;
        public int    state;

        public ReplaceStepBean(String name, String val) {
            this.name = name;
            this.val = val;
        }

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_replace_detail;
    }

    @Override
    protected void initData() {
        mDevOrg = getIntent().getParcelableExtra(FLAG_DEV_ORG);
        mDevNew = getIntent().getParcelableExtra(FLAG_DEV_NEW);
        mNewAddr = mDevNew.addr;

        mStepList = new ArrayList<>();
        mStepList.add(new ReplaceStepBean(getString(R.string.device_addr), String.valueOf(mDevOrg.addr)));
        // The room value is null when roomId has no stored room, and the adapter then hides the
        // value text.
        RoomInfo roomInfo = StorageHelper.roomQueryById(mActivity, mDevOrg.roomId);
        mStepList.add(new ReplaceStepBean(getString(R.string.common_room), (roomInfo != null ? roomInfo.getName() : null)));
        mStepList.add(new ReplaceStepBean(getString(R.string.device_type_name_group), null));
        mStepList.add(new ReplaceStepBean(getString(R.string.device_replace_param_setting), null));

        // Started before initView's replaceAddr sends the first command, and stopped in onDestroy.
        BLEHeartBeatTaskHelper.startReceive();
    }

    /**
     * Set only once the new device has taken the original's address; volatile because a step
     * callback writes it and onDestroy reads it.
     */
    private volatile boolean mAddrReplaceSucc = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEHeartBeatTaskHelper.stopReceive();
        // The original record is removed only after its address has moved to the new device; if
        // the address step never succeeded, both records stay.
        if(mAddrReplaceSucc){
            StorageHelper.devDelete(mDevOrg);
        }
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_scene_fixed);
        mTvNext = (TextView) findViewById(R.id.tv_next);

        setTitle(getString(R.string.device_replace_title));

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mStepList, false, false,
                getResources().getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);

        //隐藏下一步
        mTvNext.setVisibility(View.GONE);
        //替换地址逻辑
        replaceAddr();
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                //下一步
                gotoNextActivity();
            }
        });
    }

    /**
     * The single place that changes a row's state, and it refreshes only that row; index must be
     * 0..3.
     */
    private void notifyStepState(int index, int state) {
        mStepList.get(index).state = state;
        mAdapter.notifyItemChanged(index);
    }

    //跳转下一页面
    private void gotoNextActivity() {
        EActivityStartHelper.build(mActivity, ReplaceSceneActivity.class)
                .withParcelable(FLAG_DEV_ORG, mDevOrg)
                .withParcelable(FLAG_DEV_NEW, mDevNew)
                .navigation();
    }

    //替换地址逻辑
    private void replaceAddr() {
        // Cleared before each attempt so that onDestroy deletes the original only when an attempt
        // succeeds.
        mAddrReplaceSucc = false;
        notifyStepState(0, ReplaceStepBean.STATE_DOING);
        // Sent through the original device's heartbeat entry; onExe asks the new device, by did,
        // to take the original's short address.
        BLEHeartBeatTaskHelper.send(mDevOrg, null, new BLEHeartBeatTaskHelper.Callback() {
            @Override
            public boolean onExe() {
                return BLEFastconHelper.getInstance().controlSetShortAddr(mDevNew.did, mDevOrg.addr);
            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    // On success the new record inherits address, ignore, audioEditFlag and name
                    // from the original and is saved, so later steps reach it at the original's
                    // address.
                    mAddrReplaceSucc = true;
                    mDevNew.addr = mDevOrg.addr;
                    mDevNew.ignore = mDevOrg.ignore;
                    mDevNew.audioEditFlag = mDevOrg.audioEditFlag;
                    mDevNew.name = mDevOrg.name;
                    StorageHelper.devUpdate(mDevNew, true);

                    notifyStepState(0, ReplaceStepBean.STATE_DONE);

                    replaceRoom();
                } else {
                    // The chain stops here; the retry button restarts from this step.
                    notifyStepState(0, ReplaceStepBean.STATE_FAIL);
                }
            }
        });
    }

    //替换房间
    private void replaceRoom() {
        // Later rows are reset to INIT so that a retry from here clears their earlier done or
        // failed look before they run again.
        notifyStepState(1, ReplaceStepBean.STATE_DOING);
        notifyStepState(2, ReplaceStepBean.STATE_INIT);
        notifyStepState(3, ReplaceStepBean.STATE_INIT);

        BLEHeartBeatTaskHelper.send(mDevNew, null, new BLEHeartBeatTaskHelper.Callback() {
            @Override
            public boolean onExe() {
                // By now mDevNew.addr holds the original's address, so the room's group address is
                // set on the device at that address.
                return BLEFastconHelper.getInstance().controlSetGroupAddr(mDevNew.addr, mDevOrg.roomId);
            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    // The old room id is kept so that NewFixedGroupHelper is told the device moved
                    // from roomIdOld to the original's room.
                    int roomIdOld = mDevNew.roomId;
                    mDevNew.roomId = mDevOrg.roomId;
                    StorageHelper.devUpdate(mDevNew, true);

                    NewFixedGroupHelper.refreshRoomGroupAdd(mDevNew, roomIdOld, mDevNew.roomId);

                    notifyStepState(1, ReplaceStepBean.STATE_DONE);
                } else {
                    notifyStepState(1, ReplaceStepBean.STATE_FAIL);
                }

                // Called on both outcomes, so a room failure still lets the group and parameter
                // steps run.
                replaceGroup();
            }
        });
    }

    //替换组
    private void replaceGroup() {
        notifyStepState(2, ReplaceStepBean.STATE_DOING);
        notifyStepState(3, ReplaceStepBean.STATE_INIT);

        BLEHeartBeatTaskHelper.sendNorHeartbeat(null, new BLEHeartBeatTaskHelper.Callback() {
            @Override
            public boolean onExe() {
                // ret is never set to false, so this step reports done once the loop completes.
                boolean ret = true;
                List<FixedGroupInfo> infoList = StorageHelper.groupQueryAll();
                for (FixedGroupInfo groupInfo : infoList) {
                    if (NewFixedGroupHelper.isRoomGroup(groupInfo)) {
                        continue;//房间组
                    }
                    ArrayList<DeviceInfo> devInfos = NewFixedGroupHelper.getContainDevList(groupInfo);

                    // Case one: the group already lists the new device. The address array holds
                    // the members, with the new device at its pre-swap address mNewAddr. One did
                    // is then removed: the original's if it is listed, otherwise the new device's.
                    // mNewAddr is passed as the single group address.
                    if (groupInfo.containDidList.contains(mDevNew.did)) {//包含已经添加的设备了 只用删除旧的原始地址
                        int[] oldAddrs = new int[devInfos.size()];
                        for (int i = 0; i < devInfos.size(); i++) {
                            if (mDevNew.did.equals(devInfos.get(i).did)) {
                                oldAddrs[i] = mNewAddr;//老组里面原始地址改成新的地址
                            } else {
                                oldAddrs[i] = devInfos.get(i).addr;
                            }
                        }
                        if (groupInfo.containDidList.contains(mDevOrg.did)) {
                            groupInfo.containDidList.remove(mDevOrg.did);
                        } else {
                            groupInfo.containDidList.remove(mDevNew.did);
                        }
                        int[] groupAddrs = new int[]{mNewAddr};
                        // The returned time is a wait in milliseconds before the next group
                        // command; zero or negative skips the wait.
                        int time = BLSBleLight.removeFixGroupWithGroupId(groupInfo.fixedId, groupAddrs, oldAddrs);
                        if (time > 0) {
                            SystemClock.sleep(time);
                        }

                    } else if (groupInfo.containDidList.contains(mDevOrg.did)) {
                        groupInfo.containDidList.remove(mDevOrg.did);
                        groupInfo.containDidList.add(mDevNew.did);

                        int[] newAddrs = new int[devInfos.size()];
                        for (int i = 0; i < devInfos.size(); i++) {
                            if (mDevNew.did.equals(devInfos.get(i).did)) {
                                newAddrs[i] = mNewAddr;//老组里面原始地址改成新的地址
                            } else {
                                newAddrs[i] = devInfos.get(i).addr;
                            }
                        }
                        int time = BLSBleLight.generateFixedGroupWithGroupId(groupInfo.fixedId, newAddrs);
                        if (time > 0) {
                            SystemClock.sleep(time);
                        }
                    }
                    // Every non-room group is saved, including ones that matched neither case and
                    // were left unchanged.
                    StorageHelper.groupCreateOrUpdate(groupInfo);

                }
                return ret;
            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    notifyStepState(2, ReplaceStepBean.STATE_DONE);

                } else {
                    notifyStepState(2, ReplaceStepBean.STATE_FAIL);
                }

                // Runs whatever the group result, as in the room step.
                replaceParamSetting();
            }
        });
    }

    //替换参数设置
    private void replaceParamSetting() {
        notifyStepState(3, ReplaceStepBean.STATE_DOING);

        BLEHeartBeatTaskHelper.sendNorHeartbeat(null, new BLEHeartBeatTaskHelper.Callback() {
            @Override
            public boolean onExe() {
                // This first parse reads the new device's own extended info, before it is
                // overwritten below.
                DevExtendInfoBean infoBean = mDevNew.parseExtendInfo();

                //主备灯
                if (infoBean.group != null) {
                    // Each command here is sent five times, 300 ms apart. main % 256 keeps the
                    // value to one byte, e.g. 300 becomes 44. This first main-light command uses
                    // the pre-swap mNewAddr with false as its first flag; the later one uses
                    // mDevNew.addr with true.
                    for (int i = 0; i < 5; i++) {
                        BLEFastconHelper.getInstance().controlSetGroupMainDev(mNewAddr, infoBean.group.main % 256,
                                false, false, true);
                        SystemClock.sleep(300);
                    }
                }

                // From here the new device carries the original's extended info, which is saved
                // and re-parsed so that the dazzle, light and main-light settings sent below are
                // the original's.
                mDevNew.extendInfo = mDevOrg.extendInfo;
                StorageHelper.devUpdate(mDevNew, true);

                infoBean = mDevNew.parseExtendInfo();
                //跑马灯
                if (infoBean.lightDazzle != null) {
                    // dazzleMode builds one payload from the original's bead settings, which is
                    // then sent five times to the new device's address.
                    String tempBase64 = BLELightDazzleHelper.dazzleMode(false, infoBean.lightDazzle.beads_type,
                            infoBean.lightDazzle.beads_speed, infoBean.lightDazzle.beads_number, infoBean.lightDazzle.ic_type, infoBean.lightDazzle.beads_sort);
                    for (int i = 0; i < 5; i++) {
                        BLSBleLight.controlWithDevice(mDevNew.addr, tempBase64);
                        SystemClock.sleep(300);
                    }
                }

                //灯使用相关
                if (infoBean.light != null) {
                    // Each of the five rounds sends the child lock, slow rise and power-cut
                    // settings with 300 ms after each command, about 4.5 s in all.
                    for (int i = 0; i < 5; i++) {
                        //童锁
                        BLEFastconHelper.getInstance().controlLightCfgLock(0, mDevNew.addr, infoBean.light.config_lock > 0, false, true);
                        SystemClock.sleep(300);
                        //开关灯设置
                        BLEFastconHelper.getInstance().controlLightSlowRise(0, 0, mDevNew.addr, infoBean.light.slow_rise, false, true);
                        SystemClock.sleep(300);
                        //断电重启
                        BLEFastconHelper.getInstance().controlLightPwrCut(0, mDevNew.addr, infoBean.light.pwr_cut, false, true);
                        SystemClock.sleep(300);
                    }
                }

                //主备灯
                if (infoBean.group != null) {
                    for (int i = 0; i < 5; i++) {
                        BLEFastconHelper.getInstance().controlSetGroupMainDev(mDevNew.addr, infoBean.group.main % 256,
                                true, false, true);
                        SystemClock.sleep(300);
                    }
                }
                // onExe always returns true here.
                return true;
            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    notifyStepState(3, ReplaceStepBean.STATE_DONE);
                } else {
                    notifyStepState(3, ReplaceStepBean.STATE_FAIL);
                }
                // Next is shown whatever the outcome of this last step.
                mTvNext.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Renders each ReplaceStepBean. Every state case sets all the view attributes, because rows
     * are recycled and must not keep a previous state's look.
     */
    class MyAdapter extends EBaseRecyclerAdapter<ReplaceStepBean> {

        public MyAdapter() {
            super(mStepList, R.layout.item_dev_replace);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int p) {
            super.onBindViewHolder(holder, p);
            // Reads the item at the holder's current adapter position rather than p.
            ReplaceStepBean bean = getItem(holder.getAdapterPosition());

            holder.setText(R.id.tv_name, bean.name);
            holder.setText(R.id.tv_room, bean.val);

            // The value text is hidden for a null or empty val, as in the group and parameter
            // rows.
            holder.setVisible(R.id.tv_room, !TextUtils.isEmpty(bean.val));

            switch (bean.state) {
                case ReplaceStepBean.STATE_INIT:
                    holder.setText(R.id.tv_state, null);
                    holder.setVisible(R.id.tv_state, false);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_select, 0);
                    holder.setBackgroundRes(R.id.tv_state, 0);
                    holder.setVisible(R.id.progress_bar, false);
                    holder.setOnClickListener(R.id.tv_state, null);

                    break;
                // Running: the state view is hidden and the progress bar shown.
                case ReplaceStepBean.STATE_DOING:
                    holder.setText(R.id.tv_state, null);
                    holder.setVisible(R.id.tv_state, false);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_select, 0);
                    holder.setBackgroundRes(R.id.tv_state, 0);
                    holder.setVisible(R.id.progress_bar, true);
                    holder.setOnClickListener(R.id.tv_state, null);

                    break;
                // Done: the state view shows the icon_select drawable, with no progress bar.
                case ReplaceStepBean.STATE_DONE:
                    holder.setText(R.id.tv_state, null);
                    holder.setVisible(R.id.tv_state, true);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, R.mipmap.icon_select, 0);
                    holder.setBackgroundRes(R.id.tv_state, 0);
                    holder.setVisible(R.id.progress_bar, false);
                    holder.setOnClickListener(R.id.tv_state, null);
                    break;
                // Failed: the state view becomes a yellow retry button.
                case ReplaceStepBean.STATE_FAIL:
                    holder.setText(R.id.tv_state, R.string.common_retry);
                    holder.setVisible(R.id.tv_state, true);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, 0, 0);
                    holder.setBackgroundRes(R.id.tv_state, R.drawable.shape_bg_yellow_round_200);
                    holder.setVisible(R.id.progress_bar, false);
                    holder.setOnClickListener(R.id.tv_state, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            // Position is read at click time and 0..3 map to the step methods.
                            // Each re-run continues through the later steps, because their
                            // callbacks chain onward.
                            int position = holder.getAdapterPosition();
                            switch (position) {
                                case 0:
                                    replaceAddr();
                                    break;
                                case 1:
                                    replaceRoom();
                                    break;
                                case 2:
                                    replaceGroup();
                                    break;
                                case 3:
                                    replaceParamSetting();
                                    break;
                            }
                        }
                    });
            }
        }
    }

}
