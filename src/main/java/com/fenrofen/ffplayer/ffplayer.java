/*
 * Wraps a native media player: the static block loads the native libraries and builds the
 * extra-parameter map, and the constructor initializes native state for a common (one surface) or
 * custom (many surfaces) player. Callers configure first with init, config or configSurface,
 * configKey and setExtraParams, then call one of start, start1, start2 or start3. Each start
 * records its mode, uri and start point, so a hardware-decode failure can stop and replay the same
 * way in software. The native side reports through nativeCallback. That feeds callback, which may
 * jump to the next segment on a -1 failure, tracks the playing flag, and forwards to the
 * registered PPSPlayCallback.
 */
package com.fenrofen.ffplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.IntDef;

import com.fenrofen.ffplayer.callback.PPSPlayCallback;
import com.dormelin.ppsplayer.AudioTrackPlayer;
import com.dormelin.ppsplayer.PPSGLSurfaceView;
import com.dormelin.ppsplayer.PPSMediaCodec;
import com.dormelin.ppsplayer.fenrofenLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ffplayer {
    private static final String TAG = ffplayer.class.getSimpleName();
    /**
     * While false, log() discards every message, so none of the log calls in this class produce
     * output.
     */
    private static final boolean DEBUG = false;

    /**
     * Type codes passed first to PPSPlayCallback.onPlayCallback: PLAY carries the native result (0
     * marks playing), END is always sent with 0, and RECORD_VIDEO_END carries the native value
     * unchanged.
     */
    public static final int CALLBACK_TYPE_PLAY = 0;
    public static final int CALLBACK_TYPE_END = 1;
    public static final int CALLBACK_TYPE_RECORD_VIDEO_END = 2;


    /**
     * Source-retention IntDef: it only lets lint check the type arguments of callback and
     * handlePlayNextOnError, and has no effect at run time.
     */
    @IntDef(value = {
            CALLBACK_TYPE_PLAY,
            CALLBACK_TYPE_END,
            CALLBACK_TYPE_RECORD_VIDEO_END
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayCallbackType {
    }

    /**
     * Parameters from setExtraParams keyed by int; only keys found in EXTRA_PARAMS_SUPPORT reach
     * the native side, and only when a start1, start2 or start3 call runs
     * internalSetPlayExtraParams.
     */
    private SparseArray<Object> extra = new SparseArray<>();
    /**
     * Maps each FFPlayerExtraParamKey's int value to its constant, filled once by getSupports; if
     * two constants share a value, the later one in values() order overwrites the earlier.
     */
    private static final HashMap<Integer, FFPlayerExtraParamKey> EXTRA_PARAMS_SUPPORT = new HashMap<>();

    /**
     * Player type is fixed at construction; only CUSTOM is tested anywhere, so any other value
     * takes the single-surface paths.
     */
    public static final int FFPLAY_TYPE_COMMON = 0;
    public static final int FFPLAY_TYPE_CUSTOM = 1;

    static {
        // Runs once on first use of the class, so the key map is filled and the libraries are
        // loaded before any constructor reaches initNative; a failed load throws
        // UnsatisfiedLinkError and the class cannot be initialized.
        getSupports();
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

    private static void getSupports() {
        FFPlayerExtraParamKey[] values = FFPlayerExtraParamKey.values();
        for (FFPlayerExtraParamKey key : values) {
            EXTRA_PARAMS_SUPPORT.put(key.getValue(), key);
        }
    }

    //默认不自动播放下个分段
    private boolean enablePlayNextOnError = false;

    /**
     * When enabled, a PLAY callback with code -1 is not reported; handlePlayNextOnError moves on
     * to the next segment instead.
     */
    public void enableAutoPlayNextOnError(boolean enable) {
        this.enablePlayNextOnError = enable;
    }

    public ffplayer(int type) {
        this.playerType = type;
        initNative(playerType);
    }

    public ffplayer() {
        this(FFPLAY_TYPE_COMMON);
    }

    private native void initNative(int type);

    /**
     * Single-surface open used by start and start1: wraps the view in a one-element surface array,
     * reuses or creates the codec, hands it and its buffer to native, then opens from 0 or from
     * startPosition.
     */
    public int VideoOpen(String url, PPSGLSurfaceView view, int useHw) {
        surface = new PPSGLSurfaceView[1];
        surface[0] = view;
        if (null == ppsMediaCodecPlay)
            ppsMediaCodecPlay = new PPSMediaCodec();
        ppsMediaCodecPlay.setGLsurfaceView(surface[0]);
        setHwPlayer(ppsMediaCodecPlay, ppsMediaCodecPlay.buffer);

        if (useHw == 0) {
            // decode_mode 1 is set only when hardware decoding is off; with useHw 1 the renderer
            // keeps whatever mode it already had.
            surface[0].renderer.decode_mode = 1;
        }

        nativeSetCallback(this);

        // Reapplies the cached speed and mute, so a restart such as the automatic switch to
        // software decoding keeps the user's choices.
        SetSpeed(mSpeed);
        _audioMute(mAudioMute);
        int ret;

        // start resets startPosition to 0, so it always takes Open; start1 with a nonzero position
        // takes Open1.
        if (startPosition == 0) {
            ret = Open(url, view, useHw);
        } else {
            ret = Open1(url, view, useHw, startPosition);
        }
        // Play is called whatever Open returned, and start and start1 ignore the returned value.
        Play();
        return ret;
    }

    /**
     * Open used by start2. CUSTOM builds one codec per surface through startMrPlayer. The common
     * path opens the first surface's codec with Open2 and the whole key set, and plays only when
     * Open2 returns 0.
     */
    private int VideoOpen2(String url, String wantTime, PPSGLSurfaceView[] surface, int useHw, Set<String> decKey) {
        int ret;
        if (playerType == FFPLAY_TYPE_CUSTOM) {
            if (useHw == 0) {
                for (PPSGLSurfaceView view : surface) {
                    view.renderer.decode_mode = 1;
                }
            }

            nativeSetCallback(this);

            SetSpeed(mSpeed);
            _audioMute(mAudioMute);

            // Stream tags are gathered in surface-array order, so tag[i] belongs to surface[i] on
            // the native side.
            int tag[] = new int[surface.length];
            for (int i = 0; i < surface.length; i++) {
                tag[i] = surface[i].getStreamTag();
            }
            // The key set becomes an array in HashSet iteration order, which has no defined order.
            String[] k = new String[decKey.size()];
            // The custom path passes the stored uri and fenrofenCloudStartTime fields, not the url
            // and wantTime arguments, and always uses from0 = 0. Play() is not called here.
            ret = startMrPlayer(true, surface.length, tag, surface, uri, 0, fenrofenCloudStartTime, decKey.toArray(k));
        } else {
            this.surface = surface;
            if (null == ppsMediaCodecPlay)
                ppsMediaCodecPlay = new PPSMediaCodec();
            ppsMediaCodecPlay.setGLsurfaceView(this.surface[0]);
            setHwPlayer(ppsMediaCodecPlay, ppsMediaCodecPlay.buffer);

            if (useHw == 0) {
                this.surface[0].renderer.decode_mode = 1;
            }

            nativeSetCallback(this);

            SetSpeed(mSpeed);
            _audioMute(mAudioMute);

            // Prefers a 1.txt in the url's directory: /a/b/v.mp4 gives /a/b/1.txt; a url without
            // '/' gives lastIndexOf -1, so the candidate is the relative name 1.txt.
            String url2 = url.substring(0, url.lastIndexOf('/') + 1) + "1.txt";
            File file = new File(url2);
            if (!file.exists()) {
                url2 = url;
            }
            String[] k = new String[decKey.size()];
            ret = Open2(url2, surface, useHw, wantTime, decKey.toArray(k));
            // Unlike VideoOpen, Play runs only after a successful open.
            if (ret == 0) {
                Play();
            }
        }

        return ret;
    }

    /**
     * Open used by start3, with at most one key. CUSTOM goes through startMrPlayer; the common
     * path may redirect to 1.txt or to the first line of 2.txt before Open3.
     */
    private int VideoOpen3(String url, PPSGLSurfaceView[] surface, int useHw, String decKey) {
        int ret;
        if (playerType == FFPLAY_TYPE_CUSTOM) {
            if (useHw == 0) {
                for (PPSGLSurfaceView view : surface) {
                    view.renderer.decode_mode = 1;
                }
            }

            nativeSetCallback(this);

            SetSpeed(mSpeed);
            _audioMute(mAudioMute);

            int tag[] = new int[surface.length];
            for (int i = 0; i < surface.length; i++) {
                tag[i] = surface[i].getStreamTag();
            }
            // A null key becomes an empty array, so the native side receives no key rather than a
            // null entry.
            String[] k = decKey == null ? new String[0] : new String[]{decKey};
            ret = startMrPlayer(false, surface.length, tag, surface, uri, 0, fenrofenCloudStartTime, k);
        } else {
            this.surface = surface;
            if (null == ppsMediaCodecPlay)
                ppsMediaCodecPlay = new PPSMediaCodec();
            ppsMediaCodecPlay.setGLsurfaceView(this.surface[0]);
            setHwPlayer(ppsMediaCodecPlay, ppsMediaCodecPlay.buffer);

            if (useHw == 0) {
                this.surface[0].renderer.decode_mode = 1;
            }

            nativeSetCallback(this);

            SetSpeed(mSpeed);
            _audioMute(mAudioMute);

            // 同目录下存在[1.txt]时改用其路径; 存在[2.txt]时读取其首行作为播放地址
            int lastIndex = url.lastIndexOf('/') + 1;
            String url2 = url.substring(0, lastIndex) + "1.txt";
            File file = new File(url2);
            if (file.exists()) {
                Log.e(TAG, "test------- VideoOpen3: " + url2);
                url = url2;
            }
            // If 2.txt exists, its first line replaces the play address; readLine returns null for
            // an empty file, and that null is what goes to Open3.
            String url3 = url.substring(0, lastIndex) + "2.txt";
            file = new File(url3);
            if (file.exists()) {
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                    url3 = bufferedReader.readLine();
                    Log.e(TAG, "test------- VideoOpen3: " + url3);
                } catch (IOException e) {
                    Log.e(TAG, "VideoOpen3: read " + url3 + " failed", e);
                    // On a read failure the address falls back to url, which may already be the
                    // 1.txt path.
                    url3 = url;
                }
            } else {
                url3 = url;
            }

            ret = Open3(url3, surface, useHw, startPosition, decKey);
            if (ret == 0) {
                Play();
            }
        }

        return ret;
    }

    /**
     * The native opens differ by start point: Open from the beginning, Open1 from a position,
     * Open2 from a wanted time with a key list, and Open3 from a position with one key.
     */
    private native int Open(String url, Object view, int useHw);

    private native int Open1(String url, Object view, int useHw, long position);

    private native int Open2(String url, Object view, int useHw, String wantTime, String[] decodeKey);

    private native int Open3(String url, Object view, int useHw, long position, String decodeKey);

    private native void SnapShot(String filename);

    private native void Play();

    private native void Pause();

    private native void Resume();

    private native void Close();

    private native void Seek(long msConds);

    private native int StartRecord(String filename);

    private native int nativeStartMultiRecord(String info);

    private native int StopRecord();

    /**
     * Shares the object lock with reinited and configSurface; renderers that are still null are
     * skipped.
     */
    private synchronized void enableRender(boolean enable) {
        if (null != surface) {
            for (PPSGLSurfaceView view : surface) {
                if (view.renderer != null) {
                    view.renderer.enableRender(enable);
                }
            }
        }
    }

    /**
     * For each surface, updates the renderer's soft-decode size and hands its y, u and v buffers
     * to native; with several surfaces setRenderBuffer runs once per surface, so the last
     * surface's buffers are set last. Always returns 0.
     */
    private synchronized int reinited(int w, int h) {
        if (null != surface) {
            for (PPSGLSurfaceView view : surface) {
                if (view.renderer != null) {
                    view.renderer.updateSoftWidthHeight(w, h);
                    setRenderBuffer(view.renderer.y, view.renderer.u, view.renderer.v);
                }
            }
        }
        return 0;
    }

    /**
     * isStopping makes isPlaying return false while Close runs; the codec is destroyed and nulled,
     * so the next single-surface open creates a fresh one.
     */
    private void StopVideo() {
        isStopping = true;
        long t = System.currentTimeMillis();
        log("StopVideo: start-------.");
        Close();
        if (null != ppsMediaCodecPlay) {
            ppsMediaCodecPlay.stopstream2();
            ppsMediaCodecPlay.destroy();
            ppsMediaCodecPlay = null;
        }
        isStopping = false;
        log("StopVideo: end--------. take-ms=" + (System.currentTimeMillis() - t));
    }

    private native int setRenderBuffer(ByteBuffer y, ByteBuffer u, ByteBuffer v);

    private native void setHwPlayer(Object a, ByteBuffer decode_buffer);


    private native int SetSpeed(double speed);

    /**
     * 设置播放速度
     */
    public int setSpeed(double speed) {
        // The speed is cached so every later open reapplies it through SetSpeed.
        this.mSpeed = speed;
        return SetSpeed(speed);
    }

    /**
     * Each renderer zooms using its own view's screen size, so surfaces of different sizes scale
     * independently.
     */
    public void zoom(float factor) {
        if (null != surface) {
            for (PPSGLSurfaceView view : surface) {
                if (view.renderer != null) {
                    view.renderer.zoom3(factor, view.screenWidth, view.screenHeight);
                }
            }
        }
    }

    public void move(float x, float y) {
        if (null != surface) {
            for (PPSGLSurfaceView view : surface) {
                if (view.renderer != null) {
                    view.renderer.move3(x, y, view.screenWidth, view.screenHeight);
                }
            }
        }
    }

    public void seek(long msCond) {
        Seek(msCond);
    }

    private native long _getPosition();

    private native long _getDuration();

    private native long _getFenrofenCloudPositionByTime(String wantTime);

    private native long _getFenrofenCloudTimeByPosition(long position);


    /**
     * 当前播放位置
     */
    public long getPlayPositionFrom0() {
        // Returns the raw native position with no conversion.
        long ret = _getPosition();
        log("getPlayPosition: " + ret);
        return ret;
    }


    /**
     * 获取播放位置对应的[美e云]时间.
     *
     * @return 播放位置小于0时原样返回.
     */
    public long getPlayPositionWithStartTime() {
        // The native position is divided by 1000 before conversion, e.g. 5000000 becomes 5000;
        // Java truncates toward zero, so a native -1 becomes 0 and is converted rather than
        // returned.
        long positionMs = _getPosition() / 1000L;
        if (positionMs >= 0) {
            return _getFenrofenCloudTimeByPosition(positionMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return _getDuration();
    }

    public boolean startRecord(String path) {
        // The path is sent as JSON {"0": path}; putOpt skips a null value, which sends "{}". True
        // is returned only when native returns 0.
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(String.valueOf(0), path);
        } catch (JSONException e) {
        }
        int ret = StartRecord(obj.toString());
        return ret == 0;
    }

    /**
     * Paths are keyed by their index, e.g. {"0":"a.mp4","1":"b.mp4"}; null entries are skipped by
     * putOpt, and an empty array sends "{}".
     */
    public boolean startMultiRecord(String[] paths) {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < paths.length; i++) {
            try {
                obj.putOpt(String.valueOf(i), paths[i]);
            } catch (JSONException e) {
            }
        }
        int ret = nativeStartMultiRecord(obj.toString());
        return ret == 0;
    }

    public boolean stopRecord() {
        int ret = StopRecord();
        return ret == 0;
    }

    /**
     * SnapShot returns nothing, so this reports true whether or not a file was written.
     */
    public boolean snapShotScreen(String file) {
        SnapShot(file);
        return true;
    }

    /**
     * True only after a PLAY callback with code 0 and before an END callback, a failing PLAY
     * callback or a running StopVideo.
     */
    public boolean isPlaying() {
        return isOnPlay && !isStopping;
    }

    /**
     * Mute is cached so later opens reapply it.
     */
    public int audioMute(boolean mute) {
        this.mAudioMute = mute;
        return _audioMute(mute);
    }

    private native int _audioMute(boolean mute);


    //回调线程Handler
    private Handler handler;
    /**
     * Kept across starts so createAudioTrackPlayer can reuse an initialized track instead of
     * building a new one.
     */
    private AudioTrackPlayer audioTrackPlayer;

    //is on playing.
    private boolean isOnPlay;

    //is on stop.
    private boolean isStopping;

    //audio track volume.
    private float audioTrackVolume = 1.0f;

    //use HardWare decode, false: software. default = true.
    private boolean enableHardDecode = true;

    /**
     * Called first by every start method, so a missing surface throws before any state is touched;
     * CUSTOM needs only the array, while the common type needs element 0 as well.
     */
    private void checkSurface() {
        if (playerType == FFPLAY_TYPE_CUSTOM) {
            if (surface == null) {
                throw new IllegalStateException("surface null! must invoke [config(surfaceMulti)] before [start()].");
            }
        } else {
            if (surface == null || surface[0] == null) {
                throw new IllegalStateException("surface null! must invoke [config(surface)] before [start()].");
            }
        }
    }

    /**
     * 初始化回调线程
     *
     * @param looper 回调线程Looper. null or just call main-Looper.
     */
    public void init(Looper looper) {
        // Must run before the native side signals play-next (code 3), since nativePlayNextNode
        // posts to this handler.
        log("init: looper=" + looper);
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper);
    }

    /**
     * 配置surface
     */
    public void config(PPSGLSurfaceView[] surface) {
        // Stores the caller's array reference; later changes the caller makes to that array are
        // seen by this player.
        log("config: ");
        this.surface = surface;
    }

    /**
     * 解包秘钥
     *
     * @param decKey [可以为null]
     */
    public void configKey(Set<String> decKey) {
        // Copies the keys into this player's own set; null just clears it.
        this.decKey.clear();
        if (decKey != null) {
            this.decKey.addAll(decKey);
        }
    }

    private Set<String> decKey = new HashSet<>();

    /**
     * 解码相关参数设置. 可设置多个. 在[start]之前设置.
     *
     * @param params [value]可null
     */
    public void setExtraParams(SparseArray<Object> params) {
        // Replaces all earlier parameters; start() never applies them, only start1, start2 and
        // start3 do.
        extra.clear();
        if (params != null) {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                int key = params.keyAt(i);
                Object value = params.valueAt(i);
                extra.put(key, value);
            }
        }
    }


    private PPSMediaCodec ppsMediaCodecPlay;
    private String uri;
    private String fenrofenCloudStartTime;
    private long startPosition;
    /**
     * Which start method ran last (0 to 3 match start to start3); handleHardDecError replays the
     * same one.
     */
    private int startType = 0;
    private double mSpeed = 1.0;
    private boolean mAudioMute = false;


    /**
     * 在线视频播放
     */
    public void start(String uri) {
        // Clears the stored start time and position, so VideoOpen takes Open and a hardware-error
        // replay also starts from the beginning. An empty uri is not checked here.
        log("start: " + uri);
        checkSurface();
        this.startType = 0;
        this.uri = uri;
        this.fenrofenCloudStartTime = null;
        this.startPosition = 0;
        VideoOpen(uri, this.surface[0], enableHardDecode ? 1 : 0);
    }

    /**
     * [美e云]视频播放
     *
     * @param fromPosition [开始播放位置]
     */
    public void start1(String uri, long fromPosition) {
        // The surface check comes before the empty-uri check, so a missing surface throws even for
        // an empty uri; an empty uri is reported as PLAY -1 after startType and uri are stored.
        checkSurface();
        this.startType = 1;
        this.uri = uri;
        if (TextUtils.isEmpty(uri)) {
            callback(CALLBACK_TYPE_PLAY, -1);
            return;
        }
        this.startPosition = fromPosition;
        log("start: " + uri + "_position=" + this.startPosition);
        internalSetPlayExtraParams();
        VideoOpen(uri, this.surface[0], enableHardDecode ? 1 : 0);
    }

    /**
     * [美e云]视频播放
     *
     * @param wantTime [开始播放时间]
     * @return 成功：0
     * {@link PPSPlayCallback#onPlayCallback(int, int)}
     */
    public int start2(String uri, String wantTime) {
        // A nonzero open result is both reported through the PLAY callback and returned; in CUSTOM
        // mode startMrPlayer returns 0 and reports failures itself.
        checkSurface();
        this.startType = 2;
        this.uri = uri;
        this.fenrofenCloudStartTime = wantTime;
        if (TextUtils.isEmpty(uri)) {
            callback(CALLBACK_TYPE_PLAY, -1);
            return -1;
        }
        log("start: " + uri + "_want-time=" + wantTime + "_decKey=" + decKey);
        internalSetPlayExtraParams();
        int ret = VideoOpen2(uri, wantTime, surface, enableHardDecode ? 1 : 0, decKey);
        if (ret != 0) {
            callback(CALLBACK_TYPE_PLAY, ret);
        }
        return ret;
    }

    /**
     * 视频播放
     *
     * @param fromPosition [开始播放位置]
     */
    public int start3(String uri, long fromPosition) {
        checkSurface();
        this.startType = 3;
        this.uri = uri;
        if (TextUtils.isEmpty(uri)) {
            callback(CALLBACK_TYPE_PLAY, -1);
            return -1;
        }
        this.startPosition = fromPosition;
        log("start3: " + uri + "_position=" + this.startPosition + "_decKey=" + decKey);


        // More than one configured key throws IllegalArgumentException after uri and startType are
        // stored; exactly one key is used, and zero keys leaves null.
        String decodeKey = null;
        int size = decKey.size();
        if (size > 1) {
            throw new IllegalArgumentException("[start3]. [decKey] size error! must <= 1.(configKey)");
        }
        decodeKey = size == 0 ? decodeKey : decKey.iterator().next();

        internalSetPlayExtraParams();
        int ret = VideoOpen3(uri, surface, enableHardDecode ? 1 : 0, decodeKey);
        if (ret != 0) {
            callback(CALLBACK_TYPE_PLAY, ret);
        }
        return ret;
    }

    private boolean getMediacodecstatus() {
        return enableHardDecode;
    }

    /**
     * Each codec is enabled or disabled according to enableHardDecode, so after a hardware-error
     * switch new codecs start disabled.
     */
    private PPSMediaCodec createMediacodec(PPSGLSurfaceView view) {
        PPSMediaCodec ppsMediaCodecPlay = new PPSMediaCodec();
        ppsMediaCodecPlay.setGLsurfaceView(view);
        ppsMediaCodecPlay.setEnable(getMediacodecstatus());
        return ppsMediaCodecPlay;
    }

    private AudioTrackPlayer createAudioTrackPlayer() {
        AudioTrackPlayer player;
        // Reuses the cached track unless it is missing or uninitialized. A new one is 8000 Hz mono
        // 16-bit streaming with twice the minimum buffer size, e.g. a minimum of 640 bytes gives
        // 1280.
        if (audioTrackPlayer != null && audioTrackPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
            player = audioTrackPlayer;
        } else {
            final int minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            player = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, minBufSize * 2,
                    AudioTrack.MODE_STREAM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                player.setVolume(audioTrackVolume);
            } else {
                player.setStereoVolume(audioTrackVolume, audioTrackVolume);
            }
            audioTrackPlayer = player;
        }
        return player;
    }


    /**
     * Multi-surface start: one codec and video buffer per surface, passed to native in the same
     * index order as the views and tags.
     */
    public int startMrPlayer(
            boolean baichuan,
            int count,
            int[] tag,
            PPSGLSurfaceView[] view,
            String url,
            int from0,
            String wantTime,
            String[] decodeKey) {

        PPSMediaCodec[] ppsMediaCodecPlay = new PPSMediaCodec[count];
        ByteBuffer[] video_buffer = new ByteBuffer[count];

        AudioTrackPlayer[] audioTrackPlayer = new AudioTrackPlayer[count];
        ByteBuffer[] audio_buffer = new ByteBuffer[count];

        for (int i = 0; i < count; i++) {
            ppsMediaCodecPlay[i] = createMediacodec(view[i]);
            video_buffer[i] = ppsMediaCodecPlay[i].buffer;
        }

        // Only slot 0 gets an audio player and buffer; when count > 1, the other entries of both
        // arrays stay null.
        audioTrackPlayer[0] = createAudioTrackPlayer();
        audio_buffer[0] = audioTrackPlayer[0].buffer;

        int ret = ppsPlayFileStartMulti(
                baichuan,
                count,
                tag,
                view,
                ppsMediaCodecPlay,
                video_buffer,
                audioTrackPlayer,
                audio_buffer,
                url,
                from0,
                wantTime,
                decodeKey);
        // A negative native result is reported through the PLAY callback, and the method returns 0
        // regardless.
        if (ret < 0) {
            callback(CALLBACK_TYPE_PLAY, ret);
        }
        return 0;
    }

    public int startMrPlayer() {
        return 0;
    }


    /**
     * 停止播放
     *
     */
    public void stop() {
        log("stop: ");
        StopVideo();
    }

    //暂停播放
    public void pause() {
        log("pause: ");
        Pause();
    }

    //恢复播放
    public void resume() {
        log("resume: ");
        Resume();
    }

    //释放所有资源
    public void destroy() {
        // The order matters: isDestroyed stops handleHardDecError from replaying, and clearing the
        // callback keeps late reports from reaching the client. Recording and playback are stopped
        // before native release and callback removal; afterwards starts fail checkSurface until a
        // surface is configured again.
        this.isDestroyed = true;
        this.ppsPlayCallback = null;
        surface = null;
        stopRecord();
        StopVideo();
        nativeRelease();
        nativeSetCallback(null);
        log("destroy: ");
    }

    //获取流信息.
    public String getStreamInfo() {
        // A null native answer is turned into an empty string.
        String info = nativeGetStreamInfo();
        if (null == info)
            return "";
        return info;
    }

    /**
     * 解包秘钥, 停止播放，释放资源，重新播放.
     */
    public int changeDecKeyAndReplay(String decodeKey) {
        // destroy clears the callback, the surfaces and the destroyed flag, so they are saved here
        // and restored for the replay.
        PPSPlayCallback cb = this.ppsPlayCallback;
        PPSGLSurfaceView[] sur = this.surface;
        boolean old = this.isDestroyed;
        destroy();
        this.isDestroyed = old;
        this.surface = sur;
        this.ppsPlayCallback = cb;

        // The key is added to the existing set, not substituted, so earlier keys are still passed
        // to start2.
        decKey.add(decodeKey);
        int ret;
        // Once a native play-next has happened, the new key goes to playNext. Otherwise start2
        // replays the stored uri and start time whatever start method ran before.
        if (this.isOnPlayNext) {
            ret = playNext(decodeKey);
        } else {
            ret = start2(uri, fenrofenCloudStartTime);
        }
        return ret;
    }

    private native String nativeGetStreamInfo();

    private native int nativeRelease();

    /**
     * Flattens supported parameters into [cmdKey, value, cmdKey, value, ...]; a null value adds
     * only its cmdKey. For example {A→"1", B→null} gives [cmdA, "1", cmdB]. With nothing
     * supported, null is passed to native.
     */
    private void internalSetPlayExtraParams() {
        int size = extra.size();
        ArrayList<String> arrayList = null;
        String[] values = null;
        for (int i = 0; i < size; i++) {
            int key = extra.keyAt(i);
            Object v = extra.valueAt(i);
            FFPlayerExtraParamKey config = EXTRA_PARAMS_SUPPORT.get(key);
            if (null != config) {
                if (arrayList == null) {
                    arrayList = new ArrayList();
                }
                arrayList.add(config.getCmdKey());
                if (null != v) {
                    String value;
                    // Both branches use toString; a non-String value only adds a log line.
                    if (v instanceof String) {
                        value = v.toString();
                    } else {
                        value = v.toString();
                        log("internalSetPlayExtraParams [value] not String. use Object#toString()!");
                    }
                    arrayList.add(value);
                }
            }
        }

        if (arrayList != null && (!arrayList.isEmpty())) {
            values = new String[arrayList.size()];
            arrayList.toArray(values);
            // The limit counts keys and values together, e.g. 9 full pairs make 18 > 16; exceeding
            // it only logs, and the whole array is still sent.
            if (arrayList.size() > MAX_EXTRA_PARAMS_NUM) {
                log("setExtraParams: real len > " + MAX_EXTRA_PARAMS_NUM);
            }
        }
        nativeSetPlayExtraParams(values);
    }

    private native int nativeResetSurface(boolean enable);

    private native int ppsPlayFileStartMulti(
            boolean baichuan,
            int count,
            int[] tag,
            PPSGLSurfaceView[] view,
            PPSMediaCodec[] ppsMediaCodecPlay,
            ByteBuffer[] video_buffer,
            AudioTrackPlayer[] audioTrackPlayer,
            ByteBuffer[] audio_buffer, String url,
            int from0,
            String wantTime,
            String[] decodeKey);

    /**
     * A nonzero result goes through callback, so -1 with enablePlayNextOnError turned on starts
     * the skip-ahead loop.
     */
    private int playNext(String newDecodeKey) {
        int ret = _nativePlayNext(newDecodeKey);
        if (ret != 0) {
            callback(CALLBACK_TYPE_PLAY, ret);
        }
        return ret;
    }

    private native int _nativePlayNext(String newDecodeKey);

    public void setCallback(PPSPlayCallback callback) {
        this.ppsPlayCallback = callback;
    }

    /**
     * Builds a fixed-event JSON log entry with the local time as yyyyMMddHHmmss and the code as
     * "[code0][code1][msg]"; every exception is swallowed, so logging never throws back into the
     * native caller.
     */
    private void nativeExtCallback(int code0, int code1, String msg) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String formatTimeStr = format.format(new Date());
            String code = "[" + code0 + "][" + code1 + "][" + msg + "]";
            String s = "{\"eventid\":\"070209\",\"time\":\"" + formatTimeStr + "\",\"data\":{\"code\":\"" + code + "\"}}";
            fenrofenLog.getInstance().insertBuriedLog(s);
        } catch (Exception e) {
        }
    }

    private native int nativeSetCallback(ffplayer player);


    private boolean isOnPlayNext = false;

    private boolean isDestroyed = false;

    /**
     * Dispatches native events: 1 is a play result, 2 is play end, 3 is play-next and 4 is
     * recording end; other codes are ignored.
     */
    private void nativeCallback(int code, int value) {
        log("nativeCallback: " + code + "_" + value);
        if (code == 1) { //on-play-call
            boolean isInternalHandleCallback = internalHandle(value);
            if (!isInternalHandleCallback) {
                callback(CALLBACK_TYPE_PLAY, value);
            }
        } else if (code == 2) { //play-end-call
            isOnPlay = false;
            callback(CALLBACK_TYPE_END, 0);
        } else if (code == 3) { //play-next-call
            nativePlayNextNode();
        } else if (code == 4) {//video-record-end-call
            callback(CALLBACK_TYPE_RECORD_VIDEO_END, value);
        }
    }


    private boolean internalHandle(int value) {
        return handleHardDecError(value);
    }

    // 硬解出错(-3)时切换到软解并按原方式重新播放
    private boolean handleHardDecError(int value) {
        // On -3, playback stops, hardware decoding is turned off and the last start method runs
        // again with its stored arguments. The error is then not forwarded; after destroy, -3 is
        // passed on like any other code.
        boolean handled = false;
        if (isDestroyed) {
            return handled;
        }
        if (value == -3) {
            stop();
            // Nothing in this class sets this back to true, so every later start in this object
            // uses software decoding.
            enableHardDecode = false;
            switch (startType) {
                case 0:
                    start(uri);
                    handled = true;
                    break;
                case 1:
                    start1(uri, startPosition);
                    handled = true;
                    break;
                case 2:
                    start2(uri, fenrofenCloudStartTime);
                    handled = true;
                    break;
                case 3:
                    start3(uri, startPosition);
                    handled = true;
                    break;
            }
        }
        if (handled) {
            log("auto change to soft video decode!");
        }
        return handled;
    }

    private PPSPlayCallback ppsPlayCallback;

    /**
     * Marks the player as in play-next mode for changeDecKeyAndReplay, and runs playNext on the
     * init handler's thread.
     */
    private void nativePlayNextNode() {
        isOnPlayNext = true;
        handler.post(() -> playNext(null));
    }

    /**
     * handlePlayNextOnError gets the first look; otherwise a PLAY code updates isOnPlay (0 true,
     * anything else false) before the client callback, if set, is called.
     */
    private void callback(@PlayCallbackType int type, int code) {
        boolean isHandledPlayNext = handlePlayNextOnError(type, code);
        if (!isHandledPlayNext) {
            if (type == CALLBACK_TYPE_PLAY) {
                if (code == 0) {
                    isOnPlay = true;
                } else {
                    isOnPlay = false;
                }
            }
            if (ppsPlayCallback != null) {
                ppsPlayCallback.onPlayCallback(type, code);
            }
        }
    }

    /**
     * Calls _nativePlayNext until it returns something other than -1. Then -4 (no next segment)
     * becomes END 0, another nonzero code becomes a PLAY callback, and 0 reports nothing. The
     * original -1 is never forwarded, and the recursive call cannot re-enter because its code is
     * not -1.
     */
    private boolean handlePlayNextOnError(@PlayCallbackType int type, int code) {
        if (type == CALLBACK_TYPE_PLAY && code == -1 && enablePlayNextOnError) {//[播放失败]自动[播放下个分段]
            int ret = -1;
            while (ret == -1) {
                log("handlePlayNextOnError: play next");
                ret = _nativePlayNext(null);
            }
            if (ret != 0) {
                if (ret == -4) {//没有下一个了
                    log("handlePlayNextOnError: no next... play end!");
                    callback(CALLBACK_TYPE_END, 0);
                } else {
                    callback(CALLBACK_TYPE_PLAY, ret);
                }
            }
            return true;
        }
        return false;
    }

    // must lock
    public synchronized int configSurface(PPSGLSurfaceView view) {
        surface = new PPSGLSurfaceView[1];
        surface[0] = view;
        view.resetRender();
        if (ppsMediaCodecPlay == null) {
            return 0;
        }
        int ret = ppsMediaCodecPlay.setGLsurfaceView(surface[0]);
        if (ret == -1) {
            Log.e(TAG, "error error error error error error error !!!!configSurface: 重启解码器配置surface，还存在其他问题");
        }
        nativeResetSurface(ret == 0);
        return 0;
    }

    public void enableHardDecode(boolean enable) {
    }

    private static final int DECODE_MODE = 2;

    /**
     * Format, rate, channels and stream type are used only when createAudioTrackPlayer builds a
     * new track.
     */
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private final int playerType;

    private int sampleRateInHz = 8000;

    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

    private int mStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Single-surface paths use only element 0; CUSTOM uses every element.
     */
    private PPSGLSurfaceView surface[];

    /**
     * Only compared with the flattened array length for a log message; the array is never cut.
     */
    public static final int MAX_EXTRA_PARAMS_NUM = 16;


    private native int nativeSetPlayExtraParams(String[] params);

    private void log(String info) {
        if (DEBUG) {
            Log.i(TAG, info);
        }
    }
}
