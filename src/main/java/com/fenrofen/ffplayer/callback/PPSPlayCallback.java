package com.fenrofen.ffplayer.callback;

/**
 * Events of the cloud video file player: play result, completion, recording end, position.
 */
public interface PPSPlayCallback {
    void onPlayCallback(int event, int code);

    void onPlayPositionCallback(long pos);

    void cmdCallback();
}
