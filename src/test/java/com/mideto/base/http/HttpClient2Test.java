/*
 * Exercises the HTTP client builders end to end against a MockWebServer whose dispatcher answers
 * by request path and records every request for later assertions. Each test enqueues or executes a
 * request with a callback whose last event sets the shared done flag. awaitFinish then alternates
 * sleeping with idling the Robolectric main looper, which is where the callbacks are posted from
 * the network threads. setUp installs the content provider first and starts the server before its
 * URL can be given to CryptoConfig as the config address, and tearDown shuts the server down after
 * each test.
 */
package com.mideto.base.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mideto.base.BaseContentProvider;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.callback.HttpResultCallback;
import com.mideto.base.http.callback.ProgressListener;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.exception.AsyncHttpExceptionCode;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.http.request.HttpTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The HTTP layer as the screens call it, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {
    /**
     * Target type for TypedJsonParser: the code and data fields of a JSON body map onto these
     * fields by name, so "{\"code\":0,\"data\":\"hello\"}" yields code 0 and data "hello".
     */
    static class Answer {
        int code;
        String data;
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Keyed by path including the query string, so a test fetches the exact request it caused; a
     * second request to the same path replaces the first. It is concurrent because the dispatcher
     * writes from the server's threads while the test thread reads.
     */
    private final Map<String, RecordedRequest> received = new ConcurrentHashMap<>();
    /**
     * Filled in setUp with i truncated to a byte, a pattern that makes a byte-for-byte comparison
     * catch truncation or shifted data in the download test.
     */
    private final byte[] file = new byte[300 * 1024];
    /**
     * Set by each callback's final event and polled by awaitFinish; a test that sends several
     * requests resets it before each one.
     */
    private final AtomicBoolean done = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(BaseContentProvider.class);
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.put(request.getPath(), request);
                switch (request.getPath()) {
                    // Answers the config URL set in setUp; the encryption type in this body is
                    // what the sign header check in the first test relies on.
                    case "/admin/ecm/getISP": return new MockResponse().setBody("{\"encryptionType\":\"SM2\"}");
                    case "/answer?q=1": return new MockResponse().setBody("{\"code\":0,\"data\":\"hello\"}");
                    case "/expired": return new MockResponse().setBody("{\"code\":1002}");
                    // NO_RESPONSE keeps the connection open without ever answering, so only a
                    // cancel can end calls to this path.
                    case "/slow": return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                    case "/file": return new MockResponse().setBody(new Buffer().write(file));
                    case "/admin/ecm/terminalLog/upload": return new MockResponse().setBody("{\"result\":\"SUCCESS\"}");
                    // Any unlisted path, such as /missing, gets status 500, which drives the HTTP
                    // error case.
                    default: return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        CryptoConfig.setConfigUrl(url("/admin/ecm/getISP"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /** Runs the main looper until onFinish has come. */
    private void awaitFinish() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before the assertion fails. Idling
        // after each sleep delivers callbacks that were posted to the main looper in the meantime.
        for (int i = 0; i < 1000 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.get());
    }

    @Test
    public void typedAnswerReachesTheMainThreadSignedAndWithTheToken() throws Exception {
        // tokenProvider is static, so the provider set here stays in place for any later test in
        // the same JVM.
        HttpClient.tokenProvider = () -> "token-1";
        Answer[] answer = new Answer[1];
        boolean[] onMain = new boolean[1];
        HttpClient2.get().url(url("/answer")).param("q", "1").withToken(true)
                .responseType(Answer.class).parser(new TypedJsonParser<>()).build()
                .enqueue(new ResultCallback<Answer>() {
                    @Override
                    public void onResult(Answer result) {
                        answer[0] = result;
                        onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                    }

                    @Override
                    public void onFinish() {
                        done.set(true);
                    }
                });
        awaitFinish();

        assertEquals("hello", answer[0].data);
        // The result is delivered through the main looper, which awaitFinish idles, so the
        // callback sees the main looper as its own.
        assertTrue(onMain[0]);
        RecordedRequest request = received.get("/answer?q=1");
        assertEquals("token-1", request.getHeader("Authorization"));
        int nonce = Integer.parseInt(request.getHeader("nonce"));
        assertTrue(nonce >= 1000 && nonce <= 9998);
        // the server's getISP answer chose SM2: a ciphertext in hex that starts with the point C1
        assertTrue(request.getHeader("sign").matches("(?i)04[0-9a-f]{200,}"));
    }

    @Test
    public void httpErrorAndRefusedConnectionReachOnFailure() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket gives a local port with no listener, so the
        // second request fails at connect time instead of getting an answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<Integer> codes = new ArrayList<>();
        for (String url : new String[]{url("/missing"), "http://127.0.0.1:" + closedPort + "/"}) {
            done.set(false);
            HttpClient2.post().url(url).body(new JSONObject()).build().enqueue(new StringListener() {
                @Override
                public void onSuccess(String content) {
                    codes.add(0);
                }

                @Override
                public void onFailure(int code, String message) {
                    codes.add(code);
                }

                @Override
                public void onFinish() {
                    done.set(true);
                }
            });
            awaitFinish();
        }
        // An error status from the server and a refused connection must map to two different
        // codes, in the order the two URLs were sent.
        assertEquals(AsyncHttpExceptionCode.httpResponseException.getErrorCode(), (int) codes.get(0));
        assertEquals(AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode(), (int) codes.get(1));
    }

    @Test
    public void cancelByTagStopsTheCall() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        HttpClient2.get().url(url("/slow")).tag("slow").build().enqueue(new StringListener() {
            @Override
            public void onString(String content) {
                answered.set(true);
            }

            @Override
            public void onError(int code, String message) {
                answered.set(true);
            }

            @Override
            public void onFinish() {
                done.set(true);
            }
        });
        // The pause lets the request reach the server, so the cancel hits a call in flight. Since
        // /slow never answers, only onFinish may follow.
        Thread.sleep(200);
        HttpClient2.cancel("slow");
        awaitFinish();
        assertFalse(answered.get());
    }

    /** Sends a GET with its callback's events noted as "name:data", "name:cancel", "name:finish". */
    private static void send(HttpTask task, String name, List<String> events) {
        task.responseType(Answer.class).parser(new TypedJsonParser<>()).build().enqueue(new ResultCallback<Answer>() {
            @Override
            public void onResult(Answer result) {
                events.add(name + ":" + result.data);
            }

            @Override
            public void onCancel() {
                events.add(name + ":cancel");
            }

            @Override
            public void onFinish() {
                events.add(name + ":finish");
            }
        });
    }

    /** The contact search's tag: each keystroke's request replaces the last; the meeting list's tag waits for the one on its way. */
    @Test
    public void aNewerRequestReplacesACancelableOneAndAnAbortingOneWaitsForItsTag() throws Exception {
        List<String> events = new ArrayList<>();
        send(HttpClient2.get().url(url("/answer?q=1")).tag("getUser").cancelable(true), "older", events);
        // its answer is in, waiting on the main looper, when the newer one is sent
        for (int i = 0; i < 1000 && (received.get("/answer?q=1") == null || HttpClient.getInstance().okHttpClient().dispatcher().runningCallsCount() > 0); i++) Thread.sleep(10);
        send(HttpClient2.get().url(url("/answer?q=1")).tag("getUser").cancelable(true), "newer", events);
        for (int i = 0; i < 1000 && !events.contains("newer:finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The older call's answer was already in, yet it reports cancel instead of its data: the
        // newer request on the same cancelable tag suppresses the pending result, and both calls
        // still end with onFinish.
        assertEquals(List.of("older:cancel", "older:finish", "newer:hello", "newer:finish"), events);

        events.clear();
        send(HttpClient2.get().url(url("/slow")).tag("getConferenceInfo").abortIfTagExist(true), "first", events);
        // With abortIfTagExist the second request finds the tag held by the first and is dropped
        // without being sent, as the closing null check on /answer?q=2 confirms.
        send(HttpClient2.get().url(url("/answer?q=2")).tag("getConferenceInfo").abortIfTagExist(true), "second", events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second:cancel", "second:finish"), events);
        // Cancelling the tag is the only way the first call to /slow can end, since that path is
        // never answered.
        HttpClient2.cancel("getConferenceInfo");
        for (int i = 0; i < 1000 && !events.contains("first:finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("second:cancel", "second:finish", "first:cancel", "first:finish"), events);
        assertNull(received.get("/answer?q=2"));
    }

    @Test
    public void expiredSessionSendsTheLogoutBroadcast() throws Exception {
        HttpClient2.post().url(url("/expired")).build().enqueue(new StringListener() {
            @Override
            public void onFinish() {
                done.set(true);
            }
        });
        awaitFinish();
        // The 1002 code in the /expired body leads to a broadcast whose action is the package name
        // and which carries a Reason extra; the first broadcast recorded in the run is taken.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getAction());
        assertTrue(sent.hasExtra("Reason"));
    }

    @Test
    public void downloadReportsProgressAndLandsInTheNamedFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        List<long[]> progress = new ArrayList<>();
        AtomicBoolean complete = new AtomicBoolean();
        HttpClient2.download().url(url("/file")).dir(dir.getPath()).fileName("ulink.apk").build()
                .execute(new ProgressListener() {
                    @Override
                    public void onProgress(long total, long current) {
                        progress.add(new long[]{total, current});
                    }

                    @Override
                    public void onComplete() {
                        complete.set(true);
                    }

                    @Override
                    public void ajaxEnd() {
                        done.set(true);
                    }
                });
        awaitFinish();
        assertTrue(complete.get());
        // The last progress report must show current equal to total, both the full 300 KB, and the
        // saved file must match the served bytes exactly.
        assertArrayEquals(new long[]{file.length, file.length}, progress.get(progress.size() - 1));
        assertArrayEquals(file, Files.readAllBytes(new File(dir, "ulink.apk").toPath()));
    }

    @Test
    public void multipartUploadArrivesWhole() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.zip");
        Files.write(log.toPath(), "zipped log lines".getBytes());
        String[] answer = new String[1];
        // The upload carries a custom sign header and one form field besides the file part, which
        // the assertions below expect as "file" with the file's own name as its filename.
        HttpTask task = (HttpTask) HttpClient2.upload().tag("uploadLog").header("sign", "s1")
                .addParam("code", "c1").file("file", log).url(url("/admin/ecm/terminalLog/upload"));
        task.build().execute(new HttpResultCallback() {
            @Override
            public void onUploadSuccess(String content) {
                answer[0] = content;
            }

            @Override
            public void onUploadComplete() {
                done.set(true);
            }
        });
        awaitFinish();

        assertTrue(answer[0].contains("SUCCESS"));
        RecordedRequest request = received.get("/admin/ecm/terminalLog/upload");
        String body = request.getBody().readUtf8();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"code\"") && body.contains("c1"));
        assertTrue(body.contains("name=\"file\"; filename=\"log.zip\"") && body.contains("zipped log lines"));
        assertEquals("s1", request.getHeader("sign"));
        // Unlike the typed GET, this request carries no nonce header, and its sign header is
        // exactly the one set on the builder.
        assertNull(request.getHeader("nonce"));
    }
}
