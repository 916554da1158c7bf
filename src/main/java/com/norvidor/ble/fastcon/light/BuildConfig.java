package com.norvidor.ble.fastcon.light;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norvidor.ble.light";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 4204;
    public static final String VERSION_NAME = "4.2.4.4.0.165c4ad3b";
    public static final String VOICE_ID = "012345";
    public static final boolean NO_MULTI_GW = false;
    
    public static final boolean NO_CAMERA = false;
    public static final boolean NO_PUSH = false;
    public static final boolean NO_SMART_PAD_TIMER = false;
    public static final boolean NO_NIGHT_MODE = true;
    public static final boolean NO_VOICE = false;
    public static final boolean NO_REMOTE_DEBUG = false;
    public static final String PID_WHITE_LIST = null;
    
    
    public static final String HOST_ID = null;
    public static final String LANG = null;
    public static final boolean SPLASH_SHOW_SLOGAN = true;
    public static final String URL_WE_CHAT_APP = "https://wechat-app.example/app";
    public static final String URL_PRIVACY = "https://cloud.example/privacy";
}
