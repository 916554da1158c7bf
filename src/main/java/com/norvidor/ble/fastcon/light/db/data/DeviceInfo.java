/*
 * Stores one mesh device as an ORMLite row and also passes it between Android components as a
 * Parcelable. Most behaviour comes from two stored strings. The dotted version string is split
 * into segments whose bits are read by isSupportFun, getMetaPadSupportCnt and the getVersion*
 * helpers. extendInfo is a JSON document that parseExtendInfo decodes, createDefaultExtend
 * rebuilds for each device type, and modifyExtend writes back. The parse* methods turn the
 * in-memory state fields (pwr, lightness, r, g, b, cwValue and the combo-light fields) into
 * command byte arrays. Most type checks go through getType, which maps the stored type through
 * PidWhiteListHelper.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VCurtainBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.bean.VLanGwBean;
import com.norvidor.ble.fastcon.light.bean.VLightBean;
import com.norvidor.ble.fastcon.light.bean.VLightDazzleBean;
import com.norvidor.ble.fastcon.light.bean.VLightMainBean;
import com.norvidor.ble.fastcon.light.bean.VRadarBean;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.bean.VRadarWorkTimeBean;
import com.norvidor.ble.fastcon.light.db.dao.BLEDeviceInfoDao;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.PidWhiteListHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.UnsignedIntegerHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECoexistenceLightHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are reached through BLEDeviceInfoDao. Only fields marked DatabaseField become columns, so
 * the plain fields further down exist only in memory and in the parcel.
 */
@DatabaseTable(daoClass = BLEDeviceInfoDao.class, tableName = "deviceInfoTable")
public class DeviceInfo implements Cloneable, Parcelable{
    /**
     * These category codes are compared with the high nibble of each capability byte in
     * getMetaPadSupportCnt. When a byte's upper four bits equal one of these values, its lower
     * four bits hold that category's count.
     */
    private static final int META_PAD_SCENE = 0;
    private static final int META_PAD_LIGHT = 1;
    private static final int META_PAD_CURTAIN = 2;
    private static final int META_PAD_SWITCH = 3;
    private static final int META_PAD_AC = 4;
    private static final int META_PAD_IHG = 5;

    /**
     * id = true makes did the primary key, so two instances with the same did describe the same
     * row.
     */
    @DatabaseField(id = true)
    public String did;

    /**
     * is4096 treats any address above 0xFF as a 4096 device. createDefaultExtend also feeds the
     * address into the silent scene id.
     */
    @DatabaseField
    public int addr;

    @DatabaseField
    public String name;

    @DatabaseField
    public String key;

    /**
     * The type is private and normally read through getType, which maps it through
     * PidWhiteListHelper. supportDazzle, isSensorWithDefaultScene, parseIcon and writeToParcel
     * read the raw field instead.
     */
    @DatabaseField
    private int type;

    /**
     * Every command builder passes pwr == 1, so the light is on only for the value 1 and any other
     * value means off.
     */
    @DatabaseField
    public int pwr = 0;

    /**
     * The commands that call getBleLightnessMin raise this value to minBrightness(). parseRgb also
     * keeps only its low 7 bits, so a value above 127 wraps.
     */
    @DatabaseField
    public int lightness = 100;

    /**
     * 透出RGB
     **/
    @DatabaseField
    public int r = 0;

    @DatabaseField
    public int g = 0;

    @DatabaseField
    public int b = 0;

    @DatabaseField
    public int order;

    @DatabaseField
    public int orderInAll;

    @DatabaseField
    public int roomId;

    @DatabaseField
    public long createTime;

    @DatabaseField
    public boolean isChanged;

    /**
     * The version string is split on dots by the capability methods. If it is null or a segment
     * cannot be parsed, those methods return -1, 0 or false.
     */
    @DatabaseField
    public String version = "";

    @DatabaseField
    public int audioEditFlag = 0;

    @DatabaseField
    public String mac;

    @DatabaseField
    public String token;

    /**
     * 配置状态
     */
    @DatabaseField
    public int configState;

    /**
     * 扩展信息字段 json存储
     */
    @DatabaseField
    public String extendInfo;

    /**
     * 透出 CW
     */
    @DatabaseField
    public int cwValue = 0;

    /**
     * When iconRes is empty, parseIcon passes this count together with the raw type to
     * BLEControlHelper.parseDevIcon.
     */
    @DatabaseField
    public int cnt;

    @DatabaseField
    public String wifiDid;

    /**
     * When non-empty, parseIcon resolves this as a mipmap resource name and ignores type and cnt.
     */
    @DatabaseField
    public String iconRes;

    @DatabaseField
    public boolean ignore;

    /////组合灯用到的属性
    @DatabaseField
    public int rgbPwr = 0;
    /**
     * Used with rgbPwr by parseRgbPwrOrLightness for the colour channel of combo lights.
     */
    @DatabaseField
    public int rgbLightness = 100;
    @DatabaseField
    public float colorAngle = 0;//彩温时选中的角度

    /**
     * 网关在线状态
     */
    public int gatewayOnlineState = 9999;

    /**
     * 对应分区灯属性
     */
    public int high;

    /**
     * This field and the ones below have no DatabaseField, so they are lost when a row is
     * reloaded. They survive only in memory and through writeToParcel.
     */
    public String roomName = "";

    public String pushSubKey = "";

    /**
     * May become null after unparceling, because Parcel restores a null list as null.
     * isDevPushRuleIdEmpty allows for this.
     */
    public List<String> pushRuleId = new ArrayList<>();

