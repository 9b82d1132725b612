// Stand-in for Minecraft's MinecraftServer: one server thread, one level and the player list.
package net.minecraft.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements Executor {
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final PlayerList playerList = new PlayerList();
    public final ServerLevel overworld = new ServerLevel(this);
    /** What the console was told. */
    public final List<String> consoleLog = new CopyOnWriteArrayList<>();

    public PlayerList m_6846_() { return playerList; }

    /** Queues the task onto the server thread. */
    @Override
    public void execute(Runnable task) { serverThread.execute(task); }

    public void stop() { serverThread.shutdownNow(); }
}
