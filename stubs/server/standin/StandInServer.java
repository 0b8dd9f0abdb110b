/*
 * Stand-in for the servers that the app talks to (domain resolver, reseller, live command server,
 * CMS and account API), which command real signage players and are not rebuilt here. A small
 * JDK-only HTTP server that answers every request of shared/endpoints.md in its shapes, routing by
 * the end of the path whatever the host, so the app reaches it as its HTTP and HTTPS proxy: a
 * CONNECT is tunnelled to its HTTPS side, whose self-signed certificate (made by the JDK's keytool)
 * names the resolvers' hosts and is trusted through javax.net.ssl.trustStore. The resolver answers
 * over HTTPS only, and the sign-in takes a form POST only. It keeps in memory what the app sends,
 * and plays the players too: a command is done as soon as it is sent.
 * Seed: one account (demo@example.com, password "secret"), one channel, two players.
 * Alone: java -cp target/test-classes standin.StandInServer 8080 (it prints its trust store)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "secret";
    public static final String USER_ID = "7";
    public static final String CMS = "http://cms.example/content/demo";
    public static final String ONLINE_KEY = "0012AB34";
    public static final String OFFLINE_KEY = "0012CD56";

    public static final String TRUST_STORE_PASSWORD = "standin";
    private static File trustStore;

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket proxy;
    private int nextId = 100;
    /** Per player: the seed fields, then what the app set (description, image, RAM settings). */
    private final Map<String, Map<String, String>> players = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Done commands by id: live commands, switch commands and their screenshots. */
    private final Map<String, Map<String, String>> commands = new HashMap<>();
    private final List<Map<String, String>> screenshotLog = new ArrayList<>();
    private final List<Map<String, String>> switchSchedules = new ArrayList<>();
    private final List<Map<String, String>> screenshotSchedules = new ArrayList<>();

    public StandInServer(int port) throws IOException {
        addPlayer(ONLINE_KEY, "online", "1", "Lobby screen", "72.4", "45");
        addPlayer(OFFLINE_KEY, "offline", "2", "null", "", "");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{server, tls}) {
            s.setExecutor(pool);
            s.createContext("/", this::handle);
            s.start();
        }
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        tls.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in listening on 127.0.0.1:" + s.port() + ", trust store " + trustStore()
                + " (password " + TRUST_STORE_PASSWORD + ")");
    }

    /** The key store of the HTTPS side, which a client takes as its trust store; made once. */
    public static synchronized File trustStore() throws IOException {
        if (trustStore == null) {
            File file = File.createTempFile("standin", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storepass", TRUST_STORE_PASSWORD, "-alias", "standin",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=standin", "-ext",
                    "SAN=dns:resolver1.example,dns:resolver2.example,dns:resolver3.example,dns:resolver4.example")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            trustStore = file;
        }
        return trustStore;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(trustStore())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TRUST_STORE_PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, TRUST_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The proxy: a plain request goes on to the HTTP side as it is; a CONNECT is answered, and the
     * TLS that follows goes on to the HTTPS side.
     */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            byte[] head = (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            int target = server.getAddress().getPort();
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // the CONNECT's headers
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                head = new byte[0];
                target = tls.getAddress().getPort();
            }
            try (Socket s = new Socket("127.0.0.1", target)) {
                s.getOutputStream().write(head);
                pool.execute(() -> pipe(s, c));
                pipe(c, s);
            }
        } catch (IOException e) {
            // the client or the stand-in closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private void addPlayer(String key, String style, String n, String description, String ram, String cpu) {
        players.put(key, map("product_key", key, "style", style, "device_id", "D" + n, "android_id", "A" + n,
                "mac_address", "00:11:22:33:44:0" + n, "description", description, "image", "",
                "ram_usage", ram, "cpu_usage", cpu, "memory_warning_percentage", "",
                "memory_warning_action", "", "memory_critical_percentage", "", "memory_critical_action", ""));
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
        if (form) {
            q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        if ((path.endsWith("domain.php") && !(ex instanceof HttpsExchange)) || (path.endsWith("login.php") && !form)) {
            send(ex, 403, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            byte[] image = images.getOrDefault(path.substring(path.lastIndexOf('/') + 1), placeholder());
            send(ex, 200, "image/png", image);
            return;
        }
        String json = path.endsWith("i3mc_device_image.php")
                ? deviceImage(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body))
                : answer(path.substring(path.lastIndexOf('/') + 1), q);
        if (json == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String name, Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        Map<String, String> player = players.get(q.getOrDefault("keycode", q.getOrDefault("product_key", "")));
        switch (name) {
            case "domain.php":
                return "[" + obj(map("id", "1", "domain_id", "12", "domain_name", "http://reseller.example",
                        "reseller_path", "reseller", "registration_page", "register", "ip", "")) + "]";
            case "list_cmp.php":
                if (!EMAIL.equals(q.get("email"))) {
                    return "{\"status\":\"0\"}";
                }
                return "{\"status\":\"1\",\"cmp\":[" + obj(map("domain", "http://cms.example/", "client_code", "demo",
                        "login_path", "http://cms.example/api/login.php", "client_name", "Demo Signage",
                        "client_logo", "", "user_id", USER_ID, "username", "demo", "fullname", "Demo Operator",
                        "email", EMAIL, "database_name", "demo", "database_user", "demo",
                        "database_password", "", "database_server", "db.example")) + "]}";
            case "login.php":
                if (!EMAIL.equals(q.get("email")) || !PASSWORD.equals(q.get("password"))) {
                    return "{\"status\":\"0\"}";
                }
                return "{\"status\":\"1\",\"user\":" + obj(map("user_id", USER_ID, "user_email", EMAIL,
                        "user_fullname", "Demo Operator")) + ",\"channel\":[" + obj(map("fmt_id", "5",
                        "resolution_id", "1", "fmt_code", "LOBBY", "fmt_name", "Lobby", "last_update", "2026-12-01",
                        "keycode_list_path", "http://cms.example/api/keycode_list.php")) + "]}";
            case "list_keycode.php": {
                if (!USER_ID.equals(q.get("user_id"))) {
                    return "{\"status\":\"0\"}";
                }
                List<String> rows = new ArrayList<>();
                for (Map<String, String> p : players.values()) {
                    rows.add("{\"id\":" + p.get("device_id").substring(1) + "," + obj(map("user_id", USER_ID,
                            "keycode", p.get("product_key"), "android_id", p.get("android_id"),
                            "mac_address", p.get("mac_address"), "serial_no", "S" + p.get("device_id"),
                            "domain", "http://reseller.example/", "reseller_path", "reseller/", "cms_url", CMS,
                            "cms_status", p.get("style"), "date_created", "2026-11-01")).substring(1));
                }
                return "{\"status\":\"1\",\"keycode\":[" + String.join(",", rows) + "]}";
            }
            case "keycode_list.php": {
                List<String> rows = new ArrayList<>();
                for (Map<String, String> p : players.values()) {
                    rows.add(obj(map("id", p.get("device_id").substring(1), "batch_id", "B1",
                            "product_key", p.get("product_key"), "package_id", "1", "package_name", "Basic",
                            "package_type", "yearly", "reseller_id", "3", "device_id", p.get("device_id"),
                            "channel_id", q.get("fmt_id"), "description", p.get("description"),
                            "image", p.get("image"), "android_id", p.get("android_id"),
                            "mac_address", p.get("mac_address"))));
                }
                return "{\"status\":\"1\",\"keycode\":[" + String.join(",", rows) + "]}";
            }
            case "verify":
                if (player == null) {
                    return "{\"product_key_status\":\"Invalid\"}";
                }
                return "{\"product_key_status\":\"Valid\",\"product_key\":{\"client\":{\"client_cmses\":[{\"cms_url\":\""
                        + CMS + "\"}]}}}";
            case "i3mc_device_monitoring.php":
                if (player == null) {
                    return "{\"status\":\"0\",\"message\":\"Device not found\"}";
                }
                return "{\"status\":\"1\",\"devices\":" + obj(device(player)) + "}";
            case "hidupUsage.php":
                return !isDevice(player, q) ? "{\"status\":\"0\"}" : "{\"status\":\"1\",\"data\":"
                        + obj(map("ram_usage", player.get("ram_usage"), "cpu_usage", player.get("cpu_usage"))) + "}";
            case "dataHidup.php":
                return player == null ? "{\"status\":\"0\"}" : "{\"status\":\"1\",\"hidup_settings\":" + obj(pick(player,
                        "memory_warning_percentage", "memory_warning_action", "memory_critical_percentage",
                        "memory_critical_action")) + "}";
            case "hidupRamSetting.php":
                if (!isDevice(player, q)) {
                    return "{\"status\":\"0\"}";
                }
                player.put("memory_warning_percentage", q.get("warning_percentage"));
                player.put("memory_warning_action", q.get("warning_action"));
                player.put("memory_critical_percentage", q.get("critical_percentage"));
                player.put("memory_critical_action", q.get("critical_action"));
                return "{\"status\":\"1\"}";
            case "add_command": {
                if (player == null) {
                    return "{\"status\":\"FAILED\"}";
                }
                String id = String.valueOf(nextId++);
                Map<String, String> c = map("command", q.get("command"), "keycode", player.get("product_key"),
                        "execution_time", now(), "filename", id + ".png", "file_path", "http://cms.example/screenshots/",
                        "current_ram", player.get("ram_usage"), "cpu_temperature", player.get("cpu_usage"));
                commands.put(id, c);
                return "{\"status\":\"OK\",\"command_id\":\"" + id + "\"}";
            }
            case "check_command_status": {
                Map<String, String> c = commands.get(q.get("command_id"));
                return c == null ? "{\"command\":{\"status\":\"0\"}}" : "{\"command\":" + obj(map("status", "1",
                        "live_device_id", c.get("keycode"), "execution_time", c.get("execution_time"))) + "}";
            }
            case "hidupReadCommand.php": {
                Map<String, String> c = commands.get(q.get("command_id"));
                if (c == null || !"screenshot".equals(c.get("command"))) {
                    return "{\"status\":\"0\"}";
                }
                return "{\"status\":\"1\",\"hidup_screenshot\":" + obj(map("filename", c.get("filename"),
                        "file_path", c.get("file_path"), "current_ram", c.get("current_ram"),
                        "cpu_temperature", c.get("cpu_temperature"), "date_created", c.get("execution_time"))) + "}";
            }
            case "i3mc_screenshot_log.php":
                if (action.equals("add")) {
                    screenshotLog.add(pick(q, "command_id", "command", "user_id", "keycode", "filename", "file_path",
                            "current_ram", "cpu_temperature", "cms_url", "fmt_id", "fmt_name", "server", "date_created"));
                    return "{\"status\":\"1\"}";
                }
                return "{\"status\":\"1\",\"log\":" + array(screenshotLog, "user_id", q.get("user_id")) + "}";
            case "i3mc_add_smart_switch_command.php":
            case "add_switch_command.php": {
                String id = String.valueOf(nextId++);
                commands.put(id, map("command", "switch " + q.get("command"), "keycode", q.get("keycode"),
                        "execution_time", now()));
                return "{\"status\":\"1\",\"command_id\":\"" + id + "\"}";
            }
            case "i3mc_list_switch_command.php": {
                Map<String, String> c = commands.get(q.get("command_id"));
                return c == null ? "{\"status\":\"0\"}" : "{\"status\":\"1\",\"command\":[" + obj(map("status", "1",
                        "keycode", c.get("keycode"), "execution_time", c.get("execution_time"),
                        "date_created", c.get("execution_time"))) + "]}";
            }
            case "i3mc_switch_schedule.php":
                if (action.equals("add")) {
                    if (player == null) {
                        return "{\"status\":\"0\",\"product_key_status\":\"Invalid\"}";
                    }
                    switchSchedules.add(map("id", String.valueOf(nextId++), "created_by", q.get("user_id"),
                            "command", q.get("command"), "keycode", q.get("keycode"), "schedule_time", q.get("timer"),
                            "execution_time", "", "status", "0", "remark", q.get("remark"), "date_created", now(),
                            "date_modified", now()));
                    return "{\"status\":\"1\"}";
                }
                return "{\"status\":\"1\",\"schedule\":" + array(switchSchedules, "keycode", q.get("keycode")) + "}";
            case "i3mc_screenshot_schedule.php":
                if (action.equals("add")) {
                    String id = String.valueOf(nextId++);
                    Map<String, String> s = map("id", id, "command_id", "", "schedule_time", q.get("timer"),
                            "execution_time", "");
                    s.putAll(pick(q, "user_id", "keycode", "server", "android_id", "mac_address", "cms_url",
                            "fmt_name", "fmt_id"));
                    screenshotSchedules.add(s);
                    return "{\"status\":\"1\",\"timer_id\":\"" + id + "\"}";
                }
                if (action.equals("update")) {
                    for (Map<String, String> s : screenshotSchedules) {
                        if (s.get("id").equals(q.get("ss_id"))) {
                            s.put("command_id", q.get("command_id"));
                            return "{\"status\":\"1\"}";
                        }
                    }
                    return "{\"status\":\"0\"}";
                }
                return "{\"status\":\"1\",\"schedule\":" + array(screenshotSchedules, "user_id", q.get("user_id")) + "}";
            default:
                return null;
        }
    }

    /** Whether the request names the player's own device, as the usage and RAM setting require. */
    private static boolean isDevice(Map<String, String> player, Map<String, String> q) {
        return player != null && player.get("device_id").equals(q.get("device_id"))
                && player.get("android_id").equals(q.get("android_id"));
    }

    private Map<String, String> device(Map<String, String> p) {
        return map("style", p.get("style"), "status", "updated", "fmt_id", "5", "fmt_name", "Lobby",
                "fmt_last_update", "2026-12-01", "device_id", p.get("device_id"),
                "device_description", p.get("description"), "product_key", p.get("product_key"),
                "android_id", p.get("android_id"), "mac_adress", p.get("mac_address"), "version_id", "3.2.1",
                "last_update", "2026-12-16", "last_sync", "2026-12-16", "ip_remote", "", "ip_local", "",
                "last_update_time", "2026-12-16 08:00:00", "image", p.get("image"),
                "ram_usage", p.get("ram_usage"), "cpu_temperature", p.get("cpu_usage"));
    }

    private String deviceImage(Map<String, byte[]> parts) {
        Map<String, String> player = players.get(text(parts.get("keycode")));
        if (player == null || parts.get("description") == null) {
            return "{\"status\":\"0\"}";
        }
        player.put("description", text(parts.get("description")));
        if (parts.containsKey("image")) {
            String name = player.get("product_key") + ".jpg";
            images.put(name, parts.get("image"));
            player.put("image", "http://cms.example/device_images/" + name);
        }
        return "{\"status\":\"1\"}";
    }

    private static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String key : keys) {
            m.put(key, from.getOrDefault(key, ""));
        }
        return m;
    }

    private static String array(List<Map<String, String>> rows, String key, String value) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                out.add(obj(row));
            }
        }
        return "[" + String.join(",", out) + "]";
    }

    private static String obj(Map<String, String> m) {
        List<String> fields = new ArrayList<>();
        for (Map.Entry<String, String> e : m.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            fields.add("\"" + e.getKey() + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return "{" + String.join(",", fields) + "}";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by their field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            parts.put(headers.substring(nameAt, headers.indexOf('"', nameAt)),
                    Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A plain grey placeholder picture for screenshots. */
    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
