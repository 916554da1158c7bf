/*
 * Sets up the app's own process only. It loads the encrypted database libraries, device and cloud
 * SDKs, screen metrics, a storage base directory and a volume observer, then hands family database
 * selection, push, account login and asset copying to a background thread. onCreate always calls
 * init first and calls initLater only once the privacy dialog has been shown, so the family read
 * in init can be reused there. A count of started activities switches gateway state tracking on
 * and off as the app enters and leaves the foreground. Static helpers build default family and
 * room scene data.
 */
package com.norvidor.ble.fastcon.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.ContentObserver;
import android.graphics.Insets;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.AccountServerHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.FamilyMemberHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOnlineStateHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.PrivacyDialogHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.UUIDHelper;
import com.norvidor.ble.fastcon.light.helper.recorder.utils.FileUtils;
import com.norvidor.ble.fastcon.light.helper.recorder.utils.Logger;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrLoginHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrMsgHandler;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventVolumeChange;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.CountryContentProvider;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.push.ali.BLAliHelper;
import com.norvidor.ble.fastcon.light.ui.push.fcm.BLFCMHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EAssetUtils;
import com.norvidor.ble.fastcon.light.util.ECrashUtils;
import com.norvidor.ble.fastcon.light.util.ELangUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EMediaSyncUtils;
import com.norvidor.ble.fastcon.light.util.ESettings;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.fenrofen.sdk.FenrofenSdk;
import com.fenrofen.sdk.FenrofenUser;

import io.flutter.app.FlutterApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParser;

public class EBaseApplication extends FlutterApplication {

    /**
     * Shared cached thread pool. It stays null until init assigns it, which happens only in the
     * process that passes isCurProcess.
     */
    public static ExecutorService FULL_TASK_EXECUTOR;

    /**
     * Last music stream volume seen by getVol; getVol compares each new reading against it to
     * decide whether to post a change event. The starting values here hold only until init calls
     * getVol.
     */
    public static int sCurrentVol = 5;
    public static int sMaxVol = 25;
    private static final String TAG = "EBaseApplication";
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Number of activities currently started. A change from 0 to 1 marks a move to the foreground,
     * and a change from 1 to 0 marks a move to the background.
     */
    private int mFinalCount;
    private Handler mHandler;
    /**
     * Family read in init when the privacy dialog was already shown, so initLater can reuse it. It
     * stays null otherwise, and initLater then reads it itself.
     */
    private FamilyBean mInitFamilyBean;

