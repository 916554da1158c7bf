/*
 * Turns the current family into a TempInfo for sharing. Each room from roomQueryAllNorFloor
 * becomes a room entry: its site list holds its fixed groups and devices, and its scene list holds
 * its room scenes with their trigger and action devices. genTempInfo walks the rooms and calls
 * sceneBean for each scene. Only group and device sites are counted, so a family whose rooms hold
 * scenes but no sites still yields a BaseResult instead.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.TempInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the site template (rooms, their groups and devices, and their scenes) that the
 * template share uploads.
 */
public class TempHelper {

    /**
     * The current family as a TempInfo, or a BaseResult saying why there is nothing to share.
     */
    public static Object genTempInfo() {
        FamilyBean family = StorageHelper.readCurrentFamilyGlobal();
        TempInfo info = new TempInfo();
        info.name = family.name;
        info.id = family.id;
        // Sum of site-list entries over all rooms; scenes are not counted.
        int siteCnt = 0;
        for (RoomInfo room : StorageHelper.roomQueryAllNorFloor()) {
            TempInfo.RoomListBean roomBean = new TempInfo.RoomListBean();
            roomBean.roomid = room.getId();
            roomBean.roomname = room.getName();
            for (FixedGroupInfo group : StorageHelper.groupQueryByRoomId(room.getId(), true)) {
                if (NewFixedGroupHelper.isFixGroup(group.fixedId) && !group.ignore) {
                    roomBean.sitelist.add(new TempInfo.RoomListBean.SiteListBean(group));
                }
            }
            ArrayList<DeviceInfo> devs = new ArrayList<>();
            StorageHelper.devQueryByRoom(room.getId(), devs, true);
            for (DeviceInfo dev : devs) {
                // Ignored devices, and types that isTempExclude names, are left out of the
                // template.
                if (!dev.ignore && !BLEControlHelper.isTempExclude(dev.getType())) {
                    roomBean.sitelist.add(new TempInfo.RoomListBean.SiteListBean(dev));
                }
            }
            List<RoomSceneInfo> scenes = new ArrayList<>();
            StorageHelper.queryRoomSceneByRoomId(room.getId(), scenes);
            for (RoomSceneInfo scene : scenes) {
                roomBean.scenelist.add(sceneBean(scene));
            }
            siteCnt += roomBean.sitelist.size();
            // A room is kept even when its lists are empty; only the total decides the result.
            info.roomlist.add(roomBean);
        }
        // Example: two rooms with 0 and 3 sites give siteCnt 3 and the TempInfo is returned; two
        // rooms with none give the -1 result.
        if (siteCnt == 0) {
            return new BaseResult(-1, EAppUtils.getString(R.string.common_no_support_device));
        }
        return info;
    }

    private static TempInfo.RoomListBean.SceneListBean sceneBean(RoomSceneInfo scene) {
        TempInfo.RoomListBean.SceneListBean bean = new TempInfo.RoomListBean.SceneListBean();
        bean.sceneid = scene.sceneId;
        bean.name = scene.name;
        bean.orderinroom = scene.orderInRoom;
        // Each stored device-scene row becomes one entry; rows whose device BLEControlHelper no
        // longer knows are skipped.
        for (DeviceSceneInfo devScene : StorageHelper.queryDevScene(scene.sceneId)) {
            DeviceInfo dev = BLEControlHelper.getInstance().getDevById(devScene.did);
            if (dev == null) {
                continue;
            }
            // Toggle-type devices start the scene, so they are written as triggers with their key;
            // every other device is an action carrying its scene command, with sitetype fixed at
            // 0.
            if (BLEControlHelper.isToggleDevType(dev)) {
                TempInfo.RoomListBean.SceneListBean.TrigDevBean trig = new TempInfo.RoomListBean.SceneListBean.TrigDevBean();
                trig.siteid = dev.addr;
                trig.sitekind = dev.getType();
                trig.key = devScene.key;
                bean.trigdev.add(trig);
            } else {
                TempInfo.RoomListBean.SceneListBean.ActDevBean act = new TempInfo.RoomListBean.SceneListBean.ActDevBean();
                act.siteid = dev.addr;
                act.sitetype = 0;
                act.sitekind = dev.getType();
                act.cmd = devScene.command;
                bean.actdev.add(act);
            }
        }
        return bean;
    }
}
