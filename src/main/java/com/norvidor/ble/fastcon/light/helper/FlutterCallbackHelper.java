/*
 * Turns Flutter method-channel calls into BLE mesh commands and answers each call with a JSON
 * result string. Each public method starts one AsyncTask on EBaseApplication.FULL_TASK_EXECUTOR.
 * SendAndWaitResultTask checks the call arguments against stored devices, scenes and groups, then
 * installs a heartbeat callback. It starts the BLE receive service and sends the command up to ten
 * times, waiting for a heartbeat from the device's address. That callback writes the matching
 * change to storage, and onPostExecute then removes the callback, stops the receive service and
 * reports through result.success. GenGatewayCloudCodeTask only fetches a code from
 * VoiceSkillHelper and returns it.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;

import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterCallbackHelper {


    private static volatile FlutterCallbackHelper instance = null;

    FlutterCallbackHelper() {
    }

    /**
     * Double-checked lazy singleton: the volatile field lets the unlocked first check see a fully
     * built instance, and the locked second check stops two threads from each creating one.
     */
    public final static FlutterCallbackHelper getInstance() {
        if (instance == null) {
            synchronized (FlutterCallbackHelper.class) {
                if (instance == null) {
                    instance = new FlutterCallbackHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Type codes choose both the command sent in the task's retry loop and the storage change made
     * by the heartbeat callback; the switch has no case for TYPE_SET_DEV_ARR, so that type sends
     * nothing and only waits.
     */
    public static final int TYPE_SET_DEV_ARR = 1;
    public static final int TYPE_SET_DEV_ROOM = 3;
    public static final int TYPE_BIND_SCENE_ID_2_PANEL_BTN = 4;
    public static final int TYPE_UNBIND_SCENE_ID_2_PANEL_BTN = 5;
    public static final int TYPE_BIND_SCENE_ID_2_DEV = 6;

    public static final int TYPE_BIND_META_PAD_2_DEV = 7;
    public static final int TYPE_BIND_META_PAD_2_GROUP = 8;
    public static final int TYPE_SENSOR_RECOVER_TIME = 9;

    public static final int TYPE_UNBIND_META_PAD_2_DEV = 10;
    public static final int TYPE_UNBIND_META_PAD_2_GROUP = 11;

    /**
     * Each wrapper below starts a fresh task with the caller's Result, and that Result is answered
     * exactly once, in onPostExecute, on success or failure.
     */
    public void modifyDeviceRoom(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_SET_DEV_ROOM).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void bindSceneIdToPanelButton(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_BIND_SCENE_ID_2_PANEL_BTN).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void unbindSceneIdToPanelButton(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_UNBIND_SCENE_ID_2_PANEL_BTN).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void unbindDeviceIdFromPanelButton(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_UNBIND_META_PAD_2_DEV).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void unbindGroupIdFromPanelButton(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_UNBIND_META_PAD_2_GROUP).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void bindSceneIdToDevice(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_BIND_SCENE_ID_2_DEV).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    /**
     * The call is stored but never read by GenGatewayCloudCodeTask; the code comes only from
     * VoiceSkillHelper.genCode.
     */
    public void genGatewayCloudCode(MethodChannel.Result result, MethodCall call) {
        new GenGatewayCloudCodeTask(result, call).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void bindMetaPad2Dev(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_BIND_META_PAD_2_DEV).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void bindMetaPad2Group(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_BIND_META_PAD_2_GROUP).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public void sensorRecoverTime(MethodChannel.Result result, MethodCall call) {
        new SendAndWaitResultTask(result, call, TYPE_SENSOR_RECOVER_TIME).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    /**
     * One instance serves one call. The fields set in the constructor never change; isOk and
     * metaPadSceneId pass state between the send loop, the heartbeat callback and onPostExecute.
     */
    static class SendAndWaitResultTask extends AsyncTask<Integer, Void, Boolean> {

        private MethodChannel.Result result;
        private MethodCall call;
        private String errStr;
        /**
         * Set by the heartbeat callback and polled by the wait loop in doInBackground, which may
         * run on different threads, so it is volatile.
         */
        private volatile boolean isOk = false;
        /**
         * Holds the value returned by the latest meta pad bind or unbind send. It is stored in the
         * new DeviceSceneInfo rows and returned as data.sceneId on success.
         */
        private int metaPadSceneId = 0;

        private int type;

        public SendAndWaitResultTask(MethodChannel.Result result, MethodCall call, int type) {
            this.result = result;
            this.call = call;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            this.isOk = false;
            // Every argument is read whatever the type; the branches below use only those their
            // type needs.
            final String did = FlutterHelper.getStrArg(call, "did");
            final int roomId = FlutterHelper.getIntArg(call, "roomId");
            final int sceneId = FlutterHelper.getIntArg(call, "sceneId");
            final String command = FlutterHelper.getStrArg(call, "command");
            final int timeout = FlutterHelper.getIntArg(call, "timeout");
            final String targetDid = FlutterHelper.getStrArg(call, "targetDid");
            final int groupId = FlutterHelper.getIntArg(call, "fixedId");
            // The device command gets only the low byte of the group id, so fixedId 300 sends 44.
            // The full groupId is still used for the storage lookup and as the stored target
            // string.
            final int targetGroupId = groupId % 256;
            final int kind = FlutterHelper.getIntArg(call, "kind");
            int key = FlutterHelper.getIntArg(call, "number");
            // keyIndex is the low byte. keyHighBits is the high byte left in place, not shifted.
            // For example, 0x0203 gives keyIndex 3 and keyHighBits 0x0200.
            int keyIndex = key & 0x00FF;
            int keyHighBits = key & 0xFF00;
            // did is required for every type, so an empty one fails before any lookup, with the
            // parameter-invalid error in errStr.
            if (TextUtils.isEmpty(did)) {
                errStr = FlutterHelper.genResultJS(FlutterHelper.ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString();
                return false;
            }

            // The source device comes from BLEControlHelper, and its addr is both the command
            // target and the address the heartbeat callback waits for.
            final DeviceInfo mDeviceInfo = BLEControlHelper.getInstance().getDevById(did);
            if (mDeviceInfo == null) {
                errStr = FlutterHelper.genResultJS(FlutterHelper.ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString();
                return false;
            }
            // Looked up for every type but required only for the two meta pad device types; the
            // other types never dereference it.
            DeviceInfo targetDev = StorageHelper.devQueryById(targetDid);
            if (type == TYPE_BIND_META_PAD_2_DEV || type == TYPE_UNBIND_META_PAD_2_DEV) {
                if (TextUtils.isEmpty(targetDid)) {
                    errStr = FlutterHelper.genResultJS(FlutterHelper.ERR_FLUTTER_PARAM_INVALID, EAppUtils.getString(R.string.flutter_error_param_invalid)).toJSONString();
                    return false;
                }
                if (targetDev == null) {
                    errStr = FlutterHelper.genResultJS(FlutterHelper.ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString();
                    return false;
                }
                if (BLEControlHelper.isCouplingSupperPanel(mDeviceInfo)) {
                    // For a curtain on a coupling super panel, one binding covers two keys.
                    // keyIndex is halved for the device, and key is rounded down to even for
                    // storage. For example, number 5 gives keyIndex 2 and key 4, and records are
                    // kept under 4 and 5. This only applies when keyHighBits is 0.
                    if (BLEControlHelper.isCurtain(targetDev.getType()) && keyHighBits == 0) {
                        keyIndex = keyIndex / 2;
                        key = keyIndex * 2 | keyHighBits;
                    }
                }
            }

            // Required for the three scene types. For panel bind and unbind, its type field also
            // chooses between sending the stored command and sending the scene id.
            RoomSceneInfo sceneInfo = StorageHelper.queryRoomSceneById(sceneId);
            if (type == TYPE_BIND_SCENE_ID_2_PANEL_BTN || type == TYPE_UNBIND_SCENE_ID_2_PANEL_BTN || type == TYPE_BIND_SCENE_ID_2_DEV) {
                if (sceneInfo == null) {
                    errStr = FlutterHelper.genResultJS(FlutterHelper.ERR_NO_SCENE_FOUND, EAppUtils.getString(R.string.flutter_error_scene_not_found)).toJSONString();
                    return false;
                }
            }
            // For group bind and unbind on a coupling super panel, a kind 2 group gets the same
            // key halving as a curtain. For example, number 7 becomes keyIndex 3 and key 6.
            FixedGroupInfo mFixedGroupInfo = StorageHelper.groupQueryById(groupId);
            if (type == TYPE_BIND_META_PAD_2_GROUP || type == TYPE_UNBIND_META_PAD_2_GROUP) {
                if (mFixedGroupInfo == null) {
                    errStr = FlutterHelper.genResultJS(FlutterHelper.ERR_NO_DEV_FOUND, EAppUtils.getString(R.string.flutter_error_dev_not_found)).toJSONString();
                    return false;
                } else {
                    if (BLEControlHelper.isCouplingSupperPanel(mDeviceInfo)) {
                        if (mFixedGroupInfo.kind == 2) {
                            if (keyHighBits == 0) {
                                keyIndex = keyIndex / 2;
                                key = keyIndex * 2 | keyHighBits;
                            }
                        }
                    }
                }
            }

            // key may have been reassigned above, so this final copy is what the anonymous
            // callback captures.
            final int finalNumber = key;
            // Only a heartbeat from the source device's address counts. The callback runs for
            // every such heartbeat until onPostExecute clears it, so its storage writes may
            // repeat.
            BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
                @Override
                public void onCallback(int addr, int state, String appDid) {
                    if (addr == mDeviceInfo.addr) {
                        isOk = true;
                        if (type == TYPE_SET_DEV_ROOM) {
                            // The old room is kept before roomId is overwritten, because the group
                            // refresh needs both the old and the new room.
                            int oldRoomId = mDeviceInfo.roomId;
                            mDeviceInfo.roomId = roomId;
                            StorageHelper.devUpdate(mDeviceInfo);
                            StorageHelper.deleteDevSceneByDidAndRoom(mDeviceInfo);
                            NewFixedGroupHelper.refreshRoomGroupAdd(mDeviceInfo, oldRoomId, mDeviceInfo.roomId);
                        } else if (type == TYPE_BIND_SCENE_ID_2_PANEL_BTN || type == TYPE_BIND_META_PAD_2_DEV || type == TYPE_BIND_META_PAD_2_GROUP) {
                            DeviceSceneInfo sceneInfo = null;
                            if (type == TYPE_BIND_META_PAD_2_DEV) {
                                // metaPadSceneId was set by the send in the loop before the wait
                                // began, so it holds the value returned for this bind.
                                sceneInfo = new DeviceSceneInfo(metaPadSceneId, did, targetDid, finalNumber);
                                if (!TextUtils.isEmpty(command)) {
                                    sceneInfo.command = targetDid + "|" + command;
                                }
                                // The copy keeps the scene id, target and command and differs only
                                // in key, so both keys driven by one curtain binding point at the
                                // same target.
                                if (BLEControlHelper.isCouplingSupperPanel(mDeviceInfo) && BLEControlHelper.isCurtain(targetDev.getType())) {
                                    try {
                                        DeviceSceneInfo tempInfo = (DeviceSceneInfo) sceneInfo.clone();
                                        tempInfo.key = finalNumber + 1;
                                        saveDevSceneInfo(tempInfo, did, tempInfo.key);
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (type == TYPE_BIND_META_PAD_2_GROUP) {
                                // The stored target is the full group id as decimal text, not the
                                // low byte that was sent to the device.
                                sceneInfo = new DeviceSceneInfo(metaPadSceneId, did, String.valueOf(groupId), finalNumber);
                                if (BLEControlHelper.isCouplingSupperPanel(mDeviceInfo)) {
                                    if (mFixedGroupInfo.kind == 2) {
                                        try {
                                            DeviceSceneInfo tempInfo = (DeviceSceneInfo) sceneInfo.clone();
                                            tempInfo.key = finalNumber + 1;
                                            saveDevSceneInfo(tempInfo, did, tempInfo.key);
                                        } catch (CloneNotSupportedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // A plain scene bind to a panel button stores the real scene id
                                // and no target.
                                sceneInfo = new DeviceSceneInfo(sceneId, did, null, finalNumber);
                            }
                            // saveDevSceneInfo keys on did and key, so rebinding a button replaces
                            // its old row instead of adding a second one.
                            saveDevSceneInfo(sceneInfo, did, finalNumber);
                        } else if (type == TYPE_UNBIND_SCENE_ID_2_PANEL_BTN || type == TYPE_UNBIND_META_PAD_2_GROUP || type == TYPE_UNBIND_META_PAD_2_DEV) {
                            // Unbind removes the row for this key. For a curtain or a kind 2 group
                            // on a coupling super panel, it also removes the paired row at key
                            // plus one.
                            StorageHelper.deleteForDidAndNum(did, finalNumber);
                            if (type == TYPE_UNBIND_META_PAD_2_DEV) {
                                if (BLEControlHelper.isCouplingSupperPanel(mDeviceInfo)) {
                                    if (BLEControlHelper.isCurtain(targetDev.getType())) {
                                        StorageHelper.deleteForDidAndNum(did, finalNumber + 1);
                                    }
                                }
                            } else if (type == TYPE_UNBIND_META_PAD_2_GROUP) {
                                if (BLEControlHelper.isCouplingSupperPanel(mDeviceInfo)) {
                                    if (mFixedGroupInfo.kind == 2) {
                                        StorageHelper.deleteForDidAndNum(did, finalNumber + 1);
                                    }
                                }
                            }
                        } else if (type == TYPE_SENSOR_RECOVER_TIME) {
                            // The recover timeout is kept in the device's extend info, so it is
                            // parsed, changed and written back before the device row is saved.
                            DevExtendInfoBean extendInfoBean = mDeviceInfo.parseExtendInfo();
                            extendInfoBean.recover = timeout;
                            mDeviceInfo.modifyExtend(extendInfoBean);
                            StorageHelper.devCreateOrUpdate(mDeviceInfo);
                        }
                    }
                }
            });

            // The receive service must run before the first send, or heartbeats answering the
            // command would not reach the callback.
            BLSBleLight.startBleReceiveService();
            // Up to ten attempts, each followed by up to nine 100 ms polls of isOk. A silent
            // device is therefore given about nine seconds plus send time, and the task returns as
            // soon as a heartbeat arrives.
            for (int i = 0; i < 10; i++) {
                switch (type) {
                    case TYPE_SET_DEV_ROOM:
                        BLSBleLight.setGroupAddrWithDevice(mDeviceInfo.addr, roomId);
                        break;
                    case TYPE_BIND_SCENE_ID_2_PANEL_BTN:
                        // A scene of type 0 sends its stored command text. Otherwise the scene id
                        // is sent, with the call chosen by whether the device is a super panel.
                        if (sceneInfo != null && sceneInfo.type == 0) {
                            BLSBleLight.roomSceneAddWithPannelAddr(mDeviceInfo.addr, keyIndex, sceneInfo.command);
                        } else {
                            if (BLEControlHelper.isSupperPanel(mDeviceInfo)) {
                                BLSBleLight.supperPanelBindWithAddr(mDeviceInfo.addr, keyIndex, sceneId);
                            } else {
                                BLSBleLight.roomSceneAddWithPannelAddr(mDeviceInfo.addr, keyIndex, sceneId);
                            }
                        }
                        break;
                    case TYPE_UNBIND_SCENE_ID_2_PANEL_BTN:
                        if (sceneInfo != null && sceneInfo.type == 0) {
                            BLSBleLight.resetSceneCmd2Panel(mDeviceInfo.addr, keyIndex);
                        } else {
                            BLSBleLight.pannelSceneDeleteWithShortAddr(mDeviceInfo.addr, sceneId, keyIndex);
                        }
                        break;
                    case TYPE_BIND_SCENE_ID_2_DEV:
                        BLSBleLight.roomSceneAddWithDeviceAddr(mDeviceInfo.addr, sceneId, command, 2000);
                        break;
                    case TYPE_BIND_META_PAD_2_DEV:
                        // A negative result ends the task at once without retrying. errStr stays
                        // null, so the caller gets the generic operation-failed message.
                        metaPadSceneId = BLSBleLight.supperPanelBindWithAddr(mDeviceInfo.addr, keyIndex, targetDev.roomId, targetDev.addr, targetDev.getType(), command);
                        if (metaPadSceneId < 0) {
                            return false;
                        }
                        break;
                    case TYPE_BIND_META_PAD_2_GROUP:
                        metaPadSceneId = BLSBleLight.supperPanelBindWithAddr(mDeviceInfo.addr, keyIndex, targetGroupId, kind);
                        if (metaPadSceneId < 0) {
                            return false;
                        }
                        break;
                    case TYPE_SENSOR_RECOVER_TIME:
                        // A failed send ends the task without retrying, reported as the generic
                        // failure.
                        if (!BLSBleLight.controlSetSensorRecoverTime(mDeviceInfo.addr, timeout)) {
                            return false;
                        }
                        break;
                    case TYPE_UNBIND_META_PAD_2_DEV:
                        metaPadSceneId = BLSBleLight.supperPanelUnBindWithDev(mDeviceInfo.addr, keyIndex, targetDev.roomId, targetDev.addr, targetDev.getType());
                        if (metaPadSceneId < 0) {
                            return false;
                        }
                        break;
                    case TYPE_UNBIND_META_PAD_2_GROUP:
                        metaPadSceneId = BLSBleLight.supperPanelUnBindWithGroup(mDeviceInfo.addr, targetGroupId, keyIndex, kind);
                        if (metaPadSceneId < 0) {
                            return false;
                        }
                        break;
                }
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        return true;
                    }
                }
            }
            // All ten attempts passed with no heartbeat from the device, so the call is reported
            // as failed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread for both outcomes. It clears the global heartbeat callback
            // so later heartbeats no longer write storage, then lets the receive service stop.
            BLSBleLight.setOnHeartBeatCallback(null);
            BLSBleLight.stopBleReceiveServiceDelay();
            if (aBoolean) {
                // Only the meta pad types return a payload, {"sceneId": metaPadSceneId}; the other
                // types return success with no data.
                if (type == TYPE_BIND_META_PAD_2_DEV || type == TYPE_BIND_META_PAD_2_GROUP || type == TYPE_UNBIND_META_PAD_2_DEV || type == TYPE_UNBIND_META_PAD_2_GROUP) {
                    JSONObject dataJO = new JSONObject();
                    dataJO.put("sceneId", metaPadSceneId);
                    result.success(FlutterHelper.genSuccessResultJS(dataJO));
                } else {
                    result.success(FlutterHelper.genSuccessResultJS(null));
                }
            } else {
                // errStr is set only by the argument and lookup checks. Send failures and timeouts
                // leave it null and fall back to the generic failure JSON.
                result.success(errStr == null ? FlutterHelper.genResultJS(FlutterHelper.ERR_OPT_FAIL, EAppUtils.getString(R.string.common_exe_fail)).toJSONString() : errStr);
            }
        }
    }

    /**
     * A null code, or a non-null errStr, gives the generic failure; otherwise the reply is
     * {"code": s}. errStr is not assigned anywhere in this task.
     */
    static class GenGatewayCloudCodeTask extends AsyncTask<Void, Void, String> {
        private MethodChannel.Result result;
        private MethodCall call;
        private String errStr;

        public GenGatewayCloudCodeTask(MethodChannel.Result result, MethodCall call) {
            this.result = result;
            this.call = call;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return VoiceSkillHelper.genCode();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (errStr != null || s == null) {
                result.success(errStr == null ? FlutterHelper.genResultJS(FlutterHelper.ERR_OPT_FAIL, EAppUtils.getString(R.string.common_exe_fail)).toJSONString() : errStr);
            } else {
                JSONObject dataJS = new JSONObject();
                dataJS.put("code", s);
                result.success(FlutterHelper.genSuccessResultJS(dataJS));
            }
        }
    }

    /**
     * Upsert keyed on did and key: copying the existing row's rowId makes createOrUpdateDevScene
     * overwrite that row, while a new key creates one.
     */
    private static void saveDevSceneInfo(DeviceSceneInfo sceneInfo, String did, int key) {
        DeviceSceneInfo mSceneInfo = StorageHelper.queryForDidAndNum(did, key);
        if (mSceneInfo != null) {
            sceneInfo.rowId = mSceneInfo.rowId;
        }
        StorageHelper.createOrUpdateDevScene(sceneInfo);
    }

}
