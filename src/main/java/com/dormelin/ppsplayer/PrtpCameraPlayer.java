/*
 * Wraps a native camera library behind a Java API that keeps one device connection handle,
 * prtpIndex, and refuses most calls until connect has stored a positive handle. Live preview and
 * SD-card playback each get a slot, indexed by MODE_PREVIEW or MODE_PLAYBACK, in parallel arrays
 * that hold the surface view, decoder, audio track, success listener and close listener. Device
 * requests are built as JSON, encoded as UTF-8 and sent through commonRequest with a function id.
 * commonCallback receives replies that carry bytes in the shared buffer and routes them three
 * ways: thumbnail bytes go to threads blocked in getThumbnailDataSync through a lock and
 * condition, chunked downloads go to registered DownloadSource callbacks, and firmware upgrade
 * states go to FirmwareUpgradeListener on the main thread. The expected order is connect, then
 * login, then preview, playback or requests, and finally logout or disconnect, which resets the
 * handle.
 */
package com.dormelin.ppsplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormelin.listener.FirmwareUpgradeListener;
import com.dormelin.utils.FenrofenExecutors;
import com.vc.audio.MwAudioSdk;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PrtpCameraPlayer {
    private static final String TAG = PrtpCameraPlayer.class.getSimpleName();
    public static final int PPSPLAYER_OK = 0;
    public static final int SD_PLAYBACK_SEEK = 0;       //SD卡回放 当前状态是跳转时间点播放的状态
    public static final int SD_PLAYBACK_PASUE = 1;      //sd卡回放 当前状态是回放暂停的状态
    public static final int SD_PLAYBACK_RESUME = 2;     //sd卡回放 当前状态是回放恢复的状态
    /**
     * Used both as values for playMode and as indexes into every per-mode array below, so they
     * must stay within 0 and MODE_NUM - 1.
     */
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_PLAYBACK = 1;
    /**
     * Sets the length of every per-mode array; setPlayMode rejects any mode at or above it.
     */
    private static final int MODE_NUM = 2;
    /**
     * Values of the type argument that commonCallback switches on; any other type is ignored.
     */
    private static final int COMMON_CALLBACK_PIC = 0;
    private static final int COMMON_CALLBACK_DOWNLOAD = 1;
    private static final int COMMON_CALLBACK_UPGRADE = 2;
    /**
     * Milliseconds. It is the upper bound on how long getThumbnailDataSync blocks the calling
     * thread while it waits for one thumbnail.
     */
    private static final int DOWNLOAD_THUMBNAIL_TIMEOUT = 30 * 1000; // 下载图片超时时间
    /**
     * Every request is sent with this as its type id; the constants after it are passed as the
     * function argument of commonRequest to choose the operation.
     */
    public static final int PRTP_CMD_COMMON_REQ = 0x000001f8;
    public static final int PPS_PRTP_BIND_REQ = 0x00030d48;          //绑定用户
    public static final int PPS_PRTP_BIND_STATUS_REQ = 0x00030d4a;  //查询绑定状态
    public static final int PPS_PRTP_GET_DP_REQ = 0x00030d40;          //获取参数
    public static final int PPS_PRTP_SET_DP_REQ = 0x00030d42;          //设置参数
    public static final int PPS_PRTP_GET_CAPS_REQ = 0x00030d46;        //获取设备能力集，判断是否支持某个功能
    public static final int PPS_PRTP_SEARCH_MONTH_REQ = 0x00030da8;
    public static final int PPS_PRTP_SEARCH_DAY_REQ = 0x00030daa;
    public static final int PPS_PRTP_DOWNLOAD_THUMBNAIL = 0x00030dac;  //下载图片 录像

    /**
     * Placeholder stored in thumbnailRequestCacheMap while a thumbnail is pending. Waiters compare
     * against it by reference, so a real reply of zero bytes, which Arrays.copyOf builds as a new
     * array, still counts as an answer.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = {};
    /**
     * Set only by sendPlaybackCmd on a seek, and fired by SeekSuccess; it keeps the listener from
     * the most recent seek.
     */
    private CameraPlayerVideoSeekListener videoSeekListener;

    static {
        // All loads share one try, so the first library that fails stops the rest from loading;
        // the error is only printed, and a later native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("hv");
            System.loadLibrary("ppr");
            System.loadLibrary("mrav");
            System.loadLibrary("ppsdk");
            System.loadLibrary("webrtc_apms");
            System.loadLibrary("remix");
            System.loadLibrary("soundtouch");
            System.loadLibrary("ppsaudio");
            System.loadLibrary("gpac");
            System.loadLibrary("faac");
            System.loadLibrary("mrplayer");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            System.out.println("loadLibrary failed:" + unsatisfiedLinkError.getMessage());
        }
    }


    /**
     * State for one chunked download, held in thumbnailDownloadMap under its source name and
     * updated by commonCallback while chunks arrive.
     */
    public static class DownloadSource {
        PrtpDownloadCallback callback;
        Handler handle;
        String path;
        /**
         * Number of the last chunk accepted. Starting at -1 means the first chunk must be number
         * 0.
         */
        int index = -1;
        /**
         * Cleared by commonCallback when a chunk number skips or repeats; the download then fails
         * and its entry is removed.
         */
        boolean isContinue = true;
    }

    /**
     * Shared payload buffer. No Java code here writes to it; commonCallback copies its first
     * length bytes out before posting them, so the bytes handed to callers do not change when the
     * buffer is reused.
     */
    private final byte[] buffer = new byte[5242880];
    /**
     * Chooses the slot that reinited, reInitAudio, snapshot and the record methods act on;
     * startPreview and startPlayback always use their own fixed slot.
     */
    private int playMode;
    private PPSGLSurfaceView[] videoSurfaceView;
    private PPSMediaCodec[] ppsMediaCodecPlay;
    private boolean menablemediacodec;
    private AudioTrackPlayer[] PlayaudioTrack;

    /**
     * Connection handle returned by connectDevice. It is -1 before connect and after clean, and
     * every native wrapper passes it as its index.
     */
    private int prtpIndex;

    /**
     * Defaults set in the constructor are 8000 Hz mono; reInitAudio overwrites them, so any audio
     * track built later by startPreview or startPlayback uses the new format.
     */
    private int sampleRateInHz ;
    private int channelConfig ;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Applied to each new audio track, through setVolume on API 21 and above and setStereoVolume
     * below that.
     */
    private float audioTrackVolume = 1.0f;
    private CameraPlayerListener[] videoPlaySuccessListener;
    private CameraPlayerVideoStopListener[] videoCloseListener;
    private Handler mainHandler;
    /**
     * Slot MODE_PREVIEW or MODE_PLAYBACK records the session index and stream id that the start
     * call used, so the matching stop call can send the same pair back.
     */
    private int[] curChannel;
    private int[] curStreamId;
    /**
     * Maps a thumbnail key to EMPTY_BYTE_ARRAY while a request is pending and to the received
     * bytes once it is answered. getThumbnailDataSync adds and removes the keys, and
     * commonCallback fills them in.
     */
    private final MySynchronizedHashMap<String, byte[]> thumbnailRequestCacheMap;
    /**
     * Active chunked downloads keyed by source name; an entry is added only after the device
     * accepts the download request.
     */
    private final MySynchronizedHashMap<String, DownloadSource> thumbnailDownloadMap;
    /**
     * Guards thumbnailCondition, which commonCallback and logout signal so that threads waiting in
     * getThumbnailDataSync check the map again.
     */
    private final ReentrantLock thumbnailReentrantLock;
    private final Condition thumbnailCondition;

    public PrtpCameraPlayer() {
        playMode = MODE_PREVIEW;
        videoSurfaceView = new PPSGLSurfaceView[MODE_NUM];
        ppsMediaCodecPlay = new PPSMediaCodec[MODE_NUM];
        menablemediacodec = true;
        PlayaudioTrack = new AudioTrackPlayer[MODE_NUM];

        prtpIndex = -1;

        sampleRateInHz = 8000;
        channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        videoPlaySuccessListener = new CameraPlayerListener[MODE_NUM];
        videoCloseListener = new CameraPlayerVideoStopListener[MODE_NUM];
        mainHandler = new Handler(Looper.getMainLooper());

        curChannel = new int[MODE_NUM];
        curStreamId = new int[MODE_NUM];
        thumbnailRequestCacheMap = new MySynchronizedHashMap<>();
        thumbnailReentrantLock = new ReentrantLock();
        thumbnailCondition = thumbnailReentrantLock.newCondition();
        // Tracks whether the device has reported the start of an upgrade; callbackUpgrade reports
        // success only while it is true.
        isUpdating = false;
        thumbnailDownloadMap = new MySynchronizedHashMap<>();
    }

    /**
     * Values outside 0 to MODE_NUM - 1 are ignored without any error, and the previous mode stays
     * in effect.
     */
    public void setPlayMode(int mode) {
        if (mode < MODE_NUM && mode >= 0)
            this.playMode = mode;
    }

    /**
     * Positive handles count as connected; both 0 and the reset value -1 count as disconnected.
     */
    public boolean isConnected() {
        if (prtpIndex > 0) {
            return true;
        }
        return false;
    }

    private void enableRender(boolean enableRender) {
        if (videoSurfaceView[playMode] != null && videoSurfaceView[playMode].renderer != null) {
            videoSurfaceView[playMode].renderer.enableRender(enableRender);
        }
    }

    /**
     * Applies a new software frame size to the current slot's renderer and then registers its Y, U
     * and V buffers again with the native side for prtpIndex. It does nothing when no surface or
     * renderer is set, and it returns PPSPLAYER_OK in every case.
     */
    private int reinited(int w, int h) {
        if (videoSurfaceView[playMode] != null && videoSurfaceView[playMode].renderer != null) {
            videoSurfaceView[playMode].renderer.updateSoftWidthHeight(w, h);
            setRenderBuffer(prtpIndex, videoSurfaceView[playMode].renderer.y, videoSurfaceView[playMode].renderer.u, videoSurfaceView[playMode].renderer.v, playMode);
        }
        return PPSPLAYER_OK;
    }

    /**
     * Acts only when the current slot already has an audio track: it stops and releases that
     * track, stores the new format, and builds a replacement. With no track it returns 0 and
     * changes nothing, not even the stored format.
     */
    public int reInitAudio(int sampleRate, int CHANNEL_COUNT) {
        if (PlayaudioTrack[playMode] != null) {
            PlayaudioTrack[playMode].stop();
            PlayaudioTrack[playMode].release();
            sampleRateInHz = sampleRate;
            // A count of exactly 1 gives mono; any other value, for example 2 or 6, gives stereo.
            channelConfig = CHANNEL_COUNT == 1 ? AudioFormat.CHANNEL_OUT_MONO :
                    AudioFormat.CHANNEL_OUT_STEREO;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            // The buffer is twice the platform minimum for the chosen rate, channel layout and
            // 16-bit PCM.
            PlayaudioTrack[playMode] = new AudioTrackPlayer(mStreamType, sampleRateInHz,
                    channelConfig, audioFormat, minBufferSize * 2, AudioTrack.MODE_STREAM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlayaudioTrack[playMode].setVolume(audioTrackVolume);
            } else {
                PlayaudioTrack[playMode].setStereoVolume(audioTrackVolume, audioTrackVolume);
            }
            // The new track and its buffer are handed to the native side before play, so audio
            // data goes to the replacement and not to the track that was just released.
            setAudioBuffer(prtpIndex, PlayaudioTrack[playMode], PlayaudioTrack[playMode].buffer, playMode);
            PlayaudioTrack[playMode].play();
        }
        return 0;

    }



    /**
     * Forwards a finished seek to the listener that sendPlaybackCmd stored; it does nothing if no
     * seek was requested.
     */
    public void SeekSuccess() {
        Log.e(TAG, "SeekSuccess: seek ok~"  );
        if (videoSeekListener != null){
            videoSeekListener.onCameraPlayerVideoSeek();
        }
    }

    /**
     * Calls the preview close listener directly on the calling thread, unlike
     * deviceP2pConnectCallback, which posts to the main thread.
     */
    public void videoPlayCloseCallback(int errCode) {
        Log.e(TAG, "videoPlayCloseCallback: " + errCode);
        CameraPlayerVideoStopListener videoStopListener = videoCloseListener[MODE_PREVIEW];
        if (videoStopListener != null) {
            videoStopListener.onCameraPlayerVideoClosed(errCode);
        }
    }

    public void videoPlaybackCloseCallback(int errCode) {
        Log.e(TAG, "videoPlaybackCloseCallback: " + errCode);
        CameraPlayerVideoStopListener videoStopListener = videoCloseListener[MODE_PLAYBACK];
        if (videoStopListener != null) {
            videoStopListener.onCameraPlayerVideoClosed(errCode);
        }
    }

    // 公共回调
    private void commonCallback(int type, long index, String content, int length) {
        // The content argument carries a different meaning for each callback type: a thumbnail's
        // time and index, a download's source name, or an upgrade's progress as text. The payload
        // for the first two is the first length bytes of buffer.
        Log.e(TAG, "commonCallback:" + type + "_" + index + "_" + content + "_" + length);
        if (type == COMMON_CALLBACK_PIC) {
            // A thumbnail name must be exactly 18 characters and is split as 4+2+2+2+2+2+4. For
            // example "111122334455660007" becomes "1111_22_33_44_55_66_0007", the same form that
            // toRequestKey builds.
            if (content.length() == 18) {
                //请求中的对象
                final String key = String.format("%s_%s_%s_%s_%s_%s_%s",
                        content.substring(0,4),content.substring(4,6), content.substring(6,8), content.substring(8,10),
                        content.substring(10,12), content.substring(12, 14), content.substring(14, 18));
                // Replaces the value only for a key that a waiter registered. A null result is
                // treated as no pending request, and the bytes are dropped.
                byte[] remove = thumbnailRequestCacheMap.myComputeIfPresent(key, new MySynchronizedHashMap.BiFunction<String, byte[], byte[]>() {
                    @Override
                    public byte[] apply(String s, byte[] bytes) {
                        byte[] bs = Arrays.copyOf(buffer, length);
                        // 保存结果
                        Log.e(TAG, "commonCallback: thumbnail recv "+ key );
                        return bs;
                    }
                });
                // signalAll wakes every thread waiting in getThumbnailDataSync; each one checks
                // only its own key, so threads waiting on other keys go back to waiting.
                if (remove != null) {
                    try {
                        thumbnailReentrantLock.lock();
                        thumbnailCondition.signalAll();
                    } finally {
                        thumbnailReentrantLock.unlock();
                    }
                } else {
                    Log.e(TAG, "commonCallback: drop data-" + key );
                }
            }else {
                Log.e(TAG, "commonCallback: is not pic date .yyyyMMddHHmmss...." + content );
            }
        }else if(type == COMMON_CALLBACK_DOWNLOAD){
            // index = 分片序号 * 1000 + 进度
            String sessionId = toDownloadKey(0,content);
            int progressValue = (int) index;
            // index packs the chunk number and the progress together. For example 3045 gives chunk
            // 3 at progress 45, and 100 gives chunk 0 at progress 100.
            int rIndex = progressValue / 1000;
            int progress = progressValue % 1000;
            DownloadSource download = thumbnailDownloadMap.myComputeIfPresent(sessionId, new MySynchronizedHashMap.BiFunction<String, DownloadSource, DownloadSource>() {
                @Override
                public DownloadSource apply(String key, DownloadSource downloadSource) {
                    // A chunk is accepted only when it directly follows the last one. With index
                    // at 2, chunk 3 is accepted, but a repeated 2 or a jump to 4 marks the
                    // download as broken.
                    if (downloadSource.index +1 == rIndex){
                        downloadSource.index = rIndex;
                    }else {
                        downloadSource.isContinue = false;
                    }
                    return downloadSource;
                }
            });
            if (download != null) {
                if ( download.isContinue ){
                    final byte[] bytes = Arrays.copyOf(buffer, length);
                    // Data and the final onSuccess go to the Handler given to downloadSource, or
                    // to the main thread if none was given; onSuccess runs after the last chunk's
                    // data because both are in one posted task.
                    Handler h = download.handle != null ? download.handle : mainHandler;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            download.callback.onDataCallback(progress,bytes);
                            if (progress == 100) {
                                download.callback.onSuccess();
                            }
                        }
                    });
                    // A progress of 100 ends the download: the entry is removed here, so any later
                    // chunk under that name is dropped.
                    if (progress == 100) {
                        thumbnailDownloadMap.remove(sessionId);
                    }
                } else {
                    Log.e(TAG, "commonCallback: index is not continue. pre=" + download.index + " now=" + rIndex
                            +"___ source=" + sessionId);
                    // The failure is always posted to the main thread, whichever handler the
                    // download asked for, and the entry is then removed so no more chunks are
                    // delivered.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            download.callback.onFail(-1,"download source is incomplete!");
                        }
                    });
                    thumbnailDownloadMap.remove(sessionId);
                }
            }
        }else if( type == COMMON_CALLBACK_UPGRADE ){
            // For upgrades, index carries the state and content carries the progress. Text that
            // does not parse leaves progress at -1, which callbackUpgrade treats as failure in
            // states 1 and 2.
            int state = (int) index;
            int progressValue = -1;
            try {
                progressValue = Integer.parseInt(content);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            callbackUpgrade(state, progressValue);
        }
    }

    private FirmwareUpgradeListener firmwareUpgradeListener;
    private boolean isUpdating;
    /**
     * Does nothing without a registered listener. Otherwise it posts to the main thread and maps
     * (state, progress) to listener calls. State -1 means failure, and state 0 marks the upgrade
     * as started. In state 1, progress 0 signals the transfer start and progress 1 to 100 is
     * transfer progress. In state 2, progress 0 signals the install start, 1 to 99 is install
     * progress and 100 or more is the end. A negative progress in state 1 or 2 means failure.
     */
    private void callbackUpgrade(int state, int progressValue) {
        if (firmwareUpgradeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == -1) {
                        isUpdating = false;
                        firmwareUpgradeListener.onFail();
                    } else if (state == 0) {
                        isUpdating = true;
                        firmwareUpgradeListener.onStateChanged(-1, state);
                    } else if (state == 1) {
                        // In state 1 a progress above 100 matches no branch, so the listener is
                        // not called.
                        if (progressValue == 0) {
                            firmwareUpgradeListener.onStateChanged(0, 1);
                        } else if (progressValue < 0) {
                            isUpdating = false;
                            firmwareUpgradeListener.onFail();
                        } else if (progressValue <= 100) {
                            firmwareUpgradeListener.onTransferProgress(progressValue);
                        }
                    } else if (state == 2) {
                        if (progressValue == 0) {
                            firmwareUpgradeListener.onStateChanged(1, 2);
                        } else if (progressValue < 0) {
                            isUpdating = false;
                            firmwareUpgradeListener.onFail();
                        } else if (progressValue >= 100) {
                            // Success is reported only when state 0 was seen first. Both this path
                            // and the failure paths reset isUpdating, so a repeated 100 does not
                            // report success twice.
                            if (isUpdating) {
                                firmwareUpgradeListener.onSuccess();
                            }
                            isUpdating = false;
                        } else {
                            firmwareUpgradeListener.onUpgradeProgress(progressValue);
                        }
                    }
                }
            });
        }
    }

    /**
     * type selects the link: 0 is the device, 1 is the preview channel and 2 is the playback
     * channel. Only a lost preview or playback channel has an effect; it reports close code -1 to
     * that slot's close listener.
     */
    private void deviceP2pConnectCallback(int type, int isConnected) {
        Log.i(TAG, "deviceP2pConnectCallback: p2p:" + type + " connect=" + isConnected);
        if (type == 0) {
            // 设备
            if (isConnected == 1) {
                Log.i(TAG, "deviceP2pConnectCallback: device online");
            }
        } else if (type == 1) {
            // 预览通道
            if (isConnected == 1) {
                Log.i(TAG, "deviceP2pConnectCallback: preview channel connected");
            } else {
                Log.e(TAG, "deviceP2pConnectCallback: preview channel disconnected");
                // 预览退出 确保在主线程回调
                if (videoCloseListener[MODE_PREVIEW] != null) {
                    // The listener is read again inside the task, so a listener cleared by
                    // stopPreview before the task runs is not called.
                    FenrofenExecutors.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            videoCloseListener[MODE_PREVIEW].onCameraPlayerVideoClosed(-1);
                        }
                    });
                }
            }
        } else if (type == 2) {
            // 回放通道
            if (isConnected == 1) {
                Log.i(TAG, "deviceP2pConnectCallback: playback channel connected");
            } else {
                Log.e(TAG, "deviceP2pConnectCallback: playback channel disconnected");
                // 回放退出
                if (videoCloseListener[MODE_PLAYBACK] != null) {
                    FenrofenExecutors.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            videoCloseListener[MODE_PLAYBACK].onCameraPlayerVideoClosed(-1);
                        }
                    });
                }
            }
        }
    }
    /**
     * Fires once: the listener is cleared after use, so only the first success after each
     * startPreview reaches the caller.
     */
    private void startPlaySuccessCallback() {
        if (videoPlaySuccessListener[MODE_PREVIEW] != null) {
            videoPlaySuccessListener[MODE_PREVIEW].PPSuccessHandler(CameraMsg.createMsg("startPreview success",PPSPLAYER_OK));
            videoPlaySuccessListener[MODE_PREVIEW] = null;
        }
    }

    public void startPlaybackSuccessCallback() {
        if (videoPlaySuccessListener[MODE_PLAYBACK] != null) {
            videoPlaySuccessListener[MODE_PLAYBACK].PPSuccessHandler(CameraMsg.createMsg("startPlayback success",PPSPLAYER_OK));
            videoPlaySuccessListener[MODE_PLAYBACK] = null;
        }
    }

    /**
     * Turns on auto-reconnect with a 60000 ms timeout and passes 1 as the interval.
     */
    public void connect(String uuid, CameraPlayerListener listener) {
        connect(uuid, 1, 60 * 1000, 1, listener);

    }
    public void connect(String uuid,  int auto_reconnect, int timeout, int interval,  CameraPlayerListener listener) {
        // uuid is read as JSON with "ip" and "port". If it is null or does not parse, the empty ip
        // and port 0 are sent to connectDevice unchanged.
        String deviceIp = "";
        int devicePort = 0;
        if (uuid != null) {
            // 尝试解析jo
            try {
                JSONObject jo = JSON.parseObject(uuid);
                deviceIp = jo.getString("ip");
                devicePort = jo.getIntValue("port");
            } catch (Exception ignore) {
            }
        }
        JSONObject reJo = new JSONObject();
        reJo.put("auto_reconnect", auto_reconnect);
        reJo.put("reconnect_timeout_ms", timeout);
        reJo.put("reconnect_interval_ms", interval);
        // The handle is stored even when it is not positive, which leaves isConnected false, so
        // every gated call after a failed connect reports "Please connect to a device".
        prtpIndex = connectDevice(deviceIp, devicePort,reJo.toString());
        if (prtpIndex <= 0) {
            listener.PPFailureError("connect failed");
        } else {
            listener.PPSuccessHandler("success");
        }
    }

    /**
     * The caller hears success before clean runs; after clean, prtpIndex is -1, queued main-thread
     * tasks are dropped and the upgrade listener is cleared.
     */
    public void disconnect(CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        disconnectDevice(prtpIndex);
        listener.PPSuccessHandler("success");
        clean();
    }

    /**
     * Wraps the listener only to log failures; both results are passed on unchanged. No connection
     * is needed for this call.
     */
    public void scan(final int timeoutMS,  final CameraPlayerListener listener) {
        discovery(timeoutMS, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError: 失败——" + s);
                listener.PPFailureError(s);
            }
        });
    }

    public void stopScan(final int timeoutMS, final CameraPlayerListener listener) {
        stopDiscovery(timeoutMS, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError: 停止失败——" + s);
                listener.PPFailureError(s);
            }
        });
    }

    /**
     * Empty credentials are rejected before the connection check, so they report "login data is
     * empty" even when the player is disconnected.
     */
    public void login(String userName,String password, CameraPlayerListener listener) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            listener.PPFailureError("login data is empty");
            return;
        }
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        login(prtpIndex, userName, password, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });
    }

    public void logout(final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        // 退出时清除未完成的图片请求
        thumbnailDownloadMap.clear();
        thumbnailRequestCacheMap.clear();
        // Wakes the waiters at once; without this they would sleep until
        // DOWNLOAD_THUMBNAIL_TIMEOUT runs out before they notice the cleared map.
        try {
            thumbnailReentrantLock.lock();
            thumbnailCondition.signalAll();
        } finally {
            thumbnailReentrantLock.unlock();
        }
        logout(prtpIndex, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });
    }



    public void enableMediacodec(boolean flag){
        menablemediacodec = flag;
    }

    public boolean getMediacodecstatus(){
        return menablemediacodec;
    }

    public void setPreviewVideoCloseCallback(CameraPlayerVideoStopListener videoStopListener) {
        this.videoCloseListener[MODE_PREVIEW] = videoStopListener;
    }

    public void setPlaybackVideoCloseCallback(CameraPlayerVideoStopListener videoStopListener) {
        this.videoCloseListener[MODE_PLAYBACK] = videoStopListener;
    }

    public void startPreview(PPSGLSurfaceView videoSurfaceView, int channel, CameraPlayerListener listener) {
        startPreview(videoSurfaceView, 0, channel, listener);
    }
    /**
     * The preview slot gets a new decoder each time it starts, while its audio track is kept
     * unless it is missing or uninitialized. Success is reported later through
     * startPlaySuccessCallback; only failures come from startLive's own listener.
     */
    public void startPreview(PPSGLSurfaceView videoSurfaceView,int sessionIndex, int channel, CameraPlayerListener listener) {
        if (null == videoSurfaceView) {
            listener.PPFailureError("videoSurfaceView is null");
            return;
        }
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        videoPlaySuccessListener[MODE_PREVIEW] = listener;
        this.videoSurfaceView[MODE_PREVIEW] = videoSurfaceView;
        ppsMediaCodecPlay[MODE_PREVIEW] = new PPSMediaCodec();
        ppsMediaCodecPlay[MODE_PREVIEW].setGLsurfaceView(videoSurfaceView);
        ppsMediaCodecPlay[MODE_PREVIEW].setEnable(getMediacodecstatus());
        if (null == PlayaudioTrack[MODE_PREVIEW] || PlayaudioTrack[MODE_PREVIEW].getState() == AudioTrack.STATE_UNINITIALIZED) {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            PlayaudioTrack[MODE_PREVIEW] = new AudioTrackPlayer(mStreamType, sampleRateInHz,
                    channelConfig, audioFormat, minBufferSize * 2, AudioTrack.MODE_STREAM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlayaudioTrack[MODE_PREVIEW].setVolume(audioTrackVolume);
            } else {
                PlayaudioTrack[MODE_PREVIEW].setStereoVolume(audioTrackVolume, audioTrackVolume);
            }
        }
        int playType = 554 ;
        // sessionIndex is kept in curChannel and channel in curStreamId; stopPreview passes them
        // back to stoplive in this order.
        curChannel[MODE_PREVIEW] = sessionIndex;
        curStreamId[MODE_PREVIEW] = channel;
        // The success branch is empty because startPlaySuccessCallback reports success using the
        // listener stored just above.
        startLive(videoSurfaceView,ppsMediaCodecPlay[MODE_PREVIEW],ppsMediaCodecPlay[MODE_PREVIEW].buffer, PlayaudioTrack[MODE_PREVIEW],PlayaudioTrack[MODE_PREVIEW].buffer,prtpIndex,playType,sessionIndex,channel,new CameraPlayerListener(){
            @Override
            public void PPSuccessHandler(String msg) {
            }

            @Override
            public void PPFailureError(String errMsg) {
                Log.e(TAG, "startLive-PPFailureError: " + errMsg);
                listener.PPFailureError(errMsg);
            }
        });
    }

    public void stopPreview(final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        // Clearing the close listener first means the channel closing during this stop is not
        // reported to the caller as an unexpected close.
        videoCloseListener[MODE_PREVIEW] = null;
        stoplive(prtpIndex,curChannel[MODE_PREVIEW],curStreamId[MODE_PREVIEW],new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });

    }

    public void changePreview(PPSGLSurfaceView videoSurfaceView, int channel,
                              final CameraPlayerListener listener) {
        changePreview(videoSurfaceView,0,channel,listener);
    }

    public void changePreview(PPSGLSurfaceView videoSurfaceView,
                              int sessionIndex, int channel,
                              final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        changeLive(prtpIndex,sessionIndex,channel,new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError changePreview:: " + s);
                listener.PPFailureError(s);
            }
        });

    }

    public void startPlayback(PPSGLSurfaceView videoSurfaceView,
                              int channel, String path,
                              String startTime, String endTime,
                              CameraPlayerListener listener) {
        startPlayback(videoSurfaceView, 0,channel,path,startTime,endTime,listener);
    }

    /**
     * Builds the playback slot the same way startPreview builds the preview slot, except for the
     * null surface check. The duration reported by the native start becomes playbackDuration, and
     * any failure is forwarded.
     */
    private void startPlayback(PPSGLSurfaceView videoSurfaceView,
                               int sessionIndex, int channel, String path,
                               String startTime, String endTime,
                               CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        videoPlaySuccessListener[MODE_PLAYBACK] = listener;
        this.videoSurfaceView[MODE_PLAYBACK] = videoSurfaceView;

        ppsMediaCodecPlay[MODE_PLAYBACK] = new PPSMediaCodec();
        ppsMediaCodecPlay[MODE_PLAYBACK].setGLsurfaceView(videoSurfaceView);
        ppsMediaCodecPlay[MODE_PLAYBACK].setEnable(getMediacodecstatus());
        if (null == PlayaudioTrack[MODE_PLAYBACK] || PlayaudioTrack[MODE_PLAYBACK].getState() == AudioTrack.STATE_UNINITIALIZED) {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            PlayaudioTrack[MODE_PLAYBACK] = new AudioTrackPlayer(mStreamType, sampleRateInHz,
                    channelConfig, audioFormat, minBufferSize * 2, AudioTrack.MODE_STREAM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlayaudioTrack[MODE_PLAYBACK].setVolume(audioTrackVolume);
            } else {
                PlayaudioTrack[MODE_PLAYBACK].setStereoVolume(audioTrackVolume, audioTrackVolume);
            }
        }

        // Both times must be decimal integer text; anything else throws NumberFormatException out
        // of this method before any native call.
        int startT = Integer.valueOf(startTime);
        int stopT = Integer.valueOf(endTime);
        curChannel[MODE_PLAYBACK] = sessionIndex;
        curStreamId[MODE_PLAYBACK] = channel;
        startPlayback(videoSurfaceView,ppsMediaCodecPlay[MODE_PLAYBACK],ppsMediaCodecPlay[MODE_PLAYBACK].buffer,
                PlayaudioTrack[MODE_PLAYBACK],PlayaudioTrack[MODE_PLAYBACK].buffer,
                prtpIndex,path,startT,stopT,channel,
                new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                try {
                    // A success message that is not an integer leaves the previous duration in
                    // place and is only logged.
                    playbackDuration = Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "startPlayback-PPSuccessHandler:" + e.getMessage());
                }
            }

            @Override
            public void PPFailureError(String errMsg) {
                Log.e(TAG, "startPlayback-PPFailureError: " + errMsg);
                listener.PPFailureError(errMsg);
            }
        });

    }

    public void stopPlayback(final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        // As in stopPreview, the close listener is cleared first so that the stop is not reported
        // as an unexpected close.
        this.videoCloseListener[MODE_PLAYBACK] = null;
        stopPlayback(prtpIndex,new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });
    }

    /**
     * Holds the value last parsed from startPlayback's success message and stays at 0 until then.
     */
    private long playbackDuration;
    public long getCurPlaybackDuration() {
        return playbackDuration;
    }
    /**
     * Always uses the preview slot's surface, but passes playMode to the native snapshot. Hard
     * decoding captures through the surface view; any other mode asks the native side. With no
     * preview surface or renderer, nothing is called and the listener is never answered.
     */
    public void snapshot(String jpegPath,CameraPlayerListener mListener) {
        if ((videoSurfaceView[MODE_PREVIEW] != null)&&(videoSurfaceView[MODE_PREVIEW].renderer != null)) {
            if (videoSurfaceView[MODE_PREVIEW].renderer.decode_mode == videoSurfaceView[MODE_PREVIEW].renderer.HARD_DECODE_MODE) {
                videoSurfaceView[MODE_PREVIEW].takephoto(jpegPath,mListener);
            } else {

                snapShot(prtpIndex, jpegPath,playMode, mListener);
            }
        }
    }

    /**
     * Records the slot chosen by playMode, so setPlayMode must be called before this to record
     * playback.
     */
    public void startRecordMp4(String path,final CameraPlayerListener listener,final CameraPlayerRecordMp4Listener recordListener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        startRecord(prtpIndex, path,playMode, listener);

    }

    public void stopRecordMp4(final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        stopRecord(prtpIndex,playMode,listener);

    }

    /**
     * The body is an empty JSON object. The reply goes to the listener directly, without the
     * main-thread hop that commonFunction adds.
     */
    public void getDeviceCapability(final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        byte[] bytes = "{}".getBytes(StandardCharsets.UTF_8);
        int size = bytes.length;
        commonRequest(prtpIndex, PRTP_CMD_COMMON_REQ, bytes, size, PPS_PRTP_GET_CAPS_REQ, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String msg) {
                listener.PPSuccessHandler(msg);
            }

            @Override
            public void PPFailureError(String errMsg) {
                listener.PPFailureError(errMsg);
            }
        });
    }

    /**
     * An empty list is rejected before sending. For example ids [101, 102] are sent as the UTF-8
     * text "[101,102]".
     */
    public void getDeviceParam(List<Integer> dpIds, final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        if (dpIds.size() == 0) {
            listener.PPFailureError("Please enter at least one dp");
            return;
        }
        JSONArray ja = new JSONArray();
        ja.addAll(dpIds);
        byte[] bytes = ja.toString().getBytes(StandardCharsets.UTF_8);
        int size = bytes.length;
        commonRequest(prtpIndex, PRTP_CMD_COMMON_REQ, bytes, size, PPS_PRTP_GET_DP_REQ, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                listener.PPFailureError(s);
                Log.e(TAG, "commonRequest-PPFailureError: " + s);
            }
        });
    }

    /**
     * dp is sent as given, with no JSON check, so the caller must pass the full parameter object.
     */
    public void setDeviceParam(String dp, final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        byte[] bytes = dp.getBytes(StandardCharsets.UTF_8);
        int size = bytes.length;
        commonRequest(prtpIndex, PRTP_CMD_COMMON_REQ, bytes, size, PPS_PRTP_SET_DP_REQ, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "commonRequest-PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });
    }

    public void setDeviceParam(String sets, int value, final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        // Wraps one key and value. For example sets "k" with value 5 sends {"k":5}; the String
        // overload below sends {"k":"5"}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(sets, value);
        byte[] bytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        int size = bytes.length;
        System.out.println("hhmxs int" + bytes.toString());
        commonRequest(prtpIndex, PRTP_CMD_COMMON_REQ, bytes, size, PPS_PRTP_SET_DP_REQ, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "commonRequest-PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });
    }

    public void setDeviceParam(String sets, String value, final CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(sets, value);
        byte[] bytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        int size = bytes.length;
        System.out.println("hhmxs string" + bytes.toString());
        commonRequest(prtpIndex, PRTP_CMD_COMMON_REQ, bytes, size, PPS_PRTP_SET_DP_REQ, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String s) {
                listener.PPSuccessHandler(s);
            }

            @Override
            public void PPFailureError(String s) {
                Log.e(TAG, "commonRequest-PPFailureError: " + s);
                listener.PPFailureError(s);
            }
        });
    }

    /**
     * Sends channel, year and month as JSON. commonFunction checks the connection and delivers the
     * reply on the main thread.
     */
    public void searchExistRecordsDaysByMoth(int channel,int year,int month, final CameraPlayerListener listener) {
        JSONObject body = new JSONObject();
        body.put("channel",channel);
        body.put("year",year);
        body.put("month",month);
        commonFunction(body.toString(),PPS_PRTP_SEARCH_MONTH_REQ,listener);
    }

    // 下载小图
    public void downloadThumbnail(int channel, int seq, CameraPlayerListener listener) {
        // Asks for one record (nMaxNum 1) with its thumbnail, using the day-search function. The
        // JSON reply goes to listener, while the image bytes arrive separately through
        // commonCallback as COMMON_CALLBACK_PIC.
        JSONObject body = new JSONObject();
        body.put("channel", channel);
        body.put("seq", seq);
        body.put("nMaxNum",1);
        body.put("needThumbnail", 1);
        commonFunction(body.toString(), PPS_PRTP_SEARCH_DAY_REQ, listener);
    }

    /**
     * index is ignored; the key is source unchanged, matching the content that commonCallback
     * receives for downloads.
     */
    private String toDownloadKey(int index, String source){
        Log.e(TAG, "toDownloadKey: " + source);
        return source;
    }

    // 下载大图
    public void stopDownloadSource(int index, String source) {
        // Removing the entry makes commonCallback drop every later chunk for this source; no
        // callback is fired, and the device is not told to stop.
        String sessionId = toDownloadKey(index,source);
        thumbnailDownloadMap.remove(sessionId);
    }
    /**
     * Passes a null Handler, so chunk data is delivered on the main thread.
     */
    public void downloadSource(int index, String source, final PrtpDownloadCallback callback){
        downloadSource(null,index,source,callback);
    }
    public void downloadSource(final Handler dataHandler, int index, String source, final PrtpDownloadCallback listener) {
        final String key = toDownloadKey(index,source);
        // Only downloads the device has already accepted are in the map, so two calls made before
        // the first reply both send a request; putIfAbsent then keeps the first entry.
        if (null != thumbnailDownloadMap.get(key)) {
            listener.onFail(-1,"download start already!");
            return;
        }
        Log.e(TAG, "downloadBig: " + source);
        JSONObject body = new JSONObject();
        body.put("channel", index);
        body.put("record_name", source);
        // The download is registered only after a non-empty reply to the request. The reply comes
        // through commonFunction, so onStart, the registration and any failure here all run on the
        // main thread.
        commonFunction(body.toString(), PPS_PRTP_DOWNLOAD_THUMBNAIL, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String msg) {
                if (!TextUtils.isEmpty(msg)){
                    JSON.parseObject(msg);
                    listener.onStart();
                    DownloadSource download = new DownloadSource();
                    download.handle = dataHandler;
                    download.path = source;
                    download.callback = listener;
                    // Chunks that arrive before this put find no entry, and commonCallback drops
                    // them.
                    thumbnailDownloadMap.putIfAbsent(key, download);
                } else {
                    listener.onFail(-1,"response download error!");
                }
            }
            @Override
            public void PPFailureError(String errMsg) {
                listener.onFail(-1,"download cmd send error!");
            }
        });
    }

    /**
     * Builds the key that commonCallback forms from an 18-character content string. For example
     * "/x/1111_22_33_44_55_66_7_l.jpg" has "_l" removed, its 7th part is padded to four digits,
     * and the key becomes "1111_22_33_44_55_66_0007". index, session and seq are not used.
     */
    private String toRequestKey(int index, String source, int session,int seq) {

        // This line is outside the try, so source must contain a '.' after its last '/'; if it
        // does not, substring throws to the caller.
        String key = source.substring(source.lastIndexOf('/')+1, source.lastIndexOf('.')).replace("_l", "");
        try {
            String[] s = key.split("_");
            // A 7th part such as "7.1", which a name with several dots can leave, is cut at the
            // first dot to "7". A 7th part that is not numeric throws, and the catch then leaves
            // key as the plain name without "_l".
            if (s.length >= 7){
                String[] s1 = s[6].split("\\.");
                if (s1.length >= 2) {
                    s[6] = s1[0];
                }
                int iIndex = Integer.parseInt(s[6]);
                s[6] = String.format(Locale.ENGLISH,"%04d",iIndex);
                key = String.format(Locale.ENGLISH, "%s_%s_%s_%s_%s_%s_%s", s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
            } else if (s.length == 6) {
                // A name with exactly six parts gets "9999" as its index; with any other part
                // count the name is used as the key unchanged.
                key = String.format(Locale.ENGLISH, "%s_%s_%s_%s_%s_%s_%s", s[0], s[1], s[2], s[3], s[4], s[5],"9999");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(TAG, "toRequestKey: " + key );
        return key;
    }

    /**
     *
     * @param index 通道id
     * @param source 文件名
     * @param session 未使用
     * @param seq 序号
     * @return 小图数据
     */
    public byte[] getThumbnailDataSync(int index,String source,int session,int seq) {
        // The key is registered before the request is sent. commonCallback ignores replies for
        // keys that are not yet in the map.
        String requestKey = toRequestKey(index,source,session,seq);
        // Any value already stored under the same key is overwritten, and two callers that use one
        // key share a single entry; the first to finish removes it for both.
        thumbnailRequestCacheMap.put(requestKey, EMPTY_BYTE_ARRAY);
        // The request reply is ignored; only the bytes that commonCallback stores under requestKey
        // count as the result.
        downloadThumbnail(index,seq,new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String msg) {
                //nothing
            }

            @Override
            public void PPFailureError(String errMsg) {
                //nothing
            }
        });
        byte[] bytes = null;
        // Waits at most DOWNLOAD_THUMBNAIL_TIMEOUT from this point. The deadline is fixed at the
        // start, so each wakeup for another key only shortens what is left of the wait.
        try {
            thumbnailReentrantLock.lock();
            long now = System.currentTimeMillis();
            long endMs = now + DOWNLOAD_THUMBNAIL_TIMEOUT;
            while (now < endMs) {
                byte[] value = thumbnailRequestCacheMap.get(requestKey);
                // A missing key means logout cleared the map, so waiting stops at once with a null
                // result.
                if (value == null) {
                    // 请求已被清除
                    break;
                }
                // Reference comparison with the placeholder: any other array, even an empty one,
                // is the answer.
                if (value != EMPTY_BYTE_ARRAY) {
                    bytes = value;
                    break;
                }
                try {
                    // A signal or the timeout ends the wait; the loop then reads the clock and the
                    // map again. An interrupt ends the whole wait and returns whatever has been
                    // received, which is usually null.
                    thumbnailCondition.await(endMs - now, TimeUnit.MILLISECONDS);
                } catch (InterruptedException unused) {
                    break;
                }
                now = System.currentTimeMillis();
            }
        } finally {
            thumbnailReentrantLock.unlock();
        }
        // The key is removed on every exit path, so a reply that arrives after a timeout finds no
        // key and is dropped by commonCallback.
        thumbnailRequestCacheMap.remove(requestKey);
        return bytes;
    }

    /**
     * Sends the user name with "b" set to 1 using the bind-status function; the reply goes to the
     * main thread through commonFunction.
     */
    public void getDeviceBindState(String userName, final CameraPlayerListener listener){

        JSONObject body = new JSONObject();
        body.put("u",userName);
        body.put("b",1);
        commonFunction(body.toString(),PPS_PRTP_BIND_STATUS_REQ,listener);
    }


    public void unbindDevice(String userName, String token, final CameraPlayerListener mListener){
        bindUnbindDevice(userName,token,false,mListener);
    }
    public void bindDevice(String userName, String token, final CameraPlayerListener mListener){
        bindUnbindDevice(userName,token,true,mListener);
    }
    /**
     * bind_status is 1 to bind and 0 to unbind, and both share one function id, so bindDevice and
     * unbindDevice differ only in this flag.
     */
    public void bindUnbindDevice(String userName, String token, boolean bind, final CameraPlayerListener mListener) {
        JSONObject body = new JSONObject();
        body.put("usr_name",userName);
        body.put("bind_status",bind ? 1 : 0);
        body.put("device_token",token);
        commonFunction(body.toString(),PPS_PRTP_BIND_REQ,mListener);
    }

    /**
     * Shared path for JSON requests. Both results are posted to mainHandler, and clean removes any
     * still queued, so a reply that is waiting when disconnect runs never reaches its listener.
     */
    public void commonFunction(String jsonObject, int iFunction,CameraPlayerListener listener) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        byte[] bytes = jsonObject.getBytes(StandardCharsets.UTF_8);
        int size = bytes.length;
        commonRequest(prtpIndex, PRTP_CMD_COMMON_REQ, bytes, size, iFunction, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PPSuccessHandler(msg);
                    }
                });
            }

            @Override
            public void PPFailureError(final String errMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.PPFailureError(errMsg);
                    }
                });
            }
        });
    }
    /**
     * 设置语音通话类型
     */

    public void setVoiceTalkType(CameraPlayerListener mListener, int type){
        if (!isConnected()) {
            mListener.PPFailureError("Please connect to a device");
            return;
        }
        // A non-negative result counts as success; a negative code is passed to the failure branch
        // as its decimal text, for example "-3".
        int ret = setVoiceType(prtpIndex,type);
        if(ret >=0){
            mListener.PPSuccessHandler(CameraMsg.createMsg("success", PPSPLAYER_OK));
        } else {
            mListener.PPFailureError(String.valueOf(ret));
        }
    }

    /**
     * Stops the native talk first and then restores the audio configuration that initphone changed
     * in startVoiceTalkForVQE.
     */
    public void stopVoiceTalk(CameraPlayerListener mListener){
        if (!isConnected()) {
            mListener.PPFailureError("Please connect to a device");
            return;
        }
        stopVoice(prtpIndex,mListener);
        MwAudioSdk.resumeAudioConfig();
    }

    /**
     *
     * @param mListener  回调处理，错误返回，成功正常执行
     * @param mRecordListener  录音音量回调（未使用）
     */
    public void startVoiceTalkForVQE(CameraPlayerListener mListener ,CameraPlayerRecordVolumeListener mRecordListener){
        if (!isConnected()) {
            mListener.PPFailureError("Please connect to a device");
            return;
        }
        // Prepares the phone audio and sets voice type 0 before starting. The device manufacturer
        // and model go to the native side together with the stream.
        MwAudioSdk.initphone();
        setVoiceType(prtpIndex, 0);
        startVoiceForVQE(prtpIndex, android.os.Build.MANUFACTURER, android.os.Build.MODEL, mListener);
    }

    /**
     *
     * @param enableVQE 是否开启回声消除
     */

    public void setEnableVQEVoice(int enableVQE){
        if (!isConnected()) {
            return;
        }
        // When disconnected this returns without telling the caller.
        setEnableVQEVoice(prtpIndex,enableVQE);
    }

