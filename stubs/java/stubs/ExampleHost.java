// The example host: does the part of Forge and of the Minecraft server and client, so the mod runs here.
// It starts SkinServices on -Dskins=DIR, loads the mod, and reads lines from standard input:
//   join NAME [op] | leave NAME | NAME /COMMAND... | console /COMMAND... | click NAME SLOT | press N | show NAME | tab NAME PARTIAL
package stubs;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import zenmerex.ModCommands;

public class ExampleHost {
    private static volatile long lastOutput = System.nanoTime();
    private final SkinServices services;
    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft client = new Minecraft();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    static {
        // Every line printed marks the host as busy, so a line is done once the output goes quiet.
        System.setOut(new PrintStream(new FilterOutputStream(System.out) {
            @Override public void write(byte[] bytes, int offset, int length) throws IOException {
                lastOutput = System.nanoTime();
                out.write(bytes, offset, length);
            }
        }, true, StandardCharsets.UTF_8));
    }

    public ExampleHost(SkinServices services) {
        this.services = services;
        services.install();
        MinecraftForge.EVENT_BUS.clear();
        new zenmerex.zenmerex();
        MinecraftForge.EVENT_BUS.register(ModCommands.ClientSide.class);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    public static void main(String[] args) throws Exception {
        SkinServices services = new SkinServices(Path.of(System.getProperty("skins", "skins")));
        System.out.println("Skin services at " + services.baseUrl());
        ExampleHost host = new ExampleHost(services);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) host.run(line);
            } catch (Exception e) {
                System.out.println("[host] " + e);
            }
        }
        host.stop();
        services.stop();
        System.exit(0);
    }

    /** Runs one line, then one client tick, and returns once everything it started is done. */
    public void run(String line) throws Exception {
        lastOutput = System.nanoTime();
        String[] words = line.strip().split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            // This only removes the player from the list; unlike the game, no logged-out event is
            // posted to the bus.
            case "leave" -> onServer(() -> server.m_6846_().m_11314_().remove(player(words[1])));
            case "click" -> onServer(() -> player(words[1]).f_36096_.m_150399_(Integer.parseInt(words[2]), 0, ClickType.PICKUP, player(words[1])));
            case "press" -> onClient(() -> client.f_91080_.buttons.get(Integer.parseInt(words[1]) - 1).m_5691_());
            case "show" -> show(player(words[1]));
            case "tab" -> System.out.println("[tab] " + suggest(words[1], words[2]));
            case "console" -> command(null, line.split(" ", 2)[1].substring(1));
            default -> command(player(words[0]), line.split(" ", 2)[1].substring(1));
        }
        // Exactly one client tick runs per input line, where the game ticks twenty times a second.
        onClient(() -> MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
        settle();
    }

    public ServerPlayer player(String name) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_36316_().getName().equals(name)) return player;
        }
        throw new IllegalArgumentException("No player " + name + " is online");
    }

    /** The suggestions that the player gets for a partial command. */
    public List<String> suggest(String name, String partial) throws CommandSyntaxException {
        return commands.getCompletionSuggestions(partial.substring(1), player(name).m_20203_());
    }

    public void stop() {
        server.stop();
        client.stop();
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(id, name), op ? 4 : 0);
        // The first player to join becomes the client's own player; the others exist only on the
        // server.
        if (client.f_91074_ == null) client.f_91074_ = player;
        onServer(() -> {
            server.m_6846_().m_11314_().add(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        });
    }

    /** As Forge does, the client's own player runs a command that the client knows there first. */
    private void command(ServerPlayer player, String command) {
        CommandSourceStack source = player == null ? new CommandSourceStack(null, server, 4) : player.m_20203_();
        if (player != null && player == client.f_91074_
                && CompletableFuture.supplyAsync(() -> tryRun(clientCommands, command, source, false), client::execute).join()) return;
        onServer(() -> tryRun(commands, command, source, true));
    }

    private static boolean tryRun(CommandDispatcher<CommandSourceStack> dispatcher, String command, CommandSourceStack source, boolean report) {
        try {
            dispatcher.execute(command, source);
            return true;
        } catch (CommandSyntaxException e) {
            if (report) source.m_288197_(() -> Component.m_237113_("§c" + e.getMessage()), false);
            return false;
        }
    }

    private void show(ServerPlayer player) {
        String name = player.m_36316_().getName();
        Collection<Property> textures = player.m_36316_().getProperties().get("textures");
        for (Property property : textures) {
            System.out.println("[show] " + name + " textures value=" + property.value() + " signature=" + property.signature());
        }
        if (textures.isEmpty()) System.out.println("[show] " + name + " textures none");
        if (!(player.f_36096_ instanceof ChestMenu menu)) return;
        for (int slot = 0; slot < menu.container.items.length; slot++) {
            ItemStack item = menu.container.items[slot];
            if (item == null) continue;
            CompoundTag display = item.m_41784_().m_128469_("display");
            List<String> lines = new ArrayList<>(List.of(text(display.get("Name"))));
            for (Object lore : (List<?>) display.getOrDefault("Lore", List.of())) lines.add(text(((StringTag) lore).value()));
            System.out.println("[show] " + name + " slot " + slot + ": " + String.join(" / ", lines));
        }
    }

    private static String text(Object json) {
        return JsonParser.parseString((String) json).getAsJsonObject().get("text").getAsString();
    }

    private void onServer(Runnable task) { CompletableFuture.runAsync(task, server).join(); }

    private void onClient(Runnable task) { CompletableFuture.runAsync(task, client::execute).join(); }

    /** Waits until both threads are idle, no other thread runs the mod's code, no request is open and nothing was printed for 150 ms. */
    private void settle() throws InterruptedException {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < deadline) {
            onServer(() -> {});
            onClient(() -> {});
            boolean modAtWork = Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                    && Stream.of(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("zenmerex.")));
            if (!modAtWork && !services.busy() && System.nanoTime() - lastOutput > 150_000_000L) return;
            Thread.sleep(20);
        }
    }
}
