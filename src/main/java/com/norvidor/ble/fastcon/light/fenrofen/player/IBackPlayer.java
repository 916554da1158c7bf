package com.norvidor.ble.fastcon.light.fenrofen.player;

import com.fenrofen.sdk.bean.VideoTimeRecord;

import java.util.Calendar;

/**
 * Operations of the SD card playback player, shared by the player view and the controls over it.
 */
public interface IBackPlayer {
    void loadingPlayer();

    void loadPlayerFailed();

    void loadPlayerSuccess();

    void startPlay(VideoTimeRecord record, Calendar day);

    void stopPlay();

    void pausePlay();

    void resumePlay();

    void seek(int seekTime);

    void destroy();

    void capture();

    void startRecord();

    void stopRecord();

    boolean getRecordStatus();

    void fullScreen();

    void smallScreen();
}