/**
     * @brief 设置mute状态
     */
public int enableMute(boolean flag ,int mode){
  // Returns -1 when disconnected and otherwise 0. Both outer branches do the same thing: send the
  // flag to the native side for mode, then on API 21 and above set that mode's track volume to 0
  // for mute or 1 for unmute. mode must be 0 or 1 because it indexes PlayaudioTrack.
  if (!isConnected()) {
      return -1;
    }
    if(flag == true){
        setMuteEnable(prtpIndex,flag?1:0,mode);
        if(flag == true){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                if (PlayaudioTrack != null){
                    PlayaudioTrack[mode].setVolume(0);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                if (PlayaudioTrack != null){
                    PlayaudioTrack[mode].setVolume(1);
                }
            }
        }
    } else {
        setMuteEnable(prtpIndex,flag?1:0,mode);
        if(flag == true){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                if (PlayaudioTrack != null){
                    PlayaudioTrack[mode].setVolume(0);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                if (PlayaudioTrack != null){
                    PlayaudioTrack[mode].setVolume(1);
                }
            }
        }
    }

    return 0;
}

    /**
     * flag selects pause, resume or seek; any other value does nothing and the listener is never
     * called. seekstamp is used only for a seek.
     */
    public void sendPlaybackCmd(int flag, String seekstamp, CameraPlayerListener listener,CameraPlayerVideoSeekListener seekSuccess) {
        if (!isConnected()) {
            listener.PPFailureError("Please connect to a device");
            return;
        }
        switch (flag){
            case SD_PLAYBACK_PASUE: {
                ppspausePlayback(prtpIndex,listener);
            }
            break;
            case SD_PLAYBACK_RESUME:{
                ppscontinuePlayback(prtpIndex,listener);
            }
            break;
            case SD_PLAYBACK_SEEK:{
                // Stored before the native call so that SeekSuccess can reach this listener
                // however quickly the seek finishes.
                videoSeekListener = seekSuccess;
                ppseekPlayback(prtpIndex,seekstamp,listener,seekSuccess);
            }
            break;
        }


    }

    /**
     * Returns -1 when disconnected; otherwise the native value is returned as is.
     */
    public int getCurrentTime() {
        if (!isConnected()) {
            return -1;
        }
       return getCurrnetPlayTime(prtpIndex);
    }
    /**
     * 码流，分辨率等信息，结果通过回调返回
     * @return 未连接时返回 -1
     */
    public int getStreamInfo(final CameraPlayerListener listener){
        // When disconnected the listener is not called; the result itself arrives through the
        // listener.
        if (!isConnected()) {
            return -1;
        }
        return getNativeStreamInfo(prtpIndex,listener);
    }

    /**
     * Only one listener is kept; a new registration replaces the previous one, and clean removes
     * it on disconnect.
     */
    public void registerUpgradeListener(FirmwareUpgradeListener listener) {
        firmwareUpgradeListener = listener;
    }

    public void unregisterUpgradeListener() {
        firmwareUpgradeListener = null;
    }

    /**
     * 开始升级，进度通过 FirmwareUpgradeListener 回调
     * @param path 固件地址
     * @param md5 固件校验值
     */
    public void startUpgrade(String path, String md5) {
        // The native success result is ignored, because progress arrives through commonCallback as
        // COMMON_CALLBACK_UPGRADE; a failure here goes through callbackUpgrade as state -1, giving
        // onFail.
        startUpdateFirmware(prtpIndex, md5,path, new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String msg) {

            }

            @Override
            public void PPFailureError(String errMsg) {
                callbackUpgrade(-1,-1);
            }
        });
    }

    public void stopUpgrade(CameraPlayerListener listener) {
        stopUpdateFirmware(prtpIndex, listener);
    }




    /**
     * Called from disconnect after disconnectDevice, so no later call can reach the native side
     * with the old handle.
     */
    private void clean() {
        prtpIndex = -1;
        // A null token removes every pending task and message on mainHandler, including queued
        // request replies, download chunks and upgrade updates.
        mainHandler.removeCallbacksAndMessages(null);
        unregisterUpgradeListener();
    }



    /**
     * Native entry points. Every one that takes an index gets prtpIndex from the wrappers above,
     * and mode arguments get playMode or a MODE_ constant.
     */
    public native int discovery(int intervalTime, CameraPlayerListener callBack);
    public native int stopDiscovery(int intervalTime, CameraPlayerListener callBack);

    /**
     * reconnectConfig is the JSON text built in connect; a positive return value is taken as the
     * connection handle.
     */
    private native int connectDevice(String ip, int port, String reconnectConfig);
    private native int disconnectDevice(int index);
    private native int login(int index, String userName, String password,  CameraPlayerListener callBack);
    private native int logout(int index, CameraPlayerListener callBack);
    /**
     * Gets the surface, the decoder with its buffer and the audio track with its buffer from the
     * chosen slot, so both must exist before this call.
     */
    private native int startLive(Object textureView,Object mediacodec, Object vc2yuv, Object audio, Object buffer,int index, int live_play_type, int sessionIndex,int streamId, CameraPlayerListener callBack);
    private native int startPlayback(Object textureView,Object mediacodec, Object vc2yuv, Object audio,Object buffer, int index, String path, int start, int end,int streamId, CameraPlayerListener callBack);
    private native int ppseekPlayback(int index, String time, CameraPlayerListener listener,CameraPlayerVideoSeekListener seekListener);

    private native int ppspausePlayback(int index, CameraPlayerListener listener);

    private native int ppscontinuePlayback(int index, CameraPlayerListener listener);

    private native int stopPlayback(int index, CameraPlayerListener callBack);
    private native int stoplive(int index,int sessionIndex,int streamId, CameraPlayerListener callBack);
    private native int snapShot(int index,String path,int mode, CameraPlayerListener callBack);
    private native int startRecord(int index, String path,int mode, CameraPlayerListener callBack);
    private native int stopRecord(int index,int mode, CameraPlayerListener callBack);
    private native int getCurrnetPlayTime(int index);
    private native int changeLive(int index, int sessionIndex, int streamId, CameraPlayerListener callBack);
    private native int commonRequest(int index,int ppstypeid,byte[] value,int length,int function,  CameraPlayerListener callBack);

    /**
     * Registers the renderer's Y, U and V planes for a mode; reinited calls it again after each
     * change of frame size.
     */
    private native void setRenderBuffer(int index, ByteBuffer y, ByteBuffer u, ByteBuffer v,int mode);
    private native void setAudioBuffer(int index ,AudioTrackPlayer audio,ByteBuffer Audiobuffer,int mode);
    private native void setMuteEnable(int index, int flag, int mode);
    private native int setVoiceType(int index,int type);
    private native int startVoiceForVQE(int index, String manufactureType, String devicenType, CameraPlayerListener callBack);
    private native int setEnableVQEVoice(int index,int enable);
    private native int stopVoice(int index, CameraPlayerListener callBack);
    private native int getNativeStreamInfo(int index, CameraPlayerListener callBack);

    private native int startUpdateFirmware(int index, String md5,String path, CameraPlayerListener callBack);
    private native int stopUpdateFirmware(int index, CameraPlayerListener callBack);
}
