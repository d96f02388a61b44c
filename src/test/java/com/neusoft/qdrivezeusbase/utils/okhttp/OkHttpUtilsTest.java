/*
 * Runs OkHttpUtils against a local HttpServer and checks that failures reach the failure
 * callbacks. It covers three cases: an HTTP 404 on a plain GET, a 404 on a file download, and a
 * refused connection once the server is stopped. Callbacks push strings into a blocking queue, and
 * next waits for each one in turn, so the steps run strictly in order.
 */
package com.neusoft.qdrivezeusbase.utils.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.qdrivezeusbase.utils.myinterface.FileCallBackInter;
import com.neusoft.qdrivezeusbase.utils.myinterface.OkHttpCallBackInter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Thread-safe, so the test thread can wait for callbacks delivered from any thread.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;

    /** /missing answers 404; any other path echoes the body. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // A length of 0 makes HttpServer send a chunked body, so an empty echo still
            // completes.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private final OkHttpCallBackInter inter = new OkHttpCallBackInter() {
        public void requestSuccess(HashMap hashMap) { results.add("ok " + hashMap); }
        public void requestFail(int failCode) { results.add("fail " + failCode); }
    };

    private final FileCallBackInter fileInter = new FileCallBackInter() {
        public void onBefore(Request request, int id) { }
        public void inProgress(long current, long total, int id) { }
        public void onResponse(File file, int id) { results.add("file " + file.getName()); }
        public void onError(int id) { results.add("error " + id); }
    };

    private String next() throws InterruptedException {
        // Returns null if no callback arrives within 10 s, and the assertEquals then fails.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void errorsReachTheFailureCallbacks() throws Exception {
        OkHttpUtils.getRequestAsync(base + "/missing", null, null, inter);
        assertEquals("fail 404", next());
        OkHttpUtils.postRequestDownloadFileWithJSON(base + "/missing", null, null, tmp.getRoot().getPath(), "x.apk", fileInter);
        // The 404 reaches onError as its id, and no file named x.apk is left behind.
        assertEquals("error 404", next());
        assertTrue(!new File(tmp.getRoot(), "x.apk").exists());
        server.stop(0);
        // The server is already stopped, so the connection fails and the failure code is -1.
        OkHttpUtils.getRequestAsync(base + "/json", null, null, inter);
        assertEquals("fail -1", next());
    }
}
