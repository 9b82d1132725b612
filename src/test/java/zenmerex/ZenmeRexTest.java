/*
 * Runs the mod end to end through ExampleHost. Each test types lines such as "join Ann op", "Ann
 * /skin Notch" or "console /zenmerex config ..." into a fresh host, then checks chat messages,
 * config.toml and skins.json, opened chest menus, packets sent to clients, and the PNG that a
 * player's textures property leads to. SkinServices starts once for the class, over PNG files
 * written to a temporary folder. The mod's config folder is deleted before each test, so every
 * test starts from the defaults.
 */
package zenmerex;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ExampleHost;
import stubs.SkinServices;

/** Each job of the mod, run through the example host as players and the console type it. */
class ZenmeRexTest {
    @TempDir static Path skins;
    static SkinServices services;
    static final Path CONFIG = Path.of("config", "zenmerex");
    ExampleHost host;

    @BeforeAll
    static void startServices() throws Exception {
        // Each path matches what a test asks for: /skin Notch yields mojang/Notch.png, and
        // tlskin:Steve yields tlauncher/Steve.png.
        for (String file : List.of("mojang/Notch.png", "tlauncher/Steve.png", "imgur/cat.png", "web/skin.png")) {
            Files.createDirectories(skins.resolve(file).getParent());
            Files.write(skins.resolve(file), png(64, 64));
        }
        // A 128x128 image that skinFromUrlAndImgur expects the skin lookup to reject.
        Files.write(skins.resolve("web/big.png"), png(128, 128));
        services = new SkinServices(skins);
    }

