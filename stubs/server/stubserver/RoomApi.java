package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the VMS routes of the meeting rooms (JOBS.md B6, B9): a conference's votes (seed
 * "room".votes, by destId = conference id) with the ballots cast, counted per answer; the host's
 * change of a conference's password; the host controls (host, raised hands, roll call, the
 * waiting-room and chat switches), which change the conference and tell its room (the eMCU's
 * UlinkConfInfo_Change); the nickname check; and the satisfaction form of a conference or a tenant
 * (seed "room".satisfaction) with its answers: an answer is taken when it names the form and gives
 * every required question a result.
 */
final class RoomApi {

    private final State state;
    private final Emcu emcu;
    private final JsonObject form;
    private final JsonArray votes;
    /** Vote id -> terminal name -> the answers of its ballot ({id, result} per question). */
    private final Map<String, Map<String, JsonArray>> ballots = new HashMap<>();

    private RoomApi(StubServer s) {
        state = s.state();
        emcu = s.emcu();
        form = state.seed.getAsJsonObject("room").getAsJsonObject("satisfaction");
        votes = state.seed.getAsJsonObject("room").getAsJsonArray("votes");
    }

    static void register(StubServer s) {
        RoomApi api = new RoomApi(s);
        // {type: 1 conference | 2 tenant, conferenceId | tenantId} -> [{satisfactionDetailList}]
        s.route("POST", "/admin/api/v2/associated/getSatisfaction", r -> {
            api.auth(r);
            JsonArray list = new JsonArray();
            list.add(api.form);
            return ok(list);
        });
        s.route("GET", "/admin/vote/getVoteModelList", r -> {
            api.auth(r);
            JsonArray list = new JsonArray();
            for (JsonElement v : api.votes) {
                if (v.getAsJsonObject().get("destId").getAsString().equals(r.str("confId"))) list.add(api.vote(v.getAsJsonObject(), r.str("userUuid")));
            }
            return ok(list);
        });
        s.route("GET", "/admin/vote/getVoteModel", r -> {
            api.auth(r);
            return ok(api.vote(api.voteModel(r.str("voteModelId")), r.str("userUuid")));
        });
        s.route("POST", "/admin/vote/vote", api::castVote);
        s.route("POST", "/admin/api/v2/conference/changePwd/{conf}", r -> api.change(r, c -> c.addProperty("pin", r.str("pwd"))));
        s.route("POST", "/admin/noauth/checkNickName", r -> {
            if (r.str("nickName").trim().isEmpty()) throw new Fail(VmsApi.FAIL, "the name is empty");
            return ok(null);
        });
        s.route("POST", "/admin/api/v2/control/{conf}/setHost", r -> api.change(r, c -> c.addProperty("hostMail", r.str("hostUuid"))));
        // {handerUuid (a terminal name), active}: raises or lowers that hand
        s.route("POST", "/admin/api/v2/control/{conf}/setHander", r -> api.change(r, c -> {
            JsonArray hands = c.has("hands") && c.get("hands").isJsonArray() ? c.getAsJsonArray("hands") : new JsonArray();
            hands.remove(new JsonPrimitive(r.str("handerUuid")));
            if (r.params.get("active").getAsBoolean()) hands.add(r.str("handerUuid"));
            c.add("hands", hands);
        }));
        // {active, uuids: [participant id]}: the one called on, or none
        s.route("POST", "/admin/conf/callTheRoll/{conf}", r -> api.change(r, c -> c.addProperty("callTheRolledPid",
                r.params.get("active").getAsBoolean() ? r.params.getAsJsonArray("uuids").get(0).getAsString() : "")));
        // {joinWaitingRoom | confTalkEnable: boolean}: the conference's settings, kept in its parametersConfig too
        s.route("POST", "/admin/api/v2/control/setConferenceConfigTemplate/{conf}", r -> api.change(r, c -> {
            JsonObject config = JsonParser.parseString(c.get("parametersConfig").getAsString()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.params.entrySet()) {
                c.add(e.getKey(), e.getValue());
                config.add(e.getKey(), e.getValue());
            }
            c.addProperty("parametersConfig", config.toString());
        }));
        s.route("POST", "/admin/api/v2/associated/answerConfSatisfaction", api::answer);
        s.route("POST", "/admin/api/v2/associated/answerSatisfaction", api::answer);
    }

    private void auth(Req r) {
        State.Session s = state.session(r.header("Authorization"));
        if (s == null) throw new Fail(VmsApi.TOKEN_INVALID, "login invalid, please sign in again");
    }

