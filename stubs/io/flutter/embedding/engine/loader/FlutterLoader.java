package io.flutter.embedding.engine.loader;

/**
 * Stand-in for Flutter's loader (Flutter's embedding is not served): names the app bundle's path.
 */
public class FlutterLoader {

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
