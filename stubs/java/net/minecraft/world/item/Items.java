// Stand-in for Minecraft's Items: the player head.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42680_ = new Item();
}
