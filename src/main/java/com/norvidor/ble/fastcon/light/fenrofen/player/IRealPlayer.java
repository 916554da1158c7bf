package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Operations of the live camera player, shared by the player view and the controls over it.
 */
public interface IRealPlayer {
    void loadingPlayer();

    void loadPlayerFailed();

    void loadPlayerSuccess();

    void startPlay();

    void stopPlay();

    void destroy();

    void capture();

    void startRecord();

    void stopRecord();

    boolean getRecordStatus();

    void changeLevel(int level, String levelTxt);

    int getLevel();

    void startTalk();

    void stopTalk();

    boolean getTalkStatus();

    void setTalkListener(OnTalkListener listener);

    void moveControl(String direction);

    void mute(boolean isMute);

    boolean getMuteStatus();

    void fullScreen();

    void smallScreen();
}
