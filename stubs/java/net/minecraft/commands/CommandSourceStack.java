// Stand-in for Minecraft's CommandSourceStack: a player or the console, with a permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;

    /** A null player is the server console. */
    public CommandSourceStack(ServerPlayer player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * broadcastToOps is ignored, where Minecraft also passes the message on to operators when it
     * is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (player != null) {
            player.m_213846_(message.get());
        } else {
            server.consoleLog.add(message.get().getString());
            System.out.println("[console] " + message.get().getString());
        }
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer m_81377_() { return server; }
}
