/*
 * Static native calls run ffmpeg or ffprobe with an int and argument array, read a native thread
 * handle and signal it, with mrplayer loaded first.
 */
package com.dormelin.utils;

public class FenrofenFFmpeg {

    static {
        System.loadLibrary("mrplayer");
    }

    public static native int ffmpegCmd(int i, String[] s);

    public static native long getPthreadt();

    public static native int sendSignalInterrupt(long pthreadt);

    public static native int ffprobeCmd(int i, String[] s);
}
