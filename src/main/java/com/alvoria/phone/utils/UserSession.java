/*
 * Holds the logged-in user's profile, roles and permissions in static fields and mirrors them into
 * MmkvStore so they survive a restart. saveLoginWithPassword and saveLoginResult fill both from a
 * login response. The getters read the static copy first and fall back to the store when it is
 * null. clearSession, also reached through logout, empties both. isParticipant, isBookedByMe and
 * isEcmBound answer meeting and ECM-binding questions from the stored user id and terminal name.
 */
package com.alvoria.phone.utils;

import android.text.TextUtils;

import api.model.FosungRole;
import api.model.Result;
import api.model.Terminal;
import api.model.User;
import api.model.UserInvite;
import api.model.UserLoginRes;

import conference.listener.ExtendedConferenceAdapter;

import call.manager.CallManager;

import app.callback.ResultCallback;

import ecm.EcmClient;
import ecm.model.ConfInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生命周期跟进程一样的维护会话用户信息
 */
public class UserSession {

    /**
     * These are filled on login; after a process restart they stay null until the next login,
     * which is why getCurrentUser and getPermissions fall back to the store.
     */
    private static List<FosungRole> roles;
    private static List<String> permissions;
    private static User currentUser;

    public static void clearSession(){
        // Keys are overwritten with empty values or removed; sp_auth_user, url_token, ecm_binding
        // and orgnization_name are left untouched, so getAuthUser still returns the last login id.
        MmkvStore.putString("oa_server", "");
        MmkvStore.putString("oa_api_server", "");
        MmkvStore.putString("sp_token", "");
        MmkvStore.putLong("sp_expire_time", 0);
        MmkvStore.putString("sp_ecm_terminal_name", "");
        MmkvStore.putString("sp_auth_pwd", "");
        MmkvStore.putString("ulink_email", "");
        MmkvStore.putString("ulink_name", "");
        MmkvStore.putString("sp_userid", "");
        MmkvStore.putString("user_code", "");
        MmkvStore.putString("sp_orgid", "");
        MmkvStore.putInt("pwd_length", 0);
        MmkvStore.putString("username_input_hints", "");
        MmkvStore.putString("tenant_id", "");
        MmkvStore.putString("im_token", "");
        MmkvStore.putString("vms_token", "");
        MmkvStore.putString("im_api_server", "");

        MmkvStore.remove("watermark_config");
        MmkvStore.remove("my_info");
        MmkvStore.remove("permissions");

        //清除权限和fosungrole列表
        if (permissions != null) {
            // The lists are cleared in place, not nulled, so anyone holding the list from getRoles
            // or getPermissions sees it become empty, and getPermissions keeps returning this
            // empty list instead of reading the store.
            permissions.clear();
        }
        if (roles != null) {
            roles.clear();
        }
        // With currentUser null, getCurrentUser goes back to my_info, which was removed above.
        currentUser = null;
    }

    public static List<FosungRole> getRoles(){
        return roles;
    }

    public static User getCurrentUser(){
        if(currentUser == null) {
            // The stored user is not cached, so every call reads the store again while currentUser
            // is null.
            return MmkvStore.getParcelable("my_info", User.class);
        }

        return currentUser;
    }

    public static List<String> getPermissions(){
        if(permissions == null){
            // A new list is built from the stored set on each call, so changes made to the
            // returned list are not kept.
            return new LinkedList<>(MmkvStore.getStringSet("permissions"));
        }

        return permissions;
    }

    public static String getTerminalName(){
        return MmkvStore.getString("sp_ecm_terminal_name", "");
    }

    public static String getUserId(){
        return MmkvStore.getString("sp_userid", "");
    }

    public static String getAuthUser(){
        return MmkvStore.getString("sp_auth_user", "");
    }

    public static String getUlinkName(){
        return MmkvStore.getString("ulink_name", "");
    }

    public static boolean hasPermission(String el){
        List<String> permissions = UserSession.getPermissions();
        if (permissions != null) {
            // Uses an exact, case-sensitive match against the in-memory list or the stored copy.
            return permissions.contains(el);
        }
        return false;
    }