    /**
     * Read only by parseTogetherRgb.
     */
    public int auxRgbLightness = 100; //并行RGB亮度

    /**
     * Read only by parseWideCw.
     */
    public int wideCwProgress = 0;//宽色温进度

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public DeviceInfo() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field in
     * only one of the two methods shifts every later value.
     */
    protected DeviceInfo(Parcel in) {
        did = in.readString();
        addr = in.readInt();
        name = in.readString();
        key = in.readString();
        // The written value is the raw type field, not the id mapped through PidWhiteListHelper.
        // After a round trip, the raw field holds the stored id.
        setType(in.readInt());
        pwr = in.readInt();
        lightness = in.readInt();
        r = in.readInt();
        g = in.readInt();
        b = in.readInt();
        order = in.readInt();
        orderInAll = in.readInt();
        roomId = in.readInt();
        createTime = in.readLong();
        isChanged = in.readByte() != 0;
        version = in.readString();
        audioEditFlag = in.readInt();
        mac = in.readString();
        token = in.readString();
        configState = in.readInt();
        extendInfo = in.readString();
        cnt = in.readInt();
        wifiDid = in.readString();
        iconRes = in.readString();
        ignore = in.readByte() != 0;
        cwValue = in.readInt();
        rgbPwr = in.readInt();
        rgbLightness = in.readInt();
        colorAngle = in.readFloat();
        gatewayOnlineState = in.readInt();
        high = in.readInt();
        auxRgbLightness = in.readInt();
        wideCwProgress = in.readInt();
        roomName = in.readString();
        pushSubKey = in.readString();
        pushRuleId = in.createStringArrayList();
    }


    public DeviceInfo(String name) {
        this.name = name;
    }

    /**
     * The type goes through setType and is stored unmapped.
     */
    public DeviceInfo(String name, int roomId,int devType) {
        this.name = name;
        this.roomId = roomId;
        this.setType(devType);
    }

