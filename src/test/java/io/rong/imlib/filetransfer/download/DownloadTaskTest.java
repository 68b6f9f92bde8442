/*
 * Runs DownloadTask through a TaskDispatcher against a JDK HttpServer on a loopback port that
 * serves a 300 KB pattern at /media/a.bin and 404 for anything else. The download helper adds a
 * task whose listener passes the connection through unchanged and keeps the latest percent. Either
 * success or error releases a latch, so the test thread blocks until one fires and then gets the
 * path on success or the exception on failure.
 */
package io.rong.imlib.filetransfer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.filetransfer.exception.RCHttpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] body = new byte[300 * 1024];

    @Before
    public void startServer() throws Exception {
        // Each byte is i times 31 truncated to a byte, so a wrong offset or a missing chunk shows
        // up in the byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/media/a.bin");
            // The 200 answer declares its exact length so the client knows the total size, while
            // -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs one download through a dispatcher; returns the path reported, or the error. */
    private Object download(DownloadTarget target, TaskDispatcher dispatcher) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        // Starts at 0 and keeps only the latest report; after a success it must have reached 100.
        AtomicReference<Integer> percent = new AtomicReference<>(0);
        dispatcher.addTask(new DownloadTask(target, new HttpDownloadListener() {
            @Override
            public HttpURLConnection prepareConnection(HttpURLConnection conn) {
                return conn;
            }

            @Override
            public void onPercent(int p) {
                percent.set(p);
            }

            @Override
            public void onSuccess(String path) {
                result.set(path);
                done.countDown();
            }

            @Override
            public void onError(BaseTask task, Exception e) {
                result.set(e);
                done.countDown();
            }
        }));
        // The 20-second limit turns a task that never reports back into a failed assertion instead
        // of a hung test.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (result.get() instanceof String) assertEquals(100, (int) percent.get());
        return result.get();
    }

    @Test
    public void fetchesTheFileIntoThePlaceTheCallerNames() throws Exception {
        File dest = new File(tmp.getRoot(), "a.bin");
        TaskDispatcher dispatcher = new TaskDispatcher();
        Object path = download(new DefaultTaskInfo("a", url("/media/a.bin"), dest.getPath(), body.length), dispatcher);

        assertEquals(dest.getPath(), path);
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        // the finished task has left the dispatcher
        for (int i = 0; i < 100 && dispatcher.hasTag("a"); i++) Thread.sleep(20);
        assertTrue(!dispatcher.hasTag("a"));
    }

    @Test
    public void reportsAnHttpErrorWithItsStatus() throws Exception {
        File dest = new File(tmp.getRoot(), "b.bin");
        Object error = download(new DefaultTaskInfo("b", url("/media/none"), dest.getPath(), 10), new TaskDispatcher());

        // The 404 status reaches onError as an RCHttpException that carries the code.
        assertEquals(404, ((RCHttpException) error).getCode());
    }
}
