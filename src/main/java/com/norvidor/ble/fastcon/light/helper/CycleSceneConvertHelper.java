/*
 * Rebuilds a cycle scene so that each command holds the full control payload from BLEFastconHelper
 * instead of the app's command hex. Index, name, count and the forward flag are copied unchanged.
 */
package com.norvidor.ble.fastcon.light.helper;

import cn.com.broadlink.blelight.bean.BLECycleSceneCommand;
import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;

/**
 * 循环场景集转换
 */
public class CycleSceneConvertHelper {

    /**
     * Returns null for null input. Each command becomes a new one with the same type, target id
     * and interval, whose command field is the built payload. Type 0 targets a device address,
     * type 1 a stored group and type 2 a scene, each built with the scene's forward flag.
     */
    public static BLECycleSceneInfo app2Sdk(BLECycleSceneInfo cycleSceneInfo) {

        if (cycleSceneInfo == null) {
            return null;
        }

        BLECycleSceneInfo newInfo = new BLECycleSceneInfo();

        newInfo.idx = cycleSceneInfo.idx;
        newInfo.name = cycleSceneInfo.name;
        newInfo.cnt = cycleSceneInfo.cnt;

        newInfo.forward = cycleSceneInfo.forward;

        try {
            for (BLECycleSceneCommand command : cycleSceneInfo.commands) {
                String payload = "";

                switch (command.type) {

                    case 0:
                        payload = BLEFastconHelper.getInstance().getSingleControlPayload(command.exeId, EConvertUtils.hexStr2Bytes(command.command), cycleSceneInfo.forward);

                        break;

                    case 1: {
                        FixedGroupInfo fixedGroupInfo = StorageHelper.groupQueryById(command.exeId);
                        // A group missing from storage leaves the payload empty, but the command
                        // is still added.
                        if (fixedGroupInfo != null) {
                            int devType = 0;
                            if (fixedGroupInfo.kind == 1) {
                                devType = 0xA82A;
                            } else if (fixedGroupInfo.kind == 2) {
                                devType = 0xA9EB;
                            }

                            payload = BLEFastconHelper.getInstance().getGroupControlPayload(command.exeId, devType, EConvertUtils.hexStr2Bytes(command.command), cycleSceneInfo.forward);
                        }
                        break;
                    }
                    case 2:
                        payload = BLEFastconHelper.getInstance().getScenePayload(command.exeId, cycleSceneInfo.forward);
                        break;
                }


                BLECycleSceneCommand newCommand = new BLECycleSceneCommand();
                newCommand.type = command.type;
                newCommand.exeId = command.exeId;
                newCommand.interval = command.interval;
                newCommand.command = payload;

                newInfo.commands.add(newCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return newInfo;
    }
}
