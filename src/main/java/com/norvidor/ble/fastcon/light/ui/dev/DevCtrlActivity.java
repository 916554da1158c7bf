/*
 * Runs the light control screen for one stored device or a set of devices, turning colour-ring,
 * swatch, slider, button and fan input into control commands while keeping the stored device
 * records and global caches in step. initData resolves the targets and, for a set, merges their
 * types and abilities into one light type and feature flags. initViews then loads starting values
 * and picks a layout and tab mode, and setListener, which reads the resulting mLightType, wires
 * the controls. Every input writes shared fields such as mBrightnessValue, mCWValue, mRgb and
 * mComposeLightTag and then calls doControlDev, which sends through controlLightSingle for one
 * device or through getCmd bytes to a group or device list.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseCircleBean;
import com.norvidor.ble.fastcon.light.bean.ClassicCwBean;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.RecentColorBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.VCampBean;
import com.norvidor.ble.fastcon.light.bean.VLightDazzleBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.DevUploadDataHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECampLampHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECoexistenceLightHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLELightFanHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.camplamp.CampLampRadarSettingActivity;
import com.norvidor.ble.fastcon.light.ui.cloudtimer.GatewayMainActivity;
import com.norvidor.ble.fastcon.light.ui.dazzlemode.DazzleModeActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.CommonPopup;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.norvidor.ble.fastcon.light.view.ringcolorview.RingColorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 灯控界面
 */
public class DevCtrlActivity extends ETitleActivity {

    /**
     * Control-type codes handed to doControlDev and getCmd. Before sending, doControlDev remaps
     * COLOR, PWR_AND_LIGHTNESS and PWR_ONLY to their RGB_ variants under compose tag 0, and remaps
     * PWR_AND_LIGHTNESS and CW to CW_RGB under tag 10.
     */
    public static final int CTRL_TYPE_COLOR                    = 0x0001;// 设置颜色
    public static final int CTRL_TYPE_CW                       = 0x0002;// 设置色温
    public static final int CTRL_TYPE_PWR_AND_LIGHTNESS        = 0x0003;// 设置开关和亮度
    public static final int CTRL_TYPE_PWR_ONLY                 = 0x0004;// 只设置开关
    public static final int CTRL_TYPE_RGB_PWR_ONLY             = 0x0005;// 只设置rgb开关
    public static final int CTRL_TYPE_RGB_PWR_AND_LIGHTNESS    = 0x0006;// 设置rgb开关和亮度
    public static final int CTRL_TYPE_RGB_COLOR                = 0x0007;// 设置rgb颜色（无亮度）
    public static final int CTRL_TYPE_PWR_BOTH                 = 0x0008;// 设置开关(色温和颜色都设置)
    public static final int CTRL_TYPE_COLD                     = 0x0009;// Cold light
    public static final int CTRL_TYPE_WARM                     = 0x000A;// Warm light
    public static final int CTRL_TYPE_COLD_WARM                = 0x000B;// ColdWarm light
    public static final int CTRL_TYPE_PWR_AND_LIGHTNESS_PURE   = 0x0010;
    public static final int CTRL_TYPE_NI_ON                    = 0x000C;// 开氛围灯
    public static final int CTRL_TYPE_NI_OFF                   = 0x000D;// 关氛围灯
    public static final int CTRL_TYPE_CW_RGB                   = 0x000E;// 白和彩同时设置
    public static final int CTRL_TYPE_WIDE_CW                  = 0x000F;// 宽范围色温设置

    /**
     * Last timing argument passed to controlLightSingle, controlLightBatch and
     * controlLightGroupWithRemote. It is 300 when doControlDev throttles a non-immediate send to a
     * slow-change capable target for a type other than PWR_ONLY, otherwise 100, or 0 for an
     * immediate CTRL_TYPE_COLOR send.
     */
    public static final int SLOW_CHANGE_THROTTLE = 300;
    public static final int COMMON_THROTTLE      = 100;
    // white 色温范围
    public static final int CW_MIN               = 27;
    /**
     * Together with CW_MIN and CW_RATE this maps CW bar progress to the shown temperature as
     * ceil(progress / 255 * 38 + 27) * 100, so progress 0 shows 2700, 127 shows 4600 and 255 shows
     * 6500.
     */
    public static final int CW_MAX               = 65;
    private static final boolean SHOW_WIDE_CW     = false;
    /**
     * The wide CW bar gets a max of WIDE_CW_MAX - WIDE_CW_MIN = 90 and shows (progress + 10) *
     * CW_RATE, so progress 0 shows 1000 and 90 shows 10000.
     */
    public static final int WIDE_CW_MIN          = 10;
    public static final int WIDE_CW_MAX          = 100;
    public static final int CW_RATE              = 100;

    /**
     * Intent extra keys read in initData. FLAG_DEVICE holds one Parcelable DeviceInfo,
     * FLAG_BATCH_DEV_LIST an int array of short addresses, FLAG_ROOM_ID a room or group id that
     * defaults to 0, and FLAG_IS_GROUP_CONTROL chooses the group send path.
     */
    public static final String FLAG_IS_GROUP_CONTROL = "FLAG_IS_GROUP_CONTROL";
    public static final String FLAG_DEVICE = "FLAG_DEVICE";
    public static final String FLAG_BATCH_DEV_LIST = "FLAG_BATCH_DEV_LIST";
    public static final String FLAG_ROOM_ID = "FLAG_ROOM_ID";
    /**
     * With no single device, true sends through controlLightGroupWithRemote keyed by mRoomId and
     * false sends per device through controlLightBatch; it also gates the scene button for a set
     * and the room-name title.
     */
    private boolean mIsGroupControl = false;
    // batch
    private DeviceInfo          mDevInfo;
    /**
     * Target devices when mDevInfo is null, in which case mDevInfo marks single-device control
     * when set. The list is filled in initData, refilled on a matching EventGroupChange and
     * updated in place after each batch send; its first entry supplies starting values, the
     * camp-lamp state and the status listener target.
     */
    private ArrayList<DeviceInfo> mDevList      = new ArrayList<>();
    /**
     * Short addresses of the targets, sorted in initData and forwarded as FLAG_BATCH to the mode
     * and radar screens.
     */
    private int[]                mShortAddArray;
    /**
     * Room or group id. For a room group initData replaces it with the group's roomId, and it keys
     * group sends and group fan commands.
     */
    private int mRoomId;
    // color list
    private List<BaseCircleBean> mColorClassicList = new ArrayList<>();
    /**
     * Recent-colour swatches loaded from storage; the selected slot is overwritten with each new
     * colour-ring colour and saved again.
     */
    private List<BaseCircleBean> mColorLatestList  = new ArrayList<>();
    private List<BaseCircleBean> mCWClassicList    = new ArrayList<>();
    // 颜色
    private int                  mRgb     = 0xFF;
    /**
     * Last angle reported by the colour ring. Together with mRgb it is written on the colour task
     * thread and copied into colorAngle of every device record that doControlDev stores.
     */
    private float                mAngle   = 0;
    /**
     * Both flags feed isShowTimer; mIsPhoneBShowTimer only counts when StorageHelper.isPhoneB() is
     * true.
     */
    private boolean              mIsPhoneBShowTimer = true;
    private boolean              mShowTimer = true;
    // light type
    private int                  mLightType   = 43050;
    /**
     * Set only when every listed device has type 43168. getCmd then sends an equal-component
     * colour as blue, red and green bytes of 0xFF with zero CW bytes, instead of zero colour bytes
     * with both CW bytes at 127.
     */
    private boolean              mIsAllRgbType = false;
    // lightness
    private int                  mBrightnessValue      = 5;
    /**
     * Auxiliary RGB lightness 0..100 used in the RGB+CW commands; every change is cached with
     * cacheRgbLightness and stored as auxRgbLightness on a single device. mBrightnessValue, by
     * contrast, is the raw lightness sent to devices: the floor from getBleLightnessMin plus the
     * lightness bar progress.
     */
    private int                  mBrightnessValueAux   = 100;
    // cw value
    private int                  mCWValue         = 0;
    // cw wide 色温
    private int                  mCWProgressWide      = 0;

    //影响颜色和工作色温的条件，还可以影响滑动条
    private float                mBrightnessStep      = 0;
    /**
     * Bar units per displayed percent. The lightness step is max / 100, for example 1.26 for a max
     * of 126. The CW step is 255 / 100 = 2.55, so one CW button press moves the bar by the rounded
     * step, for example from 100 to round(97.45) = 97.
     */
    private float                mCwStep              = 0;
    /**
     * Displayed lightness percent. The plus and minus buttons move it by one and set the bar to
     * (int)(percent * mBrightnessStep), so with step 1.26 percent 51 puts the bar at 64 and the
     * raw value at floor + 64.
     */
    private int                  mBrightnessProgress  = 0;

    //是否支持定时
    private boolean              mIsCtrlSupportTimer      = true;//功能定义
    //是否支持缓变
    private boolean              mIsCtrlSupportSlowChange = true;
    //最小亮度
    private int                  mMinBrightness        = -1;
    //是否支持场景
    private boolean              mIsSupportScene       = true;
    //协同 0: rgb 1: cw
    private int                  mComposeLightTag      = -1;

    /**
     * Group record for fixed or room groups, set in initData. It drives the title, the group menus
     * and which EventGroupChange events apply, matched by fixedId.
     */
    private FixedGroupInfo mFixedGroupInfo = null;
    // ui
    private RingColorView       mCpPanel;
    private TextView            mTvLatest;
    private RecyclerView        mRvLatest;
    private TextView            mTvClassic;
    private RecyclerView        mRvClassic;
    private TextView            mTvCwClassic;
    private RecyclerView        mRvCwClassic;
    private SeekBar             mSkLightness;
    private NestedScrollView    mScRoot;
    private ImageView           mIvRotateLeft;
    private ImageView           mIvRotateRight;
    private ImageView           mIvPwrOn;
    private ImageView           mIvPwrOff;
    private ImageView           mIvMin;
    private ImageView           mIvPlus;

    // rgb tab
    private RelativeLayout rlRgb;
    private ImageView     mIvBgBulb;
    // cw
    private RelativeLayout mLlCw;
    private ImageView      mIvMinCw;
    private ImageView      mIvPlusCw;
    private SeekBar        mSkCw;
    // colors list
    private LinearLayout mLlColors;
    private TextView mTvLightness;
    private TextView mTvCw;

    /**
     * The three swatch grids share MyAdapter in single-select mode. A colour click clears the
     * other colour grid, and a CW swatch click clears both colour grids.
     */
    private MyAdapter mClassicAdapter;
    private MyAdapter mLatestAdapter;
    private MyAdapter mCwClassicAdapter;

    //mode
    private RelativeLayout mRlMode;
    //timer
    private RelativeLayout mRlTimer;
    //mic
    private RelativeLayout mRlMic;
    //rgb+cw seekbar
    private RelativeLayout             mLlCompose;
    private RelativeLayout mRlBottomOnOff;
    private ClickTextView mTvOn;
    private ClickTextView mTvOff;
    //ni atmos light
    private RelativeLayout mRlNiLight;
    private TextView       mTvNiOn;
    private TextView       mTvNiOff;
    private LinearLayout mLlTab;
    private TextView     mTvTabRgb;
    private TextView mTvTabCw;
    private TextView mTvTabMid;
    //w+cw
    private LinearLayout mLlWCw;
    private TextView                   mTvCold;
    private TextView                   mTvColdWarm;
    private TextView                   mTvWarm;

    //fan
    private RelativeLayout mLlFan;
    private ClickTextView  mTvFanAllOn;
    private ClickTextView  mTvFanAllOff;
    private ClickTextView  mTvFanOn;
    private ClickTextView  mTvFanOff;
    private ClickTextView  mTvFanForward;
    private ClickTextView  mTvFanReverse;
    private TextView       mTvFanSpeed;
    private ImageView      mIvMinFan;
    private ImageView      mIvPlusFan;
    private SeekBar        mSkFanSpeed;
    private TextView       mTvDelayOff;
    private View mVFanDivide1;

    //rgb+cw
    private LinearLayout mLlCwRgb;
    private SeekBar        mSkRgb;
    private TextView       mTvLightnessAux;
    private ImageView      mIvMinAux;
    private ImageView      mIvPlusAux;
    private SeekBar        mSkLightnessAux;
    //wide cw
    private RelativeLayout             mLlCwWide;
    private SeekBar        mSkCwWide;

    // 露营灯。。。
    private RelativeLayout mRlCampLampTop;
    private RelativeLayout mRlCampLampBottom;
    private ImageView      mIvCampLampSunSwitch;
    private TextView       mTvCampLampBattery;
    private RelativeLayout mRlCampTimer;
    private RelativeLayout mRlCampMode;
    private RelativeLayout mRlCampGroove;
    private RelativeLayout mRlCampRadar;

