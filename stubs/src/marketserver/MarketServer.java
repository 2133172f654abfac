package marketserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the market server, on 127.0.0.1. A POST with the JSON body {"searchKey": ...}
 * answers {"code":200,"data":{"sign":...,"iv":...}}: the apps of market.json in its data folder
 * whose name, in any language, holds the key, AES encrypted as the app's AESUtils reads it. Any
 * GET (or HEAD) serves the file of that path from the data folder (apks, icons).
 */
public class MarketServer {
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
    private static final String[] NAME_FIELDS = {"name", "nameEn", "nameKo", "nameJa"};

    private final HttpServer server;
    private final File dataDir;
    private final Gson gson = new Gson();

    public MarketServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new MarketServer(Integer.parseInt(args[0]), new File(args[1])).start();
    }

    public MarketServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                String key = body != null && body.has("searchKey") ? body.get("searchKey").getAsString() : "";
                send(exchange, 200, answer(key).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(dataDir.getCanonicalPath())) {
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                    return;
                }
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The apps whose names hold the key (all of them for an empty key), encrypted.
     */
    private String answer(String key) throws Exception {
        String text = new String(Files.readAllBytes(new File(dataDir, "market.json").toPath()), StandardCharsets.UTF_8);
        JsonObject list = gson.fromJson(text, JsonObject.class);
        JsonArray matches = new JsonArray();
        for (JsonElement app : list.getAsJsonArray("boxApps")) {
            if (matches(app.getAsJsonObject(), key.toLowerCase(Locale.ROOT))) {
                matches.add(app);
            }
        }
        JsonObject result = new JsonObject();
        result.add("boxApps", matches);

        String iv = randomIv();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        JsonObject data = new JsonObject();
        data.addProperty("sign", Base64.getEncoder().encodeToString(cipher.doFinal(gson.toJson(result).getBytes(StandardCharsets.UTF_8))));
        data.addProperty("iv", iv);
        JsonObject root = new JsonObject();
        root.addProperty("code", 200);
        root.add("data", data);
        return gson.toJson(root);
    }

    private static boolean matches(JsonObject app, String key) {
        for (String field : NAME_FIELDS) {
            if (app.has(field) && app.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static String randomIv() {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            iv.append(letters.charAt(random.nextInt(letters.length())));
        }
        return iv.toString();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
