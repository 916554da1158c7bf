/*
 * Lets the user pick a lighting effect and a speed for one device or for a group, and sends each
 * choice over BLE. initData loads the stored dazzle settings and the effect categories, and
 * initView binds them to tabs, a pager and a speed bar. The pager's fragments report picks through
 * sendCmd, which debounces them into doControl. doControl is the only place that sends. For a
 * device it also saves the speed and effect into the device's extend info before sending; for a
 * group it only broadcasts. mJiffies and mEffectId hold the current speed and effect that all
 * these paths share.
 */
package com.norvidor.ble.fastcon.light.ui.dazzlemode;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.bean.VLightDazzleBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLELightDazzleHelper;
import com.norvidor.ble.fastcon.light.ui.adapter.DazzleModeViewPageAdapter;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.tablayout.BLTabLayout;

import java.util.ArrayList;
import java.util.List;

public class DazzleModeActivity extends ETitleActivity {


    /**
     * Intent extra keys. FLAG_DATA carries a device, FLAG_GROUP an int group id that is used only
     * when no device is given, and FLAG_CW_MODE a boolean.
     */
    public static final String  FLAG_DATA    = "FLAG_DATA";
    public static final String  FLAG_GROUP   = "FLAG_GROUP";
    public static final String  FLAG_CW_MODE = "FLAG_CW_MODE";
    @SuppressWarnings("ALL")
    private DeviceInfo                  mDevInfo;
    private List<NameValueBean<Integer>> mCatList = new ArrayList<>();
    private VLightDazzleBean  mLightDazzleBean;
    private SeekBar           mSkLightness;
    private TextView          mTvSpeed;
    private BLTabLayout       mTlMode;
    private ViewPager         mVpDevice;
    private DazzleModeViewPageAdapter mRoomViewPagerAdapter;
    private ImageView                 mIvMin;
    private ImageView                 mIvPlus;
    /**
     * Current speed, kept within 1..100 by the seek bar listener. The 50 is replaced in initView
     * by the stored speed.
     */
    private int                       mJiffies      = 50;
    /**
     * Current effect number sent by doControl. It starts from the stored beads_type and is then
     * set by sendCmd.
     */
    private int                       mEffectId     = 1;
    /**
     * Passed to the command builders. The fragments set it true only for picks from category 99
     * (0x63).
     */
    private boolean                   mIsNewDazzleLight = false;
    private boolean                   mIsCwMode = false;
    private Handler mHandler;
    public static final int DAZZLE_SPEED_MAX  = 100;
    public static final int DAZZLE_SPEED_MIN  = 1;
    public static final String FLAG_SETTING = "FLAG_SETTING";
    private int     mGroupId;
    private RelativeLayout   mRlBottom;


    @Override
    protected void initData() {
        // When a device is given, its current copy is fetched by did and its saved dazzle settings
        // are used. In that case FLAG_SETTING is ignored.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroupId = getIntent().getIntExtra(FLAG_GROUP, 0);
        mIsCwMode = getIntent().getBooleanExtra(FLAG_CW_MODE,false);
        if (mDevInfo != null) {
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
            mLightDazzleBean = mDevInfo.parseExtendInfo().lightDazzle;
        } else {
            mLightDazzleBean = getIntent().getParcelableExtra(FLAG_SETTING);
        }
        // Falls back to default settings, so later code never reads a null bean.
        if(mLightDazzleBean==null){
            mLightDazzleBean =new VLightDazzleBean();
        }

        if(mIsCwMode){

            // CW mode shows a single tab with value 0x63 (99), the category the fragment maps to
            // the new-mode names 150..153.
            mCatList.add(new NameValueBean<>(getString(R.string.light_dazzle_category_0), 0x63));

        }else {
            // Nine categories, 0..8, each named by a resource string built from its index. For
            // example, i = 3 looks up light_dazzle_category_3.
            for (int i = 0; i < 9; i++) {
                NameValueBean<Integer> bean = new NameValueBean<>();
                bean.name = EAppUtils.getStringByResId("light_dazzle_category_" + i);
                bean.val = i;
                mCatList.add(bean);
            }
        }


    }


