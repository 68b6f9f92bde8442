package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the VMS user-account calls ({vms}/admin/...): a user's record (contact profile,
 * my info) and the password change, which need a valid token; and the files the app downloads
 * (update package, web page downloads) from /download/{name}, seeded under "files". A disabled
 * (deleted) account is marked "disabled" and its sign-in is refused. The user edits their own
 * phone and email; the terminal log zips the app uploads are kept in State.terminalLogs.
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
        // AccountModifyActivity: {id, mobilephone, email} of the signed-in user's own record.
        s.route(null, "/admin/api/v2/associated/updateUser", r -> {
            JsonObject u = vms.user(vms.auth(r));
            if (!u.get("id").getAsString().equals(r.str("id"))) throw new StubServer.Fail(VmsApi.FAIL, "not your account");
            u.addProperty("mobilephone", r.str("mobilephone"));
            u.addProperty("email", r.str("email"));
            return ok(null);
        });
        // MyInfoActivity's account deletion (?userId=): the app sends no token with it.
        s.route(null, "/admin/user/disableUser", r -> {
            JsonObject u = s.state().user("id", r.str("userId"));
            if (u == null) throw new StubServer.Fail(VmsApi.FAIL, "no user " + r.str("userId"));
            u.addProperty("disabled", true);
            return ok(null);
        });
        // The log zip, from the settings' log upload (sign and code as form fields) and from
        // MeetingService when the server asks for logs over IM (as headers); the app checks "result".
        s.route("POST", "/admin/ecm/terminalLog/upload", r -> {
            Map<String, String[]> parts = parts(r.body, r.header("Content-Type"));
            String[] file = parts.get("file");
            boolean signed = parts.containsKey("sign") && parts.containsKey("code") || r.header("sign") != null && r.header("code") != null;
            if (!signed || file == null || !file[1].startsWith("PK")) return Map.of("result", "FAIL", "message", signed ? "no log zip" : "not signed");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(file[0]);
            s.state().terminalLogs.put(name.find() ? name.group(1) : "log.zip", file[1].getBytes(StandardCharsets.ISO_8859_1));
            return Map.of("result", "SUCCESS");
        });
        s.route("GET", "/download/{name}", r -> {
            JsonElement file = s.state().seed.getAsJsonObject("files").get(r.vars.get("name"));
            if (file == null) throw new StubServer.Fail(404, VmsApi.FAIL, "no file " + r.vars.get("name"));
            return file.getAsString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The parts of a multipart/form-data body: field name -> {its headers, its content} (bytes as ISO-8859-1 text). */
    private static Map<String, String[]> parts(byte[] body, String contentType) {
        Map<String, String[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int head = at + boundary.length() + 2, start = text.indexOf("\r\n\r\n", head), next = text.indexOf("\r\n" + boundary, start);
            if (start < 0 || next < 0) break;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(head, start));
            if (name.find()) parts.put(name.group(1), new String[]{text.substring(head, start), text.substring(start + 4, next)});
            at = next + 2;
        }
        return parts;
    }
}
