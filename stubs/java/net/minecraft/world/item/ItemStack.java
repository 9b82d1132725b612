// Stand-in for Minecraft's ItemStack: an item with its tag; the name is kept in display.Name.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);
    private CompoundTag tag;

    /**
     * The item is ignored in this stub, while Minecraft's ItemStack keeps it.
     */
    public ItemStack(Item item) {}

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", Component.Serializer.m_130703_(name));
        m_41784_().m_128365_("display", display);
        return this;
    }

    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(null);
        copy.tag = tag == null ? null : (CompoundTag) tag.clone();
        return copy;
    }
}