    /**
     * Returns true for null, for an empty list, or for a list whose entries are all null or empty.
     * For example, ["", null] counts as empty, but ["", "r1"] does not.
     */
    public boolean isDevPushRuleIdEmpty(){
        if(pushRuleId == null || pushRuleId.isEmpty()){
            return true;
        }

        for(String id : pushRuleId){
            if(!TextUtils.isEmpty(id)){
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为4096设备
     * @return
     */
    public boolean is4096(){
        // Either condition is enough. For example, addr 0x1A0 gives true whatever high is, and
        // addr 0x20 with high 3 also gives true.
        return high == 3 || addr > 0xFF;
    }

    /**
     * Uses the result of parseExtendInfo directly, including the case where that method returns
     * null.
     */
    public List<VGroupBean>  parseVGroup(){
        return parseExtendInfo().vGroups;
    }


    /**
     * 解析扩展字段
     * @return
     */
    public DevExtendInfoBean parseExtendInfo(){
        // Stays null if JSON parsing throws. The checks below test for null before using it.
        DevExtendInfoBean extendInfoBean = null;

        // If extendInfo is null or empty, the default bean is built, stored and returned. So
        // reading can also write extendInfo, and for relay super panels it saves scene records
        // too.
        if(TextUtils.isEmpty(extendInfo)) return createDefaultExtend();

        // A parse error is only printed and leaves the bean null.
        try{
            extendInfoBean = JSON.parseObject(extendInfo, DevExtendInfoBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        //面板类型兼容没有名称情况
        boolean isVGroupEmpty = extendInfoBean ==  null ||
                extendInfoBean.vGroups == null ||
                extendInfoBean.vGroups.isEmpty() ||
                TextUtils.isEmpty(extendInfoBean.vGroups.get(0).name);
        //兼容窗帘没有窗帘对象的情况
        boolean isCurtainNoLimit = BLEControlHelper.isCurtain(getType())
                && !extendInfo.contains("curtainLimit");

        // Panel, relay-panel and sensor types need named virtual groups. For them, a null bean or
        // a missing or unnamed first group makes the stored data unusable.
        boolean isPanelType = BLEControlHelper.isPanel(getType())
                ||BLEControlHelper.isRelayPanel(getType())
                ||BLEControlHelper.isSensor(getType());

        // The reset replaces the stored JSON completely, so every other saved setting for the
        // device is dropped. The curtain case is found by a substring check on the raw JSON text.
        // If parsing failed and neither condition holds, the method returns null.
        if((isVGroupEmpty && isPanelType) || isCurtainNoLimit){
            //需要重置
            return createDefaultExtend();
        }

        //兼容
        if(extendInfoBean != null && extendInfoBean.lightDazzle == null && supportDazzle()){
            // The default sub-objects added from here on exist only in the returned bean, because
            // extendInfo is not rewritten. They are stored only if the caller passes the bean to
            // modifyExtend.
            extendInfoBean.lightDazzle = new VLightDazzleBean();
        }

        if(extendInfoBean != null && extendInfoBean.light == null && (supportPwrCut() || supportSlowRise() || supportCfgLock())){
            extendInfoBean.light = new VLightBean();
        }

        if(extendInfoBean != null && extendInfoBean.group == null && supportGroupMainDev()){
            extendInfoBean.group= new VLightMainBean();
        }

        if (extendInfoBean != null && extendInfoBean.radar == null && BLEFastconHelper.isQMLight(getType())) {
            extendInfoBean.radar = new VRadarBean();
        }

        if (extendInfoBean != null && extendInfoBean.radarScene == null && getType() == 0xAE4B) {
            // The radar scene is created for the device's current roomId.
            extendInfoBean.radarScene = new VRadarSceneBean(roomId);
        }

        if (extendInfoBean != null && extendInfoBean.work_time == null &&
                (BLEFastconHelper.isQMLight(getType()) || getType() == 0xAE4B)) {
            // work_time is filled in here for both radar-capable kinds, although
            // createDefaultExtend never creates it.
            extendInfoBean.work_time = new VRadarWorkTimeBean();
        }

        return extendInfoBean;
    }

    /**
     * 解析之后序列化
     * @param bean
     */
    public void modifyExtend(DevExtendInfoBean bean){
        // Only replaces the string field. Nothing is written to the database here, so the caller
        // still has to save this DeviceInfo.
        this.extendInfo = JSON.toJSONString(bean);
    }

    /**
     * 创建默认扩展字段
     * 共用逻辑统一一个存储字段
     */
    public DevExtendInfoBean createDefaultExtend(){
        // Group names come from string resources when this runs, so they are in the UI language
        // active at that moment. Any previous extendInfo content is replaced.
        DevExtendInfoBean bean = new DevExtendInfoBean();
        List<VGroupBean> groupBeans = new ArrayList<>();
        List<VGroupBean> subGroup = new ArrayList<>();
        //先判断插座类
        if(BLEFastconHelper.isSocket(getType())){
            int keyCnt = BLEControlHelper.getRelayKeyCnt(getType());
            for(int i=0;i< keyCnt;i++){
                groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.socket_line) + (i+1)));
            }
        }else {
            switch (this.getType()){
                // The remaining types are matched by exact decimal id. Each case lists the state
                // or key groups that type exposes.
                case 43505:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_door_open)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_door_close)));
                    break;
                case 43516:
                case 43808:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.sensor_state_someone)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_ir_no_one)));
                    break;
                case 44603:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_high_temperature)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_low_temperature)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_high_humidity)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_low_humidity)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_air_quality_pool)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_air_co2_pool)));
                    break;
                case 44207:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_alarm)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_cancel_alarm)));
                    break;
                case 43791:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_water_alarm)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_water_normal)));
                    break;

                case 43518:
                case 44199:
                case 44211:
                    // The number of channels comes from the scene category in the version
                    // capability bytes. A version without that category produces no groups.
                    int sceneCnt = metaPadSupportSceneCnt();
                    for(int i=0;i< sceneCnt;i++){
                        groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.metapad_bind_channel, (i+1))));
                    }
                    break;

                case 44209:
                    // Eight trigger groups alternate labels: even indexes get the 0-to-1 trend and
                    // odd indexes the 1-to-0 trend. Four sub groups named sensor 1 to sensor 4
                    // follow.
                    int infoSenCnt = 8;
                    for(int i=0;i< infoSenCnt;i++){
                        if(i%2 == 0){
                            groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_trigger_trend_0_1)));
                        }else {
                            groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_trigger_trend_1_0)));
                        }
                    }
                    for(int i=0;i<4;i++){
                        subGroup.add(new VGroupBean(EAppUtils.getString(R.string.device_type_name_sensor) + (i+1)));
                    }
                    break;

                case 43525:
                case 44063:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                    break;

                case 43472:
                case 43473:
                case 43680:
                case 44607:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 4)));
                    break;

                case 43462:
                case 43463:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                    break;

                case 43474:
                case 44606:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                    break;

                case 43733:
                case 43734:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 4)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 5)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 6)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 7)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 8)));
                    break;

                case 43459:
                case 43461:
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 4)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 5)));
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 6)));
                    break;
                // Unlisted types add nothing, so the bean keeps the vGroups it was constructed
                // with.
                default:
                    break;
            }
        }

        // vGroups is replaced only when at least one group was built above.
        if(!groupBeans.isEmpty()){
            bean.vGroups.clear();
            bean.vGroups.addAll(groupBeans);
        }

        // subs is set only for the type that filled subGroup, and gets a copy of that list.
        if(!subGroup.isEmpty()){
            bean.subs = new ArrayList<>(subGroup);
        }

        //是否支持窗帘限位
        if(BLEControlHelper.isCurtain(getType())){
            bean.curtainLimit = new VCurtainBean(getType());
        }

        if(BLEControlHelper.isSyncBindPanel(getType())){
            bean.bindDevices = new ArrayList<>();
        }

        if(supportDazzle()){
            bean.lightDazzle = new VLightDazzleBean();
        }

        if(supportGroupMainDev()){
            bean.group = new VLightMainBean();
        }
        if(supportPwrCut() || supportSlowRise() || supportCfgLock()){
            bean.light = new VLightBean();
        }
        // In this path a device gets either radar or radarScene, never both.
        if(BLEFastconHelper.isQMLight(getType())){
            bean.radar = new VRadarBean();
        } else if(getType() == 0xAE4B){
            bean.radarScene = new VRadarSceneBean(roomId);
        }

        //创建静默情景
        if(BLEControlHelper.isRelaySupperPanel(this)){
            // One scene id is generated for the device and shared by every key entry. Each entry's
            // suffix is the key's bit value: keyCnt 4 gives did|1, did|2, did|4 and did|8, with
            // indexes 0 to 3.
            int genSceneId = BLEFastconHelper.genSceneId(0,BLEFastconHelper.getGroupKindByDevType(getType()),addr);
            List<DeviceSceneInfo> list = new ArrayList<>();
            // Only the two listed types get entries. Any other relay super panel keeps keyCnt 0,
            // and an empty list is saved.
            int keyCnt = 0;
            if(getType() == 0xA9D2){
                keyCnt = 2;
            }else if(getType() == 0xAAA0){
                keyCnt = 4;
            }
            for(int i=0;i<keyCnt;i++){
                list.add(new DeviceSceneInfo(genSceneId, did, did+"|"+(int)Math.pow(2, i),i));
            }
            // Saved immediately, as a side effect of building the default extension.
            StorageHelper.createOrUpdateDevScene(list, false);
        }
        if(getType() == 0xAE3A){
            bean.gateway = new VLanGwBean();
        }

        // The new bean is serialized into extendInfo before it is returned.
        this.extendInfo = JSON.toJSONString(bean);
        return bean;
    }

    /**
     * 是否支持默认情景安装
     * 情景板不需要安装默认情景
     * @return
     */
    public boolean supportDefaultScene(){
        //中继开关面板兼容
        if(BLEControlHelper.isRelayCurtainPanel(getType())){
            return false;
        }
        // Relay curtain panels are excluded first. Otherwise pure relay panels qualify outright,
        // and lights qualify when the last version segment parses to 0x30 or more.
        return BLEControlHelper.isRelayPanelPure(getType()) || (BLEControlHelper.isLight(getType()) && getVersionMask() >= 0x30);
    }

    /**
     * 是否支持分区
     * @return
     */
    public boolean supportFloor(){
        // getVersionMask returns -1 on any parse failure, which fails this and every other
        // threshold.
        return getVersionMask() >= 0x35 ;
    }

    /**
     * 是否支持固定分组
     * 灯类添加固定分组功能
     * @return
     */
    public boolean supportFixedGroup(){
        // Lights and curtains use different version thresholds. All other types never support
        // fixed groups.
        if(BLEControlHelper.isLight(getType())){
            return getVersionMask() >= 0x36;
        }else if(BLEControlHelper.isCurtain(getType())){
            return getVersionMask() >= 0x15;
        }else {
            return false;
        }
    }

    /**
     * 是否可控
     * @return
     */
    public boolean supportController(){
        if(!BLEControlHelper.isLight(getType())){
            return false;
        }

        // Only lights are asked. The answer is bit 0 of capability byte 0.
        return isSupportFun(0,0);
    }

    /**
     * 是否支持单项继电器
     * @return
     */
    public boolean supportSinglePhase(){
        // Limited to relay panels and sockets. It reads bit 5 of byte 0, the same bit as
        // supportSceneControl.
        if (!BLEControlHelper.isRelayPanelOrSocket(getType()))return false;
        return isSupportFun(0,5);
    }

    /**
     * 是否支持定时器
     * @return
     */
    public boolean supportTimer(){
        return isSupportFun(0,1);
    }

    /**
     * 情景控制
     * @return
     */
    public boolean supportSceneControl(){
        return isSupportFun(0,5);
    }



    /**
     * 是否支持房间情景模式
     * @return
     */
    public boolean supportRoomSceneMode(){
        return isSupportFun(0,3);
    }

    /**
     * 是否支持自定义颜色开
     * @return
     */
    public boolean supportColorSwitch(){
        return isSupportFun(0,4);
    }

    /**
     * 是否支持颜色跳变
     * @return
     */
    public boolean supportColorJump(){
        return isSupportFun(1,0);
    }

    /**
     * 是否支持房间例外情景
     * @return
     */
    public boolean supportRoomSceneExcept(){
        return isSupportFun(1,1);
    }

    /**
     * 是否支持临时分组
     * @return
     */
    public boolean supportTempGroup(){
        return isSupportFun(1,2);
    }

    /**
     * 是否支持状态上报
     * @return
     */
    public boolean supportStatusUpload(){
        return isSupportFun(1,3);
    }

    /**
     * 是否具备网关功能
     * @return
     */
    public boolean supportGateway(){
        //灯类 窗帘类  继电器面板
        if(BLEControlHelper.isLight(getType())
                || BLEControlHelper.isCurtain(getType())
                || BLEControlHelper.isRelayPanel(getType())){
            // Bit 4 of byte 1 counts only for lights, curtains and relay panels.
            return isSupportFun(1, 4);
        }else{
            return false;
        }
    }

    /**
     * 是否支持白灯开关
     * @return
     */
    public boolean supportCwSwitch(){
        return isSupportFun(1,5);
    }

    /**
     * 是否支持背光
     * @return
     */
    public boolean supportBackLight(){
        // Type checks here use BLEFastconHelper rather than BLEControlHelper.
        if(BLEFastconHelper.isPanel(getType())
                || BLEFastconHelper.isRelayPanel(getType())
                || BLEFastconHelper.isSensor(getType())){
            return isSupportFun(2,0);
        }else {
            return false;
        }
    }

    /**
     * 是否支持同步绑定
     * @return
     */
    public boolean supportSyncBind(){
        return BLEFastconHelper.isRelayPanel(getType()) && isSupportFun(2,1);
    }

    /**
     * 是否支持中继超级面板
     * @return
     */
    public boolean supportSupperPanel(){
        return BLEFastconHelper.isRelayPanel(getType()) && isSupportFun(2,2);
    }

    /**
     * Rejects 0xAB8F before isSupportFun, which would otherwise return true for that type.
     */
    public boolean supportAlexaEnable(){
        if (getType()==0xAB8F) {
            return false;
        }
        return isSupportFun(3,0);
    }

    /**
     * 是否支持白灯模式
     * @return
     */
    public boolean supportWhiteMode(){
        return isSupportFun(3,1);
    }

    /**
     * 是否支持幻彩
     * @return
     */
    public boolean supportDazzle(){
        // Compares the raw type field, not the mapped getType() value.
        return  type == 0xAF87 || isSupportFun(3,2);
    }

    /**
     * 是否支持群组情景
     * @return
     */
    public boolean supportGroupScene(){
        return isSupportFun(3,3);
    }

    /**
     * 是否支持缓慢升起
     * @return
     */
    public boolean supportSlowRise(){
        return isSupportFun(3,4);
    }

    /**
     * 是否支持雷达UART配置
     * @return
     */
    public boolean supportRadarUartSetting(){
        return isSupportFun(3,5);
    }


    /*
     * 是否支持断电保护
     ***/
    public boolean supportPwrCut(){
        return isSupportFun(3,6);
    }

    /*
     * 是否支持断电保护(支持全部设备)
     ***/
    public boolean supportPwrCutFull() {
        // All three must hold: the power-cut bit, a light type and a mask of at least 0x3D. After
        // that, sockets pass outright, and everything else must be a relay panel with a mask of at
        // least 0x15.
        if (!supportPwrCut() || !BLEFastconHelper.isLight(getType()) || getVersionMask() < 0x3D) {
            return false;
        }
        //若是插座 则肯定支持 否则 判断面板版本
        if (BLEFastconHelper.isSocket(getType())) {
            return true;
        } else {
            return BLEFastconHelper.isRelayPanel(getType()) && getVersionMask() >= 0x15;
        }
    }


    /*
     * 是否支持原子开关
     ***/
    public boolean supportAtomSwitch(){
        return isSupportFun(3,7);
    }

    /**
     * 是否支持配置锁
     * 面板版本 中继支持，同[超级面板]一起判断，版本大于等于19，非中继大于等于22
     * @return
     */
    public boolean supportCfgLock(){
        // Lights, sockets, sensors and 0xAE4B use a capability bit. Relay panels and plain panels
        // use version thresholds instead.
        if(BLEFastconHelper.isLight(getType())
                || BLEFastconHelper.isSocket(getType())
                || BLEFastconHelper.isSensor(getType())
                || getType() == 0xAE4B){
            return isSupportFun(4,0);
        }else if(BLEFastconHelper.isRelayPanel(getType())){
            // For relay panels, super-panel support lowers the required mask.
            if(supportSupperPanel()){
                return getVersionMask() >= 0x13;
            }else {
                return getVersionMask() >= 0x16;
            }
        }else if(BLEFastconHelper.isPanel(getType())){
            return getVersionMask() >= 0x16;
        }
        return false;
    }

    /**
     * 是否是风扇灯
     * @return
     */
    public boolean supportFanLight(){
        return isSupportFun(4,1);
    }

    /**
     * 是否支持唤醒
     * @return
     */
    public boolean supportMicOpen(){
        return isSupportFun(4,2);
    }

    /**
     * 是否支持群组主设备
     * @return
     */
    public boolean supportGroupMainDev(){
        return isSupportFun(4,4);
    }
    /**
     * 是否支持颜色定时
     * @return
     */
    public boolean supportColorTimer(){
        return isSupportFun(4,6);
    }
    /**
     * 是否支持 OTA 功能
     * @return
     */
    public boolean supportOta(){
        return isSupportFun(4,7);
    }



    /**
     * metapad 情景支持数量
     * @return
     */
    public int metaPadSupportSceneCnt(){
        return getMetaPadSupportCnt(META_PAD_SCENE);
    }

    /**
     * metapad 开关支持数量
     * @return
     */
    public int metaPadSupportSwitchCnt(){
        // Type 44199 and relay super panels report their switch count under the light category.
        if (44199 == getType() || BLEControlHelper.isRelaySupperPanel(this)) {
            return getMetaPadSupportCnt(META_PAD_LIGHT);
        }else{
            return getMetaPadSupportCnt(META_PAD_SWITCH);
        }
    }

    /**
     * metapad 灯支持数量
     * @return
     */
    public int metaPadSupportLightCnt(){
        return getMetaPadSupportCnt(META_PAD_LIGHT);
    }

    /**
     * metapad 窗帘支持数量
     * @return
     */
    public int metaPadSupportCurtainCnt(){
        return getMetaPadSupportCnt(META_PAD_CURTAIN);
    }

    /**
     * metapad 空调支持数量
     * @return
     */
    public int metaPadSupportAcCnt(){
        return getMetaPadSupportCnt(META_PAD_AC);
    }

    /**
     * metapad 网关支持数量
     * @return
     */
    public int metaPadSupportGWCnt(){
        return getMetaPadSupportCnt(META_PAD_IHG);
    }

    /**
     * 是否为单路网关
     * @return
     */
    public boolean isLineIhg(){
        // True only for type 10058 reporting exactly one gateway.
        return metaPadSupportGWCnt() == 1 && getType() == 10058;
    }

    public boolean isSensorWithDefaultScene(){
        // Uses the raw type field and reads bit 1 of byte 0, the same bit as supportTimer.
        return BLEFastconHelper.isSensor(this.type) && isSupportFun(0,1);
    }

    /**
     * 是否为网关类型
     * @return
     */
    public boolean isIhgType(){
        // Type 10058 always counts. Any other type counts only if supportGateway is true.
        return getType() == 10058 || supportGateway();
    }

    /**
     * 是否支持低功耗
     */
    public boolean supportLowPower(){
        if(getType() == 44199){
            // Reads bit 0 of byte 0, the same bit supportController uses for lights.
            return isSupportFun(0,0);
        }else {
            return false;
        }
    }

    /**
     * Uses the last dotted segment, so "a.b.c.d" reads "d". A null version or a segment the helper
     * rejects ends in the catch and gives -1.
     */
    public int getVersionMask() {
        try{
            String[] versionSplit = version.split("\\.");
            String segment = versionSplit[versionSplit.length - 1];
            return UnsignedIntegerHelper.parseUnsignedInt(segment);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  -1 ;
    }

    /**
     * Uses the first dotted segment and gives -1 on failure.
     */
    public int getHwCode(){
        try{
            String[] versionSplit = version.split("\\.");
            return UnsignedIntegerHelper.parseUnsignedInt(versionSplit[0]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 最小亮度取决于版本号
     *
     **/
    public int minBrightness() {
        // Bits 6 and 7 of byte 0 select the minimum: neither gives 2, bit 6 alone gives 7, bit 7
        // alone gives 13, and both give 20.
        boolean isSupport6 = isSupportFun(0, 6);
        boolean isSupport7 = isSupportFun(0, 7);
        int minBri = 2;
        if (isSupport6 || isSupport7) {
            minBri = 7;
            if (!isSupport6 && isSupport7) {
                minBri = 13;
            }
            if (isSupport6 && isSupport7) {
                minBri = 20;
            }
        }
        return minBri;
    }
    public int sceneCntLimit(){
        // Type overrides are checked before any capability bits.
        if (getType() == 0x274A)
            return 999;
        if (getType() == 0xA9EC || getType() == 0xB032)
            return 10;
        if (getType() == 0xAB8F) {
            return 16;
        }
        int limit = 10;
        //版本号
        int isSupport6 = isSupportFun(1, 6) ? 1 : 0;
        int isSupport7 = isSupportFun(1, 7) ? 1 : 0;
        // Bits 6 and 7 of byte 1 form a 2-bit value. For example, bit 6 alone gives 1 and a limit
        // of 16, both bits give 3 and a limit of 64, and neither keeps the default of 10.
        switch (isSupport6 + isSupport7 * 2) {
            case 1:
                limit = 16;
                break;
            case 2:
                limit = 32;
                break;
            case 3:
                limit = 64;
                break;
        }
        // Logs on every call.
        Log.i("jyq_limit", "sceneCntLimit: " + limit);
        return limit;
    }

    /**
     * Uses the second dotted segment. A version without a dot throws
     * ArrayIndexOutOfBoundsException, which is caught and gives -1.
     */
    public int getFactoryCode() {
        try{
            String[] versionSplit = version.split("\\.");
            String segment = versionSplit[1];
            return UnsignedIntegerHelper.parseUnsignedInt(segment);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  -1 ;
    }

    /**
     * 是否支持修改地址
     *
     * @return
     */
    public boolean supportChangeAddr() {
        if (getType() == 0xA829 || getType() == 0xA82B) {
            return false;
        }
        return true;
    }
    //硬件能力群组在一机一码协议中是版本号的第3位
    // 场景例外、支持房间情景模式、支持房间例外情景均是版本号的第4位
    public int getVersionAbility1(){
        // Super panels always report 0.
        if(BLEControlHelper.isSupperPanel(this)) return 0;
        if(this.version == null){
            return 0;
        }
        try{
            String[] s = this.version.split("\\.");
            // Fewer than four segments gives 0. Exactly five segments reads s[3]; four segments,
            // or six or more, read s[2].
            if(s.length < 4){
                return 0;
            }
            return s.length != 5 ? UnsignedIntegerHelper.parseUnsignedInt(s[2]) : UnsignedIntegerHelper.parseUnsignedInt(s[3]);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    //多功能面板具备的能力是版本号的第3位
    public int getVersionAbility2(){
        if(BLEControlHelper.isSupperPanel(this)) return 0;
        if(this.version == null){
            return 0;
        }
        try{
            String[] s = this.version.split("\\.");
            // Only a version with exactly five segments gives a value.
            if(s.length != 5){
                return 0;
            }
            return UnsignedIntegerHelper.parseUnsignedInt(s[2]);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Picks a 32-bit word from the version, then one byte of it, then one bit. With four segments,
     * or six or more, the word is s[2] and the byte is indexVersion. With five, bytes 0 to 3 come
     * from s[3] and bytes 4 to 7 from s[2], renumbered from 0. Example: four segments, s[2]
     * parsing to 0x0820, call (1,3): (0x0820 >> 8) & 0xFF = 0x08, and bit 3 is set, so the result
     * is true.
     */
    private boolean isSupportFun(int indexVersion,int funPos) {
        // This type answers true to every capability query, without looking at the version.
        if(this.getType() == 0xAB8F){
            return true;
        }
        if (this.version == null) {
            return false;
        }
        int temp = 0;
        try {
            String[] s = this.version.split("\\.");
            // A version with fewer than four segments supports nothing.
            if (s.length < 4) return false;
            if (s.length == 5) {
                if (indexVersion < 4) {
                    temp = UnsignedIntegerHelper.parseUnsignedInt(s[3]);
                } else {
                    indexVersion = indexVersion - 4;
                    temp = UnsignedIntegerHelper.parseUnsignedInt(s[2]);
                }
            } else {
                temp = UnsignedIntegerHelper.parseUnsignedInt(s[2]);
            }
            //取出对应字节，再判断功能位
            temp = temp >> indexVersion * 8 & 0xFF;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // funPos must be between 0 and 7, because temp was masked to one byte.
        return (temp & (0x01 << funPos)) != 0;
    }

    /**
     * 获取metapad版本号第4byte metapad 支持能力
     * 每个字节高4位为类型，低4位为该类型支持数量
     * @return
     */
    private int getMetaPadSupportCnt(int idx){
        // Each byte examined holds a category in its high nibble and a count in its low nibble.
        // The first byte whose category equals idx decides the result.
        try{
            String[] s = this.version.split("\\.");
            if(s.length < 4) return 0;
            int seg3 = UnsignedIntegerHelper.parseUnsignedInt(s[3]);
            int seg2 = UnsignedIntegerHelper.parseUnsignedInt(s[2]);
            if (BLEControlHelper.isRelayPanel(getType()) || 44199 == getType()) {
                // Relay panels and type 44199 check only byte 3 of s[3], then the low two bytes of
                // s[2].
                int capByte = seg3 >> 3 * 8 & 0xFF;
                int cnt = capByte & 0x0f;
                int category = capByte & 0xf0;
                // Because the scene category is 0, an all-zero byte reached first matches
                // META_PAD_SCENE with a count of 0.
                if ((category >> 4) == idx) {
                    return cnt;
                }
                for (int i = 0; i < 2; i++) {
                    capByte = seg2 >> i * 8 & 0xFF;
                    cnt = capByte & 0x0f;
                    category = capByte & 0xf0;
                    if ((category >> 4) == idx) {
                        return cnt;
                    }
                }
            } else {
                // Other types scan the four bytes of s[3] from low to high. Example: s[3] =
                // 0x00002513 gives byte 0 = 0x13 (light, count 3) and byte 1 = 0x25 (curtain,
                // count 5).
                for (int i = 0; i < 4; i++) {
                    int capByte = seg3 >> i * 8 & 0xFF;
                    int cnt = capByte & 0x0f;
                    int category = capByte & 0xf0;
                    if ((category >> 4) == idx) {
                        return cnt;
                    }
                }
            }
            // Both branches end with this scan of s[2]. For the relay-panel branch it reads the
            // same two bytes again, so its result does not change.
            for (int i = 0; i < 2; i++) {
                int capByte = seg2 >> i * 8 & 0xFF;
                int cnt = capByte & 0x0f;
                int category = capByte & 0xf0;
                if ((category >> 4) == idx) {
                    return cnt;
                }
            }
            // Returns 0 when no byte matches. A null version also gives 0, through the caught
            // exception.
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private  int getBleLightnessMin(){
        return minBrightness();
    }
    /**
     * 获取普通灯控制指令
     * @return
     */
    public byte[] parsePwrOrLightness(){
        // lightness is raised to the minimum. For example, a minimum of 7 and lightness 3 send 7.
        int minLightness = Math.max(getBleLightnessMin(),lightness);
        return EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandWithState(pwr == 1,minLightness));
    }

    /**
     * 获取普通灯开关指令
     * @return
     */
    public byte[] parsePwrOnly(){
        // Unlike parsePwrOrLightness, this sends lightness without raising it to the minimum.
        return EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightCommandPwrWithBri(pwr == 1,lightness));
    }

    /**
     * 获取普通灯控制指令(CW版)
     * @return
     */
    public byte[] parseCW(){
        int minLightness = Math.max(getBleLightnessMin(),lightness);
        // The two white channels are complementary. For example, cwValue 55 sends 55 and 200.
        return EConvertUtils.hexStr2Bytes(BLEControlHelper.generateLightCommandWithState(pwr == 1,minLightness,cwValue,255-cwValue));
    }

    /**
     *  用来控制RGB透出<br/>
     *  RGB三值相等时按电源处理，<R =0,G = 127,B = 127>代表电源
     * @return
     */
    @SuppressLint("DefaultLocale")
    public byte[] parseRgb(){
        // Six bytes: byte 0 is lightness with the power flag in bit 7, bytes 1 to 3 are blue, red
        // and green, and bytes 4 and 5 are extra channels. Example: lightness 50 with pwr 1 gives
        // 0x32 | 0x80 = 0xB2.
        byte[] data = new byte[12 / 2];
        int minLightness = Math.max(getBleLightnessMin(),lightness);
        data[0] = (byte) (minLightness & 0x7F);
        if(pwr == 1){
            data[0] = (byte) (data[0] | 0x80);
        }

        // Equal r, g and b are not sent as a colour. Type 0xA8A0 gets full-scale channels; every
        // other type gets zeros with 127 in bytes 4 and 5.
        if(b == r && r == g){
            if(getType() == 0xA8A0) {
                data[1] = (byte) 0xff;
                data[2] = (byte) 0xff;
                data[3] = (byte) 0xff;
                data[4] = 0;
                data[5] = 0;
            } else {
                data[1] = 0;
                data[2] = 0;
                data[3] = 0;
                data[4] = 127;
                data[5] = 127;
            }
        } else {
            data[1] = (byte) b;
            data[2] = (byte) r;
            data[3] = (byte) g;
            data[4] = 0;
            data[5] = 0;
        }
        //数据无符号以使得结果正常
        float rate = 255f / ((data[1] & 0xFF) + (data[2] & 0xFF) + (data[3] & 0xFF));

        // The three colour bytes are scaled so they sum to about 255, truncating each. Example:
        // r=200, g=50, b=0 sum to 250, rate is 1.02, giving 0, 204 and 51. For 0xA8A0's equal
        // case, rate is 255/765 and each channel becomes 85. When all three are 0, rate is
        // infinite, 0 × infinity is NaN, and the cast leaves each byte at 0.
        data[1] = (byte) ((data[1] & 0xFF) * rate);
        data[2] = (byte) ((data[2] & 0xFF) * rate);
        data[3] = (byte) ((data[3] & 0xFF) * rate);
        ELogUtils.d("jyq_device", String.format("rate: %.2f, parseRgb:%s", rate, EConvertUtils.bytes2HexStr(data)));

        return data;
    }

    /**
     * 获取组合灯控制指令 彩温
     * @return
     */
    public byte[] parseRgbPwrOrLightness(){
        // Sends combo-light colour power and lightness from rgbPwr and rgbLightness, not from pwr
        // and lightness.
        return EConvertUtils.hexStr2Bytes(BLSBleLight.generateComposeCommandWithState(rgbPwr == 1,rgbLightness));
    }


    /**
     * 获取组合灯开关指令 彩温
     * @return
     */
    public byte[] parseRgbPwrOnly(){
        return EConvertUtils.hexStr2Bytes(BLSBleLight.generateComposeCommandWithState(rgbPwr == 1));
    }

    /**
     * 全部灯开关
     * @return
     */
    public byte[] parseBothPwrOnly() {
        // Sends one power state for both channels, taken from pwr.
        return EConvertUtils.hexStr2Bytes(BLSBleLight.generateLightAllCommandWithState(pwr == 1));
    }

    /**
     * 组合灯颜色 指令
     * @return
     */
    public byte[] parseComposeRgb(){
        // Passes r, g, b in that order, unlike the blue-first packing in parseRgb.
        return EConvertUtils.hexStr2Bytes(BLSBleLight.generateComposeCommandWithState(r,g,b));
    }

    /**
     * 并行CW RGB 一起控制
     * @return
     */
    public byte[] parseTogetherRgb(){
        // Combines white and colour state in one command. auxRgbLightness is passed separately
        // from lightness.
        return EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwRgb(pwr == 1,lightness,r,g,b,cwValue,auxRgbLightness));
    }


    /**
     * 并行CW CW 一起控制
     * @return
     */
    public byte[] parseTogetherCwCw(){
        // cwValue is passed for both CW channels.
        return EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.togetherCwCw(pwr == 1,lightness,cwValue,cwValue));
    }

    /**
     * 包含宽色温的CW硬件 辅助cw灯控制
     * @return
     */
    public byte[] parseAuxCw(){
        return EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.auxCw(pwr == 1,lightness,cwValue));
    }

    /**
     * 包含宽色温的CW硬件 主灯控制
     * @return
     */
    public byte[] parseMainCw(){
        return EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.mainCw(pwr == 1,lightness,cwValue));
    }

    /**
     * 包含宽色温的CW硬件 宽灯控制
     * @return
     */
    public byte[] parseWideCw(){
        // Sends no power state, only lightness and wideCwProgress.
        return EConvertUtils.hexStr2Bytes(BLECoexistenceLightHelper.wideCw(lightness,wideCwProgress));
    }

    public int parseIcon(){
        // A non-empty iconRes takes priority. Otherwise the icon comes from the raw type field and
        // cnt.
        if(!TextUtils.isEmpty(this.iconRes)) return EAppUtils.getMipmapResId(this.iconRes);
        return BLEControlHelper.parseDevIcon(this.type,this.cnt);
    }

    @NonNull
    @Override
    public DeviceInfo clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same pushRuleId list.
        return (DeviceInfo) super.clone();
    }

    @Override
    public String toString() {
        // Prints the mapped type, labels cwValue as w, and leaves out every field after extendInfo
        // in the persisted list.
        return "DeviceInfo{" +
                "did='" + did + '\'' +
                ", addr=" + addr +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", type=" + getType() +
                ", pwr=" + pwr +
                ", lightness=" + lightness +
                ", r=" + r +
                ", g=" + g +
                ", b=" + b +
                ", order=" + order +
                ", orderInAll=" + orderInAll +
                ", roomId=" + roomId +
                ", createTime=" + createTime +
                ", isChanged=" + isChanged +
                ", version='" + version + '\'' +
                ", audioEditFlag=" + audioEditFlag +
                ", mac='" + mac + '\'' +
                ", token='" + token + '\'' +
                ", configState=" + configState +
                ", extendInfo='" + extendInfo + '\'' +
                ", w=" + cwValue +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeInt(addr);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeInt(type);
        dest.writeInt(pwr);
        dest.writeInt(lightness);
        dest.writeInt(r);
        dest.writeInt(g);
        dest.writeInt(b);
        dest.writeInt(order);
        dest.writeInt(orderInAll);
        dest.writeInt(roomId);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isChanged ? 1 : 0));
        dest.writeString(version);
        dest.writeInt(audioEditFlag);
        dest.writeString(mac);
        dest.writeString(token);
        dest.writeInt(configState);
        dest.writeString(extendInfo);
        dest.writeInt(cnt);
        dest.writeString(wifiDid);
        dest.writeString(iconRes);
        dest.writeByte((byte) (ignore ? 1 : 0));
        dest.writeInt(cwValue);
        dest.writeInt(rgbPwr);
        dest.writeInt(rgbLightness);
        dest.writeFloat(colorAngle);
        dest.writeInt(gatewayOnlineState);
        dest.writeInt(high);
        dest.writeInt(auxRgbLightness);
        dest.writeInt(wideCwProgress);
        dest.writeString(roomName);
        dest.writeString(pushSubKey);
        // Must stay last, matching the final read in the parcel constructor.
        dest.writeStringList(pushRuleId);
    }

    /**
     * Android uses this to rebuild instances and arrays when unparceling.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public int getType() {
        // Callers receive the id produced by PidWhiteListHelper, which can differ from the stored
        // field.
        return PidWhiteListHelper.getBLPid(type);
    }

    public void setType(int type) {
        // Stores the value unmapped. The mapping happens only when getType reads it.
        this.type = type;
    }
}
