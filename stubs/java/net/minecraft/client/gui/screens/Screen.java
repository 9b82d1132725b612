// Stand-in for Minecraft's Screen: a title and buttons; drawing only records text.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected final Font f_96547_ = new Font();
    protected Minecraft f_96541_;
    protected int f_96543_;
    protected int f_96544_;
    public final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96543_ = width;
        this.f_96544_ = height;
        buttons.clear();
        m_7856_();
    }

    protected void m_7856_() {}

    protected Button m_142416_(Button button) {
        buttons.add(button);
        return button;
    }

    /**
     * Draws no background, where Minecraft fills the screen behind it.
     */
    public void m_280273_(GuiGraphics graphics) {}

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only each button's label is recorded, at no position.
        for (Button button : buttons) graphics.m_280653_(f_96547_, button.m_6035_(), 0, 0, 0xFFFFFF);
    }
}
