// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: the packet's data only.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(List<ServerPlayer> entries) {
    /**
     * Keeps the players only, with no update actions.
     */
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(List.copyOf(players));
    }
}
