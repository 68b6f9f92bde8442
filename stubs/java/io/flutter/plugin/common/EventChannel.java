package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's event channel over the in-process {@link BinaryMessenger}: the platform
 * side sets a stream handler; the other end {@link #listen}s under the same name and receives what
 * the handler sends to the sink it is given.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.streamHandlers.remove(name);
        } else {
            messenger.streamHandlers.put(name, handler);
        }
    }

    /** Subscribes from the other end (Dart's receiveBroadcastStream().listen). */
    public void listen(Object arguments, EventSink sink) {
        BinaryMessenger other = messenger.getPeer();
        other.deliver(() -> {
            StreamHandler handler = other.streamHandlers.get(name);
            if (handler != null) {
                // Each listen runs onListen again even when a stream is already active, while
                // Flutter's platform side first calls onCancel on the active stream.
                handler.onListen(arguments, sink);
            }
        });
    }

    /** Ends a subscription made with {@link #listen}. */
    public void cancel(Object arguments) {
        BinaryMessenger other = messenger.getPeer();
        other.deliver(() -> {
            StreamHandler handler = other.streamHandlers.get(name);
            if (handler != null) {
                handler.onCancel(arguments);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
