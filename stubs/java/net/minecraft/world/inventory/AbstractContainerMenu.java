// Stand-in for Minecraft's AbstractContainerMenu: a menu that moves no items.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class AbstractContainerMenu {
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {}
}
