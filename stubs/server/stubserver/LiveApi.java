package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * streams (the play address entries; "{server}" in a url becomes this server's URL), the
 * pre-registration forms by id (a live names its form in fkSatisfaction) and the provinces. Guest
 * tokens, registrations and like counts live here.
 */
final class LiveApi {

    private final State state;
    private final JsonObject seed;
    /** Guest live token -> live user id. */
    private final Map<String, String> guests = new HashMap<>();
    /** "token|liveId" -> the registered guest's name. */
    private final Map<String, String> registered = new HashMap<>();
    private final Map<String, Integer> likes = new HashMap<>();

    private LiveApi(StubServer s) {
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
            synchronized (api) {
                int total = api.likes.merge(r.str("fkLive"), Integer.parseInt(r.str("count")), Integer::sum);
                return ok(Map.of("totalCount", total));
            }
        });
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
            if (keep.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        }
        return list;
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
}
