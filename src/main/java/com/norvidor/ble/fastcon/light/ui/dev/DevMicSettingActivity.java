/*
 * Lets the user edit a light's microphone settings: an on/off switch, a sensitivity from 1 to 100,
 * and one of four types chosen from a list. initData loads the device or group from the intent and
 * swaps the device for the copy held by BLEControlHelper. initView seeds the working fields and
 * the views from the device's saved dazzle data. The listeners only change those fields and the
 * views. Saving runs doControl, which writes the fields into the device's extended info, stores
 * the device and sends a mic command over BLE; with only a group, saving stores and sends nothing.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VLightDazzleBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLELightMicHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.norvidor.ble.fastcon.light.view.tablayout.BLTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DevMicSettingActivity extends ETitleActivity {

    /**
     * Intent extra keys; if neither extra carries a parcelable, the screen finishes at once.
     */
    public static final String FLAG_DATA           = "FLAG_DATA";
    public static final String FLAG_GROUP          = "FLAG_GROUP";

    /**
     * Sensitivity range; the seek bar max is 100, and shown values are clamped to at least 1.
     */
    public static final int    DAZZLE_SPEED_MIN    = 1;
    public static final int    DAZZLE_SPEED_MAX    = 100;

    private ImageView         mIvMic;
    private BLTabLayout       mTlMode;
    private SeekBar           mSkLightness;
    private ImageView         mIvMin;
    private ImageView         mIvPlus;
    private TextView          mTvSpeed;
    private RecyclerView      mRvContent;
    private LinearLayout      mLlMic;
    private RelativeLayout    mRlBottom;
    private TextView          mTvTip1;
    private TextView          mTvTip2;

    private DeviceInfo mDevInfo;
    private FixedGroupInfo mGroup;
    /**
     * Working copies of the settings, seeded from saved data in initView and written back by
     * doControl; mEnable is on only when it is 1, and the default sensitivity of 50 stands only
     * when no saved data exists.
     */
    private int mSensitivity = 50;
    private int mType = 0;
    private int mEnable = 0;

    /**
     * Labels for the four mic types; a label's position in this list is the value stored as
     * mic_type.
     */
    private List<String> mSettings = new ArrayList<>();
    private MyAdapter mAdapter;

    /**
     * Saved dazzle data of the device; it stays null until loaded here or created by the first
     * save.
     */
    private VLightDazzleBean mLightDazzleBean;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_mic_setting;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
        if (mGroup == null && mDevInfo == null) {
            finish();
            return;
        }
        if (mDevInfo != null) {
            // Replaces the passed copy with the device that BLEControlHelper holds for the same
            // did, so the extended info read below comes from that copy.
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
        // The order of these adds fixes the mapping from list index to mic_type 0 to 3.
        mSettings.add(getString(R.string.light_mic_groove_0));
        mSettings.add(getString(R.string.light_mic_groove_1));
        mSettings.add(getString(R.string.light_mic_groove_2));
        mSettings.add(getString(R.string.light_mic_groove_3));
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.light_mic_state));
        mTlMode = (BLTabLayout) findViewById(R.id.tl_mode);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mTvSpeed = (TextView) findViewById(R.id.tv_speed);
        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mLlMic = (LinearLayout) findViewById(R.id.ll_mic);
        mIvMic = (ImageView) findViewById(R.id.iv_mic);
        mTvTip1 = (TextView) findViewById(R.id.tv_tip1);
        mTvTip2 = (TextView) findViewById(R.id.tv_tip2);
        // 灵敏度
        mSkLightness.setMax(DAZZLE_SPEED_MAX);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mSettings, true, 0, 1, 5, 0, 0));
        mRvContent.setAdapter(mAdapter);

        // Only a device with saved dazzle data seeds the controls; otherwise changeViewByPwr is
        // not run here and the fields keep their defaults.
        if (mDevInfo != null) {
            DevExtendInfoBean lightInfoBean = mDevInfo.parseExtendInfo();
            mLightDazzleBean = lightInfoBean.lightDazzle;
            if (mLightDazzleBean != null) {
                mEnable = mLightDazzleBean.mic_enable;
                mSensitivity = mLightDazzleBean.mic_speed;
                mType = mLightDazzleBean.mic_type;
                changeViewByPwr();
                // A saved sensitivity of 0 is shown as 1 on both the bar and the label.
                mSkLightness.setProgress(Math.max(DAZZLE_SPEED_MIN, mSensitivity));
                mTvSpeed.setText(String
                        .format(Locale.ENGLISH, "%s %d", getString(R.string.light_mic_sensitivity),
                                Math.max(DAZZLE_SPEED_MIN, mSensitivity)));
                // Any exception from selecting the saved type is printed, and the screen still
                // opens.
                try {
                    mAdapter.selectPosition(mType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only mEnable == 1 shows the switch as on and reveals the type list, sensitivity row and
     * tips; any other value hides them.
     */
    private void changeViewByPwr() {
        if (mEnable == 1) {
            mIvMic.setImageResource(R.mipmap.icon_switch_on);
            mRvContent.setVisibility(View.VISIBLE);
            mRlBottom.setVisibility(View.VISIBLE);
            mTvTip1.setVisibility(View.VISIBLE);
            mTvTip2.setVisibility(View.VISIBLE);
        } else {
            mIvMic.setImageResource(R.mipmap.icon_switch_off);
            mRvContent.setVisibility(View.GONE);
            mRlBottom.setVisibility(View.GONE);
            mTvTip1.setVisibility(View.GONE);
            mTvTip2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        // Settings are saved and sent only through this button, after which the screen goes back.
        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControl();
                back();
            }
        });

        mLlMic.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Flips between 0 and 1 and updates only the view; nothing is sent until save.
                mEnable = ((mEnable + 1) % 2);
                changeViewByPwr();
            }
        });
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is stored as 1, so mSensitivity never drops below 1 from
                // dragging.
                mSensitivity = Math.max(DAZZLE_SPEED_MIN, progress);
                mTvSpeed.setText(String.format(Locale.ENGLISH, "%s %d",
                        getString(R.string.light_mic_sensitivity),
                        mSensitivity));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mIvMin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // setProgress also fires onProgressChanged, which recomputes mSensitivity from the
                // new progress, so the decrement above is overwritten; e.g. progress 1 goes to 0
                // and the listener sets mSensitivity to 1.
                if (mSkLightness.getProgress() > 0) {
                    mSensitivity--;
                    mSkLightness.setProgress(mSkLightness.getProgress() - 1);
                    mTvSpeed.setText(String
                            .format(Locale.ENGLISH, "%s %d", getString(R.string.light_mic_sensitivity),
                                    Math.max(DAZZLE_SPEED_MIN, mSensitivity)));
                }
            }
        });
        mIvPlus.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Same as the minus button, bounded by the bar max of 100; the listener resets
                // mSensitivity to the new progress.
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mSensitivity++;
                    mSkLightness.setProgress(mSkLightness.getProgress() + 1);
                    mTvSpeed.setText(String
                            .format(Locale.ENGLISH, "%s %d", getString(R.string.light_mic_sensitivity),
                                    Math.max(DAZZLE_SPEED_MIN, mSensitivity)));
                }
            }
        });
    }

    /**
     * Needs mDevInfo; without saved dazzle data a new VLightDazzleBean is stored.
     */
    private void doControl() {
        if (mDevInfo == null) {
            return;
        }
        if (mLightDazzleBean == null) {
            mLightDazzleBean = new VLightDazzleBean();
        }
        mLightDazzleBean.mic_speed = mSensitivity;
        // The adapter is in single-select mode, so the first selected index is the chosen type;
        // with none selected the shown type is kept.
        List<Integer> selection = mAdapter.getSelectionIndex();
        mLightDazzleBean.mic_type = selection.isEmpty() ? mType : selection.get(0);
        mLightDazzleBean.mic_enable = mEnable;
        // Re-parses the extended info so that only lightDazzle is replaced and the other parsed
        // fields are written back unchanged.
        DevExtendInfoBean lightInfoBean = mDevInfo.parseExtendInfo();
        lightInfoBean.lightDazzle = mLightDazzleBean;
        mDevInfo.modifyExtend(lightInfoBean);
        // The device is stored with the new settings before the command is sent.
        StorageHelper.devCreateOrUpdate(mDevInfo);

        // The command carries the on/off flag, the chosen type and the sensitivity, and is sent to
        // the device address.
        String command = BLELightMicHelper.lightMicOpen(mEnable != 0, mLightDazzleBean.mic_type, mSensitivity);
        BLSBleLight.controlWithDevice(mDevInfo.addr, command);
    }


    /**
     * List of the four type labels, set to auto and single selection; doControl reads the chosen
     * row through getSelectionIndex.
     */
    class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter() {
            super(mSettings);
            setAutoSelect(true);
            setSingleSelectMode(true);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int i) {
            super.onBindViewHolder(holder, i);
            holder.setText(R.id.tv_name, mBeans.get(i));
            // The right-hand drawable of each row shows whether that row is selected.
            holder.setTextViewDrawable(R.id.tv_state,
                    0, 0, isSelected(i) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor, 0);
        }

        @Override
        protected int layoutId(int i) {
            return R.layout.item_single_text;
        }
    }

}
