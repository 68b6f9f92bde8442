package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the VMS conference routes the meeting screens use (JOBS.md group B): booking
 * templates and their options by meeting type, the tenant, the booking user, booking a conference,
 * reading it back (by id or number, or a user's list by status and day), starting it now and
 * cancelling or closing it. Booked conferences live in memory beside the seed's "conferences";
 * templates, options and tenants come from the seed's "meetings" key.
 */
final class MeetingApi {

    private final JsonObject seed;
    private final State state;
    /** Conference id -> conference (ConfInfo fields). */
    private final Map<String, JsonObject> conferences = new LinkedHashMap<>();
    private int next;

    private MeetingApi(StubServer s) {
        this.state = s.state();
        this.seed = state.seed.getAsJsonObject("meetings");
        next = seed.get("firstConfNum").getAsInt();
        for (JsonElement c : state.seed.getAsJsonArray("conferences")) {
            conferences.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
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
            }
            return ok(null);
        });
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
                    && start <= to && end >= from) found.add(c);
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
        String subject = r.str("description");
        if (subject.isEmpty()) throw new Fail(VmsApi.FAIL, "subject is required");
        JsonObject when = r.params.getAsJsonArray("schedule").get(0).getAsJsonObject();
        JsonObject c = new JsonObject();
        String confNum = String.valueOf(next++);
        c.addProperty("id", "conf" + confNum);
        c.addProperty("confNum", confNum);
        c.addProperty("description", subject);
        c.add("startTime", when.get("startTime"));
        c.add("endTime", when.get("endTime"));
        c.addProperty("status", 0);
        c.addProperty("lifecycle", 0);
        c.addProperty("confType", r.params.get("type").getAsInt());
        c.addProperty("allConferenceType", r.str("all_conference_type"));
        c.addProperty("parametersConfig", r.str("parametersConfig"));
        c.addProperty("fkTemplateConfig", r.str("fkTemplateconfig"));
        c.addProperty("pin", r.str("pin"));
        c.addProperty("joinConfAuthType", 1);
        c.addProperty("tenantId", r.str("tenantId"));
        c.addProperty("bookingUserId", State.id(user));
        c.addProperty("bookingUserName", user.get("name").getAsString());
        JsonArray participants = new JsonArray();
        for (JsonElement e : r.params.getAsJsonArray("participants")) {
            JsonObject p = e.getAsJsonObject(), invite = new JsonObject();
            invite.add("ptId", p.get("id"));
            invite.add("name", p.get("name"));
            invite.add("ptType", p.get("type"));
            participants.add(invite);
        }
        c.add("participants", participants);
        conferences.put(c.get("id").getAsString(), c);
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(c);
        data.add("conferences", list);
        return ok(data);
    }

    /** The signed-in user of the Authorization token (1000 unknown, 1002 expired, as VmsApi). */
    private JsonObject user(Req r) {
        State.Session s = state.session(r.header("Authorization"));
        if (s == null) throw new Fail(VmsApi.TOKEN_INVALID, "login invalid, please sign in again");
        if (s.expiresAt <= System.currentTimeMillis()) throw new Fail(VmsApi.TOKEN_EXPIRED, "login expired, please sign in again");
        return state.user("id", s.userId);
    }

    private synchronized JsonObject conference(String id) {
        JsonObject c = conferences.get(id);
        for (JsonObject o : conferences.values()) {
            if (c == null && o.get("confNum").getAsString().equals(id)) c = o;
        }
        return c;
    }
}
