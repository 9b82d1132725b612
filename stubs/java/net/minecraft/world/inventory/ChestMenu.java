// Stand-in for Minecraft's ChestMenu: a menu over a container of rows of nine.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public final SimpleContainer container;

    public ChestMenu(MenuType type, int id, Inventory playerInventory, SimpleContainer container, int rows) {
        this.container = container;
    }
}
