// Stand-in for Minecraft's ClientboundUpdateMobEffectPacket: the packet's data only.
package net.minecraft.network.protocol.game;

import net.minecraft.world.effect.MobEffectInstance;

public record ClientboundUpdateMobEffectPacket(int entityId, MobEffectInstance effect) {}
