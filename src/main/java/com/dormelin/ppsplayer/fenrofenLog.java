/*
 * A singleton wraps the native logger. createlibrarylog builds a log directory under the app's
 * external files area and passes it to native code once. setlevel records the threshold both in
 * Java and natively, and print drops lower levels before calling the native Print. The encryption
 * setter keeps a Java-side flag in step with the native switch. The static block loads the native
 * libraries before any of these native methods run.
 */
package com.dormelin.ppsplayer;

import android.util.Log;

import com.dormelin.DeviceSdkContext;

import java.io.File;

/**
 * JNI转C++的日志类
 * <p>
 * demo:
 * createlibrarylog();//创建日志库，调用一次
 * print(1, "TAG", "this is text"); //打印日志/
 */

public class fenrofenLog {

    private static fenrofenLog instance;
    private static String Tag = "mrsdk-java";
    /**
     * 0 until createlibrarylog runs; it is set to 1 before the directory is made, so the setup is
     * not retried even when creation fails.
     */
    public static int inited = 0;
    /**
     * Starts at 0, so until setlevel is called every level of 1 or more passes the filter in
     * print.
     */
    private static int printlevel; //打印日志等级
    /**
     * Only records the last value given to setLogEncrypt; it starts false whatever the native
     * state is.
     */
    private boolean enableEnc = false;

    static {
        System.loadLibrary("hv");
        System.loadLibrary("ppr");
        System.loadLibrary("mrav");
        System.loadLibrary("webrtc_apms");
        System.loadLibrary("remix");
        System.loadLibrary("soundtouch");
        System.loadLibrary("ppsaudio");
        System.loadLibrary("gpac");
        System.loadLibrary("faac");
        System.loadLibrary("ppsdk");
        System.loadLibrary("mrplayer");

    }

    private fenrofenLog() {
    }

    public static fenrofenLog getInstance() {

        if (null == instance) {
            instance = new fenrofenLog();
        }
        return instance;
    }

    public static void createlibrarylog() {
        if (inited == 0) {
            inited = 1;
            // The directory is the app's external files dir followed by the separator and
            // AndroidJNI/, which gives the native side a path with a trailing slash.
            String path = DeviceSdkContext.getInstance().getContext().getExternalFilesDir("").getAbsolutePath() + File.separator + "AndroidJNI/";

            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
            // The second existence check tells whether mkdirs worked; on failure only an error is
            // logged, and the path is still handed to setLogPath.
            if (!file.exists())
                Log.e(Tag, "create log failed:" + path);

            getInstance().setLogPath(path);
        }
    }

    /**
     * 设置日志等级
     *
     * @param level 等级
     */
    public void setlevel(int level) {
        // printlevel drives the Java-side filter in print, while setLogLevel passes the same value
        // to the native logger.
        printlevel = level;
        setLogLevel(level);
    }

    public boolean isEnableEnc() {
        return enableEnc;
    }

    public void setLogEncrypt(boolean isEnable) {
        this.enableEnc = isEnable;
        enableLogEncrypt(isEnable);
    }

    /**
     * Hands the bytes to native encLog directly, without checking enableEnc.
     */
    public byte[] encryptedLog(byte[] data) {
        return encLog(data);
    }

    /**
     * 定义日志等级：
     * 1 print all log
     * 2 print info/wrn/error log
     * 3 print warn/error log
     * 4 print error log
     *
     * @param level 等级
     */
    public native int setLogLevel(int level);

    /**
     * jni调用，打印日志
     *
     * @param level   日志等级
     * @param log_tag log的tag
     * @param log_str log内容
     */
    public synchronized void print(int level, String log_tag, String log_str) {
        // The check is inclusive: with printlevel 3, print(2, ...) is dropped and print(3, ...) or
        // print(4, ...) reach Print; synchronized makes callers on the singleton take turns.
        if (level >= printlevel)
            Print(level, log_tag, log_str);

    }


    /**
     * 设置日志路径
     *
     * @param pathname 写日志路径
     *                 note：路径需要系统创建好
     */
    public native int setLogPath(String pathname);

    private native int enableLogEncrypt(boolean bEnc);

    private native byte[] encLog(byte[] data);

    public native String getSupportedBuriedLogCaps();

    public native int setBuriedLogSwitch(int enable);

    public native int insertBuriedLog(String info);

    public native int Print(int level, String log_tag, String log_str);

}
