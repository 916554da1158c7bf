/*
 * Keeps the currently selected room in one static field that all callers share. setRoomInfo also
 * posts EventRoomSelected on EventBus, while setRoomInfoTemp changes the room silently. getRoomId
 * reports 0 when nothing is cached, whereas getRoomInfo loads room 0 on demand.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSelected;

import org.greenrobot.eventbus.EventBus;

public class RoomCacheHelper {

    private static RoomInfo sRoomInfo;

    public static int getRoomId() {
        return sRoomInfo == null ? 0 : sRoomInfo.getId();
    }

    public static RoomInfo getRoomInfo() {
        if (sRoomInfo == null) {
            sRoomInfo = BLEControlHelper.getInstance().getRoomById(0);
        }
        return sRoomInfo;
    }

    public static void setRoomInfo(RoomInfo roomInfo, int roomIndex) {
        sRoomInfo = roomInfo;
        EventBus.getDefault().post(new EventRoomSelected(roomInfo, roomIndex));
    }

    public static void setRoomInfoTemp(RoomInfo roomInfo, int roomIndex) {
        sRoomInfo = roomInfo;
    }

    /**
     * 切换楼层 同步房间
     */
    public static void setRoomInfoWhenSwitchFloor(Activity context, RoomInfo roomInfo) {
        int roomId = getRoomInfo().getId();
        // A current room id of 0 leaves the cache unchanged.
        if (roomId != 0) {
            if (FloorManageHelper.isFloor(roomId)) {
                sRoomInfo = roomInfo;
            } else {
                // Keeps the room's position within a block of 32 and moves it onto the new floor's
                // base. Example: current room 37 and new room 96 give 37 % 32 = 5, then 5 + 96 -
                // 32 = 69.
                sRoomInfo = StorageHelper.roomQueryById(context, (roomId % 32) + roomInfo.getId() - 32);
            }
        }
    }

    public static RoomInfo getSceneRoomInfo() {
        return getRoomInfo();
    }
}
