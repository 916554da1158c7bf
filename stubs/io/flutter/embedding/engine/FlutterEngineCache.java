/*
 * One shared map holds engines by id; put stores a null engine as given, where Flutter's cache
 * removes the id instead.
 */
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's engine cache (Flutter's embedding is not served): engines by id.
 */
public final class FlutterEngineCache {

    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> mEngines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public void put(String engineId, FlutterEngine engine) {
        mEngines.put(engineId, engine);
    }

    public FlutterEngine get(String engineId) {
        return mEngines.get(engineId);
    }

    public void remove(String engineId) {
        mEngines.remove(engineId);
    }
}
