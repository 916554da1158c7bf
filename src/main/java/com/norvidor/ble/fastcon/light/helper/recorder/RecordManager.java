/*
 * Front of the recorder used by screens. It holds one RecordConfig and the application context,
 * passes listeners to the RecordHelper singleton, and starts recordings into the cache folder.
 * init must run before start, since start reads the context it stores.
 */
package com.norvidor.ble.fastcon.light.helper.recorder;

import android.content.Context;

import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordFftDataListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordResultListener;
import com.norvidor.ble.fastcon.light.helper.recorder.listener.RecordStateListener;

/**
 * Entry point of the microphone recorder: settings and listeners, then start and stop.
 */
public class RecordManager {

    private static volatile RecordManager instance;

    /**
     * RecordHelper.start gets this object itself, not a copy; format is the one setting
     * changeFormat alters.
     */
    private final RecordConfig config = new RecordConfig();
    private Context context;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    /** showLog is kept for callers; the recorder logs through Logger. */
    public void init(Context context, boolean showLog) {
        // The application context is kept so a screen's context is not held after it closes;
        // showLog is not used.
        this.context = context.getApplicationContext();
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.format = format;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        RecordHelper.getInstance().setRecordStateListener(listener);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        RecordHelper.getInstance().setRecordResultListener(listener);
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        RecordHelper.getInstance().setRecordFftDataListener(listener);
    }

    public void start() {
        // Each recording goes to the app cache folder as record_<time><extension>.
        RecordHelper.getInstance().start(context.getCacheDir(), config);
    }

    public void stop() {
        RecordHelper.getInstance().stop();
    }

    public RecordHelper.RecordState getState() {
        return RecordHelper.getInstance().getState();
    }
}
