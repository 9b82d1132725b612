// Stand-in for Minecraft's Player: what a menu calls on the player who clicks.
package net.minecraft.world.entity.player;

import net.minecraft.commands.CommandSourceStack;

public abstract class Player {
    public abstract void m_6915_();

    public abstract CommandSourceStack m_20203_();
}
