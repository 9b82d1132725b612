// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: the packet's data only.
package net.minecraft.network.protocol.game;

public record ClientboundRemoveEntitiesPacket(int... entityIds) {}
