// Stand-in for Minecraft's player inventory screen (its panel and title only); not the real game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    private static final int IMAGE_WIDTH = 176;
    private static final int IMAGE_HEIGHT = 166;
    private int leftPos;
    private int topPos;

    public InventoryScreen(Player player) {
        super(Component.m_237113_("container.crafting"));
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - IMAGE_WIDTH) / 2;
        topPos = (f_96544_ - IMAGE_HEIGHT) / 2;
    }

    /**
     * Draws only the background panel and the title, while the game's inventory screen also draws
     * slots, items and the player model.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(leftPos, topPos, leftPos + IMAGE_WIDTH, topPos + IMAGE_HEIGHT, 0xFFC6C6C6);
        graphics.m_280614_(f_96547_, title, leftPos + 97, topPos + 8, 0xFF404040, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    public int getXSize() {
        return IMAGE_WIDTH;
    }
}
