package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the VMS conference routes the meeting screens use (JOBS.md group B): booking
 * templates and their options by meeting type, the tenant, the booking user, booking a conference,
 * reading it back (by id or number, or a user's list by status and day), editing it (before or
 * after its start), starting it now and cancelling or closing it, each of these pushed ("conf") to
 * its booker, its invited users and its subscribers over IM; its join link (which the join screen
 * opens) and invitation, its password check, a periodic series' conferences (by "periodicId"),
 * and the rooms and meeting accounts to pick with their busy times (the conferences that hold
 * them). Booked conferences live in memory beside the seed's "conferences" (a seeded one starts
 * "startsInMinutes" after this server starts and lasts "minutes"); templates, options, tenants,
 * rooms, accounts and the invitation's dial-in text come from the seed's "meetings" key.
 */
final class MeetingApi {

    private final StubServer server;
    private final JsonObject seed;
    private final State state;
    /** Conference id -> conference (ConfInfo fields). */
    private final Map<String, JsonObject> conferences = new LinkedHashMap<>();
    private int next;

    private MeetingApi(StubServer s) {
        this.server = s;
        this.state = s.state();
        this.seed = state.seed.getAsJsonObject("meetings");
        next = seed.get("firstConfNum").getAsInt();
        long now = System.currentTimeMillis();
        for (JsonElement e : state.seed.getAsJsonArray("conferences")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("startsInMinutes")) {
                c.addProperty("startTime", now + c.get("startsInMinutes").getAsLong() * 60_000);
                c.addProperty("endTime", c.get("startTime").getAsLong() + c.get("minutes").getAsLong() * 60_000);
            }
            conferences.put(c.get("id").getAsString(), c);
        }
    }

    static void register(StubServer s) {
        MeetingApi api = new MeetingApi(s);
        s.route("GET", "/admin/api/v2/associated/getConfParamByType/{type}", r -> api.byType(r, "templates"));
        s.route("GET", "/admin/api/v2/conference/listConfparamitemsType/{type}", r -> api.byType(r, "configOptions"));
        s.route("GET", "/admin/api/v2/associated/getTenant/{id}", r -> {
            api.user(r);
            JsonElement t = api.seed.getAsJsonObject("tenants").get(r.vars.get("id"));
            if (t == null) throw new Fail(VmsApi.FAIL, "no such tenant");
            return ok(t);
        });
        s.route("POST", "/admin/api/v2/conference", api::book);
        // By id or by conference number (the join screen sends the number typed in); none = data null,
        // which the join screen reads as a number to call.
        s.route("GET", "/admin/api/v2/conference/getConferenceInfo/{id}", r -> ok(api.conference(r.vars.get("id"))));
        s.route("POST", "/admin/api/v2/conference/getConferenceInfo", api::list);
        s.route("GET", "/admin/api/v2/control/{id}/startNow", r -> {
            JsonObject c = api.own(r, r.vars.get("id"));
            synchronized (api) {
                if (c.get("status").getAsInt() != 0) throw new Fail(VmsApi.FAIL, "the conference is not waiting to start");
                c.addProperty("status", 1);
                c.addProperty("lifecycle", 1);
                c.addProperty("realStartTime", System.currentTimeMillis());
            }
            api.changed(c);
            return ok(null);
        });
        // Cancels conferences not started (status 2) and closes running ones (status 10).
        s.route("DELETE", "/admin/api/v2/conference", r -> {
            for (JsonElement id : r.params.getAsJsonArray("id")) {
                JsonObject c = api.own(r, id.getAsString());
                synchronized (api) {
                    boolean running = c.get("status").getAsInt() == 1;
                    c.addProperty("status", running ? 10 : 2);
                    c.addProperty("lifecycle", running ? 10 : 2);
                    if (running) c.addProperty("realEndTime", System.currentTimeMillis());
                }
                api.changed(c);
            }
            return ok(null);
        });
        // An edit before the start: {id, baseInfo (the booking's fields), participants}.
        s.route("PUT", "/admin/api/v2/conference", r -> {
            JsonObject c = api.own(r, r.str("id"));
            synchronized (api) {
                if (c.get("status").getAsInt() != 0) throw new Fail(VmsApi.FAIL, "the conference has started");
                JsonObject base = r.params.getAsJsonObject("baseInfo");
                base.entrySet().forEach(e -> r.params.add(e.getKey(), e.getValue()));
                api.fill(c, r);
                c.add("startTime", base.get("startTime"));
                c.add("endTime", base.get("endTime"));
            }
            api.changed(c);
            return ok(null);
        });
        // Edits of a started conference: {desc, endTime, password} (cloud) or the given ones of
        // {description, endTime, password}.
        s.route("POST", "/admin/api/v2/conference/saveConferenceInfo/{id}", r -> api.set(r, "desc"));
        s.route("POST", "/admin/api/v2/conference/setConferenceInfo/{id}", r -> api.set(r, "description"));
        // The join screen's check of a typed password (as MD5); 9000 = wrong. Needs no sign-in.
        s.route("GET", "/admin/api/v2/conference/checkPwd/{id}/{pwd}", r -> {
            JsonObject c = api.conference(r.vars.get("id"));
            if (c == null) throw new Fail(VmsApi.FAIL, "no such conference");
            String pin = c.has("pin") ? c.get("pin").getAsString() : "";
            if (!pin.isEmpty() && !md5(pin).equals(r.vars.get("pwd"))) throw new Fail(9000, "会议密码错误");
            return ok(null);
        });
        s.route("GET", "/admin/conf/getPeriodicConf/{id}/{n}", r -> {
            JsonArray list = new JsonArray();
            synchronized (api) {
                for (JsonObject c : api.conferences.values()) {
                    if (c.has("periodicId") && c.get("periodicId").getAsString().equals(r.vars.get("id"))) list.add(api.linked(c));
                }
            }
            return ok(list);
        });
        s.route("GET", "/admin/api/v2/control/getConfInvite/{id}", r -> {
            JsonObject c = api.conference(r.vars.get("id"));
            if (c == null) throw new Fail(VmsApi.FAIL, "no such conference");
            JsonObject invite = new JsonObject();
            invite.add("confId", c.get("id"));
            invite.add("confName", c.get("description"));
            invite.add("confNumber", c.get("confNum"));
            invite.add("confPassword", c.get("pin"));
            invite.add("joinUrl", c.get("emeeing_joinurl"));
            invite.add("helpContent", api.seed.get("inviteHelp"));
            return ok(invite);
        });
        // {name, orgId ("" = all), startTime, endTime, page, rows}: rooms under the org, with the
        // conferences that invite them then.
        s.route(null, "/admin/api/v2/associated/getRoom", r -> {
            api.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : api.seed.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                if ((r.str("orgId").isEmpty() || r.str("orgId").equals(room.get("orgId").getAsString()))
                        && room.get("name").getAsString().contains(r.str("name"))) found.add(api.busy(room, r, "rooms"));
            }
            return ok(api.page(found, r, "rows"));
        });
        // {name, type (0 the tenant's, 1 personal), userid, startTime, endTime, page, rows}: meeting
        // accounts of the user's tenant, with the conferences held on them then.
        s.route(null, "/admin/api/v2/cloudRoom/getCloudRoom", r -> {
            JsonObject user = api.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : api.seed.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("tenantId").getAsString().equals(user.getAsJsonObject("tenant").get("id").getAsString())
                        && a.get("type").getAsString().equals(r.str("type"))
                        && (r.str("userid").isEmpty() || r.str("userid").equals(a.get("userid").getAsString()))
                        && a.get("name").getAsString().contains(r.str("name"))) found.add(api.busy(a, r, "accounts"));
            }
            return ok(api.page(found, r, "cloudRooms"));
        });
    }

    /** A started conference's edit: name (under nameKey), end time and password, as given. */
    private Object set(Req r, String nameKey) {
        JsonObject c = own(r, r.vars.get("id"));
        synchronized (this) {
            if (r.params.has(nameKey)) c.add("description", r.params.get(nameKey));
            if (r.params.has("endTime")) c.add("endTime", r.params.get("endTime"));
            if (r.params.has("password")) c.add("pin", r.params.get("password"));
        }
        changed(c);
        return ok(null);
    }

    /** Tells the booker, the invited users and the subscribers that the conference changed. */
    private void changed(JsonObject c) {
        Set<String> to = new LinkedHashSet<>();
        JsonObject info;
        synchronized (this) {
            to.add(c.get("bookingUserId").getAsString());
            for (JsonElement p : c.has("participants") ? c.getAsJsonArray("participants") : new JsonArray()) {
                if (p.getAsJsonObject().get("ptType").getAsInt() == 1) to.add(p.getAsJsonObject().get("ptId").getAsString());
            }
            info = linked(c).deepCopy();
        }
        server.im().pushConference(c.get("id").getAsString(), "conf", info, to);
    }

    /** A room or account (CloudRoom) with busyInfo: the live conferences overlapping the request's times that hold it. */
    private synchronized JsonObject busy(JsonObject room, Req r, String kind) {
        JsonObject row = room.deepCopy();
        JsonArray busy = new JsonArray();
        String id = room.get("id").getAsString();
        for (JsonObject c : conferences.values()) {
            boolean holds = id.equals(c.has("cloudRoomId") ? c.get("cloudRoomId").getAsString() : "");
            for (JsonElement p : "rooms".equals(kind) && c.has("participants") ? c.getAsJsonArray("participants") : new JsonArray()) {
                holds |= p.getAsJsonObject().get("ptType").getAsInt() == 0 && id.equals(p.getAsJsonObject().get("ptId").getAsString());
            }
            int status = c.get("status").getAsInt();
            if (!holds || status != 0 && status != 1 || c.get("startTime").getAsLong() >= r.params.get("endTime").getAsLong()
                    || c.get("endTime").getAsLong() <= r.params.get("startTime").getAsLong()) continue;
            JsonObject booker = state.user("id", c.get("bookingUserId").getAsString());
            JsonObject b = new JsonObject();
            for (String k : new String[]{"id", "description", "startTime", "endTime"}) b.add(k, c.get(k));
            b.add("userName", booker.get("name"));
            b.add("userEmail", booker.get("email"));
            b.add("userMobilephone", booker.get("mobilephone"));
            busy.add(b);
        }
        row.add("busyInfo", busy);
        return row;
    }

    /** One page {listKey: rows, currentPage, maxResults, record, total} of the request's page and rows. */
    private Map<String, Object> page(List<JsonObject> found, Req r, String listKey) {
        int page = Math.max(1, r.params.has("page") ? r.params.get("page").getAsInt() : 1);
        int rows = r.params.has("rows") ? r.params.get("rows").getAsInt() : found.size();
        int from = Math.min(found.size(), (page - 1) * rows);
        List<JsonObject> list = found.subList(from, Math.min(found.size(), from + rows));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(listKey, list);
        m.put("currentPage", page);
        m.put("maxResults", rows);
        m.put("record", list.size());
        m.put("total", found.size());
        return m;
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** The conference with its join link: the join screen's form, {vms}/join?confId={id}. */
    private JsonObject linked(JsonObject c) {
        if (!c.has("emeeing_joinurl")) c.addProperty("emeeing_joinurl", server.url() + "/join?confId=" + c.get("id").getAsString());
        return c;
    }

    /** A conference the signed-in user booked, else a failure. */
    private JsonObject own(Req r, String id) {
        JsonObject user = user(r), c = conference(id);
        if (c == null) throw new Fail(VmsApi.FAIL, "no such conference");
        if (!State.id(user).equals(c.get("bookingUserId").getAsString())) throw new Fail(VmsApi.FAIL, "not your conference");
        return c;
    }

    /** The user's conferences (booked or invited) by status, overlapping [startTime, endTime] when given, paged. */
    private synchronized Object list(Req r) {
        user(r);
        String userId = r.str("userId");
        JsonArray statuses = r.params.getAsJsonArray("statusList");
        long from = r.str("startTime").isEmpty() ? Long.MIN_VALUE : Long.parseLong(r.str("startTime"));
        long to = r.str("endTime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.str("endTime"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : conferences.values()) {
            boolean mine = userId.equals(c.has("bookingUserId") ? c.get("bookingUserId").getAsString() : "");
            for (JsonElement p : c.has("participants") ? c.getAsJsonArray("participants") : new JsonArray()) {
                mine |= userId.equals(p.getAsJsonObject().get("ptId").getAsString());
            }
            long start = c.has("startTime") ? c.get("startTime").getAsLong() : 0;
            long end = c.has("endTime") ? c.get("endTime").getAsLong() : 0;
            if (mine && (statuses == null || statuses.contains(new JsonPrimitive(c.get("status").getAsString())))
                    && start <= to && end >= from) found.add(linked(c));
        }
        Comparator<JsonObject> byStart = Comparator.comparingLong(c -> c.has("startTime") ? c.get("startTime").getAsLong() : 0);
        found.sort("desc".equals(r.str("sort")) ? byStart.reversed() : byStart);
        int page = r.str("page").isEmpty() ? 1 : r.params.get("page").getAsInt();
        int rows = r.str("rows").isEmpty() ? 50 : r.params.get("rows").getAsInt();
        JsonArray list = new JsonArray();
        found.stream().skip((long) (page - 1) * rows).limit(rows).forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("conferences", list);
        data.addProperty("currentPage", page);
        data.addProperty("record", found.size());
        return ok(data);
    }

    private Object byType(Req r, String key) {
        user(r);
        JsonElement list = seed.getAsJsonObject(key).get(r.vars.get("type"));
        return ok(list == null ? new JsonArray() : list);
    }

    /** Books a conference for the signed-in user; answers {conferences: [the conference]}. */
    private synchronized Object book(Req r) {
        JsonObject user = user(r);
        JsonObject when = r.params.getAsJsonArray("schedule").get(0).getAsJsonObject();
        JsonObject c = new JsonObject();
        fill(c, r);
        String confNum = String.valueOf(next++);
        c.addProperty("id", "conf" + confNum);
        c.addProperty("confNum", confNum);
        c.add("startTime", when.get("startTime"));
        c.add("endTime", when.get("endTime"));
        c.addProperty("status", 0);
        c.addProperty("lifecycle", 0);
        c.addProperty("confType", r.params.get("type").getAsInt());
        c.addProperty("joinConfAuthType", 1);
        c.addProperty("tenantId", r.str("tenantId"));
        c.addProperty("bookingUserId", State.id(user));
        c.addProperty("bookingUserName", user.get("name").getAsString());
        conferences.put(c.get("id").getAsString(), linked(c));
        changed(c);
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(c);
        data.add("conferences", list);
        return ok(data);
    }

    /** The fields a booking or an edit sends (name, type, settings, password, live/record, account, invitees) set on the conference. */
    private void fill(JsonObject c, Req r) {
        if (r.str("description").isEmpty()) throw new Fail(VmsApi.FAIL, "subject is required");
        String[][] fields = {{"description", "description"}, {"all_conference_type", "allConferenceType"}, {"parametersConfig", "parametersConfig"},
                {"fkTemplateconfig", "fkTemplateConfig"}, {"pin", "pin"}, {"live", "live"}, {"record", "record"}};
        for (String[] f : fields) {
            if (r.params.has(f[0])) c.add(f[1], r.params.get(f[0]));
        }
        if (r.params.has("cloudRoomId")) {
            for (String k : new String[]{"cloudRoomId", "cloudRoomName", "cloudRoomType"}) c.remove(k);
            for (JsonElement e : seed.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (!a.get("id").getAsString().equals(r.str("cloudRoomId"))) continue;
                c.add("cloudRoomId", a.get("id"));
                c.add("cloudRoomName", a.get("name"));
                c.addProperty("cloudRoomType", a.get("type").getAsString());
            }
        }
        JsonArray participants = new JsonArray();
        for (JsonElement e : r.params.getAsJsonArray("participants")) {
            JsonObject p = e.getAsJsonObject(), invite = new JsonObject();
            invite.add("ptId", p.get("id"));
            invite.add("name", p.get("name"));
            invite.add("ptType", p.get("type"));
            participants.add(invite);
        }
        c.add("participants", participants);
    }

    /** The signed-in user of the Authorization token (1000 unknown, 1002 expired, as VmsApi). */
    private JsonObject user(Req r) {
        State.Session s = state.session(r.header("Authorization"));
        if (s == null) throw new Fail(VmsApi.TOKEN_INVALID, "login invalid, please sign in again");
        if (s.expiresAt <= System.currentTimeMillis()) throw new Fail(VmsApi.TOKEN_EXPIRED, "login expired, please sign in again");
        return state.user("id", s.userId);
    }

    /** A conference by its id, its number, or its series' id (a periodic link's: the series' first). */
    private synchronized JsonObject conference(String id) {
        JsonObject c = conferences.get(id);
        for (JsonObject o : conferences.values()) {
            if (c == null && (o.get("confNum").getAsString().equals(id) || o.has("periodicId") && o.get("periodicId").getAsString().equals(id))) c = o;
        }
        return c == null ? null : linked(c);
    }
}
