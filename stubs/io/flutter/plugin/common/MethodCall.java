package io.flutter.plugin.common;

/**
 * Stand-in for a Flutter channel call (Flutter's embedding is not served): method name and
 * arguments.
 */
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
