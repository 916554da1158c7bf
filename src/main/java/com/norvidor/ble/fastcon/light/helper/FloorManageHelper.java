/*
 * Maps floors and rooms onto integer ids in blocks of 32 and creates default rooms and scenes for
 * a floor. Floor index f has its own record at id 32*(f+1), and its rooms use ids 32*f+1 to
 * 32*f+31 of the block below. Within a block, offsets 1 to 5 are the default room types, 6 to 11
 * fixed types, 12 to 21 second slots for types 1 to 5, and 22 to 31 custom rooms. The creation
 * methods write rooms through a RoomInfoDao, save scenes through StorageHelper and post
 * EventRoomListChange.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.content.res.XmlResourceParser;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.DBDeviceHelper;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.dao.RoomInfoDao;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;

public class FloorManageHelper {

    /**
     * Entry f is 32*f for indexes 0 to 6; an index outside this array throws.
     */
    public static final int[] GROUP_ID_ARRAY = {0, 32, 64, 96, 128, 160, 192};
    public static final int FLOOR_MAX_CNT = 6;
    public static final int[] ROOM_ID_PREFIX = {1, 12, 13};
    public static final int[] ROOM_TYPE_ARRAY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Types created for every new floor; each type also indexes the default room names.
     */
    public static final int[] DEFAULT_ROOM_TYPE_ARRAY = {1, 2, 3, 4, 5};

    /**
     * Returns 32*floorId, e.g. 1 gives 32.
     */
    public static int getRoomId(int floorId) {
        return GROUP_ID_ARRAY[floorId];
    }

    /**
     * Inverse of the floor id rule: floor 64 gives index 1, and room 37 also gives 0.
     */
    public static int getFloorId(int roomId) {
        return (roomId / 32 - 1);
    }

    /**
     * A floor is any positive multiple of 32, so 0 is not one.
     */
    public static boolean isFloor(int roomId) {
        return roomId > 0 && (roomId % 32 == 0);
    }

    public static boolean isFloorModeOpen() {
        List<RoomInfo> floors = new ArrayList<>();
        StorageHelper.floorQueryAll(floors);
        return !floors.isEmpty();
    }

    /**
     * False unless the selection is a floor; then light 37 and floor 64 match because 37/32+1 = 2
     * = 64/32.
     */
    public static boolean isSameFloor(int lightRoomId, int selectedRoomId) {
        if (!isFloor(selectedRoomId)) {
            return false;
        }
        return lightRoomId / 32 + 1 == selectedRoomId / 32;
    }

    /**
     * True only if at least one light exists and every light supports floors; an empty list counts
     * as unsupported.
     */
    public static boolean isAllDevSupportFloor() {
        List<DeviceInfo> devices = new ArrayList<>();
        List<DeviceInfo> lights = new ArrayList<>();
        int allSupportCnt = 0;
        StorageHelper.devQueryAllNorGateway(devices);
        for (DeviceInfo device : devices) {
            if (BLEControlHelper.isLight(device.getType())) {
                lights.add(device);
                if (device.supportFloor()) {
                    allSupportCnt++;
                }
            }
        }
        if (lights.isEmpty()) {
            return false;
        }
        return allSupportCnt == lights.size();
    }

    /**
     * For types up to 5 the first free of three slots wins: type 3 on floor 0 tries 3, 16, 17, and
     * gives -1 if all are used. Types 6 to 11 have one slot or -1. Other types take the first free
     * of offsets 22 to 31, or -2.
     */
    public static int genNewRoomId(int floorId, int inputType, List<RoomInfo> rooms) {
        int candidateId = -1;
        int candidateId2 = -2;
        if (inputType <= 5) {
            int[] candidateIds = {
                    floorId * 32 + inputType,
                    floorId * 32 + inputType * 2 + 10,
                    floorId * 32 + inputType * 2 + 11};
            for (int id : candidateIds) {
                if (!isRoomIdUsed(id, rooms)) {
                    return id;
                }
            }
        } else if (inputType <= 11) {
            // 添加固定类型房间
            int id = inputType + floorId * 32;
            if (!isRoomIdUsed(id, rooms)) {
                return id;
            }
        } else {
            // 添加自定义类型房间
            for (int i = 0; i < 10; i++) {
                int id = 22 + floorId * 32 + i;
                if (!isRoomIdUsed(id, rooms)) {
                    candidateId2 = id;
                    break;
                }
            }
            return candidateId2;
        }
        return candidateId;
    }

    /**
     * A null list counts every id as free.
     */
    public static boolean isRoomIdUsed(int id, List<RoomInfo> rooms) {
        if (rooms == null) {
            return false;
        }
        for (RoomInfo roomInfo : rooms) {
            if (roomInfo.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Floor index 1 gives 33 to 64, so the range ends on the floor's own id.
     */
    public static int[] getRoomIdRangeByFloor(int floorId) {
        int[] range = new int[2];
        range[0] = GROUP_ID_ARRAY[floorId] + 1;
        range[1] = GROUP_ID_ARRAY[floorId] + 32;
        return range;
    }

    /**
     * Offsets 12 to 21 fold back onto types 1 to 5: 16 gives (16-10)/2 = 3, and 17 also gives 3.
     * Offsets up to 11 are returned unchanged, so a floor id gives 0.
     */
    public static int getRoomTypeByRoomId(int roomId) {
        int type = roomId % 32;
        if (type >= 22) {
            // custom, invalid
            return -1;
        } else if (type > 11) {
            type -= 10;
            type /= 2;
        }
        return type;
    }

    public static RoomInfo getFloorByRoomId(int roomId) {
        int floorId = getFloorRoomId(roomId);
        return BLEControlHelper.getInstance().getRoomById(floorId);
    }

    /**
     * Room 37 maps to floor 64; a floor maps to itself.
     */
    public static int getFloorRoomId(int roomId) {
        if (isFloor(roomId)) {
            return roomId;
        } else {
            return 32 * (roomId / 32 + 1);
        }
    }

    public static void clearFloorByRoomId(int id) {
        StorageHelper.clearFloorByRoomId(id);
    }

    /**
     * firstFloor only supplies index 0; with a null room list every first candidate is free, so
     * the rooms get ids 1 to 5. Failures are printed and swallowed.
     */
    public static void createDefaultFloor() {
        // 为一楼生成默认房间
        try {
            List<RoomInfo> floorList = new ArrayList<>();

            RoomInfo firstFloor = new RoomInfo(32, EAppUtils.getString(R.string.floor_name_1f));

            RoomInfoDao roomInfoDao = new RoomInfoDao(EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class));
            String[] defaultRoomNames = StorageHelper.getDefaultRoomArray(null);
            for (int type : DEFAULT_ROOM_TYPE_ARRAY) {
                RoomInfo room = new RoomInfo(genNewRoomId(getFloorId(firstFloor.getId()), type, null), defaultRoomNames[type]);
                roomInfoDao.createOrUpdate(room);
                floorList.add(room);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createFloor(RoomInfo room) {
        StorageHelper.roomCreate(0, 0, room);
    }

    /**
     * Order of floorList matters: with updateDB the floor sits at index 0 and the five rooms at 1
     * to 5, otherwise the rooms sit at 0 to 4.
     */
    public static void createFloor(RoomInfo floor, boolean genScenes, boolean updateDB) {
        try {
            List<RoomInfo> floorList = new ArrayList<>();

            RoomInfoDao roomInfoDao = new RoomInfoDao(EDBHelperManger.getInstance().getHelper(EAppUtils.getApp(), DBDeviceHelper.class));

            if (updateDB) {
                floor.setChanged(true);

                roomInfoDao.createOrUpdate(floor);
                floorList.add(floor);
            }

            String[] defaultRoomNames = StorageHelper.getDefaultRoomArray(null);
            for (int type : DEFAULT_ROOM_TYPE_ARRAY) {
                RoomInfo room = new RoomInfo(genNewRoomId(getFloorId(floor.getId()), type, null), defaultRoomNames[type]);
                roomInfoDao.createOrUpdate(room);
                floorList.add(room);
            }


            List<RoomSceneInfo> allSceneList = new ArrayList<>();
            // Whole-home all-on and all-off scenes use roomId 0 and scene ids 1 and 2.
            if (genScenes) {
                RoomSceneInfo onScene = new RoomSceneInfo();
                onScene.name = EAppUtils.getString(R.string.common_all_on);
                onScene.image = "icon_scene_all_on";
                onScene.roomId = 0;
                onScene.backColor = 1;
                onScene.sceneId = 1;
                onScene.orderInRoom = 1;
                onScene.type = 3;
                RoomSceneInfo offScene = new RoomSceneInfo();
                offScene.name = EAppUtils.getString(R.string.common_all_off);
                offScene.image = "icon_scene_all_off";
                offScene.roomId = 0;
                offScene.backColor = 2;
                offScene.sceneId = 2;
                offScene.orderInRoom = 2;
                offScene.type = 3;
                allSceneList.add(onScene);
                allSceneList.add(offScene);
            }
            // 读取默认房间场景模板
            XmlResourceParser parser = EAppUtils.getApp().getResources().getXml(R.xml.default_room_scene);
            try {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG &&
                            parser.getName().equals("item")) {
                        RoomSceneInfo info = new RoomSceneInfo();

                        // The template's room attribute indexes the new floor's records: 0 is the
                        // floor, 1 to 5 the default rooms, defaulting to 0.
                        int roomId = parser.getAttributeIntValue(null, "room", 0);
                        if (updateDB) {
                            info.roomId = floorList.get(roomId).getId();
                        } else {
                            // Without a stored floor, floor-level items are skipped and other
                            // indexes shift down one to match the shorter list; parser.next() is
                            // called here because continue bypasses the one at the loop's end.
                            if (roomId == 0) {
                                parser.next();
                                continue;
                            } else {
                                info.roomId = floorList.get(roomId - 1).getId();
                            }
                        }

                        info.name = EAppUtils.getString(parser.getAttributeResourceValue(null, "name", -1));
                        info.image = parser.getAttributeValue(null, "icon");

                        int sceneId = parser.getAttributeIntValue(null, "id", 1);
                        info.backColor = sceneId;
                        // Packs room and template id, e.g. room 3 with id 2 gives 3*65536+2 =
                        // 196610; backColor reuses the same template id.
                        info.sceneId = info.roomId * 65536 + sceneId;

                        info.orderInRoom = parser.getAttributeIntValue(null, "order", 0);

                        info.type = 3;
                        allSceneList.add(info);
                    }
                    parser.next();
                }

                // Scenes are saved and the event posted only if the whole template parsed; an
                // exception, such as a room index beyond floorList, saves none. The parser is
                // closed in every case.
                StorageHelper.updateRoomScene(allSceneList);
                EventBus.getDefault().post(new EventRoomListChange());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null home becomes the default family. The database switch comes before saving region and
     * family, and createFloor then gets its DAO from EDBHelperManger. Floor 32 is passed with
     * updateDB false, so only its rooms and scenes are written, plus the all-on and all-off
     * scenes.
     */
    public static void createDefaultFamily(FamilyBean home, String host) {
        if (home == null) {
            home = FamilyBean.createDefault();
        }
        ELogUtils.w("jyq_main", "createDefaultFamily: " + JSON.toJSONString(home));
        EDBHelperManger.getInstance().switchDatabase(home);
        StorageHelper.saveRegion(host);
        StorageHelper.createOrUpdateInFamilyList(home);
        StorageHelper.saveCurrentFamilyGlobal(home);
        createFloor(new RoomInfo(32, EAppUtils.getString(R.string.floor_name_1f)), true, false);
    }
}
