/*
 * Bridges native Android callers and the Dart side through one MethodChannel held by a single
 * shared instance. Outbound, initEngine, closeEngine and sendMessage each hand ImExecutor a
 * Runnable that invokes an engine: method and only logs the reply. Inbound, onMethodCall forwards
 * status and message calls to the registered ImMessageListener. ImPlugin calls setup on attach and
 * teardown on detach, and setup must have created the channel before any outbound Runnable runs.
 */
package im.client.plugin;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ImClientManager implements MethodChannel.MethodCallHandler {

    /**
     * Log tag returned by getTag and used by every log call in this class.
     */
    private static final String TAG = "a";

    private Context context;

    private FlutterPlugin.FlutterAssets flutterAssets;

    /**
     * Single listener slot: setListener replaces any earlier one, and while it is null, incoming
     * events are dropped.
     */
    private ImMessageListener listener;

    /**
     * Assigned only in setup; the posted Runnables read it when they run, so setup must come
     * first.
     */
    private MethodChannel channel;

    private ImClientManager() {
    }

    public static ImClientManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Forwards args unchanged as the engine:init call; the outcome only reaches the log and is
     * never reported back to the caller.
     */
    public void initEngine(final Map<String, Object> args) {
        ImExecutor.post(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod("engine:init", args, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        Log.d(getTag(), "调用engine:init成功");
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Log.d(getTag(), "调用engine:init失败：" + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        Log.d(getTag(), "调用engine:init未实现");
                    }
                });
            }
        });
    }

    /**
     * Same pattern as initEngine, sending engine:close with no arguments.
     */
    public void closeEngine() {
        ImExecutor.post(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod("engine:close", null, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        Log.d(getTag(), "调用engine:close成功");
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Log.d(getTag(), "调用engine:close失败：" + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        Log.d(getTag(), "调用engine:close未实现");
                    }
                });
            }
        });
    }

    /**
     * The Runnable holds the caller's array itself, not a copy, so the array should not change
     * before the task runs.
     */
    public void sendMessage(final byte[] message) {
        ImExecutor.post(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod("engine:sendMessage", message, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        Log.d(getTag(), "调用engine:sendMessage成功");
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Log.d(getTag(), "调用engine:sendMessage失败：" + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        Log.d(getTag(), "engine:sendMessage未实现");
                    }
                });
            }
        });
    }

    /**
     * Can be called before or after setup, because onMethodCall reads the field at dispatch time.
     */
    public void setListener(ImMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the context and assets, creates the channel on the given messenger and registers this
     * instance as its handler, which lets Dart reach onMethodCall.
     */
    void setup(Context context, BinaryMessenger messenger, FlutterPlugin.FlutterAssets assets) {
        this.context = context;
        flutterAssets = assets;
        channel = new MethodChannel(messenger, "com.mideto.im.sdk/ImClientManager");
        channel.setMethodCallHandler(this);
    }

    /**
     * Unregisters the handler so Dart calls stop reaching onMethodCall; the channel, assets and
     * listener stay set, and a later setup creates a fresh channel.
     */
    void teardown() {
        context = null;
        channel.setMethodCallHandler(null);
    }

    /**
     * Sends engine:connectStatus to onConnectStatus and engine:onMessage to onMessageReceived,
     * casting the arguments to String and byte[] respectively; any other argument type throws
     * ClassCastException, and unknown method names are ignored.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "engine:connectStatus":
                if (listener != null) {
                    listener.onConnectStatus((String) call.arguments);
                }
                break;
            case "engine:onMessage":
                if (listener != null) {
                    listener.onMessageReceived((byte[]) call.arguments);
                }
                break;
            default:
                break;
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Holder idiom: INSTANCE is created once, when getInstance first uses this class, and the
     * private constructor blocks other instances.
     */
    private static class SingletonHolder {
        private static final ImClientManager INSTANCE = new ImClientManager();
    }

}