    /**
     * Camp-lamp state shown in the top bar. initData never leaves it null, and the onResume
     * listener replaces it with each parsed status upload.
     */
    private VCampBean mCampBean;
    private LinearLayout mLlCampLampSun;
    //是否全支持露营灯三合一
    private boolean mIsAllCampLamp = true;
    /**
     * Dazzle settings of the listed device with the most beads, passed to DazzleModeActivity from
     * the batch mode button. It stays null when the list is empty or not every device supports
     * dazzle.
     */
    private VLightDazzleBean mLightDazzleBean = null;
    // 是否支持风扇
    private boolean mSupportFan = true;
    //特殊功能
    //是否支持计费断电
    private boolean mSupportPwrCut = false;
    //是否支持缓启动
    private boolean mSupportSlowRise = false;
    //是否支持原子开关
    private boolean mSupportAtomSwitch = false;
    //是否支持配置锁
    private boolean mSupportConfigLock = false;
    // 流光模式
    private boolean mSupportDazzleMode = false;
    // 麦克风音乐模式
    private boolean mSupportMic = false;
    // 遥控器模式
    private boolean mSupportRemoteController = false;
    // 是否全支持 流光模式
    private boolean mIsAllDazzleLight = true;

    /**
     * Repeats the current long-press action until removeLongPressTimer cancels it.
     * newLongPressTimer cancels any previous timer first, so at most one repeat runs.
     */
    private volatile Timer mLongPressTimer;

    /**
     * One worker thread, so colour-ring changes are stored and sent in the order they arrive.
     */
    private final ExecutorService mColorExecutor = Executors.newSingleThreadExecutor();

    /**
     * Stops a running long-press repeat, which would otherwise keep firing commands while the
     * screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeLongPressTimer();
    }

    /**
     * Already queued colour tasks still run after shutdown while new ones are refused; the
     * EventBus registration made in initData ends here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mColorExecutor.shutdown();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels the timer and clears the field so the next long press starts fresh; nothing happens
     * when no timer runs.
     */
    private void removeLongPressTimer() {
        if (mLongPressTimer != null) {
            mLongPressTimer.cancel();
            mLongPressTimer = null;
        }
    }

