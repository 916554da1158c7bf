/*
 * Shared string and integer constants: stored-data key names, format templates for building
 * request signatures, dotted action names, message ids, and English texts keyed by a numeric
 * result code. Interface fields are implicitly public static final, so any class can read them as
 * compile-time constants.
 */
package com.fenrofen.sdk.common;

public interface ProtocalConstants {
    String USER_INFO = "user_info";
    String FENROFEN_MQTT = "user_mqtt";
    String SERVER_MQTT = "mqtt_server";
    String FENROFEN_USER = "FENROFEN_USER";
    String FENROFEN_IOT = "user_fenrofen_iot";
    String FENROFEN_MQTT_IOT = "user_mqtt_iot";
    String FENROFEN_REDIRECT_INFO = "user_redirect_info";
    /**
     * Four %s slots are filled in order by String.format: api path, key, timestamp, nonce. For
     * example, format(APP_LOGIN_SIGN_FORMAT, "/a", "k", "9", "n") gives
     * "api=/a|X-Ca-Key=k|X-Ca-Timestamp=9|X-Ca-Nonce=n".
     */
    String APP_LOGIN_SIGN_FORMAT = "api=%s|X-Ca-Key=%s|X-Ca-Timestamp=%s|X-Ca-Nonce=%s";
    /**
     * Uses the same layout with the api part already fixed, so it takes only three arguments, in
     * order: key, timestamp, nonce.
     */
    String APP_SIGN_FORMAT = "api=/ppstrongs/redirect_server1"
            + "|X-Ca-Key=%s|X-Ca-Timestamp=%s|X-Ca-Nonce=%s";
    String APP_KEY = "FENROFEN_APPKEY";
    String APP_SECRET = "FENROFEN_SECRET";
    /**
     * Holds the name of the field that carries a result code, not a code value itself.
     */
    String STATUS = "resultCode";
    String BELL_CALL = "fenrofen.bell.call";
    String BELL_CALLCALL = "fenrofen.bell.callcall";
    String DEVICE_REFRESH_PROPERTY = "fenrofen.device.refresh.property";

    String DEVICE_ON_OFF_LINE = "fenrofen.camera.status";
    String DEVICE_P2P_ALL_READY = "fenrofen.camera.p2pallready";
    String DEVICE_REFRESH_STATUS = "fenrofen.camera.status_RESH";

    String USER_WECHART_LOGIN = "fenrofen.user.wechart.login";
    String FORMAT_SDCARD_PROGRESS = "fenrofen.device.format.sdcard";
    String OTA_UPGRADE_PROGRESS = "fenrofen.device.ota.upgrade";

    String MESSAGE_DEVICE_SHARE_REQUEST = "com.fenrofen.device.share_request";
    String EXIT_ACTION_QUIT = "com.fenrofen.test.quit";
    /**
     * These are two distinct int ids, 0 and 1, so the exit-app and token-change messages can be
     * told apart.
     */
    int MESSAGE_ID_EXIT_APP = 0;
    int MESSAGE_ID_TOKEN_CHANGE = 1;
    String MESSAGE_EXIT_APP = "com.fenrofen.test.exit_app";
    /**
     * Each error_NNNN name embeds the numeric result code its text belongs to, and 1001 is the
     * success case. The numbering skips values such as 1034 and 1038, so a lookup by code needs a
     * fallback for codes with no field.
     */
    String error_1001 = "Success";
    String error_1002 = "Server process failed, please try again later";
    String error_1003 = "The parameter is null";
    String error_1004 = "Verification code has been sent";
    String error_1005 = "System error";
    String error_1006 = "Database error";
    String error_1007 = "Data is not exist";
    String error_1008 = "Verification code is error";
    String error_1009 = "Verification code overtime";
    String error_1010 = "Is already friends";
    String error_1011 = "Wait for dealing";
    String error_1012 = "Deal OK.";
    String error_1013 = "Device is already exist";
    String error_1014 = "You have some messages unread";
    String error_1015 = "You have no messages unread";
    String error_1016 = "Share.";
    String error_1017 = "Incorrect password";
    String error_1018 = "This account is not exist";
    String error_1019 = "This account is already registered";
    String error_1020 = "Password is correct";
    String error_1021 = "Device is shared to you!";
    String error_1022 = "Can not add yourself";
    String error_1023 = "Your account logined in other place, to ensure the security of the account, please login again!";
    String error_1024 = "This friend have added you,Please check your friend message list";
    //    支付
    String error_1025 = "Money data is wrong";
    String error_1026 = "The order has expired";
    String error_1027 = "Order data error";
    String error_1028 = "Unpaid";
    String error_1029 = "In trial";
    String error_1030 = "The device is not recognized";
    String error_1031 = "The mailbox does not exist";
    String error_1032 = "Binding camera to NVR,Max support 8channels for each NVR";
    String error_1033 = "You do not have permission";
    String error_1035 = "The device is offline";
    String error_1036 = "The device is online";
    String error_1037 = "Qr code is invalid, please retrieve it again";
    String error_1039 = "Operation is too frequent, please try again after 60 seconds";
    String error_1040 = "It is not your friend";
    /**
     * The text ends with "in " and a trailing space, so on its own it reads as unfinished unless
     * something is appended.
     */
    String error_1048 = "This account is already registered in ";
    String error_1050 = "Device has been unshared";
    String error_1051 = "The order has been paid, do not repeat payment";
    String error_1052 = "pay failed";
    String error_1057 = "Equipment information is not certified";

    /**
     * A generic network message with no numeric code attached.
     */
    String network_server_unavailable = "The network or server is busy, please check your network settings.";
}