    /**
     * 是当前用户参加的会议
     */
    public static boolean isParticipant(ConfInfo confInfo){
        // A null meeting counts as one the user takes part in, while isBookedByMe treats null as
        // not booked.
        if(confInfo == null) return true;

        String userId = MmkvStore.getString("sp_userid", "");
        List<UserInvite> participants = confInfo.getParticipants();
        if(participants != null && participants.size() > 0){
            for(UserInvite u : participants){
                // Compares the stored sp_userid with each invitee's ptId; a null or empty
                // participant list gives false.
                if(userId.equals(u.getPtId())){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是我预定的会议
     */
    public static boolean isBookedByMe(ConfInfo confInfo){
        if(confInfo == null) return false;
        if(!isEcmBound()) return false;

        String userId = MmkvStore.getString("sp_userid", "");
        return TextUtils.equals(confInfo.getBookingUserId(), userId);
    }

    /**
     * 是否绑定了ECM 终端名称
     */
    public static boolean isEcmBound(){
        String name = MmkvStore.getString("sp_ecm_terminal_name", "");
        // && binds tighter than ||, so this is true when a terminal name is set that doesn't end
        // in androidtemp, or when any user id is stored: name "x-androidtemp" with user id ""
        // gives false, name "" with user id "u1" gives true.
        return !name.isEmpty() && !name.endsWith("androidtemp") || !getUserId().isEmpty();
    }

    /**
     * 退出登录
     */
    public static void logout(ResultCallback<Void> callback){
        // When connected, the session is cleared only on the IM disconnect event. The observer is
        // added before logout so that event can't be missed, and it removes itself so it runs
        // once.
        if (EcmClient.getInstance().isConnected()) {
            EcmClient.getInstance().addObserver(new ExtendedConferenceAdapter() {
                @Override
                public void onImDisconnected() {
                    super.onImDisconnected();
                    EcmClient.getInstance().removeObserver(this);
                    UserSession.clearSession();
                    callback.onSuccess(null);
                }
            });
            EcmClient.getInstance().logout();
        } else {
            EcmClient.getInstance().logout();
            clearSession();
            callback.onSuccess(null);
        }
        // This runs at once in both branches, so in the connected case the call manager
        // disconnects before the session is cleared.
        CallManager.getInstance().disconnect();
    }

    public static void saveLoginWithPassword(Result<UserLoginRes> result, String userPwd){
        UserLoginRes userLoginRes = result.getData();
        //保存IM和URL的token
        try {
            if(!TextUtils.isEmpty(userLoginRes.getImToken())) {
                // getImToken holds a JSON object whose imToken and urlToken fields are stored
                // under separate keys; malformed JSON removes both keys, while an empty value
                // leaves earlier tokens in place.
                JSONObject jso = new JSONObject(userLoginRes.getImToken());
                MmkvStore.putString("im_token", jso.optString("imToken"));
                MmkvStore.putString("url_token", jso.optString("urlToken"));
            }
        } catch (JSONException e) {
            MmkvStore.remove("im_token");
            MmkvStore.remove("url_token");
        }

        MmkvStore.putString("vms_token", result.getSessionId());

        // getExpiredIn is in seconds: 7200 gives now plus 7,200,000 ms, and the 1000L keeps the
        // product in long arithmetic.
        long expire_time = System.currentTimeMillis() + userLoginRes.getExpiredIn() * 1000L ;
        MmkvStore.putString("sp_token", userLoginRes.getAcessToken());
        MmkvStore.putLong("sp_expire_time", expire_time);

        currentUser = userLoginRes.getUser();
        MmkvStore.putParcelable("my_info", currentUser);

        //存在ANDROID终端则标记为已绑定ECM
        MmkvStore.putBoolean("ecm_binding", false);
        // The binding is reset first so a previous user's terminal isn't kept; the first terminal
        // whose name ends in ANDROID then sets ecm_binding and sp_ecm_terminal_name.
        MmkvStore.putString("sp_ecm_terminal_name", "");
        if (currentUser.getTerminals() != null) {
            for (Terminal terminal : currentUser.getTerminals()) {
                if (terminal.getName().endsWith("ANDROID")) {
                    MmkvStore.putBoolean("ecm_binding", true);
                    MmkvStore.putString("sp_ecm_terminal_name", terminal.getName());
                    break;
                }
            }
        }

        MmkvStore.putString("sp_auth_user", currentUser.getLoginId());
        MmkvStore.putString("sp_auth_pwd", userPwd);

        MmkvStore.putString("ulink_email", currentUser.getEmail());
        MmkvStore.putString("ulink_name", currentUser.getName());
        MmkvStore.putString("user_code", currentUser.getUserCode());
        MmkvStore.putString("sp_userid", currentUser.getId());
        MmkvStore.putString("sp_orgid", currentUser.getOrgId());
        MmkvStore.putString("orgnization_name", currentUser.getTenant() != null ? currentUser.getTenant().getName() : "");
        MmkvStore.putString("tenant_id", currentUser.getTenant() != null ? currentUser.getTenant().getId() : "");

        roles = currentUser.getFosungRoleList();
        // The list is rebuilt on every login as the union of every role's permissions, duplicates
        // included, or as the user's own permission list when there are no roles.
        permissions = new ArrayList<>();

        if (roles != null && !roles.isEmpty()) {
            for (FosungRole role : roles) {
                permissions.addAll(role.getPermissions());
            }
            // The first role is marked selected here; saveLoginResult does not do this.
            roles.get(0).setSelected(true);
        } else {
            permissions.addAll(currentUser.getPermissionList());
        }

        // LinkedHashSet drops duplicates but keeps first-seen order, so the stored copy can be
        // shorter than the in-memory list.
        MmkvStore.putStringSet("permissions", new LinkedHashSet<>(permissions));
    }

    /**
     *
     * @param result  登录结果
     */
    public static void saveLoginResult(Result<UserLoginRes> result) {

        // Follows the same steps as saveLoginWithPassword, minus the IM and URL tokens, vms_token,
        // the stored login id and password, and the role selection.
        UserLoginRes userLoginRes = result.getData();
        long expire_time = System.currentTimeMillis() + userLoginRes.getExpiredIn() * 1000L;

        MmkvStore.putString("sp_token", userLoginRes.getAcessToken());
        MmkvStore.putLong("sp_expire_time", expire_time);
        currentUser = userLoginRes.getUser();
        MmkvStore.putParcelable("my_info", currentUser);

        //存在ANDROID终端则标记为已绑定ECM
        MmkvStore.putBoolean("ecm_binding", false);
        MmkvStore.putString("sp_ecm_terminal_name", "");
        if (currentUser.getTerminals() != null) {
            for (Terminal terminal : currentUser.getTerminals()) {
                if (terminal.getName().endsWith("ANDROID")) {
                    MmkvStore.putBoolean("ecm_binding", true);
                    MmkvStore.putString("sp_ecm_terminal_name", terminal.getName());
                    break;
                }
            }
        }
        MmkvStore.putString("ulink_email", currentUser.getEmail());
        MmkvStore.putString("ulink_name", currentUser.getName());
        MmkvStore.putString("user_code", currentUser.getUserCode());
        MmkvStore.putString("sp_userid", currentUser.getId());
        MmkvStore.putString("sp_orgid", currentUser.getOrgId());
        MmkvStore.putString("orgnization_name", currentUser.getTenant() != null ? currentUser.getTenant().getName() : "");
        MmkvStore.putString("tenant_id", currentUser.getTenant() != null ? currentUser.getTenant().getId() : "");

        roles = currentUser.getFosungRoleList();
        permissions = new ArrayList<>();

        if (roles != null && !roles.isEmpty()) {
            for (FosungRole role : roles) {
                permissions.addAll(role.getPermissions());
            }
        } else {//如果角色为空，直接用user的权限
            permissions.addAll(currentUser.getPermissionList());
        }
        MmkvStore.putStringSet("permissions", new LinkedHashSet<>(permissions));
    }
}
