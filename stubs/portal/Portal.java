/*
 * Stand-in for the portal's server (https://portal.example): an HTTPS server on 127.0.0.1:443.
 * GET /app/version and GET /app/messages answer with version.json and messages.json beside this
 * file, read anew for each request; POST /ajax_push/addToken/ appends the posted token, app and
 * userId to tokens.log and prints them. Its self-signed certificate is made with keytool on the
 * first start (portal.p12, also the app's trust store). Run: java stubs/portal/Portal.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Portal {

    static final Path DIR = Path.of(System.getProperty("portal.dir", "stubs/portal"));
    static final char[] PASSWORD = "portal".toCharArray();

    public static void main(String[] args) throws Exception {
        Path keyStoreFile = DIR.resolve("portal.p12");
        if (!Files.exists(keyStoreFile)) {
            int exit = new ProcessBuilder("keytool", "-genkeypair", "-alias", "portal", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=portal.example",
                    "-ext", "SAN=dns:portal.example", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.toString(), "-storepass", new String(PASSWORD))
                    .inheritIO().start().waitFor();
            if (exit != 0) {
                throw new IllegalStateException("keytool failed: " + exit);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/version", exchange -> answerFile(exchange, "version.json"));
        server.createContext("/app/messages", exchange -> answerFile(exchange, "messages.json"));
        server.createContext("/ajax_push/addToken/", Portal::addToken);
        server.start();
        System.out.println("portal stand-in listening on https://127.0.0.1:443");
    }

    static void answerFile(HttpExchange exchange, String name) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        answer(exchange, 200, Files.readString(DIR.resolve(name)));
    }

    static void addToken(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String line = "token=" + form.get("token") + " app=" + form.get("app") + " userId=" + form.get("userId");
        synchronized (Portal.class) {
            Files.writeString(DIR.resolve("tokens.log"), line + "\n", StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        }
        System.out.println(line);
        answer(exchange, 200, "{\"success\":true}");
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
