/*
 * Wraps one CameraPlayer per controller and turns each SDK call into a player call for the camera
 * given at construction. connect logs the player in with the JSON text that loginJson builds from
 * the camera's ids and key. Every call builds a fresh CameraPlayerListener through wrap, so the
 * player's success or failure text reaches the SDK listener, and a null SDK listener simply drops
 * the result. Calls that stream, record, talk or play back also hand the player a second callback,
 * which forwards close, interrupt, volume or seek events to the matching optional SDK listener.
 */
package com.fenrofen.sdk;

import com.alibaba.fastjson.JSONObject;
import com.dormelin.ppsplayer.CameraPlayer;
import com.dormelin.ppsplayer.CameraPlayerListener;
import com.dormelin.ppsplayer.PPSGLSurfaceView;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.listener.FenrofenDeviceListener;
import com.fenrofen.sdk.listener.FenrofenDeviceRecordMp4Listener;
import com.fenrofen.sdk.listener.FenrofenDeviceTalkVolumeListener;
import com.fenrofen.sdk.listener.FenrofenDeviceVideoSeekListener;
import com.fenrofen.sdk.listener.FenrofenDeviceVideoStopListener;

/**
 * Controls one camera through the native player: connection, live preview, snapshot, recording,
 * talk, PTZ and SD card playback. Results reach the SDK listeners from the player's threads.
 */
public class FenrofenDeviceController {
    /** PTZ speed sent with every move. */
    private static final int PTZ_SPEED = 5;

    /**
     * The camera whose ids, key and channel are used for login and live preview; it is fixed for
     * the controller's life.
     */
    private final CameraInfo mCameraInfo;
    /**
     * One native player per controller, so replacing the controller (FenrofenUser does so when the
     * selected camera changes) means a separate player instance.
     */
    private final CameraPlayer mPlayer = new CameraPlayer();

