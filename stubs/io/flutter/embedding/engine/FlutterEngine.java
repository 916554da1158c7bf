package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Stand-in for a Flutter engine (Flutter's embedding is not served): no Dart runs; it holds the
 * executor with its entry point and messenger.
 */
public class FlutterEngine {

    private final DartExecutor mDartExecutor;

    public FlutterEngine(DartExecutor.DartEntrypoint entrypoint) {
        mDartExecutor = new DartExecutor(entrypoint);
    }

    public DartExecutor getDartExecutor() {
        return mDartExecutor;
    }
}