    /** Changes the conference of path variable "conf"; its room hears the new state. */
    private Object change(Req r, Consumer<JsonObject> change) {
        auth(r);
        for (JsonElement e : state.seed.getAsJsonArray("conferences")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(r.vars.get("conf"))) {
                synchronized (c) {
                    change.accept(c);
                }
                emcu.confInfoChanged(c);
                return ok(null);
            }
        }
        throw new Fail(VmsApi.FAIL, "no conference " + r.vars.get("conf"));
    }

    private JsonObject voteModel(String id) {
        for (JsonElement v : votes) {
            if (v.getAsJsonObject().get("id").getAsString().equals(id)) return v.getAsJsonObject();
        }
        throw new Fail(VmsApi.FAIL, "no such vote");
    }

    /**
     * A vote as a terminal sees it: each question with its answers counted (itemVoteMap: answer
     * key -> ballots naming it, voteCount: ballots answering it), and whether and how it voted.
     */
    private synchronized JsonObject vote(JsonObject model, String terminal) {
        JsonObject vote = model.deepCopy();
        Map<String, JsonArray> cast = ballots.getOrDefault(vote.get("id").getAsString(), Map.of());
        for (JsonElement q : vote.getAsJsonArray("satisfactionDetailList")) {
            JsonObject question = q.getAsJsonObject(), counts = new JsonObject();
            int voters = 0;
            for (JsonArray ballot : cast.values()) {
                String answer = answer(ballot, question.get("id").getAsString());
                if (answer.isEmpty()) continue;
                voters++;
                for (String key : answer.split(",")) counts.addProperty(key, counts.has(key) ? counts.get(key).getAsInt() + 1 : 1);
            }
            question.add("itemVoteMap", counts);
            question.addProperty("voteCount", voters);
        }
        vote.addProperty("answerCount", cast.size());
        vote.addProperty("voted", cast.containsKey(terminal) ? 1 : 0);
        if (cast.containsKey(terminal)) {
            JsonArray mine = new JsonArray();
            for (JsonElement a : cast.get(terminal)) {
                JsonObject result = new JsonObject();
                result.add("fkSatisfactionDetail", a.getAsJsonObject().get("id"));
                result.add("result", a.getAsJsonObject().get("result"));
                mine.add(result);
            }
            JsonObject mineResult = new JsonObject();
            mineResult.add("resultDetailList", mine);
            vote.add("mineResult", mineResult);
        }
        return vote;
    }

    private static String answer(JsonArray ballot, String question) {
        for (JsonElement a : ballot) {
            JsonObject o = a.getAsJsonObject();
            if (o.get("id").getAsString().equals(question) && o.has("result") && !o.get("result").isJsonNull()) return o.get("result").getAsString();
        }
        return "";
    }

    /** {fkSatisfaction (the vote), terminalName, resultDetailList: [{id, result}]}: one ballot a terminal, while the vote runs. */
    private synchronized Object castVote(Req r) {
        auth(r);
        JsonObject vote = voteModel(r.str("fkSatisfaction"));
        if (vote.get("status").getAsInt() != 1) throw new Fail(VmsApi.FAIL, "the vote is not open");
        Map<String, JsonArray> cast = ballots.computeIfAbsent(vote.get("id").getAsString(), k -> new HashMap<>());
        if (cast.containsKey(r.str("terminalName"))) throw new Fail(VmsApi.FAIL, "already voted");
        JsonArray ballot = r.params.getAsJsonArray("resultDetailList");
        requireAnswers(vote.getAsJsonArray("satisfactionDetailList"), ballot);
        cast.put(r.str("terminalName"), ballot);
        return ok(null);
    }

    /** {fkSatisfaction, destId, resultDetailList: [{id, result}]} */
    private synchronized Object answer(Req r) {
        auth(r);
        JsonArray details = r.params.getAsJsonArray("resultDetailList");
        for (JsonElement q : form.getAsJsonArray("satisfactionDetailList")) {
            if (!r.str("fkSatisfaction").equals(q.getAsJsonObject().get("fkSatisfaction").getAsString())) throw new Fail(VmsApi.FAIL, "no such form");
        }
        requireAnswers(form.getAsJsonArray("satisfactionDetailList"), details == null ? new JsonArray() : details);
        return ok(null);
    }

    /** Each required question of the list has a result in the answers, else a failure naming it. */
    private static void requireAnswers(JsonArray questions, JsonArray answers) {
        for (JsonElement q : questions) {
            JsonObject question = q.getAsJsonObject();
            if (question.get("isRequired").getAsInt() == 1 && answer(answers, question.get("id").getAsString()).isEmpty()) {
                throw new Fail(VmsApi.FAIL, question.get("subject").getAsString() + " is required");
            }
        }
    }
}