    @Override
    protected void initView() {
        setTitle(getString(R.string.device_fun_pattern));
        mTlMode = (BLTabLayout) findViewById(R.id.tl_mode);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mTvSpeed = (TextView) findViewById(R.id.tv_speed);
        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mVpDevice = (ViewPager) findViewById(R.id.vp_device);
        mSkLightness.setMax(DAZZLE_SPEED_MAX);
        mJiffies = Math.max(DAZZLE_SPEED_MIN, mLightDazzleBean.beads_speed);
        mEffectId = mLightDazzleBean.beads_type;
        // The adapter receives the stored effect together with the category list, one page per
        // entry of mCatList.
        mRoomViewPagerAdapter = new DazzleModeViewPageAdapter(getSupportFragmentManager(), mCatList, mEffectId);
        mVpDevice.setAdapter(mRoomViewPagerAdapter);
        // A limit of 20 is above the nine pages, so every category page is kept by the pager.
        mVpDevice.setOffscreenPageLimit(20);
        mTlMode.setupWithViewPager(mVpDevice);
        // A stored speed of 0 is shown as 1, and mJiffies is raised to 1 as well, so the command
        // and saved settings match the screen.
        mSkLightness.setProgress(Math.max(DAZZLE_SPEED_MIN, mJiffies));
        mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(DAZZLE_SPEED_MIN, mJiffies)));
        // Handler bound to the looper of the thread running initView; sendCmd uses it to debounce.
        mHandler = new Handler();


    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dazzle_mode;
    }

    @Override
    protected void setListener() {

        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress from the minus and plus buttons also ends up here.
                // mJiffies therefore always follows the new progress, with 0 lifted to 1.
                mJiffies = Math.max(DAZZLE_SPEED_MIN, progress);
                mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, mJiffies));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends one command when the drag ends, not one for each progress step.
                doControl();
            }
        });

        mIvMin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Progress may go down to 0, but the speed shown and sent stays at least 1. At
                // progress 1, a tap sets progress 0 and onProgressChanged puts mJiffies back to 1.
                if (mSkLightness.getProgress() > 0) {
                    mJiffies --;
                    mSkLightness.setProgress(mSkLightness.getProgress() - 1);
                    mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(DAZZLE_SPEED_MIN, mJiffies)));
                    doControl();
                }
            }
        });

        mIvPlus.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Stops at the bar maximum, DAZZLE_SPEED_MAX (100).
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mJiffies ++;
                    mSkLightness.setProgress(mSkLightness.getProgress() + 1);
                    mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.min(DAZZLE_SPEED_MAX, mJiffies)));
                    doControl();
                }
            }
        });


    }


    private Runnable mSendCmdRunnable = new Runnable() {
        @Override
        public void run() {
            doControl();
        }
    };
    /**
     * Called by the page fragments when an effect is picked. Each call cancels the pending send
     * and schedules a new one 300 ms later. So scrolling quickly through effects 5, 6 and 7 sends
     * only effect 7.
     */
    public void sendCmd(int EffectId,boolean isNewDazzleLight){

        mEffectId =  EffectId;
        mIsNewDazzleLight = isNewDazzleLight;
        mHandler.removeCallbacks(mSendCmdRunnable);
        mHandler.postDelayed(mSendCmdRunnable, 300);

    }

    private void doControl() {

        // The speed and effect are copied into the bean before the command is built, so the device
        // path saves exactly what it sends.
        mLightDazzleBean.beads_speed = mJiffies;
        mLightDazzleBean.beads_type = mEffectId;
        if (mDevInfo != null) {

            // The device command includes beads_number; the group command below omits it.
            String cmd = BLELightDazzleHelper.dazzleMode(mIsNewDazzleLight, mEffectId, mJiffies, mLightDazzleBean.beads_number, mLightDazzleBean.ic_type, mLightDazzleBean.beads_sort);
            DevExtendInfoBean extendInfo = mDevInfo.parseExtendInfo();
            extendInfo.lightDazzle = mLightDazzleBean;
            mDevInfo.modifyExtend(extendInfo);
            StorageHelper.devCreateOrUpdate(mDevInfo);
            BLSBleLight.controlWithDevice(mDevInfo.addr, cmd);
        } else {
            // The group path sends to mGroupId and saves nothing, so the bean changes only in
            // memory.
            String cmd =BLELightDazzleHelper.dazzleModeGroup(mIsNewDazzleLight, mEffectId, mJiffies, mLightDazzleBean.ic_type, mLightDazzleBean.beads_sort);
            BLSBleLight.groupControlWithType(43050,mGroupId,cmd);
        }
    }


    /**
     * A fragment holding the stored effect calls this. It switches the pager to the given page
     * index 500 ms later, posted on the title view.
     */
    public void initSelectedPage(final int currItem){
        mTvTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVpDevice.setCurrentItem(currItem);
            }
        },500);
    }
}
