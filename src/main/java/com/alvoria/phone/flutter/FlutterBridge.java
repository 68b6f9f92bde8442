/*
 * Connects native Android screens with Flutter pages through FlutterBoost. init installs a
 * delegate that opens Flutter pages in cached-engine activities, closes containers on pop, and
 * maps two native page names to native actions. When the engine starts, it registers an event
 * channel for pushing data to Dart, a method channel that answers URL-type queries from Dart, and
 * a second method channel kept for resume notices. sendToFlutter and notifyEngineResume depend on
 * those channels and skip the send until they exist.
 */
package com.alvoria.phone.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvoria.phone.activity.MyFlutterBoostActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.utils.UrlHandler;
import com.alvoria.phone.utils.LogUtils;
import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.idlefish.flutterboost.containers.FlutterContainerManager;
import com.idlefish.flutterboost.containers.FlutterViewContainer;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterBridge {
    /**
     * Sink taken from the latest onListen on the outgoing event channel; it is null until Dart
     * starts listening, and onCancel leaves it as it is.
     */
    private static EventChannel.EventSink eventSink;
    /**
     * Created during engine setup in init and used only by notifyEngineResume, so it is null
     * before the engine has started.
     */
    private static MethodChannel methodChannel;

    /**
     * Call once with the application before any route is pushed: setup registers the route
     * delegate and the engine-start callback, and addEventListener sends the "iMLog" event to the
     * debug log.
     */
    public static void init(Application application) {
        FlutterBoost.instance().setup(application, new FlutterBoostDelegate() {
            @Override
            public void pushFlutterRoute(FlutterBoostRouteOptions iRoute) {
                LogUtils.logDebug("sisyphus", "pushFlutterRoute: " + iRoute.pageName());
                // The intent is built from currentActivity() and started on it, so the push is dropped
                // while it is null.
                if (null == FlutterBoost.instance().currentActivity()) {
                    return;
                }
                // When iRoute.opaque() is true the container is opaque; otherwise it is transparent and
                // the page below stays visible.
                Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                        .backgroundMode(iRoute.opaque() ? FlutterActivityLaunchConfigs.BackgroundMode.opaque : FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                        .destroyEngineWithActivity(false)
                        .uniqueId(iRoute.uniqueId())
                        .url(iRoute.pageName())
                        .urlParams(iRoute.arguments())
                        .build(FlutterBoost.instance().currentActivity());
                // The activity shares the cached engine, and with destroyEngineWithActivity(false)
                // it leaves the engine running after it finishes; the uniqueId set here is the id
                // popRoute later looks up.
                FlutterBoost.instance().currentActivity().startActivity(intent);

            }

            @Override
            public boolean popRoute(FlutterBoostRouteOptions iRoute) {
                LogUtils.logDebug("sisyphus", "popRoute: " + iRoute.pageName());
                // Holds the route's uniqueId, not a URL; a null id skips the container lookup
                // entirely.
                String containerUrl = iRoute.uniqueId();
                if (containerUrl != null) {
                    FlutterViewContainer container = FlutterContainerManager.instance().findContainerById(containerUrl);
                    // Only FlutterBoostActivity containers receive iRoute.arguments(). Any
                    // other container, or an unknown URL, is passed over, yet the pop still
                    // reports true.
                    if (container != null && container.getContextActivity() instanceof FlutterBoostActivity) {
                        container.finishContainer(iRoute.arguments());
                    }
                }
                return true;
            }

            @Override
            public void pushNativeRoute(FlutterBoostRouteOptions iRoute) {
                LogUtils.logDebug("sisyphus", "pushNativeRoute: " + iRoute.pageName());
                // Only two native page names are handled; any other name is logged above and
                // otherwise ignored.
                if ("page_native_contactUser".equals(iRoute.pageName())) {
                    Intent intent = new Intent(application, UserInfoActivity.class);
                    // Only Integer, String and Boolean values become extras; a value of any other
                    // type, such as Long or Double, is left out without notice.
                    for (Map.Entry<String, Object> entry : iRoute.arguments().entrySet()) {
                        if (entry.getValue() instanceof Integer) {
                            intent.putExtra(entry.getKey(), ((Integer) entry.getValue()).intValue());
                        } else if (entry.getValue() instanceof String) {
                            intent.putExtra(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof Boolean) {
                            intent.putExtra(entry.getKey(), (Boolean) entry.getValue());
                        }
                    }
                    // As in the Flutter push, the push is dropped while currentActivity() is null.
                    Activity currentActivity = FlutterBoost.instance().currentActivity();
                    if (currentActivity != null) {
                        currentActivity.startActivity(intent);
                    }
                } else if ("page_native_openUrl".equals(iRoute.pageName())) {
                    String url = (String) iRoute.arguments().get("url");
                    String errStr;
                    if (url == null) {
                        errStr = "链接为空";
                    } else {
                        Activity currActivity = FlutterBoost.instance().currentActivity();
                        if (currActivity != null) {
                            new UrlHandler(url).join(currActivity);
                            return;
                        } else {
                            errStr = "当前页面为空";
                        }

                    }
                    // Reached only on the two failure paths, a null url or no current activity;
                    // the success path returns before this log.
                    LogUtils.logWarn("flutter", errStr);

                }
            }
        }, engine -> {
            // Outgoing channel: Dart listens here and receives whatever sendToFlutter passes to
            // the stored sink.
            EventChannel intentChannel = new EventChannel(engine.getDartExecutor(), "im.ulinkChannel.from.mobile");
            intentChannel.setStreamHandler(new EventChannel.StreamHandler() {

                @Override
                public void onListen(Object arguments, EventChannel.EventSink sink) {
                    LogUtils.logDebug("sisyphus", "EventSink onListen");
                    // Each new listen replaces the sink, so sendToFlutter always targets the most
                    // recent listener.
                    eventSink = sink;
                }

                @Override
                public void onCancel(Object arguments) {
                    LogUtils.logDebug("sisyphus", "EventSink onCancel");
                }
            });
            // Incoming channel: only the method "meeting:url", matched ignoring case, is handled;
            // other method names get no reply through result.
            new MethodChannel(engine.getDartExecutor(), "im.ulinkChannel.from.flutter").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    if ("meeting:url".equalsIgnoreCase(call.method)) {
                        // call.argument returns null when the key is absent, and that null is
                        // passed on unchanged.
                        String url = call.argument("url");
                        new UrlHandler(url).checkInputType(new UrlHandler.JoinTypeCallback() {
                            @Override
                            public void onJoinType(boolean isMeeting, boolean isLive, boolean isCheckIn, boolean isOther) {
                                boolean push = true;
                                String type;

                                if (isMeeting) {
                                    type = "meeting";

                                } else if (isLive) {
                                    type = "live";
                                } else if (isCheckIn) {
                                    type = "checkIn";
                                } else {
                                    push = false;
                                    type = "unknown";

                                }
                                Map<String, Object> args = new HashMap<>();
                                args.put("url", url);
                                args.put("push", push);
                                args.put("type", type);
                                // The reply map carries the original url together with push and
                                // type, and it is sent only when checkInputType invokes this
                                // callback.
                                result.success(args);
                            }
                        });
                    }
                }
            });
            // Replaces any earlier channel each time an engine starts; notifyEngineResume sends
            // through whichever channel was created last.
            methodChannel = new MethodChannel(engine.getDartExecutor(), "com.mideto.im.sdk/ImClientManager");
        });
        FlutterBoost.instance().addEventListener("iMLog", new EventListener() {
            @Override
            public void onEvent(String key, Map<String, Object> args) {
                // String.valueOf turns a missing "data" entry into the text "null" instead of
                // failing.
                com.alvoria.phone.utils.LogUtils.logDebug("flutter", String.valueOf(args.get("data")));
            }
        });
    }

    /**
     * Sends "engine:resume" with no arguments and no result handler, so any reply from Dart is
     * ignored; before engine setup it does nothing.
     */
    public static void notifyEngineResume() {
        if (methodChannel != null) {
            methodChannel.invokeMethod("engine:resume", null);
        }
    }

    /**
     * Delivers json to the Dart listener as one event; the value must be a type the channel's
     * standard codec can encode, and with no listener it is logged as an error and dropped.
     */
    public static void sendToFlutter(Object json) {
        LogUtils.logDebug("sisyphus", "发送消息到flutter：" + json);
        if (eventSink != null) {
            eventSink.success(json);
        } else {
            LogUtils.logError("sisyphus", "发送失败，mEventSink is NULL");
        }
    }
}
