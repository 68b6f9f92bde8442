package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method channel over the in-process {@link BinaryMessenger}:
 * {@link #invokeMethod} reaches the handler registered under the same name on the other end, and
 * answers notImplemented when there is none.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.methodHandlers.remove(name);
        } else {
            messenger.methodHandlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        BinaryMessenger other = messenger.getPeer();
        Result result = callback != null ? callback : new Result() {
            @Override
            public void success(Object r) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        };
        other.deliver(() -> {
            MethodCallHandler handler = other.methodHandlers.get(name);
            if (handler == null) {
                result.notImplemented();
            } else {
                // An exception thrown by the handler escapes here, while Flutter catches it and
                // answers the caller with an error result.
                handler.onMethodCall(new MethodCall(method, arguments), result);
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
