/*
 * Holds the request paths of an HTTP API as string constants: one default base address, many
 * relative paths that each begin with a slash, and one absolute address, API_UPLOAD_CONFIG, which
 * already carries its own scheme and host. A URL is built by joining a base address to a path.
 * Some paths also contain format specifiers, which String.format fills. The interface declares no
 * methods, so reading a field is all a caller does. Several endpoints appear under more than one
 * name with identical text, and many routes exist side by side under different prefixes and
 * version segments.
 */
package com.fenrofen.sdk.common;

/**
 * Every field below is implicitly public, static and final, and each is initialised with a string
 * literal, so each is a compile-time constant that javac copies into the classes using it. After
 * changing a value, every dependent class must be recompiled, or it keeps sending the old path.
 */
public interface ServerUrl {


    /**
     * Has no trailing slash, while the relative paths here begin with one, so plain concatenation
     * such as BASE_URL_DEFAULT + API_GET_IOT_INFO_V2 yields exactly one slash before "v2".
     * API_UPLOAD_CONFIG already holds its own scheme and host, so joining it to this base would
     * put two addresses into one string.
     */
    String BASE_URL_DEFAULT = "https://www.sample-vendor.example";


    //初始化获取IOT信息
    String API_GET_IOT_INFO = "/v1/app/config/pf/init";

    //初始化获取IOT信息
    String API_GET_IOT_INFO_V2 = "/v2/app/config/pf/init";

    //app配置信息
    String APP_CONFIG_INFORMATION = "/v2/app/cfg";

    //获取s3 sts 临时token信息
    String API_GET_S3_TOKEN = "/fenrofen/app/s3/sts_token";

    //获取s3 sts 临时token信息(设备)
    String API_GET_S3_DEVICE_TOKEN = "/fenrofen/app/s3/sts_token_device";

    //获取人脸图片的OSS sts
    String API_GET_FACE_OSS_TOKEN = "/fenrofen/app/face/sts_token";

    //人脸识别的上传接口
    String API_FACE_RECOGNITION = "/fenrofen/app/face/aliyun/recognition";

    //套餐所有信息接口
    String API_GET_ALL_PACKAGE_INFO = "/v1/app/package/info/get";

    //获取视频播放URL
    String API_GET_VIDEO_URL = "/fenrofen/distribute/network";

    //安装引导视频
    String API_GET_GUIDE_VIDEO_FILE_NAME = "/fenrofen/service/install_guide";
    String API_GET_DISCOUNTS_INFO = "/v1/app/sale/list/get";
    String API_GET_STORE_URL = "/v1/app/shop/mall/get";
    String API_LOG_STORE_CLICK = "/v3/app/shop/mall/click/logs";
    String API_GET_IOT_TOKEN = "/fenrofen/app/iot/token";
    String API_GET_IOT_DEVICE = "/v1/app/iot/device/list/get";
    String API_GET_IOT_DEVICE_BINDING_INFO = "/v1/app/iot/device/bind/info/get";
    String API_IOT_DEVICE_BIND_DEVICE = "/v1/app/iot/device/bind";
    /**
     * Template with one %s, filled by String.format: String.format(API_GET_IOT_PROPERTY, "US")
     * gives "/fenrofen/app/iot/model/get?iotType=4&countryCode=US". The iotType value is fixed in
     * the literal and cannot be changed through formatting.
     */
    String API_GET_IOT_PROPERTY = "/fenrofen/app/iot/model/get?iotType=4&countryCode=%s";
    /**
     * Both batch reads here are plain paths with no query string or specifier. API_CAMERAS_IOT_GET
     * above is different: its text ends in "snIdentifier=", so its value is appended by
     * concatenation, not by String.format.
     */
    String API_GET_IOT_INFO_BATCH = "/v2/app/iot/model/get/batch";
    String NVR_GET_IOT_BATCH = "/v1/app/nvr/iot/model/get/batch";
    /**
     * Uses indexed specifiers, so the argument order is fixed: the first argument fills sn and the
     * second fills countryCode. For example, String.format(API_SET_IOT_PROPERTY, "SN1", "US")
     * gives "/fenrofen/app/iot/model/set?sn=SN1&iotType=4&countryCode=US". Passing only one
     * argument makes String.format throw MissingFormatArgumentException.
     */
    String API_SET_IOT_PROPERTY = "/fenrofen/app/iot/model/set?sn=%1$s&iotType=4&countryCode=%2$s";
    /**
     * String.format copies the argument in as text, with no URL encoding, so a deviceID containing
     * '&' or a space changes the query string as sent.
     */
    String API_GET_OSS_TOKEN = "/cloud/app/voice/token/get?deviceID=%s";
    /**
     * The four plain %s specifiers are filled strictly by position: deviceID, userID, userToken,
     * phoneType. For arguments "d", "u", "t", "p" the result ends in
     * "?deviceID=d&userID=u&userToken=t&phoneType=p". Swapping two arguments silently swaps their
     * query values.
     */
    String API_GET_INTERCOM_OSS_TOKEN = "/pps/oss/token/voice-intercom?deviceID=%s&userID=%s&userToken=%s&phoneType=%s";
    /**
     * Same string as API_GET_USER_OSS_TOKEN two lines below, so both names reach one endpoint;
     * editing only one of them would split them.
     */
    String API_GET_AVATAR_OSS_IMAGE_TOKEN = "/v2/app/cloud/sts/user";
    /**
     * Takes a single %s for the deviceID query value, filled the same way as API_GET_OSS_TOKEN.
     */
    String API_GET_OSS_IMAGE_TOKEN = "/cloud/app/alert-img/oss-down-token?deviceID=%s";
    String API_GET_USER_OSS_TOKEN = "/v2/app/cloud/sts/user";
    //批量设置设备IOT属性
    String API_CAMERAS_IOT_SET = "/fenrofen/app/iot/model/set/batch";

