/*
 * Stand-in for the portal and gate servers, which cannot be had here (the gate server commands
 * barrier gates). It answers the three paths that the app calls, over HTTPS on port 443, for both
 * portal.example and gate.example once stubs/hosts points those names at this machine.
 *
 * Start: java stubs/server/stub/StubServer.java <android version> [keystore.p12] [password]
 * (the keystore is made by stubs/make-certificate.sh).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final String OPEN_DONE = "차단기 개방 요청이 완료되었습니다.";

    private static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpsServer mServer;
    private volatile String mAndroidVersion;
    /** Each request as "METHOD /path body", in the order received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The auth key that the portal issued to each user; a gate request with another key is refused. */
    public final Map<String, String> authKeys = new ConcurrentHashMap<>();
    /** The last battery value reported for each gate. */
    public final Map<String, String> batteries = new ConcurrentHashMap<>();

    public StubServer(int port, String androidVersion, String keystore, String password) throws Exception {
        mAndroidVersion = androidVersion;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/mobileVersion", ex -> {
            fields(ex);
            answer(ex, json("android", mAndroidVersion));
        });
        mServer.createContext("/beacon", ex -> answer(ex, json("message", openGate(fields(ex)))));
        mServer.createContext("/updateBeaconInfo", ex -> {
            Map<String, String> f = fields(ex);
            if (f.get("BREAKER_ID") == null || f.get("battery") == null) {
                answer(ex, json("message", "BREAKER_ID와 battery가 필요합니다."));
                return;
            }
            batteries.put(f.get("BREAKER_ID"), f.get("battery"));
            answer(ex, json("message", "OK"));
        });
    }

    public void setAndroidVersion(String version) {
        mAndroidVersion = version;
    }

    public StubServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    private String openGate(Map<String, String> f) {
        for (String key : new String[]{"USER_ID", "BREAKER_ID", "AUTH_KEY"}) {
            if (f.get(key) == null || f.get(key).isEmpty()) {
                return key + " 값이 없습니다.";
            }
        }
        String issued = authKeys.get(f.get("USER_ID"));
        if (issued != null && !issued.equals(f.get("AUTH_KEY"))) {
            return "인증키가 올바르지 않습니다.";
        }
        if (!"OPEN".equals(f.get("STATE"))) {
            return "STATE 값이 올바르지 않습니다.";
        }
        return OPEN_DONE;
    }

    /** Reads the request's flat JSON object of strings, and logs the request. */
    private Map<String, String> fields(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body;
        System.out.println("stub server: " + line);
        requests.add(line);
        Map<String, String> f = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            f.put(unescape(m.group(1)), unescape(m.group(2)));
        }
        return f;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'u' && i + 4 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
        }
        return sb.toString();
    }

    /** A one-field JSON object, with every character past ASCII escaped so no charset can garble it. */
    private static String json(String key, String value) {
        StringBuilder sb = new StringBuilder("{\"").append(key).append("\":\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append("\"}").toString();
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        String version = args.length > 0 ? args[0] : "1.0.7";
        String keystore = args.length > 1 ? args[1] : "target/stub-tls.p12";
        String password = args.length > 2 ? args[2] : "changeit";
        new StubServer(443, version, keystore, password).start();
        System.out.println("stub server: https://portal.example and https://gate.example on 127.0.0.1:443, android version " + version);
    }
}
