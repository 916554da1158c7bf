package com.fenrofen.sdk.bean;

import java.io.Serializable;

/**
 * One lens of a multi-lens camera and the stream id it plays on.
 */
public class MultiVideoDevice implements Serializable {
    private int streamId;

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
