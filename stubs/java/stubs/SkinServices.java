// Stand-in for the skin web services (Mojang's profile API and session server, TLauncher's skin files and
// MineSkin's generator) on one loopback HTTP server that serves a folder DIR:
//   DIR/mojang/NAME.png are Mojang accounts, DIR/tlauncher/NAME.png TLauncher skins, any other file is served as it is.
// Each textures value it gives is signed SHA1withRSA with a key made at start.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class SkinServices {
    private final Path dir;
    private final HttpServer server;
    private final KeyPair keys;
    private final HttpClient http = HttpClient.newHttpClient();
    private final Map<String, byte[]> textures = new ConcurrentHashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();

    public SkinServices(Path dir) throws Exception {
        this.dir = dir.toAbsolutePath().normalize();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** Points the mod's four service properties here. */
    public void install() {
        System.setProperty("zenmerex.mojang", baseUrl() + "/api");
        System.setProperty("zenmerex.session", baseUrl() + "/session");
        System.setProperty("zenmerex.tlauncher", baseUrl() + "/tlauncher");
        System.setProperty("zenmerex.mineskin", baseUrl() + "/mineskin");
    }

    /** True while a request is being answered. */
    public boolean busy() { return inFlight.get() > 0; }

    public void stop() { server.stop(0); }

    /** The account id of a Mojang name: derived from the name. */
    public static String accountId(String name) {
        return UUID.nameUUIDFromBytes(("mojang:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private void handle(HttpExchange exchange) {
        inFlight.incrementAndGet();
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/api/users/profiles/minecraft/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (!Files.isRegularFile(mojangSkin(name))) {
                    json(exchange, 404, error("Couldn't find any profile with name " + name));
                    return;
                }
                JsonObject profile = new JsonObject();
                profile.addProperty("id", accountId(name));
                profile.addProperty("name", name);
                json(exchange, 200, profile);
            } else if (path.startsWith("/session/session/minecraft/profile/")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                try (var files = Files.list(dir.resolve("mojang"))) {
                    String name = files.map(f -> f.getFileName().toString().replaceFirst("\\.png$", ""))
                            .filter(n -> accountId(n).equals(id)).findFirst().orElse(null);
                    if (name == null) {
                        exchange.sendResponseHeaders(204, -1);
                        return;
                    }
                    // The value is always signed here, whatever the query; Mojang's session server
                    // adds the signature only when asked with unsigned=false.
                    JsonObject property = signedTextures(id, name, Files.readAllBytes(mojangSkin(name)));
                    property.addProperty("name", "textures");
                    JsonObject profile = new JsonObject();
                    profile.addProperty("id", id);
                    profile.addProperty("name", name);
                    profile.add("properties", new JsonArray());
                    profile.getAsJsonArray("properties").add(property);
                    json(exchange, 200, profile);
                }
            } else if (path.equals("/mineskin/generate/url")) {
                String url = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).get("url").getAsString();
                HttpResponse<byte[]> image = http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
                generate(exchange, image.statusCode() == 200 ? image.body() : null);
            } else if (path.equals("/mineskin/generate/upload")) {
                generate(exchange, filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.startsWith("/textures/") && textures.containsKey(path.substring(10))) {
                send(exchange, 200, textures.get(path.substring(10)), "image/png");
            } else {
                Path file = dir.resolve(path.substring(1)).normalize();
                if (file.startsWith(dir) && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file), "image/png");
                } else {
                    json(exchange, 404, error("Not found"));
                }
            }
        } catch (Exception e) {
            try {
                json(exchange, 500, error(String.valueOf(e.getMessage())));
            } catch (Exception ignored) {}
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /** MineSkin's answer for a skin image, or an error when it is no 64x64 or 64x32 PNG. */
    private void generate(HttpExchange exchange, byte[] png) throws Exception {
        if (!isSkin(png)) {
            json(exchange, 400, error("Invalid image: a skin is a 64x64 or 64x32 PNG"));
            return;
        }
        String uuid = UUID.randomUUID().toString();
        JsonObject data = new JsonObject();
        data.addProperty("uuid", uuid);
        data.add("texture", signedTextures(uuid.replace("-", ""), "mineskin", png));
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", uuid);
        answer.add("data", data);
        json(exchange, 200, answer);
    }

    private static boolean isSkin(byte[] png) throws Exception {
        if (png == null || png.length < 8 || png[0] != (byte) 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') return false;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        return image != null && image.getWidth() == 64 && (image.getHeight() == 64 || image.getHeight() == 32);
    }

    /** The textures value for the profile, pointing at where this server serves the PNG, with its signature. */
    private JsonObject signedTextures(String id, String name, byte[] png) throws Exception {
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
        textures.put(hash, png);
        JsonObject skin = new JsonObject();
        skin.addProperty("url", baseUrl() + "/textures/" + hash);
        JsonObject texturesJson = new JsonObject();
        texturesJson.add("SKIN", skin);
        JsonObject payload = new JsonObject();
        payload.addProperty("timestamp", System.currentTimeMillis());
        payload.addProperty("profileId", id);
        payload.addProperty("profileName", name);
        payload.add("textures", texturesJson);
        String value = Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(value.getBytes(StandardCharsets.UTF_8));
        JsonObject texture = new JsonObject();
        texture.addProperty("value", value);
        texture.addProperty("signature", Base64.getEncoder().encodeToString(signer.sign()));
        // This url field also goes into the session profile's textures property, which at Mojang
        // carries only name, value and signature.
        texture.addProperty("url", skin.get("url").getAsString());
        return texture;
    }

    /** The bytes of the multipart field "file", or null when there is none. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int field = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", Math.max(field, 0)) + 4;
        int end = text.indexOf(boundary, start);
        if (field < 0 || start < 4 || end < 0) return null;
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private Path mojangSkin(String name) { return dir.resolve("mojang").resolve(name + ".png"); }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void json(HttpExchange exchange, int status, JsonObject body) throws Exception {
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