    //批量获取设备IOT属性
    String API_CAMERAS_IOT_GET = "/fenrofen/app/iot/model/get/batch?snIdentifier=";
    /*注册*/
    String API_DORMELIN_REGISTER = "/ppstrongs/app/user/register2";
    /**
     * Identical to API_DORMELIN_REGISTER, so choosing between these two names has no effect on the
     * request. API_DORMELIN_REGISTER_IOT is the only registration path here with different text.
     */
    String API_DORMELIN_REGISTER_OLD = "/ppstrongs/app/user/register2";
    String API_DORMELIN_REGISTER_IOT = "/fenrofen/app/register";

    /*验证邮箱是否存在*/
    String API_DORMELIN_VERIFACTION = "/ppstrongs/getEmailVerifaction.action";

    /*登录*/
    String API_METHOD_USER_LOGIN = "/ppstrongs/app/user/login2";

    String API_METHOD_USER_LOGIN1 = "/ppstrongs/login.action";             //老网络登录

    String API_METHOD_USER_LOGIN3 = "/v2/third/sdk/login"; //手机号 邮箱 用户名登录
    /**
     * The login paths in this block are all distinct strings under different prefixes, so the
     * constant a caller picks decides which server route receives the login.
     */
    String API_METHOD_USER_LOGIN_IOT = "/fenrofen/app/login";

    String API_METHOD_USER_LOGIN_OTHERS = "/app/user/third/login"; //第三方登录

    String API_METHOD_USER_LOGIN_OLD = "/ppstrongs/app/user/login.action";   //老服务  登录
    String API_DORMELIN_UPDATEPASSWORD = "/ppstrongs/updatePassword2";        //找回密码
    String API_DORMELIN_UPDATEPASSWORD_OLD = "/ppstrongs/updatePassword";        //老服务找回密码
    String API_DORMELIN_UPDATEPASSWORD_IOT = "/fenrofen/app/passwd";        //找回密码
    /**
     * Four password-update paths exist side by side. None of them takes format arguments, so only
     * the constant chosen decides the route.
     */
    String API_DORMELIN_UPDATEPASSWORD_IOT_V1 = "/v1/app/passwd/update";        //找回密码

    //获取token
    String API_DORMELIN_GETKOTEN_OLD = "/ppstrongs/getToken";
    /**
     * A relative path with no version segment. API_DEVICES_ADD_TOKEN and API_CHIME_GET_TOKEN are
     * separate strings used for other token requests.
     */
    String API_DORMELIN_GETKOTEN = "/app/token/get";

    /*tv登录*/
    String API_DORMELIN_LOGINTV = "/ppstrongs/login/qr";

    /*注销*/
    String API_DORMELIN_LOGOUT = "/ppstrongs/logOut.action";
    String API_DORMELIN_LOGOUT_V1 = "/v1/app/user/logout";
    String API_DORMELIN_MUSIC_LIST = "/ppstrongs/musicPlayList";             //音乐
    String API_DORMELIN_MUSIC_LIST_NEW = "/v1/app/music/list/get";             //音乐


    /*老代码 关闭推送接口*/
    String API_DORMELIN_CLOSEPUSH = "/ppstrongs/pushCtrl.action";

    /*推送的token接口*/
    String API_UPLOAD_PUSH_TOKEN = "/push/token/put";
    /**
     * Counterpart of API_UPLOAD_PUSH_TOKEN under the same /push/token prefix; both are plain paths
     * with no specifiers.
     */
    String API_REMOVE_PUSH_TOKEN = "/push/token/remove";
    /**
     * Three positional %s specifiers become three path segments:
     * String.format(API_UPLOAD_PUSH_TOKEN_OLD, "a", "b", "c") gives "/push/token/a/b/c". A value
     * containing '/' adds extra segments, because nothing is escaped.
     */
    String API_UPLOAD_PUSH_TOKEN_OLD = "/push/token/%s/%s/%s";

    /*一键授权登录二维码登录*/
    String API_QRCODE_AUTHORIZED_LOGIN = "/v1/app/QRCode/login";


    /*获取图片地址与设备icon*/
    String API_DORMELIN_SELECTVERSION = "/ppstrongs/selectDeviceVersion.action";
    String API_DORMELIN_SELECTVERSION_2 = "/v2/app/version/device/get";
    String API_GET_FIRMWARE_VERSION = "/ppstrongs/device/version";
    /**
     * A template for a file path rather than an API route: String.format(API_DEVICE_ICON_PATH,
     * "X1") gives "/deviceInfo/X1.png", with the .png suffix fixed in the literal.
     */
    String API_DEVICE_ICON_PATH = "/deviceInfo/%s.png";           //设备icon文件路径

    /*查询设备状态*/

    String API_DORMELIN_SELECTDEVICESTATUS = "/ppstrongs/getDeviceStatus.action";

    /*查询设备状态（新）*/
    String API_DORMELIN_SELECTDEVICESTATUS_NEW = "/v1/app/device/status/get";


    /*IOT 设备检查*/
    String API_CHECK_1023 = "/fenrofen/app/1023";


    /*手动推送接口 同步*/
    String API_METHOD_GETSHAREINFO = "/ppstrongs/getDeviceShareInfo.action";

    /*老使用 HOME界面 摄像机 列表接口*/
    String API_DORMELIN_HOME_CAMERA = "/ppstrongs/getDevice.action";

    /*老使用 NVR 列表接口*/
    String API_DORMELIN_HOME_NVR = "/ppstrongs/getNVRList.action";

    /*（宝宝关注列表)list*/
    String API_DORMELIN_HOME_BABY = "/ppstrongs/babyMonitorList.action";

    /*添加webcam*/
    String API_DORMELIN_ADDDEVICEBYUSERID = "/ppstrongs/addDeviceByUserID.action";

    /*添加NVR,并根据qr绑定*/
    String API_DORMELIN_BINDNVR = "/ppstrongs/bindNVR.action";

    /*DIY配网后 调用API_*/
    String API_DORMELIN_FRIDENDSHAREDEVICE = "/ppstrongs/friendshareDeviceBySN.action";

    /*配网后 修改设备状态 在线 或离线*/
    String API_DORMELIN_GETDEVICEONLINE = "/ppstrongs/getDeviceOnLine.action";

