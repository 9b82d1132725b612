// Stand-in for Minecraft's client: its thread, the open screen, and the text that screen draws.
package net.minecraft.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    private final ExecutorService clientThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Render thread"));
    public Screen f_91080_;
    /** The client's player; here it is its own twin on the server. */
    public ServerPlayer f_91074_;
    /** What the open screen drew last, empty when none is open. */
    public volatile String drawn = "";

    public Minecraft() { instance = this; }

    public static Minecraft m_91087_() { return instance; }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 320, 240);
    }

    /** Runs the task on the client thread, then draws a frame. */
    public void execute(Runnable task) {
        clientThread.execute(() -> {
            task.run();
            render();
        });
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(graphics, 0, 0, 0);
        String text = String.join(" | ", graphics.drawn);
        if (!text.equals(drawn)) System.out.println("[screen] " + (text.isEmpty() ? "closed" : text));
        drawn = text;
    }

    public void stop() { clientThread.shutdownNow(); }
}