    /**
     * Runs getVol on every change under Settings.System, because it is registered for that whole
     * tree with descendants. getVol drops the changes that leave the music volume as it was.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getVol();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the process whose name equals the application id runs any setup. Every other
        // process of the app skips SDK, database and observer registration.
        if (isCurProcess(this)) {
            ELogUtils.w(TAG, "onCreate()");
            init();
            // Deferred setup needs the privacy dialog to have been shown. Without it, only init
            // runs at startup.
            if (PrivacyDialogHelper.isHasShowDialog()) {
                initLater(false);
            }
        } else {
            ELogUtils.w(TAG, "onCreate()--ignore");
        }
    }

    public void init() {
        mHandler = new Handler();
        // SQLCipher's native libraries must be loaded before any encrypted database is opened, so
        // this call comes ahead of every step that may touch storage.
        SQLiteDatabase.loadLibs(this);
        registerVolumeChangeReceiver();
        FlutterHelper.init(this);
        initAppInfo();
        registerLifecycleCallback();
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        EAppUtils.init(this);
        ECrashUtils.init();
        // Replaces the default volume values with real readings. The observer registered above
        // reports later changes.
        getVol();
        BLSBleLight.init(this, true);
        BLSBleLight.setShowDialogWhenPermInvalid(true);
        BLEFastconHelper.setSendParam(1, 6000);
        BLSBLEConfigApi.init(this);
        EOkHttpUtils.getInstance().init();
        DataUploadHelper.getInstance().init();
        ServerHelper.getInstance().init();
        // Reads the stored family early only after privacy consent, so initLater can skip that
        // read.
        if (PrivacyDialogHelper.isHasShowDialog()) {
            mInitFamilyBean = StorageHelper.readCurrentFamilyGlobal(this);
        }
    }

    /**
     * Camera SDK setup runs on the caller's thread. All remaining steps run in order on one new
     * thread, so this returns before database switching, push and login have finished.
     */
    public void initLater(final boolean isFirstFamily) {
        initCameraSdk();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // true creates a new default family instead of reopening one. false switches the
                // database to the family read in init, or reads that family now if init skipped
                // it.
                if (isFirstFamily) {
                    FloorManageHelper.createDefaultFamily(null, null);
                } else {
                    if (mInitFamilyBean == null) {
                        mInitFamilyBean = StorageHelper.readCurrentFamilyGlobal();
                    }
                    EDBHelperManger.getInstance().switchDatabase(mInitFamilyBean, false, true, true);
                }

                //拷贝ringtones
                copyMp3Assert();

                initPush();

                NewFixedGroupHelper.checkRoomDefaultGroup(null, true);

                ServerInfo current = AccountServerHelper.getInstance().getCurrent();
                if (current != null) {
                    BLAccount.init(current.companyId, current.licenseId);

                    initApiUrl(String.format("https://app-service-%s", current.host));

                    initAppLogin();
                }

                // Reapplies the stored language to the application context, after the database and
                // login steps.
                ELangUtils.attachBaseContext(getApplicationContext(), StorageHelper.readLang());

                CountryContentProvider.getInstance().initData(null);

                // The callback only logs the phone name and returns true.
                UUIDHelper.init(EBaseApplication.this, new SimpleCallback<String>() {
                    @Override
                    public boolean onCallback(String value) {
                        ELogUtils.d("jyq_id", FamilyMemberHelper.getPhoneName());
                        return true;
                    }
                });
            }
        }).start();
    }

    private void initCameraSdk() {
        // Installs MrMsgHandler as the SDK's message handler, turns off its debug mode and
        // connects the user to the MQTT server, all before the background thread starts.
        FenrofenSdk.init(this, new MrMsgHandler());
        FenrofenSdk.getInstance().setDebug(false);
        FenrofenUser.getInstance().connectMqttServer(this);
    }

    /**
     * Sets up both push helpers. Each one runs its init before its deferred cloud channel setup.
     */
    public void initPush() {
        BLAliHelper.init(this);
        BLAliHelper.initCloudChannelLater(this);

        BLFCMHelper.init(this);
        BLFCMHelper.initCloudChannelLater();
    }

    /**
     * Passes the device carried by a device-change event to FlutterHelper. Events without a device
     * are ignored.
     */
    @Subscribe
    public void onEvent(EventDevChange event) {
        if (event.mDevInfo != null) {
            FlutterHelper.setCurrentDev(event.mDevInfo);
        }
    }

    protected void initAppInfo() {
        // Screen metrics are gathered before the base directory is resolved. Both write into
        // ESettings.
        queryPhoneWindowInfo();
        initBaseDirectory(this);
    }

    /**
     * init api url for cloud server
     *
     * @param urlBase base url of the cloud app service
     */
    public void initApiUrl(String urlBase) {
        // Every API group gets the same base, including both the private and the regular family
        // endpoints, so all these cloud calls go to one service host.
        BLApiUrls.Family.setPrivateUrlBase(urlBase);
        BLApiUrls.Family.setUrlBase(urlBase);
        BLApiUrls.Account.setUrlBase(urlBase);
        BLApiUrls.APPFront.setUrlBase(urlBase);
        BLApiUrls.APPManager.setUrlBase(urlBase);
        BLApiUrls.IRCode.setUrlBase(urlBase);
    }

    /**
     * login cloud app account
     */
    private void initAppLogin() {
        // When the cache reports a login, its session and user id are passed to the account SDK.
        // The second account login below runs in every case.
        if (BLAccountCacheHelper.userInfo().isLogin()) {
            BLLoginResult result = new BLLoginResult();
            result.setLoginsession(BLAccountCacheHelper.userInfo().getSession());
            result.setUserid(BLAccountCacheHelper.userInfo().getUserId());
            BLAccount.localLogin(result);
        }
        //登录meari的账户
        MrLoginHelper.getInstance().loginMr();
    }

    protected void initBaseDirectory(Context context) {
        String path;
        // Uses the shared external storage root when it is mounted. Otherwise it falls back to the
        // app's cache directory, giving "<root>/Android/data/<package name>".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //外部存储装置可以读写
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            //外部存储装置不可以读写
            path = context.getCacheDir().getAbsolutePath();
        }

        File sdCardFile = new File(path);
        File androidFile = new File(sdCardFile, "Android");
        File defDataDir = new File(androidFile, "data");
        File baseDir = new File(defDataDir, context.getPackageName());
        baseDir.mkdirs();
        // BASE_PATH is set to this path whether or not mkdirs reports success.
        ESettings.BASE_PATH = baseDir.getAbsolutePath();
    }

    private void queryPhoneWindowInfo() {
        ESettings.P_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        ESettings.P_WIDTH = getResources().getDisplayMetrics().widthPixels;

        // Keeps portrait values whatever the current orientation. For example, a reported width of
        // 2400 and height of 1080 become a height of 2400 and a width of 1080.
        if (ESettings.P_HEIGHT < ESettings.P_WIDTH) {
            int heightRaw = ESettings.P_HEIGHT;
            ESettings.P_HEIGHT = ESettings.P_WIDTH;
            ESettings.P_WIDTH = heightRaw;
        }

        ESettings.STATUS_HEIGHT = getStatusBarHeight();
        ESettings.NAVIGATION_HEIGHT = getNavigationBarHeight();
        ELogUtils.d("jyq_phone", String.format(Locale.ENGLISH, "status[%d], navigation[%d]", EConvertUtils.px2dip(this, ESettings.STATUS_HEIGHT),
                EConvertUtils.px2dip(this, ESettings.NAVIGATION_HEIGHT)));
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        // Looks up the framework's own "navigation_bar_height" dimension in the android package.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getStatusBarHeight() {
        // Starts from 30 dp converted to pixels as a floor. Each later source can only raise the
        // result, through Math.max.
        int statusBarHeight = EConvertUtils.dip2px(this, 30.0F);

        //android 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            /***  status height  ***/
            @SuppressLint("WrongConstant")
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout());
            statusBarHeight = Math.max(statusBarHeight, insets==null?statusBarHeight:insets.top);
        }

        //android 后续版本 或者 android 11以下
        try {
            // On every version, also reads status_bar_height from the internal framework dimension
            // class through reflection. Any exception here keeps the value from the earlier steps.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(String.valueOf(field.get(obj)));
            statusBarHeight = Math.max(statusBarHeight, getResources().getDimensionPixelSize(id));

        } catch (Exception ignored) {
        }
        return statusBarHeight;
    }

    private void registerLifecycleCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When an activity opens over another, the new one starts before the old one
                // stops, so the count never drops to 0 between them. Only a real return to the
                // foreground passes the current server host and license to BLSBleLight and starts
                // GatewayOnlineStateHelper.
                mFinalCount++;
                if (mFinalCount == 1) {
                    ELogUtils.w("jyq_lifecycle","回到前台");
                    ServerInfo current = ServerHelper.getInstance().getCurrent();
                    if (current != null) {
                        BLSBleLight.setServerInfo(current.host, current.license);
                    }
                    GatewayOnlineStateHelper.getInstance().start("回到前台");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
                //如果mFinalCount ==0，说明是前台到后台
                if (mFinalCount == 0) {
                    ELogUtils.w("jyq_lifecycle","进入后台");
                    GatewayOnlineStateHelper.getInstance().stop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void copyMp3Assert() {
        // Builds "<external root>/Music/<application id>/". The trailing slash lets the scan path
        // below become ".../mp3".
        String mediaPath = String.format(Locale.getDefault(), "%s/Music/%s/",Environment.getExternalStorageDirectory().getAbsolutePath(),BuildConfig.APPLICATION_ID);
        // A failed directory creation is only logged. Asset release and the media scan still run.
        if (!FileUtils.createOrExistsDir(mediaPath)) {
            Logger.e("jyq_mp3", "文件夹创建失败：%s", mediaPath);
        }

        // Copies the "mp3" asset folder into the media path, then asks the media scanner to index
        // the copied folder.
        EAssetUtils.releaseAssets(EAppUtils.getApp(),"mp3",mediaPath);
        EMediaSyncUtils.mediaScan(this, new File(mediaPath + "mp3"), null);
    }

    private void registerVolumeChangeReceiver() {
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        // The true flag registers for every URI under Settings.System, not only for volume keys.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
    }

    private void unregisterVolumeChangeReceiver() {
        getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    /**
     * Posts a change event and logs only when the music volume differs from the stored one. The
     * log shows the values held before this update. In init, the first call posts an event unless
     * the volume is already 5.
     */
    private void getVol() {
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol != sCurrentVol) {
            EventBus.getDefault().post(new EventVolumeChange());
            ELogUtils.i("jyq_fft_vol", "maxVolume:" + sMaxVol + ", currVolume:" + sCurrentVol);
        }
        sCurrentVol = vol;
        sMaxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Runs createDefaultRoomSceneSync on a new thread and returns at once.
     */
    public static void createDefaultRoomScene(final int floorId, final boolean containFloorSelf) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                createDefaultRoomSceneSync(floorId, containFloorSelf);
            }
        }.start();
    }

    /**
     * create default scene by floor id.
     */
    public static void createDefaultRoomSceneSync(final int floorId, final boolean containFloorSelf) {
        // Two fixed scenes always come first, both with roomId 0: all on (sceneId 1, color 1) and
        // all off (sceneId 2, color 2).
        ArrayList<RoomSceneInfo> list = new ArrayList<>();

        RoomSceneInfo temp = new RoomSceneInfo();
        temp.name = EAppUtils.getString(R.string.common_all_on);
        temp.image = "icon_scene_all_on";
        temp.roomId = 0;
        temp.backColor = 1;
        temp.sceneId = 1;
        temp.orderInRoom = 1;
        temp.type = 3;

        RoomSceneInfo tempSec = new RoomSceneInfo();
        tempSec.name = EAppUtils.getString(R.string.common_all_off);
        tempSec.image = "icon_scene_all_off";
        tempSec.roomId = 0;
        tempSec.backColor = 2;
        tempSec.sceneId = 2;
        tempSec.orderInRoom = 2;
        tempSec.type = 3;
        list.add(temp);
        list.add(tempSec);

        int resID = R.xml.default_room_scene;
        // Walks the default_room_scene XML one event at a time and turns each "item" start tag
        // into one scene of type 3.
        XmlResourceParser xml = EAppUtils.getApp().getResources().getXml(resID);
        try {
            while (XmlPullParser.END_DOCUMENT != xml.getEventType()) {
                if ((XmlPullParser.START_TAG == xml.getEventType())) {
                    //这里就碰到了开始元素
                    if (xml.getName().equals("item")) {
                        int roomId = xml.getAttributeIntValue(null, "room", 0);
                        RoomSceneInfo roomSceneInfo = new RoomSceneInfo();
                        // Room 0 marks a floor-level scene, whose roomId is (floorId + 1) * 32;
                        // floor 2 gives 96. When containFloorSelf is false, the item is skipped.
                        // The explicit next() before continue is what moves the parser forward;
                        // without it the loop would reread the same tag forever.
                        if (roomId == 0) {
                            if (containFloorSelf) {
                                roomSceneInfo.roomId = (floorId + 1) * 32;

                            } else {
                                xml.next();
                                continue;
                            }
                        } else {
                            // Rooms are numbered within blocks of 32 per floor. Floor 2, room 3
                            // gives roomId 67.
                            roomSceneInfo.roomId = floorId * 32 + roomId;
                        }
                        roomSceneInfo.name = EAppUtils.getString(xml.getAttributeResourceValue(null, "name", -1));
                        roomSceneInfo.image = xml.getAttributeValue(null, "icon");
                        roomSceneInfo.backColor = xml.getAttributeIntValue(null, "id", 1);
                        // The roomId goes in the high 16 bits and the "id" attribute in the low
                        // bits. A missing id counts as 1. roomId 67 with id 4 gives 67 * 65536 + 4
                        // = 4390916.
                        roomSceneInfo.sceneId = roomSceneInfo.roomId * 0x10000 + roomSceneInfo.backColor;
                        roomSceneInfo.orderInRoom = xml.getAttributeIntValue(null, "order", 0);
                        roomSceneInfo.type = 3;
                        list.add(roomSceneInfo);
                    }
                }
                //如果xml没有结束，则导航到下一个标签
                xml.next();
            }

            //更新到本地
            StorageHelper.updateRoomScene(list);
        } catch (Exception e) {
            // Scenes are saved only after the whole document parses. Any exception before then
            // leaves stored scenes as they were, and the parser is closed in every case.
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }

    /**
     * Creates the default family for the given family and host on a new thread and returns at
     * once.
     */
    public static void createDefaultFamily(final FamilyBean familyBean, final String host) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FloorManageHelper.createDefaultFamily(familyBean, host);
            }
        }.start();
    }

    /**
     * Returns false when no process name is found for this pid, because null never equals the
     * application id.
     */
    public static boolean isCurProcess(final Context context) {
        final String curProcessName = getCurProcessName(context);
        ELogUtils.w(TAG,BuildConfig.APPLICATION_ID + " <-> " + curProcessName);
        return BuildConfig.APPLICATION_ID.equals(curProcessName);
    }

    private static String getCurProcessName(final Context context) {
        final int pid = android.os.Process.myPid();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running app processes. It returns null when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
            if (app.pid == pid) {
                return app.processName;
            }
        }
        return null;
    }
}
