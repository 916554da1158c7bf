/*
 * Lets the user set the power, mode, temperature and fan speed an air conditioner should take in a
 * scene, then either hands the resulting hex command back to the caller or writes it to the device
 * over BLE. initData reads the device, scene, panel button and optional starting command from the
 * intent, and initView depends on those fields. initView sizes the mode list and temperature range
 * from the device's ability value, then fills the controls from a command through
 * initViewBySceneCommand. The listeners edit one shared status object, which getCmd encodes.
 * SaveSceneTask and DeleteDevSceneTask send to the device and treat a heartbeat from its address,
 * flagged through isOk, as confirmation before touching local storage.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAcHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.Locale;

public class SceneContentAcActivity extends ETitleActivity {

    /**
     * Intent extra keys; FLAG_COMMAND also keys the hex command put in the result intent when the
     * activity runs in command mode.
     */
    public static final String      FLAG_DATA    = "FLAG_DATA";
    public static final String      FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    public static final String      FLAG_SCENE = "FLAG_SCENE";
    public static final String      FLAG_COMMAND = "FLAG_COMMAND";

    private DeviceInfo             mDevInfo;
    private RoomSceneInfo           mRoomSceneInfo;
    private DeviceSceneInfo         mPanelBtn;
    /**
     * Starting hex command from the intent, used only when mHasInitCommand is true; otherwise the
     * panel button's stored command seeds the controls.
     */
    private String                  mInitCommand;
    /**
     * When true, Next returns the encoded command to the caller with RESULT_OK instead of sending
     * it to the device, and the delete button is hidden.
     */
    private boolean                 mHasInitCommand;
    // created up front because initModeList writes to it before initViewBySceneCommand runs
    private BLEAcHelper.BLESceneAcStatus    mAcStatus = new BLEAcHelper.BLESceneAcStatus();

    /**
     * Static and rewritten by initContentByAbility and initTempLimit, so the range is shared by
     * every instance and holds whatever the last opened device set. The seek bar runs from 0 to
     * TEMP_MAX - TEMP_MIN, and its progress is an offset from TEMP_MIN.
     */
    public static int TEMP_MAX = 45;
    public static int TEMP_MIN = 16;

    /**
     * Parallel arrays: mModeNameArr[i] is the label for the protocol mode value mModeValueArr[i].
     * Both must keep the same length and order, or the mode picker maps positions to the wrong
     * values.
     */
    private String[] mModeNameArr;
    private int[] mModeValueArr;

    private TextView                mTvTip;
    private TextView                mTvNext;
    private TextView                mTvDelete;

    private LinearLayout            mLlPwr;
    private ImageView               mIvPwr;
    private LinearLayout            mLlParam;
    private TextView                mTvTemp;
    private SeekBar                 mSkTemp;
    private LinearLayout            mLlMode;
    private TextView                mTvMode;
    private LinearLayout mLlSpeed;
    private TextView              mTvSpeed;
    private RelativeLayout mRlTemp;

    /**
     * Set to true by the heartbeat callback when the device at mDevInfo.addr reports, reset by
     * each task's onPreExecute, and polled from the task's background thread; volatile makes the
     * callback's write visible there.
     */
    private volatile boolean isOk = false;

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_ac;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_dev_state));

        // The callback reads mDevInfo at call time, so it matches against whatever onResume last
        // loaded; only heartbeats from this device's address count as confirmation.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int mid, int type, String data) {
                if (mid == mDevInfo.addr) {
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Both tasks read mRoomSceneInfo.sceneId, so saving and deleting need FLAG_SCENE to have
        // been supplied.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mInitCommand = getIntent().getStringExtra(FLAG_COMMAND);
        mHasInitCommand = getIntent().getBooleanExtra("FLAG_FROM_COMMAND",false);
    }

    @Override
    protected void initView() {
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);

        mLlPwr = (LinearLayout) findViewById(R.id.ll_pwr);
        mIvPwr = (ImageView) findViewById(R.id.iv_pwr);
        mLlParam = (LinearLayout) findViewById(R.id.ll_param);
        mTvTemp = (TextView) findViewById(R.id.tv_temp);
        mSkTemp = (SeekBar) findViewById(R.id.sk_temp);
        mLlMode = (LinearLayout) findViewById(R.id.ll_mode);
        mTvMode = (TextView) findViewById(R.id.tv_mode);
        mLlSpeed = (LinearLayout) findViewById(R.id.ll_speed);
        mTvSpeed = (TextView) findViewById(R.id.tv_speed);
        mRlTemp = (RelativeLayout) findViewById(R.id.rl_temp);

        // mDevInfo must already be set by initData here, or this dereference fails.
        mTvTip.setText(getString(R.string.tip_scene_select_light_param, mDevInfo.name));

        initContentByAbility();

        // Command mode seeds the controls from the caller's command. Otherwise an existing panel
        // button seeds them from its saved command, and a new entry with no button starts from
        // defaults with nothing to delete.
        if(mHasInitCommand) {
            mTvDelete.setVisibility(View.GONE);
            initViewBySceneCommand(mInitCommand);

            // For a water air conditioner in command mode only power is edited, so the parameter
            // block stays hidden whatever power was decoded.
            if(BLEControlHelper.isWaterAc(mDevInfo)){
                mLlParam.setVisibility(View.GONE);
            }
        } else {
            if(mPanelBtn == null){
                mTvDelete.setVisibility(View.GONE);
                initViewBySceneCommand(null);
            } else {
                initViewBySceneCommand(mPanelBtn.command);
            }
        }
    }

    /**
     * For type 43919 the low nibble of the first ability value picks the mode list and the high
     * nibble the temperature range. For example, 0x26 gives mode code 6 (heat and fan) and
     * temperature code 2 (16 to 35, seek bar max 19). Any other type gets all five modes and 16 to
     * 45. This must run before initViewBySceneCommand, which reads mModeValueArr and TEMP_MIN.
     */
    private void initContentByAbility() {
        if(mDevInfo.getType() == 43919 ){
            int mode = mDevInfo.getVersionAbility1() & 0x0F;
            int temp = (mDevInfo.getVersionAbility1() & 0xF0) >> 4;
            initModeList(mode);
            initTempLimit(temp);
        } else {
            mModeNameArr = new String[]{
                    getString(R.string.device_ac_auto),
                    getString(R.string.device_ac_mode_hot),
                    getString(R.string.device_ac_mode_cold),
                    getString(R.string.device_ac_mode_wind),
                    getString(R.string.device_ac_mode_dewet)
            };
            mModeValueArr = new int[]{
                    0, 1, 2, 4, 8
            };
            TEMP_MIN = 16;
            TEMP_MAX = 45;
            mSkTemp.setMax(TEMP_MAX - TEMP_MIN);
        }
    }

    /**
     * Rebuilds mAcStatus from a hex command and refreshes every control from it. The mode set by
     * initModeList is carried over, so a single-mode device keeps it when the command supplies
     * none.
     */
    private void initViewBySceneCommand(String command){
        int fixedMode = mAcStatus.mode;
        mAcStatus = new BLEAcHelper.BLESceneAcStatus();
        mAcStatus.mode = fixedMode;
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: "+ command);

        byte[] bytes = EConvertUtils.hexStr2Bytes(command);
        // If no bytes are decoded, the status keeps its defaults (power off, speed 0, temperature
        // raised to TEMP_MIN below) and the mode fixed by initModeList (0 unless the device has one mode).
        if(bytes != null && bytes.length > 0) {
            // Six hex characters decode to three bytes, and for a water air conditioner in command
            // mode only the third byte is read, as power.
            if(mHasInitCommand && BLEControlHelper.isWaterAc(mDevInfo) && !TextUtils.isEmpty(command) && command.length() == 6){
                mAcStatus.pwr = bytes[2];
            } else if(!TextUtils.isEmpty(command) && command.length() == 8){
                mAcStatus.pwr = bytes[0] & 0xFF;
                mAcStatus.mode = bytes[1] & 0xFF;
                mAcStatus.temperature = bytes[2] & 0xFF;
                mAcStatus.speed = bytes[3] & 0xFF;
            } else {
                // Any other non-empty decode falls back to the first mode the device offers, for
                // example 1 (heat) for a heat-and-fan device.
                mAcStatus.mode = mModeValueArr[0];
            }
        }

        mIvPwr.setImageResource(mAcStatus.pwr == 0 ? R.mipmap.icon_switch_off : R.mipmap.icon_switch_on);
        mLlParam.setVisibility(mAcStatus.pwr == 0 ? View.GONE : View.VISIBLE);

        // Raised to TEMP_MIN so the seek bar progress, temperature minus TEMP_MIN, is not
        // negative; a decoded 10 with TEMP_MIN 16 shows as 16℃.
        mAcStatus.temperature = Math.max(mAcStatus.temperature, TEMP_MIN);
        mTvTemp.setText(String.format(Locale.ENGLISH, "%d℃", mAcStatus.temperature));
        mSkTemp.setProgress(mAcStatus.temperature - TEMP_MIN);
        mTvMode.setText(BLEAcHelper.getModeStr((byte) mAcStatus.mode));
        mTvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getModeImg((byte) mAcStatus.mode),0,0,0);
        mTvSpeed.setText(BLEAcHelper.getSpeedStr((byte) mAcStatus.speed));
        mTvSpeed.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getSpeedImg((byte) mAcStatus.speed),0,0,0);
    }

    @Override
    protected void setListener() {
        mLlMode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Preselects the entry whose value equals the current mode; if none matches, the
                // first entry is preselected.
                int index = 0;
                for(int i=0;i<mModeValueArr.length;i++){
                    if(mModeValueArr[i] == mAcStatus.mode){
                        index = i;
                        break;
                    }
                }
                BLListAlert.showAlert(mActivity, mModeNameArr, index, getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int position) {
                        // Stores the protocol value, not the list position; in the five-mode list,
                        // position 2 stores 2 and position 3 stores 4.
                        mAcStatus.mode = mModeValueArr[position];
                        mTvMode.setText(BLEAcHelper.getModeStr((byte) mAcStatus.mode));
                        mTvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getModeImg((byte) mAcStatus.mode),0,0,0);
                    }
                });

            }
        });
        mLlSpeed.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The speed value doubles as the list index, so positions 0 to 3 (auto, low,
                // medium, high) map directly to speed values 0 to 3.
                String[] mSpeedList = {
                        getString(R.string.device_ac_auto),
                        getString(R.string.device_ac_speed_low),
                        getString(R.string.device_ac_speed_medium),
                        getString(R.string.device_ac_speed_high)
                };
                BLListAlert.showAlert(mActivity, mSpeedList, mAcStatus.speed, getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int position) {
                        mAcStatus.speed = position;
                        mTvSpeed.setText(BLEAcHelper.getSpeedStr((byte) mAcStatus.speed));
                        mTvSpeed.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getSpeedImg((byte) mAcStatus.speed),0,0,0);
                    }
                });

            }
        });

        mIvPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Flips 0 to 1 and 1 to 0.
                mAcStatus.pwr = (mAcStatus.pwr + 1) % 2;
                mIvPwr.setImageResource(mAcStatus.pwr == 0 ? R.mipmap.icon_switch_off : R.mipmap.icon_switch_on);
                // Mirrors initView: a water air conditioner in command mode never shows the
                // parameter block.
                if(mHasInitCommand && BLEControlHelper.isWaterAc(mDevInfo)) {
                    mLlParam.setVisibility(View.GONE);
                }
                else {
                    mLlParam.setVisibility(mAcStatus.pwr == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
        mSkTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and also for the setProgress call in
                // initViewBySceneCommand; with TEMP_MIN 16, progress 10 gives 26℃.
                mAcStatus.temperature = TEMP_MIN + progress;
                mTvTemp.setText(String.format(Locale.ENGLISH, "%d℃", mAcStatus.temperature));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Encodes the current status once. Command mode returns it as a hex string, while
                // otherwise SaveSceneTask sends it and stores it on confirmation.
                byte[] cmd = getCmd();
                if(mHasInitCommand) {
                    String commandStr = EConvertUtils.bytes2HexStr(cmd);
                    Intent intent = new Intent();
                    intent.putExtra(FLAG_COMMAND,commandStr);
                    setResult(RESULT_OK,intent);
                    back();
                }
                else {
                    new SaveSceneTask(EConvertUtils.bytes2HexStr(cmd)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // DeleteDevSceneTask runs only after the user confirms the dialog.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
    }

    /**
     * Maps the temperature code from the ability value to a range. An unlisted code leaves
     * TEMP_MIN and TEMP_MAX at whatever the last device set, since they are static. The seek bar
     * max is updated in every case.
     */
    private void initTempLimit(int temp) {
        switch (temp){
            case 0:
                TEMP_MIN = 16;
                TEMP_MAX = 30;
                break;
            case 2:
                TEMP_MIN = 16;
                TEMP_MAX = 35;
                break;
            case 4:
                TEMP_MIN = 5;
                TEMP_MAX = 35;
                break;
            case 6:
                TEMP_MIN = 5;
                TEMP_MAX = 45;
                break;
            case 8:
                TEMP_MIN = 22;
                TEMP_MAX = 45;
                break;
            default:
                break;
        }
        mSkTemp.setMax(TEMP_MAX - TEMP_MIN);
    }

    /**
     * The first switch sets the parallel name and value arrays for the mode code, and unlisted
     * codes get all five modes. The second switch handles the two single-mode codes: it fixes
     * mAcStatus.mode, shows that mode and disables the mode row so its picker does not open.
     */
    private void initModeList(int mode) {
        switch (mode){
            case 0:
            default:
                mModeNameArr = new String[]{
                        getString(R.string.device_ac_auto),
                        getString(R.string.device_ac_mode_hot),
                        getString(R.string.device_ac_mode_cold),
                        getString(R.string.device_ac_mode_wind),
                        getString(R.string.device_ac_mode_dewet)
                };
                mModeValueArr = new int[]{
                        0, 1, 2, 4, 8
                };
                break;
            case 2:
                mModeNameArr = new String[]{
                        getString(R.string.device_ac_mode_hot)
                };
                mModeValueArr = new int[]{
                        1
                };
                break;
            case 3:
                mModeNameArr = new String[]{
                        getString(R.string.device_ac_mode_wind)
                };
                mModeValueArr = new int[]{
                        4
                };
                break;
            case 6:
                mModeNameArr = new String[]{
                        getString(R.string.device_ac_mode_hot),
                        getString(R.string.device_ac_mode_wind)
                };
                mModeValueArr = new int[]{
                        1, 4
                };
                break;
            case 8:
                mModeNameArr = new String[]{
                        getString(R.string.device_ac_mode_hot),
                        getString(R.string.device_ac_mode_cold),
                        getString(R.string.device_ac_mode_wind)
                };
                mModeValueArr = new int[]{
                        1, 2, 4
                };
                break;
        }
        switch (mode){
            case 3:
                mTvMode.setText(R.string.device_ac_mode_wind);
                mAcStatus.mode = 4;
                mTvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getModeImg((byte) mAcStatus.mode),0,0,0);
                mLlMode.setEnabled(false);
                break;
            case 2:
                mTvMode.setText(R.string.device_ac_mode_hot);
                mAcStatus.mode = 1;
                mTvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getModeImg((byte) mAcStatus.mode),0,0,0);
                mLlMode.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * A water air conditioner in command mode encodes power alone through genCommandWithType with
     * type 0; every other case is built from the full status.
     */
    private byte[] getCmd() {
        byte[] cmd;
        if(mHasInitCommand && BLEControlHelper.isWaterAc(mDevInfo)){
             cmd = BLEAcHelper.genCommandWithType(0, mAcStatus.pwr);
        } else {
            cmd = BLEAcHelper.genCommandWithStatus(mAcStatus);
        }
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(cmd));
        return cmd;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the device from storage by did, so later sends and the heartbeat check use its
        // stored address.
        mDevInfo = StorageHelper.devQueryById(mDevInfo.did);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tasks start the BLE receive service while saving or deleting; it is told to stop
        // whenever this screen pauses.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the listener set in onCreate with null.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Sends the scene command to the device and saves it locally once the device confirms. The hex
     * string comes through the constructor, so the task is executed with no arguments.
     */
    class SaveSceneTask extends AsyncTask<String, Void, Boolean> {
        private BLProgressDialog mProgressDialog;
        private boolean mStored = false;

        private String cmd;
        public  SaveSceneTask(String  cmd) {
           this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity, R.string.common_save);
            mProgressDialog.show();

            // Cleared before sending so that a heartbeat arriving earlier is not taken as
            // confirmation of this send.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Starts the BLE receive service unless the gateway is in remote debug mode with BLE
            // sending off, in which case short-circuiting skips the call; if the service is
            // started and fails, the task ends with false.
            if (!(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) && !BLSBleLight.startBleReceiveService()) {
                return  false;
            }

            byte[] cmd =  EConvertUtils.hexStr2Bytes(this.cmd);

            //尝试重试20次
            for (int i = 0; i < 20; i++) {
                // Each attempt resends the same command. A failed send ends the task with false,
                // which onPostExecute answers by only closing the dialog.
                boolean resBoolean = BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, cmd);
                if(!resBoolean){
                    return  false;
                }
                // Nine 100 ms checks give each send about 0.9 s to be confirmed, so all attempts
                // together take up to about 18 s.
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if(isOk){
                        // An existing panel button row is updated in place with the new command;
                        // otherwise a new row links the scene id, device did and command, with -1
                        // as the final constructor argument.
                        if(mPanelBtn != null) {
                            mPanelBtn.command = this.cmd;
                            StorageHelper.createOrUpdateDevScene(mPanelBtn);
                        } else {
                            StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, this.cmd,-1));
                        }

                        // Read in onPostExecute on the UI thread to choose success over the
                        // failure alert.
                        mStored = true;
                        return true;
                    }
                }
            }

            // Returning true here only means no send failed; onPostExecute checks mStored to choose
            // between success and the failure alert.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean resBoolean) {
            super.onPostExecute(resBoolean);
            mProgressDialog.dismiss();

            // False means a send or the receive-service start failed; the dialog closes with no
            // message.
            if (!resBoolean) {
                return;
            }

            if (mStored) {
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }

    /**
     * Tells the device to drop the scene and, once a heartbeat confirms, deletes the panel
     * button's stored row. The delete button is visible only when a panel button exists outside
     * command mode, so mPanelBtn is set whenever the UI starts this task.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {
        private BLProgressDialog mProgressDialog;
        private boolean mStored = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity, R.string.common_save);
            mProgressDialog.show();

            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Started with no remote-debug condition, and sending goes ahead whatever this call
            // returns.
            BLSBleLight.startBleReceiveService();

            //尝试重试20次
            for (int i = 0; i < 20; i++) {
                // Same timing as saving: up to 20 sends with about 0.9 s of polling each, and a
                // failed send ends the task with false.
                boolean resBoolean = BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId);
                if(!resBoolean){
                    return  false;
                }
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if(isOk){
                        if(mPanelBtn != null) {
                            // Only the local row is removed here, after the device's heartbeat has
                            // been taken as confirmation.
                            StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        }

                        mStored = true;
                        return true;
                    }
                }
            }

            // As with saving, true only means every send went out; mStored decides success in
            // onPostExecute.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean resBoolean) {
            super.onPostExecute(resBoolean);
            mProgressDialog.dismiss();

            // As in SaveSceneTask, a failed send closes the dialog without an alert, while a
            // confirmed delete returns RESULT_OK and leaves.
            if (!resBoolean) {
                return;
            }

            if (mStored) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }
}
