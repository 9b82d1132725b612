// Stand-in for Minecraft's ClientboundAddPlayerPacket: the packet's data only.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Player;

public record ClientboundAddPlayerPacket(Player entity) {}
