/*
 * Hosts the app's main screen, a bottom menu whose tabs switch between device, scene, music and
 * personal fragments, plus a banner for gateway remote debug mode. The menu is built from an XML
 * resource on every resume, and switchFragment shows one fragment at a time, swapping in an
 * empty-state fragment when no devices or groups are stored. mTag holds the selected tab; it is
 * kept across recreation and drives both the menu highlight and which fragment onResume restores.
 * While resumed, the activity is registered with EventBus and reacts to navigation, family, alert
 * and camera events. It also checks Bluetooth permissions, family membership, shared family data
 * and camera login.
 */
package com.norvidor.ble.fastcon.light.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyMemberBean;
import com.norvidor.ble.fastcon.light.bean.MenuBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.FamilyMemberHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOnlineStateHelper;
import com.norvidor.ble.fastcon.light.helper.PrivacyDialogHelper;
import com.norvidor.ble.fastcon.light.helper.ShareDataHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.UUIDHelper;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraLoginEvent;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraOpenEvent;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrLoginHelper;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.RealPlayActivity;
import com.norvidor.ble.fastcon.light.ui.base.EBaseActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGotoDevPage;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.family.FamilyManageActivity;
import com.norvidor.ble.fastcon.light.ui.fragment.DevFragment;
import com.norvidor.ble.fastcon.light.ui.fragment.EmptyFragment;
import com.norvidor.ble.fastcon.light.ui.fragment.MeFragment;
import com.norvidor.ble.fastcon.light.ui.fragment.MusicFragment;
import com.norvidor.ble.fastcon.light.ui.fragment.SceneFragment;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.scan.activity.CaptureBaseActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.util.ESettings;
import com.norvidor.ble.fastcon.light.util.rxjava.RxThreadSwitcher;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.websocket.BLWebSocketHelper;
import com.fenrofen.sdk.FenrofenIotController;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.FenrofenDevice;
import com.fenrofen.sdk.callback.IDevListCallback;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends EBaseActivity {

    /**
     * The TAB_* values must equal the tag attributes of the items in R.xml.app_table, because a
     * menu click passes a view's tag straight to switchFragment.
     */
    private static final String TAB_CTRL = "TAB_CTRL";
    private static final String TAB_SCENE = "TAB_SCENE";
    private static final String TAB_MUSIC = "TAB_MUSIC";
    private static final String TAB_EMPTY = "TAB_EMPTY";
    private static final String TAB_ME = "TAB_ME";
    /**
     * Bundle key under which mTag is stored by onSaveInstanceState and read back by
     * onRestoreInstanceState.
     */
    private static final String TAB_STORE_KEY = "currentTab-savedInstanceState";

    private DevFragment             mCtrlFragment;
    private SceneFragment           mSceneFragment;
    private MusicFragment          mMusicFragment;
    private EmptyFragment           mEmptyFragment;
    private MeFragment              mMeFragment;
    /**
     * Fragment now shown in fl_content; switchFragment hides it before showing the next one, and
     * onResume uses it to decide whether the content must change.
     */
    private Fragment                mCurFragment;
    private LinearLayout            mLlMenu;
    /**
     * Selected tab, starting at TAB_SCENE; switchFragment maps TAB_EMPTY to TAB_SCENE before
     * storing it, so the menu always has a matching item to highlight.
     */
    private String                  mTag   = TAB_SCENE;
    /**
     * Repeating timer started by the EventAlert handler; it is cancelled before each replacement
     * and in onDestroy, so at most one runs from this field.
     */
    private Timer mTimer;
    private LinearLayout mLlRemoteDebugPop;
    private ImageView mIvClose;
    /**
     * Cameras from the last device-list fetch; it is written by checkCameraChange and read by
     * openCamera, both while holding its own monitor, because the list may be refilled while an
     * open attempt is scanning it.
     */
    private final List<CameraInfo>  mCameraList = new ArrayList<>();
    /**
     * Created on the first camera-open event and reused afterwards.
     */
    private BLProgressDialog        mConnectDialog;
    /**
     * Polling subscription for a pending camera open; cancelOpenCamera disposes it and resets it
     * to null.
     */
    private Disposable              mOpenCameraInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELogUtils.d("jyq_main", "onCreate");
        // Requests dark status-bar icons so they stay readable on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);
        initView();

        // The privacy dialog appears only until it has been shown once. Accepting runs the
        // application's deferred initialisation, and declining exits the app.
        if (!PrivacyDialogHelper.isHasShowDialog()) {
            PrivacyDialogHelper.showPrivacyDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mApplication.initLater(true);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EAppUtils.exitApp();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab so a recreated activity returns to it.
        outState.putString(TAB_STORE_KEY, mTag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls onRestoreInstanceState after onStart and before onResume, so onResume
        // already sees the restored mTag. An empty or missing value keeps the TAB_SCENE default.
        String tabId = savedInstanceState.getString(TAB_STORE_KEY);
        if (!TextUtils.isEmpty(tabId)) {
            mTag = tabId;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ELogUtils.d("jyq_main", "onNewIntent");


    }

    /**
     * Binds the menu container and the remote debug banner. Closing the banner asks for
     * confirmation first. Confirming turns gateway remote debug mode off, sends a push with false
     * over the websocket helper and hides the banner.
     */
    private void initView() {
        mLlMenu = (LinearLayout) findViewById(R.id.ll_menu);
        mLlRemoteDebugPop = (LinearLayout) findViewById(R.id.ll_top_remote_debug);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.remote_debug_close_title),
                        getString(R.string.remote_debug_close_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BLEFastconHelper.getInstance().setGatewayRemoteDebugMode(false);
                                BLWebSocketHelper.sendDevPush(false);
                                mLlRemoteDebugPop.setVisibility(View.GONE);
                            }
                        });
            }
        });
        setPopTopMargin();

    }

    /**
     * Adds STATUS_HEIGHT to the banner's existing top margin. The addition is cumulative, so this
     * must run only once per view, which calling it from initView ensures.
     */
    private void setPopTopMargin(){
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mLlRemoteDebugPop.getLayoutParams();
        param.topMargin += ESettings.STATUS_HEIGHT;
        mLlRemoteDebugPop.setLayoutParams(param);
    }

    /**
     * Replaces every menu view with one item per MenuBean, in list order, then highlights the item
     * that matches mTag.
     */
    private void initMenuViews(List<MenuBean> mMenuList) {
        mLlMenu.removeAllViews();
        for (MenuBean menuBean : mMenuList) {
            // The item is inflated with no parent, so its size comes only from the LinearLayout
            // params added below.
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_menu_layout, null);
            final ImageView ivMenu = (ImageView) convertView.findViewById(R.id.iv_me);
            final TextView tvMenu = (TextView) convertView.findViewById(R.id.tv_me);

            ivMenu.setImageResource(menuBean.getIcon());
            tvMenu.setText(getString(menuBean.getText()));

            convertView.setTag(menuBean.getTag());
            convertView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // A tap on the tab that is already selected does nothing, which avoids
                    // rebuilding the same fragment transaction.
                    if (ivMenu.isSelected()) return;
                    final String tag = String.valueOf(v.getTag());
                    switchFragment(tag);
                }
            });

            // Zero width with weight 1 gives each item an equal share of the bar; with four items,
            // each gets a quarter of the width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;
            mLlMenu.addView(convertView, lp);
        }

        switchMenu(mTag);
    }

    /**
     * Marks the icon and text of the child whose tag equals the given tag as selected and clears
     * every other child. A child without a tag compares as the string "null".
     */
    private void switchMenu(String tag) {
        for (int i = 0; i < mLlMenu.getChildCount(); i++) {
            final View child = mLlMenu.getChildAt(i);
            final ImageView ivMenu = (ImageView) child.findViewById(R.id.iv_me);
            final TextView tvMenu = (TextView) child.findViewById(R.id.tv_me);
            ivMenu.setSelected(String.valueOf(child.getTag()).equals(tag));
            tvMenu.setSelected(String.valueOf(child.getTag()).equals(tag));
        }
    }

    /**
     * Shows the fragment for a tab and hides the current one in a single transaction. Fragments
     * are hidden rather than removed, so their state survives tab switches. For TAB_CTRL and
     * TAB_SCENE, the empty fragment is shown when both the device and group tables are empty.
     */
    private void switchFragment(String tag) {
        ELogUtils.i("jyq_main", "switchFragment " + tag);
        Fragment willShow = null;
        boolean emptyFragmentFlag = false;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (tag.equals(TAB_CTRL)) {

            // The empty state needs both tables to be empty; a single group with no devices still
            // shows the device fragment.
            emptyFragmentFlag = StorageHelper.devQueryAll().isEmpty() && StorageHelper.groupQueryAll().isEmpty();

            if (emptyFragmentFlag) {
                // Looks the fragment up by tag first, so a fragment the FragmentManager restored
                // after recreation is reused instead of being added a second time.
                mEmptyFragment = (EmptyFragment) fm.findFragmentByTag(TAB_EMPTY);
                willShow = mEmptyFragment;
                if (mEmptyFragment == null) {
                    mEmptyFragment = EmptyFragment.newInstance(null, null);
                    ft.add(R.id.fl_content, mEmptyFragment, TAB_EMPTY);
                }
            } else {
                // Once data exists, the empty fragment is removed rather than hidden, and its
                // field is cleared so later checks against mEmptyFragment do not match it.
                if (mEmptyFragment != null) {
                    ft.remove(mEmptyFragment);
                    mEmptyFragment = null;
                }

                mCtrlFragment = (DevFragment) fm.findFragmentByTag(tag);
                willShow = mCtrlFragment;
                if (mCtrlFragment == null) {
                    mCtrlFragment = DevFragment.newInstance(null, null);
                    ft.add(R.id.fl_content, mCtrlFragment, tag);
                }
            }
        } else if (tag.equals(TAB_SCENE)) {

            emptyFragmentFlag = StorageHelper.devQueryAll().isEmpty() && StorageHelper.groupQueryAll().isEmpty();

            if (emptyFragmentFlag) {
                mEmptyFragment = (EmptyFragment) fm.findFragmentByTag(TAB_EMPTY);
                willShow = mEmptyFragment;
                if (mEmptyFragment == null) {
                    mEmptyFragment = EmptyFragment.newInstance(null, null);
                    ft.add(R.id.fl_content, mEmptyFragment, TAB_EMPTY);
                }

            } else {
                if (mEmptyFragment != null) {
                    ft.remove(mEmptyFragment);
                    mEmptyFragment = null;
                }

                mSceneFragment = (SceneFragment) fm.findFragmentByTag(tag);
                willShow = mSceneFragment;
                if (mSceneFragment == null) {
                    mSceneFragment = SceneFragment.newInstance();
                    ft.add(R.id.fl_content, mSceneFragment, tag);
                }
            }

        } else if (tag.equals(TAB_MUSIC)) {
            mMusicFragment = (MusicFragment) fm.findFragmentByTag(tag);
            willShow = mMusicFragment;
            if (mMusicFragment == null) {
                mMusicFragment = MusicFragment.newInstance(null, null);
                ft.add(R.id.fl_content, mMusicFragment, tag);
            }

        } else if (tag.equals(TAB_EMPTY)) {
            mEmptyFragment = (EmptyFragment) fm.findFragmentByTag(tag);
            willShow = mEmptyFragment;
            if (mEmptyFragment == null) {
                mEmptyFragment = EmptyFragment.newInstance(null, null);
                ft.add(R.id.fl_content, mEmptyFragment, tag);
            }
            
        } else if (tag.equals(TAB_ME)) {
            mMeFragment = (MeFragment) fm.findFragmentByTag(tag);
            willShow = mMeFragment;
            if (mMeFragment == null) {
                mMeFragment = MeFragment.newInstance(null, null);
                ft.add(R.id.fl_content, mMeFragment, tag);
            }

        }

        // Hiding the old fragment and showing the new one in the same commit avoids a frame where
        // both or neither are visible.
        if (mCurFragment != null) {
            ft.hide(mCurFragment);
        }

        if (willShow != null) {
            ft.show(willShow);
        }
        ft.commit();

        // mCurFragment is set from the branch taken above. For TAB_CTRL and TAB_SCENE it is the
        // empty fragment whenever emptyFragmentFlag was true.
        if (tag.equals(TAB_CTRL)) {
            mCurFragment = emptyFragmentFlag ? mEmptyFragment : mCtrlFragment;
        } else if (tag.equals(TAB_MUSIC)) {
            mCurFragment = mMusicFragment;
        } else if (tag.equals(TAB_EMPTY)) {
            mCurFragment = mEmptyFragment;
        } else if (tag.equals(TAB_ME)) {
            mCurFragment = mMeFragment;
        } else if (tag.equals(TAB_SCENE)) {
            mCurFragment = emptyFragmentFlag ? mEmptyFragment : mSceneFragment;
        }


        // The empty state belongs to the scene tab. After switchFragment(TAB_EMPTY), for example,
        // mTag becomes TAB_SCENE and that menu item is highlighted.
        mTag = tag.equals(TAB_EMPTY) ? TAB_SCENE : tag;
        switchMenu(mTag);
        
    }

    /**
     * Parses R.xml.app_table and builds one MenuBean for each item element, reading the name and
     * icon resource ids (-1 if absent) and the tag string. Any exception is printed and leaves the
     * current menu views untouched, because initMenuViews only runs after a complete parse.
     */
    public void initMenu() {

        final List<MenuBean> mMenuList = new ArrayList<>();

        try {
            XmlResourceParser xrp = getResources().getXml(R.xml.app_table);
            // Walks the parser event by event until END_DOCUMENT. Only START_TAG events named item
            // produce entries.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().equals("item")) {
                        final MenuBean item = new MenuBean();
                        item.setText(xrp.getAttributeResourceValue(null, "name", -1));
                        item.setIcon(xrp.getAttributeResourceValue(null, "icon", -1));
                        item.setTag(xrp.getAttributeValue(null, "tag"));
                        mMenuList.add(item);
                    }
                }
                xrp.next();
            }
            xrp.close();
            initMenuViews(mMenuList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the menu, brings the content in line with the stored data, then starts permission,
     * family, camera and gateway checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ELogUtils.d("jyq_main", "onResume");
        // The menu is rebuilt on every resume, and again on EventRoomListChange, so changes to the
        // XML-driven items show up without recreating the activity.
        initMenu();

        // Three cases. On first resume, show the empty state or the saved tab. If the device or
        // scene fragment is showing but the data is now gone, show the empty state. If the empty
        // state is showing and devices now exist, show the scene tab.
        if (mCurFragment == null) {
            if (StorageHelper.devQueryAll().isEmpty() && StorageHelper.groupQueryAll().isEmpty()) {
                switchFragment(TAB_EMPTY);
            } else {
                switchFragment(mTag);
            }
            
        } else if (mCurFragment == mCtrlFragment || mCurFragment == mSceneFragment) {
            if (StorageHelper.devQueryAll().isEmpty() && StorageHelper.groupQueryAll().isEmpty()) {
                switchFragment(TAB_EMPTY);
            }
            
        } else if (mCurFragment == mEmptyFragment) {
            if (!StorageHelper.devQueryAll().isEmpty()) {
                switchFragment(TAB_SCENE);
            }
        }

        // Calls onResume on the chosen fragment directly, in addition to the lifecycle the
        // FragmentManager drives.
        mCurFragment.onResume();

        // Permission and family checks wait until the privacy dialog has been shown. The time-sync
        // runnable is removed before it is posted again, so repeated resumes leave only one
        // pending run, 1000 ms later.
        if (PrivacyDialogHelper.isHasShowDialog()) {
            if (checkPerm()) {
                mHandler.removeCallbacks(mBroadcastAppTimeSyncRunnable);
                mHandler.postDelayed(mBroadcastAppTimeSyncRunnable, 1000);
            }
            checkMemPerm();

        }

        // The banner is visible only when remote debug mode is on and
        // isGatewayRemoteDebugModeSendBLE() is false.
        mLlRemoteDebugPop.setVisibility(BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE()? View.VISIBLE : View.GONE);
        // Registration here is paired with unregister in onPause, so event handlers run only while
        // the activity is resumed. EventBus throws if the same subscriber is registered twice
        // without unregistering.
        EventBus.getDefault().register(this);

        checkCameraStatus();

        GatewayOnlineStateHelper.getInstance().start("首页OnResume");
    }

    /**
     * Fetches the family's private data and compares this phone's member entry, matched by UUID,
     * against local state. It may show a removed or expired dialog, swap share keys when admin
     * status changed, upload this phone if it is not listed, and offer to apply newer shared
     * family data. Dialogs are posted with runOnUiThread.
     */
    private void checkMemPerm() {
        CloudShareHelper.pullFamilyPrivateData(null, new SimpleCallback<CloudShareHelper.FamilyPrivateDataResult>() {
            @Override
            public boolean onCallback(CloudShareHelper.FamilyPrivateDataResult result) {
                if (null != result && null != result.members) {
                    FamilyMemberBean family = null;
                    for (FamilyMemberBean b : result.members) {
                        // Waits up to 20 × 500 ms = 10 s for UUIDHelper.UUID to be set before
                        // comparing. The wait ends as soon as the UUID is present, so only the
                        // first pass can be slow when the UUID is already available.
                        for (int i = 0; i < 20 && UUIDHelper.UUID == null; i++) {
                            SystemClock.sleep(500);
                        }

                        if (b.uuid != null && b.uuid.equalsIgnoreCase(UUIDHelper.UUID)) {
                            family = b;
                            // permission 2: removed from the family
                            if (b.permission == 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EAlertUtils.showSimpleDialog(
                                                getString(R.string.fmt_family_member_removed,
                                                        StorageHelper.readCurrentFamilyGlobal().name),
                                                getString(R.string.common_share_qrcode_scan),
                                                getString(R.string.title_family_manage),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        EActivityStartHelper.build(mActivity, CaptureBaseActivity.class)
                                                                .navigation();
                                                    }
                                                },
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        EActivityStartHelper.build(mActivity, FamilyManageActivity.class)
                                                                .navigation();
                                                    }
                                                });
                                    }
                                });
                                return false;
                            } else if (b.permission == 0
                                    && b.validTime > 0 && b.validTime * 1000L < System.currentTimeMillis()) {
                                // permission 0 with an expired valid time
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EAlertUtils.showSimpleDialog(
                                                getString(R.string.me_share_device_invalid),
                                                getString(R.string.common_share_qrcode_scan),
                                                getString(R.string.title_family_manage),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        EActivityStartHelper.build(mActivity, CaptureBaseActivity.class)
                                                                .navigation();
                                                    }
                                                },
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        EActivityStartHelper.build(mActivity, FamilyManageActivity.class)
                                                                .navigation();
                                                    }
                                                });
                                    }
                                });
                                return false;
                            }

                            // Admin status is read in two places: locally, as not isPhoneB, and
                            // remotely, as permission 1. A mismatch means the cloud changed this
                            // phone's role.
                            final boolean localIsAdmin = !StorageHelper.isPhoneB();
                            final boolean remoteIsAdmin = b.permission == 1;

                            // Non-admin members keep their valid time stored locally.
                            if (!remoteIsAdmin) {
                                StorageHelper.saveSharedTime(b.validTime);
                            }

                            if (localIsAdmin != remoteIsAdmin) {
                                //权限变化，重置分享key
                                ELogUtils.w("jyq_member", "localIsAdmin != remoteIsAdmin");
                                // On promotion to admin, the share key becomes the self key and
                                // the share key is cleared. On demotion, the self key becomes the
                                // share key and the self key is cleared. EventFamilyChanged with
                                // needRestart true then rebuilds the screen through the handler
                                // below.
                                if (b.permission == 1) {
                                    StorageHelper.saveSelfKey(StorageHelper.readShareKey());
                                    StorageHelper.saveShareKey("");
                                } else {
                                    StorageHelper.saveShareKey(StorageHelper.readSelfKey());
                                    StorageHelper.saveSelfKey("");
                                }

                                StorageHelper.saveSharedTime(b.validTime);
                                EventBus.getDefault().post(new EventFamilyChanged(null, true));
                            }
                            break;
                        }
                    }

                    // Any members list that does not contain this phone's UUID leads to
                    // uploadSelf. This includes a list skipped through by the early returns, which
                    // only happen after a match.
                    if (family == null) {
                        FamilyMemberHelper.uploadSelf();
                    }
                }
                
                if (result != null && result.familyData != null) {

                    final CloudShareHelper.DownloadResult.DataBean.DataListBean familyShare = result.familyData;
                    long compare = 0;
                    try {
                        // Both times are parsed as longs. If either fails to parse, compare stays
                        // 0 and no prompt is shown.
                        compare = Long.parseLong(familyShare.updateTime) - Long.parseLong(StorageHelper.readFamilyUpdateTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ELogUtils.w("jyq_member", "familyShare.updateTime=" + familyShare.updateTime
                            + ",  local.uploadTime=" + StorageHelper.readFamilyUpdateTime()
                            + ", compare=" + compare);
                    // Prompts only when the cloud time is more than 3000000 ahead of the stored
                    // one. For example, cloud 10000000 against local 6000000 gives 4000000, which
                    // prompts; 8000000 against 6000000 gives 2000000, which does not.
                    if (compare > 3000000L) {

                        //若已选择过，不再提示
                        if (familyShare.updateTime.equals(FamilyMemberHelper.sCachedUpdateTime)) {
                            return false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a B phone, the dialog has both an apply action and a cancel
                                // action, and cancelling records the declined version. Otherwise a
                                // cancel-style dialog is shown and only applying has an effect.
                                // Applying saves the cloud updateTime as the local time, so the
                                // next comparison gives 0.
                                if (StorageHelper.isPhoneB()) {
                                    EAlertUtils.showSimpleDialog(
                                            getString(R.string.fmt_family_data_update,
                                                    EDateUtils.formatDate(Long.parseLong(familyShare.updateTime) / 1000)),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ShareDataHelper.applySingle(familyShare.data, false, false);
                                                    StorageHelper.saveFamilyUpdateTime(familyShare.updateTime);
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel
                                                    FamilyMemberHelper.sCachedUpdateTime = familyShare.updateTime;
                                                }
                                            });

                                } else {
                                    EAlertUtils.showSimpleCancelDialog(
                                            getString(R.string.fmt_family_data_update,
                                                    EDateUtils.formatDate(Long.parseLong(familyShare.updateTime) / 1000)),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ShareDataHelper.applySingle(familyShare.data, false, false);
                                                    StorageHelper.saveFamilyUpdateTime(familyShare.updateTime);
                                                }
                                            });
                                }

                            }
                        });

                    }

                }

                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs BLSBleLight.checkPermission with setCheckPermBeforeSendCmd off and turns it back on
     * afterwards, then initialises the phone key. On Android 12 (API S) and later, it returns
     * false and requests the three Bluetooth permissions if isGranted reports them not granted.
     * The caller then skips the time sync until a later resume.
     */
    private boolean checkPerm() {
        ELogUtils.d("jyq_main", "checkPerm");
        BLEFastconHelper.getInstance().setCheckPermBeforeSendCmd(false);
        BLSBleLight.checkPermission();
        BLEFastconHelper.getInstance().setCheckPermBeforeSendCmd(true);
        BLEControlHelper.getInstance().initPhoneKey();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!EPermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE)) {
                EPermissionUtils.permission(Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_ADVERTISE).request();
                return false;
            }
        }

        return true;
    }

    /**
     * With a Mr login, reconnects the camera controller if needed and fetches the device list,
     * which fills mCameraList. Without one, it schedules the login retry in 300 ms, removing any
     * pending retry first so only one is queued.
     */
    private void checkCameraStatus() {
        if (BLAccountCacheHelper.userInfo().getMrLoginState()) {

            if (!FenrofenIotController.isConnected) {
                FenrofenIotController.getInstance().reconnect();
            }

            FenrofenUser.getInstance().getDeviceList(new IDevListCallback() {
                @Override
                public void onSuccess(FenrofenDevice fenrofenDevice) {
                    checkCameraChange(fenrofenDevice.getAllList());
                }

                // A failed fetch is ignored, and mCameraList keeps its previous contents.
                @Override
                public void onError(int i, String s) {

                }
            });

        } else {
            mHandler.removeCallbacks(mMrLoginAgain);
            mHandler.postDelayed(mMrLoginAgain, 300);
        }
    }

    /**
     * Broadcasts the app time sync over BLE. When broadcastAppTimeSync returns true, the Bluetooth
     * permission dialog is dismissed.
     */
    final Runnable mBroadcastAppTimeSyncRunnable = new Runnable() {
        @Override
        public void run() {
            if (BLEFastconHelper.getInstance().broadcastAppTimeSync(false)) {
                BLEFastconHelper.getInstance().dismissPermDialog();
            }
        }
    };

    /**
     * Retries the Mr login every 2000 ms for as long as the Mr login state is false.
     */
    private final Runnable mMrLoginAgain = new Runnable() {
        @Override
        public void run() {
            if (!BLAccountCacheHelper.userInfo().getMrLoginState()) {
                MrLoginHelper.getInstance().loginMr();
                // loginMr does nothing without an app login; only then is a retry useful.
                if (BLAccountCacheHelper.userInfo().isLogin()) {
                    mHandler.postDelayed(this, 2000);
                }
            }
        }
    };


    /**
     * Replaces the cached camera list, then goes through RxThreadSwitcher and posts EventDevChange
     * so device views refresh with the new camera set.
     */
    private void checkCameraChange(List<CameraInfo> cameraInfos) {
        synchronized (mCameraList) {
            mCameraList.clear();
            mCameraList.addAll(cameraInfos);
        }

        addDisposable(Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return false;
            }
        }).compose(RxThreadSwitcher.<Boolean>switchSingle())
                .subscribe(new BiConsumer<Boolean, Throwable>() {
                    @Override
                    public void accept(Boolean needReSort, Throwable throwable) throws Exception {
                        EventBus.getDefault().post(new EventDevChange(null, false, false));
                    }
                }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ELogUtils.d("jyq_main", "onDestroy");
        // Stops the alert-cleanup timer so it does not outlive the activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * This handler uses the default thread mode, so it runs on the posting thread. It chooses the
     * empty state or the scene tab using the same data check as switchFragment.
     */
    @Subscribe
    public void onEvent(final EventGotoDevPage event){
        if (StorageHelper.devQueryAll().isEmpty() && StorageHelper.groupQueryAll().isEmpty()) {
            switchFragment(TAB_EMPTY);
        } else {
            switchFragment(TAB_SCENE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventRoomListChange event) {
        initMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventFamilyChanged event) {
        ELogUtils.d("jyq_main", "EventFamilyChanged -->");
        // A null familyBean finishes every activity except MainActivity instances. With
        // needRestart set, this activity restarts from its own intent, with transitions disabled
        // before and after finish so the reload does not animate.
        if (event.familyBean == null) {
            for (Activity activity : EAppUtils.getActivityList()) {
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }
            if (event.needRestart) {
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }

    }

    @Subscribe
    public void onEvent(final EventAlert event) {

        // id 0 is ignored. The cleanup timer below posts EventAlert(0, null), so its own posts do
        // not restart it.
        if (event.id == 0) return;

        // A non-empty cached message starts a timer that fires immediately and then every 3000 ms.
        // An empty message stops the timer.
        if (!TextUtils.isEmpty(StorageHelper.getCachedAlertMsg(event))) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and only while the app is in the foreground. Each
                    // cached alert is deleted once its condition has cleared: storage, microphone
                    // or location permission granted, Bluetooth enabled, or location service on.
                    if (EAppUtils.isAppForeground()) {

                        if (StorageHelper.isAlertCached(R.string.alert_perm_storage)) {
                            if (EPermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                StorageHelper.delCachedAlert(R.string.alert_perm_storage);
                            }
                        }

                        if (StorageHelper.isAlertCached(R.string.alert_perm_mic)) {
                            if (EPermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                                StorageHelper.delCachedAlert(R.string.alert_perm_mic);
                            }
                        }

                        if (StorageHelper.isAlertCached(R.string.alert_perm_location)) {
                            if (EPermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                StorageHelper.delCachedAlert(R.string.alert_perm_location);
                            }
                        }

                        if (StorageHelper.isAlertCached(R.string.alert_ble_close_title)) {
                            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                StorageHelper.delCachedAlert(R.string.alert_ble_close_title);
                            }
                        }

                        if (StorageHelper.isAlertCached(R.string.alert_location_disabled)) {
                            if (BLEControlHelper.getInstance().isLocServiceEnable(EAppUtils.getApp())) {
                                StorageHelper.delCachedAlert(R.string.alert_location_disabled);
                            }
                        }
                        // Posts id 0 to signal that the cached alerts were re-checked. This
                        // handler ignores it, so only other subscribers react.
                        EventBus.getDefault().post(new EventAlert(0, null));
                    }
                }
            }, 0, 3000);


        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OnCameraOpenEvent event) {
        // Cancels any earlier attempt first, so only one polling subscription and one dialog exist
        // at a time.
        cancelOpenCamera();

        if (mConnectDialog == null) {
            mConnectDialog = BLProgressDialog.createDialog(this, R.string.camera_connecting);
        }
        mConnectDialog.show();

        // Polls every 2 s, with the counter starting at 0 on the first tick. Ticks 0 to 9 try to
        // open the camera once Mr login is true. Tick 10, about 22 s in, cancels the attempt and
        // closes the dialog.
        mOpenCameraInterval = Observable.interval(2, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {

                if (aLong == 10) {
                    cancelOpenCamera();
                    return;
                }

                if (!BLAccountCacheHelper.userInfo().getMrLoginState()) {
                    return;
                }

                openCamera(event.deviceInfo);

            }
        });


    }

    /**
     * A camera login refreshes the connection and camera list, so a pending open can find the
     * device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OnCameraLoginEvent event) {
        checkCameraStatus();
    }

    /**
     * Looks up the cached camera whose generaDid matches dev.did. A match opens live view once the
     * controller reports a non-empty device status, and until then the next poll tick retries.
     * With no match, polling stops and the device detail page opens instead.
     */
    private void openCamera(DeviceInfo dev) {

        CameraInfo camera = null;
        synchronized (mCameraList) {
            for (CameraInfo item :
                    mCameraList) {
                if (MrCommonUtils.generaDid(item).equals(dev.did)) {
                    camera = item;
                    break;
                }
            }
        }

        if (camera != null) {
            if (FenrofenIotController.getInstance().queryDeviceStatus().isEmpty()) {
                return;
            }
            cancelOpenCamera();
            EActivityStartHelper.build(this, RealPlayActivity.class).withParcelable("INTENT_KEY_DEV", dev)
                    .withSerializable("INTENT_KEY_CAMERA", camera)
                    .navigation();
        } else {
            cancelOpenCamera();
            EActivityStartHelper.build(mActivity, DevDetailActivity.class).withParcelable("FLAG_DATA", dev).navigation();
        }
    }

    /**
     * Dismisses the dialog and disposes the polling subscription. It can be called when nothing is
     * pending, because both steps check their field first.
     */
    private void cancelOpenCamera() {
        if (mConnectDialog != null) {
            mConnectDialog.dismiss();
        }

        if (mOpenCameraInterval != null && !mOpenCameraInterval.isDisposed()) {
            mOpenCameraInterval.dispose();
            mOpenCameraInterval = null;
        }
    }

}
