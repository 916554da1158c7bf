/*
 * Holds a named set of rooms, each with scenes and sites, as beans with public fields whose names
 * match the JSON keys in the sample comments, so fastjson can map the text directly. Every level
 * is also Parcelable for passing through Android Parcels. Parceling is recursive: TempInfo writes
 * its room list, each room writes its scene and site lists, and each scene writes its action and
 * trigger lists. Each reading constructor consumes values in exactly the order its writeToParcel
 * produced them. SiteListBean can also be built from a stored DeviceInfo or FixedGroupInfo, which
 * fills the site fields from those database records.
 */
package com.norvidor.ble.fastcon.light.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempInfo implements Parcelable {


    /**
     * roomlist : [{"roomid":1,"roomname":"Indoor","scenelist":[{"sceneid":1,"name":"Scene 1","orderinroom":14,"actdev":[{"siteid":64274,"sitetype":0,"sitekind":1,"cmd":"rgb(255, 76, 125),br=100,cold=0,warm=0"},{"siteid":42,"sitetype":1,"sitekind":0,"cmd":"on"},{"siteid":9,"sitetype":0,"sitekind":5,"cmd":"on"}],"trigdev":[{"siteid":9,"sitekind":5,"key":1},{"siteid":42,"sitekind":0,"key":1}]}],"sitelist":[{"siteid":64274,"name":"RGBCTLigtht","sitetype":0,"sitekind":1,"devcnt":1,"grouptype":[],"extendInfo":"sd,.asdmc.,m.c,m.e"},{"siteid":42,"name":"NEWGROUP1","sitetype":1,"sitekind":0,"devcnt":1,"grouptype":[0]},{"siteid":9,"name":"PCT1","sitetype":0,"sitekind":5,"devcnt":1,"grouptype":[],"extendInfo":"sd,.asdmc.,m.c,m.e"}]},{"roomid":2,"roomname":"Outdoor","scenelist":[],"sitelist":[]},{"roomid":255,"roomname":"Default","scenelist":[],"sitelist":[]},{"roomid":257,"roomname":"设备间","scenelist":[],"sitelist":[]}]
     * name : My Home
     */


    public String name;
    public String id;
    /**
     * roomlist starts empty, so a bean built with the no-argument constructor can be appended to
     * without a null check; the Parcel constructor replaces it with a freshly read list.
     */
    public List<RoomListBean> roomlist = new ArrayList<>();

    /**
     * The public no-argument constructor lets the JSON library create an instance and then fill
     * the public fields.
     */
    public TempInfo() {
    }


    protected TempInfo(Parcel in) {
        name = in.readString();
        id = in.readString();
        // Parcel.readList appends into the list it is handed, so it gets a fresh empty list;
        // elements come back as RoomListBean through its CREATOR, using that class's loader.
        roomlist = new ArrayList<>();
        in.readList(roomlist, RoomListBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no field names, so the write order name, id, roomlist must stay
        // identical to the read order in the Parcel constructor.
        dest.writeString(name);
        dest.writeString(id);
        // writeList stores each element with its class name and calls that element's
        // writeToParcel, which recurses into scenes and sites.
        dest.writeList(roomlist);
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the contents.
        return 0;
    }

    /**
     * The annotation keeps fastjson's serializer from emitting this static Creator as a JSON
     * field; Android looks it up by name to rebuild instances from a Parcel.
     */
    @JSONField(serialize = false)
    public static final Creator<TempInfo> CREATOR = new Creator<TempInfo>() {
        @Override
        public TempInfo createFromParcel(Parcel in) {
            return new TempInfo(in);
        }

        @Override
        public TempInfo[] newArray(int size) {
            return new TempInfo[size];
        }
    };

    /**
     * One room: its numeric id and name, the scenes defined in it, and the sites (single devices
     * or groups) listed under it.
     */
    public static class RoomListBean implements Parcelable {
        /**
         * roomid : 1
         * roomname : Indoor
         * scenelist : [{"sceneid":1,"name":"Scene 1","orderinroom":14,"actdev":[{"siteid":64274,"sitetype":0,"sitekind":1,"cmd":"rgb(255, 76, 125),br=100,cold=0,warm=0"},{"siteid":42,"sitetype":1,"sitekind":0,"cmd":"on"},{"siteid":9,"sitetype":0,"sitekind":5,"cmd":"on"}],"trigdev":[{"siteid":9,"sitekind":5,"key":1},{"siteid":42,"sitekind":0,"key":1}]}]
         * sitelist : [{"siteid":64274,"name":"RGBCTLigtht","sitetype":0,"sitekind":1,"devcnt":1,"grouptype":[],"extendInfo":"sd,.asdmc.,m.c,m.e"},{"siteid":42,"name":"NEWGROUP1","sitetype":1,"sitekind":0,"devcnt":1,"grouptype":[0]},{"siteid":9,"name":"PCT1","sitetype":0,"sitekind":5,"devcnt":1,"grouptype":[],"extendInfo":"sd,.asdmc.,m.c,m.e"}]
         */

        public int roomid;
        public String roomname;
        /**
         * Both lists start empty for the same reason as roomlist; the Parcel constructor replaces
         * them with freshly read lists.
         */
        public List<SceneListBean> scenelist = new ArrayList<>();
        public List<SiteListBean> sitelist = new ArrayList<>();

        public RoomListBean() {
        }

        protected RoomListBean(Parcel in) {
            roomid = in.readInt();
            roomname = in.readString();
            // Scenes are read before sites because writeToParcel writes scenelist before sitelist;
            // reordering only one side would hand scene data to the site list.
            scenelist = new ArrayList<>();
            in.readList(scenelist, SceneListBean.class.getClassLoader());
            sitelist = new ArrayList<>();
            in.readList(sitelist, SiteListBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(roomid);
            dest.writeString(roomname);
            dest.writeList(scenelist);
            dest.writeList(sitelist);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @JSONField(serialize = false)
        public static final Creator<RoomListBean> CREATOR = new Creator<RoomListBean>() {
            @Override
            public RoomListBean createFromParcel(Parcel in) {
                return new RoomListBean(in);
            }

            @Override
            public RoomListBean[] newArray(int size) {
                return new RoomListBean[size];
            }
        };

        /**
         * One addressable target in a room. sitetype separates a single device (0) from a fixed
         * group (1), as the two converting constructors set it, and siteid is then the device
         * address or the group id. In the sample, actdev and trigdev entries refer back to sites
         * by the same siteid and sitekind values.
         */
        public static class SiteListBean implements Parcelable {
            /**
             * siteid : 64274
             * name : RGBCTLigtht
             * sitetype : 0
             * sitekind : 1
             * devcnt : 1
             * grouptype : []
             * extendInfo : sd,.asdmc.,m.c,m.e
             */

            public int siteid;
            public String name;
            public int sitetype;
            public int sitekind;
            public int devcnt;
            public String extendInfo;
            /**
             * grouptype lists the distinct device types inside a group. The DeviceInfo constructor
             * leaves it null, while the sample JSON shows an empty array for single devices.
             */
            public int[] grouptype;

            public SiteListBean() {
            }

            protected SiteListBean(Parcel in) {
                siteid = in.readInt();
                // The Parcel order here (siteid, sitekind, sitetype, grouptype, name, extendInfo,
                // devcnt) differs from the declaration order but matches writeToParcel exactly,
                // which is what keeps the round trip correct.
                sitekind = in.readInt();
                sitetype = in.readInt();
                // createIntArray reads a length followed by that many ints; a null array written
                // by writeIntArray comes back as null.
                grouptype = in.createIntArray();
                name = in.readString();
                extendInfo = in.readString();
                devcnt = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(siteid);
                dest.writeInt(sitekind);
                dest.writeInt(sitetype);
                dest.writeIntArray(grouptype);
                dest.writeString(name);
                dest.writeString(extendInfo);
                dest.writeInt(devcnt);
            }

            @JSONField(serialize = false)
            public static final Creator<SiteListBean> CREATOR = new Creator<SiteListBean>() {
                @Override
                public SiteListBean createFromParcel(Parcel in) {
                    return new SiteListBean(in);
                }

                @Override
                public SiteListBean[] newArray(int size) {
                    return new SiteListBean[size];
                }
            };

            /**
             * Converts one stored device into a site: its address becomes siteid, its type becomes
             * sitekind, sitetype is 0 and devcnt is fixed at 1; grouptype is not set.
             */
            public SiteListBean(DeviceInfo deviceInfo) {
                this.name = deviceInfo.name;
                this.siteid = deviceInfo.addr;
                this.sitetype = 0;
                this.devcnt = 1;
                this.sitekind = deviceInfo.getType();
                this.extendInfo = deviceInfo.extendInfo;
            }

            /**
             * Converts a fixed group into a site: sitetype 1, siteid from fixedId, sitekind from
             * the group's kind, devcnt from the number of contained ids, and grouptype from the
             * types of the devices NewFixedGroupHelper resolves for the group.
             */
            public SiteListBean(FixedGroupInfo fixedGroupInfo) {
                this.name = fixedGroupInfo.name;
                this.siteid = fixedGroupInfo.fixedId;
                this.sitetype = 1;
                this.devcnt = fixedGroupInfo.containDidList.size();
                this.sitekind = fixedGroupInfo.kind;
                ArrayList<DeviceInfo> containDevList = NewFixedGroupHelper.getContainDevList(fixedGroupInfo);
                // collect the distinct device types contained in the group
                Map<Integer, Object> typeMap = new HashMap<>();
                for (DeviceInfo devInfo : containDevList) {
                    typeMap.put(devInfo.getType(), devInfo.did);
                }
                // The map keys remove duplicates: contained devices of types 1, 1 and 5 leave keys
                // 1 and 5, so grouptype has length 2. A group with no resolved devices yields a
                // zero-length array.
                grouptype = new int[typeMap.keySet().size()];
                int i = 0;
                // Array order follows HashMap key iteration, not the order the devices appear in
                // the group.
                for (Integer type : typeMap.keySet()) {
                    grouptype[i] = type;
                    i++;
                }
            }
        }

        /**
         * One scene in a room: its id, display name and orderinroom position, plus two lists of
         * site references. actdev entries carry a cmd string for each site, and trigdev entries
         * carry a key number for each site.
         */
        public static class SceneListBean implements Parcelable {
            /**
             * sceneid : 1
             * name : Scene 1
             * orderinroom : 14
             * actdev : [{"siteid":64274,"sitetype":0,"sitekind":1,"cmd":"rgb(255, 76, 125),br=100,cold=0,warm=0"},{"siteid":42,"sitetype":1,"sitekind":0,"cmd":"on"},{"siteid":9,"sitetype":0,"sitekind":5,"cmd":"on"}]
             * trigdev : [{"siteid":9,"sitekind":5,"key":1},{"siteid":42,"sitekind":0,"key":1}]
             */

            public int sceneid;
            public String name;
            public int orderinroom;
            public List<ActDevBean> actdev = new ArrayList<>();
            public List<TrigDevBean> trigdev = new ArrayList<>();

            public SceneListBean() {
            }

            protected SceneListBean(Parcel in) {
                sceneid = in.readInt();
                // The Parcel order is sceneid, orderinroom, name, trigdev, actdev, mirroring
                // writeToParcel rather than the field declarations; both sides must change
                // together.
                orderinroom = in.readInt();
                name = in.readString();
                trigdev = new ArrayList<>();
                in.readList(trigdev, TrigDevBean.class.getClassLoader());
                actdev = new ArrayList<>();
                in.readList(actdev, ActDevBean.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(sceneid);
                dest.writeInt(orderinroom);
                dest.writeString(name);
                dest.writeList(trigdev);
                dest.writeList(actdev);
            }

            @Override
            public int describeContents() {
                return 0;
            }


            @JSONField(serialize = false)
            public static final Creator<SceneListBean> CREATOR = new Creator<SceneListBean>() {
                @Override
                public SceneListBean createFromParcel(Parcel in) {
                    return new SceneListBean(in);
                }

                @Override
                public SceneListBean[] newArray(int size) {
                    return new SceneListBean[size];
                }
            };

            /**
             * A site the scene acts on, identified by siteid, sitetype and sitekind, plus the cmd
             * text for it. In the sample, cmd is either "on" or a string with an rgb triple and
             * br, cold and warm values.
             */
            public static class ActDevBean implements Parcelable {
                /**
                 * siteid : 64274
                 * sitetype : 0
                 * sitekind : 1
                 * cmd : rgb(255,  76, 125), br=100, cold=0, warm=0
                 */

                public int siteid;
                public int sitetype;
                public int sitekind;
                public String cmd;

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // The four values are written in the same order the Parcel constructor reads
                    // them back.
                    dest.writeInt(siteid);
                    dest.writeInt(sitetype);
                    dest.writeInt(sitekind);
                    dest.writeString(cmd);
                }

                public ActDevBean() {
                }

                protected ActDevBean(Parcel in) {
                    siteid = in.readInt();
                    sitetype = in.readInt();
                    sitekind = in.readInt();
                    cmd = in.readString();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @JSONField(serialize = false)
                public static final Creator<ActDevBean> CREATOR = new Creator<ActDevBean>() {
                    @Override
                    public ActDevBean createFromParcel(Parcel in) {
                        return new ActDevBean(in);
                    }

                    @Override
                    public ActDevBean[] newArray(int size) {
                        return new ActDevBean[size];
                    }
                };
            }

            /**
             * A trigger-list entry: siteid and sitekind name the site, and key holds a number (1
             * in both sample entries); unlike ActDevBean it has no sitetype or cmd.
             */
            public static class TrigDevBean implements Parcelable {
                /**
                 * siteid : 9
                 * sitekind : 5
                 * key : 1
                 */

                public int siteid;
                public int sitekind;
                public int key;

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(siteid);
                    dest.writeInt(sitekind);
                    dest.writeInt(key);
                }

                public TrigDevBean() {
                }

                /**
                 * Reads siteid, sitekind and key in the order writeToParcel writes them.
                 */
                protected TrigDevBean(Parcel in) {
                    siteid = in.readInt();
                    sitekind = in.readInt();
                    key = in.readInt();
                }

                @Override
                public int describeContents() {
                    return 0;
                }
                @JSONField(serialize = false)
                public static final Creator<TrigDevBean> CREATOR = new Creator<TrigDevBean>() {
                    @Override
                    public TrigDevBean createFromParcel(Parcel in) {
                        return new TrigDevBean(in);
                    }

                    @Override
                    public TrigDevBean[] newArray(int size) {
                        return new TrigDevBean[size];
                    }
                };
            }
        }
    }
}
