/*
 * Gathers the app's shared string keys and small int identifiers in one place, so every use of a
 * value can name it through the same constant. Most entries are String constants whose text is the
 * actual key, and only that text matters to whatever stores or reads under it. Renaming a constant
 * is harmless, but changing its value makes anything stored or sent under the old text
 * unreachable. The ints near the end are notification ids, and the last two strings are
 * notification channel ids.
 */
package com.alvoria.phone.model;

/**
 * 常量
 */
public class Constant {
    public static final int CODE_PERMISSION_AV = 0;

    public static final String SP_AUTH_USER = "sp_auth_user";
    public static final String SP_AUTH_PWD = "sp_auth_pwd";
    public static final String SP_DEBUG = "sp_debug";
    public static final String SP_ORGID = "sp_orgid";
    public static final String SP_VMS_HOST = "sp_vms_host";
    public static final String SP_VMS_PORT = "sp_vms_port";

    /**
     * Unlike the other keys, this value and the next end with an underscore, so they read as
     * prefixes to which something else is appended rather than as complete keys.
     */
    public static final String SP_LIVE_TOKEN = "live_token_";
    public static final String SP_LIVE_TMP_USERID = "live_tmp_user_id_";
    /**
     * This value has no trailing underscore, so it is a complete key and not a prefix like the two
     * above.
     */
    public static final String SP_LIVE_TMP_USERNAME = "live_tmp_user_name";
    public static final String SP_VIDEO_DEFAULT = "sp_video_default";
    public static final String SP_AUDIO_DEFAULT = "sp_audio_default";
    public static final String SP_STUN_SERVER = "sp_stun_server";
    public static final String SP_TURN_SERVER = "sp_turn_server";

    public static final String SP_ECM_NODE_HOST = "sp_ecm_node_host";
    public static final String SP_EMCU_URL = "sp_emcu_url";
    public static final String SP_EMCU_AUTH = "sp_emcu_auth";

    public static final String SP_ECM_NAME = "sp_ecm_name";
    public static final String SP_ECM_NUMBER = "sp_ecm_number";
    public static final String SP_ECM_TERMINAL_NAME = "sp_ecm_terminal_name";

    public static final String SP_EXPIRE_TIME = "sp_expire_time";

    public static final String SP_USERNAME_INPUT_HINTS = "username_input_hints";

    public static final String ULINK_ROOMID = "ulink_roomid";
    public static final String ULINK_MEETING_NUMBER = "ulink_meeting_number";
    /**
     * The value is matched character for character, so keep it exactly as written even where it
     * differs from the constant's name.
     */
    public static final String ULINK_MEETING_PASSWORD = "ulink_meeting_passowrd";
    public static final String ULINK_MEETING_PASSWORD_UNENCRYPT = "ulink_meeting_passowrd_unencrypt";
    public static final String ULINK_NAME = "ulink_name";
    public static final String ULINK_EMAIL = "ulink_email";
    /**
     * These two drop the ulink_ prefix that most neighbouring values carry. They are also
     * different strings from SP_EMCU_URL and SP_EMCU_AUTH above (sp_emcu_url, sp_emcu_auth), so
     * they refer to separate entries.
     */
    public static final String ULINK_EMCU_URL = "emcu_url";
    public static final String ULINK_EMCU_AUTH = "emcu_auth";
    public static final String ULINK_SIP = "ulink_sip";
    public static final String ULINK_OA = "oa_server";
    public static final String ULINK_OA_API = "oa_api_server";
    public static final String ULINK_REPLAY_CONTROLL_ENABLE = "replay_controll_enable";

    public static final String AGREE_AGREEMENT = "agree_agreement";
    public static final String APP_STATE_SHOW_CONFIG = "app_state_show_config";
    public static final String SHOW_HEADER_BAR = "show_header_bar";
    public static final String SP_LANGUAGE = "sp_language";
    public static final String SP_COUNTRY = "sp_country";
    public static final String SP_USERID = "sp_userid";
    public static final String SP_TOKEN = "sp_token";
    public static final String SP_PWD_LEN = "pwd_length";
    public static final String IM_API_SERVER = "im_api_server";
    public static final String IM_TOKEN = "im_token";
    /**
     * Several values here do not mirror their constant names, such as tenant_id without the sp_
     * prefix and orgnization_name for SP_TENANT_NAME, so a search by name will not turn up the raw
     * strings.
     */
    public static final String SP_TENANT_ID = "tenant_id";
    public static final String SP_TENANT_NAME = "orgnization_name";
    public static final String VMS_TOKEN = "vms_token";
    public static final String USER_CODE = "user_code";
    public static final String USER_STATUS = "user_status";
    public static final String URL_TOKEN = "url_token";
    public static final String DEVICE_ID = "device_id";
    public static final String WATERMARK_CONFIG = "watermark_config";

    public static final String ULINK_EXTRA = "extra";
    public static final String ULINK_JOIN_URL = "ulink_join_url";
    public static final String ULINK_CONFID = "ulink_confid";

    public static final String COME_FROM_ROOM = "come_from_room";
    public static final String COME_FROM_WAITING_ROOM = "come_from_waiting_room";

    //uLink相关
    public static final String ULINK_AUTO_JOIN_MEETING = "auto_join_meeting";
    /**
     * Unlike the snake-case keys, this value is a dotted, package-style string, which is the form
     * Android uses for custom intent actions.
     */
    public static final String ACTION_JOIN_MEETING = "com.mideto.ulink.action.JOIN_MEETING";
    public static final String TEMPORARY_JOIN_MEETING = "temporary_join_meeting";

