/*
 * Hosts a Flutter screen and ties it into app lifecycle helpers. Each resume passes this activity
 * to FlutterHelper, and destroy stops the DevUploadDataHelper singleton from listening.
 */
package com.norvidor.ble.fastcon.light.ui.flutter;

import com.norvidor.ble.fastcon.light.helper.DevUploadDataHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;

import io.flutter.embedding.android.FlutterActivity;

public class MyFlutterActivity extends FlutterActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DevUploadDataHelper.getInstance().stopListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlutterHelper.onResume(this);
    }

    /**
     * @param engineId 用来缓存或取得预热好的引擎id
     * @return 缓存引擎并且使用用这个引擎构造的FlutterActivity.CachedEngineIntentBuilder.
     */
    public static CachedEngineIntentBuilder withCachedEngine(String engineId) {
        // The builder targets this subclass, so an intent from a cached engine opens this activity
        // and its lifecycle hooks rather than the plain FlutterActivity.
        return new CachedEngineIntentBuilder(MyFlutterActivity.class, engineId);
    }

}