    /**
     * Decides what is controlled before any view is built: either the single device, or a list of
     * devices with a merged type and merged flags. It also fills the classic swatch lists and the
     * camp-lamp state.
     */
    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DEVICE);
        if (mDevInfo != null) {
            // The Parcelable copy is swapped for the stored record with the same did, so later
            // edits and devUpdate calls work on the saved state.
            mDevInfo = StorageHelper.devQueryById(mDevInfo.did);
        }
        mShortAddArray = getIntent().getIntArrayExtra(FLAG_BATCH_DEV_LIST);
        mRoomId = getIntent().getIntExtra(FLAG_ROOM_ID, 0);
        mIsGroupControl = getIntent().getBooleanExtra(FLAG_IS_GROUP_CONTROL, false);
        // Registered here and released in onDestroy; both onEvent handlers then run on the main
        // thread.
        EventBus.getDefault().register(this);
        if (null == mDevInfo) {
            // Batch targets come from the first source present: explicit short addresses, then a
            // fixed group, then a room group, then the room's devices.
            mDevList.clear();
            if (mShortAddArray != null) {
                // The helper's list is refreshed from storage so address lookups see current
                // devices. An address with no match is skipped, so the list may be shorter than
                // the array.
                BLEControlHelper.getInstance().setDevList(StorageHelper.devQueryAll());
                for (int shortAddr : mShortAddArray) {
                    DeviceInfo devInfo = BLEControlHelper.getInstance().getDevByAddr(shortAddr);
                    if (devInfo != null) {
                        mDevList.add(devInfo);
                    }
                }
            } else if (NewFixedGroupHelper.isFixGroup(mRoomId)) {
                mFixedGroupInfo = StorageHelper.groupQueryById(mRoomId);
                mDevList.addAll(NewFixedGroupHelper.getContainDevList(mFixedGroupInfo));
            } else if (NewFixedGroupHelper.isRoomGroup(mRoomId, 1)) {
                // A room group switches mRoomId to the group's roomId. If no record exists for the
                // id, its devices are queried as a room instead.
                mFixedGroupInfo = StorageHelper.groupQueryById(mRoomId);
                if (mFixedGroupInfo != null) {
                    mRoomId = mFixedGroupInfo.roomId;
                    mDevList.addAll(NewFixedGroupHelper.getContainDevList(mFixedGroupInfo));
                } else {
                    StorageHelper.devQueryByRoom(mRoomId, mDevList);
                }
            } else {
                StorageHelper.devQueryByRoom(mRoomId, mDevList);
            }
            // The address array is rebuilt from the devices actually found and then sorted; for
            // example, found addresses 12, 3 and 7 become [3, 7, 12].
            mShortAddArray = new int[mDevList.size()];
            for (int i = 0; i < mDevList.size(); i++) {
                mShortAddArray[i] = mDevList.get(i).addr;
            }
            Arrays.sort(mShortAddArray);
            // Merges the types and abilities of mDevList. It must run before the dazzle block
            // because it clears mIsAllDazzleLight when any device lacks dazzle support.
            parseTypeByFunc();

            if (mIsAllDazzleLight) {
                // Keeps the device with the most beads. Only a strictly larger count replaces the
                // current pick, so counts 30, 60, 60 pick the second device.
                int maxSize = 0;
                DeviceInfo maxDev = null;
                for (DeviceInfo dev : mDevList) {
                    if (maxDev == null) {
                        maxSize = dev.parseExtendInfo().lightDazzle.beads_number;
                        maxDev = dev;
                    } else {
                        VLightDazzleBean lightDazzle = dev.parseExtendInfo().lightDazzle;
                        if (lightDazzle.beads_number > maxSize) {
                            maxSize = lightDazzle.beads_number;
                            maxDev = dev;
                        }
                    }
                }
                if (maxDev != null) {
                    mLightDazzleBean = maxDev.parseExtendInfo().lightDazzle;
                }
            }
        }

        // color
        mColorClassicList.add(new RecentColorBean(getResources().getColor(R.color.white)));
        // Classic colour swatch positions 0..4 are cached as 5..9 on click. The first entry is
        // also preselected by initViews when mRgb is white.
        mColorClassicList.add(new RecentColorBean(0, getResources().getColor(R.color.color_panel_blue)));
        mColorClassicList.add(new RecentColorBean(2.25f, getResources().getColor(R.color.color_panel_purple)));
        mColorClassicList.add(new RecentColorBean(-2.45f, getResources().getColor(R.color.color_panel_brow)));
        mColorClassicList.add(new RecentColorBean(1.14f, getResources().getColor(R.color.color_panel_pink)));

        // Classic CW swatches hold a cold/warm value. Selecting one sends CTRL_TYPE_CW and moves
        // the CW bar to 255 - w, so 200 gives progress 55 and a label of ceil(55 / 255 * 38 + 27)
        // * 100 = 3600.
        mCWClassicList.add(new ClassicCwBean(255, getResources().getColor(R.color.color_panel_cw1)));
        mCWClassicList.add(new ClassicCwBean(200, getResources().getColor(R.color.color_panel_cw2)));
        mCWClassicList.add(new ClassicCwBean(127, getResources().getColor(R.color.color_panel_cw3)));
        mCWClassicList.add(new ClassicCwBean(55, getResources().getColor(R.color.color_panel_cw4)));
        mCWClassicList.add(new ClassicCwBean(0, getResources().getColor(R.color.color_panel_cw5)));

        //露营灯
        if (null != mDevInfo) {
            mCampBean = mDevInfo.parseExtendInfo().camp;
        } else if (!mDevList.isEmpty()) {
            // 没有设备选择时，默认取第一个
            mCampBean = mDevList.get(0).parseExtendInfo().camp;
        }
        // The camp bean comes from the single device or else the first listed device. An empty one
        // is created when neither yields one, so camp code reads it without null checks.
        if (null == mCampBean) {
            mCampBean = new VCampBean();
        }
    }

    /**
     * Order matters: views are looked up, then adapters and listeners are attached, then initViews
     * fills them with starting state.
     */
    @Override
    protected void initView() {
        findViews();
        setupViews();
        initViews();
    }

    /**
     * Only binds fields to layout views; nothing is configured here.
     */
    private void findViews() {
        mCpPanel = findViewById(R.id.cp_panel);
        mTvLatest = findViewById(R.id.tv_latest);
        mRvLatest = findViewById(R.id.rv_latest);
        mTvClassic = findViewById(R.id.tv_classic);
        mRvClassic = findViewById(R.id.rv_classic);
        mTvCwClassic = findViewById(R.id.tv_cw_classic);
        mRvCwClassic = findViewById(R.id.rv_cw_classic);
        mSkLightness = findViewById(R.id.sk_lightness);
        mScRoot = findViewById(R.id.sc_root);
        mIvRotateLeft = findViewById(R.id.iv_rotate_left);
        mIvRotateRight = findViewById(R.id.iv_rotate_right);
        mIvPwrOn = findViewById(R.id.iv_pwr_on);
        mIvPwrOff = findViewById(R.id.iv_pwr_off);
        mIvMin = findViewById(R.id.iv_min);
        mIvPlus = findViewById(R.id.iv_plus);

        // rgb tab
        rlRgb = findViewById(R.id.rl_rgb);
        mIvBgBulb = findViewById(R.id.iv_bg_bulb);

        // cw
        mLlCw = findViewById(R.id.ll_cw);
        mIvMinCw = findViewById(R.id.iv_min_cw);
        mIvPlusCw = findViewById(R.id.iv_plus_cw);
        mSkCw = findViewById(R.id.sk_cw);

        mLlColors = findViewById(R.id.ll_colors);
        mTvLightness = findViewById(R.id.tv_lightness);
        mTvCw = findViewById(R.id.tv_cw);

        //协同
        mLlTab = findViewById(R.id.ll_tab);
        mTvTabRgb = findViewById(R.id.tv_tab_rgb);
        mTvTabCw = findViewById(R.id.tv_tab_cw);
        mTvTabMid = findViewById(R.id.tv_mid);

        mLlCompose = findViewById(R.id.ll_compose);
        mRlBottomOnOff = findViewById(R.id.rl_light);
        mTvOn = findViewById(R.id.tv_on);
        mTvOff = findViewById(R.id.tv_off);

        //mode
        mRlMode = findViewById(R.id.rl_mode);
        mRlTimer = findViewById(R.id.rl_timer);
        mRlMic = findViewById(R.id.rl_mic);

        // ni light
        mRlNiLight = findViewById(R.id.rl_ni_light);
        mTvNiOn = findViewById(R.id.tv_ni_on);
        mTvNiOff = findViewById(R.id.tv_ni_off);
        //w + cw
        mLlWCw = findViewById(R.id.ll_w_cw);
        mTvCold = findViewById(R.id.tv_cold);
        mTvColdWarm = findViewById(R.id.tv_cold_warm);
        mTvWarm = findViewById(R.id.tv_warm);

        // fan
        mLlFan = findViewById(R.id.ll_fan);
        mTvDelayOff = findViewById(R.id.tv_delay_off);
        mTvFanAllOn = findViewById(R.id.tv_fan_all_on);
        mTvFanAllOff = findViewById(R.id.tv_fan_all_off);
        mVFanDivide1 = findViewById(R.id.v_fan_divide1);
        mTvFanOn = findViewById(R.id.tv_fan_on);
        mTvFanOff = findViewById(R.id.tv_fan_off);
        mTvFanReverse = findViewById(R.id.tv_fan_reverse);
        mTvFanForward = findViewById(R.id.tv_fan_forward);
        mTvFanSpeed = findViewById(R.id.tv_fan_speed);
        mIvMinFan = findViewById(R.id.iv_min_fan);
        mIvPlusFan = findViewById(R.id.iv_plus_fan);
        mSkFanSpeed = findViewById(R.id.sk_fan_speed);

        // RGB+CW
        mLlCwRgb  = findViewById(R.id.ll_cw_rgb);
        mSkRgb = findViewById(R.id.sk_rgb);
        mTvLightnessAux = findViewById(R.id.tv_lightness_aux);
        mIvMinAux = findViewById(R.id.iv_min_aux);
        mIvPlusAux = findViewById(R.id.iv_plus_aux);
        mSkLightnessAux = findViewById(R.id.sk_lightness_aux);

        //wide cw
        mLlCwWide = findViewById(R.id.ll_cw_wide);
        mSkCwWide = findViewById(R.id.sk_cw_wide);

        //露营灯
        mRlCampLampTop = findViewById(R.id.rl_camp_lamp_top);
        mLlCampLampSun = findViewById(R.id.ll_camp_lamp_sun);
        mIvCampLampSunSwitch = findViewById(R.id.iv_camp_lamp_sun_switch);
        mTvCampLampBattery = findViewById(R.id.tv_camp_lamp_battery);
        mRlCampLampBottom = findViewById(R.id.ll_camp_lamp_bottom);
        mRlCampTimer = findViewById(R.id.rl_camp_timer);
        mRlCampMode = findViewById(R.id.rl_camp_mode);
        mRlCampGroove = findViewById(R.id.rl_camp_groove);
        mRlCampRadar = findViewById(R.id.rl_camp_radar);
    }

    /**
     * Attaches the colour-ring touch handling and the three swatch grids with their click
     * handlers. Recent colours are loaded from storage here, before initViews restores any cached
     * selection.
     */
    private void setupViews() {
        // While a finger is on the ring the scroll view may not intercept, so circling the ring
        // does not scroll the page; returning false lets the ring handle the event itself.
        mCpPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mScRoot.requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        mScRoot.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });
        mCpPanel.setSlowChange(mIsCtrlSupportSlowChange);
        mClassicAdapter = new MyAdapter(mColorClassicList);
        // Each swatch list is a five-column grid, matching the five classic entries per list.
        mRvClassic.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 5));
        mRvClassic.setAdapter(mClassicAdapter);
        mLatestAdapter = new MyAdapter(mColorLatestList);
        mRvLatest.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 5));
        mRvLatest.setAdapter(mLatestAdapter);
        mCwClassicAdapter = new MyAdapter(mCWClassicList);
        mRvCwClassic.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 5));
        mRvCwClassic.setAdapter(mCwClassicAdapter);
        // latest color load
        StorageHelper.loadRecentColor(mColorLatestList);
        // unselect classic color
        mClassicAdapter.clearColor();
        // A classic click sends the colour via selectColor, clears the recent selection and caches
        // the position offset by 5.
        mClassicAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                mClassicAdapter.selectColor(position);
                //mark the color selected
                mLatestAdapter.clearColor();
                // The +5 offset lets initViews tell classic slots from recent slots 0..4; position
                // 3 is stored as 8 and restored as classic 3.
                StorageHelper.cacheColorSelection(position + 5);
                //change ring color
                float angle = ((RecentColorBean) mColorClassicList.get(position)).angle;
                // An angle of 999 leaves the ring where it is; the colour itself was already sent
                // by selectColor.
                if (angle != 999) {
                    mCpPanel.setAngle(angle, false);
                }
            }
        });
        mLatestAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                mLatestAdapter.selectColor(position);
                mClassicAdapter.clearColor();
                //change ring color
                StorageHelper.cacheColorSelection(position);
                // Recent slots are cached as their own position 0..4, and the ring then follows
                // the slot's stored angle unless it is 999.
                float angle = ((RecentColorBean) mColorLatestList.get(position)).angle;
                if (angle != 999) {
                    mCpPanel.setAngle(angle, false);
                }
            }
        });
        mCwClassicAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // A CW swatch clears both colour grids and leaves the ring alone; selectColor
                // sends the CW command.
                mCwClassicAdapter.selectColor(position);
                mClassicAdapter.clearColor();
                mLatestAdapter.clearColor();
            }
        });
    }

    /**
     * Fills titles, menus, visibility and starting values. For a single device it also sets
     * mLightType and the feature flags, which initViewByType and setListener read afterwards.
     */
    private void initViews() {
        if (null != mDevInfo) {
            // single
            setTitle(mDevInfo.name);
            mLightType = mDevInfo.getType();
            // A single device shows the mode button if it supports CW switching, scene control or
            // white mode, or if its type supports RGB.
            mIsSupportScene = mDevInfo.supportCwSwitch()
                    || mDevInfo.supportSceneControl() || BLEControlHelper.isSupportRgb(mDevInfo.getType()) || mDevInfo.supportWhiteMode();
            mIsCtrlSupportTimer = mDevInfo.supportTimer();
            mIsCtrlSupportSlowChange = mDevInfo.supportColorSwitch();
            mSupportPwrCut =  mDevInfo.supportPwrCut();
            mSupportSlowRise =  mDevInfo.supportSlowRise();
            mSupportAtomSwitch =  mDevInfo.supportAtomSwitch();
            mSupportConfigLock =  mDevInfo.supportCfgLock();
            mSupportDazzleMode =  mDevInfo.supportDazzle();
            mSupportMic =  mDevInfo.supportMicOpen();
            mSupportRemoteController =  mDevInfo.supportController();
            mSupportFan = mDevInfo.supportFanLight();
            // With any special function the menu icon opens a popup; otherwise it goes straight to
            // the device detail screen.
            final boolean showFuncSetting = mSupportPwrCut || mSupportSlowRise || mSupportAtomSwitch || mSupportConfigLock
                    || mSupportDazzleMode || mSupportMic || mSupportRemoteController;
            setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    if (showFuncSetting) {
                        List<String> functions = new ArrayList<>();
                        functions.add(getString(R.string.device_detail));
                        functions.add(getString(R.string.curtain_function_setting));
                        // The third entry exists only for gateway-capable devices, so popup
                        // position 2 is reachable only for them.
                        if (mDevInfo.supportGateway()) {// addGateWay
                            functions.add(getString(R.string.ihg_device_auth));
                        }
                        final CommonPopup popup = new CommonPopup(mActivity, functions, new EBaseRecyclerAdapter.OnClickListener() {
                            @Override
                            public void onClick(int position, int id) {
                                switch (position) {
                                    case 0:
                                        EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                                                .withParcelable("FLAG_DATA", mDevInfo)
                                                .navigation();
                                        break;
                                    case 1:
                                        EActivityStartHelper.build(mActivity, DevFuncSettingActivity.class)
                                                .withParcelable("FLAG_DATA", mDevInfo)
                                                .navigation();
                                        break;
                                    case 2:
                                        // A device that already has a token opens
                                        // GatewayMainActivity, and one without opens the
                                        // authorisation screen; both get the same device and
                                        // config-type extras.
                                        Class<?> cls = mDevInfo.token != null ? GatewayMainActivity.class : DevAddIhgAuthActivity.class;
                                        EActivityStartHelper.build(mActivity, cls)
                                                .withParcelable("FLAG_DEV", mDevInfo)
                                                .withString("TAG_CFG_TYPE", "TAG_CFG_TYPE_IHG")
                                                .navigation();
                                        break;
                                }
                            }
                        });
                        popup.show(mTvRight);
                    } else {
                        EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                                .withParcelable("FLAG_DATA", mDevInfo)
                                .navigation();
                    }
                }
            });
        } else {
            // batch name 支持全选分组控制
            if (mRoomId == 253) {
                // Id 253 only gets the batch-control title and no menu.
                setTitle(getString(R.string.device_batch_ctrl));
            } else {
                if (mFixedGroupInfo != null) {
                    // parseTypeByFunc runs over mDevList before the group menu flags are read; the
                    // remote-controller flag is not part of this check.
                    parseTypeByFunc();
                    final boolean showFuncSetting = mSupportPwrCut || mSupportSlowRise || mSupportAtomSwitch || mSupportConfigLock
                            || mSupportDazzleMode || mSupportMic;
                    // A fixed group gets the group-control title and a detail or function-setting
                    // menu built from mFixedGroupInfo.
                    if (NewFixedGroupHelper.isFixGroup(mFixedGroupInfo.fixedId)) {
                        setTitle(getString(R.string.device_group_control));
                        setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                            @Override
                            public void doOnClick(View view) {
                                if (showFuncSetting) {
                                    List<String> functions = new ArrayList<>();
                                    functions.add(getString(R.string.common_group_detail));
                                    functions.add(getString(R.string.curtain_function_setting));
                                    final CommonPopup popup = new CommonPopup(DevCtrlActivity.this, functions, new EBaseRecyclerAdapter.OnClickListener() {
                                        @Override
                                        public void onClick(int position, int id) {
                                            switch (position) {
                                                case 0:
                                                    EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                                                            .withParcelable("FLAG_GROUP", mFixedGroupInfo)
                                                            .navigation();
                                                    break;
                                                case 1:
                                                    EActivityStartHelper.build(mActivity, DevFuncSettingActivity.class)
                                                            .withParcelable("FLAG_GROUP", mFixedGroupInfo)
                                                            .navigation();
                                                    break;
                                            }
                                        }
                                    });
                                    popup.show(mTvRight);
                                } else {
                                    EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                                            .withParcelable("FLAG_GROUP", mFixedGroupInfo)
                                            .navigation();
                                }
                            }
                        });
                    } else {
                        // A room group shows its own name, and both of its menu targets also
                        // receive FLAG_FROM.
                        if (NewFixedGroupHelper.isRoomGroup(mFixedGroupInfo)) {
                            setTitle(mFixedGroupInfo.name);
                            setRightImgOnClickListener(R.mipmap.icon_title_detail, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View view) {
                                    if (showFuncSetting) {
                                        List<String> functions = new ArrayList<>();
                                        functions.add(getString(R.string.common_group_detail));
                                        functions.add(getString(R.string.curtain_function_setting));
                                        final CommonPopup popup = new CommonPopup(mActivity, functions, new EBaseRecyclerAdapter.OnClickListener() {
                                            @Override
                                            public void onClick(int position, int id) {
                                                switch (position) {
                                                    case 0:
                                                        EActivityStartHelper.build(DevCtrlActivity.this, DevDetailActivity.class)
                                                                .withParcelable("FLAG_GROUP", mFixedGroupInfo)
                                                                .withString("FLAG_FROM", "DevAddActivity")
                                                                .navigation();
                                                        break;
                                                    case 1:
                                                        EActivityStartHelper.build(mActivity, DevFuncSettingActivity.class)
                                                                .withParcelable("FLAG_GROUP", mFixedGroupInfo)
                                                                .withString("FLAG_FROM", "DevAddActivity")
                                                                .navigation();
                                                        break;
                                                }
                                            }
                                        });
                                        popup.show(mTvRight);
                                    } else {
                                        EActivityStartHelper.build(DevCtrlActivity.this, DevDetailActivity.class)
                                                .withParcelable("FLAG_GROUP", mFixedGroupInfo)
                                                .withString("FLAG_FROM", "DevAddActivity")
                                                .navigation();
                                    }
                                }
                            });
                        } else {
                            // Any other group takes its title from the room record. With group
                            // control it shows the room name, or the room-control title when the
                            // id is 0 or the name is empty; without group control it shows the
                            // batch-control title.
                            RoomInfo room = StorageHelper.roomQueryById(mActivity, mRoomId);
                            String roomName = null;
                            if (room != null) {
                                roomName = room.getName();
                            }
                            if (mIsGroupControl) {
                                roomName = (mRoomId == 0 || TextUtils.isEmpty(roomName)) ? getString(R.string.device_room_control) : roomName;
                            } else {
                                roomName = getString(R.string.device_batch_ctrl);
                            }
                            setTitle(roomName);
                        }
                    }
                }
            }
        }
        //whether the modes button if displayed
        if (!mIsSupportScene) {
            // mIsSupportScene was set above for a single device, or by parseTypeByFunc for a set,
            // where it also requires group control.
            mRlMode.setVisibility(View.GONE);
        }
        // isShowTimer also requires a single device, so batch screens never show the timer row.
        if (!isShowTimer()) {
            mRlTimer.setVisibility(View.GONE);
        }
        // Starting values come from the single device, else from the first listed device, else
        // from the global caches when the list is empty.
        if (null != mDevInfo) {
            mBrightnessValue = mDevInfo.lightness;
            mCWValue = mDevInfo.cwValue;
            mRgb = Color.rgb(mDevInfo.r, mDevInfo.g, mDevInfo.b);
            mCpPanel.setAngle(mDevInfo.colorAngle, false);
        } else {
            if (!mDevList.isEmpty()) {
                DeviceInfo devInfo = mDevList.get(0);
                mBrightnessValue = devInfo.lightness;
                mCWValue = devInfo.cwValue;
                mRgb = Color.rgb(devInfo.r, devInfo.g, devInfo.b);
                mCpPanel.setAngle(devInfo.colorAngle, false);
            } else {
                mBrightnessValue = StorageHelper.getCachedLightness();
                mCWValue = StorageHelper.getCachedColorTemp();
                mCpPanel.setAngle(StorageHelper.getCachedAngle(), false);
                mRgb = StorageHelper.getCachedColor();
            }
        }
        //make seekbar magnify
        mSkLightness.setMax(127 - getBleLightnessMin());
        // The lightness bar spans only the range above the floor: with a floor of 1 the max is 126
        // and mBrightnessStep is 1.26. The max is set before any progress, including the one
        // changeComposeLightTag sets later, so progress is not clamped to the default max of 100.
        mBrightnessStep =  mSkLightness.getMax()* 1.0f /100;
        // Progress is raw lightness minus the floor and never below 0: raw 65 with floor 1 gives
        // 64, and raw 0 gives 0.
        int progress = Math.max(0, mBrightnessValue - getBleLightnessMin());
        mSkLightness.setProgress(progress);
        // The label percent comes from the helper's conversion, not from the bar progress, so bar
        // units and label units stay separate.
        mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, getBleLightnessMin(), getShowMinBrightness());
        mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
        // mCWValue holds the 0..255 cold/warm value sent to devices, and the bar shows it
        // reversed. cwValue 255 gives progress 0 and a label of 2700; cwValue 0 gives progress 255
        // and a label of 6500.
        mSkCw.setMax(255);
        mCwStep =  mSkCw.getMax() * 1.0f /100;
        progress = Math.max(0, 255 - mCWValue);
        mSkCw.setProgress(progress);
        mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) Math.ceil(progress * 1.0f / 255 * (CW_MAX - CW_MIN) + CW_MIN) * CW_RATE));

        mSkCwWide.setMax(WIDE_CW_MAX - WIDE_CW_MIN);
        // rgb cw
        if (mLightType == 44493) {
            // Type 44493 also loads the auxiliary RGB lightness from the cache, capped at 100, and
            // puts the hue of mRgb on the RGB bar; pure red gives hue 0 and pure blue gives 240.
            mBrightnessValueAux = Math.min(100, StorageHelper.getCachedRgbLightness());
            mSkLightnessAux.setMax(100);
            mSkLightnessAux.setProgress(Math.max(0, mBrightnessValueAux));
            mTvLightnessAux.setText(getString(R.string.fmt_seekbar_lightness_aux, mBrightnessValueAux));
            float[] hsv = new float[3];
            Color.colorToHSV(mRgb, hsv);
            int hue = (int) hsv[0];
            mSkRgb.setProgress(hue);
        }
        // -1 is opaque white (Color.WHITE), which preselects the first classic swatch.
        if (-1 == mRgb) {//white
            mClassicAdapter.selectPosition(0);
        }
        //recent color selection load
        int selectIndex = StorageHelper.getCachedColorSelection();
        // A cached index of 0..4 reselects a recent slot, and 5..9 reselects the classic slot at
        // index minus 5; negative or larger values select nothing.
        if (selectIndex >= 0) {
            if (selectIndex < 5) {
                mLatestAdapter.selectPosition(selectIndex);
            } else if (selectIndex < 10) {
                mClassicAdapter.selectPosition(selectIndex - 5);
            }
        }
        // The fan speed label starts at 50 without reading the device or the speed bar.
        mTvFanSpeed.setText(getString(R.string.fmt_seekbar_fan_speed, 50));
        mRlMic.setVisibility(mSupportMic ? View.VISIBLE : View.GONE);
        // Runs after the bar maxima are set, because the tab switch inside it recalculates the
        // lightness bar progress.
        initViewByType(mLightType);

        //露营灯，
        refreshCampLampView();
    }

    /**
     * Re-applies only the title after a device or group change event; values and layout keep their
     * current state.
     */
    private void refreshView() {
        if (null != mDevInfo) {
            setTitle(mDevInfo.name);
        } else if (mFixedGroupInfo != null) {
            if (NewFixedGroupHelper.isRoomGroup(mFixedGroupInfo)) {
                setTitle(mFixedGroupInfo.name);
            } else {
                RoomInfo room = StorageHelper.roomQueryById(mActivity, mRoomId);
                String roomName = null;
                if (room != null) {
                    roomName = room.getName();
                }
                if (mIsGroupControl) {
                    roomName = (mRoomId == 0 || TextUtils.isEmpty(roomName)) ? getString(R.string.device_room_control) : roomName;
                } else {
                    roomName = getString(R.string.device_batch_ctrl);
                }
                setTitle(roomName);
            }
        }
    }

    //tag 0: rgb 1: cw
    private void changeComposeLightTag(int tag) {
        // Shows the panels for one tab mode, reloads mBrightnessValue for modes that have their
        // own lightness, then syncs the lightness bar and label. Tag 0 reads RGB lightness; tags
        // 1, 4 to 8 and 11 read white lightness from the device, the first listed device or the
        // cache; tags -1, 2, 3, 9, 10, 12 and 13 keep the current value. getCmd and doControlDev
        // branch on the stored tag.
        mComposeLightTag = tag;
        switch (mComposeLightTag) {
            // Tags 2 and 3 are the light and fan tabs: the whole scroll area swaps places with the
            // fan panel.
            case 2:
                mTvTabRgb.setText(R.string.dev_type_light);
                mTvTabCw.setText(R.string.device_type_name_fans);
                mTvTabRgb.setSelected(true);
                mTvTabCw.setSelected(false);
                mScRoot.setVisibility(View.VISIBLE);
                mLlCompose.setVisibility(View.VISIBLE);
                mLlFan.setVisibility(View.GONE);
                break;
            case 3:
                mTvTabRgb.setText(R.string.dev_type_light);
                mTvTabCw.setText(R.string.device_type_name_fans);
                mTvTabRgb.setSelected(false);
                mTvTabCw.setSelected(true);
                mScRoot.setVisibility(View.GONE);
                mLlCompose.setVisibility(View.GONE);
                mLlFan.setVisibility(View.VISIBLE);
                break;
            case 0:// RGB
                mTvTabRgb.setSelected(true);
                mTvTabCw.setSelected(false);
                rlRgb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mIvBgBulb.setVisibility(View.GONE);

                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.rgbLightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).rgbLightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedRgbLightness();
                }
                break;
            case 1:// CW
                mTvTabRgb.setSelected(false);
                mTvTabCw.setSelected(true);
                rlRgb.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 4: //main
                mTvTabRgb.setSelected(true);
                mTvTabMid.setSelected(false);
                mTvTabCw.setSelected(false);
                rlRgb.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 5:
                mTvTabRgb.setSelected(false);
                mTvTabMid.setSelected(true);
                mTvTabCw.setSelected(false);
                rlRgb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mIvBgBulb.setVisibility(View.GONE);

                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 6: //aux
                mTvTabRgb.setSelected(false);
                mTvTabMid.setSelected(true);
                mTvTabCw.setSelected(false);
                rlRgb.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 7://rgb+cw
                mTvTabRgb.setSelected(false);
                mTvTabMid.setSelected(false);
                mTvTabCw.setSelected(true);
                rlRgb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.GONE);
                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 8: //two cw
                mTvTabRgb.setSelected(false);
                mTvTabMid.setSelected(false);
                mTvTabCw.setSelected(true);
                rlRgb.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 9:
                mTvTabRgb.setSelected(false);
                mTvTabCw.setSelected(true);
                mLlCwRgb.setVisibility(View.GONE);
                mLlCwWide.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                break;
            case 10:
                mTvTabRgb.setSelected(true);
                mTvTabCw.setSelected(false);
                mLlCwRgb.setVisibility(View.VISIBLE);
                mLlCwWide.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                break;
            case 11:
                mTvTabRgb.setSelected(true);
                mTvTabMid.setSelected(false);
                mTvTabCw.setSelected(false);
                rlRgb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mIvBgBulb.setVisibility(View.GONE);

                if (null != mDevInfo) {
                    mBrightnessValue = mDevInfo.lightness;
                } else if (!mDevList.isEmpty()) {
                    mBrightnessValue = mDevList.get(0).lightness;
                } else {
                    mBrightnessValue = StorageHelper.getCachedLightness();
                }
                break;
            case 12:
                mTvTabRgb.setSelected(false);
                mTvTabMid.setSelected(true);
                mTvTabCw.setSelected(false);
                rlRgb.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                mLlCw.setVisibility(View.VISIBLE);
                mTvCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                break;
            case 13:
                mTvTabRgb.setSelected(false);
                mTvTabMid.setSelected(false);
                mTvTabCw.setSelected(true);
                rlRgb.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                mLlCw.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                break;
        }
        // Same conversion as in initViews: raw value minus floor for the bar, and the helper
        // conversion for the label.
        int progress = Math.max(0, mBrightnessValue - getBleLightnessMin());
        mSkLightness.setProgress(progress);
        mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, getBleLightnessMin(), getShowMinBrightness());
        mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
    }

    /**
     * True only with mShowTimer set, device timer support, a single device, and, when isPhoneB()
     * is true, mIsPhoneBShowTimer as well.
     */
    private boolean isShowTimer() {
        return mShowTimer && (!StorageHelper.isPhoneB() || mIsPhoneBShowTimer) && mIsCtrlSupportTimer && mDevInfo != null;
    }

    /**
     * Folds mDevList into one light type and the feature flags. Power cut, slow rise, atom switch,
     * config lock, dazzle and remote-controller support turn true if any device has them, while
     * timer, slow change, mic and fan are cleared if any device lacks them.
     */
    private int parseTypeByFunc() {
        // wholeControl stays true while every device reports the same type as the first one.
        boolean wholeControl = true;
        int firstType = 0;
        boolean hasComposite = false;
        boolean hasCW = false;
        boolean hasRGB = false;
        boolean hasWhite = false;
        boolean hasScene = false;
        for (DeviceInfo deviceInfo : mDevList) {
            // firstType 0 marks a type not yet seen. With an empty list it stays 0, and mLightType
            // becomes 0, which initViewByType handles in its default case without changing any
            // view.
            if (firstType == 0) {
                firstType = deviceInfo.getType();
            } else if (firstType != deviceInfo.getType()) {
                wholeControl = false;
            }
            // Power cut, slow rise, atom switch and config lock turn true as soon as one device
            // supports them.
            if (deviceInfo.supportPwrCut()) {
                mSupportPwrCut = true;
            }
            if (deviceInfo.supportSlowRise()) {
                mSupportSlowRise = true;
            }
            if (deviceInfo.supportAtomSwitch()) {
                mSupportAtomSwitch = true;
            }
            if (deviceInfo.supportCfgLock()) {
                mSupportConfigLock = true;
            }
            // 流光模式
            if (deviceInfo.supportDazzle()) {
                // Any dazzle-capable device enables the dazzle mode flag, but one device without
                // it clears mIsAllDazzleLight; the batch mode button then opens DevModeActivity
                // instead of DazzleModeActivity.
                mSupportDazzleMode = true;
            } else {
                mIsAllDazzleLight = false;
            }

            // Remote-controller support likewise needs only one device.
            if (deviceInfo.supportController()) {
                mSupportRemoteController = true;
            }
            // 定时
            if (!deviceInfo.supportTimer()) {
                // Timer, slow change, mic and fan follow the opposite rule: one device without the
                // ability turns it off for the whole set.
                mIsCtrlSupportTimer = false;
            }

            // Slow change must hold for every device, or throttled ring sends are turned off for
            // the set.
            if (!deviceInfo.supportColorSwitch()) {
                mIsCtrlSupportSlowChange = false;
            }

            if (!deviceInfo.supportMicOpen()) {
                mSupportMic = false;
            }

            // mSupportFan starts true, so a set keeps the fan tab only when every device supports
            // the fan light.
            if (!deviceInfo.supportFanLight()) {
                mSupportFan = false;
            }

            // hasScene lets the mode button show under group control even when the merged type has
            // no RGB.
            if (deviceInfo.supportSceneControl() || deviceInfo.supportCwSwitch() || deviceInfo.supportWhiteMode()) {
                hasScene = true;
            }

            // Type codes are sorted into white, CW, RGB and composite capabilities. The
            // fall-throughs give 43050, 44235 and 44483 all of CW, RGB and white, and give 44493
            // both CW and RGB.
            switch (deviceInfo.getType()) {
                case 43049:
                case 43759:
                    hasWhite = true;
                    break;

                case 43050:
                case 44235:
                case 44483:
                    hasCW = true;
                    // falls through
                case 43169:
                    hasRGB = true;
                    hasWhite = true;
                    break;

                case 43051:
                case 43745:
                case 43754:
                case 44495:
                    hasCW = true;
                    break;

                case 44493:
                    hasCW = true;
                    // falls through
                case 43168:
                    hasRGB = true;
                    break;

                case 43709:
                    hasComposite = true;
                    break;

                default:
                    break;
            }
        }

        // One shared type is used as is; otherwise a mixed set gets a combined layout. For
        // example, 43051 with 43168 sets CW and RGB and becomes 43050, 43049 with 43169 becomes
        // 43169, and a set with no recognised capability stays 43049.
        if (wholeControl) {
            mLightType = firstType;

            if (mLightType == 43168) {
                mIsAllRgbType = true;
            }
        } else {
            // A composite device in a mixed set picks 43050 when RGB is also present and 43051
            // otherwise.
            mLightType = 43049;
            if (hasComposite) {
                if (hasRGB) {
                    mLightType = 43050;
                } else {
                    mLightType = 43051;
                }
            } else if (hasCW && hasRGB && hasWhite) {
                mLightType = 43050;
            } else if (hasRGB && hasCW) {
                mLightType = 43050;
            } else if (hasRGB && hasWhite) {
                mLightType = 43169;
            } else if (hasRGB) {
                mLightType = 43168;
            } else if (hasCW) {
                mLightType = 43051;
            }
        }
        // 场景只在分组控制且支持场景或彩光时显示
        mIsSupportScene = mIsGroupControl && (hasScene || BLEControlHelper.isSupportRgb(mLightType));
        return 0;
    }

    /**
     * Shows the panels that fit a light type and sets its starting compose tag; types outside the
     * listed cases leave the layout untouched. The fan check at the end runs for every type and
     * overrides the tag with light/fan tab 2.
     */
    private void initViewByType(int type) {
        switch (type) {
            case 43049:
            case 44060:
            case 44601:
                mIvBgBulb.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);// cw light
                mLlColors.setVisibility(View.GONE);// color lightness seekbar
                rlRgb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                // Tag -1 selects no tab mode, but it still resyncs the lightness bar to
                // mBrightnessValue.
                changeComposeLightTag(-1);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                break;
            case 43050:
            case 44235:
                mLlCw.setVisibility(View.VISIBLE);// cw light
                // 43050 and 44235 show both the colour and CW panels but hide the classic CW
                // swatches.
                mRvCwClassic.setVisibility(View.GONE);
                mTvCwClassic.setVisibility(View.GONE);
                rlRgb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.VISIBLE);// color lightness seekbar
                mIvBgBulb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                changeComposeLightTag(-1);
                break;
            case 43051:
                mLlCw.setVisibility(View.VISIBLE);// cw light
                mIvBgBulb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.GONE);// color lightness seekbar
                rlRgb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                changeComposeLightTag(-1);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                break;
            case 43168:// RGB
            case 43169:
                mLlColors.setVisibility(View.VISIBLE);// color lightness seekbar
                rlRgb.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);// cw light
                mIvBgBulb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                changeComposeLightTag(-1);
                break;
            case 43709:
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                mRlBottomOnOff.setVisibility(View.VISIBLE);
                mLlTab.setVisibility(View.VISIBLE);
                // 43709 starts on tag 0, so lightness and power commands go out as RGB_ variants
                // until the CW tab is picked.
                changeComposeLightTag(0);
                break;
            case 43745:
                mIvBgBulb.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                rlRgb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mRlNiLight.setVisibility(View.GONE);
                // 43745 replaces the CW bar with the cold, warm and cold-warm buttons.
                mLlWCw.setVisibility(View.VISIBLE);
                changeComposeLightTag(-1);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                break;
            case 43754:
                mLlCw.setVisibility(View.VISIBLE);// cw light
                mIvBgBulb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.GONE);// color lightness seekbar
                rlRgb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                // 43754 adds the NI light on/off row to the CW layout.
                mRlNiLight.setVisibility(View.VISIBLE);
                mLlWCw.setVisibility(View.GONE);
                changeComposeLightTag(-1);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                break;
            case 43759:
                mIvBgBulb.setVisibility(View.VISIBLE);
                mLlCw.setVisibility(View.GONE);
                mLlColors.setVisibility(View.GONE);
                rlRgb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.GONE);
                mRlNiLight.setVisibility(View.VISIBLE);
                mLlWCw.setVisibility(View.GONE);
                changeComposeLightTag(-1);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.GONE);
                break;
            case 44483:// 露营灯
                mLlCw.setVisibility(View.VISIBLE);
                mRvCwClassic.setVisibility(View.GONE);
                mTvCwClassic.setVisibility(View.GONE);
                rlRgb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                mLlCompose.setVisibility(View.GONE);
                // The camp lamp hides the tab bar while keeping its space with INVISIBLE, and
                // hides the recent colours.
                mLlTab.setVisibility(View.INVISIBLE);
                mRlCampLampTop.setVisibility(View.VISIBLE);
                mRlCampLampBottom.setVisibility(View.VISIBLE);
                mTvLatest.setVisibility(View.GONE);
                mRvLatest.setVisibility(View.GONE);
                // The timer is hidden for batch camp-lamp control; single-device camp lamps keep
                // it.
                if (null == mDevInfo) {
                    mRlCampTimer.setVisibility(View.GONE);//批量控制的时候不显示定时
                }
                changeComposeLightTag(-1);
                break;
            case 44493:
                mLlCw.setVisibility(View.VISIBLE);
                mIvBgBulb.setVisibility(View.VISIBLE);
                mLlColors.setVisibility(View.GONE);
                rlRgb.setVisibility(View.GONE);
                mTvCw.setVisibility(View.VISIBLE);
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                mLlCompose.setBackgroundColor(Color.TRANSPARENT);
                mRlBottomOnOff.setVisibility(View.GONE);
                // 44493 starts in tag 10, where doControlDev turns lightness and CW sends into
                // combined CW_RGB commands.
                changeComposeLightTag(10);
                mLlTab.setVisibility(View.GONE);
                break;
            case 44495:
                mRlNiLight.setVisibility(View.GONE);
                mLlWCw.setVisibility(View.GONE);
                mTvTabMid.setVisibility(View.VISIBLE);
                mTvTabRgb.setText(mLightType == 44495 ? R.string.device_light_main : R.string.device_type_name_cct_light);
                mTvTabMid.setText(mLightType == 44495 ? R.string.device_light_aux : R.string.device_type_name_rgb_light);
                mTvTabCw.setText(R.string.device_light_together);
                mRlBottomOnOff.setVisibility(View.GONE);
                mLlTab.setVisibility(View.VISIBLE);
                // 44495 starts in tag 4 with three tabs, so getCmd builds main-CW commands for CW,
                // lightness and power.
                changeComposeLightTag(4);
                break;
            case 44935:
                mRlNiLight.setVisibility(View.GONE);
                mLlTab.setVisibility(View.VISIBLE);
                mTvTabMid.setVisibility(View.VISIBLE);
                mLlWCw.setVisibility(View.GONE);
                mTvTabRgb.setText(R.string.device_type_name_rgb_light);
                mTvTabMid.setText(R.string.device_type_name_cct_light);
                mTvTabCw.setText(R.string.device_type_name_smart_light);
                mRlBottomOnOff.setVisibility(View.GONE);
                // 44935 starts in tag 11, which shows the colour panels with white lightness.
                changeComposeLightTag(11);
                break;
            default:
                break;
        }

        // 因每个设备可单独扩展风扇，所以这里单独处理
        if (mSupportFan) {
            // With fan support the tab bar appears, and tag 2 replaces whatever tag the type
            // chose.
            mLlTab.setVisibility(View.VISIBLE);
            changeComposeLightTag(2);
        }
    }

    /**
     * Marks which of the cold, warm or cold-warm buttons is selected; other codes leave the
     * selection as is.
     */
    private void changeWCWTag(int tag) {
        switch (tag) {
            case CTRL_TYPE_WARM:
                mTvCold.setSelected(false);
                mTvWarm.setSelected(true);
                mTvColdWarm.setSelected(false);
                break;
            case CTRL_TYPE_COLD:
                mTvCold.setSelected(true);
                mTvWarm.setSelected(false);
                mTvColdWarm.setSelected(false);
                break;
            case CTRL_TYPE_COLD_WARM:
                mTvCold.setSelected(false);
                mTvWarm.setSelected(false);
                mTvColdWarm.setSelected(true);
                break;
        }
    }

    /**
     * Attaches handlers to every control. It reads mLightType and mDevInfo, so it relies on
     * initViews having run, and camp-lamp handlers are attached only for type 44483.
     */
    @Override
    protected void setListener() {
        if (mLightType == 44483) {
            //露营灯
            mRlCampTimer.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    // The timer list opens only when the location permission check passes.
                    if (BLEControlHelper.getInstance().checkLocationPerm()) {
                        EActivityStartHelper.build(mActivity, DevTimerListActivity.class)
                                .withParcelable("FLAG_DATA", mDevInfo)
                                .navigation();
                    }
                }
            });
            // Mode and groove open the same DevModeActivity and are told apart by FLAG_CAMP_MODE 2
            // and 1.
            mRlCampMode.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(mActivity, DevModeActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .withInt("FLAG_TYPE", mLightType)
                            .withInt("FLAG_ROOM_ID", mRoomId)
                            .withArray("FLAG_BATCH", mShortAddArray)
                            .withInt("FLAG_CAMP_MODE", 2)
                            .navigation();
                }
            });
            mRlCampGroove.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(mActivity, DevModeActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .withInt("FLAG_TYPE", mLightType)
                            .withInt("FLAG_ROOM_ID", mRoomId)
                            .withArray("FLAG_BATCH", mShortAddArray)
                            .withInt("FLAG_CAMP_MODE", 1)
                            .navigation();
                }
            });
            mRlCampRadar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    EActivityStartHelper.build(mActivity, CampLampRadarSettingActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .withInt("FLAG_ROOM_ID", mRoomId)
                            .withArray("FLAG_BATCH", mShortAddArray)
                            .navigation();
                }
            });
            mIvCampLampSunSwitch.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    // The solar flag flips locally. A single device then gets the radar-solar
                    // command, its extend info is rewritten and saved, and the switch icon is
                    // updated.
                    mCampBean.solar = !mCampBean.solar;
                    if (null != mDevInfo) {
                        BLSBleLight.controlWithDevice(mDevInfo.addr, BLECampLampHelper.radarSolarEnable(mCampBean.solar));
                        // You need to go back and update the local storage and interface
                        DevExtendInfoBean extendInfo = mDevInfo.parseExtendInfo();
                        extendInfo.camp = mCampBean;
                        mDevInfo.modifyExtend(extendInfo);
                        StorageHelper.devUpdate(mDevInfo, true);
                        mIvCampLampSunSwitch.setImageResource(mCampBean.solar ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);// ui refreshes
                    }
                }
            });
        }
        //fan
        mTvFanAllOn.setOnClickListener(new OnSingleClickListener() {
            // Each fan button builds one command string from BLELightFanHelper and hands it to
            // controlFan, which picks the single, group or batch path.
            @Override
            public void doOnClick(View view) {
                controlFan(BLELightFanHelper.allSwitch(true));
            }
        });
        mTvFanAllOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                controlFan(BLELightFanHelper.allSwitch(false));
            }
        });
        mTvFanOn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                controlFan(BLELightFanHelper.fanSwitch(true));
            }
        });
        mTvFanOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                controlFan(BLELightFanHelper.fanSwitch(false));
            }
        });
        mTvFanForward.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                controlFan(BLELightFanHelper.fanRotateDir(true));
            }
        });
        mTvFanReverse.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                controlFan(BLELightFanHelper.fanRotateDir(false));
            }
        });
        //延时断电
        mTvDelayOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                showFanDelayDialog();
            }
        });
        //speed-seekbar
        mSkFanSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only the label follows the drag; the speed command goes out once, when the finger
            // lifts.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mTvFanSpeed.setText(getString(R.string.fmt_seekbar_fan_speed, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final progress is sent unchanged as the fan speed.
                int fanValue = seekBar.getProgress();
                controlFan(BLELightFanHelper.fanSpeed(fanValue));
            }
        });

        // Cold, warm and cold-warm send their command at the current lightness, then move the
        // selection mark.
        mTvCold.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(true, CTRL_TYPE_COLD);
                changeWCWTag(CTRL_TYPE_COLD);
            }
        });
        mTvWarm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(true, CTRL_TYPE_WARM);
                changeWCWTag(CTRL_TYPE_WARM);
            }
        });
        mTvColdWarm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(true, CTRL_TYPE_COLD_WARM);
                changeWCWTag(CTRL_TYPE_COLD_WARM);
            }
        });
        mTvNiOn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(true, CTRL_TYPE_NI_ON);
            }
        });
        mTvNiOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(true, CTRL_TYPE_NI_OFF);
            }
        });
        // These on/off buttons send CTRL_TYPE_PWR_BOTH, which sets both pwr and rgbPwr on the
        // stored records.
        mTvOn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(true, CTRL_TYPE_PWR_BOTH);
            }
        });
        mTvOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                doControlDev(false, CTRL_TYPE_PWR_BOTH);
            }
        });
        // Single dazzle devices and all-dazzle sets open DazzleModeActivity, with FLAG_CW_MODE
        // true in tags 12 and 13; all others open DevModeActivity with type, room and addresses.
        mRlMode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (null == mDevInfo) {
                    if (mIsAllDazzleLight) {
                        EActivityStartHelper.build(mActivity, DazzleModeActivity.class)
                                .withInt("FLAG_GROUP", mRoomId)
                                .withParcelable("FLAG_SETTING", mLightDazzleBean)
                                .withBoolean("FLAG_CW_MODE", mComposeLightTag == 12 || mComposeLightTag == 13)
                                .navigation();
                    } else {
                        EActivityStartHelper.build(mActivity, DevModeActivity.class)
                                .withInt("FLAG_TYPE", mLightType)
                                .withInt("FLAG_ROOM_ID", mRoomId)
                                .withArray("FLAG_BATCH", mShortAddArray)
                                .navigation();
                    }
                } else {
                    if (mDevInfo.supportDazzle()) {
                        EActivityStartHelper.build(mActivity, DazzleModeActivity.class)
                                .withParcelable("FLAG_DATA", mDevInfo)
                                .withBoolean("FLAG_CW_MODE", mComposeLightTag == 12 || mComposeLightTag == 13)
                                .navigation();
                    } else {
                        EActivityStartHelper.build(mActivity, DevModeActivity.class)
                                .withParcelable("FLAG_DATA", mDevInfo)
                                .withInt("FLAG_TYPE", mLightType)
                                .withInt("FLAG_ROOM_ID", mRoomId)
                                .withArray("FLAG_BATCH", mShortAddArray)
                                .navigation();
                    }
                }
            }
        });
        mRlTimer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (BLEControlHelper.getInstance().checkLocationPerm()) {
                    EActivityStartHelper.build(mActivity, DevTimerListActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .navigation();
                }
            }
        });
        mRlMic.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, DevMicSettingActivity.class)
                        .withParcelable("FLAG_DATA", mDevInfo)
                        .navigation();
            }
        });

        // Types 44493, 44495 and 44935 use three tabs mapped to per-type tags. Every other type
        // uses two tabs that switch between light and fan (tags 2 and 3) when fans are supported,
        // or between RGB and CW (tags 0 and 1) otherwise.
        if (mLightType != 44493
                && mLightType != 44495
                && mLightType != 44935) {
            mTvTabRgb.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    if (mSupportFan) {
                        changeComposeLightTag(2);
                    } else {
                        changeComposeLightTag(0);
                    }
                }
            });
            mTvTabCw.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    if (mSupportFan) {
                        changeComposeLightTag(3);
                    } else {
                        changeComposeLightTag(1);
                    }
                }
            });
        } else {
            mTvTabRgb.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    switch (mLightType) {
                        case 44493:
                            changeComposeLightTag(10);
                            break;
                        case 44495:
                            changeComposeLightTag(4);
                            break;
                        case 44935:
                            changeComposeLightTag(11);
                            break;
                    }
                }
            });
            mTvTabCw.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    switch (mLightType) {
                        case 44493:
                            changeComposeLightTag(9);
                            break;
                        case 44495:
                            changeComposeLightTag(8);
                            break;
                        case 44935:
                            changeComposeLightTag(13);
                            break;
                    }
                }
            });
            mTvTabMid.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    switch (mLightType) {
                        case 44493:
                            changeComposeLightTag(5);
                            break;
                        case 44495:
                            changeComposeLightTag(6);
                            break;
                        case 44935:
                            changeComposeLightTag(12);
                            break;
                    }
                }
            });
        }

        // 颜色
        mCpPanel.setOnMultiChangeListener(new RingColorView.OnMultiChangeListener() {
            @Override
            public void colorChanged(int color, float angle, boolean isSendNow) {
                ELogUtils.w("jyq_angle", String.format("color=%x, angle=%f", color, angle));
                // The colour ring callback does its work on a single background thread, in order.
                // It stores the recent colours and sends the command there, and only the adapter
                // refresh is posted back to the UI thread. mAngle and mRgb are written from this thread.
                mColorExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only when a recent slot is selected is that slot replaced by the new
                        // angle and colour and saved; with no slot selected nothing is stored and
                        // the colour is only sent.
                        int selectedIndex = mLatestAdapter.getSelectedIndex();
                        if (selectedIndex >= 0) {
                            mColorLatestList.set(selectedIndex, new RecentColorBean(angle, color));
                            StorageHelper.saveRecentColor(mColorLatestList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLatestAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        mAngle = angle;
                        mRgb = color;
                        // isSendNow passes through to doControlDev, where false allows the 300
                        // slow-change throttle.
                        controlColor(isSendNow);
                    }
                });
            }
        });

        // 开关
        mIvPwrOn.setOnClickListener(new OnSingleClick100Listener() {
            // The power buttons send PWR_ONLY, which is never throttled, and stop any long-press
            // repeat.
            @Override
            public void doOnClick(View v) {
                doControlDev(true, CTRL_TYPE_PWR_ONLY);
                removeLongPressTimer();
            }
        });
        mIvPwrOff.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                doControlDev(false, CTRL_TYPE_PWR_ONLY);
                removeLongPressTimer();
            }
        });

        // 颜色
        mIvRotateRight.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                mCpPanel.rotateOneDegree(false);
                removeLongPressTimer();
            }
        });
        mIvRotateLeft.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                mCpPanel.rotateOneDegree(true);
                removeLongPressTimer();
            }
        });

        // 亮度
        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            // Lowers the percent by one and derives the bar and raw value from it; at the display
            // minimum the raw value is pinned to the floor. With floor 1 and step 1.26, percent 2
            // becomes 1 and the bar goes to 1; because the label then shows 1, the raw value
            // becomes the floor, 1. A send happens on every tap.
            @Override
            public void doOnClick(View v) {
                removeLongPressTimer();
                if (mSkLightness.getProgress() > getShowMinBrightness() ) {
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max(getShowMinBrightness(), (int) (mBrightnessProgress * mBrightnessStep)));
                    int progress = Math.max(getShowMinBrightness(), mBrightnessProgress);
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, progress));
                    if (progress == getShowMinBrightness()) {
                        mBrightnessValue = getBleLightnessMin();
                    } else {
                        mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    }
                } else {
                    mBrightnessValue = getBleLightnessMin();
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, getShowMinBrightness()));
                }
                doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
            }
        });
        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                removeLongPressTimer();
                // Increments only while the bar is below its max, and at the max nothing is sent.
                // Going from percent 50 to 51 with step 1.26 sets the bar to 64 and the raw value
                // to floor + 64.
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mBrightnessProgress++;
                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), (int) (mBrightnessProgress * mBrightnessStep)));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                    doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
                }
            }
        });

        // 色温
        mIvMinCw.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                removeLongPressTimer();
                if (mSkCw.getProgress() > 0) {
                    // Moves the CW bar by the rounded step, for example from 100 to 97. The bar
                    // listener recomputes mCWValue before the command is built.
                    mSkCw.setProgress(Math.max(0, Math.round(mSkCw.getProgress() - mCwStep)));
                    doControlDev(true, CTRL_TYPE_CW);
                    mCwClassicAdapter.clearColor();
                }
            }
        });
        mIvPlusCw.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                removeLongPressTimer();
                if (mSkCw.getProgress() < mSkCw.getMax()) {
                    mSkCw.setProgress(Math.min(mSkCw.getMax(), Math.round(mSkCw.getProgress() + mCwStep)));
                    doControlDev(true, CTRL_TYPE_CW);
                    mCwClassicAdapter.clearColor();
                }
            }
        });
        // Dragging updates the raw value and label live; the lightness command is sent once, when
        // the finger lifts.
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The raw value is floor plus bar progress; for example, floor 1 and progress
                    // 64 give 65.
                    mBrightnessValue = getBleLightnessMin() + progress;
                    mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, getBleLightnessMin(), getShowMinBrightness());
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
            }
        });
        mSkCw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Not gated by fromUser, so setProgress calls from buttons, swatches and initViews
                // also set mCWValue = 255 - progress and update the label.
                mCWValue = 255 - progress;
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) Math.ceil(progress * 1.0f / 255 * (CW_MAX - CW_MIN) + CW_MIN) * CW_RATE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControlDev(true, CTRL_TYPE_CW);
                //recycler colors change
                mCwClassicAdapter.clearColor();
            }
        });

        setAuxRgbClicker();
        setLongClickListener();
    }

    /**
     * Handlers for the RGB+CW controls: the auxiliary lightness buttons and bar, the hue bar and
     * the wide CW bar.
     */
    private void setAuxRgbClicker() {
        //RGB 辅助灯亮度
        mIvMinAux.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // Minus lowers the auxiliary value by one while the bar is above 0 and otherwise
                // pins it at 0; it caches and sends on every tap, even at 0.
                if (mSkLightnessAux.getProgress() > 0) {
                    mBrightnessValueAux--;
                } else {
                    mBrightnessValueAux = 0;
                }
                mSkLightnessAux.setProgress(mBrightnessValueAux);
                mTvLightnessAux.setText(getString(R.string.fmt_seekbar_lightness_aux, mBrightnessValueAux));
                StorageHelper.cacheRgbLightness(mBrightnessValueAux);
                doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
            }
        });
        mIvPlusAux.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // Plus stops at the bar max of 100 and sends nothing there.
                if (mSkLightnessAux.getProgress() < mSkLightnessAux.getMax()) {
                    mBrightnessValueAux++;
                    mSkLightnessAux.setProgress(mBrightnessValueAux);
                    mTvLightnessAux.setText(getString(R.string.fmt_seekbar_lightness_aux, mBrightnessValueAux));
                    StorageHelper.cacheRgbLightness(mBrightnessValueAux);
                    doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
                }
            }
        });
        mSkLightnessAux.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mBrightnessValueAux = progress;
                    mTvLightnessAux.setText(getString(R.string.fmt_seekbar_lightness_aux, mBrightnessValueAux));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The auxiliary bar caches and sends only on release, and PWR_AND_LIGHTNESS becomes
            // CW_RGB under tag 10.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StorageHelper.cacheRgbLightness(mBrightnessValueAux);
                doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
            }
        });
        //rgb
        mSkRgb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                    // The bar progress is used as an HSV hue with full saturation and value, so 0
                    // is red, 120 green and 240 blue; the colour is sent as a combined CW_RGB
                    // command.
                    float[] hsv = { mSkRgb.getProgress(), 1, 1 };
                    mRgb = Color.HSVToColor(hsv);
                    doControlDev(true, CTRL_TYPE_CW_RGB);
            }
        });

        mSkCwWide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCWProgressWide = progress;
                // Shows (progress + 10) * 100 while dragging; the wide CW command goes out on
                // release.
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, (mCWProgressWide + WIDE_CW_MIN) * CW_RATE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doControlDev(true, CTRL_TYPE_WIDE_CW);

            }
        });
    }

    /**
     * Long presses start a repeat of the matching single-step action, starting now and repeating
     * every 300, run on the UI thread. Returning true keeps the click from also firing. The repeat
     * ends on the next ACTION_UP, on pause, or on any click of these buttons.
     */
    private void setLongClickListener() {
        mIvRotateRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                newLongPressTimer();
                mLongPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCpPanel.rotateOneDegree(false);
                            }
                        });
                    }
                }, 0, 300);
                return true;
            }
        });
        mIvRotateLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                newLongPressTimer();
                mLongPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCpPanel.rotateOneDegree(true);
                            }
                        });
                    }
                }, 0, 300);
                return true;
            }
        });
        mIvMin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                newLongPressTimer();
                mLongPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each tick repeats the minus step and sends, so holding at the
                                // minimum keeps sending the floor value every 300.
                                if (mSkLightness.getProgress() > getShowMinBrightness()) {
                                    mBrightnessProgress--;
                                    mSkLightness.setProgress(Math.max(getShowMinBrightness(), (int) (mBrightnessProgress * mBrightnessStep)));
                                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                                } else {
                                    mBrightnessValue = getBleLightnessMin();
                                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, getShowMinBrightness()));
                                }
                                doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
                            }
                        });
                    }
                }, 0, 300);
                return true;
            }
        });
        mIvPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                newLongPressTimer();
                mLongPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                                    mBrightnessProgress++;
                                    mSkLightness.setProgress(Math.min(mSkLightness.getMax(), (int) (mBrightnessProgress * mBrightnessStep)));
                                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                                    mBrightnessValue = getBleLightnessMin() + mSkLightness.getProgress();
                                    doControlDev(true, CTRL_TYPE_PWR_AND_LIGHTNESS);
                                }
                            }
                        });
                    }
                }, 0, 300);
                return true;
            }
        });
        mIvMinCw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                newLongPressTimer();
                mLongPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSkCw.getProgress() > 0) {
                                    mSkCw.setProgress(Math.max(0, Math.round(mSkCw.getProgress() - mCwStep)));
                                    doControlDev(true, CTRL_TYPE_CW);
                                }
                            }
                        });
                    }
                }, 0, 300);
                return true;
            }
        });
        mIvPlusCw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                newLongPressTimer();
                mLongPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSkCw.getProgress() < mSkCw.getMax()) {
                                    mSkCw.setProgress(Math.min(mSkCw.getMax(), Math.round(mSkCw.getProgress() + mCwStep)));
                                    doControlDev(true, CTRL_TYPE_CW);
                                }
                            }
                        });
                    }
                }, 0, 300);
                return true;
            }
        });
    }

    /**
     * Cancels any running repeat before creating the new timer, so overlapping long presses never
     * leave two repeats.
     */
    private void newLongPressTimer() {
        removeLongPressTimer();

        mLongPressTimer = new Timer();
    }

    /**
     * Any ACTION_UP anywhere on the screen ends a long-press repeat before normal dispatch
     * continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            ELogUtils.d("jyq_touch", "onTouchEvent.ACTION_UP");
            removeLongPressTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lowest displayed lightness percent: 0 for type 44493 and 1 for all others.
     */
    private int getShowMinBrightness() {
        return mLightType == 44493 ? 0 : 1;
    }

    /**
     * 灯的最低亮度
     */
    private int getBleLightnessMin() {
        // Type 44493 has a floor of 0. Otherwise the floor is cached in mMinBrightness once it is
        // positive: the single device's value, or for a set the largest device minimum, never
        // below 1. Minimums 3 and 5 give 5, and an empty list gives 1.
        if (mLightType == 44493) {
            return 0;
        }
        if (mMinBrightness <= 0) {
            if (null != mDevInfo) {
                mMinBrightness = mDevInfo.minBrightness();
            } else {
                int min = 1;
                for (DeviceInfo devInfo : mDevList) {
                    min = Math.max(min, devInfo.minBrightness());
                }
                mMinBrightness = min;
            }
        }
        ELogUtils.w("jyq_min_lightness", ":" + mMinBrightness);
        return mMinBrightness;
    }

    /**
     * Builds raw command bytes for group and batch sends from the shared fields; withCwSrgb picks
     * the batch generators for power and lightness types. Besides returning bytes it caches
     * lightness, colour temperature and colour. Control types without a case give an empty array.
     */
    public byte[] getCmd(boolean pwrOn, int controlType, boolean withCwSrgb) {
        int b = mBrightnessValue;
        int cw = mCWValue;
        // 颜色
        int red = Color.red(mRgb);
        int green = Color.green(mRgb);
        int blue = Color.blue(mRgb);

        byte[] cmdBytes = new byte[0];
        switch (controlType) {
            case CTRL_TYPE_COLOR:
                // Tag 7 returns the combined CW+RGB command at once, skipping the caching at the
                // end.
                if (mComposeLightTag == 7) {
                    String stateStr = BLECoexistenceLightHelper.togetherCwRgb(pwrOn, b, red, green, blue, cw, mBrightnessValueAux);
                    return EConvertUtils.hexStr2Bytes(stateStr);
                }
                cmdBytes = new byte[6];
                // The first byte packs power into bit 7 and the low 7 bits of the lightness: on at
                // lightness 100 gives 0x80 + 0x64 = 0xE4.
                cmdBytes[0] = (byte) ((pwrOn ? 0x80 : 0x00) + (b & 0x7F));
                // A grey or white colour (all components equal) is sent as white. An all-RGB set
                // of type 43168 gets all three colour bytes at 0xFF; anything else gets zero
                // colour bytes with both CW bytes at 127.
                if (blue == red && red == green) {
                    if (mLightType == 43168 && mIsAllRgbType) {
                        cmdBytes[1] = (byte) 0xFF;
                        cmdBytes[2] = (byte) 0xFF;
                        cmdBytes[3] = (byte) 0xFF;
                        cmdBytes[4] = (byte) 0x00;
                        cmdBytes[5] = (byte) 0x00;
                    } else {
                        cmdBytes[1] = 0;
                        cmdBytes[2] = 0;
                        cmdBytes[3] = 0;
                        cmdBytes[4] = 127;
                        cmdBytes[5] = 127;
                    }
                } else {
                    // The colour bytes are ordered blue, red, green.
                    cmdBytes[1] = (byte) blue;
                    cmdBytes[2] = (byte) red;
                    cmdBytes[3] = (byte) green;
                    cmdBytes[4] = 0;
                    cmdBytes[5] = 0;
                }
                // 归一化处理
                int r1 = cmdBytes[1] & 0xff;
                int r2 = cmdBytes[2] & 0xff;
                int r3 = cmdBytes[3] & 0xff;
                // Scales the three colour bytes so they add up to about 255, truncating each, so
                // rgb(255, 128, 0) gives bytes 0, 169, 85. All-zero colour bytes make the float
                // ratio Infinity, the products NaN and the int casts 0, so those bytes stay 0.
                float ratio = (float) 255 / (float) (r1 + r2 + r3);
                int r21 = (int) (ratio * r1);
                int r22 = (int) (ratio * r2);
                int r23 = (int) (ratio * r3);
                cmdBytes[1] = (byte) r21;
                cmdBytes[2] = (byte) r22;
                cmdBytes[3] = (byte) r23;
                break;
            case CTRL_TYPE_WIDE_CW:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.wideCw(b, mCWProgressWide));
                break;
            case CTRL_TYPE_CW:
                // Tag 8 sends the same cw value to both channels.
                if (mComposeLightTag == 8) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwCw(pwrOn, b, cw, cw));//双cw
                    break;
                }
                if (mComposeLightTag == 7) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwRgb(pwrOn, b, red, green, blue, cw, mBrightnessValueAux));
                    break;
                }
                if (mComposeLightTag == 6) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.auxCw(pwrOn, b, cw));
                } else if (mComposeLightTag == 4) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.mainCw(pwrOn, b, cw));
                } else if (mComposeLightTag == 12) {
                    // Tag 12 uses the no-rate generator with 0 in its third slot and then cw and
                    // 255 - cw. Tags outside 4, 6, 7, 8 and 12 send cw with its complement, for
                    // example 200 and 55.
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithStateNoRate(pwrOn, b, 0, cw, 255 - cw));
                } else {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(pwrOn, b, cw, 255 - cw));
                }
                break;
            case CTRL_TYPE_PWR_AND_LIGHTNESS:
                if (mComposeLightTag == 8) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwCw(pwrOn, b, cw, cw));//双cw
                } else if (mComposeLightTag == 4) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.mainCw(pwrOn, b, cw));
                } else if (mComposeLightTag == 6) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.auxCw(pwrOn, b, cw));
                } else if (mComposeLightTag == 13) {
                    // Tag 13 passes the lightness in every slot of the no-rate generator.
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithStateNoRate(pwrOn, b, b, b, b));
                } else if (withCwSrgb) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateBatchLightCommandWithState(pwrOn, b));
                } else {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(pwrOn, b));
                }
                break;
            case CTRL_TYPE_PWR_ONLY:
                if (mComposeLightTag == 8) {//双cw
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwCw(pwrOn, b, cw, cw));//双cw
                } else if (mComposeLightTag == 4) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.mainCw(pwrOn, b, cw));
                } else if (mComposeLightTag == 6) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.auxCw(pwrOn, b, cw));
                } else if (withCwSrgb) {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateBatchLightCommandWithState(pwrOn));
                } else {
                    cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandPwrWithBri(pwrOn, b));
                }
                break;
            case CTRL_TYPE_RGB_PWR_ONLY:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateComposeCommandWithState(pwrOn));
                break;
            case CTRL_TYPE_RGB_PWR_AND_LIGHTNESS:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateComposeCommandWithState(pwrOn, b));
                break;
            case CTRL_TYPE_RGB_COLOR:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateComposeCommandWithState(red, green, blue));
                break;
            case CTRL_TYPE_PWR_BOTH:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightAllCommandWithState(pwrOn));
                break;
            case CTRL_TYPE_CW_RGB:
                // The combined command is always built with power on, whatever pwrOn says.
                cmdBytes = EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwRgb(true, b, red, green, blue, cw, mBrightnessValueAux));
                break;
            case CTRL_TYPE_COLD:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateDimmingLightColdOn(b));
                break;
            case CTRL_TYPE_WARM:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateDimmingLightWarmOn(b));
                break;
            case CTRL_TYPE_COLD_WARM:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateDimmingLightColdWarmOn(b));
                break;
            case CTRL_TYPE_NI_ON:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateNILightStatus(true));
                break;
            case CTRL_TYPE_NI_OFF:
                cmdBytes = EConvertUtils.hexStr2Bytes(BLSBleLight.generateNILightStatus(false));
                break;
            default:
                break;
        }

        //缓存
        if (mComposeLightTag == 0) {
            // Every branch except the tag-7 early return caches the lightness (as RGB lightness
            // under tag 0), the colour temperature and the colour.
            StorageHelper.cacheRgbLightness(b);
        } else {
            StorageHelper.cacheLightness(b);
        }
        StorageHelper.cacheColorTemp(cw);
        StorageHelper.cacheColor(red, green, blue);
        return cmdBytes;
    }

    //单个设备更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // Only an update for the same did, compared ignoring case, replaces the single device
        // record, and only the title is redrawn.
        if (null != event && event.mDevInfo != null) {
            if (null != mDevInfo) {//单个设备
                if (mDevInfo.did.equalsIgnoreCase(event.mDevInfo.did)) {
                    mDevInfo = event.mDevInfo;
                    refreshView();
                }
            }
        }
    }

    //分组更新（分组编辑）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupChange event) {
        // A group edit for the shown fixed group reloads mDevList from the edited group and
        // redraws the title.
        if (null != event && event.mGroupInfo != null && mFixedGroupInfo != null
                && event.mGroupInfo.fixedId == mFixedGroupInfo.fixedId) {
            mDevList.clear();
            mDevList.addAll(NewFixedGroupHelper.getContainDevList(event.mGroupInfo));
            refreshView();
        }
    }

    /**
     * Colour sends keep the caller's immediacy, so ring drags can be throttled while swatch taps
     * go out at once.
     */
    private void controlColor(boolean isSendNow) {
        doControlDev(true, CTRL_TYPE_COLOR, isSendNow);
    }

    /**
     * Button, bar and swatch paths use this overload, so their sends are always immediate.
     */
    private void doControlDev(boolean pwrOn, int controlType) {
        doControlDev(pwrOn, controlType, true);
    }

    /**
     * Fan commands go to the single device by address, else to the group or to the device list;
     * every path passes 100 as the timing argument.
     */
    private void controlFan(String cmd) {
        if (null != mDevInfo) {
            BLSBleLight.controlWithDevice(mDevInfo.addr, cmd, 100);
        } else {
            if(mIsGroupControl){
                BLEControlHelper.getInstance().controlLightGroupWithRemote(mRoomId, EConvertUtils.hexStr2Bytes(cmd), 100);
            }else{
                BLEControlHelper.getInstance().controlLightBatch(mDevList, EConvertUtils.hexStr2Bytes(cmd), 100);
            }
        }
    }

    /**
     * Central send path. It remaps the control type by compose tag, writes the new state into the
     * stored records and caches, and sends through controlLightSingle for a single device or
     * through getCmd bytes for a group or list. isNeedNow false marks a continuous change, such as
     * a ring drag, that may be throttled.
     */
    private void doControlDev(boolean pwrOn, int controlType, boolean isNeedNow) {
        //进度条缓变
        boolean isNeedThrottle = mIsCtrlSupportSlowChange && !isNeedNow && CTRL_TYPE_PWR_ONLY != controlType;
        // Throttling needs a slow-change capable target, a non-immediate send and a type other
        // than PWR_ONLY, so an immediate swatch colour is never throttled.
        ELogUtils.d("jyq_ability", "##----> doControlDev isNeedThrottle: " + isNeedThrottle);
        ELogUtils.d("jyq_new_batch", "##----> groupId: " + mRoomId);
        // Under tag 0 the white-light types become their RGB_ counterparts; under tag 10 lightness
        // and CW both become CW_RGB. The remap follows the throttle decision, so under tag 0 an
        // immediate colour send uses 100 rather than 0, because its type is no longer
        // CTRL_TYPE_COLOR.
        if (mComposeLightTag == 0) {
            switch (controlType) {
                case CTRL_TYPE_COLOR:
                    controlType = CTRL_TYPE_RGB_COLOR;
                    break;
                case CTRL_TYPE_PWR_AND_LIGHTNESS:
                    controlType = CTRL_TYPE_RGB_PWR_AND_LIGHTNESS;
                    break;
                case CTRL_TYPE_PWR_ONLY:
                    controlType = CTRL_TYPE_RGB_PWR_ONLY;
                    break;
            }
        } else if (mComposeLightTag == 10 && (CTRL_TYPE_PWR_AND_LIGHTNESS == controlType ||
                CTRL_TYPE_CW == controlType)) {
            controlType = CTRL_TYPE_CW_RGB;
        }

        if (null != mDevInfo) {
            //控制前的存储
            mDevInfo.auxRgbLightness = mBrightnessValueAux;
            // The single record is updated before sending, so the record passed to
            // controlLightSingle already carries the new state.
            mDevInfo.wideCwProgress = mCWProgressWide;
            mDevInfo.r = Color.red(mRgb);
            mDevInfo.g = Color.green(mRgb);
            mDevInfo.b = Color.blue(mRgb);
            mDevInfo.cwValue = mCWValue;
            mDevInfo.colorAngle = mAngle;
            // PWR_BOTH sets both power flags. Otherwise tag 0 stores RGB lightness and rgbPwr, and
            // every other tag stores white lightness and pwr.
            if (controlType == CTRL_TYPE_PWR_BOTH) {
                mDevInfo.pwr = pwrOn ? 1 : 0;
                mDevInfo.rgbPwr = pwrOn ? 1 : 0;
            } else {//根据类型保存开关和亮度

                if (mComposeLightTag == 0) {//rgb
                    StorageHelper.cacheRgbLightness(mBrightnessValue);
                    mDevInfo.rgbLightness = mBrightnessValue;
                    mDevInfo.rgbPwr = pwrOn ? 1 : 0;
                } else {
                    StorageHelper.cacheLightness(mBrightnessValue);
                    mDevInfo.lightness = mBrightnessValue;
                    mDevInfo.pwr = pwrOn ? 1 : 0;
                }
            }

            // The single record is saved, and the global colour and colour-temperature caches
            // follow it.
            StorageHelper.devUpdate(mDevInfo, true);
            StorageHelper.cacheColor(mDevInfo.r, mDevInfo.g, mDevInfo.b);
            StorageHelper.cacheColorTemp(mDevInfo.cwValue);
            // Non-immediate sends turn remote control off with setNeedRemoteCtrl(false) around the
            // call and turn it back on after.
            if (!isNeedNow) {
                BLSBleLight.setNeedRemoteCtrl(false);
                BLEControlHelper.getInstance().controlLightSingle(mDevInfo, controlType, isNeedThrottle ? SLOW_CHANGE_THROTTLE : COMMON_THROTTLE, mComposeLightTag);
                BLSBleLight.setNeedRemoteCtrl(true);
            } else {
                // Immediate colour sends use 0, and other immediate sends use 100.
                BLEControlHelper.getInstance().controlLightSingle(mDevInfo, controlType, isNeedThrottle ? SLOW_CHANGE_THROTTLE : (CTRL_TYPE_COLOR == controlType ? 0 : COMMON_THROTTLE), mComposeLightTag);
            }
        } else {
            if (!isNeedNow) {
                BLSBleLight.setNeedRemoteCtrl(false);
                // Group control builds non-batch bytes and sends by group id; otherwise batch
                // bytes go to each listed device.
                if(mIsGroupControl){
                    BLEControlHelper.getInstance().controlLightGroupWithRemote(mRoomId, getCmd(pwrOn, controlType, false), isNeedThrottle ? SLOW_CHANGE_THROTTLE : COMMON_THROTTLE);
                }else{
                    BLEControlHelper.getInstance().controlLightBatch(mDevList, getCmd(pwrOn, controlType, true), isNeedThrottle ? SLOW_CHANGE_THROTTLE : COMMON_THROTTLE);
                }
                BLSBleLight.setNeedRemoteCtrl(true);
            } else {
                if(mIsGroupControl){
                    BLEControlHelper.getInstance().controlLightGroupWithRemote(mRoomId, getCmd(pwrOn, controlType, false),
                            isNeedThrottle ? SLOW_CHANGE_THROTTLE : (CTRL_TYPE_COLOR == controlType ? 0 : COMMON_THROTTLE));
                }else{
                    BLEControlHelper.getInstance().controlLightBatch(mDevList, getCmd(pwrOn, controlType, true), isNeedThrottle ? SLOW_CHANGE_THROTTLE : (CTRL_TYPE_COLOR == controlType ? 0 : COMMON_THROTTLE));
                }
            }
            //控制后的本地存储
            for (DeviceInfo deviceInfo : mDevList) {
                // After sending, every listed record gets the same state rules as the single
                // device, and the list is saved in one call.
                deviceInfo.r = Color.red(mRgb);
                deviceInfo.g = Color.green(mRgb);
                deviceInfo.b = Color.blue(mRgb);
                deviceInfo.cwValue = mCWValue;
                deviceInfo.colorAngle = mAngle;
                if (controlType == CTRL_TYPE_PWR_BOTH) {
                    deviceInfo.pwr = pwrOn ? 1 : 0;
                    deviceInfo.rgbPwr = pwrOn ? 1 : 0;
                } else {
                    if (mComposeLightTag == 0) {//rgb
                        deviceInfo.rgbLightness = mBrightnessValue;
                        deviceInfo.rgbPwr = pwrOn ? 1 : 0;
                    } else {
                        deviceInfo.lightness = mBrightnessValue;
                        deviceInfo.pwr = pwrOn ? 1 : 0;
                    }
                }

            }
            StorageHelper.devUpdateList(mDevList, true);
        }
    }

    /**
     * Offers preset fan-off delays in a three-column bottom sheet; the last entry opens a custom
     * time picker instead.
     */
    private void showFanDelayDialog() {
        List<String> list = new ArrayList<>();
        list.add("1"+getString(R.string.common_time_min));
        list.add("3"+getString(R.string.common_time_min));
        list.add("5"+getString(R.string.common_time_min));
        list.add("10"+getString(R.string.common_time_min));
        list.add("15"+getString(R.string.common_time_min));
        list.add("30"+getString(R.string.common_time_min));
        list.add("1"+getString(R.string.common_time_h));
        list.add("2"+getString(R.string.common_time_h));
        list.add(getString(R.string.device_room_custom));

        View dialogView = getLayoutInflater().inflate(R.layout.view_icon_dialog, null);
        RecyclerView rvGroove = dialogView.findViewById(R.id.rv_groove);
        TextView title = dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.common_fan_time_off);
        FanDelayAdapter adapter = new FanDelayAdapter(list);
        rvGroove.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // Item spacing is 15 dp, converted to pixels by EConvertUtils.
        rvGroove.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), list, true, 0, EConvertUtils.dip2px(mActivity, 15), 0, 5, 5));
        rvGroove.setAdapter(adapter);
        Dialog alert = EBottomAlert.createAlert(mActivity, dialogView);
        adapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Positions 0..7 give 1, 3, 5, 10, 15, 30, 60 and 120 minutes. Position 8 keeps -1
                // and opens CommonSelectTimeActivity starting at 30 with a limit of 240, using
                // request code 110.
                int minute = -1;
                switch (position){
                    case 0: minute = 1; break;
                    case 1: minute = 3; break;
                    case 2: minute = 5; break;
                    case 3: minute = 10; break;
                    case 4: minute = 15; break;
                    case 5: minute = 30; break;
                    case 6: minute = 60; break;
                    case 7: minute = 120; break;
                    case 8: minute = -1; break;
                }
                if(minute > 0){
                    controlFan(BLELightFanHelper.fanDelayOff(minute));
                }else{
                    EActivityStartHelper.build(mActivity, CommonSelectTimeActivity.class)
                            .withInt("FLAG_TIME_MIN", 30)
                            .withInt("FLAG_TIME_LIMIT", 240)
                            .navigation(110);
                }
                // The sheet closes after either choice.
                alert.dismiss();
            }
        });
        EBottomAlert.showFullBottom(alert);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 110 comes from the custom fan delay picker; a result without FLAG_TIME_MIN falls
        // back to 10.
        if (requestCode == 110 && data != null) {
            int selectedMin = data.getIntExtra("FLAG_TIME_MIN", 10);
            controlFan(BLELightFanHelper.fanDelayOff(selectedMin));
        }
    }

    // 露营灯，每次进来需要监听灯的状态
    @Override
    protected void onResume() {
        // For camp lamps, a status listener is started each time the screen resumes, on the single
        // device or, in batch mode, the first listed device.
        super.onResume();
        if(mLightType == 44483) {
            DeviceInfo devInfo = null;
            if (null != mDevInfo) {
                devInfo = mDevInfo;
            } else if (!mDevList.isEmpty()) {
                devInfo = mDevList.get(0);
            }
            if (null != devInfo) {
                DevUploadDataHelper.getInstance().startListen(devInfo, new SimpleCallback<String>() {
                    @Override
                    public boolean onCallback(String raw) {
                        // Each upload replaces mCampBean. The new state is written into the extend
                        // info of the single device or of every listed device, saved, and shown.
                        mCampBean = BLECampLampHelper.parseStatus(raw);
                        // you need to go back and update the local storage and interface
                        if (null != mDevInfo) {
                            DevExtendInfoBean extendInfo = mDevInfo.parseExtendInfo();
                            extendInfo.camp = mCampBean;
                            mDevInfo.modifyExtend(extendInfo);
                            StorageHelper.devUpdate(mDevInfo, true);
                        } else {
                            for (DeviceInfo info : mDevList) {
                                DevExtendInfoBean extendInfo = info.parseExtendInfo();
                                extendInfo.camp = mCampBean;
                                info.modifyExtend(extendInfo);
                            }
                            StorageHelper.devUpdateList(mDevList, true);
                        }
                        // refreshCampLampView posts its work to the UI thread, so it can be called
                        // from this callback on whatever thread the callback runs.
                        refreshCampLampView();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Redraws the solar switch and the battery label from mCampBean on the UI thread.
     */
    private void refreshCampLampView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIvCampLampSunSwitch.setImageResource(mCampBean.solar ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);// ui refreshes

                int batteryIconRes;
                int batteryColor = R.color.battery_blue;
                // Status 0: battery up to 5 shows the low icon in red, 6..37 the 25 icon in
                // yellow, 38..69 the 50 icon in blue, and 70 and up the 100 icon in green.
                switch (mCampBean.batteryStatus) {
                    case 0:
                        if (mCampBean.battery > 5) {
                            if (mCampBean.battery <= 37) {
                                batteryIconRes = R.mipmap.icon_battery_25;
                                batteryColor = R.color.battery_yellow;
                            } else if (mCampBean.battery < 70) {
                                batteryIconRes = R.mipmap.icon_battery_50;
                            } else {
                                batteryIconRes = R.mipmap.icon_battery_100;
                                batteryColor = R.color.battery_green;
                            }
                        } else {
                            batteryIconRes = R.mipmap.icon_battery_low;
                            batteryColor = R.color.battery_red;
                        }
                        break;
                    // Statuses 1 and 2 show the charging icon, coloured red up to 5, yellow up to
                    // 37, green from 70, and blue in between.
                    case 1:// charge
                    case 2:
                        batteryIconRes = R.mipmap.icon_battery_charge;
                        if (mCampBean.battery <= 5) {
                            batteryColor = R.color.battery_red;
                        } else if (mCampBean.battery <= 37) {
                            batteryColor = R.color.battery_yellow;
                        } else if (mCampBean.battery >= 70) {
                            batteryColor = R.color.battery_green;
                        }
                        break;
                    // Any other status shows no icon and blue text.
                    default:
                        batteryIconRes = 0;
                        batteryColor = R.color.battery_blue;
                        break;
                }

                mTvCampLampBattery.setText(mCampBean.battery + "%");
                mTvCampLampBattery.setTextColor(getResources().getColor(batteryColor));
                mTvCampLampBattery.setCompoundDrawablesWithIntrinsicBounds(batteryIconRes, 0, 0, 0);
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_ctrl;
    }

    /**
     * Swatch grid adapter in single-select mode; the selection drives the outer ring, and
     * selectColor sends the picked colour or cold/warm value.
     */
    class MyAdapter extends EBaseRecyclerAdapter<BaseCircleBean> {

        public MyAdapter(List<BaseCircleBean> colors) {
            super(colors, R.layout.item_color_circle);

            setSingleSelectMode(true);
        }

        /**
         * The inner view's background must be a GradientDrawable; it is recoloured with the swatch
         * colour, and the outer ring is visible only for the selected item.
         */
        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            BaseCircleBean bean = getItem(position);
            int c = bean.color;
            View vInner = holder.get(R.id.tv_inner);
            View vOuter = holder.get(R.id.tv_outer);
            GradientDrawable shapeInner = (GradientDrawable) vInner.getBackground();
            shapeInner.setColor(c);
            if (isSelected(position)) {
                vOuter.setVisibility(View.VISIBLE);
            } else {
                vOuter.setVisibility(View.GONE);
            }
        }

        /**
         * Selects the item, then acts by bean type. A colour sets mRgb and sends it at once; a CW
         * swatch sets mCWValue, sends CTRL_TYPE_CW and moves the CW bar to match. Other bean types
         * only change the selection.
         */
        public void selectColor(int pos) {
            selectPosition(pos);
            if (getItem(pos) instanceof RecentColorBean) {
                mRgb = getItem(pos).color;
                controlColor(true);
            } else if (getItem(pos) instanceof ClassicCwBean) {
                mCWValue = ((ClassicCwBean) getItem(pos)).w;
                doControlDev( true, CTRL_TYPE_CW);
                // The bar moves after the send, and its listener recomputes the same mCWValue, 255
                // - (255 - w).
                int progress = Math.max(0, 255 - mCWValue);
                mSkCw.setProgress(progress);
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) Math.ceil(progress * 1.0f / 255 * (CW_MAX - CW_MIN) + CW_MIN) * CW_RATE));
            }
        }

        /**
         * Deselects every item, so no outer ring shows.
         */
        public void clearColor() {
            selectAll(false);
        }

        /**
         * Returns the first selected position, or -1 when nothing is selected.
         */
        public int getSelectedIndex() {
            List<Integer> selectedList = getSelectionIndex();
            if (selectedList != null && !selectedList.isEmpty()) {
                return selectedList.get(0);
            } else {
                return -1;//未选中
            }
        }

    }

    /**
     * Plain text-cell adapter for the fan delay choices; each cell gets a grey outlined
     * background.
     */
    static class FanDelayAdapter extends EBaseRecyclerAdapter<String> {

        public FanDelayAdapter(List<String> list) {
            super(list, R.layout.item_text_center);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            String item = getItem(position);
            holder.setText(R.id.tv_name, item);
            holder.setBackgroundRes(R.id.tv_name, R.drawable.shape_btn_stroke_gray_11dp);
        }

    }
}
