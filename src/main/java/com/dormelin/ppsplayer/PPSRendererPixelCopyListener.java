/*
 * Completes a PixelCopy snapshot: on success it writes the copied bitmap as a JPEG at quality 100
 * to path and reports the path; otherwise it reports the copy result code or the write error.
 * listener must be non-null. The bitmap is recycled afterwards in every case, so the caller must
 * not reuse it.
 */
package com.dormelin.ppsplayer;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import java.io.IOException;
import java.io.FileOutputStream;

class PPSRendererPixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    final PPSGLSurfaceView.PPSRenderer renderer;
    final Bitmap bitmap;
    final String path;
    final CameraPlayerListener listener;

    PPSRendererPixelCopyListener(PPSGLSurfaceView.PPSRenderer renderer, Bitmap bitmap, String path, CameraPlayerListener listener) {
        this.renderer = renderer;
        this.bitmap = bitmap;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            boolean complete = false;
            String errorMsg = null;
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Success here means that opening, writing and closing the stream threw no
                // IOException.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                complete = true;
            } catch (IOException e) {
                complete = false;
                errorMsg = "onPixelCopyFinished " + e.getMessage();
            }
            if (complete) {
                listener.PPSuccessHandler(path);
            } else {
                listener.PPFailureError(errorMsg);
            }
        } else {
            listener.PPFailureError("onPixelCopyFinished " + copyResult);
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
