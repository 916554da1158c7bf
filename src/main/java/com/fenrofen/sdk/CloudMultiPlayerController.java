/*
 * Drives cloud playback through the first of the IjkVideoView instances handed to the constructor,
 * while the whole array is passed to that first view. Each public method forwards to view 0 or to
 * its media player, such as play, pause, seek, mute, snapshot and MP4 recording. Most methods
 * first check that the view or player exists and otherwise do nothing or return false or 0. onStop
 * either sends the view to the background or stops and releases it. release then clears every
 * reference, so it must be the last call.
 */
package com.fenrofen.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;

import com.fenrofen.sdk.utils.Logger;
import com.dormelin.weeye.widget.media.IjkVideoView;

import java.io.File;
import java.util.Set;

public class CloudMultiPlayerController {
        private Context mContext;
        /**
         * Only index 0 is operated on directly; the full array is given to view 0 in the
         * constructor.
         */
        private IjkVideoView[] mVideoViews;
        private String mVideoPath;
        private Uri mVideoUri;
        private IjkVideoView.MediaCallback mCallback;
        /**
         * Read only in onStop. While it stays false, onStop takes the background branch whenever
         * view 0 has background play enabled.
         */
        private boolean mBackPressed = false;

        public CloudMultiPlayerController(Context context, View[] videoViews, IjkVideoView.MediaCallback mCallback) {
            super();
            this.mContext = context;
            this.mCallback = mCallback;
            // The cast needs an array whose runtime type is IjkVideoView[]. A View[] holding
            // IjkVideoView elements still throws ClassCastException here.
            this.mVideoViews = (IjkVideoView[]) videoViews;
            // An empty array throws ArrayIndexOutOfBoundsException, so at least one view is
            // required.
            this.mVideoViews[0].setVideoViews(this.mVideoViews);
        }

        public void play(String videoPath,String startTime) {
            this.mVideoPath = videoPath;
            // The callback is attached before the source is set, so view 0 can report events from
            // opening onward.
            this.mVideoViews[0].setMediaCallback(mCallback);
            this.mVideoViews[0].setStartTime(startTime);
            if (mVideoPath != null) {
                this.mVideoViews[0].setVideoPath(mVideoPath);
            } else if (mVideoUri != null) {
                this.mVideoViews[0].setVideoURI(mVideoUri);
            } else {
                ((Activity) mContext).finish();
                return;
            }
            // setResumed takes the resume flag, as in onPauseClick, so true marks playback as
            // running before start.
            this.mVideoViews[0].setResumed(true);
            this.mVideoViews[0].start();
        }

        public void setDecKey(Set<String> keys) {
            this.mVideoViews[0].setDecKey(keys);
        }

        public void setExtraParams(SparseArray<Object> params) {
            this.mVideoViews[0].setExtraParams(params);
        }

        public int changeDecKeyAndReplay(String key) {
            return this.mVideoViews[0].changeDecKeyAndReplay(key);
        }

        public void onStop() {
            // Must run before release(), which nulls the array, or indexing it throws
            // NullPointerException.
            if (this.mVideoViews[0] != null) {
                if (!mBackPressed && this.mVideoViews[0].isBackgroundPlayEnabled()) {
                    Logger.i("CloudPlayerFragment", "cameraPlayer-停止云回放--enterBackground");
                    this.mVideoViews[0].enterBackground();
                } else {
                    Logger.i("CloudPlayerFragment", "cameraPlayer-停止云回放--释放资源");
                    // Playback is stopped, then resources are released, then background play is
                    // stopped, in that order.
                    this.mVideoViews[0].stopPlayback();
                    this.mVideoViews[0].release(true);
                    this.mVideoViews[0].stopBackgroundPlay();
                }
            }
        }

        public IjkVideoView getVideoView(){
            return this.mVideoViews[0];
        }


        /**
         * Creates the directory, with any missing parents, when path does not exist; the result of
         * mkdirs is ignored.
         */
        private void isExist(String path) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        public void onScreenshotClick(String fileName) {
            //单画面截图
            if (mVideoViews[0] != null
                    && mVideoViews[0].getMediaPlayer() != null
                    && mVideoViews[0].getMediaPlayer().isPlaying()) {
                mVideoViews[0].getMediaPlayer().snapShotJepg(fileName);
            }
        }

        public void onScreenshotClick(String[] fileName) {
            // Same guard as the single-name overload; the array goes to the player's array variant
            // of snapShotJepg.
            if (mVideoViews[0] != null
                    && mVideoViews[0].getMediaPlayer() != null
                    && mVideoViews[0].getMediaPlayer().isPlaying()) {
                mVideoViews[0].getMediaPlayer().snapShotJepg(fileName);
            }
        }

        public void onVoiceClick(boolean isMute) {//静音
            if (mVideoViews[0] != null) {
                // Mute is set on the view even when no player exists yet, and also on the player
                // when one does.
                mVideoViews[0].audioMute(isMute);
                if (mVideoViews[0].getMediaPlayer() != null) {
                    mVideoViews[0].getMediaPlayer().audioMute(isMute);
                }
            }
        }

        public void onPauseClick(boolean isResume) {
            // Without a player this returns without touching the resume flag, so the view's flag
            // stays as it was.
            if (mVideoViews[0] == null || mVideoViews[0].getMediaPlayer() == null)
                return;
            mVideoViews[0].setResumed(isResume);
            if (isResume) {
                mVideoViews[0].getMediaPlayer().resume();
            } else {
                mVideoViews[0].getMediaPlayer().pause();
            }
        }

        public boolean onRecordClick(String fileName) {
            // Returns false only when no player exists. True means recording was requested, not
            // that it started.
            if (mVideoViews[0].getMediaPlayer() != null) {
                mVideoViews[0].getMediaPlayer().recordMp4Start(fileName);
                return true;
            }
            return false;
        }

        public boolean onRecordClick(String[] fileName) {
            if (mVideoViews[0].getMediaPlayer() != null) {
                mVideoViews[0].getMediaPlayer().recordMp4Start(fileName);
                return true;
            }
            return false;
        }

        public boolean onStopRecordClick() {
            // Returns false when there is no view or player to stop recording on.
            if (mVideoViews[0] == null || mVideoViews[0].getMediaPlayer() == null)
                return false;
            mVideoViews[0].getMediaPlayer().recordMp4Stop();
            return true;
        }

        public int setSpeed(double ratio){
            return this.mVideoViews[0].setSpeed(ratio);
        }

        public void setPlayOther(boolean isPlay)
        {
            this.mVideoViews[0].setPlayOther(isPlay);
        }

        public void seekTo(int msesc)
        {
            this.mVideoViews[0].seekTo(msesc);
        }

        public String getStreamInfo(){
            return this.mVideoViews[0].getStreamInfo();
        }

    public  int setPlayNextOnError(boolean playNextOnError) {
            // Returns 0 when view 0 is null; otherwise it returns the view's own result.
            if(this.mVideoViews[0] != null){
               return this.mVideoViews[0].setPlayNextOnError( playNextOnError);
            }
            return 0;
    }

        /**
         * Only drops references and stops nothing. Call onStop first, because every other method
         * throws NullPointerException afterwards.
         */
        public void release(){
        mContext = null;
        mCallback = null;
        mVideoViews = null;
    }
}