    /*删除好友分享设备*/
    String API_DORMELIN_DEALFRIENDSHIP = "/ppstrongs/dealFriendShip.action";
    String API_DORMELIN_DEALSAHREFRIENDSHIP = "/ppstrongs/dealShareFriend.action";

    /*根据用户ID获取设备列表 选择wifi 可以缓存*/
    String API_DORMELIN_GETDEVICE = "/ppstrongs/getOwnerDeviceByUserID.action";

    /*Device System消息 根据UUID获取消息*/
    String API_DORMELIN_DEVICEUUID = "/ppstrongs/selectMessageByDeviceUUID.action";       //查询系统信息通过devid
    String API_DORMELIN_SYSMESSAGEBYUSERID = "/v1/app/system/msg/list";              //根据userid查询消息
    String API_DORMELIN_DELSYSMESSAGEBYUSERID = "/v1/app/system/msg/remove";         //根据消息id删除详细日志信息

    //重命名webcam name
    String API_DORMELIN_UPDATENAMEBYDEVICEID = "/v1/app/device/name/update";               //根据deviceID修改设备昵称
    String API_DORMELIN_UPDATEKLIGHT = "/v1/app/device/day/light/update";               //根据deviceID修改日光灯
    String API_GET_PRESET_POINT_LIST = "/v1/app/preset/point/list/get";                 //获取云台停留点列表
    String API_SAVE_PRESET_POINT = "/v1/app/preset/point/save";                         //更新云台停留点列表
    String API_GET_PRESET_OSS_TOKEN = "/v1/app/oss/upload/token/get";                 //获取OSS上传Token
    String API_DORMELIN_UPDATEKLIGHT_NVR = "/ppstrongs/updateDayLightNVR.action";               //根据deviceID修改日光灯(NVR)
    String API_DORMELIN_UPDATE_NICKNAME = "/ppstrongs/updateFriendMark.action";               //根据cid修改设备自定义昵称

    /*NVR 自定义命名*/
    String API_METHOD_POST_NVR = "/ppstrongs/postNVRName.action";

    /*NVR绑定设备的时候 获取NVR信息*/
    String API_METHOD_GET_NVR = "/ppstrongs/getNvrListStatus.action";

    /*NVR 设备由用户解绑*/
    String API_METHOD_POSTUNBIND = "/ppstrongs/postUnbindingNVR.action";
    String API_METHOD_DELETE_NVR = "/ppstrongs/deleteNVR.action";

    /*NVR 设备被分享友 Tab 分享*/
    String API_DORMELIN_NVR_SHARE_FRIEND = "/ppstrongs/putShareNvr.action";

    String API_METHOD_NVRSHARELIST = "/ppstrongs/getNvrShareList.action";

    /*NVR 设备 上传设备分享的单个设备*/
    String API_DORMELIN_DEVICE_SHARE_FRIEND = "/ppstrongs/shareFriendDevice.action";
    String API_DORMELIN_DEVICE_CANCEL_SHARE_FRIEND = "/ppstrongs/cancelFriendDevice.action";

    /*app上传图片*/
    String API_METHOD_UPPHOTO = "/ppstrongs/updateImgUrl.action";
    /*app修改昵称*/
    String API_METHOD_EDIT_NAME = "/ppstrongs/updateNickName.action";

    String API_METHOD_EDIT_NAME_V1 = "/v1/app/nick/name/update";
    /*NVR 设备被分享者 Tab 分享  从好友分享移除设备*/
    String API_DORMELIN_DELETE_NVR_SHARE_FRIEND = "/ppstrongs/deleteShareNvr.action";
    /*上传反馈*/
    String API_METHOD_UPLOAD_FEEDBACK = "/ppstrongs/feedBack.action";

    /*上传LOG*/
    String API_UPLOAD_LOG = "/log/putAppLog";

    /*摄像机 设备 被分享者播放语音 设备 被分享者 和 其他用户不需要这个 需要创始人ID*/
    String API_METHOD_SOUND = "/ppstrongs/updateSoundFlag.action";


    String API_METHOD_SOUND_V1 = "/v1/app/sound/flag/update";

    /*获取设备NVR App选择日期 显示日期下拉框*/
    String API_METHOD_GETVEDIODAYS = "/ppstrongs/getVedioDaysNew.action";
    String API_METHOD_GET_VIDEO_DAYS = "/v1/app/cloud/video/day";
    String API_METHOD_GET_VIDEO_DAYS_AWS = "/pps/v2/cloudstorage/video/day";
    /**
     * Same text as API_GET_ALERT_VIDEO_CLOUD_PLAY_BACK_CALENDAR further down. The day, minute and
     * info paths of this /v3 group each have such a twin, all under "/v3/app/cloud/video/oss/".
     */
    String API_METHOD_GET_SHORT_VIDEO_DAYS = "/v3/app/cloud/video/oss/day";

    /*获取设备 file 分钟*/
    String API_METHOD_GETMINS = "/v1/app/cloud/video/min";
    String API_METHOD_GETMINS_AWS = "/pps/v2/cloudstorage/video/min";

    /**
     * Twin of API_GET_ALERT_VIDEO_CLOUD_PLAY_BACK_TIEMLINE; both names yield
     * "/v3/app/cloud/video/oss/min".
     */
    String API_METHOD_GET_SHORT_VIDEO_MINS = "/v3/app/cloud/video/oss/min";

    /*获取设备 file 选择开始时间 和 结束时间*/
    String API_METHOD_GETVIDEOS = "/v1/app/cloud/video/list";
    /**
     * The /pps/v2 cloudstorage group ends its list call in "detail", where the /v1 group uses
     * "list" and the /v3 group uses "info". The groups therefore cannot be swapped by changing the
     * prefix alone.
     */
    String API_METHOD_GETVIDEOS_AWS = "/pps/v2/cloudstorage/video/detail";
    /**
     * Twin of API_GET_ALERT_VIDEO_CLOUD_PLAY_BACK_VIDEO, with identical text.
     */
    String API_METHOD_GET_SHORT_VIDEOS = "/v3/app/cloud/video/oss/info";

    /*根据profileId或者ccidate 绑定设备*/
    String API_METHOD__NVR = "/ppstrongs/putNVR.action";

