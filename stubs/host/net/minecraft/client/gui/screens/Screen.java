// Stand-in for Minecraft's Screen, written for this mod's calls; not the real game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    protected final Component title;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    protected Minecraft f_96541_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft when the screen opens: size, init, then ScreenEvent.Init.Post. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
        // Only Init.Post is posted here, while Forge also posts ScreenEvent.Init.Pre before the
        // screen's own init runs.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    protected void m_7856_() {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child instanceof AbstractWidget widget) {
                widget.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each hovered child is offered the scroll in turn, while the game gives it only to the first
     * child under the mouse.
     */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    protected void m_169413_() {
        children.clear();
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    public List<GuiEventListener> m_6702_() {
        return children;
    }

    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }
}
