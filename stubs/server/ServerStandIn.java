/*
 * Stand-in for the servers the app names (activation, the music API, the update server, the log
 * upload and the help pages).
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

/**
 * start fills the name-to-handler map (the activation handler comes from the constructor), then
 * reads each routes.txt line of at least four fields that does not begin with "#". Lines with the
 * same scheme and port share one server, keyed by the two strings joined. Each such line adds its
 * path as a context with its named handler. Servers are started only after every line is read.
 * listen retries a busy port every 100 ms, and for https builds its SSLContext from the key store
 * that keyStore makes on first use. The handlers share readAll, answer and send for request bodies
 * and replies, and stop halts every server listen made.
 */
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
        standIn.handlers.put("music", new MusicApi(new File(dir, "music")));
        standIn.handlers.put("update", new UpdateServer(new File(dir, "update")));
        standIn.handlers.put("upload", new LogUpload(new File(System.getProperty("standin.uploads", "target/uploads"))));
        standIn.handlers.put("help", new HelpPages(new File(dir, "help")));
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
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The music API of the music page: rank lists, their songs, search, play urls and song details,
     * answered from music/catalog.txt; music/* files (covers, audio) are served under /music/file/.
     */
    static class MusicApi implements HttpHandler {
        private static final String BASE = "http://api.music-service.example:8082/music/file/";
        private final File dir;
        private final List<String[]> ranks = new ArrayList<String[]>();
        private final List<String[]> songs = new ArrayList<String[]>();

        MusicApi(File dir) throws IOException {
            this.dir = dir;
            for (String line : Files.readAllLines(new File(dir, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if ("rank".equals(f[0])) {
                    ranks.add(f);
                } else if ("song".equals(f[0])) {
                    songs.add(f);
                }
            }
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/music/file/")) {
                File file = new File(dir, path.substring("/music/file/".length()).replace("/", ""));
                if (!file.isFile()) {
                    answer(exchange, 404, "{}");
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                return;
            }
            StringBuilder list = new StringBuilder();
            if (path.equals("/music/rank/list")) {
                for (String[] r : ranks) {
                    list.append(list.length() > 0 ? "," : "").append("{\"songId\":").append(quote(r[1]))
                            .append(",\"name\":").append(quote(r[2])).append(",\"picUrl\":").append(quote(BASE + r[3])).append("}");
                }
                answer(exchange, 200, "{\"code\":0,\"data\":[" + list + "]}");
            } else if (path.equals("/music/rank/song-list")) {
                for (String[] song : songs) {
                    if (song[1].equals(q.get("id"))) {
                        list.append(list.length() > 0 ? "," : "").append(song(song));
                    }
                }
                answer(exchange, 200, list.length() > 0 ? "{\"code\":0,\"data\":[" + list + "]}" : "{\"code\":1}");
            } else if (path.equals("/music/rank/search")) {
                String word = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("s");
                System.out.println("music search: " + word);
                for (String[] song : songs) {
                    if (word != null && (song[3] + "\t" + song[4]).toLowerCase().contains(word.trim().toLowerCase())) {
                        list.append(list.length() > 0 ? "," : "").append(song(song));
                    }
                }
                answer(exchange, 200, "{\"code\":200,\"result\":{\"songs\":[" + list + "]}}");
            } else if (path.equals("/music/rank/play-url") || path.equals("/music/rank/song-detail")) {
                for (String[] song : songs) {
                    if (song[2].equals(q.get("id")) && list.length() == 0) {
                        list.append(path.endsWith("play-url") ? "{\"url\":" + quote(BASE + song[8]) + "}" : song(song));
                    }
                }
                answer(exchange, 200, "{\"code\":0,\"data\":{\"" + (path.endsWith("play-url") ? "data" : "songs")
                        + "\":[" + list + "]}}");
            } else {
                answer(exchange, 404, "{\"code\":1}");
            }
        }

        /** A song row: song, rank id, id, name, artists (| between), album, cover, duration ms, audio file. */
        private static String song(String[] f) {
            StringBuilder artists = new StringBuilder();
            for (String a : f[4].split("\\|")) {
                if (a.length() > 0) {
                    artists.append(artists.length() > 0 ? "," : "").append("{\"name\":").append(quote(a)).append("}");
                }
            }
            return "{\"id\":" + quote(f[2]) + ",\"name\":" + quote(f[3]) + ",\"artists\":[" + artists
                    + "],\"album\":{\"name\":" + quote(f[5]) + ",\"picUrl\":" + quote(BASE + f[6])
                    + "},\"duration\":" + f[7] + "}";
        }

        private static String quote(String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        private static Map<String, String> form(String s) throws IOException {
            Map<String, String> map = new HashMap<String, String>();
            for (String kv : s == null ? new String[0] : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    map.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            return map;
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The update server: /ssplink/findapp_get (the phone app) and /ssplink/list_get (the car's link
     * app) look up the asked factory and type in update/packages.txt and answer the version, size,
     * MD5 and URL of the package file beside it; those files are served under /ssplink/file/.
     */
    static class UpdateServer implements HttpHandler {
        private static final String BASE = "https://update-server.example:8100/ssplink/file/";
        private final File dir;

        UpdateServer(File dir) {
            this.dir = dir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/ssplink/file/")) {
                File file = new File(dir, path.substring("/ssplink/file/".length()).replace("/", ""));
                System.out.println("update download: " + file.getName());
                if (file.isFile() && !file.getName().equals("packages.txt")) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, "{\"status\":\"404\"}");
                }
                return;
            }
            String kind = path.equals("/ssplink/findapp_get") ? "phone" : path.equals("/ssplink/list_get") ? "car" : null;
            Map<String, String> q = MusicApi.form(exchange.getRequestURI().getRawQuery());
            System.out.println("update check " + path + " " + q);
            for (String line : Files.readAllLines(new File(dir, "packages.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length == 6 && f[0].equals(kind) && f[1].equals(q.get("vehicleFactoryName"))
                        && f[2].equals(q.get("vehicleType"))) {
                    byte[] pkg = Files.readAllBytes(new File(dir, f[5]).toPath());
                    String md5;
                    try {
                        md5 = String.format("%032x", new java.math.BigInteger(1,
                                java.security.MessageDigest.getInstance("MD5").digest(pkg)));
                    } catch (java.security.NoSuchAlgorithmException e) {
                        throw new IOException(e);
                    }
                    answer(exchange, 200, "{\"status\":\"200\",\"msg\":\"ok\",\"result\":[{\"version\":"
                            + MusicApi.quote(f[3]) + ",\"packageInfo\":{\"" + kind + "\":{\"url\":"
                            + MusicApi.quote(BASE + f[5]) + ",\"apk_check\":\"" + md5 + "\",\"size\":\""
                            + pkg.length + "\",\"packageName\":" + MusicApi.quote(f[4]) + "}}}]}");
                    return;
                }
            }
            answer(exchange, kind == null ? 404 : 200, "{\"status\":\"404\",\"msg\":\"no package\",\"result\":[]}");
        }
    }

    /**
     * The log upload: a multipart/form-data POST; the part named "file" is stored in the uploads
     * directory (system property standin.uploads, target/uploads by default), the other fields
     * are printed.
     */
    static class LogUpload implements HttpHandler {
        private final File store;

        LogUpload(File store) {
            this.store = store;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            // ISO-8859-1 keeps one char per byte, so the file part comes back byte for byte
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
                answer(exchange, 400, "{\"code\":\"400\",\"msg\":\"multipart POST expected\"}");
                return;
            }
            StringBuilder fields = new StringBuilder();
            File stored = null;
            for (String part : body.split(java.util.regex.Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?")
                        .matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find() || !part.endsWith("\r\n")) {
                    continue;
                }
                String value = part.substring(head + 4, part.length() - 2);
                if ("file".equals(name.group(1)) && name.group(3) != null) {
                    store.mkdirs();
                    stored = new File(store, System.currentTimeMillis() + "-" + new File(name.group(3)).getName());
                    Files.write(stored.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    fields.append(' ').append(name.group(1)).append('=').append(value);
                }
            }
            System.out.println("log upload" + fields + ": " + (stored == null ? "no file" : stored + " " + stored.length() + " bytes"));
            answer(exchange, stored == null ? 400 : 200, stored == null ? "{\"code\":\"400\",\"msg\":\"no file\"}"
                    : "{\"code\":\"200\",\"msg\":\"stored\"}");
        }
    }

    /** The help pages /helpnew/index*.html, one file a language in help/. */
    static class HelpPages implements HttpHandler {
        private final File dir;

        HelpPages(File dir) {
            this.dir = dir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/helpnew/".length());
            File page = new File(dir, name);
            System.out.println("help page: " + name);
            if (name.matches("index[^/]*\\.html") && page.isFile()) {
                send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
            } else {
                send(exchange, 404, "text/html; charset=utf-8", "<h1>404 no such page</h1>".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server");
        start(dir);
        System.out.println("stand-in servers up (routes from " + new File(dir, "routes.txt") + "); Ctrl-C stops");
    }
}
