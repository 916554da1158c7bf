/*
 * Converts an automation rule between the app's model (IftttInfo) and the gateway cloud's linkage
 * format (LinkagesBean), in both directions. app2Cloud reads the stored gateway did token and
 * copies the rule's identity fields. It then maps entries of condition_optional into
 * conditionsinfo, entries of condition into trigger events, and actions into a flat list in which
 * each device or scene command may be followed by a timeDelay entry. cloud2App reverses this: it
 * base64-decodes each control payload to recover a device address or scene id, looks up local
 * records through StorageHelper, and folds a following timeDelay entry into the preceding action.
 * Weekdays travel in both directions as a string of 1-based digits.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.helper;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.helper.GatewayRemoteCtrlHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionDevBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionSceneBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttBaseAction;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttBaseCondition;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionSensorStateBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeSpanBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.LocationBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.MatchCountryProvinceInfo;
import com.norvidor.ble.fastcon.light.ui.push.bean.LinkagesBean;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Only static converters with no fields; both methods read local storage through StorageHelper, so
 * results depend on what devices, scenes and gateway token are saved.
 */
public class BLIftttConvertHelper {

    /**
     * Returns null when the rule is null or no gateway did token is stored; otherwise it returns a
     * bean even if every list in it is empty. The gateway did serves both as family id and as
     * gateway id of every sensor entry.
     */
    public static LinkagesBean app2Cloud(IftttInfo iftttInfo) {
        // The token is read before the null check on iftttInfo, so storage is accessed even for
        // null input.
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (iftttInfo == null || didTokenBean == null) {
            return null;
        }
        // info
        LinkagesBean linkagesBean = new LinkagesBean();
        // The cloud side holds enable as an integer, 1 or 0; cloud2App treats any nonzero value as
        // enabled.
        linkagesBean.enable = (iftttInfo.enable) ? 1 : 0;
        linkagesBean.ruleid = iftttInfo.id;
        linkagesBean.rulename = iftttInfo.name;
        linkagesBean.familyid = didTokenBean.did;

        // The room travels as a JSON string under the key roomid, which cloud2App parses back with
        // the same key.
        JSONObject roomInfo = new JSONObject();
        roomInfo.put("roomid", iftttInfo.roomId);

        linkagesBean.locationinfo = roomInfo.toJSONString();
        // The loops below add directly to lists inside these nested objects, so both objects must
        // exist before any condition is mapped.
        linkagesBean.characteristicinfo = new LinkagesBean.CharacteristicinfoBean();
        linkagesBean.characteristicinfo.conditionsinfo = new LinkagesBean.CharacteristicinfoBean.ConditionsinfoBean();

        // condition
        //  - timeSpan
        //  - sensor
        if (iftttInfo.condition_optional != null) {
            // Time spans go to conditionsinfo.datetime and sensor states to
            // conditionsinfo.property; other condition types are skipped.
            for (IftttBaseCondition iftttBaseCondition : iftttInfo.condition_optional) {
                if (iftttBaseCondition instanceof IftttConditionTimeSpanBean) {
                    LinkagesBean.CharacteristicinfoBean.DateTimeBean dateTimeBean
                            = new LinkagesBean.CharacteristicinfoBean.DateTimeBean();
                    linkagesBean.characteristicinfo.conditionsinfo.datetime.add(dateTimeBean);
                    IftttConditionTimeSpanBean bean = (IftttConditionTimeSpanBean) iftttBaseCondition;
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale. Example:
                    // hourStart 8, minStart 5, hourEnd 22, minEnd 30 gives "08:05:00-22:30:00",
                    // the layout cloud2App splits back apart.
                    dateTimeBean.validperiod.add(
                            String.format(Locale.ENGLISH, "%02d:%02d:00-%02d:%02d:00", bean.hourStart, bean.minStart, bean.hourEnd, bean.minEnd));
                    // Local dates are milliseconds; the cloud gets seconds cast to int, and
                    // cloud2App multiplies by 1000L, so any sub-second part is lost on a round
                    // trip.
                    dateTimeBean.validtime.add((int) (bean.dateStart / 1000));
                    dateTimeBean.validtime.add((int) (bean.dateEnd / 1000));
                    StringBuilder stringBuilder = new StringBuilder();
                    if (bean.week != null) {
                        for (int i : bean.week) {
                            // Local weekdays are 0-based and become one 1-based digit each: week
                            // {0,2,6} becomes "137". cloud2App subtracts 49, the code of '1', from
                            // each character, so each index must stay below 9 to remain a single
                            // digit.
                            stringBuilder.append(i + 1);
                        }
                    }
                    dateTimeBean.weekdays = stringBuilder.toString();
                }

                // Unlike the trigger branch below, this copy sets no keeptime, and cloud2App reads
                // none back for these entries.
                if (iftttBaseCondition instanceof IftttConditionSensorStateBean) {
                    // property condition
                    LinkagesBean.CharacteristicinfoBean.EventsBean propertyBean
                            = new LinkagesBean.CharacteristicinfoBean.EventsBean();
                    linkagesBean.characteristicinfo.conditionsinfo.property.add(propertyBean);
                    IftttConditionSensorStateBean sensorStateBean = (IftttConditionSensorStateBean) iftttBaseCondition;
                    propertyBean.dev_name = sensorStateBean.dName;
                    propertyBean.ref_value_name = sensorStateBean.desc;
                    propertyBean.ikey = sensorStateBean.ikey;
                    propertyBean.gatewayid = didTokenBean.did;
                    propertyBean.ref_value = sensorStateBean.cmd;
                    propertyBean.pid = sensorStateBean.pid;
                    propertyBean.idev_did = sensorStateBean.did;
                }
            }
        }


        // event
        //  - sensor
        //  - time
        if (iftttInfo.condition != null) {
            // Trigger entries become characteristicinfo.events: sensor states, clock times, or
            // sun-state times.
            for (IftttBaseCondition iftttBaseCondition : iftttInfo.condition) {

                if (iftttBaseCondition instanceof IftttConditionSensorStateBean) {
                    // property condition
                    LinkagesBean.CharacteristicinfoBean.EventsBean propertyBean
                            = new LinkagesBean.CharacteristicinfoBean.EventsBean();
                    linkagesBean.characteristicinfo.events.add(propertyBean);
                    IftttConditionSensorStateBean sensorStateBean = (IftttConditionSensorStateBean) iftttBaseCondition;
                    propertyBean.dev_name = sensorStateBean.dName;
                    propertyBean.ref_value_name = sensorStateBean.desc;
                    propertyBean.ikey = sensorStateBean.ikey;
                    propertyBean.gatewayid = didTokenBean.did;
                    propertyBean.ref_value = sensorStateBean.cmd;
                    propertyBean.pid = sensorStateBean.pid;
                    propertyBean.idev_did = sensorStateBean.did;
                    // The trigger's delay is carried as keeptime and restored from keeptime in
                    // cloud2App.
                    propertyBean.keeptime = sensorStateBean.delay;
                } else if (iftttBaseCondition instanceof IftttConditionTimeBean) {
                    // time condition
                    LinkagesBean.CharacteristicinfoBean.EventsBean timeBean
                            = new LinkagesBean.CharacteristicinfoBean.EventsBean();
                    linkagesBean.characteristicinfo.events.add(timeBean);
                    IftttConditionTimeBean iftttConditionTimeBean = (IftttConditionTimeBean) iftttBaseCondition;

                    // Type 0 is a clock time; 1 and 2 are sun-state times. The EventsBean is
                    // already added above, so any other type leaves an entry with only default
                    // fields.
                    switch (iftttConditionTimeBean.type) {
                        case 0:
                            timeBean.type = 1;
                            timeBean.trend_type = 5;
                            LinkagesBean.CharacteristicinfoBean.EventTimeBean eventTimeBean
                                    = new LinkagesBean.CharacteristicinfoBean.EventTimeBean();
                            // timer_set.type is 2 when at least one weekday is chosen, else 0.
                            // Example: week {1,3} gives type 2 and weekdays "24"; an empty or null
                            // week gives type 0 and "".
                            eventTimeBean.timer_set.type = iftttConditionTimeBean.week != null && iftttConditionTimeBean.week.length != 0 ? 2 : 0;
                            StringBuilder stringBuilder = new StringBuilder();
                            if (iftttConditionTimeBean.week != null) {
                                for (int i : iftttConditionTimeBean.week) {
                                    stringBuilder.append(i + 1);
                                }
                            }
                            eventTimeBean.timer_set.timer.weekdays = stringBuilder.toString();

                            // The hour and minute, with 0 seconds, become millis through
                            // EDateUtils and are formatted with this pattern. cloud2App reads only
                            // the hour and minute back from that string.
                            long timeMillis = EDateUtils.dateToMillis(iftttConditionTimeBean.hour, iftttConditionTimeBean.min, 0);
                            eventTimeBean.timer_set.timer.time = EDateUtils.getStringByFormat(timeMillis, "yyyy-MM-dd'T'HH:mm:ss");
                            eventTimeBean.timer_set.timer.zoneinfo = iftttConditionTimeBean.zoneinfo;
                            // event_set holds the timer as an embedded JSON string, not a nested
                            // object; cloud2App parses it back into EventTimeBean.
                            timeBean.event_set = JSON.toJSONString(eventTimeBean);
                            break;
                        case 1:
                        case 2:
                            timeBean.type = 2;
                            timeBean.trend_type = 4;
                            timeBean.ikey = "sunstate";
                            // The local type, 1 or 2, is stored as ref_value; cloud2App restores
                            // the type from it.
                            timeBean.ref_value = iftttConditionTimeBean.type;
                            LinkagesBean.CharacteristicinfoBean.EventLocateBean eventLocateBean
                                    = new LinkagesBean.CharacteristicinfoBean.EventLocateBean();
                            // Only the location codes are sent. cloud2App rebuilds the displayed
                            // LocationBean from them through CountryContentProvider.
                            eventLocateBean.locate.countrycode = iftttConditionTimeBean.countryCode;
                            eventLocateBean.locate.provincecode = iftttConditionTimeBean.provinceCode;
                            eventLocateBean.locate.citycode = iftttConditionTimeBean.cityCode;

                            timeBean.event_set = JSON.toJSONString(eventLocateBean);
                            break;
                    }
                }
            }
        }

        // action
        //  - devCtrl
        //  - scene
        //  - delay
        if (iftttInfo.action != null) {

            // Actions are written in list order, so a timeDelay entry sits directly after the
            // command it belongs to, which is the pairing cloud2App relies on.
            for (IftttBaseAction iftttBaseAction : iftttInfo.action) {
                if (iftttBaseAction instanceof IftttActionDevBean) {
                    LinkagesBean.ActionsBean actionsBean = new LinkagesBean.ActionsBean();
                    LinkagesBean.ActionsBean actionDelay = new LinkagesBean.ActionsBean();

                    IftttActionDevBean bean = (IftttActionDevBean) iftttBaseAction;
                    // A device action is dropped entirely, delay included, when no local
                    // DeviceInfo matches its did, because its payload needs the device address.
                    DeviceInfo deviceInfo = StorageHelper.devQueryById(bean.did);
                    if (deviceInfo == null) {
                        continue;
                    }

                    linkagesBean.actions.add(actionsBean);
                    actionsBean.type = "openDevControl";
                    // The hex command is wrapped into a single-device Fastcon payload for the
                    // device address, then into a gateway remote payload. The resulting data is
                    // what cloud2App parses as GatewayRemoteCtrlHelper.Payload.
                    String payloadOrigin = BLEFastconHelper.getInstance().getSingleControlPayload(deviceInfo.addr, EConvertUtils.hexStr2Bytes(bean.cmd));
                    actionsBean.data = BLEFastconHelper.getInstance().getRemotePayload(payloadOrigin);

                    // A device action gets a timeDelay entry only when the rule holds more than
                    // one action, counted over the whole list including dropped ones. Scene
                    // actions below always get one. cloud2App treats the delay entry as optional,
                    // so both layouts read back.
                    if (iftttInfo.action.size() > 1) {
                        actionDelay.type = "timeDelay";
                        actionDelay.data = JSON.toJSONString(
                                new LinkagesBean.ActionDelayBean(bean.delay)
                        );
                        linkagesBean.actions.add(actionDelay);
                    }
                } else if (iftttBaseAction instanceof IftttActionSceneBean) {
                    LinkagesBean.ActionsBean actionsBean = new LinkagesBean.ActionsBean();
                    LinkagesBean.ActionsBean actionDelay = new LinkagesBean.ActionsBean();
                    IftttActionSceneBean bean = (IftttActionSceneBean) iftttBaseAction;

                    linkagesBean.actions.add(actionsBean);
                    actionsBean.type = "openDevControl";
                    // The scene command is built from the scene id alone; cloud2App recovers that
                    // id from bytes 5 to 7 after the header.
                    String payloadOrigin = BLEFastconHelper.getInstance().getScenePayload(bean.sceneId);
                    actionsBean.data = BLEFastconHelper.getInstance().getRemotePayload(payloadOrigin);

                    actionDelay.type = "timeDelay";
                    actionDelay.data = JSON.toJSONString(
                            new LinkagesBean.ActionDelayBean(bean.delay)
                    );
                    linkagesBean.actions.add(actionDelay);
                }
            }
        }

        return linkagesBean;
    }

