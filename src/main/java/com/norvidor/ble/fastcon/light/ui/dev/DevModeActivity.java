/*
 * Lets the user pick a lighting scene for either one device or a group, and sends it over BLE.
 * initData reads the intent extras and resolves any batch addresses into devices. initView then
 * works out the capability flags, either from the single device or from every light in the batch
 * or room. From those flags it fills up to three single-select grids: delayed scenes, RGB scenes,
 * and CW/W scenes loaded from XML resources. A click clears the selection in the other grids and
 * sets mModeBean, which switches the speed controls on or off, before a command is sent. The first
 * two delayed scenes open a dialog whose slider values are turned into a brightness ramp, sent,
 * and then saved in raw form.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseSceneBean;
import com.norvidor.ble.fastcon.light.bean.SceneBean;
import com.norvidor.ble.fastcon.light.bean.SceneNewBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.EBottomAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DevModeActivity extends ETitleActivity {


    /**
     * Intent keys. FLAG_DATA holds one DeviceInfo, FLAG_BATCH an int array of short addresses, and
     * FLAG_ROOM_ID a group id. FLAG_TYPE is only used to decide RGB support when no single device
     * is given, and it defaults to 43050.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_TYPE = "FLAG_TYPE";
    public static final String FLAG_BATCH = "FLAG_BATCH";
    public static final String FLAG_ROOM_ID = "FLAG_ROOM_ID";
    public static final String FLAG_CAMP_MODE = "FLAG_CAMP_MODE";


    /**
     * When this is non-null, every command targets this device's address. When it is null,
     * commands go to the group returned by getRoomId().
     */
    private DeviceInfo mDevInfo;
    private int mLightType;
    /**
     * Defaults to -1 when the extra is absent, which makes getRoomId() fall back to
     * RoomCacheHelper.
     */
    private int mTempGroupId;
    private List<SceneBean> mRgbList = new ArrayList<>();
    private List<SceneBean> mCwList = new ArrayList<>();
    private List<SceneNewBean> mNewSceneList = new ArrayList<>();

    private MyAdapter mRgbAdapter;
    private MyAdapter mCwAdapter;
    private MyDelayAdapter mNewAdapter;

    /**
     * The RGB or CW scene currently selected. While it is null, the speed controls are disabled
     * and doControl sends nothing. A click on a delayed scene resets it to null.
     */
    private SceneBean mModeBean;

    /**
     * Set in initView before any scene list is loaded; getSceneBeans reads mIsSupportColorJump
     * when it builds each mode byte array.
     */
    private boolean mIsSupportColorJump = false;
    private boolean mIsSupportDelay = false;
    private boolean mIsSupportRGB = false;
    private boolean mIsSupportCw = false;
    private boolean mIsSupportW = false;
    /**
     * Lowest raw brightness used when slider values are converted to a ramp start. In group mode
     * it becomes the maximum minBrightness() among the lights that support scene control.
     */
    private int mMinBrightness = 1;

    /**
     * Speed value that is saved per scene and sent. It normally equals the speed slider's progress
     * + 1, because onProgressChanged rewrites it on every change.
     */
    private int mJiffies = 1;


    private TextView mTvSpeed;
    private RecyclerView mRvContentRgb;
    private TextView mTvTipRgb;
    private TextView mTvTipNew;
    private RecyclerView mRvContentNew;
    private ImageView mIvMin;
    private ImageView mIvPlus;
    private SeekBar mSkLightness;
    private RelativeLayout mRlBottom;
    private TextView mTvTipCw;
    private RecyclerView mRvContentCw;
    /**
     * Devices resolved from mShortAddArray; addresses that do not resolve are left out, so this
     * list can be shorter than the array.
     */
    private ArrayList<DeviceInfo> mDevList;
    private int[] mShortAddArray;
    /**
     * Value 2 hides the delayed-scene grid and value 1 hides both the RGB and the CW grids; any
     * other value hides neither.
     */
    private int mCampMode;

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mLightType = getIntent().getIntExtra(FLAG_TYPE, 43050);
        mTempGroupId = getIntent().getIntExtra(FLAG_ROOM_ID, -1);
        mCampMode = getIntent().getIntExtra(FLAG_CAMP_MODE,0);
        mShortAddArray = getIntent().getIntArrayExtra(FLAG_BATCH);
        mDevList = new ArrayList<>();
        mDevList.clear();
        if (mShortAddArray != null) {
            // Loads the stored device list into the helper first, so that getDevByAddr can resolve
            // the batch addresses against it.
            BLEControlHelper.getInstance().setDevList(StorageHelper.devQueryAll());
            for (int addr : mShortAddArray) {
                DeviceInfo tempDev = BLEControlHelper.getInstance().getDevByAddr(addr);
                if (tempDev != null) {
                    mDevList.add(tempDev);
                }
            }
        }
    }


    /**
     * A negative mTempGroupId (the -1 default) means no group was passed, so the cached room id is
     * used instead.
     */
    private int getRoomId() {
        return mTempGroupId < 0 ? RoomCacheHelper.getRoomId() : mTempGroupId;
    }


    public void loadSceneList() {
        mRgbList.clear();
        mRgbList.addAll(getSceneBeans(R.xml.scene_rgb));
    }

    public void loadCwSceneList() {
        mCwList.clear();
        mCwList.addAll(getSceneBeans(R.xml.scene_cw));
    }

    /**
     * Appends without clearing, so W scenes come after any CW scenes already in mCwList. Calling
     * it twice would add the same W items again.
     */
    public void appendSceneList() {
        mCwList.addAll(getSceneBeans(R.xml.scene_w));
    }

    /**
     * Walks the parser event by event and turns each "item" START_TAG that has a mode string of at
     * least three characters into a SceneBean. If "mode" is missing, getAttributeValue returns
     * null and the length() call throws. The catch then ends parsing, and the beans built so far
     * are returned.
     */
    private List<SceneBean> getSceneBeans(int nMenuResId) {
        XmlResourceParser parser = getResources().getXml(nMenuResId);
        List<SceneBean> beans = new ArrayList<>();
        int flag = 0;
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        SceneBean menuBean = new SceneBean();
                        menuBean.name = parser.getAttributeResourceValue(null, "name", -1);
                        menuBean.icon = parser.getAttributeResourceValue(null, "icon", -1);
                        menuBean.id = parser.getAttributeIntValue(null, "id", 0);
                        menuBean.isJump = parser.getAttributeBooleanValue(null, "isJump",false);
                        String colorStr = parser.getAttributeValue(null, "mode");
                        // The first three characters are dropped, and an odd-length remainder gets
                        // a leading "0" so the hex converter receives whole byte pairs; for
                        // example a remainder "123" becomes "0123", which is two bytes.
                        if (colorStr.length() >= 3) {
                            colorStr= colorStr.substring(3);
                            if(colorStr.length()%2==1){
                                colorStr="0"+colorStr;
                            }
                            menuBean.mode = EConvertUtils.hexStr2Bytes(colorStr);

                            if(menuBean.mode!=null && menuBean.mode.length>0){
                                // The flag is reset for each item. It stays 0 when color jump is
                                // unsupported, is 0x40 when it is supported, and is 0xC0 for items
                                // marked isJump. It is added to the first mode byte, and byte
                                // arithmetic wraps on overflow.
                                flag = 0;
                                if(mIsSupportColorJump){
                                    flag = 0x40;
                                    if(menuBean.isJump){
                                        flag = 0xC0;
                                    }
                                }
                                menuBean.mode[0] += flag;
                            }
                            ELogUtils.i("jyq_color_jump", "colorAbility-> " + colorStr + ", "+flag);
                            beans.add(menuBean);
                        }
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return beans;
    }

    /**
     * Items with id 0 or 1 use the saved config from StorageHelper when one exists. Id 1 then has
     * its start overwritten with mMinBrightness. Every other item, and any id 0/1 item with no
     * saved config, is built from its XML attributes.
     */
    public void loadNewSceneList() {
        mNewSceneList.clear();
        XmlResourceParser parser = getResources().getXml(R.xml.scene_new);
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        int id = parser.getAttributeIntValue(null, "id", 0);
                        if (id == 0 || id == 1) {
                            SceneNewBean bean = StorageHelper.readLightModeCfg(id);
                            if (bean != null) {
                                if (id == 1) {
                                    bean.start = mMinBrightness;
                                }
                                mNewSceneList.add(bean);
                            } else {
                                genNewSceneItem(parser, id);
                            }
                        } else {
                            genNewSceneItem(parser, id);
                        }
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /**
     * Reads the attributes of the tag the parser is on, so it must be called while the parser sits
     * on the "item" START_TAG; missing attributes default to -1 for resources and 0 for numbers.
     */
    private void genNewSceneItem(XmlResourceParser parser, int id) {
        SceneNewBean bean = new SceneNewBean();
        bean.id = id;
        bean.name = parser.getAttributeResourceValue(null, "name", -1);
        bean.icon = parser.getAttributeResourceValue(null, "icon", -1);
        bean.time = parser.getAttributeIntValue(null, "time", 0);
        bean.start = parser.getAttributeIntValue(null, "start", 0);
        bean.interval = parser.getAttributeIntValue(null, "interval", 0);
        bean.step = parser.getAttributeIntValue(null, "step", 0);
        bean.count = parser.getAttributeIntValue(null, "count", 0);
        bean.cold = parser.getAttributeIntValue(null, "cold", 0);
        bean.warm = parser.getAttributeIntValue(null, "warm", 0);
        mNewSceneList.add(bean);
    }

    @Override
    protected void initView() {
        setTitle(R.string.device_fun_pattern);
        mTvTipRgb = (TextView) findViewById(R.id.tv_tip);
        mTvTipNew = (TextView) findViewById(R.id.tv_tip1);
        mTvTipCw = (TextView) findViewById(R.id.tv_tip_cw);
        mRvContentRgb = (RecyclerView) findViewById(R.id.rv_content);
        mRvContentNew = (RecyclerView) findViewById(R.id.rv_content1);
        mRvContentCw = (RecyclerView) findViewById(R.id.rv_content_cw);

        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mTvSpeed = (TextView) findViewById(R.id.tv_speed);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mSkLightness.setMax(100);

        // Single-device mode: every flag comes from this one device. RGB is ruled out by a fixed
        // list of type codes, and CW needs supportCwSwitch() as well as one of the listed types.
        if (mDevInfo != null) {
            mIsSupportDelay = mDevInfo.supportSceneControl();
            mIsSupportRGB = mDevInfo.getType() != 43049 && mDevInfo.getType() != 43051
                    && mDevInfo.getType() != 44601 && mDevInfo.getType() != 44060
                    && mDevInfo.getType() != 44495;
            mIsSupportCw = mDevInfo.supportCwSwitch() && (mDevInfo.getType() == 43709
                    || mDevInfo.getType() == 43051 || mDevInfo.getType() == 44495
                    || mDevInfo.getType() == 44493 || mDevInfo.getType() == 43050);

            mMinBrightness = mDevInfo.minBrightness();
            mIsSupportW = mDevInfo.supportWhiteMode();
            mIsSupportColorJump = mDevInfo.supportColorJump();
        } else {
            // Group mode: RGB support depends only on mLightType. The other flags start false and
            // are switched on if any light qualifies, while color jump starts true and is switched
            // off if any light lacks it.
            mIsSupportRGB = mLightType == 43168 || mLightType == 43050 || mLightType == 43169
                    || mLightType == 44493
                    || mLightType == 44483 || mLightType == 43709;
            mIsSupportDelay = false;
            mIsSupportCw = false;
            mIsSupportW = false;
            mIsSupportColorJump = true;
            List<DeviceInfo> roomDevs = new ArrayList<>();
            roomDevs.clear();
            // An explicit batch takes priority; only when it is empty are all the devices of the
            // room queried.
            if (mDevList != null && !mDevList.isEmpty()) {
                roomDevs.addAll(mDevList);
            }else{
                StorageHelper.devQueryByRoom(getRoomId(), roomDevs);
            }
            for (DeviceInfo dev : roomDevs) {
                // Devices that are not lights are skipped, so they affect none of the flags or the
                // minimum brightness.
                if (!BLEControlHelper.isLight(dev.getType())) {
                    continue;
                }

                if (dev.supportSceneControl()) {
                    mIsSupportDelay = true;
                    mMinBrightness = Math.max(mMinBrightness, dev.minBrightness());
                }

                if (dev.supportCwSwitch()) {
                    mIsSupportCw = true;
                }

                if (dev.supportWhiteMode()) {
                    mIsSupportW = true;
                }

                if(!dev.supportColorJump()){
                    mIsSupportColorJump = false;
                }
            }
        }


        // Delayed scenes need scene-control support and a camp mode other than 2; otherwise their
        // tip and grid are hidden.
        if (mIsSupportDelay && mCampMode!=2) {
            loadNewSceneList();
            mNewAdapter = new MyDelayAdapter(mNewSceneList);
            mRvContentNew.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 2));
            mRvContentNew.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mNewSceneList, true, 0, 20, 3, 5, 5));
            mRvContentNew.setAdapter(mNewAdapter);
            mNewAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, int flag) {
                    // Clearing mModeBean disables the speed bar, because delayed scenes carry
                    // their own timing. The other grids are deselected so only one selection shows
                    // across all grids.
                    setSpeedView(null);
                    // 清除其他选择
                    if (mRgbAdapter != null) {
                        mRgbAdapter.selectAll(false);
                    }
                    if (mCwAdapter != null) {
                        mCwAdapter.selectAll(false);
                    }
                    SceneNewBean bean = (SceneNewBean) mNewAdapter.getItem(position);
                   // getSendBean converts the raw slider values stored for ids 0 and 1 into the
                   // ramp that is sent; other ids are sent unchanged.
                   if(mDevInfo!=null){
                       BLEControlHelper.getInstance().controlDelayScene(mDevInfo.addr, getSendBean(bean));
                   }else{
                       BLEControlHelper.getInstance().controlGroupDelayScene(getRoomId(), getSendBean(bean));
                   }
                }
            });

        } else {
            mTvTipNew.setVisibility(View.GONE);
            mRvContentNew.setVisibility(View.GONE);
        }

        if (mCampMode != 1) {
            if (mIsSupportRGB) {
                loadSceneList();
                mRgbAdapter = new MyAdapter(mRgbList);
                mRvContentRgb.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 2));
                mRvContentRgb.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mRgbList, true, 0, 20, 3, 5, 5));
                mRvContentRgb.setAdapter(mRgbAdapter);
                setupAdapter(mRgbAdapter, 0);
            }
            // The CW grid holds the CW scenes, the W scenes, or CW followed by W, depending on
            // which flags are set.
            if (mIsSupportCw || mIsSupportW) {
                if (mIsSupportCw) {
                    loadCwSceneList();
                }
                if (mIsSupportW) {
                    appendSceneList();
                }
                mCwAdapter = new MyAdapter(mCwList);
                mRvContentCw.setLayoutManager(new GridLayoutManager(EAppUtils.getApp(), 2));
                mRvContentCw.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mCwList, true, 0, 20, 3, 5, 5));
                mRvContentCw.setAdapter(mCwAdapter);

                setupAdapter(mCwAdapter, 1);
            }

            if (!mIsSupportRGB) {
                mTvTipRgb.setVisibility(View.GONE);
                mRvContentRgb.setVisibility(View.GONE);
            }

            if (!mIsSupportCw && !mIsSupportW) {
                mTvTipCw.setVisibility(View.GONE);
                mRvContentCw.setVisibility(View.GONE);
            }

        } else {
            mTvTipRgb.setVisibility(View.GONE);
            mRvContentRgb.setVisibility(View.GONE);
            mTvTipCw.setVisibility(View.GONE);
            mRvContentCw.setVisibility(View.GONE);
        }

        // Starts with no scene selected, so the speed area is greyed out until an RGB or CW scene
        // is clicked.
        setSpeedView(null);

        tvLightnessStart = (TextView) findViewById(R.id.tv_lightness_start);
        skLightness = (SeekBar) findViewById(R.id.sk_lightness);
        tvLightnessEnd = (TextView) findViewById(R.id.tv_lightness_end);
        skLightnessEnd = (SeekBar) findViewById(R.id.sk_lightness_end);
        tvCnt = (TextView) findViewById(R.id.tv_cnt);
    }


    /**
     * type 0 marks the RGB grid and type 1 the CW grid, and each one clears the other.
     * setSpeedView must run before doControl, because it sets mModeBean and mJiffies to the
     * clicked scene's stored speed.
     */
    private void setupAdapter(MyAdapter adapter, int type) {
        adapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int flag) {
                if (mNewAdapter != null) {
                    mNewAdapter.selectAll(false);
                }
                if (type == 0) {
                    if (mCwAdapter != null) {
                        mCwAdapter.selectAll(false);
                    }
                } else if (type == 1) {
                    if (mRgbAdapter != null) {
                        mRgbAdapter.selectAll(false);
                    }
                }
                setSpeedView((SceneBean) adapter.getItem(position));
                doControl();
            }
        });
    }

    @Override
    protected void setListener() {
        if (mDevInfo != null) {
            mDevInfo.supportColorTimer();
        }

        // setListener uses views found in initView, so it has to run after initView.
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With max 100, the label shows the progress itself, but never below 1. For
                // example, progress 0 gives mJiffies 1 and shows 1, and progress 50 gives mJiffies
                // 51 and shows 50.
                mJiffies = progress + 1;
                mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, progress * 100 / mSkLightness.getMax())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The command is sent only when the drag ends, not on every progress change.
                doControl();
            }
        });

        mIvMin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // setProgress fires onProgressChanged, which sets mJiffies back to progress + 1.
                // For example, at progress 9 mJiffies goes from 10 to 9, the bar moves to 8, and
                // the listener leaves mJiffies at 9.
                if (mSkLightness.getProgress() > 1) {
                    mJiffies -= 1;
                    mSkLightness.setProgress(Math.max(1, mJiffies - 1));
                    mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, mJiffies - 1)));
                    doControl();
                }
            }
        });

        mIvPlus.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    // From progress 0 the step is 2 instead of 1, and after setProgress the
                    // listener again makes mJiffies equal progress + 1.
                    if (mSkLightness.getProgress() == 0) {
                        mJiffies += 2;
                    } else {
                        mJiffies += 1;
                    }
                    mSkLightness.setProgress(Math.max(1, mJiffies - 1));
                    mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, mJiffies - 1)));
                    doControl();
                }
            }
        });
    }

    /**
     * With null, the bottom area is dimmed (foreground only on API 23+), the controls are
     * disabled, and "not supported" is shown. With a scene, its stored speed is read back.
     */
    private void setSpeedView(SceneBean modeBean) {
        mModeBean = modeBean;
        if (mModeBean == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mRlBottom.setForeground(new ColorDrawable(getResources().getColor(R.color.transparent_gray)));
            }
            mSkLightness.setEnabled(false);
            mIvMin.setEnabled(false);
            mIvPlus.setEnabled(false);
            mSkLightness.setProgress(0);
            mTvSpeed.setText(getString(R.string.device_mode_speed) + " " + getString(R.string.common_no_support));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mRlBottom.setForeground(null);
            }
            mSkLightness.setEnabled(true);
            mIvMin.setEnabled(true);
            mIvPlus.setEnabled(true);
            // The stored speed minus 1 gives the bar position, clamped at 0.
            int progress = Math.max(0, StorageHelper.readSceneSpeed(mModeBean) - 1);
            mSkLightness.setProgress(progress);
            mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, progress * 100 / mSkLightness.getMax())));
            // This is assigned after setProgress so the stored value wins over the listener's
            // progress + 1. For example, a stored 0 gives progress 0, and mJiffies ends at 0, not
            // 1.
            mJiffies = StorageHelper.readSceneSpeed(mModeBean);
        }
    }

    /**
     * Saves the speed under the scene id before sending. If isJump and color jump support are both
     * set, the speed is inverted as 103 - mJiffies, so 1 becomes 102 and 101 becomes 2.
     */
    private void doControl() {
        if (mModeBean == null) {
            return;
        }
        StorageHelper.saveSceneSpeed(mModeBean.id, mJiffies);

        int speed = mJiffies;
        if(mModeBean.isJump && mIsSupportColorJump){
            speed = 103 - mJiffies;
        }
        ELogUtils.i("jyq_mode",String.format(Locale.ENGLISH, "Bean=%s, jiffies=%d", getString(mModeBean.name), speed));
        int sceneKind = 0;
        // The scene kind comes from the id range: 3000 and above gives 2, 2000 to 2999 gives 1,
        // and anything lower gives 0. Only the group command receives it.
        if (mModeBean.id >= 3000) {
            sceneKind = 2;
        } else if (mModeBean.id >= 2000) {
            sceneKind = 1;
        } else {
            sceneKind = 0;
        }
        if (mDevInfo == null) {
            BLEControlHelper.getInstance().controlLightGroupScene(getRoomId(), speed, mModeBean.mode, sceneKind);
        } else {
            BLEControlHelper.getInstance().controlLightScene(mDevInfo.addr, speed, mModeBean.mode);
        }
    }


    private TextView tvLightnessStart;
    private SeekBar skLightness;
    private TextView tvLightnessEnd;
    private SeekBar skLightnessEnd;
    private TextView tvCnt;
    /**
     * Offset added to the start slider's progress for its label, so progress 0 to 99 is shown as 1
     * to 100.
     */
    private final int mMinShow = 1;

    /**
     * Edits one configurable delayed scene. The bean holds raw dialog values: start is the start
     * slider progress, interval is the end slider progress, count is the wheel value, and warm is
     * the CW amount.
     */
    private void showCfgDialog(SceneNewBean bean) {
        if (bean == null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.view_light_mode_cfg_dialog, null);
        NumberPicker wheelCount = (NumberPicker) view.findViewById(R.id.wheel_count);
        TextView tvSave = (TextView) view.findViewById(R.id.tv_save);
        TextView tvCnt = (TextView) view.findViewById(R.id.tv_cnt);
        TextView tvLightnessStart = (TextView) view.findViewById(R.id.tv_lightness_start);
        SeekBar skLightness = (SeekBar) view.findViewById(R.id.sk_lightness);
        TextView tvLightnessEnd = (TextView) view.findViewById(R.id.tv_lightness_end);
        SeekBar skLightnessEnd = (SeekBar) view.findViewById(R.id.sk_lightness_end);
        ImageView ivMin = (ImageView) view.findViewById(R.id.iv_min);
        ImageView ivPlus = (ImageView) view.findViewById(R.id.iv_plus);
        ImageView ivMinEnd = (ImageView) view.findViewById(R.id.iv_min_end);
        ImageView ivPlusEnd = (ImageView) view.findViewById(R.id.iv_plus_end);

        // The start slider runs 0 to 99 and the end slider 0 to 100; on Save both are rescaled to
        // 0 to 127.
        skLightness.setMax(99);
        skLightnessEnd.setMax(100);

        // The stored start is a slider progress, so the label shows it + 1 and the bar is set back
        // to the stored value.
        int brightnessStart = bean.start + 1;
        tvLightnessStart.setText(getString(R.string.light_mode_cfg_lightness_start_fmt, brightnessStart));
        skLightness.setProgress(brightnessStart - 1);
        int brightnessEnd = bean.interval;
        tvLightnessEnd.setText(getString(R.string.light_mode_cfg_lightness_end_fmt, brightnessEnd));
        skLightnessEnd.setProgress(brightnessEnd);

        // Each button moves its slider by one within 0 to max. setProgress triggers the slider's
        // listener, which updates the label.
        ivMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                if (skLightness.getProgress() > 0) {
                    skLightness.setProgress(skLightness.getProgress() - 1);
                }
            }
        });
        ivPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                if (skLightness.getProgress() < skLightness.getMax()) {
                    skLightness.setProgress(skLightness.getProgress() + 1);
                }
            }
        });

        ivMinEnd.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                if (skLightnessEnd.getProgress() > 0) {
                    skLightnessEnd.setProgress(skLightnessEnd.getProgress() - 1);
                }
            }
        });
        ivPlusEnd.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View view) {
                if (skLightnessEnd.getProgress() < skLightnessEnd.getMax()) {
                    skLightnessEnd.setProgress(skLightnessEnd.getProgress() + 1);
                }
            }
        });

        skLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLightnessStart.setText(getString(R.string.light_mode_cfg_lightness_start_fmt, progress + mMinShow));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        skLightnessEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLightnessEnd.setText(getString(R.string.light_mode_cfg_lightness_end_fmt, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageView ivMinCw = (ImageView) view.findViewById(R.id.iv_min_cw);
        ImageView ivPlusCw = (ImageView) view.findViewById(R.id.iv_plus_cw);
        SeekBar mSkCw = (SeekBar) view.findViewById(R.id.sk_cw);
        TextView mTvCw = (TextView) view.findViewById(R.id.tv_cw);
        // mCwStep is 2.55, so each button press moves about one percent of the 0 to 255 range. For
        // example, progress 100 minus 2.55 rounds to 97.
        mSkCw.setMax(255);
        float mCwStep = mSkCw.getMax() / 100.0f;

        // The bar is 255 minus warm, clamped at 0. The label is 100 times ceil(progress / 255 * 38
        // + 27): 0 gives 2700, 255 gives 6500, and 128 gives ceil(46.07), shown as 4700.
        int progress = Math.max(0, 255 - bean.warm);
        mSkCw.setProgress(progress);
        mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) (100 * (Math.ceil((progress * 1.0f / 255.0f) * 38 + 27)))));

        ivMinCw.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if (mSkCw.getProgress() > 0) {
                    mSkCw.setProgress(Math.max(0, Math.round(mSkCw.getProgress() - mCwStep)));
                }
            }
        });

        ivPlusCw.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                if (mSkCw.getProgress() < mSkCw.getMax()) {
                    mSkCw.setProgress(Math.min(mSkCw.getMax(), Math.round(mSkCw.getProgress() + mCwStep)));
                }
            }
        });

        mSkCw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // warm is written into the list item as the slider moves, so the change stays on
                // the bean even if the dialog is closed without Save.
                bean.warm = 255 - progress;
                mTvCw.setText(getString(R.string.fmt_seekbar_cw, (int) (100 * (Math.ceil((progress * 1.0f / 255.0f) * 38 + 27)))));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        wheelCount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tvCnt.setText(getString(R.string.light_mode_cfg_step_cnt_fmt, newVal));
            }
        });
        // Keeps the picker's child views from taking focus, so the value changes only through the
        // wheel.
        wheelCount.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheelCount.setValue(bean.count);
        tvCnt.setText(getString(R.string.light_mode_cfg_step_cnt_fmt, bean.count));

        Dialog dialog = EBottomAlert.createAlert(mActivity, view);
        EBottomAlert.showFullBottom(dialog);
        tvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                dialog.dismiss();
                // Example with mMinBrightness 1: scale is 126 / 99. Start progress 49 gives 62 + 1
                // = 63, and end progress 100 gives 127. So step is 1 and count is 64, and a wheel
                // value of 30 gives interval 1800 / 64 = 28.
                float scale = (127 - mMinBrightness) / 99f;
                int start = (int) (skLightness.getProgress() * scale) + mMinBrightness;
                int end = (int) (skLightnessEnd.getProgress() * (127f / 100));
                bean.start = start;
                bean.step = start > end ? -1 : 1;
                bean.count = Math.abs(end - start);
                // Both Math.max guards stop a division by zero when start equals end, and keep the
                // interval at least 1.
                bean.interval = Math.max(1, wheelCount.getValue() * 60 / Math.max(1, bean.count));
                bean.cold = 255 - bean.warm;
                if(mDevInfo!=null){
                    // Sending must come before saveModeCfg, which overwrites the same bean's
                    // fields with the raw slider and wheel values.
                    BLEControlHelper.getInstance().controlDelayScene(mDevInfo.addr, bean);
                }else{
                    BLEControlHelper.getInstance().controlGroupDelayScene(getRoomId(), bean);
                }
                // The raw values are stored so the dialog reopens at the same slider positions;
                // getSendBean repeats the conversion for later clicks.
                saveModeCfg(skLightness, skLightnessEnd, bean, wheelCount);
            }
        });
    }

    /**
     * Overwrites the bean with raw values: start and interval take the two slider progresses and
     * count takes the wheel value. step is signed from the raw progresses, which can differ from
     * the sign of the converted values.
     */
    private void saveModeCfg(SeekBar skLightness, SeekBar skLightnessEnd, SceneNewBean bean, NumberPicker wheelCount) {
        int start = skLightness.getProgress();
        int end = skLightnessEnd.getProgress();
        bean.start = start;
        bean.step = start > end ? -1 : 1;
        bean.count = wheelCount.getValue();
        bean.interval = end;
        StorageHelper.saveLightModeCfg(bean);
    }

    /**
     * Ids 0 and 1 are converted into a new bean with the same formula used on Save, so the list
     * item keeps its raw values. Only start, step, count, interval, cold and warm are set on the
     * new bean.
     */
    private SceneNewBean getSendBean(SceneNewBean copy) {
        if (copy.id == 0 || copy.id == 1) {
            SceneNewBean bean = new SceneNewBean();
            float scale = (127 - mMinBrightness) / 99f;
            int start = (int) (copy.start * scale) + mMinBrightness;
            int end = (int) (copy.interval * (127f / 100));
            bean.start = start;
            bean.step = start > end ? -1 : 1;
            bean.count = Math.abs(end - start);
            bean.interval = Math.max(1, copy.count * 60 / Math.max(1, bean.count));
            bean.cold = copy.cold;
            bean.warm = copy.warm;
            return bean;
        }
        return copy;
    }



    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_mode;
    }

    /**
     * 情景
     */
    class MyAdapter extends EBaseRecyclerAdapter<BaseSceneBean> {
        /**
         * The wildcard list is cast so the same adapter can show both SceneBean lists; a click is
         * reported to the listener set in setupAdapter.
         */
        public MyAdapter(List<? extends BaseSceneBean> data) {
            super((List<BaseSceneBean>) data, R.layout.item_dev_mode);
            setAutoSelect(true);
            setSingleSelectMode(true);
        }

        public BaseSceneBean getSelectedMode() {
            return getSelection().get(0);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            // The selected item is shown with black text and a selected container, and the others
            // in grey.
            holder.setTextColorRes(R.id.tv_name, isSelected(position) ? R.color.text_music_black : R.color.text_music_gray);
            holder.setImageResource(R.id.iv_icon, getItem(position).icon);
            holder.setSelect(R.id.rl_content, isSelected(position));
        }
    }


    /**
     * 延时情景
     */
    class MyDelayAdapter extends EBaseRecyclerAdapter<SceneNewBean> {
        public MyDelayAdapter(List<? extends SceneNewBean> data) {
            super((List<SceneNewBean>) data, R.layout.item_dev_mode);
            setAutoSelect(true);
            setSingleSelectMode(true);
        }

        public SceneNewBean getSelectedMode() {
            return getSelection().get(0);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final SceneNewBean item = getItem(position);
            holder.setText(R.id.tv_name, item.name);
            holder.setTextColorRes(R.id.tv_name, isSelected(position) ? R.color.text_music_black : R.color.text_music_gray);
            holder.setImageResource(R.id.iv_icon, item.icon);
            holder.setSelect(R.id.rl_content, isSelected(position));
            // The config button is tied to the item's position, not its id. It therefore opens the
            // right scene only while the items with ids 0 and 1 are in the first two positions.
            if (position == 0 || position == 1) {
                holder.setVisible(R.id.iv_cfg, View.VISIBLE);
                holder.setOnClickListener(R.id.iv_cfg, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        showCfgDialog(item);
                    }
                });
            } else {
                holder.setVisible(R.id.iv_cfg, View.GONE);
            }
        }
    }
}
