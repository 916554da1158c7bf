/*
 * Wraps a native camera-player library behind one Java object per device connection. connectIPC2
 * logs in and keeps the returned handle in lHandle, and most later calls pass that handle to a
 * native method along with a CameraPlayerListener that receives the asynchronous result. Preview,
 * SD-card playback, voice talk, recording, snapshots, downloads and local file playback build
 * Java-side decoders, GL surfaces and AudioTrackPlayer objects, then hand them and their buffers
 * to native code. Bit flags in mstatus track login, preview, playback, voice and mute state and
 * gate many methods, while playMode picks the preview or playback objects that native-invoked
 * callbacks such as reinited and reInitAudio work on. A login must come before any handle-based
 * call, and disconnectIPC invalidates the handle before it releases decoders and audio tracks.
 */
package com.dormelin.ppsplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dormelin.DeviceSdkContext;
import com.dormelin.utils.FenrofenExecutors;
import com.vc.audio.MwAudioSdk;

import java.io.FileReader;
import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds mutable state that several threads reach: caller threads, the worker threads started here
 * and native callbacks. Only connectIpcListener and the two surface fields are touched under the
 * instance lock; mstatus and the other fields are read and written without synchronisation.
 */
public class CameraPlayer {

	static {
		// Runs once, when the class is first initialised. If any library is missing, loadLibrary
		// throws UnsatisfiedLinkError, the class fails to initialise and none of the native
		// methods below can be reached.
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

	/**
	 * 文件源
	 */
	public static final int SOURCE_TYPE_FILE = 1;

	/**
	 * 摄像头源
	 */
	public static final int SOURCE_TYPE_CAMERA = 0;

	/**
	 * SOURCE retention drops the annotation at compile time. It only marks that the constructor
	 * argument is meant to be SOURCE_TYPE_FILE or SOURCE_TYPE_CAMERA, and nothing checks this at
	 * runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SourceType {
	}

	/**
	 * These four values are static, so they are shared by every CameraPlayer; setVoiceParams
	 * overwrites each one only when its matching argument is non-null.
	 */
	public static String mserverip = "https://audio.vendor.example";
	public static String musrid = "1234";
	public static String mfirmware = "-c51-";
	public static String mmodel = "unkowned device";
	/**
	 * searchIPC2 passes this value to the native search on every call; because it is public and
	 * static, a change affects all instances.
	 */
	public static String mSearchUrl = "https://www.vendor.example/search/";

	/**
	 * 状态标识位
	 */
	@Deprecated
	public int mstatus = 0x0;

	/**
	 * 正在登陆
	 */
	public static final int Connecting = 0x200;

	/**
	 * 已登陆
	 */
	public static final int Logined = 0x02;

	/**
	 * 正在实时预览
	 */
	public static final int Previewing = 0x04;

	/**
	 * 正在视频回放
	 */
	public static final int Playbacking = 0x08;

	/**
	 * 正在语音对讲
	 */
	public static final int Voicing = 0x10;

	/**
	 * 正在播放录像
	 */
	public static final int PlayRecord = 0x20;

	/**
	 * 正在录制视频回放
	 */
	public static final int PlaybackRecord = 0x40;

	/**
	 * 预览已静音
	 */
	public static final int PlayMuted = 0x80;

	/**
	 * 回放已静音
	 */
	public static final int PlaybackMuted = 0x100;

	/**
	 * 连接状态
	 */
	public int mconnectstatus = 0;

	/**
	 * P2P状态
	 */
	public int mlistenconnectstatus = 0;

	/**
	 * Set from the return value of login2 or login3, and set to -1 on a failed login or on
	 * disconnect. Every device operation passes it to native code as-is, so a call made after
	 * disconnect reaches native code with -1.
	 */
	public int lHandle; //预览播放对象句柄

	/**
	 * Starts at 0. The file-play methods request a new native file player whenever this is 0 or
	 * negative, and releaseFileVideoPlayer sets it to -1 only when the release succeeds, so the
	 * next play call requests a fresh player.
	 */
	public int filePlayerHandle;//文件播放器句柄

	/**
	 * 下载类：回放，恢复下载
	 */
	public static final int SD_RECORD_DOWNLOAD_RESUME = 1;
	/**
	 * 下载类：暂停下载
	 */
	public static final int SD_RECORD_DOWNLOAD_PAUSE = 2;

	/**
	 * 下载类：stop
	 */
	public static final int SD_RECORD_DOWNLOAD_STOP = 3;

	/**
	 * 播放类 :回放，暂停回放
	 */
	public static final int SD_PLAYBACK_PASUE = 1;

	/**
	 * 播放类：回放，继续回放
	 */
	public static final int SD_PLAYBACK_RESUME = 2;

	/**
	 * 播放类：回放，seek拖动
	 */
	public static final int SD_PLAYBACK_SEEK = 0;
	/**
	 * Set by searchIPC2 and checked by stopsearchIPC2, so the native stop runs only after a search
	 * has been started and only once per search.
	 */
	private boolean isSearching;
	/**
	 * Blocks a second provisioning thread. It is cleared only by stopmonitor and not when
	 * setDeviceWifi returns, so monitor cannot run again until stopmonitor has been called.
	 */
	private boolean isMonitoring; // 正在配网
	/**
	 * Allows only one format-percent query at a time. The worker thread resets it after it has
	 * called the listener.
	 */
	private boolean isgetformatpercent;
	/**
	 * While true, sendVoice drops every buffer. stopvoicetalk sets it and startvoicetalk clears
	 * it, and no other start path clears it.
	 */
	private boolean isStopSendRecordVoice = false;
	/**
	 * True only while stopvoicetalk is inside its native stopVoice call; isStopVoicing exposes it
	 * to callers.
	 */
	private boolean isStopVoicing;
	/**
	 * connectIpcListener is kept only after a successful login, so that a later P2P disconnect can
	 * report failure to it. videoPlaySuccessListener and videoPlaybackSuccessListener are one-shot
	 * and are cleared after their success callback fires.
	 */
	private CameraPlayerListener connectIpcListener, deviceFoundSuccessListener, videoPlaySuccessListener, videoPlaybackSuccessListener;
	private CameraPlayerVideoStopListener videoPlayStoplistener, videoPlaybackStoplistener;
	/**
	 * Receives microphone levels from onRecordListener.volume during voice talk; the VQE and
	 * voice-bell start methods also overwrite it.
	 */
	private CameraPlayerRecordVolumeListener recordVolumeListener;
	private CameraPlayerAutoStreamChangeListener autoStreamChangeListener;
	private CameraPlayerVideoSeekListener videoSeekListener;
	/**
	 * Shared recorder. startRecordVoice creates it lazily and then reuses it, while startvoicetalk
	 * replaces it on every call. Whichever method ran last decides the listener that receives the
	 * audio.
	 */
	private UtilRecord record;
	/**
	 * Sample rate used when a UtilRecord is created: 8000 by default and 16000 after a login whose
	 * JSON has voice_enc equal to 1. A recorder that already exists keeps the rate it was built
	 * with.
	 */
	private int recordSampleRate = 8000;
	/**
	 * Applies only to audio tracks created after setStreamType is called; existing tracks keep
	 * their stream type.
	 */
	private int mStreamType = AudioManager.STREAM_MUSIC; // 默认媒体音频流
	/**
	 * Tracks for single-view preview and single-view playback. reInitAudio replaces them, and a
	 * successful disconnectIPC stops and releases both.
	 */
	private AudioTrackPlayer PlayaudioTrack;
	private AudioTrackPlayer PlaybackaudioTrack;
	/**
	 * Shared by every track that is created. reInitAudio overwrites both values, so tracks created
	 * afterwards in either mode use the last format the native side reported.
	 */
	private int sampleRateInHz = 8000;
	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private final int  audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * ppsglSurfaceView is the preview view and ppsglSurfaceView2 the playback view. Snapshots,
	 * zoom, move and the native render callbacks read them, and disconnectIPC sets both to null
	 * under the instance lock.
	 */
	private PPSGLSurfaceView ppsglSurfaceView, ppsglSurfaceView2;
	private PPSMediaCodec ppsMediaCodecPlay, ppsMediaCodecPlayback;
	/**
	 * Gain applied to newly created tracks and by setVolume. enableMute sets 0.0 or 1.0 directly
	 * and does not read this value.
	 */
	private float audioTrackVolume = 1.0f;
	private Thread setVoiceTypeThread, wifiSetThread, getformatpercentThread, commonrequestThread2;
	/**
	 * Index 0 holds the preview layout and index 1 the playback layout, matching the mode argument
	 * of snapshotForMulti.
	 */
	private PPSMultiSurfaceView[] multiSurfaceViewArray = new PPSMultiSurfaceView[2];
	/**
	 * Cache used by createAudioTrackPlayer. In the code shown, only index 0 is ever filled.
	 */
	private AudioTrackPlayer[] audioTrackPlayerArray = new AudioTrackPlayer[2]; // 0-预览;1-回放
	/**
	 * Per-mode arrays of the views passed to the multi-view start methods, indexed like
	 * multiSurfaceViewArray; snapshotForMulti picks a view from them by handleIndex.
	 */
	private PPSGLSurfaceView[][] surfaceViewArrayForMulti = new PPSGLSurfaceView[2][];
	/**
	 * Read when a decoder is configured, so changing it affects only decoders created or
	 * re-enabled afterwards. startPreview overrides it to false while LOW_FPS is set.
	 */
	private boolean menablemediacodec = true;
	private int playMode = -1;//0：预览；1：回放；2：语音对讲
	/**
	 * Preview options keyed by CameraPlayerExtraParam. setExtraPreviewParams merges new entries
	 * into the existing ones until clearExtraPreviewParams is called; only LOW_FPS is read here.
	 */
	private final HashMap<CameraPlayerExtraParam, Object> extraParams = new HashMap<>();
	/**
	 * If non-null when connectIPC2 runs, login3 is used instead of login2, and renderCallback
	 * posts onRender to the main thread.
	 */
	private PPSRenderCallback mRenderCallback;

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}

	/**
	 * Defaults the source to the camera.
	 */
	public CameraPlayer() {
		this(SOURCE_TYPE_CAMERA);
	}

	public CameraPlayer(@SourceType int sourceType) {
	}