    //通话相关
    public static final String CALL_ID = "call_id";
    public static final String CALL_OUTGOING = "call_outgoing";
    public static final String CALL_SIP_CONF_INFO = "sip_conf_info";
    public static final String CALL_GATEWAY = "gateway";
    public static final String CALL_REMOTE_URI = "remote_uri";
    public static final String CALL_LOCAL_URI = "local_uri";
    public static final String CALL_CALLER_NAME = "caller_name";
    public static final String CALL_LOCAL_NAME = "local_name";
    public static final String CALL_CALLED_NAME = "called_name";
    public static final String CALL_INCOMMING = "call_incomming";
    public static final String CALL_VIDEO_CALL = "call_video_call";
    public static final String CALL_DIRECTION = "call_direction";

    public static final String CONF_ID = "conf_id";
    public static final String CONF_TALK_ENABLE = "conference_talk_enable";
    public static final String CONF_TALK_LEN = "conference_talk_length";
    public static final String CONF_PARTICIPANTS = "conference_participants";
    public static final String CONF_MESSAGES = "conference_messages";

    public static final String IS_ORGANIZER = "is_organizer";
    public static final String IS_HOST = "is_host";
    public static final String PERMISSIONS = "permissions";
    public static final String PARTICIPANT_ID = "participant_id";

    /**
     * Written in camel case, unlike nearly all other keys here, so it must be matched with that
     * exact capitalisation.
     */
    public static final String ULINK_CONF_INFO = "ConfInfo";

    public static final String EXTRA_TYPE = "content_type";
    public static final String EXTRA_ROOM_SELECTED = "room_selected";
    public static final String EXTRA_USERS_SELECTED = "users_selected";
    public static final String EXTRA_ACCOUNT_TYPE = "account_type";
    public static final String EXTRA_ACCOUNT_SELECTED = "account_selected";
    public static final String EXTRA_IPT_CALL = "ipt_call";

    public static final String URL = "url";
    public static final String MY_INFO = "my_info";//登陆用户信息

    public static final String PHONE_NUMBER = "phone_number";

    public static final String LIVING_URL = "living_url";// 直播URL
    public static final String AUTO_CLOUD_ROOM = "auto_cloud_room";
    public static final String OPEN_SCANNER = "open_scanner";
    public static final String PREVIEW_MIRROR = "preview_mirror";


    /**
     * Android replaces a posted notification that has the same id, so these four values, 1 to 4,
     * must stay distinct from each other and from any other id the app posts.
     */
    public static final int NOTIFICATION_ID_CONFERENCE_STARTED = 1;
    public static final int NOTIFICATION_ID_CONFERENCE = 2;
    public static final int NOTIFICATION_ID_LIVE = 3;
    public static final int NOTIFICATION_ID_SERVICE = 4;

    public static final String ULINK_LOCATION = "user_location";

    public static final String LIVE_SATISFACTION_ID = "satisfaction_id";

    public static final String CM_USER_URI = "cm_user_uri";
    public static final String CM_ROOM_NAME = "cm_room_name";
    public static final String CM_USER_NAME = "cm_user_name";

    public static final String ULINK_LIVE_INFO = "live_info";
    public static final String ULINK_LIVE_USER = "ulink_live_user";
    public static final String RELAY_TASK_TYPE = "relay_task_type";
    public static final String RELAY_TASK_DATA = "relay_task_data";

    public static final String RELAY_TASK_JOIN_LIVE = "join_live";
    public static final String RELAY_TASK_JOIN_MEETING = "join_meeting";
    public static final String RELAY_TASK_SIGN_IN = "sign_in";
    public static final String REGISTER_USER = "register_user";
    public static final String CHECK_UPDATE = "check_update";

    public static final String ACTION_WX_LOGIN="weixin_login";
    public static final String ULINK_MESSAGE = "message";
    /**
     * HTTP_HEADER holds the standard Authorization header name, while IM_HTTP_HEADER names a
     * custom header, vmstoken.
     */
    public static final String HTTP_HEADER = "Authorization";
    public static final String IM_HTTP_HEADER = "vmstoken";

    public static final String SP_OA_TOEKN = "oa_token";//OA应用服务器token

    public static final String SFU_MODE = "sfu_mode";
    public static final String DO_USER_AGREEMENT = "do_user_agreement";
    public static final String DO_DEVICE_AGREEMENT = "do_device_agreement";
    public static final String AGREEMENT_IDS = "agreement_ids";
    public static final String P2P_TYPE = "p2p_type";
    public static final String DEFAULT_AUDIO_SOURCE = "default_audio_source";
    public static final String SP_ECM_ISP = "isp_name";
    public static final String SP_ECM_BINDING = "ecm_binding";
    public static final String NEED_MAIN_WATERMARK = "need_main_watermark";
    public static final String NEED_SLIDE_WATERMARK = "need_slide_watermark";
    public static final String SP_ENABLE_USERNAME_WATERMARK="sp_enable_username_watermark";


    /**
     * On Android 8.0 and later a notification channel is identified by its id once created, so
     * changing either value creates a separate channel instead of renaming the existing one.
     */
    public static final String NOTIFICATION_CHANNEL_ID_MEDIA_CONTROL="MediaControl";
    public static final String NOTIFICATION_CHANNEL_ID_FOREGROUND_SERVICE = "ForegroundService";

}
