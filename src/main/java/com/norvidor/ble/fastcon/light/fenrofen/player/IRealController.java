package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Controls laid over the live player: they forward user actions to the player and show the state
 * it reports back.
 */
public interface IRealController extends IRealPlayer {
    void associate(IRealPlayer player);

    void addOrientationWatcher(ScreenOrientationWatcher orientationWatcher);

    void syncLevel(int level, String levelTxt);

    void syncTalkState(boolean isTalking);

    void syncRecordState(boolean isRecording);

    void detach();
}
