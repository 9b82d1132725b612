// Stand-in for Minecraft's ClientboundPlayerPositionPacket: the packet's data only.
package net.minecraft.network.protocol.game;

import java.util.Set;

public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot, Set<?> relativeArguments, int id) {}
