/*
 * Holds app-wide constants, such as API paths, default flags and server addresses, plus helpers
 * that read stored settings to build the WebRTC ICE server list, the VMS token and the VMS
 * address. vmsHost and vmsPort are read from resources when the class first loads, so
 * AppContextHolder must already hold a context before any member of Config is touched.
 */
package com.alvoria.phone.model;

import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.LogUtils;
import com.mideto.base.AppContextHolder;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class Config {

    public final static boolean DEFAULT_ENABLE_DEBUG = true;

    public static final boolean DEFAULT_AUDIO_SETTING = false;
    public static final boolean DEFAULT_VIDEO_SETTING = false;

    public static final String  API_GET_CRYPTO_TYPE = "/admin/ecm/getISP";
    /**
     * 获取系统时间接口
     */
    public static final String  API_GET_SYSTEM_TIME = "/admin/api/v2/auth/getSysTime" ;
    /**
     * 客户端升级接口
     */
    public static final String API_APP_UPDATE = "/admin/ecm/versionAll?type={TYPE}";

    public static final String emcuUrl = "https://203.0.113.10";

    public static final String vmsHost = AppContextHolder.getContext().getString( R.string.vmsHost);
    public static final int vmsPort = AppContextHolder.getContext().getResources().getInteger(R.integer.vmsPort);

    /**
     * Starts empty and is never changed inside this class.
     */
    public static String EMCU_TOKEN = "";

    /**
     * Parses the stored STUN and TURN JSON arrays, where each entry is an object with "url"; TURN
     * entries also take "username" and "password", and optString gives an empty string for any key
     * that is missing.
     */
    public static List<PeerConnection.IceServer> getIceServers() {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        String stun = MmkvStore.getString("sp_stun_server","");
        String turn = MmkvStore.getString("sp_turn_server","");
        try {
            // When the stored text is not a valid JSON array this throws, the failure is logged
            // and no STUN servers are added; a bad element partway through keeps the servers added
            // before it.
            JSONArray arr = new JSONArray(stun);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject server = arr.getJSONObject(i);
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(server.optString("url"))
                        .createIceServer();
                iceServers.add(iceServer);
            }
        } catch (JSONException e) {
            LogUtils.logDebug("json", "解析stun json失败");
        }

        try {
            JSONArray arr = new JSONArray(turn);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject server = arr.getJSONObject(i);
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(server.optString("url"))
                        .setUsername(server.optString("username"))
                        .setPassword(server.optString("password"))
                        .createIceServer();

                iceServers.add(iceServer);
            }
        } catch (JSONException e) {
            LogUtils.logDebug("json", "解析turn json失败");
        }
        // Shuffling gives a random server order on each call, so two calls may return different
        // orders.
        Collections.shuffle(iceServers);
        LogUtils.logDebug("json", "iceServers = " + com.mideto.base.json.JsonUtils.toJson(iceServers));
        return iceServers;
    }

    public static String getVmsToken() {
        return MmkvStore.getString("sp_token", "");
    }

    public static String getVmsUrl() {
        String host = MmkvStore.getString("sp_vms_host", vmsHost);
        int port = MmkvStore.getInt("sp_vms_port", vmsPort);
        // A positive port is appended: host "vms" and port 8443 give "vms:8443", while a port of 0
        // or below leaves the host alone.
        return port > 0 ? host + ":" + port : host;
    }

}
