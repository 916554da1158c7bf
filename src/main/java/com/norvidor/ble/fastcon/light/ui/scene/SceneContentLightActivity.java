/*
 * Edits what one light, or every light in a fixed group, should do when a room scene fires,
 * previews each change live over BLE, and writes the result to the light and the local store.
 * Intent extras pick the target and the starting command. initData resolves a single light type
 * code from them, and initView uses that code to choose the controls and to decode the starting
 * hex command into slider positions. User actions update shared fields (brightness value and
 * percentage, CW value, color tab, scene tab, power tag), and getCmd packs those fields into a
 * command that doControl sends as a preview and the tasks store. The AsyncTask inner classes run
 * the BLE writes off the main thread, and the three device tasks confirm delivery by polling the
 * volatile isOk flag, which the heartbeat callback sets.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;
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
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * With a device extra the screen targets that light, and with only a group extra it targets the
 * group; with neither, doControl sends nothing and mLightType keeps its default code.
 */
public class SceneContentLightActivity extends ETitleActivity {

    public static final String FLAG_SCENE         = "FLAG_SCENE";            //roomScene
    public static final String FLAG_DATA          = "FLAG_DATA";             //设备
    /**
     * The same key also carries the edited hex command back in the result intent when the screen
     * was opened with FLAG_FROM_COMMAND set.
     */
    public static final String FLAG_COMMAND       = "FLAG_COMMAND";          //场景命令字
    public static final String FLAG_GROUP         = "FLAG_GROUP";            //组
    public static final String FLAG_FROM_COMMAND  = "FLAG_FROM_COMMAND";     //是否直接接收过来的命令字。即从组/房间中获取场景命令字
    public static final String FLAG_PANEL_BTN     = "FLAG_PANEL_BTN";     //面板按钮

    private LinearLayout   mRlPwr;
    private ImageView      mIvPwrState;
    private LinearLayout   mLlLightness;
    private TextView       mTvLightness;
    private ImageView      mIvMin;
    private SeekBar        mSkLightness;
    private ImageView      mIvPlus;
    private LinearLayout   mLlRgbCw;
    private TextView       mTvSingle;
    private LinearLayout   mLlTab;
    private TextView       mTvRgb;
    private TextView       mTvColorTemp;
    private TextView       mTvWhite;
    private RelativeLayout mLlCw;
    private ImageView      mIvPlusCw;
    private SeekBar        mSkCw;
    private RelativeLayout mLlRgb;
    private RelativeLayout mLlWhite;
    private TextView       mTvName;
    private LinearLayout mLlTopTab;
    private TextView       mTvTip;
    private TextView       mTvNext;
    private TextView       mTvDelete;
    private RelativeLayout mRlParams;
    private ImageView      mIvMinCw;
    private TextView       mTvCw;
    private SeekBar        mSkRgb;
    private TextView       mTvParam;
    private TextView       mTvCurrent;
    private TextView       mTvExcept;
    private LinearLayout   mLlLight;
    private LinearLayout   mLlCurrent;
    private TextView       mTvCurrentTip;
    private ClickTextView  mBtDone;

    /**
     * Every branch checks mDevInfo before mGroupInfo, so when both extras are present the device
     * target wins.
     */
    private DeviceInfo mDevInfo;
    private FixedGroupInfo mGroupInfo;

