package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the VMS routes of the meeting rooms (JOBS.md B6, B9): a conference's votes (seed
 * "room".votes, by destId = conference id), the host's change of a conference's password, and the
 * satisfaction form of a conference or a tenant (seed "room".satisfaction) with its answers: an
 * answer is taken when it names the form and gives every required question a result.
 */
final class RoomApi {

    private final State state;
    private final JsonObject form;
    private final JsonArray votes;

    private RoomApi(StubServer s) {
        state = s.state();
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
                if (v.getAsJsonObject().get("destId").getAsString().equals(r.str("confId"))) list.add(v);
            }
            return ok(list);
        });
        s.route("POST", "/admin/api/v2/conference/changePwd/{conf}", r -> {
            api.auth(r);
            for (JsonElement c : api.state.seed.getAsJsonArray("conferences")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(r.vars.get("conf"))) {
                    synchronized (api) {
                        c.getAsJsonObject().addProperty("pin", r.str("pwd"));
                    }
                    return ok(null);
                }
            }
            throw new Fail(VmsApi.FAIL, "no conference " + r.vars.get("conf"));
        });
        s.route("POST", "/admin/api/v2/associated/answerConfSatisfaction", api::answer);
        s.route("POST", "/admin/api/v2/associated/answerSatisfaction", api::answer);
    }

    private void auth(Req r) {
        State.Session s = state.session(r.header("Authorization"));
        if (s == null) throw new Fail(VmsApi.TOKEN_INVALID, "login invalid, please sign in again");
    }

    /** {fkSatisfaction, destId, resultDetailList: [{id, result}]} */
    private synchronized Object answer(Req r) {
        auth(r);
        JsonArray details = r.params.getAsJsonArray("resultDetailList");
        for (JsonElement q : form.getAsJsonArray("satisfactionDetailList")) {
            JsonObject question = q.getAsJsonObject();
            if (!r.str("fkSatisfaction").equals(question.get("fkSatisfaction").getAsString())) throw new Fail(VmsApi.FAIL, "no such form");
            if (question.get("isRequired").getAsInt() != 1) continue;
            boolean answered = false;
            for (JsonElement d : details == null ? new JsonArray() : details) {
                JsonObject a = d.getAsJsonObject();
                answered |= a.get("id").getAsString().equals(question.get("id").getAsString()) && !a.get("result").getAsString().isEmpty();
            }
            if (!answered) throw new Fail(VmsApi.FAIL, question.get("subject").getAsString() + " is required");
        }
        return ok(null);
    }
}
