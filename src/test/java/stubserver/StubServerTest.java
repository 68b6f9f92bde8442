/*
 * Checks the stub server's sign-in endpoints over real HTTP with java.net.http, each test on a
 * server freshly started from the seed file. A login for an unknown user gives code -1, while a
 * known user gets code 0, a token and a user id. Two pending agreements drop to none after
 * promiseAgreement. refreshToken answers an unknown token with code 1000 and otherwise issues a
 * different token, which then reads a dictionary value.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the sign-in path over HTTP as the app sends it: login, agreements, refreshToken, a dictionary. */
public class StubServerTest {

    private StubServer server;
    /**
     * JUnit builds a new test instance per test, so each test gets its own client alongside its
     * own server.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    @Before
    public void start() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Always sends a POST with a JSON content type, even for an empty body, and adds Authorization
     * only when a token is given; the reply must be a JSON object, or getAsJsonObject throws.
     */
    private JsonObject call(String path, String token, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.url() + path));
        if (token != null) b.header("Authorization", token);
        b.POST(HttpRequest.BodyPublishers.ofString(json)).header("Content-Type", "application/json; charset=utf-8");
        return JsonParser.parseString(http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    @Test
    public void signInThenAgreementsAndTokenRefresh() throws Exception {
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"%s\",\"password\":\"04ab\",\"appSecret\":\"04cd\"}";
        // Only userName differs between the two logins, so the -1 and 0 codes come from the user
        // name alone.
        assertEquals(-1, call("/admin/api/auth/login", null, String.format(login, "mallory")).get("code").getAsInt());
        JsonObject res = call("/admin/api/auth/login", null, String.format(login, "alice"));
        assertEquals(0, res.get("code").getAsInt());
        String token = res.getAsJsonObject("data").get("acessToken").getAsString();
        assertEquals("u1001", res.getAsJsonObject("data").getAsJsonObject("user").get("id").getAsString());

        String who = "{\"deviceString\":\"dev1\",\"userId\":\"alice\"}";
        // Agreement calls send no token; the device string and user id in the body select the
        // agreements.
        assertEquals(2, call("/admin/ecm/getUnDoAgreement", null, who).getAsJsonArray("data").size());
        call("/admin/ecm/promiseAgreement", null, "{\"promiseIds\":[1,2],\"operateSystem\":\"ANDROID\",\"deviceString\":\"dev1\",\"userId\":\"alice\"}");
        assertEquals(0, call("/admin/ecm/getUnDoAgreement", null, who).getAsJsonArray("data").size());

        // The token goes into Authorization as it is, with no scheme prefix; a string the server
        // never issued gets code 1000.
        assertEquals(1000, call("/admin/api/v2/auth/refreshToken", "forged", "").get("code").getAsInt());
        JsonObject refreshed = call("/admin/api/v2/auth/refreshToken", token, "");
        String newToken = refreshed.getAsJsonObject("data").get("acessToken").getAsString();
        assertNotEquals(token, newToken);
        // Uses the refreshed token, so this also shows that the new token is accepted.
        JsonObject dict = call("/admin/api/v2/dict/getDictionary", newToken, "{\"type\":\"CONFCONFIG\",\"dkey\":\"passwordLength\"}");
        assertEquals("6", dict.getAsJsonObject("data").get("value").getAsString());
    }
}
