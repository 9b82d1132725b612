// Stand-in for Minecraft's ClientboundRespawnPacket: the packet's data only.
package net.minecraft.network.protocol.game;

import java.util.Optional;

public record ClientboundRespawnPacket(String dimensionType, String dimension, long seed, String playerGameType, String previousPlayerGameType,
                                       boolean isDebug, boolean isFlat, byte dataToKeep, Optional<?> lastDeathLocation, int portalCooldown) {}
