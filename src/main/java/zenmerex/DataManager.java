/*
 * Keeps the mod's settings and its stored skins, backed by config.toml (NightConfig TOML) and
 * skins.json (Gson) in a "zenmerex" folder under the given config root. The constructor loads
 * both: a missing config.toml is written from the field defaults, and a missing skins.json leaves
 * the map empty. Settings are public fields that other code changes directly and then persists
 * with saveConfig. Each setSkin or removeSkin rewrites the whole skins file unless disableSaving
 * is set.
 */
package zenmerex;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File configFile;
    private final File dataFile;
    // Keys are player names, player UUIDs, or upload codes such as "$a1b2c3".
    private final Map<String, SkinManager.SkinData> skins = new ConcurrentHashMap<>();

    /**
     * These initial values are the defaults: loadConfig keeps them for absent keys, and saveConfig
     * writes them when no config file exists yet.
     */
    public String language = "en";
    public boolean autoSkinOnJoin = true;
    public boolean unopSetSkin = true;
    public boolean unopUploadSkin = true;
    public boolean enableMojang = true;
    public boolean enableTlSkin = true;
    public boolean enableImgur = true;
    public boolean enableUrl = true;
    public boolean enableFile = true;
    public boolean enableHistory = true;
    public int cooldown = 0;
    public boolean prioritizeTlSkin = false;
    /**
     * Only saveSkins reads it, so with it set, skin changes stay in memory and skins.json keeps
     * its older content.
     */
    public boolean disableSaving = false;
    public boolean useUuids = false;
    public boolean disableTlWarning = false;

    public DataManager(File configRoot) {
        File dir = new File(configRoot, "zenmerex");
        dir.mkdirs();
        this.configFile = new File(dir, "config.toml");
        this.dataFile = new File(dir, "skins.json");
        loadConfig();
        loadSkins();
    }

    private void loadConfig() {
        if (!configFile.exists()) {
            saveConfig();
            return;
        }
        // getOrElse keeps the field's current value when a key is absent, so a partial file
        // overrides only the keys it names.
        try (FileConfig config = FileConfig.of(configFile, TomlFormat.instance())) {
            config.load();
            language = config.getOrElse("language", language);
            autoSkinOnJoin = config.getOrElse("auto_skin_on_join", autoSkinOnJoin);
            unopSetSkin = config.getOrElse("unop_set_skin", unopSetSkin);
            unopUploadSkin = config.getOrElse("unop_upload_skin", unopUploadSkin);
            enableMojang = config.getOrElse("enable_mojang", enableMojang);
            enableTlSkin = config.getOrElse("enable_tlskin", enableTlSkin);
            enableImgur = config.getOrElse("enable_imgur", enableImgur);
            enableUrl = config.getOrElse("enable_url", enableUrl);
            enableFile = config.getOrElse("enable_file", enableFile);
            enableHistory = config.getOrElse("enable_history", enableHistory);
            // Read as Number because TOML integers may load as Integer or Long; intValue narrows
            // either, so cooldown = 5 gives 5.
            cooldown = config.<Number>getOrElse("cooldown", cooldown).intValue();
            prioritizeTlSkin = config.getOrElse("prioritize_tl_skin", prioritizeTlSkin);
            disableSaving = config.getOrElse("disable_saving", disableSaving);
            useUuids = config.getOrElse("use_uuids", useUuids);
            disableTlWarning = config.getOrElse("disable_tl_warning", disableTlWarning);
        }
    }

    /**
     * Puts the fields into a fresh config and saves it without loading the old file first, so any
     * key not set below is dropped from config.toml.
     */
    public synchronized void saveConfig() {
        try (FileConfig config = FileConfig.of(configFile, TomlFormat.instance())) {
            config.set("language", language);
            config.set("auto_skin_on_join", autoSkinOnJoin);
            config.set("unop_set_skin", unopSetSkin);
            config.set("unop_upload_skin", unopUploadSkin);
            config.set("enable_mojang", enableMojang);
            config.set("enable_tlskin", enableTlSkin);
            config.set("enable_imgur", enableImgur);
            config.set("enable_url", enableUrl);
            config.set("enable_file", enableFile);
            config.set("enable_history", enableHistory);
            config.set("cooldown", cooldown);
            config.set("prioritize_tl_skin", prioritizeTlSkin);
            config.set("disable_saving", disableSaving);
            config.set("use_uuids", useUuids);
            config.set("disable_tl_warning", disableTlWarning);
            config.save();
        }
    }

    private void loadSkins() {
        if (!dataFile.exists()) return;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            // The TypeToken carries the generic type so Gson builds SkinData values; an empty file
            // yields null, which the next line skips.
            Map<String, SkinManager.SkinData> loaded = GSON.fromJson(reader, new TypeToken<Map<String, SkinManager.SkinData>>() {}.getType());
            if (loaded != null) skins.putAll(loaded);
        } catch (Exception e) {
            System.err.println("[ZenmeRex] Could not read " + dataFile + ": " + e.getMessage());
        }
    }

    /**
     * Writes the whole map on each call; synchronized so that two callers' writes do not
     * interleave.
     */
    private synchronized void saveSkins() {
        if (disableSaving) return;
        try (Writer writer = Files.newBufferedWriter(dataFile.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(skins, writer);
        } catch (Exception e) {
            System.err.println("[ZenmeRex] Could not write " + dataFile + ": " + e.getMessage());
        }
    }

    /** Null when nothing is stored under the key. */
    public SkinManager.SkinData getSkin(String key) {
        return skins.get(key);
    }

    /**
     * Replaces any entry under the same key; the file is written on the calling thread.
     */
    public void setSkin(String key, SkinManager.SkinData data) {
        skins.put(key, data);
        saveSkins();
    }

    public void removeSkin(String key) {
        skins.remove(key);
        saveSkins();
    }
}
