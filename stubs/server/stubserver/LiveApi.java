package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the VMS live API ({vms}/admin/api/v2/associated/... and /admin/ecm/live): live types,
 * banners, the paged and searched live list, live details, stream addresses, guest access (SMS code,
 * live token, pre-registration form and answers, area list) and likes. Seed key "live": types, lives,
 * streams (the play address entries; "{server}" in a url, a live's link too, becomes this server's URL), the
 * pre-registration forms by id (a live names its form in fkSatisfaction) and the provinces. Guest
 * tokens and registrations live here; likes are counted on the IM server (shown in live_state).
 * Interaction: questionnaires by id (destId = the live), lotteries (a lottery with fkSatisfaction
 * opens to those who answered that questionnaire; awards are drawn in order while stock lasts) and
 * sign-in windows by conference id (opened startedSecondsAgo before this server started).
 */
final class LiveApi {

    private final State state;
    private final JsonObject seed;
    /** Guest live token -> live user id. */
    private final Map<String, String> guests = new HashMap<>();
    /** "token|liveId" -> the registered guest's name. */
    private final Map<String, String> registered = new HashMap<>();
    /** "questionnaire|user" -> answers (detail id -> result). */
    private final Map<String, Map<String, String>> answers = new HashMap<>();
    /** "activity|user" -> draws made. */
    private final Map<String, Integer> draws = new HashMap<>();
    /** Award log id -> {activityId, user, awardName, then the winner's name, phone, company, address}. */
    private final Map<String, JsonObject> awardLogs = new LinkedHashMap<>();
    /** Conference id -> signed-in users (id -> name). */
    private final Map<String, Map<String, String>> signedIn = new HashMap<>();
    private final long startedAt = System.currentTimeMillis();
    private final StubServer server;

    private LiveApi(StubServer s) {
        server = s;
        state = s.state();
        seed = state.seed.getAsJsonObject("live");
    }

    static void register(StubServer s) {
        if (!s.state().seed.has("live")) return;
        LiveApi api = new LiveApi(s);
        String p = "/admin/api/v2/associated/";
        s.route(null, p + "getAllLiveType", r -> ok(api.auth(r).seed.get("types")));
        s.route(null, p + "getBannerLiveList", r -> ok(api.auth(r).lives(l -> l.get("isBannerShow").getAsInt() == 1)));
        s.route(null, p + "getLiveList", api::liveList);
        s.route(null, p + "getLiveDetail", r -> ok(api.live(r.str("id"))));
        s.route(null, "/admin/ecm/live", r -> {
            Map<String, Object> m = result(0, "success", null);
            m.put("domain", api.seed.get("streams").toString().replace("{server}", s.url()));
            return m;
        });
        s.route(null, p + "sendPhoneCode", r -> {
            if (r.str("mobilePhone").isEmpty()) throw new Fail(VmsApi.FAIL, "phone number missing");
            api.state.sendSmsCode(r.str("prefix"), r.str("mobilePhone"));
            return ok(null);
        });
        s.route(null, p + "checkPhoneCode", api::checkPhoneCode);
        s.route(null, p + "checkLiveToken", r -> {
            api.guest(r.str("token"));
            return ok(Map.of("token", r.str("token")));
        });
        s.route(null, p + "checkLiveRegister", r -> {
            synchronized (api) {
                String name = api.registered.get(r.str("token") + "|" + api.form(api.live(r.str("destId"))));
                // Code 1: registered, the message is the guest's name; 0: not yet.
                return name != null ? result(1, name, null) : result(0, "", null);
            }
        });
        s.route(null, p + "getLiveRegister", r -> ok(api.seed.getAsJsonObject("register").get(api.form(api.live(r.str("id"))))));
        s.route(null, p + "getProvinceList", r -> ok(api.seed.get("provinces")));
        s.route(null, p + "answerLiveRegister", api::answerRegister);
        s.route(null, p + "thumbsUp", r -> {
            long total;
            synchronized (s.im()) {
                total = s.im().likes.merge(r.str("fkLive"), Long.parseLong(r.str("count")), Long::sum);
            }
            s.im().pushLiveState(r.str("fkLive"));
            return ok(Map.of("totalCount", total));
        });
        s.route(null, p + "getTodoLiveSatis", r -> ok(api.todo(r.str("destId"), api.user(r))));
        s.route(null, p + "getSatisDetailAndResult", api::questionnaire);
        s.route(null, p + "answerLiveSatis", api::answer);
        s.route(null, "/admin/lottery/getInitializeConfig", r -> ok(api.lotteries(r.str("liveId"), r.str("liveUserId"),
                r.str("status"), r.str("activityId"), null)));
        s.route(null, "/admin/lottery/getAward", api::draw);
        s.route(null, "/admin/lottery/changeLotteryAwardLog/{logId}", r -> {
            synchronized (api) {
                JsonObject log = api.awardLogs.get(r.vars.get("logId"));
                if (log == null) throw new Fail(VmsApi.FAIL, "no such award log");
                for (String k : new String[]{"name", "phone", "company", "address"}) log.addProperty(k, r.str(k));
            }
            return ok(null);
        });
        s.route(null, p + "getSignInInfo", api::signInInfo);
        s.route(null, p + "signInOnline", api::signIn);
        s.route(null, p + "getSignedInUsers", r -> ok(api.signInUsers(r.str("conferenceId"), true)));
        s.route(null, p + "getUnSignedInUsers", r -> ok(api.signInUsers(r.str("conferenceId"), false)));
    }

