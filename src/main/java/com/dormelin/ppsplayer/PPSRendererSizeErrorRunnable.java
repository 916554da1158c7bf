/*
 * Reports a video-size failure to listener, with the width and height captured at construction in
 * the message; listener must be non-null.
 */
package com.dormelin.ppsplayer;

class PPSRendererSizeErrorRunnable implements Runnable {

    final PPSGLSurfaceView.PPSRenderer renderer;
    final CameraPlayerListener listener;
    final int videoWidth;
    final int videoHeight;

    PPSRendererSizeErrorRunnable(PPSGLSurfaceView.PPSRenderer renderer, CameraPlayerListener listener, int videoWidth, int videoHeight) {
        this.renderer = renderer;
        this.listener = listener;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void run() {
        listener.PPFailureError("videoWidth=" + videoWidth + "_videoHeight=" + videoHeight);
    }
}
