package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Told when talking to the camera starts or stops.
 */
public interface OnTalkListener {
    void onTalk(boolean isTalking);
}