    /** A signed-in user's token (Authorization) is needed: 1000 unknown, 1002 expired. */
    private LiveApi auth(Req r) {
        State.Session s = state.session(r.header("Authorization"));
        if (s == null) throw new Fail(VmsApi.TOKEN_INVALID, "login invalid, please sign in again");
        if (s.expiresAt <= System.currentTimeMillis()) throw new Fail(VmsApi.TOKEN_EXPIRED, "login expired, please sign in again");
        return this;
    }

    private List<JsonObject> lives(java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("lives")) {
            if (keep.test(e.getAsJsonObject())) list.add(served(e.getAsJsonObject()));
        }
        return list;
    }

    /** A live as handed out: a stream while it runs (status 1), its start time in ms, its link on this server. */
    private JsonObject served(JsonObject seeded) {
        JsonObject l = seeded.deepCopy();
        l.addProperty("hasStream", l.get("status").getAsInt() == 1 ? 1 : 0);
        l.addProperty("startTimeStamp", LocalDateTime.parse(l.get("startTime").getAsString().replace(' ', 'T'))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        l.addProperty("url", l.get("url").getAsString().replace("{server}", server.url()));
        return l;
    }

    private JsonObject live(String id) {
        for (JsonObject l : lives(l -> l.get("id").getAsString().equals(id))) return l;
        throw new Fail(VmsApi.FAIL, "no such live " + id);
    }

    /** {page (from 1), rows, status (-1 any), fkLiveType (empty any), subject (part of)} -> {data, total}. */
    private Object liveList(Req r) {
        auth(r);
        String type = r.str("fkLiveType"), subject = r.str("subject"), status = r.str("status");
        List<JsonObject> all = lives(l -> (type.isEmpty() || type.equals(l.get("fkLiveType").getAsString()))
                && l.get("subject").getAsString().contains(subject)
                && (status.isEmpty() || "-1".equals(status) || status.equals(l.get("status").getAsString())));
        int rows = Integer.parseInt(r.str("rows")), from = (Integer.parseInt(r.str("page")) - 1) * rows;
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size())));
        page.put("total", all.size());
        return ok(page);
    }

    /** The id of a live's pre-registration form ("" for none). */
    private String form(JsonObject live) {
        return live.has("fkSatisfaction") ? live.get("fkSatisfaction").getAsString() : "";
    }

    /** {mobilePhone, code}: the last code sent there -> a new guest token and live user id. */
    private Object checkPhoneCode(Req r) {
        if (!state.useSmsCode(r.str("mobilePhone"), r.str("code"))) throw new Fail(VmsApi.FAIL, "wrong check code");
        String token = UUID.randomUUID().toString(), userId = "g" + r.str("mobilePhone");
        synchronized (this) {
            guests.put(token, userId);
        }
        return ok(Map.of("token", token, "liveUserId", userId));
    }

    private synchronized String guest(String token) {
        String id = guests.get(token);
        if (id == null) throw new Fail(VmsApi.FAIL, "unknown live token");
        return id;
    }

    /** {fkSatisfaction, token, resultDetailList [{id, result}]}: every required answer given; name = the first. */
    private Object answerRegister(Req r) {
        guest(r.str("token"));
        JsonObject form = seed.getAsJsonObject("register").getAsJsonObject(r.str("fkSatisfaction"));
        if (form == null) throw new Fail(VmsApi.FAIL, "no such form");
        Map<String, String> answers = new HashMap<>();
        JsonElement list = r.params.get("resultDetailList");
        for (JsonElement a : list == null ? new JsonArray() : list.getAsJsonArray()) {
            JsonElement v = a.getAsJsonObject().get("result");
            answers.put(a.getAsJsonObject().get("id").getAsString(), v == null || v.isJsonNull() ? "" : v.getAsString());
        }
        String name = null;
        for (JsonElement q : form.getAsJsonArray("satisfactionDetailList")) {
            JsonObject o = q.getAsJsonObject();
            String answer = answers.getOrDefault(o.get("id").getAsString(), "");
            if (o.get("isRequired").getAsInt() == 1 && answer.isEmpty()) throw new Fail(VmsApi.FAIL, o.get("subject").getAsString() + " missing");
            if (name == null) name = answer;
        }
        synchronized (this) {
            registered.put(r.str("token") + "|" + r.str("fkSatisfaction"), name);
        }
        return ok(null);
    }

    /** Who answers: the account id, else the guest of the live token. */
    private synchronized String user(Req r) {
        return !r.str("createUserId").isEmpty() ? r.str("createUserId") : guests.getOrDefault(r.str("token"), "");
    }

    private JsonObject questionnaire(String id) {
        JsonObject q = seed.getAsJsonObject("questionnaires").getAsJsonObject(id);
        if (q == null) throw new Fail(VmsApi.FAIL, "no such questionnaire " + id);
        return q;
    }

    /** The live's open questionnaires this user has not answered: [{id}]. */
    private synchronized List<Map<String, String>> todo(String liveId, String user) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("questionnaires").entrySet()) {
            JsonObject q = e.getValue().getAsJsonObject();
            if (q.get("destId").getAsString().equals(liveId) && q.get("isDel").getAsInt() == 0 && !answers.containsKey(e.getKey() + "|" + user)) {
                list.add(Map.of("id", e.getKey()));
            }
        }
        return list;
    }

    /** {fkSatisfaction, createUserId | token} -> {satisfaction, satisfactionResult: {resultDetailList} or null}. */
    private synchronized Object questionnaire(Req r) {
        Map<String, String> given = answers.get(r.str("fkSatisfaction") + "|" + user(r));
        Map<String, Object> data = new HashMap<>();
        data.put("satisfaction", questionnaire(r.str("fkSatisfaction")));
        List<Map<String, String>> results = new ArrayList<>();
        if (given != null) given.forEach((id, v) -> results.add(Map.of("fkSatisfactionDetail", id, "result", v)));
        data.put("satisfactionResult", given == null ? null : Map.of("resultDetailList", results));
        return ok(data);
    }

    /** Feedback {fkSatisfaction, createUserId | token, resultDetailList [{id, result}]} -> the lotteries it opens. */
    private Object answer(Req r) {
        JsonObject q = questionnaire(r.str("fkSatisfaction"));
        if (q.get("isDel").getAsInt() == 1) throw new Fail(VmsApi.FAIL, "questionnaire withdrawn");
        Map<String, String> given = new LinkedHashMap<>();
        for (JsonElement a : r.params.getAsJsonArray("resultDetailList")) {
            given.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject().get("result").getAsString());
        }
        for (JsonElement d : q.getAsJsonArray("satisfactionDetailList")) {
            JsonObject o = d.getAsJsonObject();
            if (o.get("isRequired").getAsInt() == 1 && given.getOrDefault(o.get("id").getAsString(), "").isEmpty()) {
                throw new Fail(VmsApi.FAIL, o.get("subject").getAsString() + " missing");
            }
        }
        String user = user(r);
        synchronized (this) {
            if (answers.putIfAbsent(r.str("fkSatisfaction") + "|" + user, given) != null) throw new Fail(VmsApi.FAIL, "already answered");
        }
        return ok(lotteries(q.get("destId").getAsString(), user, "1", "", r.str("fkSatisfaction")));
    }

    /** A live's lotteries open to a user (by status, activity, or those a questionnaire opens), with draws left. */
    private synchronized Map<String, Object> lotteries(String liveId, String user, String status, String activityId, String byQuestionnaire) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("lotteries")) {
            JsonObject l = e.getAsJsonObject();
            String q = l.has("fkSatisfaction") ? l.get("fkSatisfaction").getAsString() : "";
            if (!l.get("liveId").getAsString().equals(liveId) || !(status.isEmpty() || status.equals(l.get("status").getAsString()))
                    || !(activityId.isEmpty() || activityId.equals(l.get("id").getAsString()))
                    || (byQuestionnaire != null ? !byQuestionnaire.equals(q) : !q.isEmpty() && !answers.containsKey(q + "|" + user))) continue;
            Map<String, Object> activity = Map.of("id", l.get("id"), "name", l.get("name"), "status", l.get("status"));
            list.add(Map.of("leftTime", String.valueOf(left(l, user)), "lotteryAwardActivity", activity, "lotteryAwardInfos", l.get("awards")));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("initialLotteryConfigList", list);
        for (JsonObject log : awardLogs.values()) {
            if (log.get("user").getAsString().equals(user) && log.has("name")) data.put("userInfo", log);
        }
        return data;
    }

    private int left(JsonObject lottery, String user) {
        return lottery.get("draws").getAsInt() - draws.getOrDefault(lottery.get("id").getAsString() + "|" + user, 0);
    }

    /** {activityId, liveUserId} -> {code "1" won (logId), "0" no prize, "-5" no draws left; leftTime}. */
    private synchronized Object draw(Req r) {
        String user = r.str("liveUserId");
        JsonObject lottery = null;
        for (JsonElement e : seed.getAsJsonArray("lotteries")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.str("activityId"))) lottery = e.getAsJsonObject();
        }
        if (lottery == null || lottery.get("status").getAsInt() != 1) throw new Fail(VmsApi.FAIL, "lottery not open");
        Map<String, Object> res = new HashMap<>();
        if (left(lottery, user) <= 0) {
            res.put("code", "-5");
            res.put("leftTime", "0");
            return result(0, "no draws left", res);
        }
        draws.merge(lottery.get("id").getAsString() + "|" + user, 1, Integer::sum);
        res.put("leftTime", String.valueOf(left(lottery, user)));
        res.put("code", "0");
        for (JsonElement e : lottery.getAsJsonArray("awards")) {
            JsonObject award = e.getAsJsonObject();
            if (award.get("leftNumber").getAsInt() <= 0) continue;
            award.addProperty("leftNumber", award.get("leftNumber").getAsInt() - 1);
            JsonObject log = new JsonObject();
            log.addProperty("activityId", lottery.get("id").getAsString());
            log.addProperty("user", user);
            log.addProperty("awardName", award.get("awardName").getAsString());
            String logId = UUID.randomUUID().toString();
            awardLogs.put(logId, log);
            res.put("code", "1");
            res.put("logId", logId);
            res.put("awardName", award.get("awardName").getAsString());
            res.put("awardUrl", award.get("pictureUrl").getAsString());
            break;
        }
        return ok(res);
    }

    /** A conference's sign-in window: [start, end] in ms, or null when it has none. */
    private long[] window(String conferenceId) {
        JsonObject w = seed.getAsJsonObject("signIn").getAsJsonObject(conferenceId);
        if (w == null) return null;
        long start = startedAt - w.get("startedSecondsAgo").getAsLong() * 1000L;
        return new long[]{start, start + w.get("durationSeconds").getAsLong() * 1000L};
    }

    /** Status "0" not started, "1" open, "2" ended. */
    private static String status(long[] w, long now) {
        return now < w[0] ? "0" : now > w[1] ? "2" : "1";
    }

    /** {conferenceId} -> SignInfo for the signed-in user (Authorization). */
    private synchronized Object signInInfo(Req r) {
        long[] w = window(r.str("conferenceId"));
        if (w == null) throw new Fail(VmsApi.FAIL, "no sign-in for this conference");
        long now = System.currentTimeMillis();
        State.Session s = state.session(r.header("Authorization"));
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> info = new HashMap<>();
        info.put("conferenceId", r.str("conferenceId"));
        info.put("startTime", f.format(w[0]));
        info.put("endTime", f.format(w[1]));
        info.put("remainder", Math.max(0, w[1] - now));
        info.put("status", status(w, now));
        info.put("signInStatus", s != null && signedIn.getOrDefault(r.str("conferenceId"), Map.of()).containsKey(s.userId));
        return ok(info);
    }

    /** {conferenceId, userId, userName}: signs in while the window is open; viewers and subscribers hear of it. */
    private Object signIn(Req r) {
        String conf = r.str("conferenceId");
        long[] w = window(conf);
        if (w == null || !status(w, System.currentTimeMillis()).equals("1")) throw new Fail(VmsApi.FAIL, "sign-in is not open");
        synchronized (this) {
            signedIn.computeIfAbsent(conf, k -> new LinkedHashMap<>()).put(r.str("userId"), r.str("userName"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("confId", conf);
        info.addProperty("action", "hasSomeoneSignedIn");
        info.addProperty("userId", r.str("userId"));
        info.addProperty("userName", r.str("userName"));
        server.im().pushConference(conf, "signIn_info", info);
        server.im().pushLive(conf, "signIn_info", info);
        return ok(null);
    }

    /** Signed-in users, or the seeded users not signed in: [{userId, userName}]. */
    private synchronized List<Map<String, String>> signInUsers(String conf, boolean signed) {
        Map<String, String> in = signedIn.getOrDefault(conf, Map.of());
        List<Map<String, String>> list = new ArrayList<>();
        if (signed) in.forEach((id, name) -> list.add(Map.of("userId", id, "userName", name)));
        for (JsonElement u : signed ? new JsonArray() : state.seed.getAsJsonArray("users")) {
            String id = State.id(u.getAsJsonObject());
            if (!in.containsKey(id)) list.add(Map.of("userId", id, "userName", u.getAsJsonObject().get("name").getAsString()));
        }
        return list;
    }
}
