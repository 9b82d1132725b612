/*
 * Resolves a player's input to signed skin textures through web services. Input beginning
 * "tlskin:" becomes a TLauncher PNG address, and input beginning "http" is taken as an address;
 * both go to MineSkin's generate-from-URL call. Anything else is looked up as a Mojang name, first
 * for its profile id and then for the signed textures property from the session server. upload
 * posts raw PNG bytes to MineSkin as a multipart form. Every path ends in a SkinData or null, and
 * the CompletableFuture methods run the work on another thread.
 */
package zenmerex;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class SkinManager {

    public enum SkinSource { MOJANG, TLSKIN, IMGUR, URL, FILE }

    /**
     * Gson writes and reads these instances field by field into skins.json, so a renamed field no
     * longer matches entries already stored.
     */
    public static class SkinData {
        private final String uuid;
        private final String value;
        private final String signature;
        private final SkinSource source;

        public SkinData(String uuid, String value, String signature, SkinSource source) {
            this.uuid = uuid;
            this.value = value;
            this.signature = signature;
            this.source = source;
        }

        public String getUuid() { return uuid; }
        public String getValue() { return value; }
        public String getSignature() { return signature; }
        public String getType() { return source.name(); }
    }

    private static final Gson GSON = new Gson();
    // Each web service can be pointed elsewhere with a system property.
    private final String mojangApi = System.getProperty("zenmerex.mojang", "https://api.mojang.com");
    private final String sessionServer = System.getProperty("zenmerex.session", "https://sessionserver.mojang.com");
    private final String tlauncherSkins = System.getProperty("zenmerex.tlauncher", "https://tlauncher.org/skins");
    private final String mineskinApi = System.getProperty("zenmerex.mineskin", "https://api.mineskin.org");

    /**
     * One client serves every request. NORMAL follows redirects except from HTTPS to HTTP, and the
     * 10-second limit covers connecting only, not the whole response.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public CompletableFuture<SkinData> getSkinFromString(String input) {
        // supplyAsync runs on the common ForkJoinPool; since getSkinDataSync catches every
        // Exception, such failures complete the future with null rather than exceptionally.
        return CompletableFuture.supplyAsync(() -> getSkinDataSync(input));
    }

    /** Blocks until the skin is fetched; null when none is found. */
    public SkinData getSkinDataSync(String input) {
        try {
            // This prefix is tested before "http", so "tlskin:Steve" becomes the TLauncher base
            // plus "/Steve.png"; URLEncoder turns a space in the name into "+".
            if (input.startsWith("tlskin:")) {
                String name = input.substring("tlskin:".length());
                return generateFromUrl(tlauncherSkins + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".png", SkinSource.TLSKIN);
            }
            if (input.startsWith("http")) {
                // Any input starting with "http" counts as an address; "imgur" anywhere in it
                // marks the source IMGUR, otherwise URL.
                return generateFromUrl(input, input.contains("imgur") ? SkinSource.IMGUR : SkinSource.URL);
            }
            return fetchMojang(input);
        } catch (Exception e) {
            System.err.println("[ZenmeRex] Could not fetch skin for " + input + ": " + e.getMessage());
            return null;
        }
    }

    public CompletableFuture<SkinData> upload(byte[] png) {
        // Nothing is caught here, unlike getSkinDataSync, so a network failure from send completes
        // the future exceptionally, while a non-200 answer gives null.
        return CompletableFuture.supplyAsync(() -> {
            // A random boundary makes a clash with bytes inside the PNG practically impossible.
            String boundary = "zenmerex" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"skin.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.writeBytes(png);
            body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpRequest request = HttpRequest.newBuilder(URI.create(mineskinApi + "/generate/upload"))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))
                    .build();
            return fromMineSkin(send(request), SkinSource.FILE);
        });
    }

    private SkinData fetchMojang(String name) {
        JsonObject profile = send(HttpRequest.newBuilder(URI.create(mojangApi + "/users/profiles/minecraft/" + URLEncoder.encode(name, StandardCharsets.UTF_8))).build());
        // An unknown name gets a non-200 answer from Mojang, so send gives null here.
        if (profile == null || !profile.has("id")) return null;
        String id = profile.get("id").getAsString();
        // unsigned=false makes the session server include each property's signature, which is read
        // below.
        JsonObject sessionProfile = send(HttpRequest.newBuilder(URI.create(sessionServer + "/session/minecraft/profile/" + id + "?unsigned=false")).build());
        if (sessionProfile == null || !sessionProfile.has("properties")) return null;
        for (JsonElement element : sessionProfile.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            if ("textures".equals(property.get("name").getAsString())) {
                return new SkinData(id, property.get("value").getAsString(), property.get("signature").getAsString(), SkinSource.MOJANG);
            }
        }
        return null;
    }

    private SkinData generateFromUrl(String url, SkinSource source) {
        // MineSkin fetches the image itself from this address, so the address must be reachable
        // from MineSkin, not just from this server.
        JsonObject body = new JsonObject();
        body.addProperty("url", url);
        HttpRequest request = HttpRequest.newBuilder(URI.create(mineskinApi + "/generate/url"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        return fromMineSkin(send(request), source);
    }

    private static SkinData fromMineSkin(JsonObject response, SkinSource source) {
        // Expects data.uuid plus data.texture.value and data.texture.signature; an answer without
        // "data" gives null.
        if (response == null || !response.has("data")) return null;
        JsonObject data = response.getAsJsonObject("data");
        JsonObject texture = data.getAsJsonObject("texture");
        return new SkinData(data.get("uuid").getAsString(), texture.get("value").getAsString(), texture.get("signature").getAsString(), source);
    }

    /** The JSON answer, or null when the service answers with anything but 200. */
    private JsonObject send(HttpRequest request) {
        try {
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) return null;
            return GSON.fromJson(response.body(), JsonObject.class);
        } catch (Exception e) {
            // Connection, timeout and JSON parse failures become an IllegalStateException prefixed
            // with the host, such as "api.mojang.com: ...", which shows which service failed.
            throw new IllegalStateException(request.uri().getHost() + ": " + e.getMessage(), e);
        }
    }
}
