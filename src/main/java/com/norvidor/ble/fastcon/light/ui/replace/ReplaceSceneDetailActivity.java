/*
 * Walks the user through each room scene that a replaced light belonged to and programs the
 * replacement light for each one in turn. initData reads the original device, the new device and
 * the scene list from the intent and registers a heartbeat listener. refreshCurrentScene then
 * shows the scene at mIndex and loads any command stored for the original device into the
 * brightness, colour and colour-temperature controls. Moving the controls sends live commands to
 * the new light through doControl, while Next, Done and the title-bar skip each advance mIndex.
 * Saving runs on a background task that sends the scene command and then polls the shared isOk
 * flag, which the heartbeat listener sets; once mIndex passes the last scene, the original device
 * record is deleted and the done screen opens.
 */
package com.norvidor.ble.fastcon.light.ui.replace;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.List;
import java.util.Locale;

/**
 * 替换设备进入控制设备模板页面
 */
public class ReplaceSceneDetailActivity extends ETitleActivity {
    /**
     * Intent extra keys: the original and new devices are read as Parcelable DeviceInfo objects,
     * and the scene list as a Parcelable ArrayList of RoomSceneInfo.
     */
    public static final String FLAG_DEV_ORG         = "FLAG_DEV_ORG";
    public static final String FLAG_DEV_NEW         = "FLAG_DEV_NEW";
    public static final String FLAG_SCENE_INFO_LIST = "FLAG_SCENE_INFO_LIST";

    private DeviceInfo mDevOrg;
    private DeviceInfo mDevNew;

    /**
     * Scene at mIndex, set by refreshCurrentScene; the save tasks take its sceneId for both the
     * device command and the stored entry.
     */
    private RoomSceneInfo       mRoomSceneInfo;
    private List<RoomSceneInfo> mSceneInfoList;

    private TextView          mTvNext;
    /**
     * Position in mSceneInfoList of the scene being edited. Each save, skip or Next outside
     * parameter mode increments it and calls refreshCurrentScene, which ends the flow once it
     * reaches the list size.
     */
    private int               mIndex = 0;
    /**
     * Brightness byte sent to the light, from the device minimum up to 127; 0x3f (63) is also the
     * value restored when no command is stored.
     */
    private int     mBrightnessValue = 0x3f;
    /**
     * Overwritten by every getBleLightnessMin call, so it stays -1 only until the first call.
     */
    private int     mMinBrightness   = -1;//获取最小亮度
    /**
     * Cold-white share of a colour-temperature command; the warm share is sent as 255 minus this,
     * and the colour-temperature slider shows 255 minus this as its progress.
     */
    private int     mCWValue         = 0x7f;
    /**
     * Slider units per percent of brightness, set to the slider maximum divided by 100 in
     * refreshCurrentScene.
     */
    private float   mBrightnessStep  = 0;
    /**
     * Brightness percentage shown in the label; the minus and plus buttons step it by one and
     * rescale it into slider units.
     */
    private int     mBrightnessProgress;
    private float   mCwStep          = 0;
    private int     mTag             = 0;//0-rgb;1-cw;2-white
    private int     mSceneTag        = 0;//0-参数;1-当前;2-异常电平
    /**
     * Written by the heartbeat callback when the new device reports in, and polled by the save
     * tasks on their worker thread; volatile lets the polling loop see that write. Each task
     * clears it in onPreExecute before sending.
     */
    private volatile boolean isOk = false;
    /**
     * Not reassigned in this class, so initViewByType and getCmd both take their 43050 branch,
     * which offers an RGB tab and a colour-temperature tab.
     */
    private int               mLightType = 43050;
    private ClickTextView     mBtDone;
    private LinearLayout      mLlBottom;
    private ImageView         mIvIcon;
    private TextView          mTvSceneName;
    private TextView          mTvSceneRoom;
    private TextView          mTvParam;
    private TextView          mTvCurrent;
    private TextView          mTvExcept;
    private LinearLayout      mLlLight;
    private LinearLayout      mRlPwr;
    private ImageView         mIvPwrState;
    private RelativeLayout    mRlParams;
    private LinearLayout      mLlLightness;
    private TextView          mTvLightness;
    private ImageView         mIvMin;
    private ImageView         mIvPlus;
    private SeekBar           mSkLightness;
    private LinearLayout      mLlRgbCw;
    private TextView          mTvSingle;
    private LinearLayout      mLlTab;
    private TextView          mTvRgb;
    private TextView          mTvWhite;
    private TextView          mTvCw;
    private TextView          mTvColorTemp;
    private RelativeLayout    mLlCw;
    private ImageView         mIvMinCw;
    private ImageView         mIvPlusCw;
    private SeekBar           mSkCw;
    private RelativeLayout    mLlRgb;
    private RelativeLayout    mRlSceneInfo;
    private SeekBar           mSkRgb;
    private RelativeLayout    mLlWhite;
    private TextView          mTvName;
    private ImageView         mIvWarning;
    private TextView          mTvCurrentTip;
    private TextView          mTvTip;
    private LinearLayout      mLlCurrent;
    /**
     * Scene entry stored for the original device in the current scene, or null;
     * refreshCurrentScene points its did at the new device, so a later save writes it under the
     * replacement.
     */
    private DeviceSceneInfo   mPanelBtn;