    //获取设备信息  u3
    String API_METHOD_BINDINGDEV = "/ppstrongs/registerAndBindingDev.action";

    String API_METHOD_BINDINGDEVLIST = "/ppstrongs/getNVRDeviceList.action";

    // 红点消息
    String API_METHOD_GETALERTDATEPOINT = "/v1/app/msg/alert/date/point";
    /**
     * A second date-point path, under /v3/app/event. It differs from the /v1 path above in both
     * its version and its final segments.
     */
    String API_METHOD_GET_ALERT_DATE_POINT_2 = "/v3/app/event/point/list";

    // 新版本: 判断所有消息红点
    String API_GET_MESSAGE_HAS = "/v1/app/all/msg/flag/get";

    //更新删除所有消息
    String API_DORMELIN_DELETEMOREMESSAGE = "/v1/app/all/msg/remove";

    /*意见箱分类查询*/
    String API_METHOD_FEEDBACK = "/ppstrongs/feedBack.action";

    String API_METHOD_TUYAFRISTMIN = "/ppstrongs/tuYaGetFirstMinutes.action";

    /*添加好友*/
    String API_DORMELIN_ADD_FRIEND = "/ppstrongs/insertFriend.action";

    /*第三方登录*/
    String API_DORMELIN_UID_LOGIN = "/ppstrongs/login3.action";
    String API_DORMELIN_UID_LOGIN2 = "/fenrofen/app/login/sdk";
    String API_LOGIN_TY = "/ppstrongs/tyLogin.action";

    /*初始化好友列表*/
    String API_DORMELIN_INITFRIEND = "/ppstrongs/initFriend.action";

    /*删除好友*/
    String API_DORMELIN_DELETE_FRIEND = "/ppstrongs/deleteMoreFriend.action";

    /*换取PayPal token*/
    String API_PAYPAL_TOKEN = "/ppstrongs/getPaypalClientToken.action";

    /*生成订单*/
    String API_CREATEPAYORDER = "/ppstrongs/createPayOrderNew.action";

    /*初始化好友*/
    String API_DORMELIN_ININT_DETAILFRIENDS = "/ppstrongs/initDetailFriend.action";

    /*根据设备id与消息id删除片段消息*/
    String API_DORMELIN_MESSAGE_DELETE = "/ppstrongs/deleteDeviceMsgByMsgID.action";

    /*查询云存储信息*/
    String API_GETORDERLISTINFS = "/v1/app/cloud/order/list";
    String API_SELECTCLOUDINFOS = "/ppstrongs/selectCloudInfoNew.action";

    String THIRD_BIND_EMAIL = "/v2/app/third/login/bind/email";//绑定安全邮箱
    String THIRD_BIND_EMAIL_CHECK = "/v2/app/third/login/bind/email/password/check";//检查用户密码
    String THIRD_VERIFICATION_CODE_CHECK = "/v2/app/third/login/bind/email/verification-code/check";//校验验证码
    String THIRD_BIND_EMAIL_STATUS = "/v2/app/third/login/bind/email/state";//检查邮箱绑定状态

    /*云存储升级版检查新消息接口*/
    String API_DEVICES_WITH_NEWEST_MSG_NEW = "/v3/app/event/new/get";
    /**
     * Same string as API_DEVICES_WITH_NEWEST_MSG_NEW; both names reach "/v3/app/event/new/get".
     */
    String API_GET_ALERT_VIDEO_NEW_MESSAGE = "/v3/app/event/new/get";

    /*云存储升级版检查红点消息接口*/
    String API_GET_ALERT_VIDEO_RED = "/v3/app/event/warn";

    /*云存储升级版获取事件接口*/
    String API_GET_ALERT_VIDEO_LIST = "/v3/app/event/list";
    /**
     * Extends the API_GET_ALERT_VIDEO_LIST path with "/warn", the same suffix that ends
     * API_GET_ALERT_VIDEO_RED.
     */
    String API_GET_ALERT_VIDEO_LIST_RED = "/v3/app/event/list/warn";
    //获取历史事件视频列表
    String API_GET_EVENT_VIDEO_LIST = "/v1/app/event/video/list";

    String API_DEVICES_WITH_NEWEST_MSG = "/v1/app/msg/alert/latest/list";             //查询设备最新消息
    String API_GET_ALERT_MSG_HAS = "/v1/app/msg/alert/list/has";             //获取设备是否存在未读消息
    String API_GET_DAY_ALERT_MSG = "/v1/app/msg/alert/list";
    /**
     * The only path in this alert-message group that keeps the /ppstrongs prefix and the .action
     * suffix.
     */
    String API_METHOD_MARKALARMSG = "/ppstrongs/markAlarmMsg.action";           //mark 某个消息已读（通过msgID)

    /*获取设备的日期和事件云存储视频的时间轴*/
    String API_GET_ALERT_VIDEO_CLOUD_PLAY_BACK_CALENDAR = "/v3/app/cloud/video/oss/day";
    String API_GET_ALERT_VIDEO_CLOUD_PLAY_BACK_TIEMLINE = "/v3/app/cloud/video/oss/min";
    String API_GET_ALERT_VIDEO_CLOUD_PLAY_BACK_VIDEO = "/v3/app/cloud/video/oss/info";

    /*获取APP是否有新版本*/
    String API_CHECK_APP_VERSION_1 = "/v2/app/upgrade/version/get";

    /*根据账户id和时间戳获取消息日志*/
    String API_DORMELIN_MESSAGEBYUSERID = "/v1/app/alert/system/msg/flag/get";       //获取消息日志 是否有为读的信息

    /*查询APP 最新版本号 */
    String API_DORMELIN_UPDATEAPP = "/ppstrongs/versionLatest.action";
    /*删除设备*/
    String API_DORMELIN_DELETEBYDEVICEID = "/v1/app/device/delete";


    String API_DORMELIN_QRSTATUS = "/ppstrongs/getQRStatus.action";

    String API_DORMELIN_SLEEP_MODE = "/v1/app/sleep/mode";//睡眠模式开启/关闭
    String API_DORMELIN_SELECTMESSAGEALLFLAG = "/v1/app/system/msg/flag/get";  //获取系统消息红点的状态