    /**
     * Raw brightness placed in the command, computed as the minimum brightness plus the slider
     * progress; 63 is also what the screen uses when no starting command is given.
     */
    private int      mBrightnessValue    = 63;
    /**
     * Cache of the last getBleLightnessMin result; it is -1 until that method first runs from
     * initView.
     */
    private int      mMinBrightness = -1;
    /**
     * Stored CW value in 0..255; the CW slider shows 255 minus it, and getCmd sends it together
     * with 255 minus it as the second channel.
     */
    private int      mCWValue       = 127;
    /**
     * Slider units per percentage point, set in initView to max / 100, for example 1.26 when the
     * minimum brightness is 1.
     */
    private float    mBrightnessStep     = 0F;
    /**
     * Brightness percentage shown in mTvLightness; the plus and minus buttons step this value by
     * one and derive the slider position from it.
     */
    private int      mBrightnessProgress = 0;
    private float    mCwStep             = 0F;
    /**
     * Color mode chosen by changeTag: 0 is RGB hue, 1 is color temperature, and 2 is white.
     */
    private int      mTag                = 0;
    /**
     * Set by the heartbeat callback and cleared by each device task just before it sends; the
     * tasks read it on a background thread, so it is volatile for visibility.
     */
    private volatile boolean isOk       = false;
    private boolean  mHasInitCommand     = false;
    /**
     * Type code that drives both initViewByType and getCmd; it is replaced by the device's own
     * type, or by the code parseTypeByFunc derives for a group.
     */
    private int      mLightType          = 43050;
    private String   mInitCommand;
    /**
     * Scene tab chosen by changeSceneTag: 0 for explicit light parameters, 1 for the current
     * device state, and 2 for the exception setting.
     */
    private int mSceneTag = 0;
    /**
     * Stored panel-button scene being edited; when it is null a new entry is being created, and
     * Delete is hidden.
     */
    private DeviceSceneInfo mPanelBtn;
    private RoomSceneInfo mRoomSceneInfo;

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_light;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
        mInitCommand = getIntent().getStringExtra(FLAG_COMMAND);
        mGroupInfo = getIntent().getParcelableExtra(FLAG_GROUP);
        mHasInitCommand = getIntent().getBooleanExtra(FLAG_FROM_COMMAND, false);
        // Only a device target installs the heartbeat listener; a group target instead derives one
        // combined type from its member devices.
        if (mDevInfo != null) {
            setTitle(getString(R.string.title_dev_state));
            mLightType = mDevInfo.getType();
            BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
                @Override
                public void onCallback(int destinationId, int sourceId, String data) {
                    // Heartbeats addressed to other lights are ignored, so only a reply for this
                    // light's address confirms a write.
                    if (destinationId == mDevInfo.addr) {
                        isOk = true;
                    }
                }
            });
        } else if (mGroupInfo != null) {
            setTitle(getString(R.string.device_type_name_group));
            parseTypeByFunc();
        }
    }

    @Override
    protected void initView() {
        mRlPwr = (LinearLayout) findViewById(R.id.rl_pwr);
        mIvPwrState = (ImageView) findViewById(R.id.iv_pwr_state);
        mLlLightness = (LinearLayout) findViewById(R.id.ll_lightness);
        mTvLightness = (TextView) findViewById(R.id.tv_lightness);
        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mLlRgbCw = (LinearLayout) findViewById(R.id.ll_rgb_cw);
        mTvSingle = (TextView) findViewById(R.id.tv_single);
        mLlTab = (LinearLayout) findViewById(R.id.ll_tab);
        mTvRgb = (TextView) findViewById(R.id.tv_rgb);
        mTvColorTemp = (TextView) findViewById(R.id.tv_current_device);
        mTvWhite = (TextView) findViewById(R.id.tv_white);
        mLlCw = (RelativeLayout) findViewById(R.id.ll_cw);
        mIvMinCw = (ImageView) findViewById(R.id.iv_min_cw);
        mIvPlusCw = (ImageView) findViewById(R.id.iv_plus_cw);
        mSkCw = (SeekBar) findViewById(R.id.sk_cw);
        mLlRgb = (RelativeLayout) findViewById(R.id.ll_rgb);
        mSkRgb = (SeekBar) findViewById(R.id.sk_rgb);
        mLlWhite = (RelativeLayout) findViewById(R.id.ll_white);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mRlParams = (RelativeLayout) findViewById(R.id.rl_params);
        mTvCw = (TextView) findViewById(R.id.tv_cw);

        mTvParam = (TextView) findViewById(R.id.tv_param);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvExcept = (TextView) findViewById(R.id.tv_except);
        mLlLight = (LinearLayout) findViewById(R.id.ll_light);
        mLlCurrent = (LinearLayout) findViewById(R.id.ll_current);
        mTvCurrentTip = (TextView) findViewById(R.id.tv_current_tip);
        mBtDone = (ClickTextView) findViewById(R.id.bt_done);
        mLlTopTab = (LinearLayout) findViewById(R.id.ll_tab_top);

        // The slider covers only the range above the minimum: with a minimum of 1 the max is 126,
        // so progress 0..126 maps to brightness values 1..127.
        mSkLightness.setMax(127 - getBleLightnessMin());
        mBrightnessStep = mSkLightness.getMax() / 100F;
        mSkCw.setMax(255);
        // The CW step is 255 / 100 = 2.55; on an integer progress of 100 the minus button lands on
        // 97 and the plus button on 102, because the cast truncates.
        mCwStep = mSkCw.getMax() / 100F;
        // mLightType must already hold the device or group code here; the later decoding can
        // override the color tab, for example a 6-byte CW command calls changeTag(1).
        initViewByType();
        // This branch handles a command handed in from a group or room editor. The scene tabs and
        // Delete are hidden, and Next returns the edited command instead of writing it.
        if (mHasInitCommand) {
            mLlTopTab.setVisibility(View.GONE);
            changeSceneTag(0);
            initViewBySceneCommand(mInitCommand);
            mTvDelete.setVisibility(View.GONE);
        } else {
            // With no stored entry, the screen starts from the default 50 percent state and Delete
            // is hidden.
            if (mPanelBtn == null) {
                mTvDelete.setVisibility(View.GONE);
                initViewBySceneCommand(null);
            } else {
                // A stored command may be one of the keywords current, exception or default
                // instead of hex; any other value is decoded as a hex command.
                if ("current".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(1);
                    initViewBySceneCommand(null);
                } else if ("exception".equalsIgnoreCase(mPanelBtn.command)) {
                    changeSceneTag(2);
                    initViewBySceneCommand(null);
                } else if ("default".equalsIgnoreCase(mPanelBtn.command)) {
                    // For these two type codes the parameter tab is hidden, and the current-state
                    // tab takes the left-hand shape and is preselected.
                    if (mLightType == 44495 || mLightType == 44493) {
                        mTvParam.setVisibility(View.GONE);
                        mTvCurrent.setBackgroundResource(R.drawable.selector_scene_left);
                        changeSceneTag(1);
                    } else {
                        changeSceneTag(0);
                    }
                    initViewBySceneCommand(null);
                } else {
                    initViewBySceneCommand(mPanelBtn.command);
                }
            }
            // A device that lacks exception support drops that tab, and the current-state tab
            // takes the right-hand shape; a group target drops the whole tab row.
            if (mDevInfo != null) {
                if (!mDevInfo.supportRoomSceneExcept()) {
                    mTvExcept.setVisibility(View.GONE);
                    mTvCurrent.setBackgroundResource(R.drawable.selector_scene_right);
                }
            } else {
                if (mGroupInfo != null) {
                    mLlTopTab.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The power state lives in the image view's tag as a Boolean, which getCmd and the power
     * toggle read back. Turning power off also hides the parameter panel.
     */
    private void changeViewByPwr(boolean isOpen) {
        if (isOpen) {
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
     * Besides highlighting the tab, tags 1 and 2 swap the light controls for an explanation and a
     * Done button, and hide Next, because those modes store a keyword rather than a command.
     */
    private void changeSceneTag(int tag) {
        mSceneTag = tag;
        switch (tag) {
        case 0:
            mTvParam.setSelected(true);
            mTvCurrent.setSelected(false);
            mTvExcept.setSelected(false);
            mLlLight.setVisibility(View.VISIBLE);
            mLlCurrent.setVisibility(View.GONE);
            mTvNext.setVisibility(View.VISIBLE);
            break;
        case 1:
            mTvParam.setSelected(false);
            mTvCurrent.setSelected(true);
            mTvExcept.setSelected(false);
            mLlLight.setVisibility(View.GONE);
            mLlCurrent.setVisibility(View.VISIBLE);
            mTvCurrentTip.setText(R.string.tip_scene_current_device_status);
            mBtDone.setText(R.string.btn_scene_save_current_dev_status);
            mTvNext.setVisibility(View.GONE);
            break;
        case 2:
            mTvParam.setSelected(false);
            mTvCurrent.setSelected(false);
            mTvExcept.setSelected(true);
            mLlLight.setVisibility(View.GONE);
            mLlCurrent.setVisibility(View.VISIBLE);
            mTvCurrentTip.setText(R.string.scene_exception_type_explain);
            mBtDone.setText(R.string.scene_dev_except);
            mTvNext.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * A group target uses 1 and a device uses its own minimum. The value is recomputed on each
     * call and cached in mMinBrightness.
     */
    private int getBleLightnessMin() {
        if (mDevInfo == null) {
            this.mMinBrightness = 1;
        } else {
            this.mMinBrightness = mDevInfo.minBrightness();
            ELogUtils.w("jyq_min_lightness", ":" + mMinBrightness);
        }
        return mMinBrightness;
    }

    /**
     * Decodes a stored scene command into the controls. If the conversion yields null or no bytes,
     * it falls back to slider 63 shown as 50 percent. Non-empty lengths other than 1 and 6 only
     * set the brightness fields and label.
     */
    private void initViewBySceneCommand(final String command) {
        ELogUtils.d("jyq_scene","initViewBySceneCommand: " + command);
        byte[] sceneCmdBytes = EConvertUtils.hexStr2Bytes(command);
        if (sceneCmdBytes != null && sceneCmdBytes.length > 0) {
            // The low seven bits hold the brightness: a first byte of 0xBF gives 63 with the power
            // bit set, and 0x80 gives 0, which is raised to 1.
            mBrightnessValue = Math.max(1, (sceneCmdBytes[0] & 0x7F));
            // The slider position is the value minus the minimum, and at least 1: a value of 63
            // with a minimum of 1 puts the slider at 62.
            int brLevel = Math.max(1, (mBrightnessValue - getBleLightnessMin()));
            mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, getBleLightnessMin());
            mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
            if (sceneCmdBytes.length == 1) {
                mSkLightness.setProgress(brLevel);
                // Power is the top bit (0x80), as the app sets it.
                if ((sceneCmdBytes[0] & 0x80) != 0) {
                    changeViewByPwr(true);
                } else {
                    changeViewByPwr(false);
                }
            } else if (sceneCmdBytes.length == 6) {
                changeViewByPwr(true);
                mSkLightness.setProgress(brLevel);
                // Zero in bytes 1 to 3 marks a CW command, and byte 4 is the CW value; for
                // example, 200 puts the CW slider at 55 and selects the color-temperature tab.
                if (sceneCmdBytes[1] == 0 && sceneCmdBytes[2] == 0 && sceneCmdBytes[3] == 0) {
                    mCWValue = (sceneCmdBytes[4] & 0xFF);
                    mSkCw.setProgress(255 - mCWValue);
                    changeTag(1);
                } else {
                    // Otherwise the bytes hold a color, read with red from byte 2, green from byte
                    // 3 and blue from byte 1. Only its hue reaches the RGB slider, so pure red
                    // lands at 0 and pure green at 120.
                    int color = Color.argb(255, sceneCmdBytes[2] & 0xff, sceneCmdBytes[3] & 0xff, sceneCmdBytes[1] & 0xff);
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    mSkRgb.setProgress((int)hsv[0]);
                    // mCWValue is not touched on this path, so the CW slider is set from whatever
                    // value the field already holds.
                    mSkCw.setProgress(255 - mCWValue);
                    changeSceneTag(0);
                }
            }
        } else {
            // These defaults match the initial fields: value 63 on the slider and 50 percent on
            // the label.
            mSkLightness.setProgress(63);
            mBrightnessProgress = 50;
            mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, 50));
            mBrightnessValue = 63;
            mSkCw.setProgress(255 - mCWValue);
            changeSceneTag(0);
        }
    }


    @Override
    protected void setListener() {
        // The three scene tabs only switch the view; nothing is sent or stored until Done or Next
        // is pressed.
        mTvParam.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                changeSceneTag(0);
            }
        });
        mTvCurrent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                changeSceneTag(1);
            }
        });
        mTvExcept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                changeSceneTag(2);
            }
        });
        // Done stores the current-state or exception setting, and SaveRoomSceneTask reads
        // mSceneTag at run time to decide which one.
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                Intent intent = new Intent();
                // The hex of getCmd is returned under FLAG_COMMAND with no BLE write; the calling
                // screen receives it through the result.
                if (mHasInitCommand) {
                    byte[] cmd = getCmd();
                    final String cmdHex = EConvertUtils.bytes2HexStr(cmd);
                    Intent it = new Intent();
                    it.putExtra(FLAG_COMMAND, cmdHex);
                    setResult(RESULT_OK, it);
                    back();
                } else {
                    // On the parameter tab the command is written to the light or to the group. On
                    // the other tabs, Next just closes with RESULT_OK.
                    if (mSceneTag == 0) {
                        byte[] cmd = getCmd();
                        if (mDevInfo != null) {
                            new SetSceneContentTask(EConvertUtils.bytes2HexStr(cmd)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                        } else if (mGroupInfo != null) {
                            new SetSceneContentGroupTask(EConvertUtils.bytes2HexStr(cmd)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                        }
                    } else {
                        setResult(RESULT_OK, intent);
                        back();
                    }
                }
            }
        });
        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The delete task starts only after the user confirms this dialog.
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
        mIvMinCw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The guard skips both the move and the preview once the slider is already at 0.
                if (mSkCw.getProgress() > 0) {
                    mSkCw.setProgress(Math.max(0, (int) (mSkCw.getProgress() - mCwStep)));
                    doControl();
                }
            }
        });
        mIvPlusCw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mSkCw.getProgress() < mSkCw.getMax()) {
                    mSkCw.setProgress(Math.min(mSkCw.getMax(), (int) (mSkCw.getProgress() + mCwStep)));
                    doControl();
                }
            }
        });
        // Each press moves the percentage by one and rebuilds the slider position from it. This
        // keeps the label in whole percents while the slider uses step-scaled units.
        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                // With a minimum of 1 and a step of 1.26, going from 50 to 49 percent sets the
                // slider to (int) 61.74 = 61 and the value to 62.
                if (mSkLightness.getProgress() > 1) {
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max(1, (int) (mBrightnessProgress * mBrightnessStep)));
                    int newValue = Math.max(1, (mBrightnessProgress));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, newValue));
                    // At one percent the value snaps to the device minimum instead of the minimum
                    // plus the slider position.
                    if (newValue == 1) {
                        mBrightnessValue = getBleLightnessMin();
                    } else {
                        mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    }
                } else {
                    // When the slider is already at the bottom, the value is pinned to the minimum
                    // and the preview is still sent.
                    mBrightnessValue = getBleLightnessMin();
                }
                doControl();
            }
        });
        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                // With a minimum of 1 and a step of 1.26, going from 50 to 51 percent sets the
                // slider to (int) 64.26 = 64 and the value to 65.
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mBrightnessProgress++;
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), (int) (mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    doControl();
                }
            }
        });

        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the value here. Programmatic setProgress calls from the
                // buttons or the decoding keep the mBrightnessValue those callers set.
                if (fromUser) {
                    mBrightnessValue = getBleLightnessMin() + progress;
                    mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, getBleLightnessMin());
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The preview is sent once per drag, when the finger lifts, not on every progress
            // change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });

        mSkCw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check, so any progress change, including setProgress,
                // rewrites mCWValue and the label. The label is ceil(progress / 255 * 38 + 27) *
                // 100: 0 gives 2700, 128 gives 4700, and 255 gives 6500.
                mCWValue = 255 - progress;
                int value = (int) (Math.ceil(progress / 255f * 38 + 27));
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, value * 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });
        mSkRgb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the hue only refreshes the label; the command is sent when tracking
                // stops.
                refreshRgbText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControl();
            }
        });
        mRlPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The state defaults to on when the tag holds no Boolean, because unboxing a
                // missing tag throws and the exception is swallowed.
                boolean open = true;
                try {
                    open = (boolean) mIvPwrState.getTag();
                } catch (Exception e) {
                }
                changeViewByPwr(!open);
                doControl();
            }
        });
        mTvRgb.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                changeTag(0);
            }
        });
        mTvColorTemp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                changeTag(1);
            }
        });
        mTvWhite.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The white mode has no slider of its own, so selecting it sends the preview at
                // once.
                changeTag(2);
                doControl();
            }
        });

    }

    /**
     * Sends the current controls as a live preview. Group writes go by fixed id with the type code
     * 43050, whatever mLightType holds.
     */
    private void doControl() {
        if (mDevInfo != null) {
            BLEControlHelper.getInstance().controlDevSingle(mDevInfo.addr, getCmd());
        } else if (mGroupInfo != null) {
            BLEControlHelper.getInstance().controlGroup(mGroupInfo.fixedId, 43050, getCmd());
        }
    }


    /**
     * Builds the command from the current fields. With power off it sends the off state with
     * brightness 127 regardless of the other settings. Type codes not listed keep the one-byte
     * zero array created first.
     */
    private byte[] getCmd() {
        byte[] sceneCmd = new byte[1];
        boolean open = true;
        try {
            open = (boolean) mIvPwrState.getTag();
        } catch (Exception e) {
        }
        // The hue comes from the RGB slider with full saturation and value, so 120 gives (0, 255,
        // 0).
        float[] hsvColor = new float[]{mSkRgb.getProgress(), 1, 1};
        int color = Color.HSVToColor(hsvColor);
        if (!open) {
            sceneCmd = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(open, 127));
        } else {
            switch (mLightType) {
            // These type codes carry brightness only, so the color fields are ignored.
            case 43049:
            case 44060:
            case 44601:
                sceneCmd = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(open, mBrightnessValue));
                break;
            case 43050:
            case 44235:
            case 44493:
                // The color or CW payload depends on mTag; mTag 2 also takes the CW branch here.
                if (mTag == 0) {
                    sceneCmd = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(open, mBrightnessValue, Color.red(color), Color.green(color), Color.blue(color)));
                } else {
                    sceneCmd = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(open, mBrightnessValue, mCWValue, 255 - mCWValue));
                }
                break;
            case 43051:
            case 43754:
            case 44495:
                // These type codes send the CW pair no matter which color tab is selected.
                sceneCmd = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(open, mBrightnessValue, mCWValue, 255 - mCWValue));
                break;
            case 43168:
            case 44935:
                sceneCmd = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(open, mBrightnessValue, Color.red(color), Color.green(color), Color.blue(color)));
                break;
            case 43169:
                // For this type, any tab other than RGB sends fixed 127 and 127 channels instead
                // of the CW slider value.
                if (mTag == 0) {
                    sceneCmd = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(open, mBrightnessValue, Color.red(color), Color.green(color), Color.blue(color)));
                } else {
                    sceneCmd = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(open, mBrightnessValue, 127,127));
                }
                break;
            default:
                break;
            }
        }
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(sceneCmd));
        return sceneCmd;
    }

    /**
     * mTvCw is shared: it shows the RGB readout in mode 0 and the color temperature in mode 1, and
     * it is hidden in mode 2.
     */
    private void changeTag(int tag) {
        mTag = tag;
        switch (mTag) {
        case 0:
            mTvRgb.setSelected(true);
            mTvColorTemp.setSelected(false);
            mTvWhite.setSelected(false);
            mLlRgb.setVisibility(View.VISIBLE);
            mLlCw.setVisibility(View.GONE);
            mLlWhite.setVisibility(View.GONE);
            mTvCw.setVisibility(View.VISIBLE);
            refreshRgbText(mSkRgb.getProgress());
            break;
        case 1:
            mTvRgb.setSelected(false);
            mTvColorTemp.setSelected(true);
            mTvWhite.setSelected(false);
            mLlRgb.setVisibility(View.GONE);
            mLlCw.setVisibility(View.VISIBLE);
            mLlWhite.setVisibility(View.GONE);
            mTvCw.setVisibility(View.VISIBLE);
            // Uses the same formula as the CW slider listener, starting from mCWValue: a value of
            // 127 means progress 128, shown as 4700.
            mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) (Math.ceil((255 - mCWValue) / 255f * 38 + 27)) * 100));
            break;
        case 2:
            mTvRgb.setSelected(false);
            mTvColorTemp.setSelected(false);
            mTvWhite.setSelected(true);
            mLlRgb.setVisibility(View.GONE);
            mLlCw.setVisibility(View.GONE);
            mLlWhite.setVisibility(View.VISIBLE);
            mTvCw.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Shows the hue as RGB scaled so the channels sum to about 255. Hue 60 gives (255, 255, 0), a
     * scale of 0.5, and R:127 G:127 B:0. At full saturation and value one channel is 255, so the
     * sum is never zero.
     */
    private void refreshRgbText(int progress) {
        float[] hsvColor = new float[]{progress, 1, 1};
        int color = Color.HSVToColor(hsvColor);
        int blue = Color.blue(color);
        int red = Color.red(color);
        int green = Color.green(color);
        float scale = 255f / (blue + red + green);
        mTvCw.setText(String.format(Locale.ENGLISH, "R:%d G:%d B:%d", (int)(red * scale), (int) (green * scale), (int)(blue * scale)));
    }

    /**
     * Reduces the member device types to one type code. Each resultTemp flag stays true only while
     * every member belongs to that one family. Otherwise the has flags pick a combined code,
     * starting from 43049.
     */
    private int parseTypeByFunc() {
        List<DeviceInfo> devList = NewFixedGroupHelper.getContainDevList(mGroupInfo);
        boolean resultTempRgbCw = true;
        boolean resultTempCw = true;
        boolean resultTempWhite = true;
        boolean hasComp = false;
        boolean hasRgbCw = false;
        boolean hasCw = false;
        boolean hasRgb = false;
        boolean hasWhite = false;
        // A member with an unlisted type clears all three resultTemp flags and sets no has flag.
        for (DeviceInfo devInfo : devList) {
            switch (devInfo.getType()) {
            case 43050:
            case 44235:
                resultTempRgbCw = false;
                resultTempCw = false;
                resultTempWhite = false;
                hasCw = true;
                hasRgb = true;
                hasWhite = true;
                break;
            case 43051:
            case 44495:
                resultTempRgbCw = false;
                resultTempCw = false;
                resultTempWhite = false;
                hasCw = true;
                break;
            case 43168:
            case 44493:
            case 44935:
                resultTempRgbCw = false;
                resultTempCw = false;
                resultTempWhite = false;
                hasRgb = true;
                break;
            case 43169:
                resultTempRgbCw = false;
                resultTempCw = false;
                resultTempWhite = false;
                hasRgb = true;
                hasWhite = true;
                break;
            case 43709:
                resultTempCw = false;
                resultTempWhite = false;
                hasRgbCw = true;
                break;
            case 43745:
                resultTempRgbCw = false;
                resultTempCw = false;
                hasCw = true;
                break;
            case 43754:
                resultTempRgbCw = false;
                resultTempWhite = false;
                hasComp = true;
                hasCw = true;
                break;
            case 43759:
                resultTempRgbCw = false;
                resultTempWhite = false;
                hasWhite = true;
                break;
            default:
                resultTempRgbCw = false;
                resultTempCw = false;
                resultTempWhite = false;
                break;
            }
        }
        // An empty group leaves every resultTemp flag true and so resolves to 43709.
        if (resultTempRgbCw) {
            mLightType = 43709;
        } else if (resultTempCw) {
            // All members are 43754 or 43759 here; any 43754 member yields 43754.
            mLightType = hasComp ? 43754 : 43759;
        } else if (resultTempWhite) {
            mLightType = 43745;
        } else {
            // For example, one 43168 member and one 43051 member set hasRgb and hasCw, which gives
            // 43050.
            mLightType = 43049;
            if (hasRgbCw) {
                if (hasRgb) {
                    mLightType = 43050;
                } else {
                    mLightType = 43051;
                }
            } else if (hasCw && hasRgb && hasWhite) {
                mLightType = 43050;
            } else if (hasRgb && hasCw) {
                mLightType = 43050;
            } else if (hasRgb && hasWhite) {
                mLightType = 43169;
            } else if (hasRgb) {
                mLightType = 43168;
            } else if (hasCw) {
                mLightType = 43051;
            }
        }
        return 0;
    }

    /**
     * Shows the controls for mLightType: a two-tab row, a single labelled mode, or no color row at
     * all. Unlisted codes leave the layout as inflated.
     */
    private void initViewByType() {
        switch (mLightType) {
        case 43050:
        case 43709:
        case 44235:
            mLlRgbCw.setVisibility(View.VISIBLE);
            mTvSingle.setVisibility(View.GONE);
            mLlTab.setVisibility(View.VISIBLE);
            mTvWhite.setVisibility(View.GONE);
            mTvColorTemp.setVisibility(View.VISIBLE);
            changeTag(0);
            break;
        case 43051:
        case 43754:
            mLlRgbCw.setVisibility(View.VISIBLE);
            mTvSingle.setVisibility(View.VISIBLE);
            mLlTab.setVisibility(View.GONE);
            mTvSingle.setText(getString(R.string.common_color_temp));
            changeTag(1);
            break;
        case 43168:
        case 44493:
        case 44935:
            mLlRgbCw.setVisibility(View.VISIBLE);
            mTvSingle.setVisibility(View.VISIBLE);
            mLlTab.setVisibility(View.GONE);
            mTvSingle.setText(getString(R.string.common_rgb));
            changeTag(0);
            break;
        case 43169:
            mLlRgbCw.setVisibility(View.VISIBLE);
            mTvSingle.setVisibility(View.GONE);
            mLlTab.setVisibility(View.VISIBLE);
            mTvWhite.setVisibility(View.VISIBLE);
            mTvColorTemp.setVisibility(View.GONE);
            changeTag(0);
            break;
        case 43049:
        case 43759:
        case 44060:
        case 44601:
            mLlRgbCw.setVisibility(View.GONE);
            break;
        default:
            break;

        }
    }

    /**
     * The BLE receive service is stopped after a delay when the screen leaves the foreground; each
     * task starts it again before sending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        // Clearing the heartbeat listener stops later heartbeats from reaching this finished
        // activity.
        super.onDestroy();
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    /**
     * Stores the current-state or exception choice for this device's scene and waits for the
     * light's heartbeat before saving it locally.
     */
    class SaveRoomSceneTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The command stays empty on the parameter tab, because only tags 1 and 2 assign a
         * keyword.
         */
        private String           cmd = "";
        private ELightProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度框
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    // Closing the dialog still saves locally, using the cmd of the selected tab
                    // ("" for the parameter tab).
                    mProgressDialog.dismiss();
                    // 关闭进度框依旧执行任务,保存在本地数据库
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    back();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    mProgressDialog.dismiss();
                    new SaveRoomSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            // isOk is cleared before sending so a heartbeat received earlier does not count as
            // confirmation.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = false;
            // Work proceeds when gateway remote debug mode is on without BLE sending, or when the
            // BLE receive service starts. Otherwise the task returns false without saving.
            if ((BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) || BLSBleLight.startBleReceiveService()) {
                if (mSceneTag == 1) {
                    cmd = "current";
                    // The current-state mode is sent as a scene create or update with an empty
                    // payload.
                    if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, new byte[0])) {
                        return false;
                    }
                } else if (mSceneTag == 2) {
                    cmd = "exception";
                    if (!BLEControlHelper.getInstance().panelSceneExceptWithShortAddr(mDevInfo.addr, mRoomSceneInfo.sceneId)) {
                        return false;
                    }
                }
                // The task waits up to 40 polls of 100 ms, about 4 s, for a heartbeat from this
                // light.
                for (int n = 0; n < 40; n++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        success = true;
                        break;
                    }
                }
                // The local row is written only after confirmation; a timeout leaves storage
                // untouched and shows the fail view.
                if (success) {
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                    }
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                // The fail view lets the user close, which saves locally, or retry.
                mProgressDialog.showFailView(true);
            }
        }

    }

    /**
     * Removes this scene from the light and, after confirmation, deletes the stored panel-button
     * row.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {

        private ELightProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度框
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    mProgressDialog.dismiss();
                    // 关闭进度框依旧执行任务,保存在本地数据库
                    if (mPanelBtn != null) {
                        // Closing deletes locally only for a stored panel entry; without one the
                        // dialog just closes and the screen stays open.
                        StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        back();
                    }
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    mProgressDialog.dismiss();
                    new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Because && binds tighter than ||, this test means the same as the parenthesized form
            // used by the other tasks.
            if (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE() || BLSBleLight.startBleReceiveService()) {
                // The task makes up to 5 sends, each followed by up to 9 polls of 100 ms, so at
                // most about 4.5 s of waiting; a failed send stops the task at once.
                for (int i = 0; i < 5; i++) {
                    if (!BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId)) {
                        return false;
                    }
                    for (int n = 0; n < 9; n++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            if (mPanelBtn != null) {
                                StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                            }
                            return true;
                        }
                    }
                }
                // 超时未收到心跳，按失败处理
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // false covers a failed send and a timeout; true always comes with isOk set.
            if (!success) {
                mProgressDialog.showFailView(true);
            } else {
                if (isOk) {
                    mProgressDialog.dismiss();
                    EToastUtils.showSuccess();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    back();
                } else {
                    mProgressDialog.showFailView(true);
                }
            }
        }

    }

    /**
     * Writes a parameter command to one light using the same send-and-poll pattern as delete, and
     * stores the hex after confirmation.
     */
    class SetSceneContentTask extends AsyncTask<String, Void, Boolean> {
        private String cmd;
        private ELightProgressDialog mProgressDialog;

        /**
         * cmd is the hex string from getCmd, kept so that a retry resends exactly the same
         * command.
         */
        public SetSceneContentTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度框
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    mProgressDialog.dismiss();
                    // 关闭进度框依旧执行任务,保存在本地数据库
                    if (mPanelBtn != null) {
                        mPanelBtn.command = cmd;
                        StorageHelper.createOrUpdateDevScene(mPanelBtn);
                    } else {
                        StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    back();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    mProgressDialog.dismiss();
                    new SetSceneContentTask(cmd).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if ((BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()) || BLSBleLight.startBleReceiveService()) {
                // The hex is decoded once and resent unchanged on each of the five attempts.
                byte[] sceneCmd = EConvertUtils.hexStr2Bytes(cmd);
                for (int i = 0; i < 5; i++) {
                    if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(mDevInfo.addr, mRoomSceneInfo.sceneId, sceneCmd)) {
                        return false;
                    }
                    for (int n = 0; n < 9; n++) {
                        SystemClock.sleep(100);
                        if (isOk) {
                            if (mPanelBtn != null) {
                                mPanelBtn.command = cmd;
                                StorageHelper.createOrUpdateDevScene(mPanelBtn);
                            } else {
                                StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                            }
                            return true;
                        }
                    }
                }
                // 超时未收到心跳，按失败处理
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                mProgressDialog.showFailView(true);
            } else {
                if (isOk) {
                    mProgressDialog.dismiss();
                    EToastUtils.showSuccess();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    back();
                } else {
                    mProgressDialog.showFailView(true);
                }
            }
        }
    }

    /**
     * Writes a parameter command to the members of a fixed group without waiting for heartbeats.
     * Each write is repeated 5 times, 300 ms apart, and the dialog has no close or retry.
     */
    class SetSceneContentGroupTask extends AsyncTask<String, Void, Boolean> {
        private String              cmd;
        private BLProgressDialog mProgressDialog;

        public SetSceneContentGroupTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度框
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;
            byte[] sceneCmd = EConvertUtils.hexStr2Bytes(cmd);
            List<DeviceInfo> devInfos = NewFixedGroupHelper.getContainDevList(mGroupInfo);
            // When the group belongs to a different room than the scene, each member gets its own
            // write.
            if (mGroupInfo.roomId != mRoomSceneInfo.roomId) {
                for (DeviceInfo devInfo : devInfos) {
                    for (int i = 0; i < 5; i++) {
                        if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(devInfo.addr, mRoomSceneInfo.sceneId, sceneCmd)) {
                            return false;
                        }
                        // With 3 members this path makes 15 writes and sleeps about 4.5 s in
                        // total.
                        SystemClock.sleep(300);
                    }
                }
                success = true;
            } else {
                // Room groups are also written member by member.
                if (NewFixedGroupHelper.isRoomGroup(mGroupInfo)) {
                    for (DeviceInfo devInfo : devInfos) {
                        for (int i = 0; i < 5; i++) {
                            if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(devInfo.addr, mRoomSceneInfo.sceneId, sceneCmd)) {
                                return false;
                            }
                            SystemClock.sleep(300);
                        }
                    }
                    success = true;
                } else {
                    // Other groups get one fixed-group write plus individual writes for members
                    // that lack group scene support.
                    List<DeviceInfo> defList = new ArrayList<>();
                    for (DeviceInfo devInfo : devInfos) {
                        if (!devInfo.supportGroupScene()) {
                            defList.add(devInfo);
                        }
                    }
                    // 设置固定组情景. 过滤掉所有支持固定组情景的设备
                    for (int i = 0; i < 5; i++) {
                        if (!BLSBleLight.controlRoomSceneAddFixGroup(mGroupInfo.fixedId, 43050, mRoomSceneInfo.sceneId, sceneCmd)) {
                            return false;
                        }
                        SystemClock.sleep(300);
                    }
                    // 为不支持固定组情景的设备逐个设置
                    for (DeviceInfo devInfo : defList) {
                        for (int i = 0; i < 5; i++) {
                            if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(devInfo.addr, mRoomSceneInfo.sceneId, sceneCmd)) {
                                return false;
                            }
                            SystemClock.sleep(300);
                        }
                    }
                    success = true;
                }
            }
            // Storage is reached only if every send succeeded, because any failed send returns
            // early.
            if (mPanelBtn != null) {
                mPanelBtn.command = cmd;
                StorageHelper.createOrUpdateDevScene(mPanelBtn);
            } else {
                List<DeviceSceneInfo> newSceneInfos = new ArrayList<>();
                for (DeviceInfo devInfo : devInfos) {
                    // Each member's existing row for this scene is replaced by one tagged with the
                    // group's fixed id, and all new rows are saved in one batch call.
                    DeviceSceneInfo oldInfo = StorageHelper.queryDevScene(mRoomSceneInfo.sceneId, devInfo.did);
                    DeviceSceneInfo newInfo = new DeviceSceneInfo(mRoomSceneInfo.sceneId, devInfo.did, cmd, -1, mGroupInfo.fixedId);
                    if (oldInfo != null) {
                        StorageHelper.deleteDevSceneByDid(devInfo.did, mRoomSceneInfo.sceneId);
                    }
                    newSceneInfos.add(newInfo);
                }
                StorageHelper.createOrUpdateDevScene(newSceneInfos, true);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                mProgressDialog.dismiss();
                EToastUtils.showSuccess();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                back();
            } else {
                // On failure the dialog closes with a failure toast and the screen stays open, so
                // the user can press Next again.
                mProgressDialog.dismiss();
                EToastUtils.showFail();
            }
        }
    }

}
