// Stand-in for Minecraft's Abilities: a player's flying and building rights; nothing here reads them.
package net.minecraft.world.entity.player;

public class Abilities {}
