package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the messenger between the app and a Dart engine (Flutter's embedding is not
 * served): it keeps each channel's handler, through which the Dart side's calls reach the app, and
 * records each call the app makes on a channel.
 */
public class BinaryMessenger {

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<MethodCall> sent = new ArrayList<>();
}