	/**
	 * Runs the native conversion on a new thread for each call, so the listener is called on that
	 * worker thread. A native result of 0 counts as success and any other value produces the fixed
	 * failure message; the listener must not be null.
	 */
	public void changeG711u2WAV(String g711uFile, String wavFileName, CameraPlayerListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int res = g711u2WAV(g711uFile, wavFileName);
				if (res == 0) {
					listener.PPSuccessHandler("changG711u2WAV success!");
				} else {
					listener.PPFailureError("G711u file does not exist, or wav file creation failed");
				}
			}
		}).start();
	}

	/**
	 * Same pattern as changeG711u2WAV: one new thread per call, 0 means success, and the listener
	 * is invoked from the worker thread.
	 */
	public void changeG711u2Pcm(String g711uFileName, String pcmFileName, CameraPlayerListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int res = g711u2Pcm(g711uFileName, pcmFileName);
				if (res == 0) {
					listener.PPSuccessHandler("changeG711u2Pcm success!");
				} else {
					listener.PPFailureError("changeG711u2Pcm failed!");
				}
			}
		}).start();
	}

	/**
	 * Replaces the recorder's listener on every call, so a recorder last used by startvoicetalk
	 * stops sending voice and starts writing files. The volume, error and warning callbacks are
	 * ignored.
	 */
	public void startRecordVoice(String pcmFile, String g711uFile) {
		if (record == null) {
			record = new UtilRecord(recordSampleRate);
		}
		record.setOnRecordListener(new UtilRecord.OnRecordListener() {

			@Override
			public void volume(int progress) {
			}

			@Override
			public void sound(final short[] audiobuffer, final int length) {
				// Each recorded buffer is first appended as PCM to pcmFile and then encoded into
				// g711uFile; both calls receive the same samples and length.
				ppsrecordVoice(pcmFile, audiobuffer, length);
				pcm2G711u(g711uFile, audiobuffer, length);
			}

			@Override
			public void error(String msg) {

			}

			@Override
			public void showWarning() {
			}


		});
		record.startRecord();
	}

	/**
	 * Does nothing if no recorder has been created yet. The recorder object is kept, so a later
	 * startRecordVoice reuses it.
	 */
	public void stopRecordVoice() {
		if (record == null) {
			return;
		}
		record.stopRecord();
	}

	/**
	 * Passes the string to native inittoken and returns its result unchanged.
	 */
	public int updatetoken(String string) {
		return inittoken(string);
	}

	public String getToken() {
		return gettoken();
	}

	/**
	 * Wi-Fi provisioning runs the blocking native setDeviceWifi on a new thread. The lengths
	 * passed are String.length() values, which count UTF-16 chars, and a null ssid or pwd throws
	 * on the worker thread.
	 */
	public void monitor(final String ssid, final String pwd, final int authorModel) {
		if (isMonitoring) {
			return;
		}
		// The flag is set before the thread starts, so a second call that arrives while the first
		// thread is still starting returns at once.
		isMonitoring = true;
		wifiSetThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setDeviceWifi(ssid, ssid.length(), pwd, pwd.length(), authorModel);
			}
		});
		wifiSetThread.start();
	}

	/**
	 * Returns at once when no provisioning was started. Otherwise it stops the native provisioning
	 * first and then clears the flag so that monitor can run again.
	 */
	public void stopmonitor() {
		if (!isMonitoring) {
			return;
		}
		setDeviceWifiStop();
		isMonitoring = false;
	}

	/**
	 * A null SSID is rejected at once with PPSPLAYER_ERROR_PARAMS and nothing else is checked. The
	 * boolean is passed to native as 1 for true and 0 for false.
	 */
	public void setAP(String wifissid, String wifipasswd, boolean issupwpa, final CameraPlayerListener listener) {
		if (null == wifissid) {
			listener.PPFailureError(CameraMsg.createMsg("invalid wifi", PPSPLAYER_ERROR_PARAMS));
			return;
		}
		setApwifi(issupwpa ? 1 : 0, wifissid, wifipasswd, listener);
	}

	/**
	 * A null value for either argument is reported synchronously. Otherwise the first argument is
	 * passed to native as its address parameter, and the integer result of the native call is
	 * discarded.
	 */
	public void checkLanDeviceAddPwd(String ssid, String password, final CameraPlayerListener listener) {
		if (ssid == null || password == null) {
			listener.PPFailureError(CameraMsg.createMsg("invalid ip||pwd", PPSPLAYER_ERROR_PARAMS));
			return;
		}
		nativeCheckLanDeviceAddPwd(ssid, password, listener);
	}


	/**
	 * Stores the listener so that deviceFoundCallback can forward each device found, and also
	 * passes it to the native search together with mSearchUrl.
	 */
	public void searchIPC2(CameraPlayerListener listener, int preSearchTime) {
		isSearching = true;
		deviceFoundSuccessListener = listener;
		searchDevice2(preSearchTime, mSearchUrl, listener);
	}

	/**
	 * called from native when a device is found.
	 */
	public void deviceFoundCallback(String deviceInfo) {
		// Forwards the device string unchanged. stopsearchIPC2 does not clear this listener, so
		// results that arrive after a stop are still delivered.
		if (deviceFoundSuccessListener != null) {
			deviceFoundSuccessListener.PPSuccessHandler(deviceInfo);
		}
	}

	/**
	 * Does nothing unless a search was started. The native stop receives a listener with empty
	 * methods, so the outcome of the stop is discarded.
	 */
	public void stopsearchIPC2() {
		if (!isSearching) {
			return;
		}
		isSearching = false;
		stopSearchDevice2(new CameraPlayerListener() {
			@Override
			public void PPSuccessHandler(String msg) {
			}

			@Override
			public void PPFailureError(String msg) {
			}
		});
	}

	/**
	 * Picks the recorder sample rate from the login JSON. For example, {"voice_enc":1} gives
	 * 16000, while a missing key reads as 0 through fastjson and gives 8000. A parse failure, or a
	 * null object from parsing null, throws inside the try block and falls back to 8000.
	 */
	private void parseLoginData(String loginData) {
		try {
			com.alibaba.fastjson.JSONObject loginJson = JSON.parseObject(loginData);
			int recordmode = loginJson.getIntValue("voice_enc");
			if (recordmode == 1) {
				recordSampleRate = 16000;
			} else {
				recordSampleRate = 8000;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Ignore, when return error login data...
			recordSampleRate = 8000;
		}
	}

	/**
	 * The order matters: native init, the Connecting flag, the native login (which sets lHandle),
	 * and then the sample rate parsed from the same JSON. The wrapper listener keeps the Java
	 * state in step before it forwards the result to the caller.
	 */
	public void connectIPC2(final String json, final CameraPlayerListener listener) {
		fenrofenLog.getInstance().print(1, TAG, "v=" +
			printVersion());
		// 新建连接
		ppsInit();
		// Set before the native login so that IsConnecting reports true while the login is
		// pending; both outcomes of the wrapper clear it.
		mstatus |= Connecting;//设置登陆中的标识符
		CameraPlayerListener c = new CameraPlayerListener() {
			@Override
			public void PPSuccessHandler(String msg) {
				synchronized (CameraPlayer.this) {
					// The caller's listener is kept only on success, so
					// deviceP2pDisconnectedCallback reports to connections that were actually
					// established.
					connectIpcListener = listener;
				}
				// Connecting is swapped for Logined, while preview, playback and mute flags from
				// any earlier session stay as they were.
				mstatus &= ~Connecting;//清除登陆中的标识符
				mstatus |= Logined;
				// Uses lHandle as assigned when login2 or login3 returned, and sets the
				// quick-disconnect tag to 0 for this connection.
				setquickdisconnecttag(lHandle, 0);
				listener.PPSuccessHandler(msg);
			}

			@Override
			public void PPFailureError(String msg) {
				synchronized (CameraPlayer.this) {
					connectIpcListener = null;
				}
				// Clears every flag, not just Connecting, so IsLogined, enableMute and the other
				// flag-based checks treat the object as idle.
				mstatus = 0;
				// The handle is copied and lHandle set to -1 before logout, so any call made
				// during logout gets -1 instead of the dying handle.
				int handleTemp = lHandle;
				lHandle = -1;
				loginOut(handleTemp, null);
				listener.PPFailureError(msg);

			}
		};
		// The choice is made at connect time, so a render callback set after connectIPC2 has no
		// effect on which login is used.
		if (mRenderCallback == null) {
			lHandle = login2(json, c);
		} else {
			lHandle = login3(json, c);
		}
		// Runs after the native login returns and updates recordSampleRate for recorders created
		// later.
		parseLoginData(json);
	}

	public void disconnectIPC(final CameraPlayerListener listener) {
		// The listener and surface references are cleared under the lock that
		// deviceP2pDisconnectedCallback also uses, so a disconnect notification cannot pick up a
		// listener that is being cleared.
		synchronized (this) {
			connectIpcListener = null;
			ppsglSurfaceView = null;
			ppsglSurfaceView2 = null;
		}
		//先置空句柄，再退出登陆
		int handleTemp = lHandle;
		// Invalidated before loginOut, as in the failed-login path, so calls made during logout do
		// not use the old handle.
		lHandle = -1;
		loginOut(handleTemp, new CameraPlayerListener() {
			@Override
			public void PPSuccessHandler(String msg) {
				//释放成功以后释放所有解码和音频对象
				if (ppsMediaCodecPlay != null) {
					ppsMediaCodecPlay.buffer = null;
					ppsMediaCodecPlay = null;
				}
				if (ppsMediaCodecPlayback != null) {
					ppsMediaCodecPlayback.buffer = null;
					ppsMediaCodecPlayback = null;
				}

				if (null != PlayaudioTrack) {
					PlayaudioTrack.stop();
					PlayaudioTrack.release();
					PlayaudioTrack = null;
				}

				if (null != PlaybackaudioTrack) {
					PlaybackaudioTrack.stop();
					PlaybackaudioTrack.release();
					PlaybackaudioTrack = null;
				}
				mstatus = 0; // 清除所有状态

				// The caller's listener may be null; deviceP2pDisconnectedCallback passes null.
				if (listener != null) {
					listener.PPSuccessHandler(msg);
				}
			}

			@Override
			public void PPFailureError(String msg) {
				if (listener != null) {
					listener.PPFailureError(msg);
				}
			}
		});

	}

	/**
	 * Reads the stored listener under the lock before disconnectIPC clears it, so the original
	 * connect listener still receives the failure; its message is the text of
	 * PPSPLAYER_DISCONNECTED, that is "-14".
	 */
	private void deviceP2pDisconnectedCallback() {
		CameraPlayerListener t;
		synchronized (this) {
			t = connectIpcListener;
		}
		mstatus = 0;
		disconnectIPC(null);
		if (t != null) {
			t.PPFailureError(String.valueOf(PPSPLAYER_DISCONNECTED));
		}

	}

	/**
	 * Affects only decoders configured after this call; running sessions keep the mode they
	 * started with.
	 */
	public void enableMediacodec(boolean enable) {
		menablemediacodec = enable;
	}

	public boolean getMediacodecstatus() {
		return menablemediacodec;
	}

	/**
	 * Creates a new decoder on every call, binds it to the given view and enables it according to
	 * menablemediacodec. Callers pass both the decoder and its buffer to native code.
	 */
	private PPSMediaCodec createMediacodec(PPSGLSurfaceView glSurfaceView) {
		PPSMediaCodec ppsMediaCodec = new PPSMediaCodec();
		ppsMediaCodec.setGLsurfaceView(glSurfaceView);
		ppsMediaCodec.setEnable(getMediacodecstatus());
		return ppsMediaCodec;
	}

	/**
	 * Reuses the cached track at index unless it is null or uninitialised. A reused track keeps
	 * its old sample rate even if reInitAudio has since changed sampleRateInHz. A new track gets
	 * twice the minimum buffer size, so a minimum of 640 bytes gives 1280.
	 */
	private AudioTrackPlayer createAudioTrackPlayer(int index) {
		AudioTrackPlayer ret = null;
		AudioTrackPlayer track = audioTrackPlayerArray[index];
		if (track == null || track.getState() == AudioTrack.STATE_UNINITIALIZED) {
			int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			ret = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, bufSize * 2, AudioTrack.MODE_STREAM);
			// AudioTrack.setVolume exists only from API 21; older devices set the same gain on
			// both channels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ret.setVolume(audioTrackVolume);
			} else {
				ret.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}
			audioTrackPlayerArray[index] = ret;
		} else {
			ret = track;
		}
		return ret;
	}


	/**
	 * Each child must be a PPSGLSurfaceView, otherwise the cast throws ClassCastException. Every
	 * child gets its own new decoder, but only slot 0 of the audio arrays is filled and the other
	 * slots are passed to native as null. LOW_FPS is not applied on this path.
	 */
	public void startMultiPreview(PPSMultiSurfaceView multiSurfaceView, final int streamType, final int channelNo,
								  CameraPlayerListener cameraPlayerListener, CameraPlayerVideoStopListener videoStopListener) {
		int size = multiSurfaceView.getChildCount();
		PPSGLSurfaceView[] ppsglSurfaceViews = new PPSGLSurfaceView[size];
		PPSMediaCodec[] ppsMediaCodecArray = new PPSMediaCodec[size];
		ByteBuffer[] byteBuffers = new ByteBuffer[size];
		AudioTrackPlayer[] audios = new AudioTrackPlayer[size];
		ByteBuffer[] byteBuffers2 = new ByteBuffer[size];
		//step 1
		PPSGLSurfaceView temp;
		PPSMediaCodec tempCodec;
		for (int i = 0; i < size; i++) {
			temp = (PPSGLSurfaceView) multiSurfaceView.getChildAt(i);
			ppsglSurfaceViews[i] = temp;
			tempCodec = createMediacodec(temp);
			ppsMediaCodecArray[i] = tempCodec;
			byteBuffers[i] = tempCodec.buffer;
		}

		AudioTrackPlayer audioTrack;
		audioTrack = createAudioTrackPlayer(0);
		audios[0] = audioTrack;
		byteBuffers2[0] = audioTrack.buffer;

		// Preview mode is set before the native start so that render and audio callbacks made
		// during startup go to the preview objects.
		setPlayMode(0);
		videoPlaySuccessListener = cameraPlayerListener;
		videoPlayStoplistener = videoStopListener;
		// Stored so that snapshotForMulti with mode 0 can find these views by index.
		surfaceViewArrayForMulti[0] = ppsglSurfaceViews;
		multiSurfaceViewArray[0] = multiSurfaceView;

		int[] surfaceTagArray = new int[ppsglSurfaceViews.length];
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			surfaceTagArray[i] = ppsglSurfaceViews[i].getStreamTag();
		}
		// The arguments map by position: 554 fills nChannelNo, streamType fills nStreamType and
		// channelNo fills nGroupIndex. The caller's success listener is not called here;
		// startPlaySuccessCallback calls it later.
		ppsMultiStartPlay(ppsglSurfaceViews.length, surfaceTagArray,
				ppsglSurfaceViews, ppsMediaCodecArray, byteBuffers, audios, byteBuffers2, lHandle, 554, streamType, channelNo,
					new CameraPlayerListener() {
						@Override
						public void PPSuccessHandler(String msg) {
							// Previewing is set only in the native success callback. A failure is
							// forwarded to the caller without touching mstatus.
							mstatus |= Previewing;
						}

						@Override
						public void PPFailureError(String msg) {
							cameraPlayerListener.PPFailureError(msg);
						}
					});

	}

	/**
	 * With LOW_FPS set to Boolean true, the stream type is encoded as streamType*10000+1, so 1
	 * becomes 10001 and 0 becomes 1. A missing key or any non-Boolean value leaves it unchanged.
	 */
	private int handleExtraParams(int streamType) {
		Object object = extraParams.get(CameraPlayerExtraParam.LOW_FPS);
		if (object instanceof Boolean && (boolean) object) {
			streamType = streamType * 10000 + 1;
		}
		return streamType;
	}

	/**
	 * Same lookup as handleExtraParams: true only for a Boolean true value, and false for a
	 * missing key or any other type.
	 */
	private boolean isLowFps() {
		Object object = extraParams.get(CameraPlayerExtraParam.LOW_FPS);
		if (object instanceof Boolean) {
			return (boolean) object;
		}
		return false;
	}

	/**
	 * Same flow as the PPSMultiSurfaceView overload, except that the container is not stored in
	 * multiSurfaceViewArray.
	 */
	public void startMultiPreview(final PPSMultipleSurfaceView multipleSurfaceView, final int streamType, final int channelNo,
								  CameraPlayerListener cameraPlayerListener, CameraPlayerVideoStopListener videoStopListener) {
		int size = multipleSurfaceView.getChildCount();
		PPSGLSurfaceView[] ppsglSurfaceViews = new PPSGLSurfaceView[size];
		PPSMediaCodec[] ppsMediaCodecArray = new PPSMediaCodec[size];
		ByteBuffer[] byteBuffers = new ByteBuffer[size];
		AudioTrackPlayer[] audios = new AudioTrackPlayer[size];
		ByteBuffer[] byteBuffers2 = new ByteBuffer[size];
		//step 1
		PPSGLSurfaceView temp;
		PPSMediaCodec tempCodec;
		for (int i = 0; i < size; i++) {
			temp = (PPSGLSurfaceView) multipleSurfaceView.getChildAt(i);
			ppsglSurfaceViews[i] = temp;
			tempCodec = createMediacodec(temp);
			ppsMediaCodecArray[i] = tempCodec;
			byteBuffers[i] = tempCodec.buffer;
		}

		AudioTrackPlayer audioTrack;
		audioTrack = createAudioTrackPlayer(0);
		audios[0] = audioTrack;
		byteBuffers2[0] = audioTrack.buffer;

		setPlayMode(0);
		videoPlaySuccessListener = cameraPlayerListener;
		videoPlayStoplistener = videoStopListener;
		surfaceViewArrayForMulti[0] = ppsglSurfaceViews;

		int[] surfaceTagArray = new int[ppsglSurfaceViews.length];
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			surfaceTagArray[i] = ppsglSurfaceViews[i].getStreamTag();
		}
		ppsMultiStartPlay(ppsglSurfaceViews.length, surfaceTagArray,
				ppsglSurfaceViews, ppsMediaCodecArray, byteBuffers, audios, byteBuffers2, lHandle, 554, streamType, channelNo,
				new CameraPlayerListener() {
					@Override
					public void PPSuccessHandler(String msg) {
						mstatus |= Previewing;
					}

					@Override
					public void PPFailureError(String msg) {
						cameraPlayerListener.PPFailureError(msg);
					}
				});

	}

	/**
	 * Besides the per-view decoders, this binds view 0 to ppsMediaCodecPlay and ppsglSurfaceView,
	 * so single-view operations such as Playsnapshot, zoom2, move2, setSurface and reinited act on
	 * the first view. An empty array throws at index 0.
	 */
	public void startMultiPreview(PPSGLSurfaceView[] ppsglSurfaceViews, final int streamType, final int channelNo,
								  CameraPlayerListener cameraPlayerListener, CameraPlayerVideoStopListener videoStopListener) {
		int size = ppsglSurfaceViews.length;
		PPSMediaCodec[] ppsMediaCodecArray = new PPSMediaCodec[size];
		ByteBuffer[] byteBuffers = new ByteBuffer[size];
		AudioTrackPlayer[] audios = new AudioTrackPlayer[size];
		ByteBuffer[] byteBuffers2 = new ByteBuffer[size];
		//step 1
		PPSMediaCodec temp;
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			temp = createMediacodec(ppsglSurfaceViews[i]);
			ppsMediaCodecArray[i] = temp;
			byteBuffers[i] = temp.buffer;
		}

		AudioTrackPlayer audioTrack;
		if (ppsMediaCodecPlay == null) {
			ppsMediaCodecPlay = new PPSMediaCodec();
			ppsglSurfaceView = ppsglSurfaceViews[0]; // 兼容方案
			ppsMediaCodecPlay.setGLsurfaceView(ppsglSurfaceView);
		} else {
			ppsglSurfaceView = ppsglSurfaceViews[0]; // 兼容方案
			ppsMediaCodecPlay.setGLsurfaceView(ppsglSurfaceView);
		}
		// ppsMediaCodecPlay is configured here but not passed to native; the native side receives
		// only the per-view decoders.
		ppsMediaCodecPlay.setEnable(getMediacodecstatus());
		audioTrack = createAudioTrackPlayer(0);
		audios[0] = audioTrack;
		byteBuffers2[0] = audioTrack.buffer;

		setPlayMode(0);
		videoPlaySuccessListener = cameraPlayerListener;
		videoPlayStoplistener = videoStopListener;
		surfaceViewArrayForMulti[0] = ppsglSurfaceViews;

		int[] surfaceTagArray = new int[ppsglSurfaceViews.length];
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			surfaceTagArray[i] = ppsglSurfaceViews[i].getStreamTag();
		}
		ppsMultiStartPlay(ppsglSurfaceViews.length, surfaceTagArray,
				ppsglSurfaceViews, ppsMediaCodecArray, byteBuffers, audios, byteBuffers2, lHandle, 554, streamType, channelNo,
				new CameraPlayerListener() {
					@Override
					public void PPSuccessHandler(String msg) {
						mstatus |= Previewing;
					}

					@Override
					public void PPFailureError(String msg) {
						cameraPlayerListener.PPFailureError(msg);
					}
				});

	}

	/**
	 * Playback counterpart of the array preview overload. It still binds view 0 to the
	 * preview-side ppsMediaCodecPlay and ppsglSurfaceView, not to the playback fields.
	 */
	public void startMultiPlaybackSd(PPSGLSurfaceView[] ppsglSurfaceViews, String param, CameraPlayerListener listener, CameraPlayerVideoStopListener videoStopListener, int fixedvalues) {
		int size = ppsglSurfaceViews.length;
		PPSMediaCodec[] ppsMediaCodecArray = new PPSMediaCodec[size];
		ByteBuffer[] byteBuffers = new ByteBuffer[size];
		AudioTrackPlayer[] audios = new AudioTrackPlayer[size];
		ByteBuffer[] byteBuffers2 = new ByteBuffer[size];
		//step 1
		PPSMediaCodec temp;
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			temp = createMediacodec(ppsglSurfaceViews[i]);
			ppsMediaCodecArray[i] = temp;
			byteBuffers[i] = temp.buffer;
		}

		AudioTrackPlayer audioTrack;
		if (ppsMediaCodecPlay == null) {
			ppsMediaCodecPlay = new PPSMediaCodec();
			ppsglSurfaceView = ppsglSurfaceViews[0];
			ppsMediaCodecPlay.setGLsurfaceView(ppsglSurfaceView);
		} else {
			ppsglSurfaceView = ppsglSurfaceViews[0];
			ppsMediaCodecPlay.setGLsurfaceView(ppsglSurfaceView);
		}
		ppsMediaCodecPlay.setEnable(getMediacodecstatus());

		audioTrack = createAudioTrackPlayer(0);
		audios[0] = audioTrack;
		byteBuffers2[0] = audioTrack.buffer;

		setPlayMode(1);
		videoPlaybackSuccessListener = listener;
		videoPlaybackStoplistener = videoStopListener;
		surfaceViewArrayForMulti[1] = ppsglSurfaceViews;
		int[] surfaceTagArray = new int[ppsglSurfaceViews.length];
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			surfaceTagArray[i] = ppsglSurfaceViews[i].getStreamTag();
		}
		// The arguments map by position: param fills timestring and fixedvalues fills nChannelNo.
		ppsMultiStartPlayback(ppsglSurfaceViews.length, surfaceTagArray,
				ppsglSurfaceViews, ppsMediaCodecArray, byteBuffers, audios, byteBuffers2, lHandle, param, fixedvalues,
				new CameraPlayerListener() {
					@Override
					public void PPFailureError(String msg) {
						listener.PPFailureError(msg);
						mstatus &= ~Playbacking;
					}

					@Override
					public void PPSuccessHandler(String msg) {
					}
				});

		// Playbacking is set as soon as the native call returns, before the outcome is known; the
		// failure callback clears it again.
		mstatus |= Playbacking;

	}

	/**
	 * Single-view preview. It selects preview mode, stores the listeners, rebinds or creates the
	 * preview decoder, ensures a usable preview track, encodes LOW_FPS into the stream type and
	 * starts native playback.
	 */
	public void startPreview(PPSGLSurfaceView ppsglSurfaceView, int streamType, final int channelNo,
							 CameraPlayerListener cameraPlayerListener, CameraPlayerVideoStopListener videoStopListener) {
		setPlayMode(0);

		videoPlaySuccessListener = cameraPlayerListener;
		videoPlayStoplistener = videoStopListener;

		if (ppsMediaCodecPlay == null) {
			ppsMediaCodecPlay = new PPSMediaCodec();
			this.ppsglSurfaceView = ppsglSurfaceView;
			ppsMediaCodecPlay.setGLsurfaceView(ppsglSurfaceView);
		} else {
			this.ppsglSurfaceView = ppsglSurfaceView;
			ppsMediaCodecPlay.setGLsurfaceView(ppsglSurfaceView);
		}
		boolean enableMediacdc = getMediacodecstatus();
		// In low-FPS mode hardware decoding is turned off whatever enableMediacodec says, and the
		// software path is used.
		if (isLowFps()) {
			enableMediacdc = false;
			fenrofenLog.getInstance().print(Log.DEBUG, TAG, "low-fps. force soft enc.");
		}
		ppsMediaCodecPlay.setEnable(enableMediacdc);

		// The track is rebuilt when missing or uninitialised, so one that failed to initialise is
		// not handed to native code.
		if (null == PlayaudioTrack || PlayaudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			PlayaudioTrack = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, bufSize * 2, AudioTrack.MODE_STREAM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PlayaudioTrack.setVolume(audioTrackVolume);
			} else {
				PlayaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}
		}
		streamType = handleExtraParams(streamType);
		// The arguments map by position: 554 fills nChannelNo, the encoded streamType fills
		// nStreamType and channelNo fills levels.
		ppstartPlay(this.ppsglSurfaceView, ppsMediaCodecPlay, ppsMediaCodecPlay.buffer, PlayaudioTrack, PlayaudioTrack.buffer, lHandle, 554,
			streamType, channelNo, new CameraPlayerListener() {
				@Override
				public void PPSuccessHandler(String msg) {
					mstatus |= Previewing;
				}

				@Override
				public void PPFailureError(String msg) {
					cameraPlayerListener.PPFailureError(msg);
				}
			});

	}

	/**
	 * jni call java function.
	 * enable or disable render frame data.
	 *
	 * @param enable true or false
	 */
	private void enableRender(boolean enable) {
		// Acts only on the view that matches the current playMode; in voice mode, or when the
		// renderer is null, the call has no effect.
		if (ppsglSurfaceView != null && ppsglSurfaceView.renderer != null && playMode == PLAY_MODE) {
			ppsglSurfaceView.renderer.enableRender(enable);
		} else if (ppsglSurfaceView2 != null && ppsglSurfaceView2.renderer != null && playMode == PLAYBACK_MODE) {
			ppsglSurfaceView2.renderer.enableRender(enable);
		}
	}

	// jni call java function, when on video ouput size changed...
	private int reinited(int width, int height) {
		// The renderer is resized first so that the y, u and v buffers handed to native code
		// already have the new size; index 0 means preview and index 1 playback. Any other mode
		// leaves everything unchanged, and the method returns 0 in all cases.
		if (ppsglSurfaceView != null && ppsglSurfaceView.renderer != null &&
				playMode == PLAY_MODE) {
			ppsglSurfaceView.renderer.updateSoftWidthHeight(width, height);
			setRenderBuffer(lHandle, ppsglSurfaceView.renderer.y, ppsglSurfaceView.renderer.u, ppsglSurfaceView.renderer.v, 0);
		} else if (ppsglSurfaceView2 != null && ppsglSurfaceView2.renderer != null &&
				playMode == PLAYBACK_MODE) {
			ppsglSurfaceView2.renderer.updateSoftWidthHeight(width, height);
			setRenderBuffer(lHandle, ppsglSurfaceView2.renderer.y, ppsglSurfaceView2.renderer.u, ppsglSurfaceView2.renderer.v, 1);
		}
		return 0;
	}

	// jni call java function, when the audio output format changed...
	public int reInitAudio(int num, int channels) {
		// Rebuilds the track for the active mode with the new format. For example, num 16000 and
		// channels 2 give a 16 kHz stereo track, and any channel count other than 1 becomes
		// stereo. The new track is registered with native code under index 0 or 1 before play
		// starts; cached multi-view tracks are not rebuilt.
		if (PlayaudioTrack != null && playMode == PLAY_MODE) {
			PlayaudioTrack.stop();
			PlayaudioTrack.release();
			// These values are shared fields, so every track created later in either mode also
			// uses this format.
			sampleRateInHz = num;
			channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
			int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			PlayaudioTrack = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, bufSize * 2, AudioTrack.MODE_STREAM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PlayaudioTrack.setVolume(audioTrackVolume);
			} else {
				PlayaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}

			setAudioBuffer(lHandle, PlayaudioTrack, PlayaudioTrack.buffer, 0);
			PlayaudioTrack.play();
		} else if (PlaybackaudioTrack != null && playMode == PLAYBACK_MODE) {
			PlaybackaudioTrack.stop();
			PlaybackaudioTrack.release();
			sampleRateInHz = num;
			channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
			int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			PlaybackaudioTrack = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, bufSize * 2, AudioTrack.MODE_STREAM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PlaybackaudioTrack.setVolume(audioTrackVolume);
			} else {
				PlaybackaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}

			setAudioBuffer(lHandle, PlaybackaudioTrack, PlaybackaudioTrack.buffer, 1);
			PlaybackaudioTrack.play();
		}
		return 0;
	}

	/**
	 * Clears Previewing at once, whatever the native call returns.
	 */
	public void stopPreview(CameraPlayerListener listener) {
		ppstopPlay(lHandle, listener);
		mstatus &= ~Previewing;
	}

	/**
	 * Switches the stream of the running preview through native changePlay and applies the same
	 * LOW_FPS encoding as startPreview. The view argument is not passed on.
	 */
	public void changePreview(PPSGLSurfaceView ppsglSurfaceView, int streamType, CameraPlayerListener listener, CameraPlayerVideoStopListener videoStopListener) {
		videoPlayStoplistener = videoStopListener;
		streamType = handleExtraParams(streamType);
		changePlay(lHandle, streamType, listener);
	}

	public void videoPlayCloseCallback(int errorcode) {
		// Nothing happens, not even a flag change, unless a stop listener was registered. Codes 6
		// to 9 (the sleep and camera-off statuses) keep Previewing set, so mute, zoom and getBts
		// still treat the preview as active.
		if (videoPlayStoplistener != null) {
			videoPlayStoplistener.onCameraPlayerVideoClosed(errorcode);
			if (errorcode != VIDEO_STATUS_END_SLEEP
					&& errorcode != VIDEO_STATUS_TIME_SLEEP
					&& errorcode != VIDEO_STATUS_GEO_SLEEP
					&& errorcode != VIDEO_STATUS_CAMERA_OFF)
				mstatus &= ~Previewing;
		}
	}

	public void videoPlaybackCloseCallback(int errorcode) {
		// Unlike preview, every close code clears Playbacking, but only when a stop listener is
		// registered.
		if (videoPlaybackStoplistener != null) {
			videoPlaybackStoplistener.onCameraPlayerVideoClosed(errorcode);
			mstatus &= ~Playbacking;
		}
	}

	public void startPlaySuccessCallback() {
		// One-shot: the listener is cleared after firing, so a second native success does not
		// reach it again.
		if (videoPlaySuccessListener != null) {
			videoPlaySuccessListener.PPSuccessHandler(CameraMsg.createMsg("startPreview success", PPSPLAYER_OK));
			videoPlaySuccessListener = null;
		}
	}

	public void startPlaybackSuccessCallback() {
		if (videoPlaybackSuccessListener != null) {
			videoPlaybackSuccessListener.PPSuccessHandler(CameraMsg.createMsg("startPlayback success", PPSPLAYER_OK));
			videoPlaybackSuccessListener = null;
		}
	}

	/**
	 * Passes the speed to native for the current handle and returns its result unchanged.
	 */
	public int setPlaybackSdSpeed(double speed) {
		return setPlaybackSpeed(lHandle, speed);
	}

	/**
	 * Playback counterpart of the PPSMultiSurfaceView preview method. It stores the views and
	 * container under index 1 for snapshotForMulti and sets Playbacking before the native outcome
	 * arrives.
	 */
	public void startMultiPlaybackSd(PPSMultiSurfaceView multiSurfaceView, String param, CameraPlayerListener listener, CameraPlayerVideoStopListener videoStopListener, int fixedvalues) {
		int size = multiSurfaceView.getChildCount();
		PPSGLSurfaceView[] ppsglSurfaceViews = new PPSGLSurfaceView[size];
		PPSMediaCodec[] ppsMediaCodecArray = new PPSMediaCodec[size];
		ByteBuffer[] byteBuffers = new ByteBuffer[size];
		AudioTrackPlayer[] audios = new AudioTrackPlayer[size];
		ByteBuffer[] byteBuffers2 = new ByteBuffer[size];
		//step 1
		PPSGLSurfaceView temp;
		PPSMediaCodec tempCodec;
		for (int i = 0; i < size; i++) {
			temp = (PPSGLSurfaceView) multiSurfaceView.getChildAt(i);
			ppsglSurfaceViews[i] = temp;
			tempCodec = createMediacodec(temp);
			ppsMediaCodecArray[i] = tempCodec;
			byteBuffers[i] = tempCodec.buffer;
		}

		AudioTrackPlayer audioTrack;
		audioTrack = createAudioTrackPlayer(0);
		audios[0] = audioTrack;
		byteBuffers2[0] = audioTrack.buffer;

		setPlayMode(1);
		videoPlaybackSuccessListener = listener;
		videoPlaybackStoplistener = videoStopListener;
		surfaceViewArrayForMulti[1] = ppsglSurfaceViews;
		multiSurfaceViewArray[1] = multiSurfaceView;
		int[] surfaceTagArray = new int[ppsglSurfaceViews.length];
		for (int i = 0; i < ppsglSurfaceViews.length; i++) {
			surfaceTagArray[i] = ppsglSurfaceViews[i].getStreamTag();
		}
		ppsMultiStartPlayback(ppsglSurfaceViews.length, surfaceTagArray,
				ppsglSurfaceViews, ppsMediaCodecArray, byteBuffers, audios, byteBuffers2, lHandle, param, fixedvalues,
				new CameraPlayerListener() {
					@Override
					public void PPFailureError(String msg) {
						listener.PPFailureError(msg);
						mstatus &= ~Playbacking;
					}

					@Override
					public void PPSuccessHandler(String msg) {
					}
				});

		mstatus |= Playbacking;

	}

	/**
	 * Single-view playback uses ppsglSurfaceView2 and ppsMediaCodecPlayback. The playback track is
	 * created only when it is null and is sized at the minimum buffer, without doubling; an
	 * uninitialised track is kept.
	 */
	public void startPlaybackSd(PPSGLSurfaceView ppsglSurfaceView, String param, CameraPlayerListener listener, CameraPlayerVideoStopListener videoStopListener, int fixedvalues) {
		setPlayMode(1);

		ppsglSurfaceView2 = ppsglSurfaceView;
		videoPlaybackSuccessListener = listener;
		if (ppsMediaCodecPlayback == null) {
			ppsMediaCodecPlayback = new PPSMediaCodec();
			ppsMediaCodecPlayback.setGLsurfaceView(ppsglSurfaceView2);
		} else {
			ppsMediaCodecPlayback.setGLsurfaceView(ppsglSurfaceView);//后续也设置新的view.
		}
		videoPlaybackStoplistener = videoStopListener;
		ppsMediaCodecPlayback.setEnable(getMediacodecstatus());
		if (PlaybackaudioTrack == null) {
			int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			PlaybackaudioTrack = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, bufSize, AudioTrack.MODE_STREAM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PlaybackaudioTrack.setVolume(audioTrackVolume);
			} else {
				PlaybackaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}
		}
		ppstartPlayback(ppsglSurfaceView, ppsMediaCodecPlayback, ppsMediaCodecPlayback.buffer, PlaybackaudioTrack, PlaybackaudioTrack.buffer, lHandle, param, fixedvalues,
				new CameraPlayerListener() {
					@Override
					public void PPFailureError(String msg) {
						listener.PPFailureError(msg);
						mstatus &= ~Playbacking;
					}

					@Override
					public void PPSuccessHandler(String msg) {
					}
				});

		mstatus |= Playbacking;
	}

	/**
	 * The type values are 1 for pause, 2 for resume and 0 for seek. Any other value does nothing,
	 * and the listener is never called.
	 */
	public void sendPlaybackCmd(int type, String param, CameraPlayerListener listener, CameraPlayerVideoSeekListener l, boolean syncPlay) {
		switch (type) {
			case SD_PLAYBACK_PASUE:
				ppspausePlayback(lHandle, listener);
				break;
			case SD_PLAYBACK_RESUME:
				ppscontinuePlayback(lHandle, listener);
				break;
			case SD_PLAYBACK_SEEK:
				// Stored so that SeekSuccess can notify the caller; seekVideoFile overwrites the
				// same field.
				videoSeekListener = l;
				ppseekPlayback(lHandle, param, listener, l);
				break;
		}
	}

	/**
	 * Notifies whichever seek listener was stored last, from either SD playback or file playback.
	 */
	private void SeekSuccess() {
		if (videoSeekListener != null) {
			videoSeekListener.onCameraPlayerVideoSeek();
		}
	}


	/**
	 * Clears Playbacking at once, whatever the native call returns.
	 */
	public void stopPlaybackSd(CameraPlayerListener listener) {
		ppstopPlayback(lHandle, listener);
		mstatus &= ~Playbacking;
	}

	/**
	 * Unlike getCurrentTime, this does not check Playbacking before asking native code.
	 */
	public int getPlaybackTime() {
		return getCurrnetPlayTime(lHandle);
	}


	/**
	 * The arguments map by position: chnnelno fills nOptionalCount, sid fills filetype and
	 * timeArray fills timestring.
	 */
	public int deletePlayback(int chnnelno, String sid, String timeArray, CameraPlayerListener cb) {
		return ppsDeletePlayback(lHandle, chnnelno, sid, timeArray, cb);
	}

	/**
	 * No decoder or buffer is given to native code. channel fills nOptionalCount, sid fills
	 * filetype, timeStr fills timestring and downurl fills filepath.
	 */
	public int startDownloadPlayback(int channel, String sid, String timeStr, String downurl, CameraPlayerListener controlback) {
		return ppstartPlaybackDownload(lHandle, null, null, channel, sid, timeStr, downurl, controlback);
	}

	public int controlPlaybackDownload(int downloadHandle, int action, int percent, CameraPlayerListener controlback) {
		return ppsControlPlaybackDownload(lHandle, downloadHandle, action, percent, controlback);
	}

	/**
	 * Validates the arguments and builds a JSON map from tag to path; for example, tags {3,5} and
	 * paths {"a","b"} give {"3":"a","5":"b"}. Every rejection calls the listener and returns 0.
	 * Null arrays throw NullPointerException.
	 */
	public int startMultiDownloadPlayback(int channel, String sid, String timeStr, int[] tagArr, String[] filePathArr, CameraPlayerListener controlback) {
		if (tagArr.length != filePathArr.length || tagArr.length == 0) {
			controlback.PPFailureError(CameraMsg.createMsg("invalid tagArr||filePathArr", PPSPLAYER_ERROR_PARAMS));
			return 0;
		}

		JSONObject dpJson = new JSONObject();
		HashSet<Integer> filterSet = new HashSet<Integer>();
		for (int i = 0; i < tagArr.length; i++) {
			// HashSet.add returns false for a tag seen before, so {2,2} is rejected at the second
			// element.
			if (!filterSet.add(tagArr[i])) {
				controlback.PPFailureError(CameraMsg.createMsg("invalid tagArr. reduplicate tag",
					PPSPLAYER_ERROR_PARAMS));
				return 0;
			}
			if (TextUtils.isEmpty(filePathArr[i])) {
				controlback.PPFailureError(CameraMsg.createMsg("invalid filePathArr. empty path",
					PPSPLAYER_ERROR_PARAMS));
				return 0;
			}
			try {
				dpJson.putOpt(String.valueOf(tagArr[i]), filePathArr[i]);
			} catch (JSONException e) {
				// A JSONException is rethrown unchecked; validation has already passed for this
				// element.
				throw new RuntimeException(e);
			}
		}

		String dpStr = dpJson.toString();
		return ppsMultiStartPlaybackDownload(lHandle, channel, sid, timeStr, dpStr, controlback);
	}

	public int controlMultiPlaybackDownload(int downloadHandle, int action, int flag, CameraPlayerListener controlback) {
		return ppsMultiControlPlaybackDownload(lHandle, downloadHandle, action, flag, controlback);
	}

	/**
	 * Preview wins when both flags are set. It returns -1 when neither Previewing nor Playbacking
	 * is set, even if Voicing is.
	 */
	public int enableMute(boolean enable) {
		if ((mstatus & Previewing) == Previewing) {
			return enableMute(enable, 0);
		} else if ((mstatus & Playbacking) == Playbacking) {
			return enableMute(enable, 1);
		}
		return -1;
	}

	public int enableMute(boolean enable, int streamIndex) {
		// When none of Previewing, Playbacking or Voicing is set, nothing changes and PPSPLAYER_OK
		// is still returned.
		if ((mstatus & Previewing) == Previewing ||
				(mstatus & Playbacking) == Playbacking || ((mstatus & Voicing) == Voicing)) {
			// Muting: stream index 0 or 2 maps to the preview flag and PlayaudioTrack, and any
			// other index maps to the playback flag and track. Track gain changes only on API 21
			// and later; older devices change only the native mute and the flag.
			if (enable) {
				setMuteEnable(lHandle, enable ? 1 : 0, streamIndex);
				if (enable) {
					mstatus |= streamIndex == 0 || streamIndex == 2 ? PlayMuted : PlaybackMuted;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (streamIndex == 0 || streamIndex == 2) {
							if (PlayaudioTrack != null) {
								PlayaudioTrack.setVolume(0.0f);
							}
						} else if (PlaybackaudioTrack != null) {
							PlaybackaudioTrack.setVolume(0.0f);
						}
					}
				} else {
					mstatus &= ~(streamIndex == 0 || streamIndex == 2 ? PlayMuted : PlaybackMuted);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (streamIndex == 0 || streamIndex == 2) {
							if (PlayaudioTrack != null) {
								PlayaudioTrack.setVolume(1.0f);
							}
						} else if (PlaybackaudioTrack != null) {
							PlaybackaudioTrack.setVolume(1.0f);
						}
					}
				}
			} else {
				setMuteEnable(lHandle, enable ? 1 : 0, streamIndex);
				if (enable) {
					mstatus |= streamIndex == 0 ? PlayMuted : PlaybackMuted;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (streamIndex == 0) {
							if (PlayaudioTrack != null) {
								PlayaudioTrack.setVolume(0.0f);
							}
						} else if (PlaybackaudioTrack != null) {
							PlaybackaudioTrack.setVolume(0.0f);
						}
						AudioTrackPlayer t = audioTrackPlayerArray[streamIndex];
						if (t != null) {
							t.setVolume(0.0f);
						}
					}
				} else {
					// Unmuting clears the flag for the stream and restores gain 1.0, not the level
					// set by setVolume.
					mstatus &= ~(streamIndex == 0 || streamIndex == 2 ? PlayMuted : PlaybackMuted);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (streamIndex == 0 || streamIndex == 2) {
							if (PlayaudioTrack != null) {
								PlayaudioTrack.setVolume(1.0f);
							}
						} else if (PlaybackaudioTrack != null) {
							PlaybackaudioTrack.setVolume(1.0f);
						}
						// Guarded by the array length, so index 2 skips the cached multi-view
						// track.
						AudioTrackPlayer t = streamIndex < audioTrackPlayerArray.length ? audioTrackPlayerArray[streamIndex] : null;
						if (t != null) {
							t.setVolume(1.0f);
						}
					}
				}
			}
		}

		return PPSPLAYER_OK;
	}

	/**
	 * A new recorder is made on every call and the previous one is not stopped here. Recording
	 * starts before Voicing is set, and onRecordListener drops buffers until the flag is set.
	 */
	public void startvoicetalk(final CameraPlayerListener listener, CameraPlayerRecordVolumeListener volumecallback) {
		record = new UtilRecord(recordSampleRate);
		recordVolumeListener = volumecallback;
		record.setOnRecordListener(onRecordListener);
		record.startRecord();
		startVoice(lHandle, Build.MANUFACTURER, Build.MODEL, listener);
		mstatus |= Voicing;
		// Cleared last, which re-enables sendVoice after a previous stopvoicetalk.
		isStopSendRecordVoice = false;
	}

	public void setVoiceParams(String urlAsr, String uid, String deviceType, String appcode) {
		if (null != urlAsr) {
			mserverip = urlAsr;
		}
		if (null != uid) {
			musrid = uid;
		}
		if (null != deviceType) {
			mmodel = deviceType;
		}
		if (null != appcode) {
			mfirmware = appcode;
		}
	}

	/**
	 * Voice talk without UtilRecord: MwAudioSdk is initialised and the voice type set to 0 before
	 * the native start. isStopSendRecordVoice is not cleared on this path.
	 */
	public void startVoiceTalkForVQE(final CameraPlayerListener listener, CameraPlayerRecordVolumeListener volumecallback) {
		MwAudioSdk.initphone();
		recordVolumeListener = volumecallback;
		setVoiceType(lHandle, 0);

		startVoiceForVQE(lHandle, Build.MANUFACTURER, Build.MODEL, listener);
		mstatus |= Voicing;
	}

	public void startVoiceTalkForVoiceBell(final CameraPlayerListener cb,
										   CameraPlayerRecordVolumeListener volumeback) {
		recordVolumeListener = volumeback;

		// Unlike startPreview, an existing track is reused even if it is uninitialised; the track
		// and its buffer are handed to native code for playback.
		if (null == PlayaudioTrack) {
			int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			PlayaudioTrack = new AudioTrackPlayer(mStreamType, sampleRateInHz, channelConfig, audioFormat, bufSize * 2, AudioTrack.MODE_STREAM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PlayaudioTrack.setVolume(audioTrackVolume);
			} else {
				PlayaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}
		}
		MwAudioSdk.initphone();

		startVoiceForVoicebell(lHandle, Build.MANUFACTURER, Build.MODEL, PlayaudioTrack, PlayaudioTrack.buffer, cb);
		mstatus |= Voicing;
	}

	public void setVoiceTalkType(final CameraPlayerListener listener, final int type) {
		// Rejects only when the native status is below 1 and mlistenconnectstatus is 1. That field
		// starts at 0 and is not assigned in this class, so by default the check never rejects.
		mconnectstatus = checkconnectstatus(lHandle);
		if (mconnectstatus < 1) {
			if (mlistenconnectstatus == 1) {
				listener.PPFailureError(CameraMsg.createMsg("error,expectionly disconnected", PPSPLAYER_DISCONNECTED));
				return;
			}
		}
		// The native call runs on a worker thread, and its result decides the callback there: 0 or
		// more means success, a negative value means failure with that code in the message.
		setVoiceTypeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int ret = setVoiceType(lHandle, type);
				if (ret >= 0) {
					listener.PPSuccessHandler(CameraMsg.createMsg("startvoicetalk success", PPSPLAYER_OK));
				} else {
					listener.PPFailureError(CameraMsg.createMsg("startvoicetalk failed,errorcode:" + ret, PPSPLAYER_REQUEST_FAILED));
				}
			}
		});
		setVoiceTypeThread.start();
	}

	public void stopvoicetalk(final CameraPlayerListener listener) {
		// Requires Logined; without it, nothing is stopped.
		if ((mstatus & Logined) != Logined) {
			listener.PPFailureError(CameraMsg.createMsg("you need connectIPC first!", PPSPLAYER_CONNECT_IPC_FIRST));
			return;
		}
		if (null != record) {
			record.stopRecord();
		}
		// Both flags are raised before the native stop, so buffers the recorder delivers during
		// the stop are dropped by sendVoice.
		isStopVoicing = true;
		isStopSendRecordVoice = true;

		stopVoice(lHandle, listener);
		mstatus = mstatus & (~Voicing);
		// Cleared after stopVoice returns; isStopSendRecordVoice stays true until the next
		// startvoicetalk.
		isStopVoicing = false;
		MwAudioSdk.resumeAudioConfig();
	}

	public int startRecordWavFiles(String filepath) {
		if ((mstatus & Voicing) != Voicing) {
			return -1;
		}
		return PPSPLAYER_OK;
	}

	public int stopRecordWavFiles() {
		return PPSPLAYER_OK;
	}

	public int startSoundTouch(int type) {
		if ((mstatus & Voicing) != Voicing) {
			return -1;
		}
		return PPSPLAYER_OK;
	}

	public int stopSoundTouch() {
		return PPSPLAYER_OK;
	}

	/**
	 * Returns 0 unless voice talk is active, and otherwise the level reported by MwAudioSdk.
	 */
	public int getVolumePower() {
		if ((mstatus & Voicing) != Voicing) {
			return 0;
		}
		return MwAudioSdk.getVolumePower();
	}

	/**
	 * Used by startvoicetalk. The sound callback forwards microphone buffers to the device only
	 * while Voicing is set, and the public sendVoice wrapper also drops them after a stop; a
	 * failed send is only logged.
	 */
	private final UtilRecord.OnRecordListener onRecordListener = new UtilRecord.OnRecordListener() {
		@Override
		public void sound(short[] audiobuffer, int length) {
			if ((mstatus & Voicing) != Voicing) {
				return;
			}
			if (sendVoice(audiobuffer, length) < 0) {
				fenrofenLog.getInstance().print(Log.DEBUG, TAG, "send voice failed");
			}
		}

		@Override
		public void volume(int volume) {
			// Calls recordVolumeListener directly, so the listener given to startvoicetalk
			// receives every level.
			recordVolumeListener.onCameraPlayerRecordvolume(volume);
		}

		@Override
		public void showWarning() {
		}

		@Override
		public void error(String msg) {
		}
	};

	public void Playsnapshot(final String filePath, final CameraPlayerListener listener) {
		// When the view or its renderer is missing, nothing happens and the listener is never
		// called. With hardware decoding the view captures its own frame; otherwise native code
		// takes the snapshot with type 0 (preview).
		if (ppsglSurfaceView != null && ppsglSurfaceView.renderer != null) {
			if (ppsglSurfaceView.renderer.decode_mode == ppsglSurfaceView.renderer.HARD_DECODE_MODE) { // 硬解码
				ppsglSurfaceView.takephoto(filePath, listener);
			} else { // 软解码
				snapShot(lHandle, filePath, 0, listener);
			}
		}
	}

	public void Playbacksnapshot(final String filePath, final CameraPlayerListener listener) {
		// Playback counterpart: it uses ppsglSurfaceView2 and native type 1, with the same silent
		// return when the view is missing.
		if (ppsglSurfaceView2 != null && ppsglSurfaceView2.renderer != null) {
			if (ppsglSurfaceView2.renderer.decode_mode == ppsglSurfaceView2.renderer.HARD_DECODE_MODE) { // 硬解码
				ppsglSurfaceView2.takephoto(filePath, listener);
			} else { // 软解码
				snapShot(lHandle, filePath, 1, listener);
			}
		}
	}

	/**
	 * The checks run in order: mode (0 preview, 1 playback) and path, then whether a multi-view
	 * session of that mode was started, then the index. For example, a layout of 4 views accepts
	 * handleIndex 0 to 3. Software-decoded views go to native code as a one-entry JSON map such as
	 * {"2":"/x.jpg"}.
	 */
	public void snapshotForMulti(int mode, int handleIndex, String filePath, CameraPlayerListener listener) {
		if ((mode != 0 && mode != 1) || TextUtils.isEmpty(filePath)) {
			listener.PPFailureError("Params error");
			return;
		}
		PPSGLSurfaceView[] surfaceViewArr = surfaceViewArrayForMulti[mode];
		if (surfaceViewArr == null) {
			listener.PPFailureError("State error");
			return;
		}
		PPSMultiSurfaceView multiSurfaceView = multiSurfaceViewArray[mode];

		if (surfaceViewArr.length <= handleIndex || handleIndex < 0) {
			listener.PPFailureError("Params [index] error");
			return;
		}
		PPSGLSurfaceView surfaceView = surfaceViewArr[handleIndex];
		if (surfaceView.renderer == null) {
			listener.PPFailureError("surfaceView error");
			return;
		}
		if (surfaceView.renderer.decode_mode == surfaceView.renderer.HARD_DECODE_MODE) {
			surfaceView.takephoto(filePath, listener);
		} else {
			snapshotForMulti(lHandle, toMultiSnapshotJson(new int[]{handleIndex}, new String[]{filePath}), mode, listener);
		}
	}

	/**
	 * Maps each index to its path by position, so filePaths must be at least as long as indices.
	 * putOpt skips a null path, and a JSONException drops that entry without notice.
	 */
	private String toMultiSnapshotJson(int[] indices, String[] filePaths) {
		JSONObject res = new JSONObject();
		for (int i = 0; i < indices.length; i++) {
			try {
				res.putOpt(String.valueOf(indices[i]), filePaths[i]);
			} catch (JSONException e) {

			}
		}
		return res.toString();
	}

	/**
	 * Type 0 records the preview stream and type 1, in startPlaybackRecordMp4, records playback;
	 * the native side reports through the listener.
	 */
	public void startPlayRecordMp4(final String filePath, final CameraPlayerListener listener,
								   CameraPlayerRecordMp4Listener recordMp4Listener) {
		startRecord(lHandle, filePath, 0, listener);
	}

	public void stopPlayRecordMp4(final CameraPlayerListener listener) {
		stopRecord(lHandle, 0, listener);
	}

	public void startPlaybackRecordMp4(final String filePath, final CameraPlayerListener listener, CameraPlayerRecordMp4Listener recordMp4Listener) {
		startRecord(lHandle, filePath, 1, listener);

	}

	public void stopPlaybackRecordMp4(final CameraPlayerListener listener) {
		stopRecord(lHandle, 1, listener);
	}

	/**
	 * Keys are array positions rather than stream tags; for example, {"a.mp4","b.mp4"} becomes
	 * {"0":"a.mp4","1":"b.mp4"}, and putOpt leaves out null entries.
	 */
	public void startPlayRecordMp4ForMulti(int mode, String[] pathArr, final CameraPlayerListener listener,
			CameraPlayerRecordMp4Listener recordMp4Listener) {
		if ((mode != 0 && mode != 1) || pathArr == null || pathArr.length == 0) {
			listener.PPFailureError("Params error");
			return;
		}
		JSONObject res = new JSONObject();
		for (int i = 0; i < pathArr.length; i++) {
			try {
				res.putOpt(String.valueOf(i), pathArr[i]);
			} catch (JSONException e) {

			}
		}
		multiStartRecord(lHandle, res.toString(), mode, listener);
	}

	/**
	 * Only modes 0 and 1 reach native code; other values fail at once.
	 */
	public void stopPlayRecordMp4ForMulti(int mode, final CameraPlayerListener listener) {
		if (mode != 0 && mode != 1) {
			listener.PPFailureError("Params error");
			return;
		}
		multiStopRecord(lHandle, mode, listener);
	}

	/**
	 * The three values fill native direction, speed and userdata in that order.
	 */
	public void startptz(int data1, int data2, int data3, CameraPlayerListener listener) {
		PTZMove(lHandle, data1, data2, data3, listener);
	}

	public void stopptz(CameraPlayerListener listener) {
		PTZStop(lHandle, listener);
	}

	/**
	 * Requires Logined, and uses the same connection check as setVoiceTalkType. Only
	 * GET_PPS_DEVICE_FORMAT_PERCENT is handled; every other value fails with
	 * PPSPLAYER_NOT_SUPPORT.
	 */
	public void getdeviceparams(int streamType, final CameraPlayerListener listener) {
		if ((mstatus & Logined) != Logined) {
			listener.PPFailureError(CameraMsg.createMsg("you need connectIPC first!", PPSPLAYER_CONNECT_IPC_FIRST));
			return;
		}
		mconnectstatus = checkconnectstatus(lHandle);
		if (mconnectstatus < 1) {
			if (mlistenconnectstatus == 1) {
				listener.PPFailureError(CameraMsg.createMsg("error,expectionly disconnected", PPSPLAYER_DISCONNECTED));
				return;
			}
		}
		switch (streamType) {
			case GET_PPS_DEVICE_FORMAT_PERCENT:
				// A request made while one is running returns without calling its listener at all.
				if (this.isgetformatpercent) {
					return;
				}
				this.isgetformatpercent = true;
				this.getformatpercentThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The native query runs on a worker thread, and its result reaches the
						// listener as JSON, for example {"percent":40}.
						int percent = ppsdevFormatPercent(lHandle);
						try {
							JSONObject js = new JSONObject();
							js.put("percent", percent);
							listener.PPSuccessHandler(js.toString());
						} catch (JSONException e) {
							listener.PPFailureError(CameraMsg.createMsg(e.getMessage(), PPSPLAYER_ERROR_PARAMS));
						}
						isgetformatpercent = false;
					}
				});
				this.getformatpercentThread.start();
				break;

			default:
				listener.PPFailureError(CameraMsg.createMsg("unknow cmd:" + streamType, PPSPLAYER_NOT_SUPPORT));
				break;
		}
	}

	public void setdeviceparams(int type, String jstring, CameraPlayerListener listener) {
		switch (type) {
			// Forces "videoid" to 0 before sending; for example, {"on":1} becomes an object
			// holding both on and videoid 0. A parse failure, or a null parse result, is swallowed
			// and the original string is sent unchanged.
			case SET_PPS_DEVICE_ALARM: {
				try {
					com.alibaba.fastjson.JSONObject object = JSON.parseObject(jstring);
					object.put("videoid", 0);
					jstring = object.toJSONString();
				} catch (Exception e) {
					// ignore.
				}
				ppsdevSetAlarmCfg(lHandle, jstring, listener);
			}
			break;
			// The mirror call uses channel 0, and the format call ignores jstring; an unknown type
			// does nothing and never calls the listener.
			case SET_PPS_DEVICE_MIRROR:
				ppsdevSetMirror(lHandle, 0, jstring, listener);
				break;
			case SET_PPS_DEVICE_FORAMT:
				ppsdevFormatSd(lHandle, listener);
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the caller's JSON to native code unchanged.
	 */
	public void commondeviceparams2(String jstring, final CameraPlayerListener listener) {
		commomrequest2(lHandle, jstring, listener);
	}

	/**
	 * Uses the same login and connection checks as getdeviceparams. The synchronized run locks a
	 * new Runnable on every call, so two requests are not serialised against each other. A
	 * negative result means failure; otherwise its decimal text is delivered.
	 */
	public void requestFaceDetect(byte[] nv21, final CameraPlayerListener listener) {
		if ((mstatus & Logined) != Logined) {
			listener.PPFailureError(CameraMsg.createMsg("you need connectIPC first!", PPSPLAYER_CONNECT_IPC_FIRST));
			return;
		}
		mconnectstatus = checkconnectstatus(lHandle);
		if (mconnectstatus < 1) {
			if (mlistenconnectstatus == 1) {
				listener.PPFailureError(CameraMsg.createMsg("error,expectionly disconnected", PPSPLAYER_DISCONNECTED));
				return;
			}
		}

		this.commonrequestThread2 = new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				int result = faceDetect(lHandle, nv21);
				if (result < 0) {
					listener.PPFailureError(CameraMsg.createMsg("face detect failed", PPSPLAYER_REQUEST_FAILED));
				} else {
					listener.PPSuccessHandler(String.valueOf(result));
				}

			}
		});
		this.commonrequestThread2.start();
	}

	private native void searchDevice2(int preSearchTime, String url, CameraPlayerListener listener);

	public native void stopSearchDevice2(CameraPlayerListener listener);

	private native int nativeCheckLanDeviceAddPwd(String address, String pwd, CameraPlayerListener listener);

	private native int nativeCommonInterface(int handle, String jstring, CameraPlayerListener listener);

	public native int setlanwiredevice(String param1, String param2, String param3, CameraPlayerListener listener);

	private native void setMuteEnable(int handle, int type, int index);

	private native int getNativeStatus(int handle);

	private native int checkconnectstatus(int handle);

	private native void setRenderBuffer(int handle, ByteBuffer y, ByteBuffer u, ByteBuffer v, int index);

	private native void setAudioBuffer(int handle, AudioTrackPlayer track, ByteBuffer data, int index);

	private native int startVoiceForVoicebell(int handle, String mh, String ml, AudioTrackPlayer track, ByteBuffer data,
											  CameraPlayerListener cb);

	/**
	 * startRecordVoice calls this and pcm2G711u for every recorded buffer, in that order.
	 */
	public native int ppsrecordVoice(String pcmPath, short[] audiobuffer, int length);

	public native int pcm2G711u(String pcmFileName, short[] audiobuffer, int length);

	public native int g711u2WAV(String g711uFileName, String wavFileName);

	public native int g711u2Pcm(String g711uFileName, String pcmFileName);

	private native int getNativeStreamInfo(int lHandle, CameraPlayerListener listener);

	private native int getCurrnetPlayTime(int lHandle);

	private native long getBts(int lHandle, int channelno);

	private native int setquickdisconnecttag(int lHandle, int flag);

	private native int inittoken(String str);

	public native int commomrequest2(int lHandle, String jstring, CameraPlayerListener listener);

	private native String gettoken();

	private native int PTZMove(int lHandle, int direction, int speed, int userdata, CameraPlayerListener listener);

	private native int PTZStop(int lHandle, CameraPlayerListener listener);

	private native int stopVoice(int lHandle, CameraPlayerListener listener);

	private native int stopRecord(int lHandle, int type, CameraPlayerListener listener);

	private native int multiStopRecord(int lHandle, int mode, CameraPlayerListener listener);

	private native int multiStartRecord(int lHandle, String pathArrForMulti, int mode, CameraPlayerListener listener);

	private native int startRecord(int lHandle, String path, int type, CameraPlayerListener listener);

	private native int snapshotForMulti(int lHandle, String pathArrForMulti, int mode, CameraPlayerListener listener);

	private native int snapShot(int lHandle, String imgPath, int type, CameraPlayerListener listener);

	private native int setVoiceType(int lHandle, int type);

	private native int startVoiceForVQE(int lHandle, String customer, String manufacture,
										CameraPlayerListener listener);

	private native int setEnableVQEVoice(int lHandle, int enable);

	private native int startVoice(int lHandle, String customer, String manufacture, CameraPlayerListener listener);

	/**
	 * Native send used by the public sendVoice(short[], int) wrapper, which adds the null and stop
	 * checks.
	 */
	private native int sendVoice(int lHandle, short[] buffer, int length);

	private native int changePlay(int lHandle, int streamType, CameraPlayerListener l);

	private native int setApwifi(int autotype, String wifiSsid, String wifiPassword, CameraPlayerListener listener);

	//开启wifi配网
	private static native int setDeviceWifi(String wifiSsid, int wifiSsidLength, String wifiPassword, int wifiPasswordLength, int authmode);

	//停止wifi配网
	public static native int setDeviceWifiStop();

	/**
	 * Parameter names differ from what callers pass; startPreview puts 554 in nChannelNo, the
	 * stream type in nStreamType and the channel number in levels.
	 */
	private native int ppstartPlay(PPSGLSurfaceView ppsglSurfaceView, PPSMediaCodec ppsMediaCodecPlay, ByteBuffer mbuffer, AudioTrackPlayer audioTrack, ByteBuffer mbuffer2, int nH, int nChannelNo,
								   int nStreamType, int levels, CameraPlayerListener listener);

	private native int ppsMultiStartPlay(int count, int[] surfaceTags, PPSGLSurfaceView[] ppsglSurfaceViews, PPSMediaCodec[] mediaCodecs, ByteBuffer[] mbuffers,
										 AudioTrackPlayer[] audioTracks, ByteBuffer[] mbuffers2, int nH, int nChannelNo,
										 int nStreamType, int nGroupIndex, CameraPlayerListener listener);

	private native int ppsMultiStartPlayback(int count, int[] surfaceTags, PPSGLSurfaceView[] ppsglSurfaceViews, PPSMediaCodec[] mediaCodecs, ByteBuffer[] mbuffers,
											 AudioTrackPlayer[] audioTracks, ByteBuffer[] mbuffers2, int nH, String timestring,
											 int nChannelNo, CameraPlayerListener listener);

	private native int ppsMultiStartPlaybackDownload(int nH, int nChannel, String filetype, String timestring, String downloadPathArr,
													 CameraPlayerListener controlback);

	private native int ppstopPlay(int lHandle, CameraPlayerListener listener);

	private native int ppstartPlayback(PPSGLSurfaceView ppsglSurfaceView2, PPSMediaCodec ppsMediaCodecPlayback, ByteBuffer mbuffer, AudioTrackPlayer audiotrack, ByteBuffer mbuffer2, int lHandle,
									   String timeStr, int nType,
									   CameraPlayerListener listener);

	private native int ppseekPlayback(int lHandle, String timeStr, CameraPlayerListener listener, CameraPlayerVideoSeekListener l);

	private native int setPlaybackSpeed(int lHandle, double speed);

	private native int ppspausePlayback(int lHandle, CameraPlayerListener listener);

	private native int ppscontinuePlayback(int lHandle, CameraPlayerListener listener);

	private native int ppstopPlayback(int lHandle, CameraPlayerListener listener);

	private native int ppstartPlaybackDownload(int lHandle, PPSMediaCodec ppsMediaCodecPlayback, ByteBuffer mbuffer, int nOptionalCount, String filetype, String timestring, String filepath,
											   CameraPlayerListener controlback);

	private native int ppsMultiControlPlaybackDownload(int nH, int id, int action, int percent, CameraPlayerListener controlback);

	private native int ppsControlPlaybackDownload(int nH, int id, int action, int percent, CameraPlayerListener controlback);

	private native int ppsDeletePlayback(int nH, int nOptionalCount, String filetype, String timestring, CameraPlayerListener controlback);

	/**
	 * connectIPC2 uses login3 when a render callback is set and login2 otherwise; both return the
	 * handle stored in lHandle.
	 */
	private native int login3(String json, CameraPlayerListener listener);

	private native int login2(String json, CameraPlayerListener listener);

	/**
	 * May be given a null listener, as in the failed-login path of connectIPC2.
	 */
	private native void loginOut(int lHandle, CameraPlayerListener listener);

	private native int requestFilePlayer();

	private native int releaseFilePlayer(int fileplayerhandle, CameraPlayerListener listener);

	public native static String printVersion();

	private native int getp2pmode(int lH);

	/**
	 * 在执行登陆之前，需要执行一次初始化
	 **/
	public native int ppsInit();

	/**
	 * 在执行结束之前，需要执行一次释放
	 **/
	public native int ppsFree();

	public native int ppsdevSetAlarmCfg(int lHandle, String jstring, CameraPlayerListener listener);

	public native int ppsdevSetMirror(int handle, int channel, String jstring, CameraPlayerListener listener);

	public native int ppsdevFormatSd(int lHandle, CameraPlayerListener listener);

	public native int ppsdevFormatPercent(int lHandle);

	public native int faceDetect(int lHandle, byte[] data);

	private native int ppsPlayFileStartMulti(int count, int[] surfaceTagArr, PPSGLSurfaceView[] arr, PPSMediaCodec[] mediaCodecArr,
											 ByteBuffer[] mBufferArr, AudioTrackPlayer[] audioTrackArr, ByteBuffer[] mBuffer2Arr,
											 int filePlayerHandle, String filepath, int fixedValues, CameraPlayerListener listener);

	private native int ppsPlayFileStart(PPSGLSurfaceView surfaceview, PPSMediaCodec mediacodec, ByteBuffer mBuffer,
										AudioTrackPlayer track, ByteBuffer mBuffer2, int filePlayerHandle,
										String filepath, int fixedValues, CameraPlayerListener listener);

	private native int ppsPlayFileStop(int filePlayerHandle, CameraPlayerListener listener);

	private native int ppsPlayFilePause(int filePlayerHandle, CameraPlayerListener listener);

	private native int ppsPlayFileResume(int filePlayerHandle, CameraPlayerListener listener);

	private native int ppsPlayFileSeek(int filePlayerHandle, int timestamp, CameraPlayerListener listener);

	/**
	 * Uses the connection handle; getFilePlayerStreamInfo asks the same native method about the
	 * file player instead.
	 */
	public int getStreamInfo(CameraPlayerListener listener) {
		return getNativeStreamInfo(lHandle, listener);
	}

	/**
	 * Needs ppsMediaCodecPlay to exist, which startPreview or the array-based start methods
	 * create; before that this throws NullPointerException.
	 */
	public int setSurface(PPSGLSurfaceView ppsGLSurfaceView) {
		return ppsMediaCodecPlay.setGLsurfaceView(ppsGLSurfaceView);
	}

	public boolean IsConnecting() {
		fenrofenLog.getInstance().print(1, TAG,
				"isConnecting" + this);
		// Logs on every call. The flag is set by connectIPC2 and cleared by either login callback.
		if ((mstatus & Connecting) == Connecting) {
			return true;
		}
		return false;
	}

	/**
	 * 成功状态
	 */
	public boolean IsLogined() {
		fenrofenLog.getInstance().print(1, TAG,
			"isLogined" + this);
		// Logs on every call, and is true from a successful login until a disconnect or a failed
		// login resets mstatus.
		if ((mstatus & Logined) == Logined) {
			return true;
		}
		return false;
	}

	public boolean IsPreviewing() {
		if ((mstatus & Previewing) == Previewing) {
			return true;
		}
		return false;
	}

	public boolean IsPlaybacking() {
		// Unlike IsPreviewing, this asks native code for its status word and tests the Playbacking
		// bit there, instead of reading mstatus.
		if ((getNativeStatus(lHandle) & Playbacking) == Playbacking) {
			return true;
		}
		return false;
	}

	public long getBts(int channel) {
		// Returns 0 unless preview or playback is flagged as active, otherwise the native value
		// for the channel.
		if ((mstatus & Previewing) != Previewing &&
			(mstatus & Playbacking) != Playbacking) {
			return 0;
		}
		return getBts(lHandle, channel);
	}

	public void setCurrentPlayTime(int secondes) {
	}

	public int getCurrentTime() {
		// Returns 0 and logs unless Playbacking is set; getPlaybackTime skips this check.
		if ((mstatus & Playbacking) == Playbacking) {
			return getCurrnetPlayTime(lHandle);
		} else {
			fenrofenLog.getInstance().print(1, TAG, "current not Playbacking,then return 0");
		}
		return 0;
	}

	/**
	 * Builds a status JSON; for example, (-5, "timeout") gives {"code":-5,"msg":"timeout"}. A null
	 * description leaves out the msg key, because JSONObject.put removes a key given null.
	 */
	public String geterrorcode(int result, String result_desc) {
		String result_content = null;
		try {
			JSONObject jsonStatus = new JSONObject();
			jsonStatus.put("code", result);
			jsonStatus.put("msg", result_desc);
			result_content = jsonStatus.toString();
		} catch (JSONException e) {
			result_content = e.toString();
		}
		return result_content;
	}

	public int zoom2(float zoom, int type) {
		// Type 0 zooms the preview and type 1 the playback, using the current size of the view.
		// The call returns 0 when the stream is not flagged as active, when the view is null, or
		// for any other type.
		if (type == 0) {
			if ((mstatus & Previewing) == Previewing && ppsglSurfaceView != null) {
				return ppsMediaCodecPlay.zoom3(zoom, ppsglSurfaceView.getWidth(), ppsglSurfaceView.getHeight());
			}
			return 0;
		}
		if (type == 1) {
			if ((mstatus & Playbacking) == Playbacking && ppsglSurfaceView2 != null) {
				return ppsMediaCodecPlayback.zoom3(zoom, ppsglSurfaceView2.getWidth(), ppsglSurfaceView2.getHeight());
			}
		}
		return 0;
	}

	public int move2(float xoffset, float yoffset, int type) {
		// Same routing and guards as zoom2, with offsets passed to the decoder's move3.
		if (type == 0) {
			if ((mstatus & Previewing) == Previewing && ppsglSurfaceView != null) {
				return ppsMediaCodecPlay.move3(xoffset, yoffset, ppsglSurfaceView.getWidth(), ppsglSurfaceView.getHeight());
			}
			return 0;
		}
		if (type == 1) {
			if ((mstatus & Playbacking) == Playbacking && ppsglSurfaceView2 != null) {
				return ppsMediaCodecPlayback.move3(xoffset, yoffset, ppsglSurfaceView2.getWidth(), ppsglSurfaceView2.getHeight());
			}
		}
		return 0;
	}

	public void setEnableVQEVoice(int enable) {
		setEnableVQEVoice(lHandle, enable);
	}

	public int sendVoice(short[] buffer, int length) {
		// Drops the buffer and returns -1 when it is null or after stopvoicetalk; otherwise it
		// returns the native send result.
		if (buffer != null && !isStopSendRecordVoice) {
			return sendVoice(lHandle, buffer, length);
		}
		return -1;
	}

	public static String loadFileAsString(String filePath) throws Exception {
		// The reader is closed in finally, even when reading throws. FileReader decodes with the
		// platform default charset.
		FileReader reader = new FileReader(filePath);
		try {
			return loadReaderAsString(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Reads 4096-char chunks until read returns -1; a 10,000-char source takes reads of 4096, 4096
	 * and 1808 chars. The reader is not closed here.
	 */
	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

	public int getp2pmode() {
		return getp2pmode(lHandle);
	}

	/**
	 * Same native init as connectIPC2 runs, with a log line.
	 */
	public void initP2P() {
		fenrofenLog.getInstance().print(1, TAG,
			"call initP2P");
		ppsInit();
	}

	/**
	 * Native counterpart of ppsInit for releasing the native library state.
	 */
	public void freeP2P() {
		fenrofenLog.getInstance().print(1, TAG,
			"call freeP2P");
		ppsFree();
	}

	public int getPlayMode() {
		return playMode;
	}

	/**
	 * Selects which objects the native-invoked callbacks reinited, reInitAudio and enableRender
	 * act on; 0 is preview and 1 is playback.
	 */
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public void setVolume(int volume) {
		// The int becomes a float gain, so only whole values are possible: 0 is silent, and
		// AudioTrack clamps values above its maximum. The value is stored for future tracks, but
		// only initialised single-view tracks are updated now and cached multi-view tracks keep
		// their gain.
		audioTrackVolume = volume;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (PlayaudioTrack != null &&
				PlayaudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				PlayaudioTrack.setVolume(audioTrackVolume);
			}
			if (PlaybackaudioTrack != null &&
				PlaybackaudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				PlaybackaudioTrack.setVolume(audioTrackVolume);
			}
		} else {
			if (PlayaudioTrack != null &&
				PlayaudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				PlayaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}
			if (PlaybackaudioTrack != null &&
				PlaybackaudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				PlaybackaudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
			}
		}
	}

	public boolean isStopVoicing() {
		return isStopVoicing;
	}

	public int setNoiseSuppression(final int level) {
		return 0;
	}

	/**
	 * Must be set before connectIPC2 to take effect on the login choice; renderCallback reads it
	 * on every render event.
	 */
	public void setRenderCallback(PPSRenderCallback callback) {
		this.mRenderCallback = callback;
	}

	private void renderCallback() {
		// The field is checked again inside the posted runnable, because it may be cleared between
		// posting and running on the main thread.
		if (mRenderCallback == null) {
			return;
		}
		FenrofenExecutors.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mRenderCallback != null) {
					mRenderCallback.onRender();
				}
			}
		});
	}

	/**
	 * Merges into the existing options rather than replacing them, and a null map throws. The
	 * merged map is logged when the SDK is in debug mode.
	 */
	public void setExtraPreviewParams(Map<CameraPlayerExtraParam, Object> params) {
		extraParams.putAll(params);
		if (DeviceSdkContext.getInstance().isDebug()) {
			Log.i(TAG, "extraPreviewParams: " + extraParams.toString());
		}
	}

	public void clearExtraPreviewParams() {
		extraParams.clear();
	}

	public void releaseFileVideoPlayer() {
		// The handle is reset only on success; after a failure it stays positive, and the next
		// play call reuses it.
		releaseFilePlayer(filePlayerHandle, new CameraPlayerListener() {
			@Override
			public void PPSuccessHandler(String msg) {
				filePlayerHandle = -1;
			}

			@Override
			public void PPFailureError(String msg) {

			}
		});
	}

	/**
	 * Requests a native file player when none is held, then builds one decoder per view. Only
	 * audio slot 0 is filled, and size must not exceed arr.length. A negative native result
	 * produces a generic failure through the same listener that native code also receives.
	 */
	public void playMultiVideoFile(int size, int[] surfaceTagArr, PPSGLSurfaceView[] arr, String path, int fixedValue, CameraPlayerListener listener) {
		if(filePlayerHandle<=0){
			filePlayerHandle = requestFilePlayer();
		}
		if (filePlayerHandle <= 0) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("requestFilePlayer failed!",
					PPSPLAYER_REQUEST_FAILED));
			}
			return;
		}
		PPSMediaCodec mediaCodecArr[] = new PPSMediaCodec[size];
		ByteBuffer mBufferArr[] = new ByteBuffer[size];
		AudioTrackPlayer audioTrackArr[] = new AudioTrackPlayer[size];
		ByteBuffer mBuffer2Arr[] = new ByteBuffer[size];
		for (int i = 0; i < size; i++) {
			PPSMediaCodec tempmc = createMediacodec(arr[i]);
			mediaCodecArr[i] = tempmc;
			mBufferArr[i] = tempmc.buffer;
		}

		AudioTrackPlayer tempAudio = createAudioTrackPlayer(0);
		audioTrackArr[0] = tempAudio;
		mBuffer2Arr[0] = tempAudio.buffer;

		if (ppsPlayFileStartMulti(size, surfaceTagArr, arr, mediaCodecArr,
			mBufferArr, audioTrackArr, mBuffer2Arr,
			filePlayerHandle, path, fixedValue, listener) < PPSPLAYER_OK) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("unknown!",
					PPSPLAYER_REQUEST_FAILED));
			}
		}
	}

	/**
	 * Single-view version of playMultiVideoFile; level is passed to native as fixedValues.
	 */
	public void playVideoFile(PPSGLSurfaceView surfaceview, String path, int level, CameraPlayerListener listener) {
		if(filePlayerHandle<=0){
			filePlayerHandle = requestFilePlayer();
		}
		if (filePlayerHandle <= 0) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("requestFilePlayer failed!",
					PPSPLAYER_REQUEST_FAILED));
			}
			return;
		}
		PPSMediaCodec mediacodec = null;
		ByteBuffer mBuffer = null;
		AudioTrackPlayer track = null;
		ByteBuffer mBuffer2 = null;

		PPSMediaCodec tempmc = createMediacodec(surfaceview);
		AudioTrackPlayer tempAudio = createAudioTrackPlayer(0);
		mediacodec = tempmc;
		mBuffer = tempmc.buffer;
		track = tempAudio;
		mBuffer2 = tempAudio.buffer;

		if (ppsPlayFileStart(surfaceview, mediacodec, mBuffer, track, mBuffer2,
			filePlayerHandle, path, level,
			listener) < PPSPLAYER_OK) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("unknown!",
					PPSPLAYER_REQUEST_FAILED));
			}
		}
	}

	public void stopPlayVideoFile(CameraPlayerListener listener) {
		// A negative native result becomes a generic failure, and a null listener is allowed;
		// pause, resume and seek follow the same pattern.
		if (ppsPlayFileStop(filePlayerHandle, listener) < PPSPLAYER_OK) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("unknown",
					PPSPLAYER_REQUEST_FAILED));
			}
		}
	}

	public void pausePlayVideoFile(CameraPlayerListener listener) {
		if (ppsPlayFilePause(filePlayerHandle, listener) < PPSPLAYER_OK) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("unknown",
					PPSPLAYER_REQUEST_FAILED));
			}
		}
	}

	public void resumePlayVideoFile(CameraPlayerListener listener) {
		if (ppsPlayFileResume(filePlayerHandle, listener) < PPSPLAYER_OK) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("unknown",
					PPSPLAYER_REQUEST_FAILED));
			}
		}
	}

	private void seekVideoFile(int timeStamp, CameraPlayerListener listener, CameraPlayerVideoSeekListener videoSeekListener) {
		// Stored in the field that SeekSuccess notifies, replacing any seek listener left by SD
		// playback.
		this.videoSeekListener = videoSeekListener;
		if (ppsPlayFileSeek(filePlayerHandle, timeStamp, listener) < PPSPLAYER_OK) {
			if (listener != null) {
				listener.PPFailureError(CameraMsg.createMsg("unknown",
					PPSPLAYER_REQUEST_FAILED));
			}
		}

	}

	/**
	 * 尚未实现：停止文件播放后抛出异常
	 */
	private void seekVideoFile() {
		stopPlayVideoFile(null);
		throw new IllegalStateException("\u672a\u5b9e\u73b0\uff0c\u9700\u8981\u4f20\u5165\u64ad\u653e\u7684\u76f8\u5173\u53c2\u6570,\u5148\u505c\u6b62\uff0c\u5728\u64ad\u653e");
	}

	/**
	 * Queried with filePlayerHandle, so it reflects the file player rather than the device
	 * connection.
	 */
	public int getFilePlayerStreamInfo(CameraPlayerListener listener) {
		return getNativeStreamInfo(filePlayerHandle, listener);
	}

	public void setAutoStreamChangeListener(CameraPlayerAutoStreamChangeListener autoStreamChangeListener) {
		this.autoStreamChangeListener = autoStreamChangeListener;
	}

	private void autoStreamChanged(int result, int fixedValues) {
		// Every report is logged at error level, but only a result of 2 reaches the listener,
		// which receives fixedValues as the new stream.
		Log.e(TAG, "autoStreamChanged: " + result + "___id=" + fixedValues);
		if (result == 2) {
			if (autoStreamChangeListener != null) {
				autoStreamChangeListener.onStreamChange(fixedValues);
			}
		}
	}

	private int sourceType;

	/**
	 * Command codes: the GET value is the one case getdeviceparams handles, and the SET values
	 * select the branches of setdeviceparams.
	 */
	public static final int GET_PPS_DEVICE_FORMAT_PERCENT = 5;//获取格式化百分比
	public static final int SET_PPS_DEVICE_ALARM = 1; // 设置设备报警信息
	public static final int SET_PPS_DEVICE_FORAMT = 3; // 设置设备格式化摄像机存储

	/**
	 * Values stored in playMode. The native-invoked callbacks compare against the first two, so
	 * voice mode matches neither and leaves the render and audio objects untouched.
	 */
	public static final int PLAY_MODE = 0;//播放模式
	public static final int PLAYBACK_MODE = 1;//回放模式
	public static final int VOICE_MODE = 2;//语音对讲模式

	public static final int SET_PPS_DEVICE_MIRROR = 0; // 设置设备镜像

	//0-success    <0 failure

	public static final int PPSPLAYER_OK = 0;
	/**
	 * Negative result codes, passed to CameraMsg.createMsg in failure messages; PPSPLAYER_OK (0)
	 * is success, and native file-play results below it count as failure.
	 */
	public static final int PPSPLAYER_ERROR_PARAMS = -1;
	public static final int PPSPLAYER_ERROR_PASSWORD = -2;

	public static final int PPSPLAYER_ALREADY_CALLED = -3;
	/**
	 * 请求超时
	 */
	public static final int PPSPLAYER_REQUEST_TIMEOUT = -4;

	/**
	 * 请求失败
	 */
	public static final int PPSPLAYER_REQUEST_FAILED = -5;
	public static final int PPSPLAYER_CONNECT_IPC_FIRST = -6;

	public static final int PPSPLAYER_PREVIEW_OR_PLAYBACK_FIRST = -7;

	public static final int PPSPLAYER_PATH_INVALID = -8;

	public static final int PPSPLAYER_ALREADY_CONNECTED = -9;

	public static final int PPSPLAYER_ALREADY_PREVIEW = -10;

	public static final int PPSPLAYER_ALREADY_PLAYBACK = -11;

	public static final int PPSPLAYER_NOT_SUPPORT = -12;

	public static final int PPSPLAYER_IOException = -13;

	/**
	 * deviceP2pDisconnectedCallback sends this value to the connect listener as its decimal text.
	 */
	public static final int PPSPLAYER_DISCONNECTED = -14;

	public static final int PPSPLAYER_DEVICE_OFFLINE = -15;
	public static final int PPSPLAYER_DEVICE_ERROR_PASSWORD = -18;

	/**
	 * 链接已满
	 */
	public static final int PPSPLAYER_DEVICE_ERROR_CONNECT_FULL = -24;

	public static final int offline = 0;
	public static final int online = 1;

	/**
	 * Same bit value as Logined.
	 */
	public static final int Normal = 0x02;

	public static final String STORAGE_PERMISSION_DENIED = "storage permission denied";

	public static final int soundTouchNormal = 0;
	public static final int soundTouchMan = 1;
	public static final int soundTouchClown = 2;

	public static final String TAG = "mrsdk-ppsplayer-j";

	/**
	 * Close codes 6 to 9 leave Previewing set in videoPlayCloseCallback, unlike every other close
	 * code.
	 */
	public static final int VIDEO_STATUS_TIME_SLEEP = 6;

	public static final int VIDEO_STATUS_GEO_SLEEP = 7;

	public static final int VIDEO_STATUS_CAMERA_OFF = 8;

	public static final int VIDEO_STATUS_END_SLEEP = 9;
}