    /**
     * Returns null only for null input. Any exception is caught and printed, and the partly filled
     * IftttInfo is returned. Actions are parsed first, then time spans, property conditions and
     * events, so a failure skips everything after the failing step.
     */
    public static IftttInfo cloud2App(LinkagesBean bean) {
        if (bean == null) return null;
        IftttInfo iftttInfo = new IftttInfo();
        iftttInfo.enable = (bean.enable != 0);
        iftttInfo.id = bean.ruleid;
        iftttInfo.name = bean.rulename;
        try {
            //room
            JSONObject roomJson = JSON.parseObject(bean.locationinfo);
            if (roomJson != null) {
                // Without locationinfo, parseObject yields no object and the room id keeps its
                // default.
                iftttInfo.roomId = roomJson.getInteger("roomid");
            }

            // action
            for (int i = 0; i < bean.actions.size(); i++) {
                LinkagesBean.ActionsBean actionsBean = bean.actions.get(i);
                // Only openDevControl entries start an action; a timeDelay entry that no command
                // consumed, or any other type, is passed over.
                if ("openDevControl".equalsIgnoreCase(actionsBean.type)) {
                    GatewayRemoteCtrlHelper.Payload payload = JSON.parseObject(actionsBean.data, GatewayRemoteCtrlHelper.Payload.class);
                    byte[] origin = EEncryptUtils.base64DecodeByte(payload.directive.payload.data);
                    // A decoded payload of 17 bytes or fewer is logged as hex and skipped. With 18
                    // bytes, six remain after the header, enough to read index 5.
                    if (origin == null || (origin.length <= 17)) {
                        ELogUtils.w("jyq_ifttt", String.format("action cmd parse fail, rawCmd[%s]", EConvertUtils.bytes2HexStr(origin)));
                        continue;
                    }
                    // skip the 12-byte header; high nibble of byte 4 is the payload length, low nibble the command
                    byte[] cmdArray = Arrays.copyOfRange(origin, 12, origin.length);
                    // The low nibble of the first byte after the header supplies the high part of
                    // the device address.
                    int pre = (int) (cmdArray[0] & 0x0f);
                    int payloadLen = (int) ((cmdArray[4] >> 4) & 0x0F);
                    int cmd = (int) (cmdArray[4] & 0x0F);
                    if (cmd == 0x02) {
                        IftttActionDevBean actionDevBean = new IftttActionDevBean();
                        // The address is byte 5, unsigned, plus 256 times pre. Example: pre 1 and
                        // byte 0x2A give 42 + 256 = 298. If no device has that address the action
                        // is skipped, and a following timeDelay entry is then passed over on the
                        // next turn.
                        DeviceInfo deviceInfo = StorageHelper.devQueryByAddr((int) ((0xFF & cmdArray[5])) + 256 * pre);
                        if (deviceInfo == null) {
                            continue;
                        }
                        actionDevBean.did = deviceInfo.did;
                        actionDevBean.type = deviceInfo.getType();
                        actionDevBean.dName = deviceInfo.name;
                        actionDevBean.roomId = deviceInfo.roomId;
                        // Ids are generated from the current time rather than read from the cloud.
                        actionDevBean.id = System.currentTimeMillis();
                        // The hex string has two characters per byte, so index 12 is byte 6.
                        // Example: payloadLen 5 gives substring(12, 20), bytes 6 through 9 of
                        // cmdArray.
                        actionDevBean.cmd = EConvertUtils.bytes2HexStr(cmdArray).substring(12, 10 + payloadLen * 2);
                        actionDevBean.desc = BLEControlHelper.parseDesc(actionDevBean.type, actionDevBean.cmd);

                        // If the next entry is a timeDelay, its delaysecond becomes this action's
                        // delay and i skips it. A delay entry whose data parses to null is still
                        // consumed, leaving the delay at its default.
                        if (i + 1 < bean.actions.size()) {
                            LinkagesBean.ActionsBean actionsBean1 = bean.actions.get(i + 1);
                            if ("timeDelay".equalsIgnoreCase(actionsBean1.type)) {
                                LinkagesBean.ActionDelayBean actionDelayBean = JSON.parseObject(actionsBean1.data, LinkagesBean.ActionDelayBean.class);
                                if (actionDelayBean != null) {
                                    actionDevBean.delay = actionDelayBean.delaysecond;
                                }
                                i += 1;
                            }
                        }
                        iftttInfo.action.add(actionDevBean);
                    } else if (cmd == 0x0b) { //scene
                        IftttActionSceneBean actionSceneBean = new IftttActionSceneBean();
                        // The scene id is big-endian over bytes 5 to 7. Example: 0x01, 0x02, 0x03
                        // give 65536 + 512 + 3 = 66051.
                        actionSceneBean.sceneId = ((cmdArray[5] & 0xff) << 16) + ((cmdArray[6] & 0xff) << 8) + (cmdArray[7] & 0xff);
                        actionSceneBean.id = System.currentTimeMillis();
                        // Unlike device actions, a scene action is kept even without a local scene
                        // record; its roomId and desc then keep their defaults.
                        RoomSceneInfo scene = StorageHelper.queryRoomSceneById(actionSceneBean.sceneId);
                        if (scene != null) {
                            actionSceneBean.roomId = scene.roomId;
                            actionSceneBean.desc = scene.name;
                        }
                        if (i + 1 < bean.actions.size()) {
                            LinkagesBean.ActionsBean actionsBean1 = bean.actions.get(i + 1);
                            if ("timeDelay".equalsIgnoreCase(actionsBean1.type)) {
                                LinkagesBean.ActionDelayBean actionDelayBean = JSON.parseObject(actionsBean1.data, LinkagesBean.ActionDelayBean.class);
                                if (actionDelayBean != null) {
                                    actionSceneBean.delay = actionDelayBean.delaysecond;
                                }
                                i += 1;
                            }
                        }
                        iftttInfo.action.add(actionSceneBean);
                    }
                }
            }


            //condition
            // timeSpan
            if (bean.characteristicinfo.conditionsinfo.datetime != null) {
                for (LinkagesBean.CharacteristicinfoBean.DateTimeBean dateTimeBean : bean.characteristicinfo.conditionsinfo.datetime) {
                    IftttConditionTimeSpanBean timeSpanBean = new IftttConditionTimeSpanBean();
                    timeSpanBean.id = System.currentTimeMillis();
                    // Only the first validperiod entry is read. "08:05:00-22:30:00" becomes
                    // "08:05:00:22:30:00", which splits into six parts; indices 0 and 1 are the
                    // start hour and minute, and 3 and 4 the end hour and minute.
                    String[] s = dateTimeBean.validperiod.get(0).trim().replace("-", ":").split(":");
                    timeSpanBean.hourStart = Integer.parseInt(s[0]);
                    timeSpanBean.minStart = Integer.parseInt(s[1]);
                    timeSpanBean.hourEnd = Integer.parseInt(s[3]);
                    timeSpanBean.minEnd = Integer.parseInt(s[4]);
                    timeSpanBean.dateStart = dateTimeBean.validtime.get(0) * 1000L;
                    timeSpanBean.dateEnd = dateTimeBean.validtime.get(1) * 1000L;
                    // Each weekday digit goes back to a 0-based index by subtracting 49, the code
                    // of '1': "137" becomes {0,2,6}.
                    byte[] weeks = dateTimeBean.weekdays.getBytes(StandardCharsets.UTF_8);
                    timeSpanBean.week = new int[weeks.length];
                    for (int i = 0; i < weeks.length; i++) {
                        timeSpanBean.week[i] = weeks[i] - 49;
                    }
                    iftttInfo.condition_optional.add(timeSpanBean);
                }
            }
            if (bean.characteristicinfo.conditionsinfo.property != null) {
                // Property conditions are restored as sensor states without a delay, matching
                // app2Cloud, which sends no keeptime for them.
                for (LinkagesBean.CharacteristicinfoBean.EventsBean eventsBean : bean.characteristicinfo.conditionsinfo.property) {
                    IftttConditionSensorStateBean sensorStateBean = new IftttConditionSensorStateBean();
                    sensorStateBean.id = System.currentTimeMillis();
                    sensorStateBean.dName = eventsBean.dev_name;
                    sensorStateBean.desc = eventsBean.ref_value_name;
                    sensorStateBean.ikey = eventsBean.ikey;
                    sensorStateBean.cmd = eventsBean.ref_value;
                    sensorStateBean.pid = eventsBean.pid;
                    sensorStateBean.did = eventsBean.idev_did;
                    iftttInfo.condition_optional.add(sensorStateBean);
                }
            }

            // event
            if (bean.characteristicinfo.events != null) {
                for (LinkagesBean.CharacteristicinfoBean.EventsBean eventsBean : bean.characteristicinfo.events) {
                    // Event type 1 is a clock time, 2 a sun-state time and 0 a sensor state;
                    // events of any other type are ignored.
                    if (eventsBean.type == 1) {
                        IftttConditionTimeBean iftttConditionTimeBean = new IftttConditionTimeBean();
                        iftttConditionTimeBean.id = System.currentTimeMillis();
                        iftttConditionTimeBean.type = 0;
                        LinkagesBean.CharacteristicinfoBean.EventTimeBean timeBean
                                = JSON.parseObject(eventsBean.event_set, LinkagesBean.CharacteristicinfoBean.EventTimeBean.class);
                        // The hour and minute are read back from the timer string written by
                        // app2Cloud; the date part and seconds are ignored.
                        Date dateStart = EDateUtils.strToDate(timeBean.timer_set.timer.time, "yyyy-MM-dd'T'HH:mm:ss");
                        iftttConditionTimeBean.hour = dateStart.getHours();
                        iftttConditionTimeBean.min = dateStart.getMinutes();
                        iftttConditionTimeBean.zoneinfo = timeBean.timer_set.timer.zoneinfo;
                        // A missing weekday string leaves week unset instead of failing, so a
                        // timer without days still converts.
                        if (timeBean.timer_set.timer.weekdays != null) {
                            byte[] weeks = timeBean.timer_set.timer.weekdays.getBytes(StandardCharsets.UTF_8);
                            iftttConditionTimeBean.week = new int[weeks.length];
                            for (int i = 0; i < weeks.length; i++) {
                                iftttConditionTimeBean.week[i] = weeks[i] - 49;
                            }
                        }

                        iftttInfo.condition.add(iftttConditionTimeBean);
                    } else if (eventsBean.type == 2) {
                        IftttConditionTimeBean iftttConditionTimeBean = new IftttConditionTimeBean();
                        iftttConditionTimeBean.id = System.currentTimeMillis();
                        // The stored ref_value, 1 or 2, becomes the local type, mirroring
                        // app2Cloud.
                        iftttConditionTimeBean.type = eventsBean.ref_value;
                        LinkagesBean.CharacteristicinfoBean.EventLocateBean eventLocateBean
                                = JSON.parseObject(eventsBean.event_set, LinkagesBean.CharacteristicinfoBean.EventLocateBean.class);
                        if (eventLocateBean != null) {
                            iftttConditionTimeBean.cityCode = eventLocateBean.locate.citycode;
                            iftttConditionTimeBean.provinceCode = eventLocateBean.locate.provincecode;
                            iftttConditionTimeBean.countryCode = eventLocateBean.locate.countrycode;
                            // The codes are resolved to country, province and city records; when
                            // no match is found, locationBean stays unset while the codes are
                            // still kept.
                            MatchCountryProvinceInfo info = CountryContentProvider.getInstance()
                                    .findCountryInfoByCode(iftttConditionTimeBean.countryCode, iftttConditionTimeBean.provinceCode, iftttConditionTimeBean.cityCode);
                            if (info != null) {
                                iftttConditionTimeBean.locationBean = new LocationBean(
                                        info.getCountryInfo(), info.getProvincesInfo(), info.getCityInfo()
                                );
                            }
                        }

                        iftttInfo.condition.add(iftttConditionTimeBean);
                    } else if (eventsBean.type == 0) {
                        IftttConditionSensorStateBean sensorStateBean = new IftttConditionSensorStateBean();
                        sensorStateBean.id = System.currentTimeMillis();
                        sensorStateBean.dName = eventsBean.dev_name;
                        sensorStateBean.desc = eventsBean.ref_value_name;
                        sensorStateBean.ikey = eventsBean.ikey;
                        sensorStateBean.cmd = eventsBean.ref_value;
                        sensorStateBean.pid = eventsBean.pid;
                        sensorStateBean.did = eventsBean.idev_did;
                        // keeptime becomes the trigger's delay, the reverse of app2Cloud.
                        sensorStateBean.delay = eventsBean.keeptime;
                        iftttInfo.condition.add(sensorStateBean);
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only printed; the caller receives the partly converted rule and
            // cannot tell that conversion stopped early.
            e.printStackTrace();
        }

        return iftttInfo;
    }
}
