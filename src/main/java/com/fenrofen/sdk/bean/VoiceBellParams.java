package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * Settings of a video doorbell.
 */
public class VoiceBellParams implements Serializable {
}