    /**
     * Enable, disable and lookup share the prefix "/api/thirdDevice/apptoapp/", which no other
     * path in this interface uses, and they are the only paths here that begin with "/api".
     */
    String LINK_ALEXA = "/api/thirdDevice/apptoapp/enableAlexaSkill";//绑定
    String UNLINK_ALEXA = "/api/thirdDevice/apptoapp/disableAlexaSkill";//解绑
    String GET_ALEXA_INFO = "/api/thirdDevice/apptoapp/getAlexaUrl";//获取绑定信息

    //获取留言列表
    String API_GET_VOICE_MAIL_LIST = "/v1/app/bell/voice/list/get";

    /*上传 以及 删除留言*/
    String API_UPLOAD_WORD_NEW = "/v1/app/bell/voice/upload";
    /**
     * The /v1 bell-voice pair and the /ppstrongs pair below are four distinct routes, and neither
     * pair takes format arguments.
     */
    String API_DEL_WORD_NEW = "/v1/app/bell/voice/remove";
    String API_UPLOAD_WORD = "/ppstrongs/postDoorBellVoice.action";
    String API_DEL_WORD = "/ppstrongs/delDoorBellVoice.action";

    //设备影子
    String API_GET_DEVICE_SHADOW = "/iothub/device/shadow/%s/%s";
    /**
     * Two positional %s specifiers become the last two path segments, as in API_GET_DEVICE_SHADOW:
     * String.format(API_POST_DEVICE_SHADOW_DESIRED, "a", "b") gives
     * "/iothub/device/shadow/desired/a/b". With only one argument, String.format throws
     * MissingFormatArgumentException.
     */
    String API_POST_DEVICE_SHADOW_DESIRED = "/iothub/device/shadow/desired/%s/%s";

    //为设备付费
    String API_CREATE_WEB_ORDER = "/v3/app/order/web/create";
    String API_CREATE_PAYPAL_ORDER = "/v3/app/order/create/paypal";
    String API_CAPTURE_PAYPAL_ORDER = "/v3/app/order/paypal/capture";
    /**
     * These four order-creation and capture paths sit under /v3/app/order. None has specifiers, so
     * the path itself carries no order or device value.
     */
    String API_CREATE_CLOUD_ORDER = "/v3/app/order/create";

    //播放留言
    String API_PLAY_VOICE_MESSAGE = "/v1/app/bell/voice/play";
    //获取产品列表
    String API_CLOUDEDGE_PRODUCT_LIST = "/v3/app/product/list/get";

    String API_GET_DEVICE_NEWEST_MSG = "/v1/app/latest/history/message/get";
    String API_GET_DEVICE_ALL_DAY_MSG = "/v1/app/history/message/list/get";
    String API_DELETE_SHARE_ACCEPT = "/pps/share/accept/remove";
    String PPS_SHARE_ACCEPT_LIST = "/pps/share/accept/list";

    /**
     * Each of these four doorbell paths ends in a %s segment filled by String.format. For example,
     * String.format(API_DELETE_VISITOR_MESSAGE, "7") gives "/doorbell/voice/msg/remove/7".
     */
    String API_DELETE_VISITOR_MESSAGE = "/doorbell/voice/msg/remove/%s";
    /**
     * Needs two arguments, placed as consecutive segments: String.format(API_GET_VISITOR_MESSAGE,
     * "a", "b") gives "/doorbell/voice/msg/list/a/b".
     */
    String API_GET_VISITOR_MESSAGE = "/doorbell/voice/msg/list/%s/%s";
    String API_DELETE_ALL_VISITOR_MESSAGE = "/doorbell/voice/msg/remove/batch/%s";
    String API_UPDATE_VISITOR_MESSAGE = "/doorbell/voice/msg/status/update/%s";

    /*获取已分享设备列表*/
    String API_GET_SHARE_DEVICE_LIST = "/pps/share/device/user";
    /**
     * 获取分享列表
     */
    String API_GET_SHARE_LIST = "/pps/share/list";
    /**
     * 获取ARENTI产品列表
     */
    String API_ARENTI_PRODUCT_LIST = "/arenti/product/list";
    /**
     * The same as the product-list path above, with a "v2" segment inserted after the first
     * segment.
     */
    String API_ARENTI_PRODUCT_LIST_TWO = "/arenti/v2/product/list";
    /*获取分享联系人*/
    String API_GET_SHARE_CONTACT_LIST = "/pps/share/contact/list";
    String API_GET_SHARE_CONTACT_INFO = "/pps/share/user";
    String API_DELETE_HISTORICAL_SHARE_CONTACT = "/pps/share/contact/cancel";

    /*获取是否已被永久禁言*/
    String API_GET_WORK_JUDGE = "/fenrofen/app/customer/work-order/judge";

    /*获取套餐信息*/
    String API_GET_4G_FLOW_3 = "/v1/app/package/info/get";

    /**
     * 查询人工智能订单
     */
    String API_GET_AI_ORDER_INFO = "/v2/app/ai/order/list";
    /**
     * 查询人工智能套餐信息
     */
    String API_GET_AI_PACKAGE_INFO = "/v2/app/ai/order/package/info";
    /**
     * 更新检测设置
     */
    String API_AI_UPDATE_PROJECTS = "/v1/app/ai/alarm/projects/update";
    /**
     * 获取检测设置
     */
    String API_GET_AI_UPDATE_PROJECTS = "/v1/app/ai/alarm/projects/get";

    /**
     * 事件反馈
     */

    String API_AI_ALARM_FEEDBACK = "/v1/app/ai/alarm/feedback";
    String API_ACTIVATION_CODE = "/pps/cloud/code/deal";
    String API_CANCEL_SHARE = "/pps/share/cancel";
    /**
     * The only /v4 path in this group. API_GET_CLOUD_STORAGE_PACKAGE_INFO_V4 is a separate,
     * shorter /v4 path that lacks the trailing "/get".
     */
    String API_CLOUD_PACKAGE_INFO_SWITCH = "/v4/app/cloud/package/info/get";
    String API_ACTIVATION_CODE_AI = "/v1/app/ai/order/code/create";
    /**
     * Same text as API_BIND_DEVICE_AI_INTERFACE further down, so the two names reach one route.
     */
    String API_AI_BIND_DEVICE = "/v2/app/ai/order/bind/devices";
    String API_GET_BIND_ORDER_DEVICE_AI_LIST = "/v2/app/ai/order/bind/devices/list";

