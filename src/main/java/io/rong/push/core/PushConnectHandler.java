/*
 * Tries push server URLs one after another on the handler's looper until one connects. start
 * stores the client, URL list and callback, then posts message 0. Each handled message takes its
 * index from what, parses that URL and asks the client to connect. A parse failure or a connection
 * failure posts the next index, and once the last URL has failed the callback gets IO_EXCEPTION.
 * The first success reports an empty string. The fields are shared between start and
 * handleMessage, so start must run before any message is handled.
 */
package io.rong.push.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.rong.common.rlog.RemoteLog;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.NetUtils;
import io.rong.push.PushErrorCode;
import io.rong.push.pushconfig.PushCallback;

import java.net.URL;
import java.util.ArrayList;

public class PushConnectHandler extends Handler {
    private final String logTag = PushConnectHandler.class.getSimpleName();
    private Context context;
    private PushClient client;
    private ArrayList<String> urls;
    private String token;
    /**
     * Index of the URL being tried; the connect callback reads it to pick the next URL to post.
     */
    private int index;

    private PushCallback<String> callback;

    public PushConnectHandler(Looper looper) {
        super(looper);
    }

    public void start(
            Context context,
            PushClient client,
            ArrayList<String> urls,
            String token,
            PushCallback<String> callback) {
        this.client = client;
        this.urls = urls;
        this.token = token;
        this.callback = callback;
        this.context = context;
        // Message 0 begins with the first URL, so the list needs at least one entry for urls.get
        // to succeed.
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        // the message's what carries the index of the url to try
        index = msg.what;
        URL url = NetUtils.parseUrl(urls.get(index), true);
        // When the last URL cannot be parsed, the handler stops here and reports the error.
        if (url == null) {
            if (index < urls.size() - 1) {
                sendEmptyMessage(index + 1);
            } else {
                callback.onError(PushErrorCode.IO_EXCEPTION);
            }
            return;
        }

        RemoteLog.info(logTag, "push connect URL=" + url);

        // Brackets are stripped so that an IPv6 literal such as [::1] is passed to the client as
        // ::1.
        String host = url.getHost().replace("[", "").replace("]", "");
        client.connect(
                host,
                url.getPort(),
                DeviceUtils.getDeviceId(context),
                new PushClient.ConnectCallback() {
                    @Override
                    public void onFailure() {
                        RemoteLog.info(logTag, "push connect error.");
                        // The failed connection is dropped before the next URL is tried.
                        client.disconnect();
                        if (index < urls.size() - 1) {
                            sendEmptyMessage(index + 1);
                        } else {
                            callback.onError(PushErrorCode.IO_EXCEPTION);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        RemoteLog.info(logTag, "push connect success.");
                        callback.onSuccess("");
                    }
                });
    }
}
