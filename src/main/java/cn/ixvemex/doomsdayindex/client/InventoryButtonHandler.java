/*
 * Adds a small tab labelled with the compendium title to the player inventory screen; pressing it
 * opens CompendiumScreen with the inventory as the screen to return to. The tab is added once when
 * the inventory screen is set up. Before each frame it is placed again, so it keeps clear of other
 * small tabs above the inventory and stays on screen. The tab draws its own bevelled look instead
 * of using a stock button.
 */
package cn.ixvemex.doomsdayindex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "doomsday_index", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class InventoryButtonHandler {
    private static final int TAB_WIDTH = 34;
    private static final int TAB_HEIGHT = 26;

    private InventoryButtonHandler() {
    }

    @SubscribeEvent
    public static void onInventoryScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inventory)) {
            return;
        }
        event.addListener(new CompendiumTabButton(() -> Minecraft.m_91087_().m_91152_(new CompendiumScreen(inventory))));
    }

    @SubscribeEvent
    public static void onInventoryScreenRender(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen inventory)) {
            return;
        }
        for (GuiEventListener child : inventory.m_6702_()) {
            if (!(child instanceof CompendiumTabButton button)) {
                continue;
            }
            positionButton(inventory, button);
            return;
        }
    }

    private static void positionButton(InventoryScreen inventory, CompendiumTabButton button) {
        int guiLeft = inventory.getGuiLeft();
        int guiTop = inventory.getGuiTop();
        int guiRight = guiLeft + inventory.getXSize();
        // The tab starts at the inventory's top-right corner, overlapping the frame by one pixel:
        // with guiLeft 100 and width 176 the x is 276 - 34 = 242.
        int x = guiRight - TAB_WIDTH;
        int y = guiTop - TAB_HEIGHT + 1;

        // 避开其它标签：找出背包顶部标签行中最右侧控件的右边缘
        int detectedTabRight = guiLeft + 40;
        for (GuiEventListener child : inventory.m_6702_()) {
            if (!(child instanceof AbstractWidget widget)) {
                continue;
            }
            if (child == button || !widget.f_93624_) {
                continue;
            }
            int childRight = widget.m_252754_() + widget.m_5711_();
            // Counts as a tab any visible widget at most 40 wide and 32 tall that starts above the
            // inventory's top, reaches into the band just above the tab's own row, and starts
            // within 10 pixels of the inventory's horizontal span.
            boolean inTopTabRow = widget.m_5711_() <= 40
                    && widget.m_93694_() <= 32
                    && widget.m_252907_() < guiTop
                    && widget.m_252907_() + widget.m_93694_() > guiTop - TAB_HEIGHT - 8
                    && widget.m_252754_() >= guiLeft - 10
                    && widget.m_252754_() < guiRight + 10;
            if (inTopTabRow) {
                detectedTabRight = Math.max(detectedTabRight, childRight);
            }
        }
        // The tab is pushed 3 pixels past the rightmost tab found, then kept on screen. A tab
        // ending at 300 moves x to 303, but a screen 320 wide caps it at 320 - 34 - 3 = 283, and
        // it never goes below 3.
        x = Math.max(x, detectedTabRight + 3);
        x = Math.min(x, inventory.f_96543_ - TAB_WIDTH - 3);
        x = Math.max(3, x);

        button.m_252865_(x);
        button.m_253211_(y);
    }

    private static final class CompendiumTabButton extends AbstractWidget {
        private final Runnable onPress;

        private CompendiumTabButton(Runnable onPress) {
            super(0, 0, TAB_WIDTH, TAB_HEIGHT, Component.m_237113_("图鉴"));
            this.onPress = onPress;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The fill gets lighter while the pointer is over the tab. Inside a one-pixel dark
            // border, a white strip along the top and a grey line near the bottom make the raised
            // look, and the label is centred 8 pixels down.
            int background = this.f_93622_ ? 0xFFC6C6C6 : 0xFFA0A0A0;
            int border = 0xFF303030;
            int x = this.m_252754_();
            int y = this.m_252907_();
            graphics.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, border);
            graphics.m_280509_(x + 1, y + 1, x + this.f_93618_ - 1, y + this.f_93619_ - 1, background);
            graphics.m_280509_(x + 2, y + 2, x + this.f_93618_ - 2, y + 4, 0xFFFFFFFF);
            graphics.m_280509_(x + 2, y + this.f_93619_ - 3, x + this.f_93618_ - 2, y + this.f_93619_ - 2, 0xFF5A5A5A);
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), x + this.f_93618_ / 2, y + 8, 0xFF202020);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            this.onPress.run();
        }
    }
}
