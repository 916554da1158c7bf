/*
 * Runs the barcode scan loop between the main thread and a private "decode" thread. The
 * constructor merges the decode hints into the reader, starts the decode thread and the preview,
 * and asks for the first frame. Each frame goes to decodeHandler, which crops a centred square,
 * tries to decode it and posts decode_succeeded or decode_failed back here. A failure asks for the
 * next frame, and a success stops the loop until restart_preview. quitSynchronously ends the
 * decode thread.
 */
package com.norvidor.ble.fastcon.light.ui.scan.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.scan.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Drives scanning on the main thread: asks the camera for a frame, has a decode thread look for
 * a code in the framing square, and hands a found code to the activity (or asks again).
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Used only on decodeHandler, so they cannot clash with the R.id codes this handler receives.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_QUIT = 2;
    private static final String BARCODE_BITMAP = "barcode_bitmap";
    private static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final CaptureBaseActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Gates requestFrame: set false by a successful read or by quitting, and true again by
     * restart_preview.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureBaseActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        // Bound to the main looper, so results reach the activity on the UI thread whichever
        // thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // A fresh EnumMap leaves the caller's map unchanged. Formats and character set are put
        // afterwards, so they override the same keys from baseHints.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Must follow decodeThread.start(): getLooper waits for a started thread's looper and
        // returns null if the thread is not started.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == MSG_QUIT) {
                    // Ending the looper ends the decode thread, which lets the join in
                    // quitSynchronously return.
                    Looper.myLooper().quit();
                }
            }
        };
        cameraManager.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        if (running) {
            // decodeHandler expects the frame bytes in obj and the frame width and height in arg1
            // and arg2.
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
            activity.drawViewfinder();
        }
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        Rect rect = cameraManager.getFramingRect();
        Result result = null;
        PlanarYUVLuminanceSource source = null;
        try {
            // The crop is a square whose side is the framing rect's larger dimension, capped by
            // the frame's smaller one. A 1280x720 frame with a 600x600 rect gives side 600 at
            // offsets 340 and 60. An 800x500 rect gives side 720 at offsets 280 and 0.
            int side = Math.min(Math.min(width, height), Math.max(rect.width(), rect.height()));
            source = new PlanarYUVLuminanceSource(data, width, height,
                    (width - side) / 2, (height - side) / 2, side, side, false);
            // An IllegalArgumentException, such as from a crop that doesn't fit, is handled like a
            // frame with no code.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing readable in this frame
        } finally {
            // Resetting in finally clears the state decodeWithState keeps, so each frame starts
            // fresh whether it was read or not.
            reader.reset();
        }
        if (result != null) {
            Message msg = obtainMessage(R.id.decode_succeeded, result);
            Bundle bundle = new Bundle();
            // The thumbnail is of the cropped square, and the factor is thumbnail width over crop
            // width; for example a 600-pixel crop with a 300-pixel thumbnail gives 0.5.
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            bundle.putFloat(BARCODE_SCALED_FACTOR, (float) source.getThumbnailWidth() / source.getWidth());
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            sendEmptyMessage(R.id.decode_failed);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            // Stops the loop, so no new frame is requested while the activity handles the result.
            running = false;
            Bundle bundle = message.getData();
            activity.handleDecode((Result) message.obj, (Bitmap) bundle.getParcelable(BARCODE_BITMAP), bundle.getFloat(BARCODE_SCALED_FACTOR, 1f));
        } else if (message.what == R.id.decode_failed) {
            requestFrame();
        } else if (message.what == R.id.restart_preview) {
            // Restarts both the preview and the frame loop after a success had stopped them.
            running = true;
            cameraManager.startPreview();
            requestFrame();
        }
    }

    /** Stops the preview and the decode thread, waiting for it to end. */
    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        // MSG_QUIT is queued behind any pending decode, so a frame already being decoded finishes
        // first.
        decodeHandler.sendEmptyMessage(MSG_QUIT);
        try {
            // Waits at most 500 ms; if the thread is still busy, the method goes on anyway.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before ending, so none reach the activity after
        // quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
