// Stand-in for Minecraft's ClientboundSetExperiencePacket: the packet's data only.
package net.minecraft.network.protocol.game;

public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel) {}
