package com.norvidor.ble.fastcon.light.helper;

import cn.com.broadlink.blelight.bean.BLERoomSceneInfo;

import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;

/**
 * Converts the app's room scene into the SDK's; the room becomes the SDK group.
 */
public class SceneConvertHelper {

    public static BLERoomSceneInfo app2Sdk(RoomSceneInfo info) {
        if (info == null) {
            return null;
        }
        BLERoomSceneInfo sdk = new BLERoomSceneInfo();
        sdk.sceneId = info.sceneId;
        sdk.groupId = info.roomId;
        sdk.name = info.name;
        sdk.command = info.command;
        return sdk;
    }
}
