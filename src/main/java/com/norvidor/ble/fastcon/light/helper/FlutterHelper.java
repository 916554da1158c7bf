/*
 * Connects the Flutter device-panel pages to the native app: it starts a Flutter engine for each
 * panel route, opens it in MyFlutterActivity, and answers the Dart side's calls on one method
 * channel. Each call carries a list whose first element is a JSON string, and the argument getters
 * read it. Each handler looks up devices, rooms, scenes or groups in storage, sends BLE commands
 * or opens native screens, then replies with a JSON string that holds "state" and "msg". The
 * static sCurrentDev is shared state: the goto methods set it before the route name is built,
 * handlers write edited records back to it, and onResume uses it to find the cached engine. init
 * must run before any page opens, because it creates the engine group; for some device types,
 * status hex from DevUploadDataHelper is pushed to Dart as "deviceStatus" on the main thread.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.OtaVersionBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.VCurtainBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraOpenEvent;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.cloudtimer.GatewayMainActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddIhgActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddIhgAuthActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevConfigWifiActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevFuncSettingActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayDelete;
import com.norvidor.ble.fastcon.light.ui.flutter.MyFlutterActivity;
import com.norvidor.ble.fastcon.light.ui.group.GroupDetailActivity;
import com.norvidor.ble.fastcon.light.ui.push.BLPushAPIHelper;
import com.norvidor.ble.fastcon.light.ui.radar.RadarQlmActivity;
import com.norvidor.ble.fastcon.light.ui.radar24g.Radar24gActivity;
import com.norvidor.ble.fastcon.light.ui.syncbind.SyncBindDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Static-only helper that holds no instances; all of its state lives in the two static fields
 * below, and every handler runs on the thread that delivers the method-channel call.
 */
public class FlutterHelper {

    /**
     * Channel name used both for the handlers installed in initEngine and for the pushes made from
     * onResume, so the Dart pages must open a channel with exactly this name.
     */
    private static final String         METHOD_CHANNEL_NATIVE   = "com.norvidor.flutterPanel/device";
    /**
     * Device whose panel was opened last. It is set by the goto methods and setCurrentDev, and
     * replaced after a successful edit of the same did. Route names and the room filter in
     * getSceneListInRoom both read it.
     */
    private static               DeviceInfo      sCurrentDev;
    /**
     * Stays null until init runs. Engines spawned from one group share resources, and
     * doGotoFlutterActivity spawns every engine from this group.
     */
    public static FlutterEngineGroup sEngineGroup;

    /**
     * Must run once before any panel opens, because doGotoFlutterActivity calls createAndRunEngine
     * on the group created here.
     */
    public static void init(Application app) {
        sEngineGroup = new FlutterEngineGroup(app);
        EventBus.getDefault().register(app);
    }

    /**
     * Smart-pad types get a toast and return before sCurrentDev is touched, so the device that was
     * current stays current. Other types open the route "device_<type>".
     */
    public static void gotoFlutterActivity(Activity activity,DeviceInfo devInfo){
        if(BLEFastconHelper.isSmartPad(devInfo.getType())){
            EToastUtils.show(activity.getString(R.string.common_no_support_device));
            return;
        }

        // Must be set before getRouterName, which formats the route from this device's type.
        sCurrentDev = devInfo;
        doGotoFlutterActivity(activity, getRouterName());
    }

    /**
     * Opens the "scene_<type>" route for the device. Unlike gotoFlutterActivity, it does no
     * smart-pad check.
     */
    public static void gotoSceneFlutterActivity(Activity activity,DeviceInfo devInfo){
        sCurrentDev=devInfo;
        doGotoFlutterActivity(activity, getSceneRouterName());
    }

