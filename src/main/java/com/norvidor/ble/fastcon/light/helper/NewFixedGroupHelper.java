/*
 * Builds, looks up and prunes fixed groups stored through StorageHelper, each identified by a
 * numeric fixedId. Room groups get fixedId = kind * 256 + roomId, with kind 1 for lights and 2 for
 * curtains; other groups take a free id from BLSBleLight's fixed-group id pool.
 * refreshRoomGroupAdd and checkRoomDefaultGroup keep room groups in step with the device types in
 * each room: they create missing groups and delete ones whose room has no matching device. The
 * remaining methods derive a group's members, labels and type codes from its kind and fixedId.
 */
package com.norvidor.ble.fastcon.light.helper;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewFixedGroupHelper {
    /**
     * Picks the id for a new non-room group from the SDK pool, skipping ids already used by any
     * stored group. Because the loop keeps overwriting useId, the last free id in pool order is
     * chosen. Returns null when every pool id is taken. The group is placed in the room from
     * RoomCacheHelper.getRoomId().
     */
    public static FixedGroupInfo applyNewGroup(String name, int kind) {
        FixedGroupInfo info = new FixedGroupInfo();
        info.name = name;
        info.kind = kind;
        info.roomId = RoomCacheHelper.getRoomId();
        int[] newIds = BLSBleLight.getFixedGroupIdPool(true);
        int useId = -1;
        List<FixedGroupInfo> groups = StorageHelper.groupQueryAll();
        for (int id : newIds) {
            if (!isContain(groups, id)) {
                useId = id;
            }
        }
        if (useId < 0) return null;
        info.fixedId = useId;
        ELogUtils.d("jyq_group", "new fix group id: " + useId);
        return info;
    }

    /**
     * Builds the room group for one room and kind. Kind 2 is named with the curtain label and any
     * other kind with the light label, appended to the room name. Example: kind 2 in room 5 gets
     * fixedId 2 * 256 + 5 = 517. Nothing is stored here.
     */
    public static FixedGroupInfo applyRoomGroup(RoomInfo roomInfo, int kind) {
        FixedGroupInfo info = new FixedGroupInfo();

        String kindName;
        if (kind == 2) {
            kindName = EAppUtils.getString(R.string.device_type_name_curtain);
        } else {
            kindName = EAppUtils.getString(R.string.dev_type_light);
        }
        info.name = String.format("%s%s", roomInfo.getName(), kindName);
        info.kind = kind;
        info.roomId = roomInfo.getId();
        info.fixedId = info.kind * 256 + info.roomId;
        return info;
    }

    /**
     * Called when a device's room changes. Returns false for a null device or for a type that is
     * neither curtain nor light; curtain is checked first. Otherwise it returns true, whether or
     * not a group was created or deleted. A negative oldRoomId skips the cleanup, and a negative
     * newRoomId skips the creation.
     */
    public static boolean refreshRoomGroupAdd(DeviceInfo deviceInfo,int oldRoomId, int newRoomId) {
        if (deviceInfo==null) return false;
        int kind = 0;
        if (BLEControlHelper.isCurtain(deviceInfo.getType())){ //窗帘类型
            kind = 2;
        } else if (BLEControlHelper.isLight(deviceInfo.getType())){ //灯类型
            kind = 1;
        }
        if (kind ==0){
            return false;
        }
        //oldRoomId >=0 时，说明之前是有房间的设备，要判断删除掉旧房间分组
        if (oldRoomId >=0){
            // The old room's own group is pruned unless it is room 0 or a floor. The old room's
            // floor group and room 0's group are then pruned too, each only if no device of this
            // kind remains there according to StorageHelper.
            if (oldRoomId != 0 && !FloorManageHelper.isFloor(oldRoomId)){
                checkDelRoomGroup(kind, oldRoomId);
            }
            int oldFloorId = FloorManageHelper.getFloorRoomId(oldRoomId);
            checkDelRoomGroup(kind, oldFloorId);
            checkDelRoomGroup(kind, 0);  //未分配房间预留代码
        }

        if (newRoomId >=0){
            // Creates the new room's group only if it is missing and the room exists; for example,
            // a light moved to room 3 needs group 259.
            int fixGroupId= kind *256+newRoomId;
            FixedGroupInfo groupInfo = StorageHelper.groupQueryById(fixGroupId);
            if (groupInfo==null){
                RoomInfo roomInfo = StorageHelper.roomQueryById(null, newRoomId);
                if (roomInfo!=null) {
                    FixedGroupInfo newGroup = NewFixedGroupHelper.applyRoomGroup(roomInfo, kind);
                    StorageHelper.groupCreateOrUpdate(newGroup);
                }
            }
            //如有楼层属性，判断加入楼层房间中
            int floorRoomId = FloorManageHelper.getFloorRoomId(newRoomId);
            // Repeats the check for the floor containing the new room, so the device is also
            // covered by that floor's group.
            fixGroupId= kind *256+floorRoomId;
            groupInfo = StorageHelper.groupQueryById(fixGroupId);
            if (groupInfo==null){
                RoomInfo roomInfo = StorageHelper.roomQueryById(null, floorRoomId);
                if (roomInfo!=null) {
                    FixedGroupInfo newGroup = NewFixedGroupHelper.applyRoomGroup(roomInfo, kind);
                    StorageHelper.groupCreateOrUpdate(newGroup);
                }

            }
        }
        return true;
    }

    /**
     * A null roomInfo checks every stored room. Missing groups are collected and written in one
     * groupUpdateList call, and EventGroupChange(null) is posted unless isMove is set. Always
     * returns true.
     */
    public static boolean checkRoomDefaultGroup(RoomInfo roomInfo, boolean isMove) {
        List<FixedGroupInfo> newAddInfos = new ArrayList<>();
        if (roomInfo == null) {
            for (RoomInfo info : StorageHelper.roomQueryAll()) {
                doCheckRoomDefaultGroup(newAddInfos, info);
            }
        } else {
            doCheckRoomDefaultGroup(newAddInfos, roomInfo);
        }
        StorageHelper.groupUpdateList(newAddInfos);
        if (!isMove) {
            EventBus.getDefault().post(new EventGroupChange(null));
        }
        return true;
    }

    /**
     * A room needs a curtain group if any of its devices is a curtain, and a light group if any is
     * a light; one device can set both flags. Only groups that do not already exist are added to
     * newAddInfos.
     */
    private static void doCheckRoomDefaultGroup(List<FixedGroupInfo> newAddInfos, RoomInfo roomInfo) {

        int needCurtainRoomGroup = 0;
        int needLightRoomGroup = 0;

        List<DeviceInfo> devices = StorageHelper.devQueryByRoom(roomInfo.getId());
        for (DeviceInfo info : devices) {
            if (BLEControlHelper.isCurtain(info.getType())) {
                needCurtainRoomGroup=1;
            }
            if (BLEControlHelper.isLight(info.getType())) {
                needLightRoomGroup=1;
            }
        }

        FixedGroupInfo existGroup = StorageHelper.groupQueryById(2 * 256 + roomInfo.getId());
        if (existGroup == null && needCurtainRoomGroup==1 ) {
            newAddInfos.add(applyRoomGroup(roomInfo, 2));
        }

        existGroup = StorageHelper.groupQueryById(1 * 256 + roomInfo.getId());
        if (existGroup == null && needLightRoomGroup==1 ) {
            newAddInfos.add(applyRoomGroup(roomInfo, 1));
        }
    }

    /**
     * Deletes group kind * 256 + roomId when the room has no device of that kind. For a kind other
     * than 1 or 2 no device clears the flag, so the group id is deleted; the callers in this class
     * pass only 1 or 2.
     */
    private static void checkDelRoomGroup(int kind, int roomId) {
        boolean isDelGroup = true;
        List<DeviceInfo> devices = StorageHelper.devQueryByRoom(roomId);
        for (DeviceInfo info : devices) {
            if (kind == 1) {
                if (BLEControlHelper.isLight(info.getType()) ) {
                    isDelGroup=false;
                }
            } else if (kind == 2 ) {
                if (BLEControlHelper.isCurtain(info.getType())) {
                    isDelGroup=false;
                }
            }
        }

        if(isDelGroup){
            int fixedId=kind * 256 + roomId;
            StorageHelper.groupDelete(fixedId);
        }
    }

    /**
     * Treats the pool as a closed range from its first to its last entry, so any id between them
     * counts, even one absent from the array.
     */
    public static boolean isFixGroup(int fixedId) {
        int[] fixedIds = BLSBleLight.getFixedGroupIdPool(false);
        return fixedId >= fixedIds[0] && fixedId <= fixedIds[fixedIds.length - 1];
    }

    /**
     * Room groups are kind 1 or 2 with fixedId 0 or above 255, which matches kind * 256 + roomId
     * for those kinds; the int overload at the end applies the same rule.
     */
    public static boolean isRoomGroup(FixedGroupInfo fixedGroupInfo) {
        return (fixedGroupInfo.kind == 1
                || fixedGroupInfo.kind == 2)
                && (fixedGroupInfo.fixedId == 0 || fixedGroupInfo.fixedId > 255);
    }

    private static boolean isContain(List<FixedGroupInfo> groups, int id){
        for(FixedGroupInfo group : groups){
            if(group.fixedId == id){
                return true;
            }
        }
        return false;
    }


    /**
     * Only light groups (kind 1) of the given room become popup entries, each holding the group
     * name, fixedId and type 1.
     */
    public static List<TopMiddlePopup.Bean> getGroupInRoom(List<FixedGroupInfo> groups, int currentRoomId){
        List<TopMiddlePopup.Bean> listBean = new ArrayList<>();
        for(FixedGroupInfo groupInfo : groups){
            if(groupInfo.roomId == currentRoomId && groupInfo.kind == 1){
                listBean.add(new TopMiddlePopup.Bean(groupInfo.name, groupInfo.fixedId, 1));
            }
        }
        return listBean;
    }

    /**
     * Kind 2 here uses the common motor label, while applyRoomGroup names curtain room groups with
     * the curtain label. Kinds outside 1 to 7 return the literal "unKnown".
     */
    public static String getGroupKindName(int groupKind){
        String typeName = "unKnown";
        switch (groupKind) {
                case 1:
                        typeName = EAppUtils.getString(R.string.dev_type_light);
                        break;
                case 2:
                        typeName = EAppUtils.getString(R.string.device_type_name_common_motor);
                        break;
                case 3:
                        typeName = EAppUtils.getString(R.string.device_type_name_panel);
                        break;
                case 4:
                        typeName = EAppUtils.getString(R.string.device_type_name_ac);
                        break;
                case 5:
                        typeName = EAppUtils.getString(R.string.device_type_name_gateway);
                        break;
                case 6:
                        typeName = EAppUtils.getString(R.string.dev_type_panel_scene);
                        break;
                case 7:
                        typeName = EAppUtils.getString(R.string.device_type_name_sensor);
                        break;
        }
        return typeName;
    }

    /**
     * Room groups keep no stored member list: their members are the room's devices whose type
     * matches the group's kind. Other groups resolve containDidList through BLEControlHelper and
     * skip ids it returns null for. A null list yields an empty result.
     */
    public static ArrayList<DeviceInfo> getContainDevList(FixedGroupInfo groupInfo){
        ArrayList<DeviceInfo> list = new ArrayList<>();
        if (NewFixedGroupHelper.isRoomGroup(groupInfo)){
            ArrayList<DeviceInfo> infos = new ArrayList<>();
            StorageHelper.devQueryByRoom(groupInfo.roomId,infos);
            for (DeviceInfo info : infos){
                boolean match = false;
                if (groupInfo.kind == 1) {
                    if (BLEControlHelper.isLight(info.getType())) {
                        match = true;
                    }
                }
                if (groupInfo.kind == 2) {
                    if (BLEControlHelper.isCurtain(info.getType())) {
                        match = true;
                    }
                }
                if (match) list.add(info);
            }
        }else {
            if (groupInfo.containDidList != null) {
                for (String did : groupInfo.containDidList) {
                    DeviceInfo info = BLEControlHelper.getInstance().getDevById(did);
                    if (info != null) list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Maps a group kind to a device type code; kind 1, kind 6 and any unlisted kind fall through
     * to 43050.
     */
    public static int getGroupKindType(int kind){
        switch (kind) {
            case 2:
                return 43499;
            case 3:
                return 43461;
            case 4:
                return 43756;
            case 5:
                return 43500;
            case 7:
                return 44619;
        }
        return 43050;
    }

    /**
     * Same room-group rule as the FixedGroupInfo overload, applied to raw values.
     */
    public static boolean isRoomGroup(int fixedId,int kind) {
        return (kind == 1
                || kind == 2)
                && (fixedId == 0 || fixedId > 255);
    }

}
