package io.flutter.app;

import android.app.Application;

/**
 * Stand-in for Flutter's application class (Flutter's embedding is not served): a plain
 * Application.
 */
public class FlutterApplication extends Application {
}
