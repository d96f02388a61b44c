package com.neusoft.qdrivezeusbase.utils.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.qdrivezeusbase.utils.myinterface.FileCallBackInter;
import com.neusoft.qdrivezeusbase.utils.myinterface.OkHttpCallBackInter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;

    /** /json answers JSON with the query, /file a file, /missing 404; any other path echoes the body. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/json"))
                body = ("{\"status\":\"200\",\"query\":\"" + ex.getRequestURI().getQuery() + "\"}").getBytes();
            else if (path.equals("/file"))
                body = "APK-BYTES".getBytes();
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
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
        return results.poll(10, TimeUnit.SECONDS);
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void requestsReachTheServerAndAnswerBack() throws Exception {
        OkHttpUtils.getRequestAsync(base + "/json", null, map("appId", "7"), inter);
        String answer = next();
        assertTrue(answer, answer.contains("status=200") && answer.contains("query=appId=7"));

        OkHttpUtils.postRequestWithParams(base + "/form", null, map("vin", "V1"), inter);
        assertEquals("ok {data=vin=V1}", next());

        String dir = tmp.getRoot().getPath();
        OkHttpUtils.postRequestDownloadFileWithJSON(base + "/file", null, null, dir, "link.apk", fileInter);
        assertEquals("file link.apk", next());
        assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(dir, "link.apk").toPath()), StandardCharsets.UTF_8));

        File log = tmp.newFile("save264.zip");
        Files.write(log.toPath(), "ZIPPED-LOG".getBytes());
        OkHttpUtils.postRequestWithParamsAndFile(base + "/upload", null, map("projectName", "p3"), log.getPath(), inter);
        answer = next();
        assertTrue(answer, answer.contains("name=\"file\"; filename=\"save264.zip\"") && answer.contains("ZIPPED-LOG")
                && answer.contains("name=\"projectName\"") && answer.contains("p3"));
    }

    @Test
    public void errorsReachTheFailureCallbacks() throws Exception {
        OkHttpUtils.getRequestAsync(base + "/missing", null, null, inter);
        assertEquals("fail 404", next());
        OkHttpUtils.postRequestDownloadFileWithJSON(base + "/missing", null, null, tmp.getRoot().getPath(), "x.apk", fileInter);
        assertEquals("error 404", next());
        assertTrue(!new File(tmp.getRoot(), "x.apk").exists());
        server.stop(0);
        OkHttpUtils.getRequestAsync(base + "/json", null, null, inter);
        assertEquals("fail -1", next());
    }
}
