package com.fenrofen.sdk;

import java.io.Serializable;

/**
 * Video clip attached to an alarm message.
 */
public class VideoInfo implements Serializable {
}