    public FenrofenDeviceController(CameraInfo cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    /**
     * Adapts an SDK listener to the player's callback interface; the null checks let callers pass
     * null when they don't need the result.
     */
    private static CameraPlayerListener wrap(FenrofenDeviceListener listener) {
        return new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String msg) {
                if (listener != null) {
                    listener.onSuccess(msg);
                }
            }

            @Override
            public void PPFailureError(String msg) {
                if (listener != null) {
                    listener.onFailed(msg);
                }
            }
        };
    }

    /** Login text of the camera: its ids and P2P key, as the player's connect takes it. */
    private String loginJson() {
        JSONObject json = new JSONObject();
        json.put("deviceid", mCameraInfo.getDeviceID());
        json.put("uuid", mCameraInfo.getDeviceUUID());
        json.put("sn", mCameraInfo.getSnNum());
        json.put("p2p", mCameraInfo.getDeviceP2P());
        json.put("key", mCameraInfo.getNvrKey());
        // The same channel is sent again by startPreview, so login and preview always name one
        // channel.
        json.put("channel", mCameraInfo.getNvrChannelId());
        return json.toJSONString();
    }

    public boolean isConnected() {
        return mPlayer.IsLogined();
    }

    /** Connects unless already logged in, in which case success is told at once. */
    public void connect(FenrofenDeviceListener listener) {
        // In the logged-in case the reply text is "connected", and no wrapper is built and the
        // player is not asked to log in again.
        if (mPlayer.IsLogined()) {
            if (listener != null) {
                listener.onSuccess("connected");
            }
            return;
        }
        mPlayer.connectIPC2(loginJson(), wrap(listener));
    }

    public void startPreview(PPSGLSurfaceView view, int level, FenrofenDeviceListener listener, FenrofenDeviceVideoStopListener stopListener) {
        // Preview uses the camera's own channel, while level goes to the player unchanged; the
        // extra callback forwards the player's close code to stopListener when one was given.
        mPlayer.startPreview(view, level, mCameraInfo.getNvrChannelId(), wrap(listener),
                errCode -> {
                    if (stopListener != null) {
                        stopListener.onVideoClosed(errCode);
                    }
                });
    }

    public void stopPreview(FenrofenDeviceListener listener) {
        mPlayer.stopPreview(wrap(listener));
    }

    public void changeVideoResolution(PPSGLSurfaceView view, int level, FenrofenDeviceListener listener, FenrofenDeviceVideoStopListener stopListener) {
        // Unlike startPreview, no channel is passed here, only the view and the new level.
        mPlayer.changePreview(view, level, wrap(listener), errCode -> {
            if (stopListener != null) {
                stopListener.onVideoClosed(errCode);
            }
        });
    }

    public void snapshot(String path, FenrofenDeviceListener listener) {
        mPlayer.Playsnapshot(path, wrap(listener));
    }

    public void startRecordMP4(String path, FenrofenDeviceListener listener, FenrofenDeviceRecordMp4Listener recordListener) {
        // The interrupt callback carries the player's code to RecordMp4Interrupt, separately from
        // the start result that listener gets.
        mPlayer.startPlayRecordMp4(path, wrap(listener), code -> {
            if (recordListener != null) {
                recordListener.RecordMp4Interrupt(code);
            }
        });
    }

    public void stopRecordMP4(FenrofenDeviceListener listener) {
        mPlayer.stopPlayRecordMp4(wrap(listener));
    }

    /** Sets the talk type, then starts talking with echo cancellation. */
    public void startVoiceTalk(int talkType, FenrofenDeviceListener listener, FenrofenDeviceTalkVolumeListener volumeListener) {
        // Talk is started only from the success branch of setting the type, so a failed type
        // change never reaches startVoiceTalkForVQE.
        mPlayer.setVoiceTalkType(new CameraPlayerListener() {
            @Override
            public void PPSuccessHandler(String msg) {
                mPlayer.startVoiceTalkForVQE(wrap(listener), volume -> {
                    if (volumeListener != null) {
                        volumeListener.onTalkVolume(volume);
                    }
                });
            }

            @Override
            public void PPFailureError(String msg) {
                // On failure both listeners get the same text, so a caller watching only the
                // volume listener also learns that talk did not start.
                if (listener != null) {
                    listener.onFailed(msg);
                }
                if (volumeListener != null) {
                    volumeListener.onFailed(msg);
                }
            }
        }, talkType);
    }

    public void stopVoiceTalk(FenrofenDeviceListener listener) {
        mPlayer.stopvoicetalk(wrap(listener));
    }

    public void setMute(boolean mute) {
        mPlayer.enableMute(mute);
    }

    /** Moves toward "up", "down", "left" or "right"; other text does nothing. */
    public void startPTZ(String direction, FenrofenDeviceListener listener) {
        // Example with PTZ_SPEED 5: "left" gives h = -5, v = 0, and "up" gives h = 0, v = 5. The
        // match is case-sensitive, so "Left" falls to the else branch, returns, and the listener
        // is never called.
        int h = 0, v = 0;
        if ("left".equals(direction)) {
            h = -PTZ_SPEED;
        } else if ("right".equals(direction)) {
            h = PTZ_SPEED;
        } else if ("up".equals(direction)) {
            v = PTZ_SPEED;
        } else if ("down".equals(direction)) {
            v = -PTZ_SPEED;
        } else {
            return;
        }
        // The third speed argument stays 0 for all four directions.
        mPlayer.startptz(h, v, 0, wrap(listener));
    }

    public void stopPTZ(FenrofenDeviceListener listener) {
        mPlayer.stopptz(wrap(listener));
    }

    public void formatSDCard(FenrofenDeviceListener listener) {
        // Format goes through the player's device parameter call with an empty value text.
        mPlayer.setdeviceparams(CameraPlayer.SET_PPS_DEVICE_FORAMT, "", wrap(listener));
    }

    /** Asks the camera for the recordings of one day on one channel. */
    public void getPlaybackVideoTimesInDay(int year, int month, int day, int channel, FenrofenDeviceListener listener) {
        // The query is a JSON command, and whatever text the player returns reaches
        // listener.onSuccess through wrap.
        JSONObject json = new JSONObject();
        json.put("cmd", "search_day_records");
        json.put("channel", channel);
        json.put("year", year);
        json.put("month", month);
        json.put("day", day);
        mPlayer.commondeviceparams2(json.toJSONString(), wrap(listener));
    }

    public boolean isPlaybacking() {
        return mPlayer.IsPlaybacking();
    }

    /** Plays the SD card from a yyyyMMddHHmmss time on a stream. */
    public void startPlaybackSDCard(PPSGLSurfaceView view, int streamId, String startTime, FenrofenDeviceListener listener, FenrofenDeviceVideoStopListener stopListener) {
        // streamId is the player's last argument; startTime goes through as text, so its format is
        // not checked here.
        mPlayer.startPlaybackSd(view, startTime, wrap(listener), errCode -> {
            if (stopListener != null) {
                stopListener.onVideoClosed(errCode);
            }
        }, streamId);
    }

    public void stopPlaybackSDCard(FenrofenDeviceListener listener) {
        mPlayer.stopPlaybackSd(wrap(listener));
    }

    public void pausePlaybackSDCard(FenrofenDeviceListener listener) {
        // Pause and resume send an empty argument, no seek callback and false; only seek passes
        // the time text and a callback.
        mPlayer.sendPlaybackCmd(CameraPlayer.SD_PLAYBACK_PASUE, "", wrap(listener), null, false);
    }

    public void resumePlaybackSDCard(FenrofenDeviceListener listener) {
        mPlayer.sendPlaybackCmd(CameraPlayer.SD_PLAYBACK_RESUME, "", wrap(listener), null, false);
    }

    public void seekPlaybackSDCard(String time, FenrofenDeviceListener listener, FenrofenDeviceVideoSeekListener seekListener) {
        // The seek callback fires separately from the command result and forwards to onVideoSeek
        // when a seek listener was given.
        mPlayer.sendPlaybackCmd(CameraPlayer.SD_PLAYBACK_SEEK, time, wrap(listener), () -> {
            if (seekListener != null) {
                seekListener.onVideoSeek();
            }
        }, false);
    }
}
