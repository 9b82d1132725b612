// Stand-in for Minecraft's ClientboundAddEntityPacket: the packet's data only.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Player;

public record ClientboundAddEntityPacket(Player entity) {}
