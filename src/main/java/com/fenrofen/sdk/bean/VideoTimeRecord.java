package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * One recording on a camera's SD card: start and end time of day; ordered by start time.
 */
public class VideoTimeRecord implements Serializable, Comparable<VideoTimeRecord> {
    public int StartHour;
    public int StartMinute;
    public int StartSecond;
    public int EndHour;
    public int EndMinute;
    public int EndSecond;

    private int startSeconds() {
        return StartHour * 3600 + StartMinute * 60 + StartSecond;
    }

    @Override
    public int compareTo(VideoTimeRecord other) {
        return Integer.compare(startSeconds(), other.startSeconds());
    }
}
