// Stand-in for Minecraft's ClientboundSetHealthPacket: the packet's data only.
package net.minecraft.network.protocol.game;

public record ClientboundSetHealthPacket(float health, int food, float saturation) {}
