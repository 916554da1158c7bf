/*
 * Lets the user edit the light part of a room scene and previews each change live on that room's
 * lights. onCreate loads the scene's lights and reduces their type codes to one mLightType.
 * onCreateView builds the controls and restores them from the scene's hex command. Every later tap
 * or slider release rebuilds the command from the current view state (power tag, mask and panel
 * visibility, selected tab, slider values) and sends it to the room's light group. getSceneInfo
 * writes that same command back into the scene. The view must exist before getSceneInfo is called,
 * and onCreate must run before onCreateView because the brightness floor reads the loaded device
 * list.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;

public class SceneLightFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the scene and onCreate reads it back.
     */
    private static final String ARG_PARAM1          = "roomSceneInfo";

    private RoomSceneInfo       mRoomSceneInfo;
    /**
     * Raw brightness sent to the lights, taken from the low 7 bits of the command byte, so it lies
     * in 0..127; this start value is replaced during view setup.
     */
    private int                 mBrightnessValue     = 5;
    /**
     * Percentage shown next to the brightness slider, derived from mBrightnessValue and the
     * brightness floor.
     */
    private int                 mBrightnessProgress;
    private float               mBrightnessStep;
    private float               mCwStep;
    /**
     * Kept as 255 minus the colour-temperature slider position, so moving the slider right lowers
     * this value.
     */
    private int                 mCWValue;
    private String              mParam1;

    private String              mParam2;
    private LinearLayout        mRlPwr;
    private LinearLayout        mRlChangeParam;

    private TextView            mTvLightness;
    private ImageView           mIvMin;
    private ImageView           mIvPlus;
    private SeekBar             mSkLightness;

    private RelativeLayout      mLlRgb;
    private SeekBar             mSkRgb;
    private TextView            mTvRgb;
    private TextView            mTvLightTemp;
    private RelativeLayout      mLlCw;
    private ImageView           mIvMinCw;
    private ImageView           mIvPlusCw;
    private SeekBar             mSkCw;
    private RelativeLayout      mRlParams;
    private View                mVMask;
    private TextView            mTvTip;
    private LinearLayout        mLlLightness;
    private LinearLayout        mLlRgbCw;

    private ImageView           mIvChangeParamState;

    /**
     * Lights of the whole home when the scene's roomId is 0, otherwise the lights of that room;
     * filled once in onCreate.
     */
    private ArrayList<DeviceInfo>   mDevListAllOrInRoom;
    /**
     * Replaced in onCreate by parseTypeByFunc and read by initViewByType to decide which tabs and
     * rows to show.
     */
    private int                 mLightType = 43050;
    private ImageView           mIvPwrState;
    /**
     * Cache for getBleLightnessMin; any value of 0 or less means it has not been computed yet.
     */
    private int                 mMinBrightness = -1;

    public SceneLightFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param roomSceneInfo the scene to edit.
     * @return A new instance of fragment SceneLightFragment.
     */
    public static SceneLightFragment newInstance(RoomSceneInfo roomSceneInfo) {
        // The scene travels as a Parcelable argument, so the fragment can be rebuilt from its
        // arguments.
        SceneLightFragment fragment = new SceneLightFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, roomSceneInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRoomSceneInfo = getArguments().getParcelable(ARG_PARAM1);
        }
        // Loads the devices here, before the view exists, because initView sizes the brightness
        // slider from their minimum brightness.
        initDevAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_content_light, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRlPwr = (LinearLayout)view.findViewById(R.id.rl_pwr);
        mLlLightness = (LinearLayout)view.findViewById(R.id.ll_lightness);
        mLlRgbCw = (LinearLayout)view.findViewById(R.id.ll_rgb_cw);
        mIvPwrState = (ImageView)view.findViewById(R.id.iv_pwr_state);
        mRlChangeParam = (LinearLayout)view.findViewById(R.id.rl_change_param);
        mIvChangeParamState = (ImageView)view.findViewById(R.id.iv_change_param_state);
        mTvLightness = (TextView)view.findViewById(R.id.tv_lightness);
        mIvMin = (ImageView)view.findViewById(R.id.iv_min);
        mIvPlus = (ImageView)view.findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar)view.findViewById(R.id.sk_lightness);
        mTvRgb = (TextView)view.findViewById(R.id.tv_rgb);
        mTvLightTemp = (TextView)view.findViewById(R.id.tv_current_device);
        mLlCw = (RelativeLayout)view.findViewById(R.id.ll_cw);
        mIvMinCw = (ImageView)view.findViewById(R.id.iv_min_cw);
        mIvPlusCw = (ImageView)view.findViewById(R.id.iv_plus_cw);
        mSkCw = (SeekBar)view.findViewById(R.id.sk_cw);
        mLlRgb = (RelativeLayout)view.findViewById(R.id.ll_rgb);
        mSkRgb = (SeekBar)view.findViewById(R.id.sk_rgb);
        mVMask = view.findViewById(R.id.v_mask);
        mTvTip = (TextView)view.findViewById(R.id.tv_tip);
        mRlParams = (RelativeLayout)view.findViewById(R.id.rl_params);

        // The tip names the scene's room only when the cache has one; otherwise the layout's text
        // stays.
        RoomInfo sceneRoomInfo = RoomCacheHelper.getSceneRoomInfo();
        if(sceneRoomInfo != null){
            mTvTip.setText(getString(R.string.tip_scene_set_light_param,sceneRoomInfo.getName()));
        }

        // The slider covers only the range above the floor; with a floor of 1 its max is 126 and
        // progress p means brightness 1 + p.
        mSkLightness.setMax(127 - getBleLightnessMin());
        mBrightnessStep = mSkLightness.getMax() / 100F;
        mSkCw.setMax(255);
        // One step of the temperature buttons is 1% of 255, that is 2.55 slider units.
        mCwStep = mSkCw.getMax() / 100F;

        // Runs before any listener below is registered, so the setProgress calls it makes fire no
        // callbacks; this is why it assigns mCWValue itself.
        initViewBySceneCommand();

        mIvMinCw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mSkCw.getProgress() > 0) {
                    // Rounds and clamps the step; from progress 100 it moves to round(97.45) = 97,
                    // and it never goes below 0.
                    mSkCw.setProgress(
                            Math.max(0, Math.round(mSkCw.getProgress() - mCwStep)));
                    doControl();
                }
            }
        });
        mIvPlusCw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mSkCw.getProgress() < mSkCw.getMax()) {
                    mSkCw.setProgress(Math.min(mSkCw.getMax(), Math
                            .round(mSkCw.getProgress() + mCwStep)));
                    doControl();
                }
            }
        });

        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the value; the command is sent once the drag stops, not
                // on every move.
                if (fromUser) {
                    mBrightnessValue = getBleLightnessMin() + progress;
                    mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue,getBleLightnessMin());
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
                doControl();
            }
        });

        mSkCw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user and programmatic changes, so any setProgress on this slider
                // after setup also updates mCWValue.
                mCWValue = 255 - progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
                doControl();
            }
        });

        mSkRgb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
                // The hue is read from this slider only when the command is built, so nothing is
                // stored while dragging.
                doControl();
            }
        });

        mRlChangeParam.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The tag holds the current selected state of the parameter option; an unset or
                // unreadable tag counts as selected, so the first tap deselects it.
                Boolean hasParam = true;
                try {
                    hasParam = (Boolean)mIvChangeParamState.getTag();
                } catch (Exception e) {

                }
                if (hasParam == null) {
                    hasParam = true;
                }
                // Stores the flipped state; when deselected the mask is shown, and getCmd then
                // sends only the power byte instead of brightness and colour.
                mIvChangeParamState.setTag(!hasParam);
                mIvChangeParamState.setImageResource(
                        !hasParam ? R.mipmap.icon_selected : R.mipmap.icon_select_nor);

                mVMask.setVisibility(hasParam ? View.VISIBLE : View.GONE);
            }
        });


        mRlPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                boolean pwr = false;
                try {
                    // An unset tag is null, and unboxing it throws; the catch leaves the state as
                    // off, so the first tap turns power on.
                    pwr = (boolean)mIvPwrState.getTag();
                } catch (Exception e) {
                }
                changeViewByPwr(!pwr);
                doControl();
            }
        });

        mTvRgb.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeTag(0);
            }
        });

        mTvLightTemp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeTag(1);
            }
        });
    }

    private int getBleLightnessMin() {
        // Uses the largest per-device minimum, never less than 1; devices with minimums 3 and 10
        // give 10, and an empty list gives 1.
        if (mMinBrightness <= 0) {
            int min = 1;
            for (DeviceInfo devInfo : mDevListAllOrInRoom) {
                min = Math.max(min, devInfo.minBrightness());
            }
            mMinBrightness = min;
        }
        ELogUtils.w("jyq_min_lightness", ":" + mMinBrightness);
        return mMinBrightness;
    }

    private void initDevAll() {
        // A fresh list on each call, filled by the storage query for all lights or for one room.
        mDevListAllOrInRoom = new ArrayList<>();
        //情景的房间为全部，获取全部设备
        if(mRoomSceneInfo.roomId == 0){
            StorageHelper.devQueryLightAll(mDevListAllOrInRoom);
        }else{
            StorageHelper.devLightQueryByRoom(mRoomSceneInfo.roomId,mDevListAllOrInRoom);
        }
        // Its return value is ignored; the result is kept in mLightType.
        parseTypeByFunc();
    }

    private void initViewByType() {
        switch (mLightType){
            case 43049:
            case 44060:
            case 44601:
                // INVISIBLE hides the colour and temperature row but keeps its space in the
                // layout.
                mLlRgbCw.setVisibility(View.INVISIBLE);
                break;
            case 43050:
                break;
                // Color-only result: forces the colour tab even if the command chose temperature,
                // and hides the temperature tab. Code 43169 has no case, so it keeps the full
                // layout, like 43050.
                case 43168:
                    changeTag(0);
                    mTvLightTemp.setVisibility(View.GONE);
                    mTvRgb.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    break;
                // White-only result: forces the temperature tab and hides the colour tab.
                case 43051:
                    changeTag(1);
                    mTvRgb.setVisibility(View.GONE);
                    mTvLightTemp.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    break;
        }
    }

    private void initViewBySceneCommand() {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + mRoomSceneInfo.command);
        // The command is a hex string whose first byte carries brightness in its low 7 bits.
        if (!TextUtils.isEmpty(mRoomSceneInfo.command)) {
            byte[] param = EConvertUtils.hexStr2Bytes(mRoomSceneInfo.command);
            mBrightnessValue = param[0] & 0x7f;
            // Slider position is brightness minus the floor, clamped at 0; with command byte 0xC0
            // the brightness is 64, and with a floor of 1 the position is 63.
            int maxProgress = Math.max(0,mBrightnessValue - getBleLightnessMin());
            mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue,getBleLightnessMin());
            mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));

            if (param.length == 1) {
                // A single non-zero byte turns the power on, for example 80, which gives
                // brightness 0 and position 0; 00 falls back to the defaults of brightness 64, 50%
                // and a centred temperature slider, with power left off.
                if (!mRoomSceneInfo.command.equals("00")) {
                    changeViewByPwr(true);
                    mSkLightness.setProgress(maxProgress);
                } else {
                    mBrightnessValue = 64;
                    mBrightnessProgress = 50;
                    mSkLightness.setProgress(Math.max(0, mBrightnessValue - getBleLightnessMin()));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness,mBrightnessProgress));
                    mSkCw.setProgress(127);
                    mCWValue = 127;
                }
                changeTag(0);
            }else if (param.length == 6) {
                changeViewByPwr(true);
                mSkLightness.setProgress(maxProgress);
                int blue = param[1] & 0xff;
                int red = param[2] & 0xff;
                int green = param[3] & 0xff;
                // All-zero colour means a temperature scene, so the temperature tab is chosen and
                // the slider is set to 255 minus the stored value.
                if (red == 0 && green == 0 && blue == 0) {
                    changeTag(1);
                    mCWValue = param[4] & 0xff;
                    mSkCw.setProgress(255 - mCWValue);
                } else {
                    int color = Color.argb(0xff, red, green, blue);
                    float[] hsv = new float[3];
                    // Otherwise the RGB is turned into a hue and the colour slider is placed on
                    // its whole degree; pure red gives 0.
                    Color.colorToHSV(color,hsv);
                    changeTag(0);
                    mSkRgb.setProgress((int)hsv[0]);
                }
            }
        } else {
            mBrightnessValue = 64;
            mBrightnessProgress = 50;
            mSkLightness.setProgress(Math.max(0, mBrightnessValue - getBleLightnessMin()));
            mTvLightness.setText(getString(R.string.fmt_seekbar_lightness,mBrightnessProgress));
            mSkCw.setProgress(127);
            mCWValue = 127;
            changeTag(0);
        }
        // Runs last so the device-type layout can override the tab chosen from the command.
        initViewByType();
    }

    private void changeViewByPwr(boolean pwr) {
        // The power tag set here is what getCmd and the power button read; turning power off also
        // hides the panels, which makes getCmd send only the power byte.
        if (pwr) {
            mIvPwrState.setTag(true);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_on);
            mRlChangeParam.setVisibility(View.VISIBLE);
            mRlParams.setVisibility(View.VISIBLE);

        } else {
            mIvPwrState.setTag(false);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_off);
            mRlChangeParam.setVisibility(View.GONE);
            mRlParams.setVisibility(View.GONE);
        }
    }

    /**
     * Tab 0 selects colour and tab 1 temperature; getCmd reads the colour tab's selected flag to
     * pick the command form.
     */
    private void changeTag(int tag) {
        switch (tag) {
            case 0:
                mTvRgb.setSelected(true);
                mTvLightTemp.setSelected(false);
                mLlRgb.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                break;
            case 1:
                mTvRgb.setSelected(false);
                mTvLightTemp.setSelected(true);
                mLlRgb.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                break;
        }
    }

    public RoomSceneInfo getSceneInfo() {

        // Overwrites the command on the same object passed in and returns it, so the caller's
        // scene is changed too.
        mRoomSceneInfo.command = getCmd();

        return mRoomSceneInfo;
    }

    private void doControl(){
        // Every user change is sent to the whole group of the scene's room at once as a live
        // preview.
        BLEControlHelper.getInstance().controlLightGroup(mRoomSceneInfo.roomId, EConvertUtils.hexStr2Bytes(getCmd()));
    }

    private String getCmd() {
        boolean pwrTag = false;
        try {
            pwrTag = (boolean)mIvPwrState.getTag();
        } catch (Exception e) {
        }

        // The colour slider is taken as a hue at full saturation and value; a hue of 120 gives
        // pure green, red 0, green 255, blue 0.
        float[] hsv = new float[3];
        hsv[0] = mSkRgb.getProgress();
        hsv[1] = 1F;
        hsv[2] = 1F;

        int color = Color.HSVToColor(hsv);

        String saveCmd = "";
        // Brightness and colour go into the command only when the parameter option is selected
        // (mask gone) and power is on (panels visible).
        if (mVMask.getVisibility() == View.GONE && mRlParams.getVisibility() == View.VISIBLE) {
            if (mTvRgb.isSelected()) {
                saveCmd = BLEControlHelper.generateLightCommandWithState(pwrTag,
                                                                         mBrightnessValue,
                                                                         Color.red(color),
                                                                         Color.green(color),
                                                                         Color.blue(color));
            } else {
                // The temperature form sends the stored value and its complement; 200 gives 200
                // and 55.
                saveCmd = BLEControlHelper.generateLightCommandWithState(pwrTag,
                                                                         mBrightnessValue,
                                                                         mCWValue,
                                                                         255 - mCWValue

                );
            }
        } else {
            // Otherwise a single power byte: 80 for on, 00 for off.
            saveCmd = pwrTag ? "80" : "00";
        }
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + saveCmd);
        return saveCmd;
    }

    private int parseTypeByFunc() {
        boolean hasRGB_CW = false;
        boolean hasWhite = false;
        boolean hasColor = false;
        // Each type code sets some of three flags, and codes not listed set none.
        for (DeviceInfo deviceInfo : mDevListAllOrInRoom) {
            switch (deviceInfo.getType()){
                case 43050:
                case 44235:
                    hasWhite = true;
                    hasColor = true;
                    hasRGB_CW = true;
                    break;
                case 43051:
                    hasWhite = true;
                    break;
                case 43168:
                    hasColor = true;
                    break;
                case 43169:
                    hasColor = true;
                    hasRGB_CW = true;
                    break;
            }
        }

        // The flags then map to one layout code; with none set the code is 43049. For example,
        // lights 43051 and 43168 together set hasWhite and hasColor and give 43050, while 43169
        // alone gives 43169.
        mLightType = 43049;
        if(hasWhite && hasColor && hasRGB_CW){
            mLightType = 43050;
        }else if(hasColor && hasWhite){
            mLightType = 43050;
        }else if(hasColor && hasRGB_CW){
            mLightType = 43169;
        }else if(hasColor){
            mLightType = 43168;
        }else if(hasWhite){
            mLightType = 43051;
        }

        // Always returns 0.
        return 0;
    }

}