    private static void doGotoFlutterActivity(Activity activity, String routerName) {
        // Flutter uses the route string as the Dart entry-point function name inside the app
        // bundle, so the bundle must define a function with that exact name; type 12, for example,
        // needs "device_12".
        DartExecutor.DartEntrypoint dartEntrypoint = new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                routerName

        );
        // A new engine is created on every open. Opening the same route again therefore builds
        // another engine, and the cache put below replaces the earlier entry under that key.
        FlutterEngine engine = sEngineGroup.createAndRunEngine(EAppUtils.getApp(), dartEntrypoint);
        // Handlers and the status listener are installed before the activity starts, so the first
        // calls from Dart already find a handler.
        initEngine(routerName, engine);
        // Cached under the route name because withCachedEngine looks the engine up by that same
        // id; destroyFlutterActivity removes it by the same key.
        FlutterEngineCache.getInstance().put(routerName, engine);
        activity.startActivity(
                MyFlutterActivity.withCachedEngine(routerName).build(activity));
    }

    /**
     * Refreshes only the engine for the current device's "device_" route; scene routes are not
     * looked up here. Nothing happens when no device is current or no engine is cached for that
     * route.
     */
    public static void onResume(Activity activity) {
        if (sCurrentDev != null) {
            String router = getRouterName();
            FlutterEngine engine = FlutterEngineCache.getInstance().get(router);
            if (engine != null) {
                // A fresh channel object on the cached engine's messenger. The handlers set in
                // initEngine stay in effect, because this channel only sends.
                MethodChannel methodChannel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL_NATIVE);
                // Same type test as initEngine: beacon, relay panel, AC, curtain, or type 44603.
                // Only these types get their status listener started again on resume.
                if (sCurrentDev != null && (BLEFastconHelper.isBeaconDev(sCurrentDev.getType())
                        || BLEControlHelper.isRelayPanel(sCurrentDev.getType())
                        || BLEFastconHelper.isAc(sCurrentDev.getType())
                        || BLEFastconHelper.isCurtain(sCurrentDev.getType())
                        || 44603 == sCurrentDev.getType())
                ) {
                    // Every status hex is forwarded through the activity's UI thread, because
                    // MethodChannel calls have to be made on the Android main thread.
                    DevUploadDataHelper.getInstance().startListen(sCurrentDev, new SimpleCallback<String>() {
                        @Override
                        public boolean onCallback(String backHex) {
                            if (activity != null) {
                                activity.runOnUiThread(() -> methodChannel.invokeMethod("deviceStatus", backHex));
                            }
                            return false;
                        }
                    });
                }
                // Tells the Dart page that it is visible again. The argument passed is the
                // constant false.
                methodChannel.invokeMethod("viewWillAppear", false);
            }

        }
    }




    /**
     * Only removes the cache entry for the route. It does not call destroy on the engine here.
     */
    public static void destroyFlutterActivity(String router){
        FlutterEngineCache.getInstance().remove(router);
    }

    /**
     * Installs the call dispatcher on the new engine. For the device types listed below, it also
     * subscribes to uploaded status hex for sCurrentDev.
     */
    private static void initEngine(String router,FlutterEngine engine) {
        MethodChannel methodChannel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL_NATIVE);
        initMethodChannel(methodChannel);
        if(sCurrentDev!=null && (BLEFastconHelper.isBeaconDev(sCurrentDev.getType())
                || BLEControlHelper.isRelayPanel(sCurrentDev.getType())
                || BLEFastconHelper.isAc(sCurrentDev.getType())
                || BLEFastconHelper.isCurtain(sCurrentDev.getType())
                || 44603 == sCurrentDev.getType())
        ){
            DevUploadDataHelper.getInstance().startListen(sCurrentDev, new SimpleCallback<String>() {
                @Override
                public boolean onCallback(String backHex) {
                    // The callback's thread is not fixed here, so each hex is posted to the main
                    // looper before invokeMethod, because channel calls have to run on the
                    // platform thread.
                    new Handler(Looper.getMainLooper()).post(() -> methodChannel.invokeMethod("deviceStatus",backHex));
                    return false;
                }
            });
        }
    }

    private static String getRouterName(){
        // Locale.ENGLISH keeps the digits ASCII, so the route matches the Dart entry name in every
        // locale; type 12 gives "device_12".
        return String.format(Locale.ENGLISH,"device_%d",sCurrentDev.getType());
    }

    private static String getSceneRouterName(){
        // Same scheme with a "scene_" prefix; type 12 gives "scene_12".
        return String.format(Locale.ENGLISH,"scene_%d",sCurrentDev.getType());
    }


    /**
     * Routes each Dart method name to a handler. Each handler replies through result exactly once,
     * or asynchronously in the firmware and push cases. Several bind and unbind calls go to
     * FlutterCallbackHelper.
     */
    private static void initMethodChannel(MethodChannel methodChannel) {
        methodChannel.setMethodCallHandler((call, result) -> {
            ELogUtils.d("jyq_flutter","MethodChannel-->"+call.method);
            switch (call.method) {
                case "backToNative":
                    backToNative(result,call);
                    break;
                case "nativeNavigation":
                    nativeNavigation(result,call);
                    break;
                case "getDeviceInfo":
                    getDeviceInfo(result,call);
                    break;
                case "removeDevice":
                    removeDevice(result,call);
                    break;
                case "modifyDeviceName":
                    modifyDeviceName(result,call);
                    break;
                case "modifyPanelKeyName":
                    modifyPanelKeyName(result,call);
                    break;
                case "modifySensorHubLineName":
                    modifySensorHubLineName(result,call);
                    break;
                case "backlightBright":
                    backlightBright(result,call);
                    break;
                case "bindSceneIdToDevice":
                    FlutterCallbackHelper.getInstance().bindSceneIdToDevice(result,call);
                    break;
                case "modifyCurtainLimit":
                    modifyCurtainLimit(result,call);
                    break;
                case "cleanRemoteController":
                    cleanRemoteController(result,call);
                    break;
                case "queryDeviceFirmwareVersion":
                    queryDeviceFirmwareVersion(result,call);
                    break;
                case "updateDeviceFirmwareVersion":
                    updateDeviceFirmwareVersion(result,call);
                    break;
                case "deviceControl":
                    deviceControl(result,call);
                    break;
                case "roomControl":
                    roomControl(result,call);
                    break;
                case "roomSceneControl":
                    roomSceneControl(result,call);
                    break;
                case "getSceneListInRoom":
                    getSceneListInRoom(result,call);
                    break;
                case "getDeviceListInRoom":
                    getDeviceListInRoom(result,call);
                    break;
                case "getDeviceGroupListInRoom":
                    getDeviceGroupListInRoom(result,call);
                    break;
                case "queryDeviceCloudAuthCode":
                    FlutterCallbackHelper.getInstance().genGatewayCloudCode(result,call);
                    break;
                case "modifyDeviceRoom":
                    FlutterCallbackHelper.getInstance().modifyDeviceRoom(result,call);
                    break;
                case "queryNotifyPushList":
                    queryNotifyPushList(result,call);
                    break;
                case "getHomeInfo":
                    getHomeInfo(result);
                    break;
                case "saveFlutterPassThroughData":
                    saveFlutterPassThroughData(result,call);
                    break;
                case "bindDeviceIdToPannelButton":
                    FlutterCallbackHelper.getInstance().bindMetaPad2Dev(result,call);
                    break;
                case "bindGroupIdToPannelButton":
                    FlutterCallbackHelper.getInstance().bindMetaPad2Group(result,call);
                    break;
                case "bindSceneIdToPannelButton":
                    FlutterCallbackHelper.getInstance().bindSceneIdToPanelButton(result,call);
                    break;
                case "unbindDeviceIdFromPannelButton":
                    FlutterCallbackHelper.getInstance().unbindDeviceIdFromPanelButton(result,call);
                    break;
                case "unbindGroupIdFromPannelButton":
                    FlutterCallbackHelper.getInstance().unbindGroupIdFromPanelButton(result,call);
                    break;
                case "unbindSceneIdToPannelButton":
                    FlutterCallbackHelper.getInstance().unbindSceneIdToPanelButton(result,call);
                    break;
                case "sensorRecoverTime":
                    FlutterCallbackHelper.getInstance().sensorRecoverTime(result,call);
                    break;
                case "queryDeviceUploadState":
                    queryDeviceUploadState(result,call);
                    break;
                default:
                    // Unknown method names get a success reply carrying a fixed text, not
                    // notImplemented, so the Dart side has to check the reply text itself.
                    result.success("Can not find method: (call.method)");
            }
        });
    }

    public static DeviceInfo getCurrentDev() {
        return sCurrentDev;
    }


    /**
     * Replacing the current device also changes which route onResume looks up and which room
     * getSceneListInRoom treats as current.
     */
    public static void setCurrentDev(DeviceInfo currentDev) {
        sCurrentDev = currentDev;
    }

    /**
     * Error codes are put in the "state" field of a reply, where 0 means success. The fixed
     * negative values let Dart tell a bad argument from a missing device or scene, a failed
     * operation or a duplicate name.
     */
    public static final int ERR_FLUTTER_PARAM_INVALID = -6000;

    public static final int ERR_NO_DEV_FOUND = -6001;
    public static final int ERR_NO_SCENE_FOUND = -6002;

    public static final int ERR_OPT_FAIL = -6003;
    public static final int ERR_NAME_ALREADY_EXIST = -6004;

    /**
     * Builds an error body {"state":code,"msg":msg}. Most callers send its toJSONString, but some
     * pass the object itself to success.
     */
    public static JSONObject genResultJS(int code ,String msg){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("state",code);
        jsonObject.put("msg",msg);
        return jsonObject;
    }

    /**
     * Adds state 0 and msg "success" to the caller's object and serializes it. A data key named
     * "state" or "msg" would be overwritten. Null gives the bare {"state":0,"msg":"success"}.
     */
    public static String genSuccessResultJS(JSONObject data){
        if(data==null)
            data=new JSONObject();
        data.put("state",0);
        data.put("msg","success");
        return data.toJSONString();
    }

    public static String getStrArg(MethodCall call, String key) {
        // Each getter parses the whole JSON string again from call.arguments[0]. The arguments
        // must be a list whose first item is a JSON object string; a missing key gives "" here.
        JSONObject resultJS = JSON.parseObject((String) ((ArrayList<?>) call.arguments).get(0));
        if (resultJS.containsKey(key)) {
            return resultJS.getString(key);
        }
        return "";
    }

    /**
     * A missing key gives null rather than an empty list; queryNotifyPushList relies on that null
     * to reject the call.
     */
    public static <T> List<T> getListArg(MethodCall call, String key, Class<T> clazz) {
        JSONObject resultJS = JSON.parseObject((String) ((ArrayList<?>) call.arguments).get(0));
        if (resultJS.containsKey(key)) {
            return JSON.parseArray(resultJS.getString(key), clazz);
        }
        return null;
    }

    /**
     * The nested value is read as a string and parsed again. A missing key gives an empty object,
     * so later getString lookups on it return null instead of failing.
     */
    public static JSONObject getJSONArg(MethodCall call, String key) {
        JSONObject resultJS = JSON.parseObject((String) ((ArrayList<?>) call.arguments).get(0));
        if (resultJS.containsKey(key)) {
            return JSON.parseObject(resultJS.getString(key));
        }
        return new JSONObject();
    }

    /**
     * A missing key gives -1, so an explicit -1 from Dart cannot be told apart from an absent key;
     * roomSceneControl treats -1 as invalid.
     */
    public static int getIntArg(MethodCall call, String key) {
        JSONObject resultJS = JSON.parseObject((String) ((ArrayList<?>) call.arguments).get(0));
        if (resultJS.containsKey(key)) {
            return resultJS.getIntValue(key);
        }
        return -1;
    }

    /**
     * A missing key gives false. The "up" and "down" curtain limits therefore default to off.
     */
    public static boolean getBooleanArg(MethodCall call, String key) {
        JSONObject resultJS = JSON.parseObject((String) ((ArrayList<?>) call.arguments).get(0));
        if (resultJS.containsKey(key)) {
            return resultJS.getBoolean(key);
        }
        return false;
    }


    /*
    *
    * did, empty means the current device
    * {
        "did": "string"
      }
    * */

    private static void getDeviceInfo(MethodChannel.Result handle, MethodCall call) {
        // An empty or missing did means the current device. A non-empty did must exist in storage,
        // or the reply is ERR_NO_DEV_FOUND.
        String did=getStrArg(call,"did");
        DeviceInfo devInfo=null;
        if(TextUtils.isEmpty(did)){
            devInfo=sCurrentDev;
        }else {
            devInfo= StorageHelper.devQueryById(did);
            if(devInfo==null){
                handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                return;
            }
        }

        // The reply is the device JSON from dev2JsonObj with state and msg merged into the same
        // top-level object.
        handle.success(genSuccessResultJS(dev2JsonObj(devInfo)));
        return;
    }

    /**
     * Flattens a device into the JSON read by the Flutter panels: basic fields, bind capacities,
     * ability flags and a "scenes" array that explains each stored scene binding.
     */
    private static JSONObject dev2JsonObj(DeviceInfo devInfo){
        JSONObject devInfoObj=new JSONObject();
        devInfoObj.put("did",devInfo.did);
        devInfoObj.put("name",devInfo.name);
        devInfoObj.put("version",devInfo.version);
        devInfoObj.put("type",devInfo.getType());
        devInfoObj.put("addr",devInfo.addr);
        devInfoObj.put("roomId",devInfo.roomId);
        // The mac is derived from the did rather than read from a stored field.
        devInfoObj.put("mac",EAppUtils.did2Mac(devInfo.did));
        devInfoObj.put("extendInfo",devInfo.extendInfo);
        devInfoObj.put("subCount",devInfo.cnt);
        devInfoObj.put("version",devInfo.version);

        // wifi_mac appears only for devices that have a wifiDid, so Dart must treat the key as
        // optional.
        if(!TextUtils.isEmpty(devInfo.wifiDid)){
            devInfoObj.put("wifi_mac",devInfo.wifiDid);
        }

        // Bind capacities, which count how many scenes, lights, curtains, switches, thermostats
        // and gateways the device supports, are added only when the did is non-empty.
        if (!TextUtils.isEmpty(devInfo.did)) {
            JSONObject bindObj=new JSONObject();
            bindObj.put("scene", devInfo.metaPadSupportSceneCnt());
            bindObj.put("light", devInfo.metaPadSupportLightCnt());
            bindObj.put("curtain", devInfo.metaPadSupportCurtainCnt());
            bindObj.put("switch", devInfo.metaPadSupportSwitchCnt());
            bindObj.put("thermostat", devInfo.metaPadSupportAcCnt());
            bindObj.put("gateway", devInfo.metaPadSupportGWCnt());
            devInfoObj.put("bind",bindObj);
        }

        // Ability flags are always present. ability1 and ability2 are the raw values from the
        // device's version fields.
        JSONObject abilityObj=new JSONObject();
        abilityObj.put("backlight", devInfo.supportBackLight());
        abilityObj.put("lowpower", devInfo.supportLowPower());
        abilityObj.put("ability1", devInfo.getVersionAbility1());
        abilityObj.put("ability2", devInfo.getVersionAbility2());
        abilityObj.put("gateway", devInfo.supportGateway());

        devInfoObj.put("ability",abilityObj);

        // Device scenes for this did and all room scenes are loaded once, so the loop below
        // matches against in-memory lists instead of querying per entry.
        ArrayList<DeviceSceneInfo> dsis=new ArrayList<>();
        StorageHelper.queryDevScene(devInfo.did,dsis);
        ArrayList<RoomSceneInfo> rsis=new ArrayList<>();
        StorageHelper.queryRoomSceneAll(rsis);
        JSONArray scenes=new JSONArray();

        for(int i=0;i<dsis.size();i++){
            DeviceSceneInfo dsi=dsis.get(i);
            JSONObject sceneObj=new JSONObject();

            // The scene id is split into three bytes. For example 0x030201 gives low8=1, mid8=2
            // and high8=3; bits above 24 are ignored.
            int low8=dsi.sceneId & 0xff;
            int mid8=(dsi.sceneId & 0xff00) >> 8;
            int high8=(dsi.sceneId & 0xff0000) >> 16;

            // A zero middle byte means a room scene, found by the full id. Its name becomes "scene
            // | room" when the room still exists, or just the scene name otherwise.
            if (mid8 == 0) {
                RoomSceneInfo rsi=getBySceneId(rsis,dsi.sceneId);
                if(rsi!=null){
                    RoomInfo roomInfo=StorageHelper.roomQueryById(null,rsi.roomId);
                    if(roomInfo!=null){
                        sceneObj.put("name",String.format("%s | %s",rsi.name,roomInfo.getName()));
                        sceneObj.put("roomId",rsi.roomId);
                    }else {
                        sceneObj.put("name",rsi.name);
                    }
                }
            } else {
                // Middle byte set and low byte zero means a group binding; the high byte decides
                // whether the group id comes from the command or from the id bytes.
                if (low8 == 0) {
                    if (NewFixedGroupHelper.isFixGroup(high8)) {
                        // For a fixed group, the command holds the group id as decimal text. A
                        // parse or lookup exception is caught, and the entry is kept without a
                        // name.
                        try {
                            FixedGroupInfo fg = StorageHelper.groupQueryById(Integer.parseInt(dsi.command));
                            if(fg!=null) {
                                RoomInfo roomInfo=StorageHelper.roomQueryById(null,fg.roomId);
                                if(roomInfo!=null){
                                    sceneObj.put("name",String.format("%s | %s",fg.name,roomInfo.getName()));
                                    sceneObj.put("roomId",fg.roomId);
                                }else {
                                    sceneObj.put("name",fg.name);
                                }

                                sceneObj.put("fixedId",fg.fixedId);
                            }
                        }  catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        // The group id is rebuilt as mid8*256+high8, and high8 is also used as the
                        // room id. For 0x030200 that gives group 515 and room 3; a name is added
                        // only when both are found.
                        FixedGroupInfo fg = StorageHelper.groupQueryById(mid8 * 0x100 + high8);
                        RoomInfo rf=StorageHelper.roomQueryById(null,high8);
                        if(fg!=null && rf!=null){
                            sceneObj.put("name",String.format("%s | %s",fg.name,rf.getName()));
                        }
                    }
                } else {
                    // With a non-zero low byte, the command is "did|mask": the first part names
                    // the bound device, and the optional second part is a one-hot key mask.
                    if(dsi.command!=null) {
                        String[] cmds = dsi.command.split("\\|");
                       DeviceInfo dv= StorageHelper.devQueryById(cmds[0]);
                        if (dv != null) {
                            if (cmds.length > 1) {
                                // The key index is log2 of the mask, so mask 4 gives key 2, and
                                // the key name resource receives 3 because it counts from one.
                                int key = (int) (Math.log(Integer.parseInt(cmds[1])) / Math.log(2));
                                sceneObj.put("name",String.format("%s | %s", dv.name,EAppUtils.getString(R.string.pannel_key_name,(key + 1))));
                                sceneObj.put("roomId",dv.roomId);
                            } else {
                                sceneObj.put("name",dv.name);
                            }
                            sceneObj.put("bindDid",dv.did);
                        }
                    }
                }
            }

            // sceneId, key and command are always written, with a null command sent as "", even
            // when no name could be resolved.
            sceneObj.put("sceneId",dsi.sceneId);
            sceneObj.put("key",dsi.key);
            sceneObj.put("command",dsi.command==null?"":dsi.command);
            scenes.add(sceneObj);
        }

        devInfoObj.put("scenes",scenes);
        return devInfoObj;
    }




    /**
     * Linear scan that returns the first room scene with an equal id, or null when none matches.
     */
    private static RoomSceneInfo getBySceneId(List<RoomSceneInfo> rsis,int sceneId){
        for (RoomSceneInfo rsi:rsis){
            if(rsi.sceneId==sceneId){
                return rsi;
            }
        }
        return null;
    }


    /*
*   {
    "state": 0,
    "msg": "success",
    "familyId": "string",
    "familyToken": "string",
    "host": "string",
    "isShare": 0,
    "name": "string",
    "rooms": [
        {
            "roomId": 0,
            "name": "string"
        }
    ]
}
* */
    private static void getHomeInfo(MethodChannel.Result handle) {

        // The reply is built flat, so family fields sit beside state and msg at the top level, as
        // in the schema above.
        JSONObject familyInfoObj = new JSONObject();
        // isShare is sent as 1 or 0, not as a boolean, depending on StorageHelper.isPhoneB.
        familyInfoObj.put("isShare", StorageHelper.isPhoneB() ? 1 : 0);
        familyInfoObj.put("name",StorageHelper.readUserName());
        familyInfoObj.put("language", StorageHelper.readLang());
        // familyId and familyToken come from the stored gateway did/token pair.
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        familyInfoObj.put("familyId", didTokenBean.did);
        familyInfoObj.put("familyToken", didTokenBean.token);

        // The host is a fixed prefix followed by the stored region, so a region change changes the
        // host Dart receives.
        familyInfoObj.put("host", String.format("https://app-service-%s", StorageHelper.readRegion()));
        familyInfoObj.put("currentFloorRoomId", StorageHelper.readCurrentFloorRoomId());

        List<RoomInfo> allRooms = new ArrayList<>();
        // Rooms from every floor are listed, each as name plus id.
        StorageHelper.roomQueryAllFloor(allRooms);

        JSONArray roomsObj = new JSONArray();
        for (RoomInfo roomInfo : allRooms) {
            JSONObject roomObj = new JSONObject();
            roomObj.put("name", roomInfo.getName());
            roomObj.put("roomId", roomInfo.getId());
            roomsObj.add(roomObj);
        }

        familyInfoObj.put("rooms", roomsObj);

        handle.success(genSuccessResultJS(familyInfoObj));
    }



    /*
    *
    *  did,name
    *
    *
    * */


    private static void modifyDeviceName(MethodChannel.Result handle, MethodCall call) {
        // The name must be non-empty and the did must exist. The new name is then checked
        // case-insensitively against every other device in BLEControlHelper's list.
        String did=getStrArg(call,"did");
        String name =getStrArg(call,"name");
        if(TextUtils.isEmpty(name)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }

        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {
            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        boolean conflict = false;
        // The device with the same did is skipped, so renaming "Lamp" to "lamp" succeeds, but
        // taking another device's "Lamp" as "lamp" returns ERR_NAME_ALREADY_EXIST.
        for(DeviceInfo otherDev:BLEControlHelper.getInstance().getDevList()){
            if (!otherDev.did.equals(did)&&otherDev.name.equalsIgnoreCase(name)) {
                conflict = true;
            }
        }

        if(conflict){
            handle.success(genResultJS(ERR_NAME_ALREADY_EXIST, EAppUtils.getString(R.string.alert_device_name_conflict)).toJSONString());
            return;
        }

        deviceInfo.name = name;
        // Only a successful storage update counts as success; the in-memory name is set before the
        // write either way.
        boolean collectRes = StorageHelper.devUpdate(deviceInfo);
        if (collectRes) {
            // Keeps sCurrentDev in step, so a later getDeviceInfo with an empty did returns the
            // new name.
            if(deviceInfo.did.equalsIgnoreCase(sCurrentDev.did)){
                sCurrentDev=deviceInfo;
            }
            handle.success(genSuccessResultJS(null));
        } else {

            handle.success(genResultJS(ERR_OPT_FAIL, EAppUtils.getString(R.string.common_exe_fail)));
        }
    }

    /*
    *
    *
    *  did
    *
    *
    * */
    private static void removeDevice(MethodChannel.Result handle, MethodCall call) {

        // Removes one stored device by did. An empty did or an unknown device is rejected before
        // anything is deleted.
        String did=getStrArg(call,"did");
        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {

            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        List<DeviceInfo> infos = new ArrayList<>();
        infos.add(deviceInfo);
        // devDelete takes a list, so the single device is wrapped in one.
        StorageHelper.devDelete(infos);

        // Gateways additionally post EventGatewayDelete on the default EventBus for any
        // subscribers.
        if (BLEControlHelper.isGateway(deviceInfo)) {
            EventBus.getDefault().post(new EventGatewayDelete(deviceInfo));
        }

        handle.success(genSuccessResultJS(null));
    }


    /*
   *
   *
   *  did
   *
   *
   * */

    private static void queryDeviceUploadState(MethodChannel.Result handle, MethodCall call) {
        // Returns the last uploaded status hex cached in DevUploadDataHelper under this did.
        // Storage is not checked, so any non-empty did gets a success reply with whatever the
        // cache returns.
        String did=getStrArg(call,"did");
        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("hex", DevUploadDataHelper.getInstance().getDevCache(did));
        handle.success(genSuccessResultJS(jsonObject));
    }


    /*
  *
  *
  *  did
  * key
  * name
  *
  * */
    private static void modifyPanelKeyName(MethodChannel.Result handle, MethodCall call) {
        // key is a zero-based index into the device's vGroups list stored in its extend info; a
        // non-empty did is the only argument that is required up front.
        String did = getStrArg(call, "did");
        String name = getStrArg(call, "name");
        int key=getIntArg(call,"key");

        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }

        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {
            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        DevExtendInfoBean devExtendInfoBean = deviceInfo.parseExtendInfo();
        List<VGroupBean> panelKeyVGroups = devExtendInfoBean.vGroups;
        // A key at or past the list size is rejected as an invalid parameter, and nothing is
        // saved.
        if (key < panelKeyVGroups.size()) {
            VGroupBean modifyPanelKeyName = panelKeyVGroups.get(key);
            modifyPanelKeyName.name = name;
            // The edited bean is written back into the extend info before the record is persisted;
            // persisting without modifyExtend would store the old text.
            deviceInfo.modifyExtend(devExtendInfoBean);
            StorageHelper.devCreateOrUpdate(deviceInfo);

            if(deviceInfo.did.equalsIgnoreCase(sCurrentDev.did)){
                sCurrentDev=deviceInfo;
            }

            handle.success(genSuccessResultJS(null));
        } else {

            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)));
        }

    }


    /*
 *
 *
 *  did
 * key
 * name
 *
 * */
    private static void modifySensorHubLineName(MethodChannel.Result handle, MethodCall call) {
        // Same flow as modifyPanelKeyName, but the index selects an entry in the extend info's
        // subs list.
        String did = getStrArg(call, "did");
        String name = getStrArg(call, "name");
        int key=getIntArg(call,"key");

        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }

        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {
            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        DevExtendInfoBean devExtendInfoBean = deviceInfo.parseExtendInfo();
        List<VGroupBean> sensorHubLines = devExtendInfoBean.subs;
        // A key at or past the size of subs returns ERR_FLUTTER_PARAM_INVALID and saves nothing.
        if (key < sensorHubLines.size()) {
            VGroupBean modifyLineVg = sensorHubLines.get(key);
            modifyLineVg.name = name;
            deviceInfo.modifyExtend(devExtendInfoBean);
            StorageHelper.devCreateOrUpdate(deviceInfo);

            if(deviceInfo.did.equalsIgnoreCase(sCurrentDev.did)){
                sCurrentDev=deviceInfo;
            }

            handle.success(genSuccessResultJS(null));
        } else {

            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)));
        }

    }


    private static void backlightBright(MethodChannel.Result handle, MethodCall call) {
        // bright is passed through unchanged to the BLE call and to the stored extend info; a
        // missing key gives -1.
        String did= getStrArg(call, "did");
        int bright=getIntArg(call,"bright");
        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {

            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        ELogUtils.w("jyq_flutter",String.format(Locale.ENGLISH,"backlightBright: did=%s, address=%d",did, deviceInfo.addr));
        // The BLE send happens first, but the stored backlight is updated whether the send worked
        // or not.
        boolean sendState = BLSBleLight.controlSetBackLight(deviceInfo.addr, bright);

        DevExtendInfoBean devExtendInfoBean = deviceInfo.parseExtendInfo();
        devExtendInfoBean.backlight = bright;
        deviceInfo.modifyExtend(devExtendInfoBean);

        StorageHelper.devCreateOrUpdate(deviceInfo);

        if(deviceInfo.did.equalsIgnoreCase(sCurrentDev.did)){
            sCurrentDev=deviceInfo;
        }
        // Only the reply reflects the send result, as a success or as state -1 with "send fail".
        handle.success(sendState ? genSuccessResultJS(null) : genResultJS(-1, "send fail"));
    }

    private static void modifyCurtainLimit(MethodChannel.Result handle, MethodCall call) {
        // Stores up and down curtain limit flags in the extend info; missing flags are stored as
        // false.
        String did= getStrArg(call, "did");
        boolean up=getBooleanArg(call,"up");
        boolean down=getBooleanArg(call,"down");
        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {

            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        DevExtendInfoBean devExtendInfoBean = deviceInfo.parseExtendInfo();
        // Devices without a stored curtain limit get a new VCurtainBean built from their type
        // before the flags are set.
        if (devExtendInfoBean.curtainLimit == null) {
            devExtendInfoBean.curtainLimit = new VCurtainBean(deviceInfo.getType());
        }
        devExtendInfoBean.curtainLimit.up =up;
        devExtendInfoBean.curtainLimit.down = down;


        deviceInfo.modifyExtend(devExtendInfoBean);
        StorageHelper.devCreateOrUpdate(deviceInfo);

        if(deviceInfo.did.equalsIgnoreCase(sCurrentDev.did)){
            sCurrentDev=deviceInfo;
        }

        handle.success(genSuccessResultJS(null));
    }


    /*
    *
    *
    *   did
    *   command
    *
    *
    * */

    private static void deviceControl(MethodChannel.Result handle, MethodCall call) {
        // command is a hex string converted to bytes and sent to the device's address. Success is
        // replied once controlDevSingle returns, and no send result is checked.
        String did= getStrArg(call, "did");
        String command=getStrArg(call,"command");

        if(TextUtils.isEmpty(did)){

            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {
            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }


        ELogUtils.w("jyq_flutter",String.format(Locale.ENGLISH,"deviceControl: did=%s, address=%d",did, deviceInfo.addr));
        BLEControlHelper.getInstance().controlDevSingle(deviceInfo.addr, EConvertUtils.hexStr2Bytes(command));

        handle.success(genSuccessResultJS(null));
    }





    /*
   *
   *
   *   roomId
   *   type
   *   command
   *
   *
   * */
    private static void roomControl(MethodChannel.Result handle, MethodCall call) {
        // type and roomId default to -1 when missing; only an empty command is rejected. The hex
        // bytes go to controlGroup with the room and kind.
        String command = getStrArg(call, "command");
        int kind=getIntArg(call,"type");
        int roomId=getIntArg(call,"roomId");
        if(TextUtils.isEmpty(command)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        BLEControlHelper.getInstance().controlGroup(roomId,kind, EConvertUtils.hexStr2Bytes(command));
        handle.success(genSuccessResultJS(null));
    }

    /*
   *
   *
   *   sceneId
   *
   *
   * */

    private static void roomSceneControl(MethodChannel.Result handle, MethodCall call) {

        // A missing sceneId reads as -1 and is rejected; any other value goes straight to
        // controlExecuteScene with no storage lookup.
        int sceneId= getIntArg(call, "sceneId");
        if(sceneId==-1){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        BLEControlHelper.getInstance().controlExecuteScene(sceneId);
        handle.success(genSuccessResultJS(null));

    }


    /*
   *[
    {
        "sceneId": 31231,
        "name": "string"
    }
    ]
   *{
    "roomId": 0
}
   *
   * */

    private static void getSceneListInRoom(MethodChannel.Result handle, MethodCall call) {

        // A negative or missing roomId returns every room scene; otherwise only that room's
        // scenes, filtered below.
        int roomId=getIntArg(call,"roomId");

        List<RoomSceneInfo> rawList=new ArrayList<>();
        if(roomId<0){
            StorageHelper.queryRoomSceneAll(rawList);
        }else {
            List<RoomSceneInfo> allScene=new ArrayList<>();
            StorageHelper.queryRoomSceneByRoomId(roomId,allScene);

            for(RoomSceneInfo rsi:allScene){


                // general scenes are only kept when they belong to the current device's room
                if(rsi.type==0 ){
                    // Compares with sCurrentDev.roomId, so the result depends on which device
                    // panel is current.
                    if(rsi.roomId==sCurrentDev.roomId){
                        rawList.add(rsi);
                    }
                    continue;
                }

                // Scenes with a non-zero type are kept for the queried room without a room check.
                rawList.add(rsi);
            }
        }

        // Each scene is sent as name plus sceneId under "scenes".
        JSONObject data=new JSONObject();

        JSONArray sceneList=new JSONArray();
        for(RoomSceneInfo rsi:rawList){
            JSONObject sceneObj=new JSONObject();
            sceneObj.put("name",rsi.name);
            sceneObj.put("sceneId",rsi.sceneId);
            sceneList.add(sceneObj);
        }

        data.put("scenes",sceneList);
        handle.success(genSuccessResultJS(data));

    }


 /*
    *[
     {
         "did": "string",
         "type": 0
     }
     ]
    *{
        "kind": 0,
    }


    *
    * */

    private static void getDeviceListInRoom(MethodChannel.Result handle, MethodCall call) {

        // Lists stored devices of one room, filtered by kind: 1 lights, 2 curtains, 3 relay
        // panels, 4 AC-type devices; any other kind yields an empty list.
        int roomId=getIntArg(call,"roomId");
        int kind=getIntArg(call,"kind");
        List<DeviceInfo> rawList=new ArrayList<>();
        StorageHelper.devQueryByRoom(roomId,rawList);

        List<DeviceInfo> filteredList=new ArrayList<>();
        for(DeviceInfo dev:rawList){
            switch (kind){
                case 1:
                    if(BLEControlHelper.isLight(dev.getType())){
                        filteredList.add(dev);
                    }
                    break;
                case 2:
                    if(BLEControlHelper.isCurtain(dev.getType())){
                        filteredList.add(dev);
                    }
                    break;
                case 3:
                    if(BLEControlHelper.isRelayPanel(dev.getType())){
                        filteredList.add(dev);
                    }
                    break;
                case 4:
                    if(BLEControlHelper.isMetaPadAcType(dev)){
                        filteredList.add(dev);
                    }
                    break;
            }
        }

        // Read once before the loop, so every entry is named by the same floor-mode rule.
        boolean floorModeOpened=FloorManageHelper.isFloorModeOpen();
        JSONObject data=new JSONObject();

        JSONArray devList=new JSONArray();
        for(DeviceInfo dev:filteredList){
            JSONObject devObj=new JSONObject();
            devObj.put("name",dev.name);
            devObj.put("did",dev.did);
            devObj.put("type",dev.getType());
            devObj.put("addr",dev.addr);
            devObj.put("version",dev.version);

            // The room name comes from BLEControlHelper's room list, looked up by the device's
            // roomId.
            RoomInfo cr = BLEControlHelper.getInstance().getRoomById(dev.roomId);
            String roomName=cr.getName();
            // With floor mode on and a floor found, the name becomes "floor | room", for example
            // "Floor 1 | Kitchen"; otherwise just the room name.
            if(floorModeOpened){
                RoomInfo floor = FloorManageHelper.getFloorByRoomId(dev.roomId);
                if (floor != null) {
                    roomName = String.format(Locale.ENGLISH, "%s | %s", floor.getName(), cr.getName());
                }
            }
            devObj.put("room",roomName);

            devList.add(devObj);
        }

        // The list is sent under "devs".
        data.put("devs",devList);

        handle.success(genSuccessResultJS(data));

    }


    /*
    *
    *{
     "root": true
    }

    *
    * */
    private static void backToNative(MethodChannel.Result handle,MethodCall call) {

        // A missing "root" means false. Without a top activity, the call fails with ERR_OPT_FAIL.
        boolean root=getBooleanArg(call,"root");
        Activity topA = EAppUtils.getTopActivity();
        if(topA==null){
            handle.success(genResultJS(ERR_OPT_FAIL, EAppUtils.getString(R.string.common_exe_fail)));
            return;
        }

        // root=true brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP, which closes the
        // activities above it on the stack.
        if(root){
            EActivityStartHelper.build(topA,MainActivity.class)
                    .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        }else {
            // Otherwise only a Flutter activity on top is finished; any other top activity stays
            // open, and success is still replied.
            if(topA instanceof FlutterActivity){
                topA.finish();
            }
        }

        handle.success(genSuccessResultJS(null));

    }


    /*
    *    {
         "name": "deviceControl",
         "param": {
         "did": "string"
         }
     }

    *    {
         "name": "groupMoreDetail",
         "param": {
         "groupId": 0
         }
     }


    * {
        "name": "groupEditPage",
        "param": {
        "groupId": 0
               }
     }

    *
    * {
        "name": "deviceParamSetting",
        "param": {
        "did": "string"
               }
     }

      *
    * {
        "name": "deviceDetail",
        "param": {
        "did": "string"
               }
     }

     {
       "name": "deviceAddWifiInput",
       "param": {
       "did": "string"}
     }
     {
        "name": "deviceSingleSearch",
        "param": {
        "did": "string",
        "ssid": "string",
        "password": "string"}
     }

      {
       "name": "deviceAuthExplain",
       "param": {
       "did": "string"}
     }
     *
    * */
    private static void nativeNavigation(MethodChannel.Result handle, MethodCall call) {

        // Opens a native screen named by "name", with its arguments in "param". Branches that fail
        // reply and return early; the others break to the one success reply at the end.
        Activity topA = EAppUtils.getTopActivity();
        if(topA==null){
            handle.success(genResultJS(ERR_OPT_FAIL, EAppUtils.getString(R.string.common_exe_fail)));
            return;
        }
        String pageName=getStrArg(call,"name");
        JSONObject paramObj=getJSONArg(call,"param");
        // groupId stays -1 when the key is missing or not an integer, because a null Integer fails
        // when unboxed and that exception is caught.
        int groupId=-1;
        try {
            groupId=paramObj.getInteger("groupId");
        }catch (Exception ignored){}
        // did is null when param has no "did" key, which TextUtils.isEmpty treats as empty.
        String did=paramObj.getString("did");

        switch (pageName){
            case "deviceControl":{
                // deviceControl needs a did or a group id; a did takes priority when both are
                // given.
                if(TextUtils.isEmpty(did) && groupId==-1){
                    handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
                    return;
                }

                if(!TextUtils.isEmpty(did)){
                    DeviceInfo devInfo= StorageHelper.devQueryById(did);
                    if(devInfo==null){
                        handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                        return;
                    }

                    // The order of checks decides the screen: type 44602, then QM lights, type
                    // 44619, lights, temp-exclude types, sync-bind panels, type 44082 and type
                    // 44313. Everything else opens the device's Flutter panel.
                    if(devInfo.getType()==44602){
                        EActivityStartHelper.build(topA,DevDetailActivity.class)
                                .withParcelable("FLAG_DATA",devInfo)
                                .navigation();
                        break;
                    }else if(BLEFastconHelper.isQMLight(devInfo.getType())){
                       EActivityStartHelper.build(topA,RadarQlmActivity.class)
                                .withInt("FLAG_ROOM_ID",devInfo.roomId)
                                .withParcelable("FLAG_DEVICE",devInfo)
                                .navigation();
                       break;
                    } if(devInfo.getType()==44619){
                         EActivityStartHelper.build(topA, Radar24gActivity.class)
                                .withInt("FLAG_ROOM_ID",devInfo.roomId)
                                .withParcelable("FLAG_DEVICE",devInfo)
                                .navigation();
                         break;
                    }


                    if (BLEControlHelper.isLight(devInfo.getType())) {
                        EActivityStartHelper.build(topA, DevCtrlActivity.class)
                                .withInt("FLAG_ROOM_ID", devInfo.roomId)
                                .withParcelable("FLAG_DEVICE", devInfo)
                                .navigation();
                        break;
                    }

                    // For these types a device on a B phone goes to the detail page, and any other
                    // phone goes to the gateway main screen.
                    if (BLEControlHelper.isTempExclude(devInfo.getType())) {
                        if (StorageHelper.isPhoneB()) {
                            EActivityStartHelper.build(topA, DevDetailActivity.class)
                                    .withParcelable("FLAG_DATA", devInfo)
                                    .navigation();
                        } else {
                            EActivityStartHelper.build(topA, GatewayMainActivity.class)
                                    .withParcelable("FLAG_DEV", devInfo)
                                    .navigation();
                        }
                        break;
                    }
                    if (BLEControlHelper.isSyncBindPanel(devInfo.getType())) {
                        EActivityStartHelper.build(topA, SyncBindDetailActivity.class)
                                .withParcelable(SyncBindDetailActivity.TAG_DEV, devInfo)
                                .navigation();
                        break;
                    }
                    if (44082 == devInfo.getType()) {
                        // Type 44082 opens no screen here; it posts OnCameraOpenEvent for a
                        // subscriber to act on.
                        EventBus.getDefault().post(new OnCameraOpenEvent(devInfo));
                        break;
                    }
                    // Type 44313 opens nothing but still gets the success reply.
                    if (44313 == devInfo.getType()) {
                        break;
                    }
                    // This replaces sCurrentDev and starts another engine for the target device's
                    // route.
                    gotoFlutterActivity(topA,devInfo);
                }else {
                    // Group branch: the group must exist in storage, or the reply is
                    // ERR_NO_DEV_FOUND.
                    FixedGroupInfo fg=StorageHelper.groupQueryById(groupId);
                    if(fg==null){
                        handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                        return;
                    }
                    // A group that is not a room group and has no member dids only gets the detail
                    // page.
                    if(!NewFixedGroupHelper.isRoomGroup(fg)&& (fg.containDidList==null || fg.containDidList.isEmpty())){
                        EActivityStartHelper.build(topA,DevDetailActivity.class)
                                .withParcelable("FLAG_GROUP",fg)
                                .navigation();
                        break;
                    }

                    // Kind 1 opens group light control using the fixed id; kind 2 opens a Flutter
                    // panel; kind 7 opens the radar screen; other kinds open nothing but still
                    // succeed.
                    if(fg.kind==1){
                        EActivityStartHelper.build(topA,DevCtrlActivity.class)
                                .withInt("FLAG_ROOM_ID", fg.fixedId)
                                .withBoolean("FLAG_IS_GROUP_CONTROL", true)
                                .navigation();
                        break;
                    }else if(fg.kind==2){
                        // The kind-2 group is wrapped in a DeviceInfo built from its name, fixed
                        // id and type 43499, so it opens the "device_43499" route and becomes
                        // sCurrentDev.
                        DeviceInfo vGroup = new DeviceInfo(fg.name, fg.fixedId, 43499);
                        gotoFlutterActivity(topA, vGroup);

                    }else if(fg.kind==7) {
                        EActivityStartHelper.build(topA, Radar24gActivity.class)
                                .withInt("FLAG_ROOM_ID",fg.roomId)
                                .withInt("FLAG_ROOM_ID",fg.fixedId)
                                .navigation();
                    }
                }
            } break;

            case "groupMoreDetail":{
                // The stored group is passed as is, and FLAG_FROM marks the group detail screen as
                // the caller.
                FixedGroupInfo fg=StorageHelper.groupQueryById(groupId);
                EActivityStartHelper.build(topA,DevDetailActivity.class)
                        .withParcelable("FLAG_GROUP",fg)
                        .withString("FLAG_FROM","GroupDetailActivity")
                        .navigation();
            } break;

            case "groupEditPage":{
                FixedGroupInfo tarGroup = StorageHelper.groupQueryById(groupId);
                // FLAG_FROM carries the simple class name of whichever activity is on top.
                EActivityStartHelper.build(topA, GroupDetailActivity.class)
                        .withParcelable("FLAG_DATA", tarGroup)
                        .withString("FLAG_FROM", topA.getClass().getSimpleName())
                        .navigation();
            } break;


            case "deviceParamSetting":{
                // Needs an existing device; opens the function-settings screen for it.
                if(TextUtils.isEmpty(did)){
                    handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
                    return;
                }
                DeviceInfo devInfo= StorageHelper.devQueryById(did);
                if(devInfo==null){
                    handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                    return;
                }
                EActivityStartHelper.build(topA,DevFuncSettingActivity.class)
                        .withParcelable("FLAG_DATA",devInfo)
                        .navigation();
            } break;


            case "deviceDetail":{
                // canDelete defaults to true, so the delete action is shown unless Dart sends
                // false.
                boolean canDelete=true;
                if(paramObj.containsKey("canDelete")){
                    canDelete=paramObj.getBoolean("canDelete");
                }
                DeviceInfo dev= StorageHelper.devQueryById(did);
                EActivityStartHelper.build(topA,DevDetailActivity.class)
                        .withParcelable("FLAG_DATA",dev)
                        .withBoolean("FLAG_SHOW_DELETE", canDelete)
                        .navigation();

            } break;

            case "deviceAddWifiInput":{
                // Opens Wi-Fi configuration in the mode marked by TAG_CFG_TYPE_IHG, for an
                // existing device.
                if (TextUtils.isEmpty(did)) {
                    handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
                    return;
                }
                DeviceInfo dev= StorageHelper.devQueryById(did);
                if (dev == null) {
                    handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                    return;
                }
                EActivityStartHelper.build(topA, DevConfigWifiActivity.class)
                        .withParcelable("FLAG_DEV", dev)
                        .withString("TAG_CFG_TYPE", "TAG_CFG_TYPE_IHG")
                        .navigation();
            }
            break;

            case "deviceAuthExplain":{
                if (TextUtils.isEmpty(did)) {
                    handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
                    return;
                }
                DeviceInfo dev= StorageHelper.devQueryById(did);
                if (dev == null) {
                    handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                    return;
                }
                // A device with a token goes to the gateway main screen, and one without goes to
                // the authorization screen; both get the same extras.
                EActivityStartHelper.build(topA, dev.token != null ? GatewayMainActivity.class : DevAddIhgAuthActivity.class)
                        .withParcelable("FLAG_DEV", dev)
                        .withString("TAG_CFG_TYPE", "TAG_CFG_TYPE_IHG")
                        .navigation();
            }
            break;

            case "deviceSingleSearch":{
                // ssid and password are forwarded unchanged and may be null when absent; only the
                // did is checked.
                String ssid=paramObj.getString("ssid");
                String pw=paramObj.getString("password");

                if (TextUtils.isEmpty(did)) {
                    handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
                    return;
                }
                DeviceInfo dev= StorageHelper.devQueryById(did);
                if (dev == null) {
                    handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
                    return;
                }
                EActivityStartHelper.build(topA, DevAddIhgActivity.class)
                        .withParcelable("FLAG_DEV", dev)
                        .withString("TAG_WIFI_SSID", ssid)
                        .withString("TAG_WIFI_PWD", pw)
                        .navigation();
            }
            break;
        }

        // Reached by every case that breaks, including unknown page names, so Dart gets success
        // even when no screen opened.
        handle.success(genSuccessResultJS(null));
    }



    /*
   *
  *
  *   roomId
  *   kind
  *
  * [
    {
        "fixedId": 0,
        "name": "string"
    }
    ]
  *
  * */
    private static void getDeviceGroupListInRoom(MethodChannel.Result handle, MethodCall call) {
        // Both values default to -1 when missing. Groups must match the kind exactly, so a missing
        // kind only matches groups whose kind is -1.
        int roomId=getIntArg(call,"roomId");
        int kind=getIntArg(call,"kind");

        List<FixedGroupInfo> rawList= StorageHelper.groupQueryByRoomId(roomId);
        List<FixedGroupInfo> fList=new ArrayList<>();
        for(FixedGroupInfo fi:rawList){
            if(fi.kind==kind){
                fList.add(fi);
            }
        }

        JSONObject data=new JSONObject();

        JSONArray groupList=new JSONArray();
        for(FixedGroupInfo fg:fList){
            JSONObject groupObj=new JSONObject();
            groupObj.put("name",fg.name);
            groupObj.put("roomId",fg.roomId);
            groupObj.put("kind",fg.kind);
            groupObj.put("fixedId",fg.fixedId);

            groupList.add(groupObj);
        }

        // Groups are sent under "devs", the same key getDeviceListInRoom uses.
        data.put("devs",groupList);

        handle.success(genSuccessResultJS(data));
    }


    /*
   *
   *   did
   *
   * */

    private static void queryDeviceFirmwareVersion(MethodChannel.Result handle, MethodCall call) {
        // Queries firmware version info asynchronously for an existing device; the reply comes
        // later from the callback.
        String did= getStrArg(call, "did");
        if(TextUtils.isEmpty(did)){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {

            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        ELogUtils.w("jyq_flutter",String.format(Locale.ENGLISH,"deviceControl: did=%s, address=%d",did, deviceInfo.addr));
        GatewayOtaHelper.getInstance().queryAsync(deviceInfo, new SimpleCallback<OtaVersionBean>() {
            @Override
            public boolean onCallback(OtaVersionBean b) {
                // The reply goes through the current top activity's UI thread. If no activity is
                // on top at callback time, no reply is sent.
                Activity topA = EAppUtils.getTopActivity();
                if(topA!=null){
                    topA.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is the OtaVersionBean serialized directly, with no state
                            // or msg fields added.
                            handle.success(JSON.toJSONString(b));
                        }
                    });
                }
                return true;
            }
        });
    }


    /*
    *
    *   did
    *   url
    *
    *
    * */
    private static void updateDeviceFirmwareVersion(MethodChannel.Result handle, MethodCall call) {
        // Both did and url are required; the upgrade runs asynchronously, and its outcome is the
        // reply.
        String did = getStrArg(call, "did");
        String url = getStrArg(call, "url");

        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(url)) {

            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }

        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {

            handle.success(genResultJS(ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        ELogUtils.w("jyq_flutter", String.format(Locale.ENGLISH, "deviceControl: did=%s, address=%d", did, deviceInfo.addr));
        GatewayOtaHelper.getInstance().upgradeAsync(deviceInfo, url, new SimpleCallback<String>() {
            @Override
            public boolean onCallback(String b) {
                Activity topA = EAppUtils.getTopActivity();
                if (topA != null) {
                    topA.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result of "success", compared case-insensitively, becomes a
                            // success reply; any other text comes back as state 3001 with that
                            // text as msg.
                            if (b.equalsIgnoreCase("success")) {
                                handle.success(genSuccessResultJS(null));
                            } else {
                                handle.success(genResultJS(3001, b));
                            }
                        }
                    });
                }
                return true;
            }
        });
    }


    /*
* did:[
* ]
*
* */

    private static void queryNotifyPushList(MethodChannel.Result handle, MethodCall call) {

      // "did" must be a JSON array of did strings; a missing key gives null and is rejected.
      List<String> dids= getListArg(call,"did",String.class);
        if (dids == null){
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID,EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        // The history query starts at offset 0. Replies are posted to the main looper because
        // channel results must be delivered on the platform thread.
        BLPushAPIHelper.getInstance().queryHistoryOrg(dids, 0, new cn.com.broadlink.blelight.bean.SimpleCallback<String>() {
            @Override
            public void onCallback(String s) {
                // A null response becomes state -1 with "send fail".
                if (s == null) {
                    new Handler(Looper.getMainLooper()).post(() -> handle.success(genResultJS(-1, "send fail")));
                    return;
                }


                // Any non-null response string is passed to Dart as it is, without state or msg
                // wrapping.
                new Handler(Looper.getMainLooper()).post(() -> handle.success(s));
            }
        });
    }



    /*
    *
    *   did
    *
    * */

    private static void cleanRemoteController(MethodChannel.Result handle, MethodCall call) {
        // Needs an existing device, and sends a clear-remote command to its address.
        String did= getStrArg(call, "did");
        if(TextUtils.isEmpty(did)) {
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID,EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }

        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {

            handle.success(genResultJS(ERR_NO_DEV_FOUND,EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        boolean sendState = BLSBleLight.controlClearRm(deviceInfo.addr);
        // The reply mirrors the boolean send result, success or state -1.
        handle.success(sendState ? genSuccessResultJS(null) : genResultJS(-1, "send fail"));
    }


    /*
    *
    *   did:
    *   data:
    *
    * */

    private static void saveFlutterPassThroughData(MethodChannel.Result handle, MethodCall call) {
        // Stores Dart's opaque "data" string in the device's extend info so the panel can read it
        // back through extendInfo in getDeviceInfo.
        String did= getStrArg(call, "did");
        String data= getStrArg(call, "data");
        if(TextUtils.isEmpty(did)) {
            handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID,EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString());
            return;
        }
        DeviceInfo deviceInfo = StorageHelper.devQueryById(did);
        if (deviceInfo == null) {
            handle.success(genResultJS(ERR_NO_DEV_FOUND,EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString());
            return;
        }

        DevExtendInfoBean devExtendInfoBean = deviceInfo.parseExtendInfo();
        // If the extend info cannot be parsed into a bean, nothing is saved, and the reply is an
        // invalid-parameter error.
        if (devExtendInfoBean != null) {
            devExtendInfoBean.flutterData=data;
            deviceInfo.modifyExtend(devExtendInfoBean);
            StorageHelper.devCreateOrUpdate(deviceInfo);

            // Keeps the current device in step, so the next getDeviceInfo with an empty did
            // includes the saved data.
            if(deviceInfo.did.equalsIgnoreCase(sCurrentDev.did)){
                sCurrentDev=deviceInfo;
            }

            handle.success(genSuccessResultJS(null));
            return;
        }

        handle.success(genResultJS(ERR_FLUTTER_PARAM_INVALID,EAppUtils.getString(R.string.flutter_error_param_invalid)));

    }






}
