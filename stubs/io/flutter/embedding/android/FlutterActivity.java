package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Flutter's activity (Flutter's embedding is not served): a plain Activity started
 * with the id of the cached engine whose Dart page it would show.
 */
public class FlutterActivity extends Activity {

    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> mActivityClass;
        private final String mEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            mActivityClass = activityClass;
            mEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, mActivityClass).putExtra(EXTRA_CACHED_ENGINE_ID, mEngineId);
        }
    }
}