    String API_REDIRECT_SERVER = "/ppstrongs/app/sdk/redirect";    //查询服务器 （新网络）

    String API_REDIRECT_SERVER2 = "/ppstrongs/redirect";    //查询服务器2 （老网络）

    String API_REDIRECT_SERVER3 = "/v2/third/sdk/redirect"; //第三方 查询服务器

    //人脸
    String API_GET_FACE_LIST = "/v1/app/face/list/get";
    String API_POST_FACE_INFO = "/v1/app/face/save";
    String API_REMOVE_FACE = "/v1/app/face/remove";
    String API_UPDATE_FACE_NAME = "/v1/app/face/name/update";

    //获取历史录音列表
    String API_GET_VOICE_PET_MAIL_LIST = "/v2/app/voice/mail/list";

   //删除历史留言
    String API_DEL_PET_VOICE_NEW = "/v2/app/voice/mail/remove";
   //上传历史留言
    String API_UPLOAD_VOICE_NEW = "/v2/app/voice/mail/put";

    /**
     * 4g接口
     */
    String API_DEVICES_ADD_SCAN = "/v3/app/add/logs";  //扫描
    /**
     * This path is "/v1/app/token/get", which differs from API_DORMELIN_GETKOTEN
     * ("/app/token/get") only by its version prefix.
     */
    String API_DEVICES_ADD_TOKEN = "/v1/app/token/get";  //添加token
    String API_DEVICES_ADD_4G = "/v2/app/device/4g/add";  //添加4g设备

    /**
     * 获取4G设备
     */
    String API_DEVICES_GET_4G_BIND_MSG = "/v1/third/customer/device/user/get";  //获取4G设备

    /**
     * 获取流量
     */
    String API_GET_4G_FLOW = "/v1/app/4g/traffic/package";
    /**
     * API_GET_4G_FLOW_3 does not follow this traffic/package pattern: its text equals
     * API_GET_ALL_PACKAGE_INFO, "/v1/app/package/info/get".
     */
    String API_GET_4G_FLOW_2 = "/v2/app/4g/traffic/package";

    //获取iccid状态
    String API_GET_ICCID_STATUS = "/v1/app/4g/iccid/status/get";

    //获取流量卡续费状态
    String API_GET_TRAFFIC_BUY_REMINDER = "/v1/app/4g/traffic/buy/reminder";
    //创建流量套餐订单
    String API_CREATE_PAY_ORDER_TRAFFIC_V2 = "/v2/app/4g/traffic/package/order/create";
    /**
     * The v1 and v2 order-create paths differ only in their version segment. Both are kept, so
     * callers pick the version by the constant's name.
     */
    String API_CREATE_PAY_ORDER_TRAFFIC = "/v1/app/4g/traffic/package/order/create";
    String API_GET_TRAFFIC_ORDER_LIST = "/v1/app/4g/traffic/package/order/list";
    String API_CAPTURE_4G_PAYPAL_ORDER = "/v2/app/4g/traffic/order/capture";
    String API_4G_PAY_STATUS = "/v3/app/4g/flow/pay/status";

    //WiFi信息
    String API_WIFI_INFO = "/ppstrongs/app/wifi/info";
    String API_METHOD_POST_ADV = "/ppstrongs/adv";
    String API_GET_TOPIC_MSG_LIST = "/fenrofen/app/customer/leave/work-topic-list";
    String API_GET_DETAIL_TOPIC_MSG_LIST = "/fenrofen/app/customer/leave/detail-topic-list";
    String API_METHOD_PROBLEM_UPLOAD_FEEDBACK = "/fenrofen/app/customer/leave/build";
    String API_METHOD_PROBLEM_UPLOAD_OTHER_FEEDBACK = "/fenrofen/app/customer/leave/topic-send";
    String API_GET_CUSTOMER_MSG_LIST = "/fenrofen/app/customer/work-order/list";

    /**
     * Differs from API_GET_CUSTOMER_MSG_LIST only in its last segment, "v2list" instead of "list";
     * it has no separate version prefix.
     */
    String API_GET_NEW_CUSTOMER_MSG_LIST = "/fenrofen/app/customer/work-order/v2list";
    String API_GET_CUSTOMER_CHOOSE = "/fenrofen/app/customer/choose";
    String API_SET_JUDGE = "/fenrofen/app/customer/leave/judge";
    String API_SET_CUSTOMER_FINISH = "/fenrofen/app/customer/leave/finish";
    String API_REMIND_CUSTOMER = "/fenrofen/app/customer/remind";
    String API_GET_CURRENT_ANNOUNCEMENT = "/fenrofen/app/announcement/current";
    String API_GET_ONLINE_HELP_RUL = "/fenrofen/service/customer/v2";
    String API_CUSTOMER_ADVERT_INFO = "/fenrofen/app/customer/advert/info";
    String API_CUSTOMER_ADVERT_FEEDBACK = "/fenrofen/app/customer/message/feedback";
    String API_CUSTOMER_ADVERT_TRANSFER = "/fenrofen/app/customer/advert/transfer";
    String API_CUSTOMER_ADVERT_CHAT = "/fenrofen/app/customer/advert/chat";

    //数据迁移
    String API_MIGRATE_DATA = "/migrate";

    //上传云配置
    String API_UPLOAD_CONFIG = "https://pre-apis.sample-vendor.example/api/app/cloud/config/set";

    //获取时间轨迹列表
    String API_GET_VLOG_LIST = "/v1/app/timeTrajectory/get";

    /**
     * Same text as API_FAMILY_ADD_MEMBER_SEARCH in the Home block, so both names reach one route.
     */
    String API_HOME_SEARCH_SHARED_CONTACT = "/v1/app/home/member/user/search";