    @BeforeEach
    void start() throws Exception {
        // Deletes children before folders: in reverse path order, "config/zenmerex/skins.json"
        // comes before "config/zenmerex", which File.delete needs because it cannot remove a
        // folder that still holds files.
        if (Files.exists(CONFIG)) try (Stream<Path> files = Files.walk(CONFIG)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        host = new ExampleHost(services);
    }

    @AfterEach
    void stop() { host.stop(); }

    static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // One random pixel makes each call return different bytes, so assertArrayEquals can tell
        // the same-sized fixture skins apart.
        image.setRGB(1, 1, new Random().nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    void run(String... lines) throws Exception {
        // WEB is replaced by the services' base address, so "Fay /skin WEB/web/skin.png" asks for
        // baseUrl() + "/web/skin.png".
        for (String line : lines) host.run(line.replace("WEB", services.baseUrl()));
    }

    boolean said(String name, String text) {
        return host.player(name).messages.stream().anyMatch(m -> m.contains(text));
    }

    /** The PNG that the player's textures property points at, or null with none. */
    byte[] skin(String name) throws Exception {
        // Only the first textures property is read. Its value is Base64 JSON shaped like
        // {"textures":{"SKIN":{"url":...}}}, and the bytes downloaded from that url are what tests
        // compare with file(). With no textures property, the loop never runs.
        for (Property textures : host.player(name).m_36316_().getProperties().get("textures")) {
            String json = new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8);
            String url = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();
            return URI.create(url).toURL().openStream().readAllBytes();
        }
        return null;
    }

    byte[] file(String name) throws Exception { return Files.readAllBytes(skins.resolve(name)); }

    String config() throws Exception { return Files.readString(CONFIG.resolve("config.toml")); }

    @Test
    void startWritesDefaultConfigAndRegistersCommands() throws Exception {
        // A fresh start writes config.toml from the defaults, so these three lines are present
        // before any command runs.
        assertTrue(config().contains("language = \"en\"") && config().contains("cooldown = 0") && config().contains("auto_skin_on_join = true"));
        run("join Ann op", "Ann /zenmerex help");
        assertTrue(said("Ann", "ZenmeRex Help") && said("Ann", "/skinhistory"));
    }

    @Test
    void aboutAndHelpAreForOpsOnly() throws Exception {
        // A non-op gets the unknown-command reply, because Brigadier hides a node whose
        // requirement fails for that source.
        run("join Ann op", "join Bea", "Ann /zenmerex about", "Bea /zenmerex about");
        assertTrue(said("Ann", "A versatile skin management mod"));
        assertTrue(said("Bea", "Unknown or incomplete command"));
    }

    @Test
    void configChangesTakeEffectAndAreSaved() throws Exception {
        // Trace: cooldown 5 and language es are saved; the bad number x and the unknown key colour
        // are then answered in Spanish, while the unsupported fr is answered in English.
        run("join Cid op", "Cid /zenmerex config cooldown 5", "Cid /zenmerex config language es", "Cid /zenmerex config cooldown x",
                "Cid /zenmerex config language fr", "Cid /zenmerex config colour red");
        assertEquals(List.of("enable_tlskin"), host.suggest("Cid", "/zenmerex config enable_t"));
        assertTrue(config().contains("cooldown = 5") && config().contains("language = \"es\""));
        assertTrue(said("Cid", "Formato numérico inválido para el valor: x"));
        assertTrue(said("Cid", "Invalid language! Supported"));
        assertTrue(said("Cid", "Clave de configuración desconocida: colour"));
        host.stop();
        // A new host rebuilds zenmerex.dataManager from config.toml, so cooldown 5 shows the
        // setting survived the restart.
        host = new ExampleHost(services);
        assertEquals(5, zenmerex.dataManager.cooldown);
    }

    @Test
    void hardResetWipesEverythingAndFetchesAgain() throws Exception {
        // Reset without confirm only warns, so the tlskin:Steve skin stays. With confirm, config
        // and stored skins return to defaults, and Notch's skin is fetched again by name from
        // Mojang.
        run("join Notch op", "Notch /skin tlskin:Steve", "Notch /zenmerex config cooldown 9", "Notch /zenmerex reset");
        assertTrue(said("Notch", "WARNING"));
        assertArrayEquals(file("tlauncher/Steve.png"), skin("Notch"));
        run("Notch /zenmerex reset confirm", "Notch /skinhistory");
        assertTrue(config().contains("cooldown = 0") && !Files.readString(CONFIG.resolve("skins.json")).contains("TLSKIN"));
        assertArrayEquals(file("mojang/Notch.png"), skin("Notch"));
        assertTrue(said("Notch", "Hard Reset Complete"));
        ChestMenu history = (ChestMenu) host.player("Notch").f_36096_;
        // The history menu then holds only the new MOJANG entry, and slot 1 is empty.
        assertTrue(history.container.items[0].m_41784_().toString().contains("MOJANG") && history.container.items[1] == null);
    }

    @Test
    void skinFromMojangName() throws Exception {
        run("join Dan", "Dan /skin Notch");
        assertArrayEquals(file("mojang/Notch.png"), skin("Dan"));
        run("Dan /skin Nobody");
        assertTrue(said("Dan", "Failed to find skin for: Nobody"));
    }

    @Test
    void skinFromTLauncherName() throws Exception {
        run("join Eve", "Eve /skin tlskin:Steve");
        assertArrayEquals(file("tlauncher/Steve.png"), skin("Eve"));
    }

    @Test
    void skinFromUrlAndImgur() throws Exception {
        run("join Fay op", "Fay /skin WEB/web/skin.png");
        assertArrayEquals(file("web/skin.png"), skin("Fay"));
        run("Fay /skin WEB/imgur/cat.png");
        assertArrayEquals(file("imgur/cat.png"), skin("Fay"));
        // big.png is refused and leaves no history entry, so the menu lists the two applied skins
        // newest first: Imgur in slot 0, the plain URL in slot 1.
        run("Fay /skin WEB/web/big.png", "Fay /skinhistory", "show Fay");
        assertTrue(said("Fay", "Failed to find skin for: " + services.baseUrl() + "/web/big.png"));
        ChestMenu menu = (ChestMenu) host.player("Fay").f_36096_;
        assertTrue(menu.container.items[0].m_41784_().toString().contains("IMGUR"));
        assertTrue(menu.container.items[1].m_41784_().toString().contains("URL"));
    }

    @Test
    void sourcesCanBeDisabled() throws Exception {
        // With every source off, each kind of input, including the upload code $abcdef, gets its
        // own refusal and Gus keeps no skin.
        run("join Gus", "console /zenmerex config enable_mojang false", "console /zenmerex config enable_tlskin false",
                "console /zenmerex config enable_url false", "console /zenmerex config enable_imgur false", "console /zenmerex config enable_file false",
                "Gus /skin Notch", "Gus /skin tlskin:Steve", "Gus /skin WEB/web/skin.png", "Gus /skin WEB/imgur/cat.png", "Gus /skin $abcdef");
        assertTrue(said("Gus", "Mojang skins are disabled") && said("Gus", "TLauncher skins are disabled") && said("Gus", "URL skins are disabled")
                && said("Gus", "Imgur skins are disabled") && said("Gus", "File uploaded skins are disabled"));
        assertNull(skin("Gus"));
    }

    @Test
    void setSkinForAnotherPlayer() throws Exception {
        // Hal is op, so his /setskin changes Ida's skin, and for the offline Nemo he is told no
        // player was found; Ida is not op, so /setskin is hidden from her.
        run("join Hal op", "join Ida", "Hal /setskin Ida tlskin:Steve", "Hal /setskin Nemo Notch", "Ida /setskin Hal Notch");
        assertArrayEquals(file("tlauncher/Steve.png"), skin("Ida"));
        assertTrue(said("Hal", "No player was found") && said("Ida", "Unknown or incomplete command"));
        assertNull(skin("Hal"));
    }

    @Test
    void clearSkinForSelfAndOthers() throws Exception {
        // Jon clears his own skin with no argument; Kim, who is not op, cannot clear Jon's, and
        // Jon then clears Kim's.
        run("join Jon op", "join Kim", "Jon /setskin Kim Notch", "Jon /skin Notch", "Jon /clearskin", "Kim /clearskin Jon");
        assertNull(skin("Jon"));
        assertTrue(said("Kim", "Unknown or incomplete command"));
        run("Jon /clearskin Kim");
        assertNull(skin("Kim"));
        assertTrue(said("Jon", "Your skin has been reset") && said("Jon", "Cleared skin for Kim"));
    }

    @Test
    void nonOpsAreGatedAndCooledDown() throws Exception {
        // With a 60-second cooldown, the non-op Max gets his first skin but is refused the second,
        // while the op Lee gets both. unop_set_skin false then hides /clearskin from Max too.
        run("join Lee op", "join Max", "Lee /zenmerex config cooldown 60", "Max /skin Notch", "Max /skin tlskin:Steve", "Lee /skin Notch", "Lee /skin tlskin:Steve");
        assertTrue(said("Max", "You must wait 59s"));
        assertArrayEquals(file("mojang/Notch.png"), skin("Max"));
        assertArrayEquals(file("tlauncher/Steve.png"), skin("Lee"));
        run("Lee /zenmerex config unop_set_skin false", "Max /clearskin");
        assertTrue(said("Max", "Unknown or incomplete command"));
        assertNotNull(skin("Max"));
    }

    @Test
    void clientsAreToldOfEachChange() throws Exception {
        run("join Ned", "join Oli");
        ServerPlayer ned = host.player("Ned");
        // A named item in the HEAD slot lets the test match the re-sent equipment packet against
        // it by its tag.
        ItemStack helmet = new ItemStack(Items.f_42680_).m_41714_(Component.m_237113_("Helmet"));
        ned.equipment.put(EquipmentSlot.HEAD, helmet);
        run("Ned /skin Notch");
        // Other players must receive Ned's removal, re-adding, equipment and info update. Ned
        // himself gets respawn, position and abilities packets, but never an add-player packet for
        // himself.
        List<Object> toNed = ned.f_8906_.sent, toOli = host.player("Oli").f_8906_.sent;
        int id = ned.m_19879_();
        assertTrue(toOli.stream().anyMatch(p -> p instanceof ClientboundRemoveEntitiesPacket r && r.entityIds()[0] == id));
        assertTrue(toOli.stream().anyMatch(p -> p instanceof ClientboundAddPlayerPacket a && a.entity() == ned));
        assertTrue(toOli.stream().anyMatch(p -> p instanceof ClientboundSetEquipmentPacket e && e.entityId() == id
                && e.slots().stream().anyMatch(s -> s.first() == EquipmentSlot.HEAD && s.second().m_41784_().equals(helmet.m_41784_()))));
        assertTrue(toOli.stream().anyMatch(p -> p instanceof ClientboundPlayerInfoUpdatePacket u && u.entries().contains(ned)));
        assertTrue(toNed.stream().anyMatch(p -> p instanceof ClientboundRespawnPacket) && toNed.stream().anyMatch(p -> p instanceof ClientboundPlayerPositionPacket));
        assertTrue(toNed.stream().anyMatch(p -> p instanceof ClientboundPlayerAbilitiesPacket a && a.abilities() == ned.m_150110_()));
        assertFalse(toNed.stream().anyMatch(p -> p instanceof ClientboundAddPlayerPacket));
        // The TL warning follows a skin change until disable_tl_warning is set.
        assertTrue(said("Ned", "TL Skin and Cape"));
        run("console /zenmerex config disable_tl_warning true", "Oli /skin Notch");
        assertFalse(said("Oli", "TL Skin and Cape"));
    }

    @Test
    void historyShowsNewestFirstAndReappliesOnClick() throws Exception {
        // The first /skinhistory finds nothing; after two skins, the newest (tlskin:Steve) is in
        // slot 0 and Notch is in slot 1.
        run("join Pat", "Pat /skinhistory", "Pat /skin Notch", "Pat /skin tlskin:Steve", "Pat /skinhistory");
        assertTrue(said("Pat", "no previous skins"));
        ChestMenu menu = (ChestMenu) host.player("Pat").f_36096_;
        assertTrue(menu.container.items[0].m_41784_().toString().contains("tlskin:Steve"));
        assertTrue(menu.container.items[1].m_41784_().toString().contains("Input: §fNotch"));
        // Clicking slot 1 reapplies Notch's skin and replaces the open menu with another one.
        run("click Pat 1");
        assertArrayEquals(file("mojang/Notch.png"), skin("Pat"));
        assertNotSame(menu, host.player("Pat").f_36096_);
        run("console /zenmerex config enable_history false", "Pat /skinhistory");
        assertTrue(said("Pat", "Unknown or incomplete command"));
    }

    @Test
    void historyKeepsTwentySevenDistinctSkins() throws Exception {
        run("join Quin op");
        // The 28 codes are stored straight into DataManager, so applying them needs no service.
        // Trace: after $c0 to $c27, the 27-slot history holds $c27 down to $c1, with $c0 dropped.
        // Applying $c5 again moves it to the front instead of adding a copy, so slot 0 is $c5 and
        // slot 26 is still $c1.
        for (int i = 0; i < 28; i++) zenmerex.dataManager.setSkin("$c" + i, new SkinManager.SkinData("id", "v" + i, "s", SkinManager.SkinSource.FILE));
        for (int i = 0; i < 28; i++) run("Quin /skin $c" + i);
        run("Quin /skin $c5", "Quin /skinhistory");
        ChestMenu menu = (ChestMenu) host.player("Quin").f_36096_;
        assertTrue(menu.container.items[0].m_41784_().toString().contains("$c5"));
        assertTrue(menu.container.items[26].m_41784_().toString().contains("$c1"));
        assertFalse(Stream.of(menu.container.items).anyMatch(item -> item.m_41784_().toString().contains("$c0")));
    }

    @Test
    void uploadFromTheClientGivesACode() throws Exception {
        // The test writes the path of the file to pick into the file named by ZENITY_ANSWER before
        // each press.
        Path answer = Path.of(System.getenv("ZENITY_ANSWER")), upload = skins.resolve("up.png");
        Files.writeString(answer, upload.toString());
        // Only Ray's client opens the upload screen; Sue is told to install the client mod.
        run("join Ray", "join Sue", "Sue /uploadskin", "Ray /uploadskin");
        assertTrue(said("Sue", "install the ZenmeRex mod on your CLIENT"));
        assertTrue(host.client.drawn.contains("Upload Skin") && host.client.drawn.contains("Select"));
        // Trace of three picks: 101 KB of zeros is refused as larger than 100 KB, a 128x128 PNG
        // fails at upload, and a 64x64 PNG succeeds, which closes the screen and applies the skin
        // to Ray.
        Files.write(upload, new byte[101 * 1024]);
        run("press 1");
        assertTrue(host.client.drawn.contains("larger than 100 KB"));
        Files.write(upload, png(128, 128));
        run("press 1");
        assertTrue(host.client.drawn.contains("upload failed"));
        Files.write(upload, png(64, 64));
        run("press 1");
        assertEquals("", host.client.drawn);
        assertArrayEquals(Files.readAllBytes(upload), skin("Ray"));
        // The greedy ".*: " strips everything through the last ": ", leaving the code alone, as in
        // $a1b2c3.
        String code = host.player("Ray").messages.stream().filter(m -> m.contains("skin code is: $")).findFirst().orElseThrow().replaceAll(".*: ", "");
        run("Sue /skin " + code, "Sue /skin $000000");
        assertArrayEquals(Files.readAllBytes(upload), skin("Sue"));
        assertTrue(said("Sue", "Invalid or expired skin code"));
    }

    @Test
    void uploadIsRefusedWhenOffOrNotAllowed() throws Exception {
        Path answer = Path.of(System.getenv("ZENITY_ANSWER")), upload = skins.resolve("up.txt");
        // Real PNG bytes under a .txt name are still refused as not a PNG.
        Files.write(upload, png(64, 64));
        Files.writeString(answer, upload.toString());
        run("join Tom", "Tom /uploadskin", "press 1");
        assertTrue(host.client.drawn.contains("not a PNG"));
        Files.writeString(answer, skins.resolve("web/skin.png").toString());
        // A press while enable_file is off gets the disabled message; after Tom reopens the
        // screen, a press with unop_upload_skin off gets the permission message.
        run("console /zenmerex config enable_file false", "press 1", "Tom /uploadskin", "console /zenmerex config enable_file true",
                "console /zenmerex config unop_upload_skin false", "press 1");
        assertTrue(said("Tom", "File uploading is disabled") && said("Tom", "do not have permission to upload"));
        assertNull(skin("Tom"));
    }

    @Test
    void joinReappliesSavedSkinOrFetchesOne() throws Exception {
        // Uma's tlskin:Steve is saved under her name, and Notch, with nothing saved, gets the
        // Mojang skin of his name on join. After a restart, prioritize_tl_skin gives Steve the
        // TLauncher skin of his name.
        run("join Uma", "Uma /skin tlskin:Steve", "leave Uma", "join Notch");
        assertArrayEquals(file("mojang/Notch.png"), skin("Notch"));
        host.stop();
        host = new ExampleHost(services);
        run("console /zenmerex config prioritize_tl_skin true", "join Uma", "join Steve");
        assertArrayEquals(file("tlauncher/Steve.png"), skin("Uma"));
        assertArrayEquals(file("tlauncher/Steve.png"), skin("Steve"));
        run("console /zenmerex config auto_skin_on_join false", "join Notch2");
        assertNull(skin("Notch2"));
    }

    @Test
    void skinsAreKeyedByNameOrUuidAndCanStayInMemory() throws Exception {
        // With use_uuids, the entry is keyed by the UUID string from m_20148_ rather than by the
        // name; with disable_saving, a new entry exists only in memory.
        run("join Val", "console /zenmerex config use_uuids true", "Val /skin Notch");
        String json = Files.readString(CONFIG.resolve("skins.json"));
        assertTrue(json.contains(host.player("Val").m_20148_().toString()) && !json.contains("\"Val\""));
        run("console /zenmerex config disable_saving true", "join Wes", "Wes /skin Notch");
        assertNotNull(zenmerex.dataManager.getSkin(host.player("Wes").m_20148_().toString()));
        assertFalse(Files.readString(CONFIG.resolve("skins.json")).contains(host.player("Wes").m_20148_().toString()));
    }

    @Test
    void apiForOtherMods() throws Exception {
        run("join Xan");
        // The zenmerexAPI fetches give MOJANG and TLSKIN data, and an upload gives FILE, while a
        // 10x10 image the service rejects gives null instead of an exception.
        SkinManager.SkinData notch = zenmerexAPI.fetchSkinSync("Notch");
        assertEquals("MOJANG", notch.getType());
        assertEquals("TLSKIN", zenmerexAPI.fetchSkinAsync("tlskin:Steve").get().getType());
        SkinManager.SkinData uploaded = zenmerexAPI.uploadSkinAsync(file("web/skin.png")).get();
        assertEquals("FILE", uploaded.getType());
        assertNull(zenmerexAPI.uploadSkinAsync(png(10, 10)).get());
        host.server.execute(() -> zenmerexAPI.setPlayerSkin(host.player("Xan"), uploaded));
        run("show Xan");
        assertSame(uploaded, zenmerexAPI.getPlayerSkin(host.player("Xan")));
        assertArrayEquals(file("web/skin.png"), skin("Xan"));
        host.server.execute(() -> zenmerexAPI.clearPlayerSkin(host.player("Xan")));
        run("show Xan");
        assertNull(zenmerexAPI.getPlayerSkin(host.player("Xan")));
        assertNull(skin("Xan"));
    }
}