    @Override
    protected int provideLayout() {
        return R.layout.activity_replace_scene_detail;
    }

    @Override
    protected void initData() {
        mDevOrg = getIntent().getParcelableExtra(FLAG_DEV_ORG);
        mDevNew = getIntent().getParcelableExtra(FLAG_DEV_NEW);
        mSceneInfoList = getIntent().getParcelableArrayListExtra(FLAG_SCENE_INFO_LIST);
        // With no scene list there is nothing to program, so the flow jumps straight to the done
        // step.
        if (mSceneInfoList == null) {
            gotoContentActivity();
        }
        // A heartbeat from the new device's address marks the pending save as confirmed, and
        // heartbeats from other addresses are ignored; onDestroy removes this listener.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int addr, int type, String data) {
                if (addr == mDevNew.addr) {
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.device_replace_scene_title));
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mRlSceneInfo = (RelativeLayout) findViewById(R.id.rl_scene_info);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvSceneName = (TextView) findViewById(R.id.tv_scene_name);
        mTvSceneRoom = (TextView) findViewById(R.id.tv_scene_room);
        mTvParam = (TextView) findViewById(R.id.tv_param);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvExcept = (TextView) findViewById(R.id.tv_except);
        mLlLight = (LinearLayout) findViewById(R.id.ll_light);
        mRlPwr = (LinearLayout) findViewById(R.id.rl_pwr);
        mIvPwrState = (ImageView) findViewById(R.id.iv_pwr_state);
        mRlParams = (RelativeLayout) findViewById(R.id.rl_params);
        mLlLightness = (LinearLayout) findViewById(R.id.ll_lightness);
        mTvLightness = (TextView) findViewById(R.id.tv_lightness);
        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mLlRgbCw = (LinearLayout) findViewById(R.id.ll_rgb_cw);
        mTvSingle = (TextView) findViewById(R.id.tv_single);
        mLlTab = (LinearLayout) findViewById(R.id.ll_tab);
        mTvRgb = (TextView) findViewById(R.id.tv_rgb);
        mTvWhite = (TextView) findViewById(R.id.tv_white);
        mTvCw = (TextView) findViewById(R.id.tv_cw);
        mLlCw = (RelativeLayout) findViewById(R.id.ll_cw);
        mIvMinCw = (ImageView) findViewById(R.id.iv_min_cw);
        mIvPlusCw = (ImageView) findViewById(R.id.iv_plus_cw);
        mSkCw = (SeekBar) findViewById(R.id.sk_cw);
        mLlRgb = (RelativeLayout) findViewById(R.id.ll_rgb);
        mSkRgb = (SeekBar) findViewById(R.id.sk_rgb);
        mLlWhite = (RelativeLayout) findViewById(R.id.ll_white);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvWarning = (ImageView) findViewById(R.id.iv_warning);
        mTvCurrentTip = (TextView) findViewById(R.id.tv_current_tip);
        mBtDone = (ClickTextView) findViewById(R.id.bt_done);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mLlCurrent = (LinearLayout) findViewById(R.id.ll_current);
        mTvColorTemp = (TextView) findViewById(R.id.tv_current_device);


