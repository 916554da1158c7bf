/*
 * JSON model of one linkage rule, serialized with fastjson. characteristicinfo holds the
 * triggering events and conditions, actions holds what happens, and subkeys lists the keys that
 * receive it. The long constructor builds exactly one subkey, one notify action and one event.
 * linkageversion, ruletype and enable keep their defaults of 2, 1 and 1, and locationinfo stays
 * null.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class LinkagesBean {
    /**
     * characteristicinfo : {"events":[{"dev_name":"卧室中央灯","trend_type":2,"ref_value":1,"idev_did":"544A00001234","ikey":"Power","pid":"272A756D","type":0}],"conditionsinfo":{}}
     * linkageversion : 2
     * familyid : 192.168.1.131:1234@test1
     * subkeys : ["10cb7b62a87c6d5ad0749659"]
     * locationinfo : 2
     * actions : [{"type":"notify","order":1,"data":"{\"content\":{\"local\":{\"content\":\"卧室中央灯1打开了\",\"tagcode\":\"qfgeSs\"},\"alicloud\":{\"content\":\"卧室中央灯1打开了\",\"tagcode\":\"qfgeSs\",\"flag\":4}},\"touser\":{\"touserrole\":\"subuser\",\"touserdids\":[\"000000000000bb482d11eeb70f294902\"]}}"}]
     * ruleid : 1611471569306_653
     * ruletype : 1
     * rulename : 卧室中央灯1开关规则
     * enable : 1
     */
    public CharacteristicinfoBean characteristicinfo;
    public Integer linkageversion = 2;
    public String familyid;
    /**
     * Lists start empty rather than null, so the constructor can add to them and empty rules
     * serialize as [].
     */
    public List<String> subkeys = new ArrayList<>();
    public String locationinfo;
    public List<ActionsBean> actions = new ArrayList<>();
    public String ruleid;
    public Integer ruletype = 1;
    public String rulename;
    public Integer enable = 1;

    public LinkagesBean() {
    }

    /**
     * The rulename argument is used twice: as the rule's rulename and as the event's dev_name.
     */
    public LinkagesBean(String familyid, String ruleid, String subkey, String content, String title, String rulename, String idev_did, String ikey, String pid, Integer ref_value, String ref_value_name, String gatewaypid, String gatewayid, Integer trend_type) {
        this.familyid = familyid;
        this.rulename = rulename;
        this.ruleid = ruleid;
        // The subkey is added even when it is null.
        subkeys.add(subkey);
        // The action's data is the BLPushActionInfo payload turned into a JSON string.
        actions.add(new ActionsBean(content, title));
        characteristicinfo = new CharacteristicinfoBean(rulename, idev_did, ikey, pid, ref_value, gatewaypid, gatewayid, trend_type, ref_value_name);
    }

    public static class CharacteristicinfoBean {

        /**
         * events : [{"dev_name":"卧室中央灯","trend_type":2,"ref_value":1,"idev_did":"544A00001234","ikey":"Power","pid":"272A756D","type":0}]
         * conditionsinfo : {}
         */

        public List<EventsBean> events = new ArrayList<>();
        /**
         * conditionsinfo starts with empty property and datetime lists, so it serializes as two
         * empty arrays, not as null.
         */
        public ConditionsinfoBean conditionsinfo = new ConditionsinfoBean();

        public CharacteristicinfoBean() {
        }

        /**
         * Wraps a single EventsBean. Arguments are passed through in the same order, so a swap
         * here changes the event's fields.
         */
        public CharacteristicinfoBean(String dev_name, String idev_did, String ikey, String pid, Integer ref_value, String gatewaypid, String gatewayid, Integer trend_type, String ref_value_name) {
            EventsBean eventsBean = new EventsBean(dev_name, idev_did, ikey, pid, ref_value, gatewaypid, gatewayid, trend_type, ref_value_name);
            this.events.add(eventsBean);
        }

        public static class ConditionsinfoBean {
            public List<EventsBean> property = new ArrayList<>();
            public List<DateTimeBean> datetime = new ArrayList<>();
        }

        public static class EventsBean {
            /**
             * dev_name : 卧室中央灯
             * trend_type : 2
             * ref_value : 1
             * idev_did : 544A00001234
             * ikey : Power
             * pid : 272A756D
             * type : 0
             */


            public String event_set;
            /**
             * This default holds only for the no-arg constructor; the argument constructor
             * overwrites it, even with null.
             */
            public String gatewaypid = "000000000000000000000000c7aa0000";
            public String dev_name;
            public String idev_did;
            public String ikey;
            public String pid;
            public Integer type = 0;
            public String expression = "";
            public Integer keeptime = 0;
            public String intentid = "";
            public Integer intentvalue = 0;
            public String ref_value_name = "";
            public Integer ref_value;
            public String gatewayid;
            /**
             * The default of 4 applies only to the no-arg constructor; the argument constructor
             * sets trend_type from its argument.
             */
            public Integer trend_type = 4;

            public EventsBean() {
            }

            /**
             * event_set, type, expression, keeptime, intentid and intentvalue are not parameters,
             * so they keep their defaults.
             */
            public EventsBean(String dev_name, String idev_did, String ikey, String pid, Integer ref_value, String gatewaypid, String gatewayid, Integer trend_type, String ref_value_name) {
                this.dev_name = dev_name;
                this.idev_did = idev_did;
                this.ikey = ikey;
                this.pid = pid;
                this.ref_value = ref_value;
                this.gatewaypid = gatewaypid;
                this.gatewayid = gatewayid;
                this.trend_type = trend_type;
                this.ref_value_name = ref_value_name;
            }

        }

        public static class EventTimeBean {
            public TimerSetBean timer_set = new TimerSetBean();

            public static class TimerSetBean {
                public Integer type;
                public TimerBean timer = new TimerBean();

                public static class TimerBean {
                    /**
                     * Timer times are read in this zone unless zoneinfo is changed.
                     */
                    public String zoneinfo = "Asia/Shanghai";
                    public String time;
                    public String weekdays;
                }
            }
        }

        public static class EventLocateBean {
            public LocateBean locate = new LocateBean();

            public static class LocateBean {
                public String countrycode;
                public String provincecode;
                public String citycode;
            }
        }

        public static class DateTimeBean {
            /**
             * DateTimeBean is the element type of conditionsinfo.datetime and defaults to the same
             * zone as the timer.
             */
            public String zoneinfo = "Asia/Shanghai";
            public List<String> validperiod = new ArrayList<>();
            public List<Integer> validtime = new ArrayList<>();
            public String weekdays;
        }
    }

    public static class ActionsBean {
        /**
         * type : notify
         * order : 1
         * data : {"content":{"local":{"content":"卧室中央灯1打开了","tagcode":"qfgeSs"},"alicloud":{"content":"卧室中央灯1打开了","tagcode":"qfgeSs","flag":4}},"touser":{"touserrole":"subuser","touserdids":["000000000000bb482d11eeb70f294902"]}}
         */

        public String type = "notify";
        public Integer order = 1;
        public String data;

        public ActionsBean() {
        }

        /**
         * This constructor switches the type to "openDevControl" and stores data as given, without
         * building a payload.
         */
        public ActionsBean(String data) {
            this.type = "openDevControl";
            this.data = data;
        }

        public ActionsBean(String content, String title) {
            BLPushActionInfo pushActionInfo = new BLPushActionInfo(content, title);
            // data holds JSON text, so the outer serialization escapes it as a nested string, as
            // the example above shows.
            this.data = JSON.toJSONString(pushActionInfo);
        }

    }

    public static class ActionDelayBean {
        /**
         * The delay is stored in seconds, as the field name delaysecond shows.
         */
        public Integer delaysecond;

        public ActionDelayBean() {
        }

        public ActionDelayBean(Integer delaysecond) {
            this.delaysecond = delaysecond;
        }
    }
}
