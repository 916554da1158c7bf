/*
 * Sorts the lights of one group into eight slots by their short address, and moves a light into
 * the selected slot by giving it a new short address over BLE. reloadData fills the group and
 * all-device lists from storage. refreshView rebuilds each slot's device list and the two device
 * lists under the slot grid, and the adapters draw from those shared lists. Tapping an unplaced
 * light picks a free address for the selected slot and runs SetDevAddrTask. The task sends the
 * address and waits for a heartbeat from it, and a progress dialog lets the user accept or retry
 * after a timeout.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.AudioItemBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DevGrooveEditActivity extends ETitleActivity {

    /**
     * Intent extra key holding the FixedGroupInfo parcelable whose lights are edited.
     */
    public final static String      FLAG_GROUP   = "FLAG_GROUP";
    private             RecyclerView      mRvGroove;
    private             RecyclerView      mRvCurrent;
    private             RecyclerView      mRvOthers;
    private             RelativeLayout    mRlSingle;
    private             TextView          mTvSingle;
    private             RelativeLayout    mRlMulti;
    private             TextView          mTvMulti;
    private             LinearLayout      mNsvGroove;
    private             ELightProgressDialog   mProgressDialog;

    /**
     * The eight slots in grid order; refreshView refills each item's devList.
     */
    private List<AudioItemBean> mAudioList           = new ArrayList<>();
    /**
     * Backing list of mCurrentAdapter: lights already placed in the selected slot.
     */
    private List<DeviceInfo>    mCurrentAudioDevList = new ArrayList<>();
    /**
     * Backing list of mOtherAdapter: unplaced lights (audioEditFlag 0) that support an address
     * change.
     */
    private List<DeviceInfo>    mOtherAudioDevList   = new ArrayList<>();

    private AudioDeviceAdapter           mCurrentAdapter;
    private AudioDeviceAdapter           mOtherAdapter;
    private MyAdapter                    mAdapter;

    private FixedGroupInfo        mGroupInfo;
    /**
     * Lights of the edited group; only these are shown and sorted into slots.
     */
    private ArrayList<DeviceInfo> mDevListInRoom = new ArrayList<>();
    /**
     * Every device from devQueryAll, so isAddrUsed also checks a candidate address against devices
     * outside the group.
     */
    private ArrayList<DeviceInfo> mDevAll        = new ArrayList<>();

    /**
     * The heartbeat callback sets this when the device answers from its new address, and
     * SetDevAddrTask polls it on its worker thread, hence volatile.
     */
    private volatile boolean     mIsOk        = false;
    /**
     * Light currently being moved; doAssignDeviceAddr overwrites its addr with the new address
     * before the task runs.
     */
    private          DeviceInfo  mDevInfo     = null;
    /**
     * True from onPreExecute to onPostExecute of SetDevAddrTask; while set, it blocks a second
     * assignment and slot changes.
     */
    private volatile boolean     mAsyncTaskFlag;
    /**
     * Click throttle for the add list; doOnClick clears it for 500 ms.
     */
    private boolean              mEnable      = true;

    /**
     * Frames per slot below address 256: 32 frames of 8 addresses span 0 to 255.
     */
    public static final int      FRAME_MAX = 32;
    /**
     * Frame limit for addresses above 256: 512 frames of 8 reach addresses up to 4095.
     */
    public static final int      FRAME_MAX_4096 = FRAME_MAX * 16;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_groove_edit;
    }

    @Override
    protected void initView() {
        setTitle(R.string.tab_groove);
        mRvGroove = (RecyclerView) findViewById(R.id.rv_groove);
        mRvCurrent = (RecyclerView) findViewById(R.id.rv_current);
        mRvOthers = (RecyclerView) findViewById(R.id.rv_others);
        mRlSingle = (RelativeLayout) findViewById(R.id.rl_single);
        mTvSingle = (TextView) findViewById(R.id.tv_single);
        mRlMulti = (RelativeLayout) findViewById(R.id.rl_multi);
        mTvMulti = (TextView) findViewById(R.id.tv_multi);
        mNsvGroove = (LinearLayout) findViewById(R.id.ll_dev);

        mAdapter = new MyAdapter();
        // Eight columns put all eight slots in one row.
        mRvGroove.setLayoutManager(new GridLayoutManager(mActivity, 8));
        mRvGroove.setAdapter(mAdapter);

        mCurrentAdapter = new AudioDeviceAdapter(mCurrentAudioDevList, true);
        mRvCurrent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvCurrent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mCurrentAudioDevList, false, getResources().getColor(R.color.theme_normal), 1, 0, 15, 0));
        mRvCurrent.setAdapter(mCurrentAdapter);

        mOtherAdapter = new AudioDeviceAdapter(mOtherAudioDevList, false);
        mRvOthers.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvOthers.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mOtherAudioDevList, true, false, Color.BLACK, 1, 0, 0, 0));
        mRvOthers.setAdapter(mOtherAdapter);

        mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Accepts the move although no heartbeat arrived: the light keeps the new address
                // already set on mDevInfo and is marked as placed.
                mProgressDialog.dismiss();
                mDevInfo.audioEditFlag = 1;
                StorageHelper.devUpdate(mDevInfo);
                reloadData();
                refreshView();
            }
        }, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Retries the whole send-and-wait cycle with the same new address.
                mProgressDialog.dismiss();
                new SetDevAddrTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        // Not cancelable, so the dialog closes only through the task or its two actions.
        mProgressDialog.setCancelable(false);
        refreshMode(StorageHelper.readGrooveStyle());
    }

    /**
     * Marks the chosen style with a check icon. Single style hides the slot grid and device panel,
     * and when StorageHelper.isPhoneB() is true both stay hidden in either style.
     */
    private void refreshMode(boolean isSingle) {
        mTvSingle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isSingle ? R.mipmap.icon_selected : 0, 0);
        mTvMulti.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isSingle ? 0 : R.mipmap.icon_selected, 0);
        if (StorageHelper.isPhoneB()) {
            mRvGroove.setVisibility(View.GONE);
            mNsvGroove.setVisibility(View.GONE);
        } else {
            mRvGroove.setVisibility(isSingle ? View.GONE : View.VISIBLE);
            mNsvGroove.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    protected void initData() {
        // Heartbeats report an address in mcuVer; a match with mDevInfo.addr, which already holds
        // the new address, confirms the move.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int mcuVer, int wifiVer, String str) {
                if (mcuVer == mDevInfo.addr) {
                    mIsOk = true;
                }
            }
        });
        mGroupInfo = getIntent().getParcelableExtra(FLAG_GROUP);
        mAudioList.clear();
        // Slot 0 is labeled lowest and slot 7 highest; the middle slots have no title.
        mAudioList.add(new AudioItemBean(getString(R.string.device_audio_lowest), R.mipmap.audio_1, R.mipmap.audio_pre_1));
        mAudioList.add(new AudioItemBean("", R.mipmap.audio_2, R.mipmap.audio_pre_2));
        mAudioList.add(new AudioItemBean("", R.mipmap.audio_3, R.mipmap.audio_pre_3));
        mAudioList.add(new AudioItemBean("", R.mipmap.audio_4, R.mipmap.audio_pre_4));
        mAudioList.add(new AudioItemBean("", R.mipmap.audio_5, R.mipmap.audio_pre_5));
        mAudioList.add(new AudioItemBean("", R.mipmap.audio_6, R.mipmap.audio_pre_6));
        mAudioList.add(new AudioItemBean("", R.mipmap.audio_7, R.mipmap.audio_pre_7));
        mAudioList.add(new AudioItemBean(getString(R.string.device_audio_highest), R.mipmap.audio_8, R.mipmap.audio_pre_8));
        refreshDataAndView();
    }

    private void refreshDataAndView() {
        reloadData();
        refreshView();
    }

    private void reloadData() {
        mDevListInRoom.clear();
        mDevAll.clear();
        if (NewFixedGroupHelper.isRoomGroup(mGroupInfo)) {
            // The low byte of fixedId selects the room. A low byte of 0 loads every light, any
            // other value loads that room; for example, fixedId 259 gives room 3.
            if (mGroupInfo.fixedId % 256 == 0) {
                StorageHelper.devQueryLightAll(mDevListInRoom);
            } else {
                StorageHelper.devLightQueryByRoom(mGroupInfo.fixedId % 256, mDevListInRoom);
            }
        } else {
            // Non-room groups replace the list with a copy of the group's contained devices.
            mDevListInRoom = new ArrayList<>(NewFixedGroupHelper.getContainDevList(mGroupInfo));
        }
        StorageHelper.devQueryAll(mDevAll);
    }

    private void refreshView() {
        // Slot lists are cleared first so repeated calls don't duplicate devices.
        for (AudioItemBean audioItem : mAudioList) {
            audioItem.devList.clear();
        }
        for (DeviceInfo devInfo : mDevListInRoom) {
            // The slot comes from addr % 8, shifted down by one with 0 wrapping to 7: addr 9 gives
            // 1 and slot 0, and addr 16 gives 0 and slot 7.
            if (devInfo.audioEditFlag == 1 && devInfo.supportChangeAddr()) {
                int index = devInfo.addr % 8;
                index = index == 0 ? 7 : index - 1;
                mAudioList.get(index).devList.add(devInfo);
            }
        }
        mCurrentAudioDevList.clear();
        mOtherAudioDevList.clear();
        // Falls back to slot 0 before the grid adapter exists.
        int index = mAdapter == null ? 0 : mAdapter.getCurrentIndex();
        mCurrentAudioDevList.addAll(mAudioList.get(index).devList);
        // Unplaced lights that can change address go to the add list whatever their current
        // address.
        for (DeviceInfo devInfo : mDevListInRoom) {
            int df = devInfo.addr % 8;
            if (devInfo.audioEditFlag == 0) {
                if (devInfo.supportChangeAddr())
                    mOtherAudioDevList.add(devInfo);
            }
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if (mCurrentAdapter != null)
            mCurrentAdapter.notifyDataSetChanged();
        if (mOtherAdapter != null)
            mOtherAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        setRightImgOnClickListener(R.mipmap.icon_help, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, DevGrooveEditHelpActivity.class).navigation();
            }
        });
        //remove
        mCurrentAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int subPosition) {
                mCurrentAdapter.getItem(position).audioEditFlag = 0;
                StorageHelper.devUpdate(mCurrentAdapter.getItem(position));
                refreshDataAndView();
            }
        });
        //add
        mOtherAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int subPosition) {
                doOnClick(position);
            }
        });

        // While an address task runs, slot taps are ignored, so the selected slot stays the one
        // being filled.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int subPosition) {
                if (mAsyncTaskFlag) {
                    ELogUtils.d("jyq_throttle", "doAssignDeviceAddr doing, skip this time.");
                    return;
                }
                mAdapter.setCurrentIndex(position);
                refreshView();
            }
        });

        mTvMulti.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The chosen style is saved, and initView reads it again the next time the screen
                // is built.
                StorageHelper.saveGrooveStyle(false);
                refreshMode(false);
            }
        });

        mTvSingle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                StorageHelper.saveGrooveStyle(true);
                refreshMode(true);
            }
        });
    }

    /**
     * Lets at most one add tap through per 500 ms. mEnable is cleared, the assignment starts for
     * the tapped light into the selected slot, and a one-shot Timer sets mEnable back on its own
     * thread and cancels itself.
     */
    private void doOnClick(int position) {
        if (mEnable) {
            mEnable = false;
            mDevInfo = mOtherAdapter.getItem(position);
            doAssignDeviceAddr(mAdapter.getCurrentIndex());
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mEnable = true;
                    timer.cancel();
                }
            };
            timer.schedule(task, 500);
        } else {
            ELogUtils.w("jyq_throttle", "click throttle throw out.");
        }
    }

    @Override
    protected void onPause() {
        // Stops, on a delay, the BLE receive service that SetDevAddrTask starts.
        super.onPause();
        // stop ble
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the heartbeat callback so it no longer refers to this activity.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Finds the first free address that refreshView will sort into slot source, then starts
     * SetDevAddrTask with it.
     */
    private void doAssignDeviceAddr(int source) {
        if (mAsyncTaskFlag) {
            ELogUtils.d("doAssignDeviceAddr already doing, skip this time.");
            return;
        }
        // The target remainder is source + 1, with 7 wrapping to 0, which inverts the slot rule in
        // refreshView: slot 0 needs addr % 8 == 1 and slot 7 needs addr % 8 == 0.
        int target                  = source == 7 ? 0 : source + 1;
        int newAddr                 = -1;
        // A device above 256 stays in the upper range, where frames 32 to 511 give addresses from
        // 256 + target to 4088 + target; otherwise frames 0 to 31 give addresses below 256.
        int maxFrames               = mDevInfo.addr > 256 ? FRAME_MAX_4096 : FRAME_MAX;
        int startFrame              = mDevInfo.addr > 256 ? FRAME_MAX: 0;
        // A slot already holding maxFrames devices is treated as full.
        if (mAudioList.get(source).devList.size() < maxFrames) {
            for (int i = startFrame; i < maxFrames; i++) {
                int addr = target + i * 8;
                int addrOff = addr % 256;
                // Low bytes 0 and 255 are skipped, so for target 0 the scan starts at 8 (or 264).
                // For example, source 2 gives target 3 and tries 3, 11, 19 and so on until one is
                // absent from mDevAll.
                if (addrOff > 0 && addrOff < 255 && !isAddrUsed(addr)) {
                    newAddr = addr;
                    break;
                }
            }
        }
        // With no free address, the user gets an alert and mDevInfo is left unchanged.
        if (newAddr < 0) {
            EAlertUtils.showSimpleDialog(getString(R.string.alert_device_move_max_fail), null);
            return;
        }
        // The new address is set in memory before sending; it goes to StorageHelper.devUpdate once
        // a heartbeat confirms it or the user accepts in the dialog.
        mDevInfo.addr = newAddr;
        ELogUtils.w("jyq_set_addr", "new addr: " + mDevInfo.addr);
        new SetDevAddrTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    /**
     * Linear scan of mDevAll; returns true if any listed device already uses addr.
     */
    private boolean isAddrUsed(int addr) {
        boolean flag = false;
        for (DeviceInfo deviceInfo : mDevAll) {
            if (deviceInfo.addr == addr) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Grid of the eight slots; currentIndex is the selected slot, which refreshView and doOnClick
     * read.
     */
    class MyAdapter extends EBaseRecyclerAdapter<AudioItemBean> {

        private volatile int currentIndex = 0;

        public MyAdapter() {
            super(mAudioList, R.layout.item_dev_audio);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_title, mBeans.get(position).title);
            // The selected slot shows icon and the others show iconNor; the count is the slot's
            // device total, for example (3).
            holder.setImageResource(R.id.iv_icon, currentIndex == position ? mBeans.get(position).icon : mBeans.get(position).iconNor);
            holder.setText(R.id.tv_cnt, String.format(Locale.ENGLISH, "(%d)", mBeans.get(position).devList.size()));
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }
    }

    /**
     * isCurrent picks the delete icon for placed lights and the add icon for the others.
     */
    class AudioDeviceAdapter extends EBaseRecyclerAdapter<DeviceInfo> {

        private final boolean isCurrent;

        public AudioDeviceAdapter(List<DeviceInfo> datas, boolean isCurrent) {
            super(datas, R.layout.item_audio_device);
            this.isCurrent = isCurrent;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, mBeans.get(position).name);
            holder.setImageResource(R.id.iv_state, isCurrent ? R.mipmap.icon_dev_del : R.mipmap.icon_dev_add_green);
        }
    }

    /**
     * Sends the new short address and waits for the device to confirm it with a heartbeat.
     */
    class SetDevAddrTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            // Resetting mIsOk here clears any confirmation from an earlier run before the new wait
            // begins.
            mIsOk = false;
            mAsyncTaskFlag = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BLSBleLight.startBleReceiveService();
            // send the new addr, up to 5 attempts.
            for (int i = 0; i < 5; i++) {
                boolean ret = BLEControlHelper.getInstance().controlSetShortAddr(mDevInfo.did, mDevInfo.addr);
                // A failed send ends the task with false, which closes the dialog without the fail
                // view.
                if (!ret) {
                    return false;
                }
                // wait for a heartbeat from the new addr.
                int count = 9;
                // Up to 9 polls of 100 ms, so about 0.9 s per attempt and about 4.5 s over five
                // attempts.
                while (count-- > 0) {
                    SystemClock.sleep(100);
                    if (mIsOk) {
                        // Confirmed: the light is marked placed, stored and the lists reloaded on
                        // this worker thread; the views are redrawn in onPostExecute.
                        mDevInfo.audioEditFlag = 1;
                        StorageHelper.devUpdate(mDevInfo);
                        reloadData();
                        return true;
                    }
                }
            }
            // If every attempt timed out, the task returns true with mIsOk false, which shows the
            // fail view.
            reloadData();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            // Cleared before the checks so new taps work even if the activity is gone.
            mAsyncTaskFlag = false;
            // UI updates are skipped once the activity is destroyed.
            if (mProgressDialog != null && mActivity != null && !mActivity.isDestroyed()) {
                if (ret) {
                    // On a timeout the dialog stays open with its fail view, so the user can
                    // accept or retry.
                    if (!mIsOk) {
                        mProgressDialog.showFailView(true);
                    } else {
                        mProgressDialog.dismiss();
                    }
                    refreshView();
                } else {
                    mProgressDialog.dismiss();
                    refreshView();
                }
            }
        }
    }

}
