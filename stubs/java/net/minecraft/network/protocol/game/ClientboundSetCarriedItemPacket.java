// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: the packet's data only.
package net.minecraft.network.protocol.game;

public record ClientboundSetCarriedItemPacket(int slot) {}
