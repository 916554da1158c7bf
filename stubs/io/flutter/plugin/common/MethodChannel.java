package io.flutter.plugin.common;

/**
 * Stand-in for a Flutter method channel (Flutter's embedding is not served): its handler is kept
 * by the messenger under the channel's name, and each call the app makes is recorded there.
 */
public class MethodChannel {

    private final BinaryMessenger mMessenger;
    private final String mName;

    public MethodChannel(BinaryMessenger messenger, String name) {
        mMessenger = messenger;
        mName = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        mMessenger.handlers.put(mName, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        mMessenger.sent.add(new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);
    }
}