    String API_HOME_SHARE_MSG_LIST = "/v1/app/home/message/list";
    String API_DELETE_HOME_SHARE_MSG = "/v1/app/home/message/remove";
    /**
     * Same text as API_FAMILY_MEMBER_HISTORY in the Home block.
     */
    String API_HOME_INVITED_CONTACT_LIST = "/v1/app/home/member/user/history";
    String API_SHARE_DEVICE = "/pps/share/auth";
    String API_REVOKE_MEMBER_INVITATION = "/v1/app/home/invite/revoke";
    String API_NEW_SEARCH_HAS = "/v1/app/new/explore/has";
    String API_NEW_SEARCH_MARK = "/v1/app/explore/mark";

    //广告
    String API_ARENTI_ADVERT_GET = "/v1/app/advert/get";
    String API_ARENTI_ADVERT_MARK = "/v1/app/advert/mark";
    String API_ARENTI_AUDIT_CHECK = "/v1/app/audit/check";

    //注销账户
    String API_VERIFICATION_GET = "/v1/app/phone/verification/get";
    /**
     * The verification code is requested on a path containing "/phone" but checked on a path
     * without it. API_EMAIL_VERIFICATION_GET in the Home block is the separate request path
     * containing "/email".
     */
    String API_VERIFICATION_CHECK = "/v1/app/verification/check";
    String API_DELETE_ACCOUNT = "/pps/user/recycle/mark";

    //账户迁移
    String ACCOUNT_MOVE_EVENT = "/v1/app/user/migration";
    String ACCOUNT_MOVE_STATUS = "/v1/app/user/migration/status/get";

    //Home
    String API_CREATE_FAMILY = "/v1/app/home/add";
    String API_DELETE_FAMILY = "/v1/app/home/remove";
    String API_MODIFY_FAMILY = "/v1/app/home/update";
    String API_JOIN_FAMILY = "/v1/app/home/join";
    String API_FAMILY_ADD_MEMBER = "/v1/app/home/member/add";
    String API_FAMILY_ADD_MEMBER_SEARCH = "/v1/app/home/member/user/search";
    String API_FAMILY_REMOVE_MEMBER = "/v1/app/home/member/remove";
    String API_FAMILY_MEMBER_LEAVE = "/v1/app/home/member/leave";
    String API_FAMILY_MEMBER_HISTORY = "/v1/app/home/member/user/history";
    String API_FAMILY_MEMBER_LIST = "/v1/app/home/member/list";
    String API_FAMILY_DEVICE_PERMISSION_UPDATE = "/v1/app/home/permission/device/update";
    String API_FAMILY_MEMBER_NAME_UPDATE = "/v1/app/home/member/name/update";
    String API_GET_FAMILY_LIST = "/v1/app/home/list";
    String API_JOIN_FAMILY_DEVICE_LIST = "/v1/app/home/join/device/list";
    String API_CHANGE_EMAIL_VERIFICATION_STATUS = "/v1/app/email/auth/flag/update";
    String API_EMAIL_VERIFICATION_GET = "/v1/app/email/verification/get";
    String API_ROOM_TYPE_LIST = "/v1/app/home/room/types";
    String API_GET_ROOM_LIST = "/v1/app/home/room/list";
    String API_ROOM_UPDATE = "/v1/app/home/room/update";
    String API_ROOM_DELETE = "/v1/app/home/room/remove";
    String API_ROOM_DEVICE_DISTRIBUTION = "/v1/app/home/room/device/distribution";
    String API_ROOM_DEVICE_LIST = "/v1/app/home/room/device/list";
    String API_ROOM_DEVICE_REMOVE = "/v1/app/home/room/device/remove";
    String API_ROOM_ADD = "/v1/app/home/room/add";

    //Scene
    String API_GET_SCENE_LIST = "/scenario/list";
    /**
     * The scenario paths carry neither a version segment nor an "/app" segment.
     */
    String API_GET_SCENE_RESET = "/scenario/reset";
    String API_GET_SCENE_UPDATE = "/scenario/customize";

    //Cloud Trials
    String API_CLOUDTRIALS = "/v1/app/cloud/trial";
    String API_CANCEL_CLOUD_TRIALS = "/v1/app/cloud/trial/cancel";
    String API_CAPTURE_AI_PAYPAL_ORDER = "/v2/app/paypal/ai/order/capture";
    String API_CREATE_AI_PAYPAL_ORDER = "/v2/app/paypal/ai/order/buy";
    String API_CREATE_AI_ORDER = "/v2/app/ai/order/buy";
    /**
     * Ability get and set each exist under both /pps/user and /v1/app/user, giving four distinct
     * routes.
     */
    String API_GET_CONFIG_V1 = "/v1/app/user/ability/get";
    String API_GET_CONFIG = "/pps/user/ability/get";
    String API_SET_USER_LANGUAGE = "/v1/app/user/language/update";
    String API_UPDATE_CONFIG = "/pps/user/ability/set";
    String API_UPDATE_CONFIG_V1 = "/v1/app/user/ability/set";
    /**
     * The four event-deletion paths differ only in their last segment: part, day, index or device.
     */
    String API_DEL_ALERT_VIDEO_DELETE_PART = "/v3/app/event/delete/part";
    String API_DEL_ALERT_VIDEO_DELETE_DAY = "/v3/app/event/delete/day";
    String API_DEL_ALERT_VIDEO_DELETE_INDEX = "/v3/app/event/delete/index";
    String API_DEL_ALERT_VIDEO_DELETE_DELETE = "/v3/app/event/delete/device";

    //4G traffic
    String API_GET_TRAFFIC_NUMBER = "/v1/app/4g/traffic/query";
    String API_GET_TRAFFIC_TRIAL = "/v1/app/4g/traffic/package/trial";
    String API_GET_TRAFFIC_CODE = "/v1/app/4g/traffic/order/code/create";

