/*
 * Converts gateway cloud timers between the SDK form (BLEGWTimerInfo) and the app form
 * (CloudTimerBean), in both directions. The SDK time field is an underscore-separated string of
 * seconds, minute, hour, day, month, weekdays and year in UTC+8. sdk2App shifts that time to local
 * time and app2Sdk shifts it back. The cmd field is Base64 of a JSON BLEGWTimerCmdInfo, whose raw
 * field is itself Base64 of the command bytes. sdk2App decodes those bytes into a device address,
 * group id or scene id plus payload, and looks up stored devices, groups and scenes for icons and
 * rooms; app2Sdk rebuilds the bytes through BLEFastconHelper.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.broadlink.blelight.bean.BLEGWTimerCmdInfo;
import cn.com.broadlink.blelight.bean.BLEGWTimerInfo;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;
import cn.com.broadlink.blelight.util.EDateUtils;
import cn.com.broadlink.blelight.util.EEncryptUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.Calendar;
import java.util.Locale;

public class CloudTimerConvertHelper {

    /**
     * Builds an app timer from an SDK timer, or returns null for null input. A one-off timer (year
     * field not "*") gets an empty week array and is shown as disabled once its moment has passed;
     * a repeating one gets weekday numbers. Types 0, 1 and 2 fill the device, group and scene
     * fields. With no decodable cmd, the bean keeps only id, name, enable and time.
     */
    public static CloudTimerBean sdk2App(BLEGWTimerInfo bleGWTimerInfo) {

        if (bleGWTimerInfo == null) {
            return null;
        }

        CloudTimerBean cloudTimerBean = new CloudTimerBean();

        cloudTimerBean.id = bleGWTimerInfo.id;
        cloudTimerBean.name = bleGWTimerInfo.name;
        cloudTimerBean.enable = bleGWTimerInfo.en == 1;

        String timeStr = bleGWTimerInfo.time;

        // Indexes used below are 1 minute, 2 hour, 3 day, 4 month, 5 weekdays and 6 year, the
        // order app2Sdk writes them in.
        String[] splits = timeStr.split("_");

        Calendar calendar = Calendar.getInstance();
        // Offsets are read before the hour is changed, so they belong to today's date in the
        // default zone.
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splits[2]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(splits[1]));

        // Timer time is stored in UTC+8, convert it to local time
        calendar.add(Calendar.HOUR_OF_DAY, -8);
        // Example in a UTC+2 zone with no DST: stored 12:00, minus 8 hours, plus 2 hours, gives
        // 06:00 local.
        calendar.add(Calendar.MILLISECOND, zoneOffset + dstOffset);

        cloudTimerBean.hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The minute is shifted together with the hour.
        cloudTimerBean.min = calendar.get(Calendar.MINUTE);

        if (!splits[6].equals("*")) {

            cloudTimerBean.week = new int[]{};

            String year = splits[6];
            String month = splits[4];
            String day = splits[3];

            String hour = splits[2];
            String min = splits[1];

            String timeStr2 = String.format(Locale.ENGLISH, "%s-%s-%s %s:%s", year, month, day, hour, min);

            long time = EDateUtils.strToDate(timeStr2, "yyyy-MM-dd HH:mm").getTime();

            // 28800000 ms is eight hours, so the absolute moment gets the same UTC+8-to-local
            // shift as the hour above.
            long compareTime = time + zoneOffset + dstOffset - 28800000L;

            long curTime = System.currentTimeMillis();

            // Only turns enable off, never on, so a one-off timer whose moment has passed is
            // reported as disabled.
            if (cloudTimerBean.enable && curTime > compareTime) {
                cloudTimerBean.enable = false;
            }

        } else {
            String weekStr = splits[5];
            // "*" means every day and becomes all seven numbers 0 to 6, which app2Sdk turns back
            // into "*".
            if (weekStr.equals("*")) {
                cloudTimerBean.week = new int[]{0, 1, 2, 3, 4, 5, 6};
            } else {
                String[] weekSplits = weekStr.split(",");
                cloudTimerBean.week = new int[weekSplits.length];
                for (int i = 0; i < weekSplits.length; i++) {
                    cloudTimerBean.week[i] = Integer.parseInt(weekSplits[i]);
                }
            }
        }


        String cmd = bleGWTimerInfo.cmd;

        String decode = EEncryptUtils.base64Decode(cmd);

        // cmd is decoded in two layers: Base64 to JSON here, then the raw field from Base64 to
        // bytes below.
        BLEGWTimerCmdInfo cmdInfo = JSON.parseObject(decode, BLEGWTimerCmdInfo.class);

        if (cmdInfo != null) {

            cloudTimerBean.type = cmdInfo.type;

            if (!TextUtils.isEmpty(cmdInfo.raw)) {
                byte[] rawCmdBodyBytes = Base64.decode(cmdInfo.raw, Base64.NO_WRAP);

                // At least six bytes are needed because byte 5 is read for every type; shorter
                // data only logs a warning and leaves the target fields unset.
                if (rawCmdBodyBytes != null && rawCmdBodyBytes.length > 5) {

                    // The low nibble of byte 0 holds the high bits of the device address. Byte 4
                    // packs the command kind in its low nibble and a payload length in its high
                    // nibble.
                    int addrHigh = (rawCmdBodyBytes[0] & 0xFF) & 0x0F;
                    int cmdKind = (rawCmdBodyBytes[4] & 0xFF) & 0x0F;
                    int len = (((rawCmdBodyBytes[4] & 0xFF) >> 4) & 0x0F);

                    switch (cloudTimerBean.type) {

                        case 0:
                            // Only command kind 0x02 is decoded as a single-device command; other
                            // kinds leave address and payload unset but are still logged.
                            if (cmdKind == 0x02) {

                                // For example, addrHigh = 1 and byte 5 = 0x23 give address 0x123 (291).
                                cloudTimerBean.devAddr = addrHigh * 256 + (rawCmdBodyBytes[5] & 0xFF);

                                // Hex characters 12 up to len*2+10 are bytes 6 to len+4; with len
                                // 3 this is substring(12, 16), which is bytes 6 and 7.
                                cloudTimerBean.payload = EConvertUtils.bytes2HexStr(rawCmdBodyBytes).substring(12, len * 2 + 10);

                                // Icon, device type and room are filled only when the address
                                // belongs to a locally known device.
                                DeviceInfo devByAddr = BLEControlHelper.getInstance().getDevByAddr(cloudTimerBean.devAddr);

                                if (devByAddr != null) {

                                    cloudTimerBean.icon = devByAddr.parseIcon();
                                    cloudTimerBean.devType = devByAddr.getType();
                                    cloudTimerBean.roomId = devByAddr.roomId;
                                }
                            }
                            ELogUtils.i("jyq_cloud_timer", String.format("singleCtrl---> addr[%d], payload[%s], rawCmd[%s]",
                                    cloudTimerBean.devAddr, cloudTimerBean.payload, EConvertUtils.bytes2HexStr(rawCmdBodyBytes)));
                            break;
                        case 1:

                            if (cmdKind == 0x03) {

                                // The device type is little-endian in bytes 5 and 6; for example,
                                // 0x2A then 0xA8 gives 0xA82A.
                                int groupDevType = (rawCmdBodyBytes[5] & 0xFF) + (rawCmdBodyBytes[6] & 0xFF) * 256;

                                cloudTimerBean.groupId = (rawCmdBodyBytes[7] & 0xFF);

                                FixedGroupInfo fixedGroupInfo = StorageHelper.groupQueryById(cloudTimerBean.groupId);

                                // When the plain id in byte 7 is not stored, it is retried in an
                                // offset range chosen by device type: 256 up for 0xA82A and 512 up
                                // for 0xA9EB. For example, byte 7 = 5 with type 0xA82A looks up
                                // group 261.
                                if (fixedGroupInfo == null) {
                                    if (groupDevType == 0xA82A) {
                                        cloudTimerBean.groupId = (rawCmdBodyBytes[7] & 0xFF) + 256;
                                        fixedGroupInfo = StorageHelper.groupQueryById(cloudTimerBean.groupId);
                                    } else if (groupDevType == 0xA9EB) {
                                        cloudTimerBean.groupId = (rawCmdBodyBytes[7] & 0xFF) + 512;
                                        fixedGroupInfo = StorageHelper.groupQueryById(cloudTimerBean.groupId);
                                    }
                                }

                                // Payload, room and kind are set only for a known group. The group
                                // payload starts at hex character 16 (byte 8), after the type and
                                // id bytes.
                                if (fixedGroupInfo != null) {

                                    cloudTimerBean.roomId = fixedGroupInfo.roomId;

                                    cloudTimerBean.payload = EConvertUtils.bytes2HexStr(rawCmdBodyBytes).substring(16, len * 2 + 10);

                                    cloudTimerBean.groupKind = fixedGroupInfo.kind;
                                    // These kind-to-type pairs match the ones app2Sdk uses to
                                    // rebuild the group command.
                                    if (fixedGroupInfo.kind == 1) {
                                        cloudTimerBean.devType = 0xA82A;
                                        cloudTimerBean.icon = R.mipmap.icon_device_cluster_light;
                                    } else if (fixedGroupInfo.kind == 2) {
                                        cloudTimerBean.devType = 0xA9EB;
                                        cloudTimerBean.icon = R.mipmap.icon_device_cluster_curtains;
                                    }
                                }
                            }

                            ELogUtils.i("jyq_cloud_timer", String.format("groupCtrl---> fixGroupId[%d], rawCmd[%s]", cloudTimerBean.groupId, EConvertUtils.bytes2HexStr(rawCmdBodyBytes)));
                            break;
                        case 2:

                            if (cmdKind == 0x0B) {

                                // The scene id is a 24-bit big-endian number in bytes 5 to 7; for
                                // example, 00 01 02 gives 258.
                                int sceneId = ((rawCmdBodyBytes[5] & 0xFF) << 16) + ((rawCmdBodyBytes[6] & 0xFF) << 8) + (rawCmdBodyBytes[7] & 0xFF);

                                RoomSceneInfo defSceneInfo = StorageHelper.queryRoomSceneById(sceneId);
                                // The id is kept even when the scene is not stored locally, so
                                // app2Sdk can still rebuild the command; icon and room stay unset.
                                if (defSceneInfo != null) {
                                    cloudTimerBean.sceneId = sceneId;
                                    cloudTimerBean.icon = EAppUtils.getMipmapResId(defSceneInfo.image);
                                    cloudTimerBean.roomId = defSceneInfo.roomId;
                                } else {
                                    cloudTimerBean.sceneId = sceneId;
                                }
                            }

                            ELogUtils.i("jyq_cloud_timer", String.format("scene---> sceneId[%d], rawCmd[%s]", cloudTimerBean.sceneId, EConvertUtils.bytes2HexStr(rawCmdBodyBytes)));

                            break;
                    }
                } else {
                    ELogUtils.w("jyq_cloud_timer", String.format("cmd parse fail, rawCmd[%s], cmdInfo[%s]", EConvertUtils.bytes2HexStr(rawCmdBodyBytes), decode));
                }
            }
        }


        return cloudTimerBean;
    }


    /**
     * Builds an SDK timer from an app timer, or returns null for null input. A timer with no
     * weekdays is written as a one-off carrying the date of its next occurrence; seven weekdays
     * become "*"; any other list is written comma-separated. The command bytes come from
     * BLEFastconHelper according to type and are wrapped in Base64, then JSON, then Base64 again,
     * the reverse of sdk2App.
     */
    public static BLEGWTimerInfo app2Sdk(CloudTimerBean cloudTimerBean) {

        if (cloudTimerBean == null) {
            return null;
        }

        BLEGWTimerInfo bleGWTimerInfo = new BLEGWTimerInfo();

        bleGWTimerInfo.id = cloudTimerBean.id;
        bleGWTimerInfo.name = cloudTimerBean.name;

        bleGWTimerInfo.en = cloudTimerBean.enable ? 1 : 0;

        Calendar calendar = Calendar.getInstance();  //得到日历
        int nowMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int timerMinutes = cloudTimerBean.hour * 60 + cloudTimerBean.min;
        // If the time of day has already passed today, the date moves to tomorrow so a one-off
        // timer is not set in the past; equal minutes stay on today.
        if (nowMinutes > timerMinutes) {
            calendar.add(Calendar.DATE, 1);
            //calendar为明天
        }

        // Offsets are read after any day change, so they belong to the date the timer runs.
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);

        // Convert local time to UTC+8 for storage
        calendar.set(Calendar.HOUR_OF_DAY, cloudTimerBean.hour);
        calendar.set(Calendar.MINUTE, cloudTimerBean.min);
        calendar.add(Calendar.HOUR_OF_DAY, 8);
        // Example in a UTC+2 zone with no DST: local 06:00, plus 8 hours, minus 2 hours, gives
        // 12:00. A shift across midnight also changes the day, month and year read below.
        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DATE);

        // A null or empty week means one-off, the only form that carries day, month and year;
        // sdk2App reads the year field to tell the forms apart.
        if (cloudTimerBean.week == null || cloudTimerBean.week.length == 0) {
            bleGWTimerInfo.time = String.format(Locale.ENGLISH, "00_%02d_%02d_%02d_%02d_*_%04d", m, h, day, month, year);
        } else if (cloudTimerBean.week.length == 7) { // A week
            bleGWTimerInfo.time = String.format(Locale.ENGLISH, "00_%02d_%02d_*_*_*_*", m, h);
        } else {
            StringBuilder weekStrBuilder = new StringBuilder();

            for (int i = 0; i < cloudTimerBean.week.length; i++) {
                if (i != 0) {
                    weekStrBuilder.append(",");
                }
                weekStrBuilder.append(cloudTimerBean.week[i]);
            }

            // Example: week {1, 3, 5} at 12:00 gives 00_00_12_*_*_1,3,5_*.
            bleGWTimerInfo.time = String.format(Locale.ENGLISH, "00_%02d_%02d_*_*_%s_*", m, h, weekStrBuilder.toString());
        }

        ELogUtils.i("jyq_cloud_timer", String.format("time---> %s", bleGWTimerInfo.time));

        BLEGWTimerCmdInfo cmdInfo = new BLEGWTimerCmdInfo();
        cmdInfo.type = cloudTimerBean.type;
        String payload = "";
        switch (cmdInfo.type) {
            case 0:
                payload = BLEFastconHelper.getInstance().getSingleControlPayload(cloudTimerBean.devAddr, EConvertUtils.hexStr2Bytes(cloudTimerBean.payload));
                break;

            case 1: {

                // Kind 1 maps to 0xA82A and kind 2 to 0xA9EB; any other kind passes 0.
                int groupDevType = 0;
                if (cloudTimerBean.groupKind == 1) {
                    groupDevType = 0xA82A;
                } else if (cloudTimerBean.groupKind == 2) {
                    groupDevType = 0xA9EB;
                }

                payload = BLEFastconHelper.getInstance().getGroupControlPayload(cloudTimerBean.groupId, groupDevType, EConvertUtils.hexStr2Bytes(cloudTimerBean.payload));
                break;
            }
            case 2:
                payload = BLEFastconHelper.getInstance().getScenePayload(cloudTimerBean.sceneId);
                break;
        }

        // The helper returns a hex string, which is converted to bytes and Base64-encoded into
        // raw. The whole cmdInfo is then serialised to JSON and Base64-encoded again.
        cmdInfo.raw = EEncryptUtils.base64Encode(EConvertUtils.hexStr2Bytes(payload));

        bleGWTimerInfo.cmd = EEncryptUtils.base64Encode(JSON.toJSONString(cmdInfo));

        return bleGWTimerInfo;
    }
}
