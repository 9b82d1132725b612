// Stand-in for Minecraft's ServerLevel: the one level, holding every online player.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class ServerLevel {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this.server = server; }

    /**
     * Every online player counts as in this level, the only one.
     */
    public List<ServerPlayer> m_6907_() { return server.m_6846_().m_11314_(); }
    public long m_7328_() { return 0L; }
    public boolean m_46659_() { return false; }
    public boolean m_8584_() { return false; }
    public String m_220362_() { return "minecraft:overworld"; }
    public String m_46472_() { return "minecraft:overworld"; }
}
