// Stand-in for Minecraft's GuiGraphics: records the texts, item icons and tooltips a frame draws; not the real game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    /** What this frame drew, one line each, in drawing order. */
    public List<String> drawn() {
        return drawn;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Fills show nothing in the record.
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.m_92895_(text) / 2, y);
    }

    private int text(Font font, String text, int x, int y) {
        drawn.add("text " + x + "," + y + " " + text);
        return x + font.m_92895_(text);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        drawn.add("item " + x + "," + y + " " + BuiltInRegistries.f_257033_.getKey(stack.item()));
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        // Scissor changes nothing in the record.
    }

    public void m_280618_() {
        // Scissor changes nothing in the record.
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
        // Outlines show nothing in the record.
    }

    /**
     * Position is left out of the record; the game draws the tooltip at x, y.
     */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) {
            drawn.add("tooltip " + line.getString());
        }
    }

    public PoseStack m_280168_() {
        return pose;
    }
}
