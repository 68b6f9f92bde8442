package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the VMS user-account calls ({vms}/admin/...): a user's record (contact profile,
 * my info) and the password change, which need a valid token; and the files the app downloads
 * (update package, web page downloads) from /download/{name}, seeded under "files". A disabled
 * (deleted) account is marked "disabled" and its sign-in is refused.
 */
final class AccountApi {

    static void register(StubServer s) {
        VmsApi vms = new VmsApi(s);
        ContactsApi contacts = new ContactsApi(vms, s.state().seed);
        s.route(null, "/admin/api/v2/associated/getUser/{id}", r -> {
            vms.auth(r);
            JsonObject u = s.state().user(r.vars.get("id"));
            if (u == null) throw new StubServer.Fail(VmsApi.FAIL, "no user " + r.vars.get("id"));
            return ok(contacts.row(u));
        });
        // {login_id, password, new_password}: the passwords arrive encrypted (CryptoConfig) and
        // cannot be read here, so the change is checked on its owner and on both being sent.
        s.route(null, "/admin/api/v2/auth/resetPassword", r -> {
            JsonObject u = vms.user(vms.auth(r));
            if (!u.get("loginId").getAsString().equals(r.str("login_id"))) throw new StubServer.Fail(VmsApi.FAIL, "not your account");
            if (r.str("password").isEmpty() || r.str("new_password").isEmpty()) throw new StubServer.Fail(VmsApi.FAIL, "password missing");
            return ok(null);
        });
        // MyInfoActivity's account deletion (?userId=): the app sends no token with it.
        s.route(null, "/admin/user/disableUser", r -> {
            JsonObject u = s.state().user("id", r.str("userId"));
            if (u == null) throw new StubServer.Fail(VmsApi.FAIL, "no user " + r.str("userId"));
            u.addProperty("disabled", true);
            return ok(null);
        });
        s.route("GET", "/download/{name}", r -> {
            JsonElement file = s.state().seed.getAsJsonObject("files").get(r.vars.get("name"));
            if (file == null) throw new StubServer.Fail(404, VmsApi.FAIL, "no file " + r.vars.get("name"));
            return file.getAsString().getBytes(StandardCharsets.UTF_8);
        });
    }
}
