/*
 * Stand-in for the servers the app names (activation first; update, upload, help and music later).
 * A plain JDK program: `java stubs/server/ServerStandIn.java`, or started in-process by a test
 * through ServerStandIn.start(dir). It reads routes.txt beside it: one line per route,
 * "scheme port path handler". Every host name of stubs/hosts reaches it on 127.0.0.1; for https
 * it makes (once) a self-signed key store standin.p12 for those names, which a client trusts as
 * its trust store (password "standin").
 * The activation (licence) check always refuses: no key, date or setting makes it pass.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {
    public static final String PASSWORD = "standin";

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final Map<String, HttpHandler> handlers = new HashMap<String, HttpHandler>();

    public ServerStandIn() {
        handlers.put("activation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                System.out.println("activation request refused: " + form);
                answer(exchange, 200, "{\"errCode\":2,\"errMsg\":\"activation refused\"}");
            }
        });
    }

    /** Starts every route of dir/routes.txt on 127.0.0.1. */
    public static ServerStandIn start(File dir) throws Exception {
        ServerStandIn standIn = new ServerStandIn();
        Map<String, HttpServer> byPort = new HashMap<String, HttpServer>();
        for (String line : Files.readAllLines(new File(dir, "routes.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || f[0].startsWith("#")) {
                continue;
            }
            HttpServer server = byPort.get(f[0] + f[1]);
            if (server == null) {
                server = standIn.listen(dir, f[0], Integer.parseInt(f[1]));
                byPort.put(f[0] + f[1], server);
            }
            server.createContext(f[2], standIn.handlers.get(f[3]));
        }
        for (HttpServer server : byPort.values()) {
            server.start();
        }
        return standIn;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** Binds the port, waiting up to 30 s while another run of the stand-in still holds it. */
    private HttpServer listen(File dir, String scheme, int port) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        for (int attempt = 0; ; attempt++) {
            try {
                HttpServer server;
                if ("https".equals(scheme)) {
                    HttpsServer https = HttpsServer.create(address, 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir)));
                    server = https;
                } else {
                    server = HttpServer.create(address, 0);
                }
                servers.add(server);
                return server;
            } catch (java.net.BindException e) {
                if (attempt >= 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The key store for the host names of stubs/hosts, made by keytool the first time. */
    public static synchronized File keyStore(File dir) throws Exception {
        File store = new File(dir, "standin.p12");
        if (!store.exists()) {
            StringBuilder san = new StringBuilder("SAN=");
            for (String line : Files.readAllLines(new File(dir, "../hosts").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && !f[0].startsWith("#")) {
                    san.append(san.length() > 4 ? "," : "").append("dns:").append(f[1]);
                }
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString()).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        return store;
    }

    private static SSLContext sslContext(File dir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore(dir));
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server");
        start(dir);
        System.out.println("stand-in servers up (routes from " + new File(dir, "routes.txt") + "); Ctrl-C stops");
    }
}
