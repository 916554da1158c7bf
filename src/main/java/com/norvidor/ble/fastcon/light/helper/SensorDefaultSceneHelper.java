/*
 * Makes sure a room has preset scenes for the sensors that request them, and removes unused
 * presets. Devices of type 43505 get a pair of door open and close presets. Types 43516 and 43808
 * get a pair of manned and unmanned presets. Each sensor is linked to the first scene of its pair
 * with key 0 and to the second with key 1. After this the room's scene order is renumbered and
 * saved. Presets that have no qualifying sensor and were never edited are then deleted. Scene ids
 * are roomId * 65536 plus 240 to 243, and isSensorDefaultScene uses the same formula.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.text.TextUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.ArrayList;
import java.util.List;

public class SensorDefaultSceneHelper {

    /**
     * The preset numbers fill the low 16 bits of a scene id, with the room id in the bits above.
     * For room 3, door open is 3 * 65536 + 240 = 196848.
     */
    private static final int DEFAULT_SCENE_DOOR_OPEN = 240;
    private static final String DEFAULT_SCENE_IMG_DOOR_OPEN = "icon_scene_leave_home";
    private static final String DEFAULT_SCENE_IMG_DOOR_CLOSE = "icon_scene_back_home";
    private static final int DEFAULT_SCENE_DOOR_CLOSE = 241;
    private static final int DEFAULT_SCENE_MANNED = 242;
    private static final String DEFAULT_SCENE_IMG_MANNED = "icon_scene_manned";
    private static final int DEFAULT_SCENE_UN_MANNED = 243;
    private static final String DEFAULT_SCENE_IMG_UN_MANNED = "icon_scene_unmanned";

    public static List<RoomSceneInfo> getRoomSceneList(int roomId, List<RoomSceneInfo> sceneList) {
        ELogUtils.w("jyq_sensor_scene", "getRoomSceneList: roomId->" + roomId);
        List<DeviceInfo> devList = new ArrayList<>();
        List<DeviceInfo> doorOpenSensorDevList = new ArrayList<>();
        List<DeviceInfo> motionSensorDevList = new ArrayList<>();
        StorageHelper.devQueryByRoom(roomId, devList, true);

        int doorOpenSceneId = roomId * 65536 + DEFAULT_SCENE_DOOR_OPEN;
        int doorCloseSceneId = roomId * 65536 + DEFAULT_SCENE_DOOR_CLOSE;

        int mannedSceneId = roomId * 65536 + DEFAULT_SCENE_MANNED;
        int unMannedSceneId = roomId * 65536 + DEFAULT_SCENE_UN_MANNED;

        for (DeviceInfo deviceInfo : devList) {
            // Only sensors whose isSensorWithDefaultScene is true get presets. The list below
            // records that at least one such door device exists, which the cleanup step relies on.
            if (deviceInfo.getType() == 43505 && deviceInfo.isSensorWithDefaultScene()) {
                handleDefaultScene(doorOpenSceneId, EAppUtils.getString(R.string.common_door_open),
                        DEFAULT_SCENE_IMG_DOOR_OPEN, roomId, sceneList, deviceInfo, 0);

                handleDefaultScene(doorCloseSceneId, EAppUtils.getString(R.string.common_door_close),
                        DEFAULT_SCENE_IMG_DOOR_CLOSE, roomId, sceneList, deviceInfo, 1);

                doorOpenSensorDevList.add(deviceInfo);
            }

            if ((deviceInfo.getType() == 43516
                    || deviceInfo.getType() == 43808)
                    && deviceInfo.isSensorWithDefaultScene()) {
                // Several sensors in one room share the same manned and unmanned scene ids. Each
                // sensor gets its own device-scene link, keyed by its did.
                handleDefaultScene(mannedSceneId, EAppUtils.getString(R.string.sensor_state_someone),
                        DEFAULT_SCENE_IMG_MANNED, roomId, sceneList, deviceInfo, 0);

                handleDefaultScene(unMannedSceneId, EAppUtils.getString(R.string.common_ir_no_one),
                        DEFAULT_SCENE_IMG_UN_MANNED, roomId, sceneList, deviceInfo, 1);

                motionSensorDevList.add(deviceInfo);
            }
        }

        // 排序
        for (int i = 0; i < sceneList.size(); i++) {
            // Order is renumbered after the inserts so that positions match the list, then all
            // scenes are saved in one update.
            sceneList.get(i).orderInRoom = i;
        }
        StorageHelper.updateRoomScene(sceneList);

        // 清理无用预设场景
        List<RoomSceneInfo> tempList = new ArrayList<>();
        // A preset pair is deleted from storage and left out of the result only when its room has
        // no qualifying sensor and isChanged is false, so edited presets survive. The returned
        // list is new, while the sceneList argument still holds the inserted and deleted entries.
        for (RoomSceneInfo sceneInfo : sceneList) {
            if (sceneInfo.sceneId == doorOpenSceneId || sceneInfo.sceneId == doorCloseSceneId) {
                if (doorOpenSensorDevList.isEmpty() && !sceneInfo.isChanged) {
                    StorageHelper.deleteRoomScene(sceneInfo);
                } else {
                    tempList.add(sceneInfo);
                }
            } else if (sceneInfo.sceneId == mannedSceneId || sceneInfo.sceneId == unMannedSceneId) {
                if (motionSensorDevList.isEmpty() && !sceneInfo.isChanged) {
                    StorageHelper.deleteRoomScene(sceneInfo);
                } else {
                    tempList.add(sceneInfo);
                }
            } else {
                tempList.add(sceneInfo);
            }
        }

        return tempList;
    }

    private static boolean isContain(List<DeviceInfo> list, String did) {
        for (DeviceInfo deviceInfo : list) {
            if (deviceInfo.did.equals(did)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNoActionDev(List<DeviceSceneInfo> deviceSceneInfoList) {
        for (DeviceSceneInfo deviceSceneInfo : deviceSceneInfoList) {
            if (!TextUtils.isEmpty(deviceSceneInfo.command)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the scene if it is missing from sceneList, then creates or updates the device-scene
     * link for this sensor. The first parameter carries whichever of the four preset ids the
     * caller passes.
     */
    private static void handleDefaultScene(int doorOpenSceneId, String defaultSceneName, String defaultSceneImgName, int roomId, List<RoomSceneInfo> sceneList,
                                           DeviceInfo deviceInfo, int key) {
        // 1.场景是否存在
        if (hasScene(doorOpenSceneId, sceneList) == null) {
            // 不存在 → 创建
            RoomSceneInfo doorOpenSceneInfo = new RoomSceneInfo();
            doorOpenSceneInfo.name = defaultSceneName;
            doorOpenSceneInfo.image = defaultSceneImgName;
            doorOpenSceneInfo.roomId = roomId;
            // 1-10随机
            doorOpenSceneInfo.backColor = (int) (System.currentTimeMillis() % 10 + 1);

            doorOpenSceneInfo.sceneId = doorOpenSceneId;
            doorOpenSceneInfo.orderInRoom = 0;
            doorOpenSceneInfo.type = 3;
            // New presets go in front of the first scene whose type is not 3, which keeps type-3
            // scenes grouped at the top. For [3, 3, 1] the index is 2. If the list is empty or
            // holds only type-3 scenes, the preset is appended.
            int index = -1;
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i).type == 3) {
                    continue;
                }
                index = i;
                break;
            }
            if (index == -1) {
                sceneList.add(doorOpenSceneInfo);
            } else {
                sceneList.add(index, doorOpenSceneInfo);
            }
            ELogUtils.w("jyq_sensor_scene", "add new scene-> " + defaultSceneName);
        }

        // 2.设备-场景是否存在
        DeviceSceneInfo deviceSceneInfo = StorageHelper.queryDevScene(doorOpenSceneId, deviceInfo.did);
        // A new link starts with a null command. An existing link keeps its fields, but its key is
        // overwritten with the one for this scene.
        if (deviceSceneInfo == null) {
            // 不存在 → 创建
            deviceSceneInfo = new DeviceSceneInfo(doorOpenSceneId, deviceInfo.did, null, key);
        } else {
            deviceSceneInfo.key = key;
        }
        // 3.保存设备-场景
        StorageHelper.createOrUpdateDevScene(deviceSceneInfo, false);
    }

    /**
     * Returns the first scene with a matching id, or null when there is none.
     */
    private static RoomSceneInfo hasScene(int doorOpenSceneId, List<RoomSceneInfo> sceneList) {
        for (RoomSceneInfo sceneInfo : sceneList) {
            if (sceneInfo.sceneId == doorOpenSceneId) {
                return sceneInfo;
            }
        }
        return null;
    }


    /**
     * Uses the same id formula as getRoomSceneList, so callers can recognise a preset without
     * touching storage.
     */
    public static boolean isSensorDefaultScene(int sceneId, int roomId) {
        int doorOpenSceneId = roomId * 65536 + DEFAULT_SCENE_DOOR_OPEN;
        int doorCloseSceneId = roomId * 65536 + DEFAULT_SCENE_DOOR_CLOSE;

        int mannedSceneId = roomId * 65536 + DEFAULT_SCENE_MANNED;
        int unMannedSceneId = roomId * 65536 + DEFAULT_SCENE_UN_MANNED;
        return sceneId == doorOpenSceneId || sceneId == doorCloseSceneId || sceneId == mannedSceneId || sceneId == unMannedSceneId;
    }
}
