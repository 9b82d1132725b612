// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket: the packet's data only.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Abilities;

public record ClientboundPlayerAbilitiesPacket(Abilities abilities) {}
