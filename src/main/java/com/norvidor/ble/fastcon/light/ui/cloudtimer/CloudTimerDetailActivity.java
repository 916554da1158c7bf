/*
 * Lets the user create or edit one gateway timer by choosing its time, the device, group or scene
 * it acts on, and its name, then saving it to the gateway. initData reads the gateway, the timer
 * being edited and the gateway's existing timers from the launching intent, and a missing timer
 * means create mode. Row clicks open CloudTimerSelectExeActivity or CloudTimerTimeActivity for a
 * result, and onActivityResult swaps in the returned timer and redraws it through refreshView.
 * setTimer sends smart pad gateways the whole rebuilt timer list through DataUploadHelper, and
 * other gateways just this timer through GatewayTimerHelper, closing the screen on success.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEGWTimerInfo;
import cn.com.broadlink.blelight.bean.BLEGWTimerSetResult;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.helper.GatewayTimerHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudTimerConvertHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.DevConvertHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CloudTimerDetailActivity extends ETitleActivity {
    /**
     * Intent extra keys shared with the child screens, which receive the timer and gateway under
     * the same keys and return the edited timer under FLAG_TIMER.
     */
    public static final String                FLAG_DEV        = "FLAG_DEV";
    public static final String                FLAG_NAME       = "FLAG_NAME";
    public static final String                FLAG_TIMER      = "FLAG_TIMER";
    public static final String                FLAG_TIMER_LIST = "FLAG_TIMER_LIST";
    /**
     * The timer being edited; each accepted child result replaces this object as a whole, so the
     * screen keeps no other reference to it.
     */
    private             CloudTimerBean        mTimerBean;
    private             DeviceInfo            mGateway;
    private             ImageView             mIvRight;
    private             TextView              mTvTime;
    private             TextView              mTvRepeat;
    private             LinearLayout          mLlAdd;
    private             ImageView             mIvExeIcon;
    private             TextView              mTvExeName;
    private             TextView              mTvExeVal;
    private             ImageView             mIvExeRight;
    private             RelativeLayout        mRlExeContent;
    private             TextView              mTvName;
    private             TextView              mTvState;
    private             TextView              mTvRoom;
    private             TextView              mTvSave;
    private             RelativeLayout        mRlTime;
    private             LinearLayout          mLlName;
    /**
     * The gateway's current timers; only the smart pad save path reads it, iterating it to rebuild
     * the full list, so callers must pass it for smart pad gateways.
     */
    private ArrayList<CloudTimerBean> mTimerList;
    private             RelativeLayout        mRlTimeInside;
    private             LinearLayout          mLlAddTime;
    /**
     * True when no timer arrived in the intent; it picks the title, whether the add-time prompt
     * shows, and addTimer versus modifyTimer on save.
     */
    private             boolean               mIsNew          = false;
    private             BLProgressDialog      mProgressDialog;

    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the BLSBleLight timer callback when the screen goes away.
        BLSBleLight.setOnTimerCallback(null);
    }

    @Override
    protected void initData() {
        mGateway = getIntent().getParcelableExtra(FLAG_DEV);
        mTimerBean = getIntent().getParcelableExtra(FLAG_TIMER);
        mTimerList = getIntent().getParcelableArrayListExtra(FLAG_TIMER_LIST);
        // No timer extra means create mode, so a fresh bean is built with a default name unless
        // FLAG_NAME supplies one.
        if (mTimerBean == null) {
            mIsNew = true;
            mTimerBean = new CloudTimerBean();
            String name = getIntent().getStringExtra(FLAG_NAME);
            mTimerBean.name = (name == null ? getString(R.string.device_fun_timer) : name);
            // Smart pad saves rewrite the whole list and match edits by id, so a new timer needs
            // an id at once; thread CPU time modulo 100000 keeps it in 0..99999, e.g. 1234567 ms
            // gives 34567.
            if (BLEFastconHelper.isSmartPad(mGateway.getType())) {
                int tempId = (int) (SystemClock.currentThreadTimeMillis() % 100000);
                mTimerBean.id = tempId;
            }
        }
    }

    /**
     * Despite its name, this reports whether no execution target is set: true only when there is
     * no payload and both sceneId and groupId are 0, which shows the add prompt and blocks saving.
     */
    private boolean isTimeEmpty() {
        return mTimerBean.payload == null
                && mTimerBean.sceneId == 0
                && mTimerBean.groupId == 0;
    }

    @Override
    protected void initView() {
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvRepeat = (TextView) findViewById(R.id.tv_repeat);
        mLlAdd = (LinearLayout) findViewById(R.id.ll_add);
        mRlExeContent = (RelativeLayout) findViewById(R.id.rl_exe_content);
        mIvExeIcon = (ImageView) findViewById(R.id.iv_exe_icon);
        mIvExeRight = (ImageView) findViewById(R.id.iv_exe_right);
        mTvExeName = (TextView) findViewById(R.id.tv_exe_name);
        mTvExeVal = (TextView) findViewById(R.id.tv_exe_val);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mRlTime = (RelativeLayout) findViewById(R.id.rl_time);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvState = (TextView) findViewById(R.id.tv_state);
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mLlName = (LinearLayout) findViewById(R.id.rl_content);
        mLlAddTime = (LinearLayout) findViewById(R.id.ll_add_time);
        mRlTimeInside = (RelativeLayout) findViewById(R.id.rl_time_inside);
        // The name row's label is fixed; the timer's own name is shown in mTvState by refreshView.
        mTvName.setText(R.string.gateway_timer_name);

        mProgressDialog =  BLProgressDialog.createDialog(mActivity);

        // In create mode the add-time prompt replaces the time row; setTimer treats that prompt
        // still being visible as "no time chosen yet".
        if (mIsNew) {
            setTitle(R.string.gateway_timer_add);
            mLlAddTime.setVisibility(View.VISIBLE);
            mRlTimeInside.setVisibility(View.GONE);
        } else {
            setTitle(R.string.device_fun_timer);
            mLlAddTime.setVisibility(View.GONE);
            mRlTimeInside.setVisibility(View.VISIBLE);
        }
        refreshView();
    }

    /**
     * Redraws the target, name, time and repeat rows from mTimerBean; called at start and after
     * each child result.
     */
    private void refreshView() {
        if (isTimeEmpty()) {
            mLlAdd.setVisibility(View.VISIBLE);
            mRlExeContent.setVisibility(View.GONE);
        } else {
            mLlAdd.setVisibility(View.GONE);
            mRlExeContent.setVisibility(View.VISIBLE);

            // The room label is shown only when roomId resolves to a stored room, so an unknown id
            // just hides it.
            RoomInfo roomInfo = StorageHelper.roomQueryById(mActivity, mTimerBean.roomId);
            if (roomInfo != null) {
                mTvRoom.setVisibility(View.VISIBLE);
                mTvRoom.setText(roomInfo.getName());
            } else {
                mTvRoom.setVisibility(View.GONE);
            }

            // Types 0, 1 and 2 resolve the target's current name from local data; when the lookup
            // fails the timer's stored name is shown, and an empty timer name is filled from the
            // target so later saves carry it.
            switch (mTimerBean.type) {
                case 0: // device
                    // Devices are found by their address in the control helper, not by a stored
                    // row id.
                    DeviceInfo device = BLEControlHelper.getInstance().getDevByAddr(mTimerBean.devAddr);
                    if (device != null) {
                        mTvExeName.setText(device.name);
                        if (TextUtils.isEmpty(mTimerBean.name)) {
                            mTimerBean.name = device.name;
                        }
                    } else {
                        mTvExeName.setText(mTimerBean.name);
                    }
                    // The command summary comes from the timer's own data, so it shows even if the
                    // device lookup fails.
                    mTvExeVal.setText(mTimerBean.parseCmdDesc());
                break;
                case 1: // group
                    FixedGroupInfo groupInfo = StorageHelper.groupQueryById(mTimerBean.groupId);
                    if (groupInfo != null) {
                        mTvExeName.setText(groupInfo.name);
                        if (TextUtils.isEmpty(mTimerBean.name)) {
                            mTimerBean.name = groupInfo.name;
                        }
                    } else {
                        mTvExeName.setText(mTimerBean.name);
                    }
                    mTvExeVal.setText(mTimerBean.parseCmdDesc());
                break;
                case 2: // scene
                    // Scenes carry no command value, so the value text is cleared.
                    RoomSceneInfo sceneInfo = StorageHelper.queryRoomSceneById(mTimerBean.sceneId);
                    if (sceneInfo != null) {
                        mTvExeName.setText(sceneInfo.name);
                        if (TextUtils.isEmpty(mTimerBean.name)) {
                            mTimerBean.name = sceneInfo.name;
                        }
                    } else {
                        mTvExeName.setText(mTimerBean.name);
                    }
                    mTvExeVal.setText("");

                break;
                default:
                    break;
            }
        }
        // These three rows are set on every redraw, whether or not a target exists, so a renamed
        // or retimed timer always shows current values.
        mTvState.setText(mTimerBean.name);
        mTvTime.setText(mTimerBean.parseTime());
        mTvRepeat.setText(mTimerBean.parseWeek());

        // Type 3 has no name lookup above but gets its fixed icon here; types 0 and 1 prefer the
        // timer's own icon when positive.
        switch (mTimerBean.type) {
            case 0:
                mIvExeIcon.setImageResource(mTimerBean.icon > 0 ? mTimerBean.icon
                        : R.mipmap.icon_type_bulb);
                mIvExeIcon.setBackgroundResource(0);
                break;
            case 1:
                mIvExeIcon.setImageResource(mTimerBean.icon > 0 ? mTimerBean.icon : getGroupIcon());
                mIvExeIcon.setBackgroundResource(0);
                break;
            case 3:
                mIvExeIcon.setImageResource(R.mipmap.icon_gateway_cycle_mde);
                mIvExeIcon.setBackgroundResource(0);

                break;
            case 2:
                // Only a custom scene icon gets the circular background; otherwise the default
                // scene tab icon is used.
                if (mTimerBean.icon > 0) {
                    mIvExeIcon.setImageResource(mTimerBean.icon);
                    mIvExeIcon.setBackgroundResource(R.drawable.shape_circle_scene_3);
                } else {
                    mIvExeIcon.setImageResource(R.mipmap.tab_scene);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps groupKind 1 to the light cluster icon, 2 to the curtain icon, and any other value to
     * the generic group icon.
     */
    private int getGroupIcon() {
        if (mTimerBean.groupKind == 1) {
            return R.mipmap.icon_device_cluster_light;
        } else if (mTimerBean.groupKind == 2) {
            return R.mipmap.icon_device_cluster_curtains;
        } else {
            return R.mipmap.icon_group;
        }
    }

    @Override
    protected void setListener() {
        mTvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                setTimer();
            }
        });
        mLlAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Request 111 picks a target when none exists, 112 edits the current one;
                // onActivityResult handles both the same way.
                EActivityStartHelper.build(mActivity, CloudTimerSelectExeActivity.class)
                        .withParcelable(FLAG_TIMER, mTimerBean)
                        .withParcelable(FLAG_DEV, mGateway)
                        .navigation(111);
            }
        });
        mRlExeContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, CloudTimerSelectExeActivity.class)
                        .withParcelable(FLAG_TIMER, mTimerBean)
                        .withParcelable(FLAG_DEV, mGateway)
                        .navigation(112);
            }
        });
        mRlTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Request 113 is the time picker, the only code that also clears the add-time
                // prompt on return.
                EActivityStartHelper.build(mActivity, CloudTimerTimeActivity.class)
                        .withParcelable(FLAG_TIMER, mTimerBean)
                        .navigation(113);
            }
        });
        mLlName.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The editor is given 32 as its limit, and the callback below checks the same
                // bound in UTF-8 bytes.
                EEditAlert.show(mActivity, getString(R.string.common_change_name), mTimerBean.name, 32, "",
                        new SimpleCallback<String>() {
                            @Override
                            public boolean onCallback(String s) {
                                final String nValue = s;
                                // An empty name is refused with a toast and false is returned,
                                // leaving the old name in place.
                                if (TextUtils.isEmpty(nValue)) {
                                    EToastUtils.show(getString(R.string.toast_name_null));
                                    return false;
                                } else {
                                    // The limit counts encoded bytes, not characters: 32 ASCII
                                    // letters pass, but 11 three-byte CJK characters make 33 bytes
                                    // and are refused.
                                    int lenUnicode = nValue.getBytes(StandardCharsets.UTF_8).length;
                                    ELogUtils.i("jyq_cloud_timer", "name len: " + lenUnicode);
                                    if(lenUnicode > 32){
                                        EToastUtils.show(getString(R.string.gateway_timer_name_long));
                                        return false;
                                    }
                                }
                                // The accepted name is stored on the bean and shown at once; it is
                                // only sent to the gateway by a later save.
                                mTimerBean.name = nValue;
                                mTvState.setText(mTimerBean.name);
                                return true;
                            }
                        });
            }
        });

    }

    private void setTimer() {
        // Saving needs both a chosen time and a target; each check shows its own toast and returns
        // before anything is sent.
        if(mLlAddTime.getVisibility() == View.VISIBLE){
            EToastUtils.show(getString(R.string.gateway_timer_error_date_empty));
            return;
        }

        if(isTimeEmpty()){
            EToastUtils.show(getString(R.string.gateway_timer_error_no_execution));
            return;
        }

        // A new dialog is built for each save, replacing the one made in initView.
        mProgressDialog =  BLProgressDialog.createDialog(mActivity);

        mProgressDialog.show();

        // Result handler for non smart pad gateways: success needs status 0 and a non-null id
        // list, and any other result shows an error text built from the status and message.
        cn.com.broadlink.blelight.bean.SimpleCallback<BLEGWTimerSetResult> timerCallback = new cn.com.broadlink.blelight.bean.SimpleCallback<BLEGWTimerSetResult>() {
            @Override
            public void onCallback(BLEGWTimerSetResult timerSetResult) {
                mProgressDialog.dismiss();
                if (timerSetResult.status == 0 && timerSetResult.idlist != null) {
                    EToastUtils.showSuccess();
                    back();
                } else {
                    EToastUtils.show(EAppUtils.getErrStr(timerSetResult.status, timerSetResult.msg));
                }
            }
        };

        // Every save marks the timer enabled, whatever state it arrived with.
        mTimerBean.enable = true;

        // Smart pad gateways take the whole timer list in one upload, so the list is rebuilt from
        // mTimerList in its existing order.
        if (BLEFastconHelper.isSmartPad(mGateway.getType())) {
            List<BLEGWTimerInfo> list = new ArrayList<>();
            // In create mode all existing timers are kept and the new one is appended last.
            if (mIsNew) {
                for (CloudTimerBean timer: mTimerList) {
                    list.add(CloudTimerConvertHelper.app2Sdk(timer));
                }
                list.add(CloudTimerConvertHelper.app2Sdk(mTimerBean));
            } else {
                for (CloudTimerBean timer: mTimerList) {
                    if (timer.id == mTimerBean.id) {
                        list.add(CloudTimerConvertHelper.app2Sdk(mTimerBean));
                    } else {
                        list.add(CloudTimerConvertHelper.app2Sdk(timer));
                    }
                }
            }
            // The upload reports a plain Boolean; on success the data is also pushed to the cloud
            // before the screen closes, and on failure a fixed error message is shown.
            DataUploadHelper.getInstance().uploadTimer2SmartPad(mGateway, list, new SimpleCallback<Boolean>(){
                @Override
                public boolean onCallback(Boolean uploadResult) {
                    mProgressDialog.dismiss();
                    if (uploadResult) {
                        EToastUtils.showSuccess();

                        // 上传并更新云端
                        DataUploadHelper.getInstance().uploadToCloud();

                        back();
                    } else {
                        EToastUtils.show(R.string.common_error_3001);
                    }
                    return false;
                }
            });
        } else {
            // Other gateways take one timer per call, converted to SDK types; the result arrives
            // in timerCallback above.
            if (mIsNew) {
                GatewayTimerHelper.addTimer(DevConvertHelper.appDev2SdkDev(mGateway), CloudTimerConvertHelper.app2Sdk(mTimerBean), timerCallback);
            } else {
                GatewayTimerHelper.modifyTimer(DevConvertHelper.appDev2SdkDev(mGateway), CloudTimerConvertHelper.app2Sdk(mTimerBean), timerCallback);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result with data replaces the timer; a cancelled child screen leaves
        // the current edits as they were.
        if (data != null && resultCode == RESULT_OK) {
            mTimerBean = data.getParcelableExtra(FLAG_TIMER);
            refreshView();
            // Returning from the time picker means a time now exists, so the real time row
            // replaces the add-time prompt and the first check in setTimer passes.
            if (requestCode == 113) {
                mLlAddTime.setVisibility(View.GONE);
                mRlTimeInside.setVisibility(View.VISIBLE);
            }
        }
    }
}
