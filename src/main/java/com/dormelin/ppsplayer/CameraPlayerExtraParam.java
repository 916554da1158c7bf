package com.dormelin.ppsplayer;

/**
 * Keys of the extra preview parameters a caller may hand to the player.
 */
public enum CameraPlayerExtraParam {
    LOW_FPS
}
