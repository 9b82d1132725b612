// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket: the packet's data only.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) {}
