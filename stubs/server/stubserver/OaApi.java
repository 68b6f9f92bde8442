package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.result;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the OA server (/cop-system/...) the password login reaches after the VMS sign-in:
 * OA login (a token; 9001 = the password must be changed first), the workspace tab's token
 * check, its password rules, and the password change. Seeded from the seed's "oa" key. As in
 * VmsApi, passwords arrive encrypted for the app's server, so only a seeded login name and a sent password are checked.
 */
final class OaApi {
    /** UserPasswordLoginFragment: signed in, but the password must be changed first. */
    static final int MUST_CHANGE_PASSWORD = 9001;
    /** OAFragment: the token is not (or no longer) signed in. */
    static final int INVALID_TOKEN = 9000;

    private final State state;
    private final JsonObject seed;
    /** Login names that must change their password before they may use OA. */
    private final Set<String> mustChange = new HashSet<>();
    /** Tokens the OA login issued (the workspace page's "Authorization"). */
    private final Set<String> tokens = new HashSet<>();

    private OaApi(StubServer s) {
        state = s.state();
        seed = state.seed.getAsJsonObject("oa");
        for (JsonElement name : seed.getAsJsonArray("mustChangePassword")) mustChange.add(name.getAsString());
    }

    static void register(StubServer s) {
        OaApi api = new OaApi(s);
        s.route(null, "/cop-system/api/login", api::login);
        s.route(null, "/cop-system/api/islogin", api::isLogin);
        s.route(null, "/cop-system/pwdconfig/getConfig", r -> ok(api.seed.get("pwdconfig")));
        s.route(null, "/cop-system/resetPwd/editPassword", api::editPassword);
    }

    private JsonObject user(Req r, String name, String password) {
        JsonObject user = state.user("loginId", r.str(name));
        if (user == null || r.str(password).isEmpty()) throw new Fail(VmsApi.FAIL, "wrong user name or password");
        return user;
    }

    private synchronized Object login(Req r) {
        user(r, "loginname", "password");
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        if (mustChange.contains(r.str("loginname"))) return result(MUST_CHANGE_PASSWORD, "password must be changed", token);
        return result(0, "success", token);
    }

    /** OAFragment: 9000 tells it the token is no longer valid, so it signs in to OA again. */
    private synchronized Object isLogin(Req r) {
        String token = r.header("Authorization");
        return tokens.contains(token) ? ok(token) : result(INVALID_TOKEN, "token invalid", null);
    }

    private synchronized Object editPassword(Req r) {
        user(r, "loginName", "oldPassword");
        if (r.str("newPassword").isEmpty()) throw new Fail(VmsApi.FAIL, "new password missing");
        mustChange.remove(r.str("loginName"));
        return ok("");
    }
}
