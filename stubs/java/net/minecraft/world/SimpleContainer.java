// Stand-in for Minecraft's SimpleContainer: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    public final ItemStack[] items;

    public SimpleContainer(int size) { items = new ItemStack[size]; }

    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
}
