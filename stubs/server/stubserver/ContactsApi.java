package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the VMS address book ({vms}/admin/api/v2/associated/...): the organization tree of
 * the seed ("orgs": id, name, parentId; "" = the root) and its users (users[].orgId), as the
 * contact list, contact search and the participant selectors (by name, org or phone number) read
 * them. Needs a valid token.
 */
final class ContactsApi {

    private final VmsApi vms;
    private final JsonObject seed;
    private final JsonArray orgs;

    ContactsApi(VmsApi vms, JsonObject seed) {
        this.vms = vms;
        this.seed = seed;
        this.orgs = seed.getAsJsonArray("orgs");
    }

    static void register(StubServer s) {
        VmsApi vms = new VmsApi(s);
        ContactsApi api = new ContactsApi(vms, s.state().seed);
        s.route(null, "/admin/api/v2/associated/getRootOrg", r -> {
            vms.auth(r);
            return ok(api.org(api.find("")));
        });
        s.route(null, "/admin/api/v2/associated/getOrgByQuery", api::children);
        s.route(null, "/admin/api/v2/associated/getUserByQuery", api::users);
        // {telephone} (+86/0086 and spaces allowed before it): the user of that mobile number, else data null.
        s.route(null, "/admin/api/v2/associated/queryUserByTelephone", r -> {
            vms.auth(r);
            JsonObject u = s.state().user("mobilephone", r.str("telephone").replaceFirst("^(\\+86|0086)?\\s*", ""));
            return ok(u == null ? null : api.row(u));
        });
    }

    /** The root org for parentId "", else the org of that id. */
    private JsonObject find(String id) {
        for (JsonElement e : orgs) {
            JsonObject o = e.getAsJsonObject();
            if (id.isEmpty() ? o.get("parentId").getAsString().isEmpty() : o.get("id").getAsString().equals(id)) return o;
        }
        throw new StubServer.Fail(VmsApi.FAIL, "no organization " + id);
    }

    private List<JsonObject> childrenOf(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : orgs) {
            if (e.getAsJsonObject().get("parentId").getAsString().equals(id)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** An Organization record: path = the orgs from the root down to this one. */
    private Map<String, Object> org(JsonObject o) {
        List<Object> path = new ArrayList<>();
        for (JsonObject p = o; ; p = find(p.get("parentId").getAsString())) {
            path.add(0, Map.of("id", p.get("id").getAsString(), "orgName", p.get("name").getAsString(), "isAddressBook", "1"));
            if (p.get("parentId").getAsString().isEmpty()) break;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.get("id").getAsString());
        m.put("name", o.get("name").getAsString());
        m.put("parentId", o.get("parentId").getAsString());
        m.put("isActive", "1");
        m.put("root", o.get("parentId").getAsString().isEmpty());
        m.put("leafNode", childrenOf(o.get("id").getAsString()).isEmpty());
        m.put("path", path);
        return m;
    }

    /** {nodeId}: the orgs right below it. */
    private Object children(StubServer.Req r) {
        vms.auth(r);
        List<Object> list = new ArrayList<>();
        for (JsonObject o : childrenOf(find(r.str("nodeId")).get("id").getAsString())) list.add(org(o));
        return ok(list);
    }

    private boolean under(String orgId, String ancestor) {
        for (String id = orgId; !id.isEmpty(); id = find(id).get("parentId").getAsString()) {
            if (id.equals(ancestor)) return true;
        }
        return false;
    }

    /** A User record: the seeded user with its organization {id, name, path}. */
    JsonObject row(JsonObject u) {
        String at = u.get("orgId").getAsString();
        JsonObject row = u.deepCopy();
        row.remove("social");
        JsonObject org = new JsonObject();
        org.addProperty("id", at);
        org.addProperty("name", u.get("orgName").getAsString());
        org.addProperty("path", StubServer.GSON.toJson(org(find(at)).get("path"))); // a user's org path is JSON text
        row.add("organization", org);
        return row;
    }

    /** {orgId, name, isShowChildUser, page, rows}: one page of the matching users. */
    private Object users(StubServer.Req r) {
        vms.auth(r);
        String orgId = r.str("orgId"), name = r.str("name");
        boolean children = "1".equals(r.str("isShowChildUser")) || !name.isEmpty();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String at = u.get("orgId").getAsString();
            boolean inOrg = orgId.isEmpty() || at.equals(orgId) || children && under(at, orgId);
            if (inOrg && u.get("name").getAsString().toLowerCase().contains(name.toLowerCase())) found.add(row(u));
        }
        int page = Math.max(1, r.params.has("page") ? r.params.get("page").getAsInt() : 1);
        int rows = r.params.has("rows") ? r.params.get("rows").getAsInt() : found.size();
        int from = Math.min(found.size(), (page - 1) * rows);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", found.size());
        m.put("maxResults", rows);
        m.put("currentPage", page);
        m.put("rows", found.subList(from, Math.min(found.size(), from + rows)));
        m.put("record", ((List<?>) m.get("rows")).size());
        return ok(m);
    }
}