    //Multi Cloud
    String API_GET_ALL_SERVICE_INFO = "/v1/app/user/service/get";
    String API_GET_ALL_AI_INFO = "/v2/app/ai/order/status";
    String API_GET_ALL_AI_INFO_V3 = "/v3/app/ai/order/status";
    String API_GET_ALL_CLOUD_STORAGE_INFO = "/v3/app/cloud/device/all/info";
    /**
     * Each _V3 or _V4 name here repeats its partner's path with a higher version segment. For
     * example, "/v3/app/cloud/device/all/info" becomes "/v4/app/cloud/device/all/info".
     */
    String API_GET_ALL_CLOUD_STORAGE_INFO_V4 = "/v4/app/cloud/device/all/info";
    String API_GET_AI_PACKAGE_INFO_V3 = "/v3/app/ai/order/package/info";
    String API_GET_CLOUD_STORAGE_PACKAGE_INFO = "/v3/app/cloud/package/info";
    String API_GET_CLOUD_STORAGE_PACKAGE_INFO_V4 = "/v4/app/cloud/package/info";
    String API_GET_BIND_ORDER_DEVICE_LIST = "/v3/app/order/bind/devices/list";
    String API_AI_INFO_SWITCH = "/v3/app/ai/order/package/info/get";
    String API_GET_CLOUD_STORAGE_1_SUBSCRIBE_PACKAGE_INFO = "/v3/app/cloudv1/package/select";
    /**
     * Removal of cloud video by part and by day share the prefix
     * "/v2/app/cloud/manage/remove-video/".
     */
    String API_DELETE_CLOUD_VIDEO = "/v2/app/cloud/manage/remove-video/part";
    String API_DELETE_CLOUD_VIDEO_BY_DAY = "/v2/app/cloud/manage/remove-video/day";

    //Multi-account
    String API_REMOTE_WAKE = "/v1/app/bell/remote/wake";
    String API_GET_DEVICE_STATUS = "/v1/app/iot/device/status/get";
    String API_SWITCH_PROMOTION = "/v1/app/promotion/update";
    String API_CLOUD_PROMOTION = "/v1/app/promotion/list";
    String API_UPDATE_SHARE_PERMISSION = "/pps/share/access/sign/update";
    /**
     * The /pps and /v1 share-permission updates end in the same "share/access/sign/update" tail,
     * under different prefixes.
     */
    String API_UPDATE_SHARE_PERMISSION_NEW = "/v1/app/share/access/sign/update";
    String API_JINGLE_UNBIND = "/v1/jingle/device/unbind";

    //IOT Doorbell
    String API_BELL_ALIVE = "/v1/app/bell/keepalive";
    String API_BELL_HANGUP = "/v1/app/bell/close";
    String API_BELL_ANSWER = "/v1/app/bell/callback";

    //Share
    String API_DEAL_SHARE_PASSIVE = "/pps/share/passive";
    String API_DEAL_SHARE_ACCEPT = "/pps/share/message/deal";
    String API_DEAL_HOME_SHARE_MSG = "/v1/app/home/message/deal";

    //Device config
    String API_GET_DEVICE_ABILITY = "/v1/app/device/ability/get";
    String API_SET_DEVICE_ABILITY = "/v1/app/device/ability/set";

    //Device
    String API_GET_AWS_IOT_KEYSTORE = "/pps/user/aws/cert";
    /**
     * Certificate paths under /pps/user and /v1/user. The /v1 one has no "/app" segment, unlike
     * most /v1 paths here.
     */
    String API_GET_AWS_IOT_KEYSTORE_V1 = "/v1/user/aws/cert";
    String API_GET_DEVICE_TYPE = "/v1/app/device/type/name/get";
    /**
     * Same text as API_AI_BIND_DEVICE. API_BIND_DEVICE_INTERFACE on the next line is the separate
     * /v3 order-binding path.
     */
    String API_BIND_DEVICE_AI_INTERFACE = "/v2/app/ai/order/bind/devices";
    String API_BIND_DEVICE_INTERFACE = "/v3/app/order/bind/devices";
    String API_AI_TOTAL_SWITCH = "/v1/app/ai/alarm/switch/update";
    String API_DELETE_DEVICE_BATCH = "/v2/app/device/delete/batch";
    String API_UPLOAD_UPGRADE_LOG = "/v3/app/upgrade/device/logs";

    //Other
    String API_BATTERY_WIFI = "/v1/app/home/battery/wifi/list";
    String API_CHECK_DEVICE_APP_VERSION = "/v3/app/device/upgrade/version/get";
    String API_REPORT_ERROR = "/v3/app/error/report/logs";
    String API_GET_AI_INFO = "/v1/app/ai/info/get";
    String API_GET_AI_TRIAL = "/v1/app/ai/trial";
    String API_GET_DEVICE_BINDING_INFO_NEW = "/v1/app/bind/device/info/get";
    String API_GET_CLOUD_CAN_BIND_DEVICE = "/v1/app/cloud/device/bind/info/get";
    String API_CLOUD_BIND_DEVICE = "/v1/app/cloud/device/binding";
    String API_GET_CLOUD_COUPON_INFO = "/v1/app/pay/coupon/get";
    String API_GET_DEVICE_TOKEN = "/v1/app/bluetooth/token/get";
    String API_ENJOY_ORDER_INFO = "/v1/app/enjoy/order/info/get";
    String API_GET_TIME_ZONE = "/v1/app/time/zone/get";
    /**
     * The "token-relay" segment makes this a different endpoint from API_DORMELIN_GETKOTEN, even
     * though both sit under "/app".
     */
    String API_CHIME_GET_TOKEN = "/app/token-relay/get";
    String API_CHIME_REMOVE = "/pps/relay/remove";
    String API_CHIME_GET_RINGS = "/pps/relay/ring/list";
    String API_CHIME_GET_ADDITABLE_SUBDEVICES = "/pps/relay/device/list/can";
    String API_CHIME_GET_ADDED_SUBDEVICES = "/pps/relay/device/list";
    String API_CHIME_BIND_SUBDEVICES  ="/pps/relay/device/binding/app";
    String API_CHIME_UNBIND_SUBDEVICES ="/pps/relay/device/unbinding";
    /**
     * The only /v12 path in this interface. The other chime paths use the /pps/relay, /app and
     * /fenrofen prefixes.
     */
    String API_CHIME_ADD ="/v12/devices/relay/binding";
    String API_CHIME_STATUS ="/fenrofen/app/iot/device/online";
}
