package com.fenrofen.sdk.common;

/**
 * Device property ids, kept as strings of numbers. Interface fields are implicitly public static
 * final compile-time constants, so callers inline them, and a changed value only takes effect once
 * callers are recompiled. Some ids are shared by two or three names, as noted below. Those names
 * read and write the same entry in any map keyed by these strings.
 */
public interface IotConstants {
    String userId = "1";        //用户ID
    String wifiName = "100";      //摄像头wifi名称
    String deviceKey = "3";     //安全码
    String lastCheckTime = "60";     //最后查询到云服务器的时间戳
    String licenseId = "61";      //序列号
    String supportVersion = "62";      //支持的版本
    String deviceModel = "63";      //设备型号
    String platformCode = "64";      //平台码
    String deviceOnlineTime = "65";      //设备上线时间
    String tp = "66";      //协议
    String mediaQuantity = "69";
    String nvrNeutralChannelCaps = "67";      //所属摄像头支持项
    String nvrNeutralQrCodeKey = "68";      //二维码key
    String nvrNeutralQrCodeString = "214";      //二维码字符串
    String afterSale = "70";      //客户端是否有售后服务
    String deleteSdFiles = "71";       //删除SD卡文件
    String deviceName = "72";       //设备名称
    String firmwareCode = "51";       //固件编码
    String firmwareVersion = "52";       //固件版本
    String huntFirmwareVersion = "53";       //狩猎相机固件版本
    String mac = "56";       //MAC地址
    String refreshFaceList = "14";      //可视门铃刷新人脸列表
    String chimeProMotionUri = "133";       //芝加哥移动提示音Uri
    String chimeProRingVolume = "132";       //芝加哥门铃音量
    String chimeProMotionVolume = "134";      //芝加哥移动提示音量
    String chimeProRingType = "135";      //芝加哥铃声类型
    String ip = "126";      //IP地址
    String netMode = "127";      //网络模式
    String OTAUpgradeStatus = "128";      //是否OTA更新，并返回更新进度
    String videoPwd = "217";      //视频密码
    String videoPwdIsSet = "216";      //视频密码是否已设置
    String OTAUpgradeDownload = "1001";   //触发OTA下载升级
    String OTAUpgradeUpdate = "1002";   //触发OTA升级
    String OTAUpgradeTotal = "1003";      //OTA总进度
    String sdFormatProgress = "1004";      //SD卡格式化进度
    String humidity = "1009";      //湿度
    String temperature = "1008";      //温度
    String wifiStrength = "1007";      //wifi强度
    String flightLightStatus = "1010";      //飞行摄像头灯光状态
    String flightSirenDuration = "1013";      //飞行摄像头警笛时长
    String musicStatus = "1012";      //音乐状态
    String rgbLightStatus = "1014";      //RGB灯状态
    String nvrNeutralChannelStatus = "1015";      //设备Channel通路状态
    String wifiConnectState = "1030";      //WiFi连接状态
    String deviceWifiInfo = "1032";      //设备WiFi信息
    String safePwd = "21";      //隐私密码
    String deviceWifiList = "804";      //WiFi列表
    String alarmPlanList = "125";      //报警排程列表
    String faceRecognitionSwitch = "181";      //人脸识别开关
    String humanDetDayEnable = "174";      //人形检测日间检测开关
    String humanDetNightEnable = "173";      //人形检测夜间检测开关
    String sdCapacity = "115";      //SD卡容量
    String h265Enable = "124";   //视频编码
    String ledEnable = "103";      //指示灯启用状态
    String onvifEnable = "121";      //系统自带ONVIF开关
    String onvifPwd = "122";      //系统自带ONVIF密码
    String onvifUrl = "123";      //系统自带ONVIF地址
    String sleepWifi = "120";      //定时休眠是否断开wifi
    String sleepTimeList = "119";      //定时休眠时间排程
    String sleepMode = "118";      //定时休眠模式
    String humanFrameEnable = "117";      //人形框绘制启用状态
    String sdRemainingCapacity = "116";      //SD卡剩余容量
    String sdStatus = "114";      //SD卡状态
    String dayNightMode = "113";      //日夜模式
    String humanTrackEnable = "112";      //人型追踪启用状态
    String cryDetEnable = "111";      //哭声检测启用状态
    String soundDetSensitivity = "110";      //声音检测灵敏度
    String soundDetEnable = "109";      //声音检测启用状态
    String humanDetEnable = "108";      //人形检测启用状态
    String motionDetSensitivity = "107";      //移动侦测灵敏度
    String motionDetEnable = "106";      //移动侦测启用状态
    String sdRecordDuration = "105";      //SD卡录像时长
    String sdRecordType = "104";      //SD卡录像模式
    String rotateEnable = "102";      //Camera翻转状态
    String PirDetEnable = "150";      //PIR检测开关
    String PirDetSensitivity = "151";      //PIR检测灵敏度
    String abnormalNoiseEnable = "195";      //异响检测开关
    String turnOffWifiDuration = "257";      //关闭wifi时长
    String switchWifi = "260";      //wifi设置
    String language = "256";      //语言
    String bellSleepDelay = "163";    //门铃休眠延迟
    String bellEnterMessageTime = "164";    //门铃进入留言的时间
    String bellMaxMessageTime = "165";    //门铃最大留言时间
    String batteryRemaining = "155";    //电池剩余量
    String powerType = "153";    //电源类型
    String chargeStatus = "156";    //充电状态
    String batteryPercent = "154";    //电池电量百分比
    String unlockBattery = "813";    //解锁电池
    String musicVolume = "179";    //门铃音乐音量
    String musicPlayControl = "821";    //音乐播放控制
    String chimePlan = "137";    //门铃播放铃声时间排程
    String soundSet = "262";    //门铃铃声设置
    String soundDate = "259";
    String soundSwitch = "258";    //门铃声音设置
    String sotTime = "218";
    String timeZoneAuto = "219";   //是否启用时区自动
    String timeZoneTime = "220";   //时区自动更新时间
    String chimeProRingUri = "131";   //门铃铃声uri
    String wifiAccountAndPassword = "243";   //当前连接的wifi账号密码
    String userAccount = "193";   //绑定的用户账号
    String deviceIccid = "221";   //物联网卡iccid
    String deviceImei = "222";   //物联网卡imei
    String speakVolume = "152";   	//门铃喇叭音量
    String rgbLightColor = "198";   	//RGB灯颜色
    String soundLightEnable = "182";   	//声光报警开关
    String soundLightType = "183";   	//声光报警提示音类型
    String keyVoiceSwitch = "244";   	//按键声音开关
    String bellPhone = "212";
    String raeSound = "211";
    String senSound = "208";
    String menPhone = "207";
    String homekitEnable = "206";   	//HomeKit开关
    String noFlk = "202";   	//抗闪烁
    String autoUpdate = "203";   	//自动更新
    String alarmFrequency = "178";   //报警频率
    String pirJim = "201";
    String comeDeviceVolume = "184";   	//门铃来电音量
    String deviceWake = "205";   	//设备唤醒
    /**
     * Same id "244" as keyVoiceSwitch.
     */
    String humidityMax = "244";   	//湿度上限
    /**
     * Same id "53" as huntFirmwareVersion.
     */
    String cloudUploadEnable = "53";   	//云存储开关
    String humidityMin = "245";   	//湿度下限
    String tempHumidityEnable = "241";   	//温湿度开关
    String temperatureMax = "242";   	//温度上限
    /**
     * Same id "243" as wifiAccountAndPassword.
     */
    String temperatureMin = "243";   	//温度下限
    String shotResolution = "247";   	//抓拍分辨率
    String shotNum = "248";   	//抓拍数量
    String recordResolution = "249";   	//录像分辨率
    String huntingRecordDuration = "250";   	//狩猎相机录像时长
    String huntingDoublePir = "253";   	//狩猎相机双PIR
    String powerUpPasswordEnable = "254";   	//开机密码开关
    String powerUpPassword = "255";   	//开机密码
    /**
     * Same id "247" as shotResolution.
     */
    String smartPolygonRoi = "247";
    String timingShot = "239";   	//定时抓拍
    String infraredLight = "238";   	//红外灯
    /**
     * Same id "242" as temperatureMax.
     */
    String pirTriggerInterval = "242";   	//pir触发间隔
    String osdEnable = "190";   //OSD开关
    String logoSwitch = "191";   //logo开关
    String wirelessChimeEnable = "157";      //无线门铃连接
    String wirelessChimeVolume = "158";      //无线门铃蜂鸣器音量
    String wirelessChimeSongs = "159";      //无线门铃铃声song
    String wirelessChimeSelectSong = "160";      //无线门铃选择的铃声song
    String unbindWirelessChime = "812";      //无线门铃解绑
    String bindWirelessChime = "811";      //绑定门铃
    String mechanicalChimeEnable = "161";      //机械门铃连接
    String polygonPrivacy = "233";      //私人领域开关&&设置相对坐标
    String polygonRoi = "232";      //多边形感兴趣区域
    String ptzPatrol = "822";      //巡航开关
    String relay = "816";      //继电器
    String relay_enable = "194";      //继电器是否工作
    String relay_status = "824";      //继电器状态
    String uploadVideo = "235";      //上传视频
    String petThrowWarning = "236";      //宠物投喂预警
    String petFeedPlanList = "237";      //宠物投喂列表
    /**
     * Same id "238" as infraredLight.
     */
    String remoteAwake = "238";      //远程唤醒
    /**
     * Same id "232" as polygonRoi.
     */
    String multipleVideo = "232";      //多路视频
    String lightSoundSelectSong = "231";      //已选择的铃声
    String soundLightAlarmPlanList = "230";      //声光警报排程列表
    String plugLowPowerMode = "229";      //插座低电量模式
    String frameRate = "228";      //帧率
    String fullColorMode = "209";      //全彩模式
    String aovNightMode = "274";      //AOV夜间模式
    /**
     * Same id "245" as humidityMin.
     */
    String bleSwitch = "245";      //蓝牙开关
    String jingleAutoAddDevice = "846";      //自动添加设备
    String timeZone = "54";    //时区
    String nvrRequestAddDevice = "836";      //请求添加设备
    String receptacleSwitch = "837";      //插座开关
    String removeNvrIpc = "830";      //删除NvrIPC
    String nvrAddDevice = "833";      //添加设备
    String switchDeviceWifi = "246";      //WiFi网络切换
    String timedPtzPatrol = "196";      //PTZ定时巡航
    String rgbLightSwitch = "197";      //RGB灯开关
    String rgbLightTiming = "199";      //RGB灯定时计划
    String rgbLightMode = "200";        //RGB灯模式
    String nvrNeutralDiskStatus = "215";        //硬盘状态
    String nvrNeutralChannelMax = "213";        //信道最大数量
    String roi = "177";        //感兴趣区域
    String musicTime = "276";        //音乐时间
    String musicPlayMode = "162";     //音乐播放模式
    /**
     * Same id "162" as musicPlayMode. osdStyle uses it too, so three names map to one key.
     */
    String timeFormatSwitch = "162";     //时间制式开关
    String humanSensitivityLevel = "224";     //人形灵敏度
    String smartDetFrame = "142";     //智能侦测画框
    String smartDetSensitivity = "143";     //智能侦测灵敏度
    String timingShotSwitch = "252";     //定时抓拍开关
    String smartDetDeploymentTime = "144";     //智能侦测布防时间
    String antiJamming = "223";      //抗干扰
    String recordSwitch = "140";      //录像开关
    String smartDet = "141";       //智能侦测
    String sleepStatus = "1020";      //休眠状态
    String deviceResetStatus = "1031";      //返回恢复出厂设置结果
    /**
     * Same id "246" as switchDeviceWifi.
     */
    String shotType = "246";      //抓拍类型
    String monitorTimeSwitch = "240";      //定时监控开关
    /**
     * Same id "241" as tempHumidityEnable.
     */
    String monitorTime = "241";      //定时监控时间轴
    String doublePirStatus = "170";      //双PIR状态
    String flightLightSwitch = "167";      //飞行摄像头灯光开关
    String flightBrightness = "168";      //飞行摄像头亮度
    String flightSchedule = "169";      //飞行摄像头排程
    String flightPirDuration = "171";      //飞行摄像头PIR时长
    String flightLinkLightingEnable = "180";      //飞行摄像头联动照明开关
    String flightManualLightingDuration = "185";      //飞行摄像头手动照明时长
    String flightMultiSchedule = "186";      //飞行摄像头多排程
    String flightLinkSirenEnable = "187";      //飞行摄像头联动警笛开关
    String flightSirenSwitch = "823";      //飞行摄像头警笛开关
    String jinglePlan = "827";      //摇奏铃播放时间排程
    String jinglePlanEnable = "828";      //摇奏铃播放时间排程开关
    String jingleVolume = "829";      //摇奏铃音量
    String petSoundSet = "843";      //宠物的声音
    String petFeed = "845";      //宠物喂食
    String petFeedCall = "844";      //宠物喂食呼唤
    String petFeed2 = "850";
    String restoreFactory = "251";      //恢复出厂设置
    String resetDevice = "800";      //摄像头重置
    /**
     * resetDevice1 is "801", a different key from resetDevice "800" despite the shared
     * description.
     */
    String resetDevice1 = "801";      //摄像头重置
    String formatSdcard = "806";      //格式化SD卡
    String refreshProperty = "809";      //刷新设备属性列表
    String syncTime = "802";      //同步时间
    String startPTZ = "807";      //开始上下左右旋转
    /**
     * startPTZ2 and stopPTZ2 have their own ids (841, 842), separate from 807 and 808. A value
     * sent under one id never matches the other.
     */
    String startPTZ2 = "841";      //开始上下左右旋转
    String stopPTZ = "808";      //停止上下左右旋转
    String stopPTZ2 = "842";      //停止上下左右旋转
    String removeProtectAlert = "166";      //移除保护警示
    String cameraLinkage = "849";           // 云台联动
    String lowThreshold = "266";           // 低照阈值
    String fullTimeFrameRate = "267";           // 全时帧率
    String simIndex = "269";           // SIM卡序号
    String simMsg = "270";           // SIM卡信息
    String aovRecordDelay = "272";           // AOV录像延时
    String aovComplementaryDistance = "273";           // 补光距离
    String aovWorkMode = "275";           // AOV工作模式
    String musicCyclical = "277";           // 音乐循环播放
    /**
     * Third name on id "162", with musicPlayMode and timeFormatSwitch.
     */
    String osdStyle = "162";         // osd样式
    String petAlarm = "263";         // 宠物报警
    String petAlarmEnable = "264";         // 宠物报警开关
    String ptzInfo = "1034";         // 云台信息
    String ptzCalibration = "847";         // 矫正舵机
    String ptzPreset = "848";         // 云台预置位
    String allAlarms = "825";           // 设备全局布防撤防
    String nvrGetSearchResult = "1019";      // 获取添加设备要搜索的设备列表
    String nvrStartSearchDevice = "832";      // 开始搜索设备
    String deviceConfigErrorCode = "1028";      // 设备配置状态码
    String allowDiscovered = "831";      // 是否允许被发现
    String allowDiscoveredTimeLeft = "1018";      // 允许被发现的剩余时间
    String chimeProSnoozeInterval = "136";      //芝加哥贪睡模式间隔
    String OTAUpgrade = "803";  //OTA升级
    String commPassword = "";
    /**
     * Unlike the numeric ids above, these two are plain field names, "items" and "value".
     */
    String mqttIotFirstKey = "items";
    String mqttIotThirdKey = "value";
}
