/*
 * Registers the /zenmerex admin command tree and the /skin, /setskin, /clearskin, /skinhistory and
 * /uploadskin commands, and runs each skin request through source-type and cooldown checks to an
 * asynchronous fetch whose result is applied inside an execute call. Every call to
 * zenmerexAPI.setPlayerSkin in this class goes through applySkinSilent, which also updates the two
 * shared in-memory maps: COOLDOWNS, read by executeSkinChange, and SKIN_HISTORY, read by a
 * chest-style menu that reapplies a clicked entry. On the client, a client-side /uploadskin sets a
 * flag so a later tick opens a screen that picks a local PNG, uploads it through zenmerexAPI and
 * sends the result to the server as an UploadSkinPacket. The packet handler stores the skin under
 * a random $ code that /skin can look up later. Most chat text goes through tr, which picks a
 * hard-coded table by the configured language and falls back to English, then to the key itself.
 */
package zenmerex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class ModCommands {

    /**
     * Maps a player UUID to the System.currentTimeMillis() value of the last skin applied to that
     * player. applySkinSilent writes it and executeSkinChange reads it; a player with no entry
     * reads as 0, so the first change is never held back. It lives only in memory and
     * executeHardReset empties it.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Holds one remembered skin: the exact input text that produced it (a name, URL, tlskin: name
     * or $ code) and the fetched data. The input is shown in the history item lore and passed back
     * to applyAndSaveSkin when the entry is clicked.
     */
    public static class SkinHistoryEntry {
        public final String input;
        public final SkinManager.SkinData data;
        public SkinHistoryEntry(String input, SkinManager.SkinData data) { this.input = input; this.data = data; }
    }
    /**
     * Maps a player UUID to that player's recent skins, newest at index 0 and capped at 27 entries
     * by applySkinSilent, which matches the 27 slots of the history chest. It is not persisted
     * here, and executeHardReset clears it.
     */
    public static final Map<UUID, List<SkinHistoryEntry>> SKIN_HISTORY = new HashMap<>();

    /**
     * Feeds only the tab suggestions for /zenmerex config; the key that is actually accepted is
     * decided by the switch in executeConfigChange. A new setting must be added both here and
     * there, or it is either not suggested or rejected as unknown.
     */
    private static final String[] CONFIG_KEYS = {
        "language", "auto_skin_on_join", "unop_set_skin", "unop_upload_skin", 
        "enable_mojang", "enable_tlskin", "enable_imgur", "enable_url", "enable_file", 
        "enable_history", "cooldown", "prioritize_tl_skin", "disable_saving", "use_uuids", "disable_tl_warning"
    };

    /**
     * Builds every server-side command node in one pass. The requires predicates read
     * zenmerex.dataManager each time they run, so flags changed through /zenmerex config or
     * replaced by a hard reset change who may use /skin, /clearskin, /skinhistory and /uploadskin
     * without registering again.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The whole /zenmerex tree, including about, help, reset and config, sits behind one
        // source.m_6761_(2) check; no dataManager flag opens it to other sources.
        dispatcher.register(Commands.m_82127_("zenmerex")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("about").executes(context -> {
                CommandSourceStack source = context.getSource();
                source.m_288197_(() -> Component.m_237113_(tr("about.title")), false);
                source.m_288197_(() -> Component.m_237113_(tr("about.1")), false);
                source.m_288197_(() -> Component.m_237113_(tr("about.2")), false);
                source.m_288197_(() -> Component.m_237113_(tr("about.3")), false);
                return 1;
            }))
            .then(Commands.m_82127_("help").executes(context -> {
                CommandSourceStack source = context.getSource();
                source.m_288197_(() -> Component.m_237113_(tr("help.title")), false);
                source.m_288197_(() -> Component.m_237113_(tr("help.skin")), false);
                source.m_288197_(() -> Component.m_237113_(tr("help.setskin")), false);
                source.m_288197_(() -> Component.m_237113_(tr("help.clearskin")), false);
                source.m_288197_(() -> Component.m_237113_(tr("help.uploadskin")), false);
                source.m_288197_(() -> Component.m_237113_(tr("help.skinhistory")), false);
                source.m_288197_(() -> Component.m_237113_(tr("help.code")), false);
                return 1;
            }))
            .then(Commands.m_82127_("reset")
                .executes(context -> {
                    // A bare /zenmerex reset only prints the two warning lines and changes
                    // nothing; the destructive path runs only through the nested confirm literal
                    // below.
                    CommandSourceStack source = context.getSource();
                    source.m_288197_(() -> Component.m_237113_(tr("reset.warn1")), false);
                    source.m_288197_(() -> Component.m_237113_(tr("reset.warn2")), false);
                    return 1;
                })
                .then(Commands.m_82127_("confirm")
                    .executes(context -> {
                        // Runs the full wipe; this node has no extra requires, so it inherits the
                        // m_6761_(2) gate of the /zenmerex root.
                        executeHardReset(context.getSource());
                        return 1;
                    })
                )
            )
            .then(Commands.m_82127_("config")
                .then(Commands.m_82129_("key", StringArgumentType.word())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(CONFIG_KEYS, builder))
                    .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                        .executes(context -> {
                            // The key is lowercased so ENABLE_URL and enable_url reach the same
                            // switch case; the value keeps its case here, and the language branch
                            // lowercases it separately.
                            String key = StringArgumentType.getString(context, "key").toLowerCase();
                            // The value is a greedy string, so it takes the rest of the line;
                            // trimming removes stray spaces that would otherwise make
                            // Integer.parseInt fail for cooldown or make "true " parse as false.
                            String value = StringArgumentType.getString(context, "value").trim();
                            return executeConfigChange(context.getSource(), key, value);
                        })
                    )
                )
            )
        );

        // /skin is open to sources that pass m_6761_(2), or to everyone while unopSetSkin is true.
        // Cooldown and per-source toggles are enforced later in executeSkinChange, not here.
        dispatcher.register(Commands.m_82127_("skin")
            .requires(source -> source.m_6761_(2) || zenmerex.dataManager.unopSetSkin)
            .then(Commands.m_82129_("source", StringArgumentType.greedyString())
                .executes(context -> {
                    // The target is always the player running the command, so a source that is not
                    // a player cannot use /skin; /setskin is the variant that names someone else.
                    ServerPlayer player = context.getSource().m_81375_();
                    String input = StringArgumentType.getString(context, "source").trim();
                    return executeSkinChange(context.getSource(), player, input);
                })
            )
        );

        // /setskin needs m_6761_(2) and has no unop flag. Because that same check skips the
        // cooldown in executeSkinChange, a source that passes it is never held back by the timer.
        dispatcher.register(Commands.m_82127_("setskin")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .then(Commands.m_82129_("source", StringArgumentType.greedyString())
                    .executes(context -> {
                        // The EntityArgument node resolves to exactly one ServerPlayer, and that
                        // player, not the command source, is the one whose UUID is used for the
                        // cooldown and history.
                        ServerPlayer target = EntityArgument.m_91474_(context, "target");
                        String input = StringArgumentType.getString(context, "source").trim();
                        return executeSkinChange(context.getSource(), target, input);
                    })
                )
            )
        );

        // The no-argument form clears the caller's own skin and is allowed by m_6761_(2) or
        // unopSetSkin, the same rule as /skin.
        dispatcher.register(Commands.m_82127_("clearskin")
            .requires(source -> source.m_6761_(2) || zenmerex.dataManager.unopSetSkin)
            .executes(context -> {
                ServerPlayer player = context.getSource().m_81375_();
                zenmerexAPI.clearPlayerSkin(player);
                context.getSource().m_288197_(() -> Component.m_237113_(tr("clear.self")), false);
                return 1;
            })
            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    // The targeted form adds its own m_6761_(2) requirement on top of the root's,
                    // so unopSetSkin alone lets a player clear only their own skin. Clearing
                    // touches neither COOLDOWNS nor SKIN_HISTORY.
                    ServerPlayer target = EntityArgument.m_91474_(context, "target");
                    zenmerexAPI.clearPlayerSkin(target);
                    context.getSource().m_288197_(() -> Component.m_237113_(tr("clear.other", target.m_7755_().getString())), false);
                    return 1;
                })
            )
        );

        // The only gate is enableHistory, so any source can open the menu while it is on, and the
        // command vanishes when it is turned off; the history itself stays in memory either way.
        dispatcher.register(Commands.m_82127_("skinhistory")
            .requires(source -> zenmerex.dataManager.enableHistory)
            .executes(context -> {
                ServerPlayer player = context.getSource().m_81375_();
                openSkinHistoryGUI(player);
                return 1;
            })
        );

        // The server-side /uploadskin only prints the upload.client text; the real upload runs
        // through the client command in ClientSide and arrives as an UploadSkinPacket, whose
        // handler repeats this permission rule.
        dispatcher.register(Commands.m_82127_("uploadskin")
            .requires(source -> source.m_6761_(2) || zenmerex.dataManager.unopUploadSkin)
            .executes(context -> {
                CommandSourceStack source = context.getSource();
                source.m_288197_(() -> Component.m_237113_(tr("upload.client")), false);
                return 1;
            })
        );
    }

    // ==========================================
    // COMMAND EXECUTION LOGIC
    // ==========================================
    private static int executeConfigChange(CommandSourceStack source, String key, String value) {
        // Each case writes one field of zenmerex.dataManager and breaks to the shared save and
        // success message; a case that rejects its value returns 0 early, so nothing is saved.
        // Returning 1 or 0 is the command result that Brigadier reports.
        try {
            switch (key) {
                case "language": 
                    // Only en, es, ru and pt are accepted, the same codes getRawTranslation has
                    // tables for; "EN" passes because it is lowercased first.
                    String lang = value.toLowerCase();
                    if (lang.equals("en") || lang.equals("es") || lang.equals("ru") || lang.equals("pt")) {
                        zenmerex.dataManager.language = lang;
                    } else {
                        // This rejection text is a fixed English string rather than a tr key, so
                        // it stays English whatever language is configured.
                        source.m_288197_(() -> Component.m_237113_("§cInvalid language! Supported: en, es, ru, pt"), false);
                        return 0;
                    }
                    break;
                // Boolean.parseBoolean yields true only for "true" in any letter case; every other
                // value, such as "yes", "1" or "on", sets the flag to false without an error.
                case "auto_skin_on_join": zenmerex.dataManager.autoSkinOnJoin = Boolean.parseBoolean(value); break;
                case "unop_set_skin": zenmerex.dataManager.unopSetSkin = Boolean.parseBoolean(value); break;
                case "unop_upload_skin": zenmerex.dataManager.unopUploadSkin = Boolean.parseBoolean(value); break;
                case "enable_mojang": zenmerex.dataManager.enableMojang = Boolean.parseBoolean(value); break;
                case "enable_tlskin": zenmerex.dataManager.enableTlSkin = Boolean.parseBoolean(value); break;
                case "enable_imgur": zenmerex.dataManager.enableImgur = Boolean.parseBoolean(value); break;
                case "enable_url": zenmerex.dataManager.enableUrl = Boolean.parseBoolean(value); break;
                case "enable_file": zenmerex.dataManager.enableFile = Boolean.parseBoolean(value); break;
                case "enable_history": zenmerex.dataManager.enableHistory = Boolean.parseBoolean(value); break;
                case "prioritize_tl_skin": zenmerex.dataManager.prioritizeTlSkin = Boolean.parseBoolean(value); break;
                case "disable_saving": zenmerex.dataManager.disableSaving = Boolean.parseBoolean(value); break;
                case "use_uuids": zenmerex.dataManager.useUuids = Boolean.parseBoolean(value); break;
                case "disable_tl_warning": zenmerex.dataManager.disableTlWarning = Boolean.parseBoolean(value); break;
                // Only this case can throw NumberFormatException, which the first catch turns into
                // config.invalid; "30" sets a 30-second cooldown, while "30s" is rejected. Zero or
                // a negative number turns the cooldown check in executeSkinChange off.
                case "cooldown": zenmerex.dataManager.cooldown = Integer.parseInt(value); break;
                // A key outside the switch, including one typed without using the suggestions,
                // returns 0 before saveConfig, so the stored config is untouched.
                default: 
                    source.m_288197_(() -> Component.m_237113_(tr("config.unknown", key)), false);
                    return 0;
            }
            // The field has already been changed in memory when saveConfig runs, so if saving
            // throws, the new value stays in effect for this session while the second catch
            // reports config.fail.
            zenmerex.dataManager.saveConfig();
            source.m_288197_(() -> Component.m_237113_(tr("config.success", key, value)), true);
            return 1;
        } catch (NumberFormatException e) {
            // The user's raw value is echoed back, for example "abc" when cooldown was being set.
            source.m_288197_(() -> Component.m_237113_(tr("config.invalid", value)), false);
            return 0;
        } catch (Exception e) {
            // Any other failure, in practice one from saveConfig, is shown with its exception
            // message instead of propagating to the dispatcher.
            source.m_288197_(() -> Component.m_237113_(tr("config.fail", e.getMessage())), false);
            return 0;
        }
    }

    /**
     * Wipes in a fixed order: the in-memory maps, then the config.toml and skins.json files, then
     * a brand-new DataManager, then every online player. The new DataManager must exist before the
     * player loop, because that loop reads autoSkinOnJoin and prioritizeTlSkin from it, which are
     * now whatever DataManager starts with once its files are gone.
     */
    private static void executeHardReset(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(tr("reset.start")), true);
        // Clearing both maps first means the skins reapplied below start a new one-entry history
        // and a fresh cooldown timestamp for each player.
        SKIN_HISTORY.clear();
        COOLDOWNS.clear();
        
        // Both files live in a zenmerex folder inside the Forge config directory; the new
        // DataManager below is given the parent config directory, not this folder.
        File configDir = new File(FMLPaths.CONFIGDIR.get().toFile(), "zenmerex");
        File configFile = new File(configDir, "config.toml");
        File dataFile = new File(configDir, "skins.json");
        
        // Delete saved JSON and config files
        if (configFile.exists()) configFile.delete();
        // Deleting skins.json removes the stored $ code skins, so codes handed out by the upload
        // packet handler stop resolving in executeSkinChange afterwards.
        if (dataFile.exists()) dataFile.delete();
        
        // Re-initialize DataManager
        zenmerex.dataManager = new DataManager(FMLPaths.CONFIGDIR.get().toFile());
        
        // The loop walks a snapshot-free list of online players and, for each, clears the skin
        // right away on the calling thread, before any fetch starts.
        MinecraftServer server = source.m_81377_();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            zenmerexAPI.clearPlayerSkin(p);
            // When the fresh config asks for it, the player's own account name is fetched again in
            // the background, so the reset ends with players showing their account skin rather
            // than a blank one.
            if (zenmerex.dataManager.autoSkinOnJoin) {
                // The name is copied out before runAsync so the background task does not need to
                // touch the player object to build its lookup.
                String fetchName = p.m_36316_().getName();
                CompletableFuture.runAsync(() -> {
                    try {
                        SkinManager.SkinData fetchedSkin;
                        // With prioritizeTlSkin, the name is prefixed with "tlskin:", the same
                        // prefix executeSkinChange routes to the TLauncher check; otherwise the
                        // bare name goes down the default lookup.
                        if (zenmerex.dataManager.prioritizeTlSkin) {
                            fetchedSkin = zenmerexAPI.fetchSkinSync("tlskin:" + fetchName);
                        } else {
                            fetchedSkin = zenmerexAPI.fetchSkinSync(fetchName);
                        }
                        if (fetchedSkin != null) {
                            // The result is handed back through server.execute, and the player is
                            // looked up again by UUID, so a player who left during the fetch is
                            // skipped instead of being given a skin.
                            server.execute(() -> {
                                ServerPlayer current = server.m_6846_().m_11259_(p.m_20148_());
                                // applySkinSilent is used rather than applyAndSaveSkin because
                                // there is no command source to message for each player; it still
                                // records history and the cooldown time.
                                if (current != null) applySkinSilent(current, fetchedSkin, fetchName);
                            });
                        }
                    } catch(Exception e) {}
                });
            }
        }
        // This line runs as soon as the loop has started the fetches, so reset.done can appear
        // before any reapplied skin has arrived.
        source.m_288197_(() -> Component.m_237113_(tr("reset.done")), true);
    }

    /**
     * Returns 0 when a rule refuses the request and 1 otherwise, including when the fetch was only
     * started; the fetch outcome is reported later through the same source. A $ code is applied at
     * once without any fetch.
     */
    private static int executeSkinChange(CommandSourceStack source, ServerPlayer target, String input) {
        // Sources that pass m_6761_(2) skip the timer entirely, and a cooldown of 0 or less
        // disables it. The timer is keyed on the target player, so /setskin used by another source
        // would still see that player's cooldown.
        if (!source.m_6761_(2) && zenmerex.dataManager.cooldown > 0) {
            long last = COOLDOWNS.getOrDefault(target.m_20148_(), 0L);
            long timePassed = System.currentTimeMillis() - last;
            if (timePassed < zenmerex.dataManager.cooldown * 1000L) {
                // Whole seconds left, rounded down: with cooldown 10 and the last change 3500 ms
                // ago, timePassed is 3500, which is below 10000, so left is (10000 - 3500) / 1000
                // = 6 and the message shows 6s.
                long left = (zenmerex.dataManager.cooldown * 1000L - timePassed) / 1000L;
                source.m_288197_(() -> Component.m_237113_(tr("skin.cooldown", left)), false);
                return 0;
            }
        }

        // The prefix decides the source, tested in this order: "$" is a stored upload code, "http"
        // is a URL, "tlskin:" is a TLauncher name, and anything else is treated as a Mojang player
        // name.
        if (input.startsWith("$")) {
            if (!zenmerex.dataManager.enableFile) { source.m_288197_(() -> Component.m_237113_(tr("skin.disabled.file")), false); return 0; }
            // Codes are looked up in dataManager's store, where the upload packet handler puts
            // them; a code that was never issued, or was lost in a hard reset, returns null.
            SkinManager.SkinData data = zenmerex.dataManager.getSkin(input);
            if (data == null) { source.m_288197_(() -> Component.m_237113_(tr("skin.code.invalid")), false); return 0; }
            applyAndSaveSkin(target, data, source, input);
            return 1;
        } else if (input.startsWith("http")) {
            if (!zenmerex.dataManager.enableUrl && !input.contains("imgur")) { source.m_288197_(() -> Component.m_237113_(tr("skin.disabled.url")), false); return 0; }
            // The test is a plain substring match, so any http input containing "imgur" anywhere
            // counts as an Imgur link, even when enableUrl is true.
            if (input.contains("imgur") && !zenmerex.dataManager.enableImgur) { source.m_288197_(() -> Component.m_237113_(tr("skin.disabled.imgur")), false); return 0; }
        } else if (input.startsWith("tlskin:")) {
            if (!zenmerex.dataManager.enableTlSkin) { source.m_288197_(() -> Component.m_237113_(tr("skin.disabled.tl")), false); return 0; }
        } else {
            // Bare names fall into this branch, so with enableMojang off every plain name is
            // refused, even though the name would be fetched the same way as before.
            if (!zenmerex.dataManager.enableMojang) { source.m_288197_(() -> Component.m_237113_(tr("skin.disabled.mojang")), false); return 0; }
        }

        source.m_288197_(() -> Component.m_237113_(tr("skin.fetching")), false);
        // The message is sent first and the lookup runs asynchronously, so the command thread does
        // not wait on the network; skinData and ex come from whichever thread completes the
        // future.
        zenmerexAPI.fetchSkinAsync(input).whenComplete((skinData, ex) -> {
            // Applying and messaging are handed back through target.m_20194_().execute, so the
            // skin change, the map updates and the reply run on that executor instead of the fetch
            // thread. A null result with no exception is reported the same way as a failure.
            target.m_20194_().execute(() -> {
                if (ex == null && skinData != null) {
                    applyAndSaveSkin(target, skinData, source, input);
                } else {
                    source.m_288197_(() -> Component.m_237113_(tr("skin.fetch_fail", input)), false);
                }
            });
        });

        // Returning 1 here means only that the checks passed and the fetch was started; a later
        // skin.fetch_fail does not change this result.
        return 1;
    }

    /**
     * Applies the skin and records history and cooldown through applySkinSilent, then sends the
     * success line naming the target and, unless disableTlWarning is set, the TLauncher hint.
     * Nothing in this method writes to disk. It is shared by /skin, /setskin, the history menu and
     * the upload packet handler.
     */
    private static void applyAndSaveSkin(ServerPlayer target, SkinManager.SkinData skinData, CommandSourceStack source, String input) {
        applySkinSilent(target, skinData, input);
        source.m_288197_(() -> Component.m_237113_(tr("skin.success", target.m_7755_().getString())), false);

        // The hint goes to whoever ran the command, which for /setskin is the operator, not the
        // target player.
        if (!zenmerex.dataManager.disableTlWarning) {
            source.m_288197_(() -> Component.m_237113_(tr("skin.tl_warning")), false);
        }
    }
    
    /**
     * The only place here that calls setPlayerSkin. History is updated only while enableHistory is
     * on, but the skin and the cooldown time are always set, so turning history off does not
     * affect cooldowns.
     */
    private static void applySkinSilent(ServerPlayer target, SkinManager.SkinData skinData, String input) {
        if (zenmerex.dataManager.enableHistory) {
            // The list is created on first use for this UUID and kept in SKIN_HISTORY, so it is
            // the same list object that a history menu already open for that player reads.
            List<SkinHistoryEntry> history = SKIN_HISTORY.computeIfAbsent(target.m_20148_(), k -> new ArrayList<>());
            // Duplicates are detected by the texture value alone, so reapplying the same skin from
            // a different input, such as a name and then its $ code, keeps one entry with the
            // newer input.
            history.removeIf(s -> s.data.getValue().equals(skinData.getValue()));
            // Inserting at index 0 keeps the newest skin first, which becomes slot 0 and item
            // "Skin #1" in the history menu.
            history.add(0, new SkinHistoryEntry(input, skinData));
            // Because the removal above runs first, the list holds at most 27 items before this
            // insert; with 27 unique entries the insert makes 28 and index 27, the oldest, is
            // dropped.
            if (history.size() > 27) history.remove(27);
        }

        // The cooldown is stamped after the skin is applied, so any path through here, including
        // GUI reapplies and uploads, restarts the timer for this player.
        zenmerexAPI.setPlayerSkin(target, skinData);
        // Hard-reset reapplies also stamp this, so right after a reset a player without the
        // m_6761_(2) check may already be in cooldown.
        COOLDOWNS.put(target.m_20148_(), System.currentTimeMillis());
    }

    /**
     * Turns the player's history into 27-slot chest contents of head items, one per entry in list
     * order, then opens a SkinHistoryContainer that maps a clicked slot index back to the same
     * list index.
     */
    private static void openSkinHistoryGUI(ServerPlayer player) {
        // getOrDefault does not store the empty list, so opening the menu with no history leaves
        // SKIN_HISTORY unchanged.
        List<SkinHistoryEntry> history = SKIN_HISTORY.getOrDefault(player.m_20148_(), new ArrayList<>());
        if (history.isEmpty()) {
            player.m_213846_(Component.m_237113_(tr("history.empty")));
            return;
        }
        
        // Twenty-seven slots match the 27-entry cap in applySkinSilent and the three-row ChestMenu
        // below, so every entry has a slot and no slot index runs past the list.
        SimpleContainer inv = new SimpleContainer(27);
        
        for (int i = 0; i < history.size(); i++) {
            SkinHistoryEntry entry = history.get(i);
            SkinManager.SkinData data = entry.data;
            // Each item is a fresh ItemStack of Items.f_42680_ whose NBT is built by hand, so the
            // texture shown is the entry's own Value and Signature pair.
            ItemStack head = new ItemStack(Items.f_42680_);
            CompoundTag tag = head.m_41784_();
            CompoundTag skullOwner = new CompoundTag();
            // A random UUID is written as the owner Id for every head, so two items never share an
            // Id even when built from the same skin.
            skullOwner.m_128362_("Id", UUID.randomUUID());
            CompoundTag properties = new CompoundTag();
            ListTag textures = new ListTag();
            CompoundTag textureObj = new CompoundTag();
            // Value and Signature are copied straight from SkinData into one element of a textures
            // list, under Properties, inside the SkullOwner compound.
            textureObj.m_128359_("Value", data.getValue());
            textureObj.m_128359_("Signature", data.getSignature());
            textures.add(textureObj);
            properties.m_128365_("textures", textures);
            
            skullOwner.m_128365_("Properties", properties);
            tag.m_128365_("SkullOwner", skullOwner);

            // m_128469_ is read first and the compound is put back only if "display" was missing,
            // so the Lore list added below ends up stored in the item's tag either way.
            CompoundTag display = tag.m_128469_("display");
            if (!tag.m_128441_("display")) tag.m_128365_("display", display);
            
            // Display numbers are one-based: list index 0 becomes "Skin #1", matching the
            // newest-first order.
            head.m_41714_(Component.m_237113_(tr("history.item.name", (i + 1))));
            ListTag lore = new ListTag();
            // Lore lines are stored as serialized component strings built from the tr text, with
            // the original input on the first line and the uppercased source type on the second.
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(tr("history.lore.input", entry.input)))));
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(tr("history.lore.source", data.getType().toUpperCase())))));
            display.m_128365_("Lore", lore);

            // Slot i holds list entry i; SkinHistoryContainer relies on this to turn a clicked
            // slot back into the matching entry.
            inv.m_6836_(i, head);
        }

        // The menu is given the same history list object, not a copy, so a reapply from the menu,
        // which reorders that list, is what later clicks read.
        MenuProvider containerProvider = new SimpleMenuProvider(
            (id, playerInv, p) -> new SkinHistoryContainer(id, playerInv, inv, history),
            Component.m_237113_(tr("history.gui_title")) 
        );
        
        player.m_5893_(containerProvider);
    }

    /**
     * A three-row chest menu in which clicking any of the 27 chest slots reapplies the matching
     * history entry instead of moving items, so the head items cannot be taken out.
     */
    private static class SkinHistoryContainer extends ChestMenu {
        private final List<SkinHistoryEntry> historyRef;
        
        public SkinHistoryContainer(int id, Inventory playerInv, SimpleContainer inv, List<SkinHistoryEntry> history) {
            // MenuType.f_39959_ with 3 rows gives the 27 container slots at indices 0 to 26,
            // followed by the player's inventory slots.
            super(MenuType.f_39959_, id, playerInv, inv, 3);
            this.historyRef = history;
        }

        /**
         * Intercepts every click before the normal slot handling, so item movement rules never run
         * for the history slots.
         */
        @Override
        public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
            // Indices 0 to 26 are the chest slots; any click there returns without calling super,
            // whether or not a history entry exists for that slot.
            if (slotId >= 0 && slotId < 27) {
                // Slots past the end of the list, for example slot 5 when only 3 skins are stored,
                // do nothing, and the ServerPlayer check keeps the client-side copy of the menu
                // from applying anything.
                if (slotId < historyRef.size() && player instanceof ServerPlayer) {
                    SkinHistoryEntry selected = historyRef.get(slotId);
                    // m_6915_ is called before the skin is applied, and the reply goes to the
                    // player's own m_20203_ source, so the success line appears for the clicking
                    // player; this reapply also restarts the cooldown.
                    player.m_6915_();
                    applyAndSaveSkin((ServerPlayer) player, selected.data, player.m_20203_(), selected.input);
                }
                // Returning here for every chest-slot click, including empty ones, keeps items
                // from being placed into or taken out of the chest.
                return; 
            }
            // Shift-clicks in the player's own inventory are dropped so they cannot push items
            // into the chest slots; other player-inventory clicks and the negative outside indices
            // still go to super.
            if (clickType == ClickType.QUICK_MOVE) return;
            super.m_150399_(slotId, button, clickType, player);
        }
    }

    /**
     * Client-only handlers registered on the Forge bus: a client /uploadskin that only raises a
     * flag, and a tick handler that opens the upload screen once the flag is seen.
     */
    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "zenmerex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientSide {

        /**
         * Set by the client command and cleared by the tick handler just before the screen opens,
         * so one command opens at most one screen.
         */
        private static boolean openUploadScreenNextTick = false;

        @SubscribeEvent
        public static void onClientCommandRegister(RegisterClientCommandsEvent event) {
            // The command body does not open the screen itself; it only sets the flag that
            // onClientTick acts on.
            event.getDispatcher().register(Commands.m_82127_("uploadskin")
                .executes(context -> {
                    openUploadScreenNextTick = true;
                    return 1;
                })
            );
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                // The screen opens only on an END tick while f_91080_ is null, so the flag keeps
                // waiting across ticks until that field is clear; the flag is reset before
                // m_91152_ so a later tick cannot open a second screen.
                if (openUploadScreenNextTick && Minecraft.m_91087_().f_91080_ == null) {
                    openUploadScreenNextTick = false;
                    Minecraft.m_91087_().m_91152_(new SkinUploadScreen());
                }
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class SkinUploadScreen extends Screen {
        /**
         * Starts as the idle text and is replaced by the file chooser and the upload callbacks;
         * the render method draws whatever value it holds on each frame.
         */
        private Component statusMessage = Component.m_237115_("zenmerex.gui.upload.status.idle");

        public SkinUploadScreen() {
            super(Component.m_237115_("zenmerex.gui.upload.title"));
        }

        /**
         * Adds two 200 by 20 buttons centered on width/2: Select at height/2 - 10 and Cancel 30
         * pixels below it at height/2 + 20.
         */
        @Override
        protected void m_7856_() {
            super.m_7856_();
            
            this.m_142416_(Button.m_253074_(
                Component.m_237115_("zenmerex.gui.upload.button.select"), 
                btn -> openNativeFileChooser()
            ).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 2 - 10, 200, 20).m_253136_());

            // Cancel calls m_91152_(null) on f_96541_, the same call used after a successful
            // upload.
            this.m_142416_(Button.m_253074_(
                Component.m_237115_("zenmerex.gui.upload.button.cancel"), 
                btn -> this.f_96541_.m_91152_(null)
            ).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 2 + 20, 200, 20).m_253136_());
        }

        /**
         * Opens a native file dialog, checks the chosen file, then reads and uploads it on a new
         * thread; every outcome is reported only by changing statusMessage, except success, which
         * sends the packet and calls m_91152_(null).
         */
        private void openNativeFileChooser() {
            String filePath = null;
            
            // The filter pattern is allocated on the LWJGL MemoryStack and freed when this block
            // ends, so it is only used inside it; the returned path is a Java String and stays
            // valid afterwards.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Space for exactly one pattern pointer; flip after put sets the limit to 1 so
                // tinyfd reads a single filter.
                PointerBuffer filterPatterns = stack.mallocPointer(1);
                filterPatterns.put(stack.UTF8("*.png")).flip();
                
                String dialogTitle = Component.m_237115_("zenmerex.gui.upload.dialog.title").getString();
                String filterDesc = Component.m_237115_("zenmerex.gui.upload.dialog.filter").getString();
                
                // The dialog call returns once the user closes it, giving the chosen path, or null
                // when the dialog is cancelled.
                filePath = TinyFileDialogs.tinyfd_openFileDialog(dialogTitle, "", filterPatterns, filterDesc, false);
            }

            // A cancelled dialog leaves statusMessage as it was and starts no thread.
            if (filePath == null) {
                return;
            }

            File file = new File(filePath);
            // The file must exist, be a regular file and end in .png in any letter case, so
            // "SKIN.PNG" passes and a folder or "skin.jpg" gets the invalid_file status.
            if (file.exists() && file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                // The limit is 100 * 1024 = 102400 bytes: a 150 KB file gets the too_large status
                // and is never read or uploaded.
                if (file.length() > 100 * 1024) {
                    this.statusMessage = Component.m_237115_("zenmerex.gui.upload.status.too_large");
                    return;
                }
                
                this.statusMessage = Component.m_237115_("zenmerex.gui.upload.status.uploading");
                // Reading and starting the upload run on a new plain thread, not the client
                // thread, so statusMessage is only written back through
                // Minecraft.m_91087_().execute.
                new Thread(() -> {
                    try {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        // The whole file is passed as bytes to uploadSkinAsync; the returned
                        // future completes on whichever thread the API uses.
                        zenmerexAPI.uploadSkinAsync(bytes).whenComplete((skinData, ex) -> {
                            // The result is handed back to the client through
                            // Minecraft.m_91087_().execute, so sending the packet, closing the
                            // screen and setting the status all happen there instead of on the
                            // upload thread.
                            Minecraft.m_91087_().execute(() -> {
                                if (ex == null && skinData != null) {
                                    // Only the uploaded SkinData crosses to the server; the server
                                    // handler, not the client, checks permissions and the file
                                    // flag and gives out the $ code.
                                    ZenmeRexNetwork.CHANNEL.sendToServer(new UploadSkinPacket(skinData));
                                    Minecraft.m_91087_().m_91152_(null);
                                } else {
                                    this.statusMessage = Component.m_237115_("zenmerex.gui.upload.status.api_error");
                                }
                            });
                        });
                    } catch (Exception e) {
                        // A failure to read the file or to start the upload sets read_error on the
                        // client thread, while a failed upload reached through the future sets
                        // api_error instead.
                        Minecraft.m_91087_().execute(() -> this.statusMessage = Component.m_237115_("zenmerex.gui.upload.status.read_error"));
                        e.printStackTrace();
                    }
                }).start();
            } else {
                this.statusMessage = Component.m_237115_("zenmerex.gui.upload.status.invalid_file");
            }
        }

        /**
         * Draws, in order, the background, the title at height/2 - 60 in white (0xFFFFFF) and the
         * status at height/2 - 35 in gray (0xA0A0A0), then calls super so the buttons are drawn on
         * top.
         */
        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
            this.m_280273_(guiGraphics);
            guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 60, 0xFFFFFF);
            guiGraphics.m_280653_(this.f_96547_, this.statusMessage, this.f_96543_ / 2, this.f_96544_ / 2 - 35, 0xA0A0A0);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        }
    }

    /**
     * Carries one uploaded skin from client to server as three strings. The decoding constructor
     * must read fields in the same order toBytes writes them, uuid then value then signature, or
     * they land in the wrong fields.
     */
    public static class UploadSkinPacket {
        private final String uuid;
        private final String value;
        private final String signature;

        public UploadSkinPacket(SkinManager.SkinData data) {
            this.uuid = data.getUuid();
            this.value = data.getValue();
            this.signature = data.getSignature();
        }

        /**
         * Each read passes 32767 to m_130136_, so the three strings are taken back in write order.
         */
        public UploadSkinPacket(FriendlyByteBuf buf) {
            this.uuid = buf.m_130136_(32767);
            this.value = buf.m_130136_(32767);
            this.signature = buf.m_130136_(32767);
        }

        /**
         * Writes the fields in the order the FriendlyByteBuf constructor reads them; adding a
         * field means adding it at the same position in both.
         */
        public void toBytes(FriendlyByteBuf buf) {
            buf.m_130070_(uuid);
            buf.m_130070_(value);
            buf.m_130070_(signature);
        }

        /**
         * Handles the packet on the server: the work is queued with enqueueWork and the packet is
         * marked handled at once, so the checks, the code generation and the skin change run later
         * on the thread that queue feeds.
         */
        public static void handleServerSide(UploadSkinPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                // A null sender means the packet did not come from a player, so there is no one to
                // apply the skin to or reply to.
                if (sender == null) return;

                // Repeats the /uploadskin rule on the server, m_6761_(2) or unopUploadSkin,
                // because a client can send this packet without going through that command; the
                // refusal text is fixed English, not a tr key.
                if (!sender.m_20203_().m_6761_(2) && !zenmerex.dataManager.unopUploadSkin) {
                    sender.m_213846_(Component.m_237113_("§cYou do not have permission to upload skins."));
                    return;
                }

                // Uploads share the enableFile flag with $ code lookups in executeSkinChange, so
                // turning it off blocks both creating codes here and using them with /skin.
                if (!zenmerex.dataManager.enableFile) {
                    sender.m_213846_(Component.m_237113_(tr("upload.disabled")));
                    return;
                }

                // Builds the SkinData before checking value; when value is null or empty nothing
                // is stored, applied or sent back to the player.
                SkinManager.SkinData uploadedSkin = new SkinManager.SkinData(msg.uuid, msg.value, msg.signature, SkinManager.SkinSource.FILE);
                
                if (msg.value != null && !msg.value.isEmpty()) {
                    // The code is "$" plus the first six characters of a random UUID string, which
                    // are all lowercase hex digits, so codes look like "$3f9a1c" and match the "$"
                    // branch of executeSkinChange.
                    String shortcode = "$" + UUID.randomUUID().toString().substring(0, 6).toLowerCase();
                    // Storing under the code is what lets any player later type /skin $3f9a1c and
                    // get this skin through dataManager.getSkin.
                    zenmerex.dataManager.setSkin(shortcode, uploadedSkin);

                    // The code, not the file name, is recorded as the input, so the history lore
                    // shows the code and a reapply from the menu can refer back to it; this also
                    // restarts the uploader's cooldown.
                    ModCommands.applyAndSaveSkin(sender, uploadedSkin, sender.m_20203_(), shortcode);
                    
                    sender.m_213846_(Component.m_237113_(tr("upload.code", shortcode)));
                }
            });
            // Called right after queuing, before the queued work has run.
            ctx.get().setPacketHandled(true);
        }
    }

    // ==========================================
    // TRANSLATION ENGINE
    // ==========================================
    private static String tr(String key, Object... args) {
        // A null language setting falls back to "en"; a stored code with no table, such as "fr",
        // reaches the default English branch in getRawTranslation.
        String lang = zenmerex.dataManager.language != null ? zenmerex.dataManager.language.toLowerCase() : "en";
        
        // Lookup takes up to two steps: the chosen language table, then English for a key that
        // table lacks.
        String text = getRawTranslation(lang, key);
        if (text == null) text = getRawTranslation("en", key);
        // When neither table has the key, the raw key itself, such as "skin.success", is returned,
        // so a missing translation shows up as its key instead of as null.
        if (text == null) return key;

        // Arguments go through String.format, so "%ds" with a long left of 6 becomes "6s"; with no
        // arguments the text is returned unformatted, even when it contains a format placeholder.
        if (args.length > 0) {
            // A formatting error, for example an argument that does not match its conversion,
            // returns the unformatted text instead of throwing into the command.
            try { return String.format(text, args); } catch (Exception e) { return text; }
        }
        return text;
    }

    /**
     * Returns the hard-coded text for one key in one language, or null when that table has no such
     * key; tr relies on the null to try English next.
     */
    private static String getRawTranslation(String lang, String key) {
        // Each case is a nested switch over keys; a key absent from that nested switch falls to
        // its break and then to the final return null.
        switch (lang) {
            // Strings here keep the § color codes used across every table, so the color layout
            // stays the same when the language changes.
            case "es": // ES - Spanish
                switch(key) {
                    case "about.title": return "§6=== Mod ZenmeRex ===";
                    case "about.1": return "§7Un mod de skins versátil para Forge.";
                    case "about.2": return "§7Permite cambiar skins dinámicamente desde Mojang, TLauncher,";
                    case "about.3": return "§7Imgur, URLs y Archivos PNG Locales vía MineSkin.";
                    case "help.title": return "§6=== Ayuda de ZenmeRex ===";
                    case "help.skin": return "§e/skin <url/nombre/$codigo> §7- Cambia tu skin.";
                    case "help.setskin": return "§e/setskin <jugador> <entrada> §7- Cambia la skin de otro.";
                    case "help.clearskin": return "§e/clearskin [jugador] §7- Restablece al defecto de Mojang.";
                    case "help.uploadskin": return "§e/uploadskin §7- Abre UI para subir un .png local.";
                    case "help.skinhistory": return "§e/skinhistory §7- Abre un menú con tus skins anteriores.";
                    case "help.code": return "§b¿Qué es un $código? §7Al subir un archivo, obtienes un código de 6 letras (ej: $a1b2c). ¡Puedes compartirlo con otros para que usen tu skin!";
                    case "reset.warn1": return "§c§lADVERTENCIA:§c ¡Ejecutar este comando BORRARÁ toda la configuración, skins guardadas e historiales! ¡Todos perderán sus skins al instante!";
                    case "reset.warn2": return "§cEscribe §e/zenmerex reset confirm §cpara ejecutar esta acción.";
                    case "reset.start": return "§eIniciando Restablecimiento Total...";
                    case "reset.done": return "§a¡Restablecimiento Completo! Todas las configuraciones y skins volvieron a la normalidad.";
                    case "config.unknown": return "§cClave de configuración desconocida: %s";
                    case "config.invalid": return "§cFormato numérico inválido para el valor: %s";
                    case "config.fail": return "§c¡Error al guardar config! Error: %s";
                    case "config.success": return "§aSe actualizó correctamente §e%s§a a §b%s";
                    case "clear.self": return "§aTu skin ha sido restablecida.";
                    case "clear.other": return "§aSe borró la skin de %s";
                    case "upload.client": return "§c¡Debes instalar ZenmeRex en tu CLIENTE para subir PNGs locales!";
                    case "skin.cooldown": return "§cDebes esperar %ds antes de volver a cambiar tu skin.";
                    case "skin.disabled.file": return "§cLas skins por archivo están desactivadas en este servidor.";
                    case "skin.code.invalid": return "§c¡Código de skin inválido o expirado!";
                    case "skin.disabled.url": return "§cLas skins por URL están desactivadas en este servidor.";
                    case "skin.disabled.imgur": return "§cLas skins de Imgur están desactivadas en este servidor.";
                    case "skin.disabled.tl": return "§cLas skins de TLauncher están desactivadas en este servidor.";
                    case "skin.disabled.mojang": return "§cLas skins de Mojang están desactivadas en este servidor.";
                    case "skin.fetching": return "§eObteniendo skin... Por favor espera.";
                    case "skin.fetch_fail": return "§cError al encontrar skin para: %s";
                    case "skin.success": return "§a¡Skin actualizada con éxito para %s!";
                    case "history.empty": return "§cNo tienes skins registradas previamente en esta sesión.";
                    case "history.item.name": return "§eSkin #%d";
                    case "history.lore.input": return "§7Entrada: §f%s";
                    case "history.lore.source": return "§7Fuente: §b%s";
                    case "history.gui_title": return "Historial de Skins";
                    case "upload.disabled": return "§c¡La subida de archivos está desactivada en el servidor!";
                    case "upload.code": return "§bTu código de skin es: %s";
                    case "skin.tl_warning": return "§c[!] §eSi no ves tu skin, ¡ve a configurar cuentas en TLauncher y activa las skins de Minecraft.net, o desactiva el mod 'TL Skin and Cape'!";
                }
                // Reached only when the Spanish table has no case for the key; tr then retries
                // with "en".
                break;

            case "ru": // RU - Russian
                switch(key) {
                    case "about.title": return "§6=== Мод ZenmeRex ===";
                    case "about.1": return "§7Универсальный мод для управления скинами для Forge.";
                    case "about.2": return "§7Позволяет динамически менять скины из Mojang, TLauncher,";
                    case "about.3": return "§7Imgur, URL и локальных PNG файлов через MineSkin.";
                    case "help.title": return "§6=== Помощь ZenmeRex ===";
                    case "help.skin": return "§e/skin <url/ник/$код> §7- Меняет ваш скин.";
                    case "help.setskin": return "§e/setskin <игрок> <ввод> §7- Меняет чужой скин.";
                    case "help.clearskin": return "§e/clearskin [игрок] §7- Сбрасывает на скин Mojang.";
                    case "help.uploadskin": return "§e/uploadskin §7- Открывает меню для загрузки .png.";
                    case "help.skinhistory": return "§e/skinhistory §7- Открывает меню с вашими прошлыми скинами.";
                    case "help.code": return "§bЧто такое $код? §7При загрузке файла вы получаете 6-буквенный код (напр., $a1b2c). Вы можете поделиться им, чтобы другие могли использовать ваш скин!";
                    case "reset.warn1": return "§c§lВНИМАНИЕ:§c Эта команда УДАЛИТ все файлы конфигурации, сохраненные скины и истории! Скины всех игроков будут мгновенно сброшены!";
                    case "reset.warn2": return "§cВведите §e/zenmerex reset confirm §cдля подтверждения.";
                    case "reset.start": return "§eНачинаем полный сброс...";
                    case "reset.done": return "§aПолный сброс завершен! Все настройки и скины сброшены.";
                    case "config.unknown": return "§cНеизвестный ключ настройки: %s";
                    case "config.invalid": return "§cНеверный формат числа для значения: %s";
                    case "config.fail": return "§cОшибка сохранения конфигурации! Ошибка: %s";
                    case "config.success": return "§aУспешно обновлено §e%s§a на §b%s";
                    case "clear.self": return "§aВаш скин был сброшен.";
                    case "clear.other": return "§aСброшен скин для %s";
                    case "upload.client": return "§cВам нужно установить ZenmeRex на свой КЛИЕНТ для загрузки PNG!";
                    case "skin.cooldown": return "§cВы должны подождать %d сек. перед сменой скина.";
                    case "skin.disabled.file": return "§cСкины из файлов отключены на сервере.";
                    case "skin.code.invalid": return "§cНеверный или просроченный код скина!";
                    case "skin.disabled.url": return "§cСкины по URL отключены на сервере.";
                    case "skin.disabled.imgur": return "§cСкины с Imgur отключены на сервере.";
                    case "skin.disabled.tl": return "§cСкины TLauncher отключены на сервере.";
                    case "skin.disabled.mojang": return "§cСкины Mojang отключены на сервере.";
                    case "skin.fetching": return "§eЗагрузка скина... Пожалуйста, подождите.";
                    case "skin.fetch_fail": return "§cНе удалось найти скин для: %s";
                    case "skin.success": return "§aСкин успешно обновлен для %s!";
                    case "history.empty": return "§cУ вас нет истории скинов в этой сессии.";
                    case "history.item.name": return "§eСкин #%d";
                    case "history.lore.input": return "§7Ввод: §f%s";
                    case "history.lore.source": return "§7Источник: §b%s";
                    case "history.gui_title": return "История скинов";
                    case "upload.disabled": return "§cЗагрузка файлов отключена на сервере!";
                    case "upload.code": return "§bВаш код скина: %s";
                    case "skin.tl_warning": return "§c[!] §eЕсли вы не видите свой скин, перейдите в настройки аккаунтов в TLauncher и включите скины Minecraft.net, либо отключите мод 'TL Skin and Cape'!";
                }
                break;

            case "pt": // PT - Portuguese
                switch(key) {
                    case "about.title": return "§6=== Mod ZenmeRex ===";
                    case "about.1": return "§7Um mod de skins versátil para Forge.";
                    case "about.2": return "§7Permite mudar skins dinamicamente da Mojang, TLauncher,";
                    case "about.3": return "§7Imgur, URLs e Arquivos PNG Locais via MineSkin.";
                    case "help.title": return "§6=== Ajuda do ZenmeRex ===";
                    case "help.skin": return "§e/skin <url/nome/$codigo> §7- Muda sua skin.";
                    case "help.setskin": return "§e/setskin <jogador> <entrada> §7- Muda a skin de outro.";
                    case "help.clearskin": return "§e/clearskin [jogador] §7- Reseta para o padrão Mojang.";
                    case "help.uploadskin": return "§e/uploadskin §7- Abre interface para upar um .png.";
                    case "help.skinhistory": return "§e/skinhistory §7- Abre um menu com suas skins antigas.";
                    case "help.code": return "§bO que é um $código? §7Ao fazer upload, você recebe um código de 6 letras (ex: $a1b2c). Pode compartilhar para outros usarem sua skin!";
                    case "reset.warn1": return "§c§lAVISO:§c Executar este comando DELETARÁ todas as configurações, skins salvas e históricos! Todos perderão as skins na hora!";
                    case "reset.warn2": return "§cDigite §e/zenmerex reset confirm §cpara executar esta ação.";
                    case "reset.start": return "§eIniciando Reset Completo...";
                    case "reset.done": return "§aReset Completo! Todas as configurações e skins foram zeradas.";
                    case "config.unknown": return "§cChave de configuração desconhecida: %s";
                    case "config.invalid": return "§cFormato numérico inválido para o valor: %s";
                    case "config.fail": return "§cFalha ao salvar config! Erro: %s";
                    case "config.success": return "§aAtualizado com sucesso §e%s§a para §b%s";
                    case "clear.self": return "§aSua skin foi redefinida.";
                    case "clear.other": return "§aSkin de %s apagada.";
                    case "upload.client": return "§cVocê deve instalar o ZenmeRex no CLIENTE para fazer upload de PNGs!";
                    case "skin.cooldown": return "§cVocê deve esperar %ds antes de mudar sua skin novamente.";
                    case "skin.disabled.file": return "§cSkins por arquivo estão desativadas no servidor.";
                    case "skin.code.invalid": return "§cCódigo de skin inválido ou expirado!";
                    case "skin.disabled.url": return "§cSkins por URL estão desativadas no servidor.";
                    case "skin.disabled.imgur": return "§cSkins do Imgur estão desativadas no servidor.";
                    case "skin.disabled.tl": return "§cSkins do TLauncher estão desativadas no servidor.";
                    case "skin.disabled.mojang": return "§cSkins da Mojang estão desativadas no servidor.";
                    case "skin.fetching": return "§eBuscando skin... Por favor, aguarde.";
                    case "skin.fetch_fail": return "§cFalha ao encontrar skin para: %s";
                    case "skin.success": return "§aSkin atualizada com sucesso para %s!";
                    case "history.empty": return "§cVocê não tem histórico de skins nesta sessão.";
                    case "history.item.name": return "§eSkin #%d";
                    case "history.lore.input": return "§7Entrada: §f%s";
                    case "history.lore.source": return "§7Fonte: §b%s";
                    case "history.gui_title": return "Histórico de Skins";
                    case "upload.disabled": return "§cO upload de arquivos está desativado no servidor!";
                    case "upload.code": return "§bSeu código de skin é: %s";
                    case "skin.tl_warning": return "§c[!] §eSe você não ver sua skin, vá em configurar contas no TLauncher e ative as skins do Minecraft.net, ou desative o mod 'TL Skin and Cape'!";
                }
                break;

            // Handles "en" and also any language code without its own case, so English is both a
            // selectable language and the last fallback.
            default: // EN - English (Default Fallback)
                switch(key) {
                    case "about.title": return "§6=== ZenmeRex Mod ===";
                    case "about.1": return "§7A versatile skin management mod for Forge.";
                    case "about.2": return "§7Allows dynamic skin changing from Mojang, TLauncher,";
                    case "about.3": return "§7Imgur, URLs, and Local PNG Files via MineSkin.";
                    case "help.title": return "§6=== ZenmeRex Help ===";
                    case "help.skin": return "§e/skin <url/name/$code> §7- Changes your skin.";
                    case "help.setskin": return "§e/setskin <player> <input> §7- Changes another's skin.";
                    case "help.clearskin": return "§e/clearskin [player] §7- Resets to Mojang default.";
                    case "help.uploadskin": return "§e/uploadskin §7- Opens UI to upload a local .png.";
                    case "help.skinhistory": return "§e/skinhistory §7- Opens GUI of your past skins.";
                    case "help.code": return "§bWhat is a $code? §7When you upload a file, you get a 6-letter code (e.g., $a1b2c). You can share this code with others so they can easily use your uploaded skin!";
                    case "reset.warn1": return "§c§lWARNING:§c Running this command will DELETE all configuration files, all saved player skins, and all skin histories. Everyone's skin will instantly reset!";
                    case "reset.warn2": return "§cType §e/zenmerex reset confirm §cto execute this action.";
                    case "reset.start": return "§eInitiating Hard Reset...";
                    case "reset.done": return "§aHard Reset Complete! All configurations and skins have been defaulted.";
                    case "config.unknown": return "§cUnknown config key: %s";
                    case "config.invalid": return "§cInvalid number format for value: %s";
                    case "config.fail": return "§cFailed to save config! Error: %s";
                    case "config.success": return "§aSuccessfully updated §e%s§a to §b%s";
                    case "clear.self": return "§aYour skin has been reset.";
                    case "clear.other": return "§aCleared skin for %s";
                    case "upload.client": return "§cYou must install the ZenmeRex mod on your CLIENT to upload local PNGs!";
                    case "skin.cooldown": return "§cYou must wait %ds before changing your skin again.";
                    case "skin.disabled.file": return "§cFile uploaded skins are disabled on this server.";
                    case "skin.code.invalid": return "§cInvalid or expired skin code!";
                    case "skin.disabled.url": return "§cURL skins are disabled on this server.";
                    case "skin.disabled.imgur": return "§cImgur skins are disabled on this server.";
                    case "skin.disabled.tl": return "§cTLauncher skins are disabled on this server.";
                    case "skin.disabled.mojang": return "§cMojang skins are disabled on this server.";
                    case "skin.fetching": return "§eFetching skin... Please wait.";
                    case "skin.fetch_fail": return "§cFailed to find skin for: %s";
                    case "skin.success": return "§aSkin successfully updated for %s!";
                    case "history.empty": return "§cYou have no previous skins recorded in this session.";
                    case "history.item.name": return "§eSkin #%d";
                    case "history.lore.input": return "§7Input: §f%s";
                    case "history.lore.source": return "§7Source: §b%s";
                    case "history.gui_title": return "Skin History";
                    case "upload.disabled": return "§cFile uploading is disabled on the server!";
                    case "upload.code": return "§bYour skin code is: %s";
                    case "skin.tl_warning": return "§c[!] §eIf you don't see your skin, go to configure accounts in TLauncher and enable Minecraft.net skins, or disable the 'TL Skin and Cape' mod!";
                }
                break;
        }
        // Null here is the signal tr uses to try English next, or to return the key itself.
        return null;
    }
}
