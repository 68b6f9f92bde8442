package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the VMS admin REST API ({vms}/admin/...) and the ECM terminal register: start-up
 * (ISP and crypto type, server time, versions, agreements), sign-in (every login type the app
 * sends, SMS codes, WeChat binding, token refresh) and the home screen's dictionaries and menu
 * permissions. Answers use the app's Result envelope {code, message, data}: code 0 is success,
 * 1000 an unknown token and 1002 an expired one (what AuthExpiryInterceptor and MeetingService
 * react to); the ECM answers (getISP, register) carry "100" for success as EcmClient reads them.
 * The sign/nonce headers (SignInterceptor) are not checked: sign is encrypted like the password.
 */
final class VmsApi {

    static final int FAIL = -1;
    static final int TOKEN_INVALID = 1000;
    static final int TOKEN_EXPIRED = 1002;
    /** LoginActivity: a WeChat login whose account is not bound yet; data = the WeChat id. */
    static final int WX_UNBOUND = 8107;

    private final StubServer server;
    private final State state;

    VmsApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(StubServer s) {
        VmsApi api = new VmsApi(s);
        JsonObject seed = s.state().seed;
        s.route(null, "/admin/ecm/getISP", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", "100");
            m.put("ispName", seed.get("isp").getAsString());
            m.put("encryptionType", seed.get("encryptionType").getAsString());
            return m;
        });
        s.route(null, "/admin/api/v2/auth/getSysTime", r -> ok(System.currentTimeMillis()));
        s.route(null, "/admin/ecm/versionAll", api::versions);
        s.route(null, "/admin/ecm/getUnDoAgreement", r -> ok(api.agreements(r, false)));
        s.route(null, "/admin/ecm/getDoneAgreement", r -> ok(api.agreements(r, true)));
        s.route(null, "/admin/ecm/promiseAgreement", api::promise);
        s.route(null, "/admin/ecm/oa", r -> {
            // "api;web" addresses of the OA server; empty = none, and the app skips the OA sign-in.
            Map<String, Object> m = result(0, "success", null);
            m.put("domain", seed.get("oaDomain").getAsString());
            return m;
        });
        s.route(null, "/admin/api/auth/login", api::login);
        s.route(null, "/admin/api/auth/getLoginPhoneCheckCode", api::sendCode);
        s.route(null, "/admin/api/auth/getBindPhoneCheckCode", api::sendCode);
        s.route(null, "/admin/api/auth/WXBind", api::wxBind);
        s.route(null, "/admin/api/v2/auth/refreshToken", r -> api.loginResult(api.user(api.auth(r)), false));
        s.route(null, "/admin/ecm/register", api::registerTerminal);
        s.route(null, "/admin/api/v2/associated/getTempImToken", r ->
                ok("{\"imToken\":\"" + s.state().newImToken("terminal:" + r.str("terminalName")) + "\"}"));
        s.route(null, "/admin/dict/getDictName/{type}/{dkey}", r ->
                result(0, api.dictValue(r.vars.get("type"), r.vars.get("dkey")), null));
        s.route(null, "/admin/api/v2/dict/getDictionary", api::dictionary);
        s.route(null, "/admin/api/v2/auth/getUserPermission", api::menuPermissions);
        s.route(null, "/admin/api/v2/conference/getConfTypes", api::confTypes);
        // The tenant licence is never granted here.
        s.route(null, "/admin/api/v2/conference/getTenantLicense/{tenantId}", r ->
                result(FAIL, "no licence for this tenant", null));
    }

    // ---- sessions ----

    /** The session of the Authorization token; 1000 for an unknown token, 1002 for an expired one. */
    State.Session auth(Req r) {
        State.Session s = state.session(r.header("Authorization"));
        if (s == null) throw new Fail(TOKEN_INVALID, "login invalid, please sign in again");
        if (s.expiresAt <= System.currentTimeMillis()) throw new Fail(TOKEN_EXPIRED, "login expired, please sign in again");
        return s;
    }

    JsonObject user(State.Session s) {
        return state.user("id", s.userId);
    }

    /** Result<UserLoginRes> for a new session of the user; sessionId (the app's vms_token) if asked. */
    Map<String, Object> loginResult(JsonObject user, boolean needSession) {
        String userId = State.id(user);
        State.Session session = state.newSession(userId);
        JsonObject im = new JsonObject();
        im.addProperty("imToken", state.newImToken(userId));
        im.addProperty("urlToken", UUID.randomUUID().toString());
        JsonObject out = user.deepCopy();
        out.remove("social");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("expiredIn", (session.expiresAt - System.currentTimeMillis()) / 1000);
        data.put("acessToken", session.token);
        data.put("imToken", im.toString());
        data.put("user", out);
        Map<String, Object> res = ok(data);
        res.put("sessionId", needSession ? UUID.randomUUID().toString() : null);
        return res;
    }

    // ---- sign-in ----

    private Object login(Req r) {
        JsonObject user;
        String type = r.str("loginType");
        switch (type) {
            case "5": // user name and password
                // The app sends CryptoConfig.encrypt(password): SM2 under the app's public key
                // (SmCrypto), or DefaultCrypto. With no private key nothing here can read it, so the
                // check is on what can be compared: a seeded login id and a password that is sent.
                user = state.user("loginId", r.str("userName"));
                if (user == null || r.str("password").isEmpty()) throw new Fail(FAIL, "wrong user name or password");
                break;
            case "1": // phone and SMS code
                user = state.user("mobilephone", r.str("phone"));
                if (user == null || !state.useSmsCode(r.str("phone"), r.str("checkCode"))) {
                    throw new Fail(FAIL, "wrong phone number or check code");
                }
                break;
            case "2": // SSO
                user = social("mideto", r.str("midetoSSOCode"));
                break;
            case "4": // WeChat: an unbound account goes to the bind screen with its id
                user = social("wx", r.str("wxSSOCode"));
                if (user == null) return result(WX_UNBOUND, "WeChat account not bound", r.str("wxSSOCode"));
                break;
            case "6": // WeCom
                user = social("qywx", r.str("qywxSSOCode"));
                break;
            case "7": // temporary sign-in from a link: the user's id and the linking system's token
                user = state.user("id", r.str("uuid"));
                if (r.str("ssoToken").isEmpty()) user = null;
                break;
            default:
                throw new Fail(FAIL, "unsupported login type " + type);
        }
        if (user == null || user.has("disabled")) throw new Fail(FAIL, "sign-in refused");
        return loginResult(user, !"false".equals(r.str("needSession")));
    }

    /**
     * Social sign-in stand-in: the code the app gets from WeChat, WeCom or the SSO page is taken as
     * that account's id, and the seed (users[].social) or a WXBind call binds ids to users.
     */
    private JsonObject social(String kind, String code) {
        String userId = state.socialUser(kind, code);
        return userId == null ? null : state.user("id", userId);
    }

    private Object sendCode(Req r) {
        if (state.user("mobilephone", r.str("phone")) == null) throw new Fail(FAIL, "phone number not registered");
        state.sendSmsCode(r.str("prefix"), r.str("phone"));
        return ok(null);
    }

    private Object wxBind(Req r) {
        JsonObject user = state.user("mobilephone", r.str("phone"));
        if (user == null || r.str("id").isEmpty() || !state.useSmsCode(r.str("phone"), r.str("checkCode"))) {
            throw new Fail(FAIL, "wrong phone number or check code");
        }
        state.bindSocial("wx", r.str("id"), State.id(user));
        return loginResult(user, true);
    }

    // ---- ECM terminal register ----

    /**
     * The terminal name arrives encrypted (CryptoConfig), so the terminal is found from userId (login
     * id or id): the user's ANDROID terminal, else a temporary "<number>-androidtemp" one. No userId
     * registers an anonymous temporary terminal; an unknown one is refused.
     */
    private Object registerTerminal(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        String userId = r.str("userId");
        JsonObject user = userId.isEmpty() ? null : state.user(userId);
        if (!userId.isEmpty() && user == null) {
            m.put("result", "104");
            m.put("msg", "unknown user " + userId);
            return m;
        }
        JsonObject info = null;
        if (user != null && user.has("terminals")) {
            for (JsonElement t : user.getAsJsonArray("terminals")) {
                String name = t.getAsJsonObject().get("name").getAsString();
                if (name.endsWith("ANDROID")) {
                    info = new JsonObject();
                    info.addProperty("terminalName", name);
                    info.addProperty("number", t.getAsJsonObject().get("callnumber").getAsString());
                    break;
                }
            }
        }
        synchronized (state) {
            // A user without an ANDROID terminal keeps the temporary one it got before.
            for (JsonObject t : state.terminals.values()) {
                if (info == null && user != null && t.get("userId").getAsString().equals(State.id(user))
                        && t.get("terminalName").getAsString().endsWith("-androidtemp")) {
                    info = t;
                }
            }
            if (info == null) {
                String number = String.valueOf(9000 + state.terminals.size() + 1);
                info = new JsonObject();
                info.addProperty("terminalName", number + "-androidtemp");
                info.addProperty("number", number);
            }
            info.addProperty("displayName", user != null ? user.get("name").getAsString() : info.get("number").getAsString());
            info.addProperty("ispName", r.str("isp"));
            info.addProperty("userId", user != null ? State.id(user) : "");
            state.terminals.put(info.get("terminalName").getAsString(), info);
        }
        JsonObject seed = state.seed;
        m.put("result", "100");
        m.put("msg", "success");
        m.put("cm_name", seed.get("cmName").getAsString());
        m.put("ecm_info", Map.of("domain", server.url()));
        if (seed.has("emcu")) {
            JsonObject emcu = seed.getAsJsonObject("emcu").deepCopy();
            emcu.addProperty("domain", server.url());
            m.put("emcu_info", emcu);
        }
        m.put("im_url", server.url());
        m.put("vms_url", server.url());
        m.put("terminal_info", info);
        m.put("iceList", seed.get("iceList"));
        return m;
    }

    // ---- versions and agreements ----

    private Object versions(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement v : state.seed.getAsJsonArray("versions")) {
            if (!v.getAsJsonObject().get("type").getAsString().equalsIgnoreCase(r.str("type"))) continue;
            JsonObject o = v.getAsJsonObject().deepCopy();
            // A download path of this server ("/...") is handed out as a full URL.
            if (o.get("download").getAsString().startsWith("/")) o.addProperty("download", server.url() + o.get("download").getAsString());
            list.add(o);
        }
        // Newest first: the app reads the first entry.
        list.sort(Comparator.comparingLong((JsonObject v) -> v.get("code").getAsLong()).reversed());
        return ok(list);
    }

    /** The active agreements that this device (and user, if given) has promised, or not yet. */
    private List<JsonElement> agreements(Req r, boolean done) {
        List<JsonElement> list = new ArrayList<>();
        synchronized (state) {
            Set<Integer> promised = state.promised(r.str("deviceString"), r.str("userId"));
            for (JsonElement a : state.seed.getAsJsonArray("agreements")) {
                JsonObject o = a.getAsJsonObject();
                if (o.get("isActive").getAsInt() == 1 && promised.contains(o.get("id").getAsInt()) == done) list.add(o);
            }
        }
        return list;
    }

    private Object promise(Req r) {
        JsonElement ids = r.params.get("promiseIds");
        if (ids == null || !ids.isJsonArray()) throw new Fail(FAIL, "promiseIds missing");
        synchronized (state) {
            for (JsonElement id : ids.getAsJsonArray()) state.promised(r.str("deviceString"), r.str("userId")).add(id.getAsInt());
        }
        return ok(null);
    }

    // ---- dictionaries and permissions ----

    private JsonObject dict(String type) {
        JsonObject d = state.seed.getAsJsonObject("dictionaries").getAsJsonObject(type);
        if (d == null) throw new Fail(FAIL, "no dictionary " + type);
        return d;
    }

    String dictValue(String type, String key) {
        JsonElement v = dict(type).get(key);
        if (v == null) throw new Fail(FAIL, "no dictionary entry " + type + "/" + key);
        return v.getAsString();
    }

    private static Map<String, Object> entry(String type, String key, String value) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", type);
        e.put("key", key);
        e.put("value", value);
        return e;
    }

    /** {type, dkey}: one entry {type, key, value}; an empty dkey gives all entries of the type. */
    private Object dictionary(Req r) {
        auth(r);
        String type = r.str("type"), key = r.str("dkey");
        if (!key.isEmpty()) return ok(entry(type, key, dictValue(type, key)));
        List<Object> all = new ArrayList<>();
        dict(type).entrySet().forEach(e -> all.add(entry(type, e.getKey(), e.getValue().getAsString())));
        return ok(all);
    }

    /** The signed-in user's permissions as MenuPermission records. */
    private Object menuPermissions(Req r) {
        JsonArray perms = user(auth(r)).getAsJsonArray("permissionList");
        List<Object> list = new ArrayList<>();
        for (int i = 0; perms != null && i < perms.size(); i++) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", String.valueOf(i + 1));
            p.put("name", perms.get(i).getAsString());
            p.put("permission", perms.get(i).getAsString());
            p.put("isactive", "1");
            p.put("sort", String.valueOf(i));
            list.add(p);
        }
        return ok(list);
    }

    /** Conference types {dkey, dvalue} from the CONFTYPE dictionary. */
    private Object confTypes(Req r) {
        auth(r);
        List<Object> list = new ArrayList<>();
        dict("CONFTYPE").entrySet().forEach(e -> list.add(Map.of("dkey", e.getKey(), "dvalue", e.getValue().getAsString())));
        return ok(list);
    }
}