        // Runs after all the lookups above because refreshCurrentScene writes to those views.
        refreshCurrentScene();
    }

    private void refreshCurrentScene() {
        // Reached once the last scene has been saved or skipped, which ends the replacement.
        if (mIndex >= mSceneInfoList.size()) {
            gotoContentActivity();
            return;
        }
        mRoomSceneInfo = mSceneInfoList.get(mIndex);

        // 查看原设备是否有保存过情景
        mPanelBtn = StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, mDevOrg.did);
        // The stored entry is reused for the new device by rewriting its did in memory, so saving
        // it later writes the new device id.
        if (mPanelBtn != null) {
            mPanelBtn.did = mDevNew.did;
        }

        // The tip shows a one-based position: the second of three scenes shows 2 and 3.
        mTvTip.setText(getString(R.string.device_replace_scene_confirm_msg, mIndex + 1, mSceneInfoList.size()));
        mIvIcon.setBackgroundResource(EAppUtils.getDrawableResId("shape_circle_scene_" + mRoomSceneInfo.backColor));
        mIvIcon.setImageResource(EAppUtils.getMipmapResId(mRoomSceneInfo.image));
        mTvSceneName.setText(mRoomSceneInfo.name);
        // The room label comes from the original device's room, not from the scene; when that room
        // is not found, the label is hidden.
        RoomInfo roomInfo = StorageHelper.roomQueryById(mActivity, mDevOrg.roomId);
        if (roomInfo != null) {
            mTvSceneRoom.setVisibility(View.VISIBLE);
            mTvSceneRoom.setText(roomInfo.getName());
        } else {
            mTvSceneRoom.setVisibility(View.GONE);
        }

        // The stored command picks the mode. No entry or "default" gives the parameter view with
        // default values, and "current" or "exception" (matched ignoring case) selects that mode.
        // Anything else is taken as a hex command and decoded into the controls.
        if (mPanelBtn == null) {
            changeSceneTag(0);
            initViewBySceneCommand(null);
        } else {
            if ("current".equalsIgnoreCase(mPanelBtn.command)) {
                changeSceneTag(1);
                initViewBySceneCommand(null);
            } else if ("exception".equalsIgnoreCase(mPanelBtn.command)) {
                changeSceneTag(2);
                initViewBySceneCommand(null);
            } else if ("default".equalsIgnoreCase(mPanelBtn.command)) {
                changeSceneTag(0);
                initViewBySceneCommand(null);
            } else {
                changeSceneTag(0);
                initViewBySceneCommand(mPanelBtn.command);
            }
        }


        // Without exception support, the third tab is hidden and the middle tab gets the right-end
        // selector background.
        if (!mDevNew.supportRoomSceneExcept()) {
            mTvExcept.setVisibility(View.GONE);
            mTvCurrent.setBackgroundResource(R.drawable.selector_scene_right);
        }

        // The brightness slider counts raw units above the device minimum: with a minimum of 5,
        // the maximum is 122 and one percent is 1.22 units. The colour-temperature slider spans 0
        // to 255, so one percent is 2.55.
        mSkLightness.setMax(127 - getBleLightnessMin());
        mBrightnessStep = mSkLightness.getMax() / 100f;
        mSkCw.setMax(255);
        mCwStep = (mSkCw.getMax()) / 100f;
        // Its changeTag call runs after the command was decoded above, so this call decides which
        // colour tab ends up selected.
        initViewByType();
    }

    /**
     * The power state lives in the icon's view tag, which getCmd and the power toggle read back;
     * turning power off hides the parameter panel.
     */
    private void changeViewByPwr(boolean pwrOn) {
        if (pwrOn) {
            mIvPwrState.setTag(true);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_on);
            mRlParams.setVisibility(View.VISIBLE);
        } else {
            mIvPwrState.setTag(false);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_off);
            mRlParams.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 shows the light parameter panel and the Next button. Modes 1 and 2 hide both and show
     * the confirm panel, whose Done button starts SaveRoomSceneTask, with tip and button text set
     * for that mode.
     */
    private void changeSceneTag(int tag) {
        mSceneTag = tag;

        switch (tag) {
            case 0: {
                mTvParam.setSelected(true);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(false);
                mLlLight.setVisibility(View.VISIBLE);
                mLlCurrent.setVisibility(View.GONE);
                mTvNext.setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(true);
                mTvExcept.setSelected(false);
                mLlLight.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);
                mTvCurrentTip.setText(R.string.tip_scene_current_device_status);
                mBtDone.setText(R.string.btn_scene_save_current_dev_status);
                mTvNext.setVisibility(View.GONE);
            }
            break;
            case 2: {
                mTvParam.setSelected(false);
                mTvCurrent.setSelected(false);
                mTvExcept.setSelected(true);
                mLlLight.setVisibility(View.GONE);
                mLlCurrent.setVisibility(View.VISIBLE);
                mTvCurrentTip.setText(R.string.scene_exception_type_explain);
                mBtDone.setText(R.string.scene_dev_except);
                mTvNext.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Reads the new device's minimum brightness on every call and caches it; callers add slider
     * progress to it to get the brightness byte.
     */
    private int getBleLightnessMin() {
        mMinBrightness = mDevNew.minBrightness();
        ELogUtils.w("jyq_min_lightness", ":" + mMinBrightness);
        return mMinBrightness;
    }

    /**
     * Decodes a stored hex command into the controls, or resets them to defaults when the command
     * is null or empty.
     */
    private void initViewBySceneCommand(String command) {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + command);
        if (!TextUtils.isEmpty(command)) {
            byte[] array = EConvertUtils.hexStr2Bytes(command);


            // The value is then forced to at least 1. Slider progress is that value minus the
            // device minimum, also at least 1: byte 0x40 with minimum 5 gives value 64 and
            // progress 59.
            mBrightnessValue = array[0] & 0x7f;//最高位忽略，最大亮度为0x7f
            mBrightnessValue = Math.max(1, mBrightnessValue);
            int lightnessProgress = Math.max(1, (mBrightnessValue - getBleLightnessMin()));
            mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, getBleLightnessMin());
            mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));

            // A one-byte command carries brightness only. Java bytes are signed, so the power-on
            // test fails for zero and for any byte with the top bit set, such as 0x80.
            if (array.length == 1) {
                mSkLightness.setProgress(lightnessProgress);
                if (array[0] > 0) {
                    changeViewByPwr(true);
                } else {
                    changeViewByPwr(false);
                }
            } else if (array.length == 6) {
                changeViewByPwr(true);
                mSkLightness.setProgress(lightnessProgress);

                // 颜色字节全为0表示色温模式
                if (array[1] == 0 && array[2] == 0 && array[3] == 0) {
                    changeTag(1);
                    // Slider progress is stored inverted: cold value 0x80 (128) shows as progress
                    // 127.
                    mCWValue = array[4] & 0xff;
                    mSkCw.setProgress(255 - mCWValue);
                } else {
                    // Byte 1 is read as blue, byte 2 as red and byte 3 as green. Only the hue of
                    // that colour is kept, as whole degrees, because the RGB slider's progress
                    // encodes hue alone.
                    int blue        = array[1] & 0xff;
                    int colorValue  = Color.argb(255, array[2] & 0xff, array[3] & 0xff, blue);
                    float[] hsvFloat = new float[3];
                    Color.colorToHSV(colorValue, hsvFloat);
                    changeTag(0);
                    int it = (int) hsvFloat[0];
                    mSkRgb.setProgress(it);
                    // Byte 4 is not read in colour mode, so this slider keeps the previous
                    // mCWValue.
                    mSkCw.setProgress(255 - mCWValue);
                }
            }
        } else {
            // Defaults: raw 63 on the slider, 50 percent in the label and brightness byte 63.
            mSkLightness.setProgress(63);
            mBrightnessProgress = 50;
            mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, 50));
            mBrightnessValue = 63;
            mSkCw.setProgress(255 - mCWValue);
        }
    }

    @Override
    protected void setListener() {
        // The three mode tabs only switch the view; nothing is sent until Done or Next.
        mTvParam.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(0);
            }
        });
        mTvCurrent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(1);
            }
        });
        mTvExcept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(2);
            }
        });

        // Each press starts a new SaveRoomSceneTask on the shared application executor.
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                SaveRoomSceneTask saveRoomSceneTask = new SaveRoomSceneTask();
                saveRoomSceneTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        // In parameter mode, Next builds the command from the current controls and saves it; in
        // the other modes it only moves to the next scene.
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent();
                if (mSceneTag == 0) {
                    byte[] data = getCmd();

                    SetSceneContentTask setSceneContentTask = new SetSceneContentTask(EConvertUtils
                            .bytes2HexStr(data));
                    setSceneContentTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);

                } else {
                    mIndex++;
                    refreshCurrentScene();
                }
            }
        });

        // Each tap moves one percent, or 2.55 units truncated: progress 100 becomes 97.
        // setProgress fires the slider listener, which updates mCWValue before doControl reads it.
        mIvMinCw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mSkCw.getProgress() > 0) {
                    mSkCw.setProgress(Math.max(0, (int) (mSkCw.getProgress() - mCwStep)));
                    doControl();
                }
            }
        });

        mIvPlusCw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mSkCw.getProgress() < mSkCw.getMax()) {
                    mSkCw.setProgress(Math.min(mSkCw.getMax(), (int) (mSkCw.getProgress() + mCwStep)));
                    doControl();
                }
            }
        });

        // Steps the percentage down by one and rescales it into slider units: with step 1.22, 50
        // percent becomes 49 and progress 59. At one percent the byte is pinned to the device
        // minimum, and the command is sent even when the slider was already at its floor.
        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if (mSkLightness.getProgress() > 1) {
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max(1, (int) (mBrightnessProgress * mBrightnessStep)));
                    int textProgress = Math.max(1, mBrightnessProgress);
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, textProgress));
                    if (textProgress == 1) {
                        mBrightnessValue = getBleLightnessMin();
                    } else {
                        mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    }
                } else {
                    mBrightnessValue = getBleLightnessMin();
                }
                doControl();
            }
        });

        // Steps the percentage up by one: with minimum 5 and step 1.22, 50 becomes 51, progress 62
        // and brightness byte 67. Nothing is sent once the slider is at its maximum.
        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mBrightnessProgress++;
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), (int) (mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    doControl();
                }
            }
        });

        // Only user drags recompute brightness here, because the buttons set mBrightnessValue
        // themselves; the command goes out when the drag ends.
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (fromUser) {
                    mBrightnessValue = getBleLightnessMin() + i;
                    mBrightnessProgress = BLEControlHelper
                            .getLightProgressFromValue(mBrightnessValue, getBleLightnessMin());
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });
        // Runs for drags and programmatic changes alike, keeping mCWValue and the label in step
        // with the slider. The label maps progress 0 to 2700 and progress 255 to 6500 in steps of
        // 100: progress 127 gives ceil(45.93) = 46, shown as 4600.
        mSkCw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                mCWValue = 255 - i;
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) Math.ceil(i * 1f / 255 * 38 + 27) * 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });
        // The label tracks the hue during a drag, and the colour is sent only when the drag ends.
        mSkRgb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                refreshRgbText(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });
        // Flips the power state held in the icon tag. An unset or non-Boolean tag counts as on, so
        // the first tap turns the light off.
        mRlPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Boolean pwr = true;
                try {
                    pwr = (boolean) mIvPwrState.getTag();
                } catch (Exception e) {
                    pwr = true;
                }
                changeViewByPwr(!pwr);
                doControl();
            }
        });
        // RGB and colour-temperature tab switches only update the view, while the white tab sends
        // a command at once.
        mTvRgb.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeTag(0);
            }
        });
        mTvColorTemp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeTag(1);
            }
        });
        mTvWhite.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeTag(2);
                doControl();
            }
        });

        // Skip moves on without storing anything for the new device in this scene.
        setRightOnClickListener(R.string.common_skip, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mIndex++;
                refreshCurrentScene();
            }
        });
    }

    /**
     * Deletes the original device record, opens the done screen and closes this one; it runs both
     * when the scene list is missing and after the last scene.
     */
    private void gotoContentActivity() {
        StorageHelper.devDelete(mDevOrg);

        EActivityStartHelper.build(mActivity, ReplaceDoneActivity.class).navigation();
        back();
    }

    /**
     * Previews the current controls on the new light by sending the same bytes that getCmd builds
     * for saving.
     */
    private void doControl() {
        BLEControlHelper.getInstance().controlDevSingle(mDevNew.addr, getCmd());
    }

    /**
     * Builds the command bytes from the controls; a light type not listed below leaves the single
     * zero byte created here.
     */
    private byte[] getCmd() {
        byte[]  data      = new byte[1];
        // If the tag is unset or not a Boolean, the cast throws and power counts as on.
        Boolean armPwr = true;
        try {
            armPwr = (boolean) mIvPwrState.getTag();
        } catch (Exception e) {
            armPwr = true;
        }
        // Hue from the RGB slider at full saturation and value: 120 gives pure green (0, 255, 0).
        int     color       = Color.HSVToColor(new float[]{mSkRgb.getProgress(), 1, 1});
        if (!armPwr) {
            // 关灯时只发送开关状态
            data = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(armPwr, 127));
        } else {
            switch (mLightType) {
                case 43049:
                case 44060:
                case 44601: {
                    data = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(armPwr,
                            mBrightnessValue));
                }
                break;
                case 43050:
                case 44235:
                case 44493: {
                    // Tag 0 sends the hue colour. Any other tab sends the cold value and its warm
                    // complement, for example 128 and 127.
                    if (mTag == 0) {
                        data = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(armPwr,
                                mBrightnessValue, Color.red(color), Color.green(color), Color.blue(color)));
                    } else {
                        data = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(armPwr,
                                mBrightnessValue, mCWValue, 255 - mCWValue));
                    }
                }
                break;
                case 43051:
                case 43754:
                case 44495: {
                    data = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(armPwr,
                            mBrightnessValue, mCWValue, 255 - mCWValue));
                }
                break;
                case 43168: {
                    data = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(armPwr,
                            mBrightnessValue, Color.red(color), Color.green(color), Color.blue(color))); // lightness value, value 0-127 ; r,g ,b  0-255
                }
                break;
                // Tag 0 sends the hue colour, and the other tabs send a fixed 127 and 127 mix.
                case 43169: {
                    if (mTag == 0) {
                        data = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(armPwr,
                                mBrightnessValue, Color.red(color), Color.green(color), Color.blue(color)));
                    } else {
                        data = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(armPwr,
                                mBrightnessValue, 127, 127));
                    }
                }
                break;
                default:
                    break;
            }
        }
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(data));
        return data;
    }


    /**
     * Switches the colour tab and its panel. The shared label shows R, G and B for RGB and the
     * colour temperature for tag 1, and is hidden for white.
     */
    private void changeTag(int tag) {
        mTag = tag;
        switch (tag) {
            case 0: {
                mTvRgb.setSelected(true);
                mTvColorTemp.setSelected(false);
                mTvWhite.setSelected(false);
                mLlRgb.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mLlWhite.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                refreshRgbText(mSkRgb.getProgress());
            }
            break;
            case 1: {
                mTvRgb.setSelected(false);
                mTvColorTemp.setSelected(true);
                mTvWhite.setSelected(false);
                mLlRgb.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mLlWhite.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                // Same mapping as the slider listener: mCWValue 128 means progress 127, which
                // shows 4600.
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) Math.ceil((255 - mCWValue) * 1f /255 * 38 + 27) * 100));
            }
            break;
            case 2: {
                mTvRgb.setSelected(false);
                mTvColorTemp.setSelected(false);
                mTvWhite.setSelected(true);
                mLlRgb.setVisibility(View.GONE);
                mLlCw.setVisibility(View.GONE);
                mLlWhite.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.GONE);
            }
            break;
        }
    }
    /**
     * Shows the hue as R, G and B scaled to add up to about 255: hue 60 is yellow (255, 255, 0),
     * scaled by 0.5 to R:127 G:127 B:0. At full saturation and value at least one channel is 255,
     * so the sum is never zero.
     */
    private void refreshRgbText(int progress) {
        int color = Color.HSVToColor(new float[]{progress, 1, 1});
        int b = Color.blue(color);
        int r = Color.red(color);
        int g = Color.green(color);
        float sum = (b + r + g);
        float mul = 255f / sum;
        r = (int) (r * mul);
        g = (int) (g * mul);
        b = (int) (b * mul);
        mTvCw.setText(String.format(Locale.ENGLISH, "R:%d G:%d B:%d", r, g, b));
    }
    /**
     * Shows only the controls the light type supports: brightness only, RGB and colour-temperature
     * tabs, colour temperature alone, RGB alone, or RGB with a white tab. Each branch with colour
     * controls selects its default tab.
     */
    private void initViewByType() {
        switch (mLightType) {
            case 43049:
            case 43759:
            case 44060:
            case 44601: {
                mLlRgbCw.setVisibility(View.GONE);
            }
            break;
            case 43050:
            case 43709:
            case 44235:
            case 44493: {
                mLlRgbCw.setVisibility(View.VISIBLE);
                mTvSingle.setVisibility(View.GONE);
                mLlTab.setVisibility(View.VISIBLE);
                mTvWhite.setVisibility(View.GONE);
                mTvColorTemp.setVisibility(View.VISIBLE);
                changeTag(0);//默认选中RGB.
            }
            break;
            case 43051:
            case 43754:
            case 44495: {
                mLlRgbCw.setVisibility(View.VISIBLE);
                mTvSingle.setVisibility(View.VISIBLE);
                mLlTab.setVisibility(View.GONE);
                mTvSingle.setText(getString(R.string.common_color_temp));
                changeTag(1);
            }
            break;
            case 43168: {
                mLlRgbCw.setVisibility(View.VISIBLE);
                mTvSingle.setVisibility(View.VISIBLE);
                mLlTab.setVisibility(View.GONE);
                mTvSingle.setText(getString(R.string.common_rgb));
                changeTag(0);
            }
            break;
            case 43169: {
                mLlRgbCw.setVisibility(View.VISIBLE);
                mTvSingle.setVisibility(View.GONE);
                mLlTab.setVisibility(View.VISIBLE);
                mTvWhite.setVisibility(View.VISIBLE);
                mTvColorTemp.setVisibility(View.GONE);
                changeTag(0);//默认选中RGB.
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the receive service after a delay whenever the screen leaves the foreground; each
        // save task starts it again before sending, except in the gateway debug case.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the heartbeat listener registered in initData.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Saves the current-status or exception mode for the scene on the new device and confirms the
     * save by heartbeat.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Boolean> {
        private ELightProgressDialog mProgressDialog;
        /**
         * Word stored as the scene command: "current", "exception", or empty in parameter mode.
         */
        private String               cmd = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog takes two handlers. The first dismisses it, stores cmd locally without a
            // device confirmation and moves to the next scene. The second dismisses it and retries
            // with a fresh task, because an AsyncTask can run only once.
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevNew.did, cmd,
                                -1));
                    }
                    mIndex++;
                    refreshCurrentScene();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    SaveRoomSceneTask saveRoomSceneTask = new SaveRoomSceneTask();
                    saveRoomSceneTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // Set before the background work starts, so either dialog handler stores the right
            // word. isOk is cleared so that a heartbeat from before this send does not count.
            cmd = mSceneTag == 1 ? "current" : mSceneTag == 2 ? "exception" : "";
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // In gateway remote debug mode without BLE sending, the receive service is not
            // started; otherwise, failing to start it fails the save.
            if (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) {

            } else if (!BLSBleLight.startBleReceiveService()) {
                return false;
            }

            // Mode 1 sends the scene with an empty payload, and mode 2 sends the exception
            // setting. Any other mode sends nothing and only waits.
            if (mSceneTag == 1) {
                if (BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevNew.addr, mRoomSceneInfo.sceneId, new byte[0])) {
                    cmd = "current";
                } else {
                    return false;
                }
            } else if (mSceneTag == 2) {
                if (BLEControlHelper.getInstance().panelSceneExceptWithShortAddr(mDevNew.addr,
                        mRoomSceneInfo.sceneId)) {
                    cmd = "exception";
                } else {
                    return false;
                }
            }

            // 等待设备心跳确认，最多4秒
            for (int i = 0; i < 40; i++) {
                SystemClock.sleep(100);
                // A heartbeat from the new device during the 40 polls stores the entry locally and
                // ends the task with success; without one, the task fails.
                if (isOk) {
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevNew.did, cmd, -1));
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // Success advances to the next scene, and failure switches the dialog to its fail
            // view.
            if (isSuccess) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                mIndex++;
                refreshCurrentScene();
            } else {
                mProgressDialog.showFailView(true);
            }
        }
    }



    /**
     * Saves a parameter-mode command, the hex string from getCmd, for the scene on the new device
     * and waits for the device to confirm by heartbeat.
     */
    class SetSceneContentTask extends AsyncTask<String, Void, Boolean> {
        private ELightProgressDialog mProgressDialog;
        private String               cmd;

        public SetSceneContentTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same two handlers as SaveRoomSceneTask: store the hex command locally and advance,
            // or retry with a new task for the same command.
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevNew.did, cmd,
                                -1));
                    }
                    mIndex++;
                    refreshCurrentScene();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();
                    SetSceneContentTask setSceneContentTask = new SetSceneContentTask(cmd);
                    setSceneContentTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // Cleared so that only a heartbeat after this send confirms the save.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) {

            } else if (!BLSBleLight.startBleReceiveService()) {
                return false;
            }

            // Each of up to five rounds sends the command and then polls for 900 ms, so an
            // unconfirmed save ends after about 4.5 s of waiting. A send that reports failure ends
            // the task at once.
            byte[] data = EConvertUtils.hexStr2Bytes(cmd);
            int controlTime = 5;
            for (int i = 0; i < controlTime; i++) {//重发5次
                if (!BLEControlHelper.getInstance()
                        .controlCreateOrUpdateScene2DevOrPanel(mDevNew.addr, mRoomSceneInfo.sceneId, data)) {
                    return false;
                }

                for (int n = 0; n < 9; n++) {//等待900ms,期间收到回包说明成功
                    SystemClock.sleep(100);
                    if (isOk) {
                        // The stored command is the hex string itself; refreshCurrentScene later
                        // decodes it into the controls, because it matches none of the mode words.
                        if (mPanelBtn != null) {
                            mPanelBtn.command = cmd;
                            StorageHelper.createOrUpdateDevScene(mPanelBtn);
                        } else {
                            StorageHelper.createOrUpdateDevScene(
                                    new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevNew.did, cmd, -1));
                        }
                        return true;
                    }
                }
            }
            // Five rounds without a confirmed save are a timeout and are reported as a failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (!isSuccess) {
                mProgressDialog.showFailView(true);
            } else {
                // A confirmed save always has isOk set.
                if (isOk) {
                    mProgressDialog.dismiss();
                    EToastUtils.showSuccess();
                    mIndex++;
                    refreshCurrentScene();
                } else {//超时，没有回应
                    mProgressDialog.showFailView(true);
                }
            }
        }
    }

}
