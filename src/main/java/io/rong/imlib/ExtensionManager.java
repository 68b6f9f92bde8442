/*
 * Process-wide registry of extension modules, their message content types and IPC module names,
 * built once through the holder idiom with fresh concurrent collections. Connection, login and
 * service-connected events are broadcast to every entry of extensionModules. Received messages are
 * offered to modules by matching the content's class against each module's registered type list.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtensionManager {
    private static final String[] defaultModules = {"cn.rongcloud.rtc.RongRTCExtensionModule"};
    /**
     * Concurrent collections let the broadcast loops iterate while other threads add or remove
     * entries, without ConcurrentModificationException.
     */
    private Map<String, IMLibExtensionModule> extensionModules;
    private List<Class<? extends MessageContent>> messageContentTypes;
    private List<Class<? extends MessageContent>> ipcMessageContentTypes;
    private ConcurrentHashMap<IMLibExtensionModule,
            List<Class<? extends MessageContent>>> moduleMessageTypes;
    private Map<String, IMLibExtensionModuleIPC> ipcModules;
    private List<String> ipcModuleNames;

    private ExtensionManager() {
        init();
    }

    private static class InstanceHolder {
        private static ExtensionManager instance = new ExtensionManager();
    }

    public static ExtensionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only records class names; nothing here loads or instantiates those classes.
     */
    private void registerIpcModules() {
        ipcModuleNames.add("io.rong.imlib.chatroom.base.ChatRoomExtensionIPCModule");
        ipcModuleNames.add("io.rong.imlib.discussion.base.DiscussionExtensionIPCModule");
        ipcModuleNames.add(
                "io.rong.imlib.publicservice.base.PublicServiceExtensionIPCModule");
    }

    /**
     * Returns the registry's own map, so changes made through it by callers affect the registry
     * directly.
     */
    public Map<String, IMLibExtensionModuleIPC> getIpcModules() {
        return ipcModules;
    }

    /**
     * Called from the constructor. Calling it again replaces every collection with a new empty one
     * and re-adds the three IPC module names, dropping any modules registered before.
     */
    void init() {
        extensionModules = new ConcurrentHashMap<>(8);
        messageContentTypes = new CopyOnWriteArrayList<>();
        ipcMessageContentTypes = new CopyOnWriteArrayList<>();
        moduleMessageTypes = new ConcurrentHashMap<>();
        ipcModules = new ConcurrentHashMap<>(8);
        ipcModuleNames = new CopyOnWriteArrayList<>();
        registerIpcModules();
    }

    public void notifyConnectionStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        for (Map.Entry<String, IMLibExtensionModule> entry : extensionModules.entrySet()) {
            entry.getValue().onConnectStatusChanged(connectionStatus);
        }
    }

    void notifyLogin(String token, String appKey) {
        for (Map.Entry<String, IMLibExtensionModule> entry : extensionModules.entrySet()) {
            entry.getValue().onLogin(token, appKey);
        }
    }

    public boolean dispatchReceivedMessage(Message message,
                                           int left,
                                           boolean offline,
                                           int type) {
        // Matching uses List.contains on the exact runtime class, so a subclass of a registered
        // type does not match, and the message's content must be non-null. ConcurrentHashMap keeps
        // no insertion order, so the order in which modules are asked is not registration order.
        // The result is false when no module matches or every matching module returns false.
        boolean hasHandle = false;
        // the first module that registered the content type and handles the message stops dispatching
        for (Map.Entry<IMLibExtensionModule, List<Class<? extends MessageContent>>> entry : moduleMessageTypes.entrySet()) {
            if (entry.getValue().contains(message.getContent().getClass())) {
                hasHandle = entry.getKey().onReceiveMessage(message, left, offline, type);
                if (hasHandle) {
                    break;
                }
            }
        }
        return hasHandle;
    }

    public void notifyServiceConnected(Context context, IHandler handler, MessageInterceptor interceptor) {
        for (Map.Entry<String, IMLibExtensionModule> entry : extensionModules.entrySet()) {
            entry.getValue().onServiceConnected(context, handler, interceptor);
        }
    }

}
