/*
 * Shows a full-screen catalogue of loot points: a sidebar of category buttons built from
 * CompendiumStore.current() and a scrollable icon grid of the selected category's entries, where
 * left-clicking an entry opens CompendiumDetailScreen. Opening the screen or pressing the refresh
 * button asks CompendiumNetwork for a sync. Each frame compares CompendiumStore.version() with the
 * version last drawn, to rebuild the buttons, and with the version at request time, to show or
 * clear the syncing hint. The render pass stores the grid geometry and the shown entries in
 * fields, so the click and scroll handlers act on the layout of the last drawn frame.
 */
package cn.ixvemex.doomsdayindex.client;

import cn.ixvemex.doomsdayindex.CompendiumData;
import cn.ixvemex.doomsdayindex.CompendiumNetwork;
import cn.ixvemex.doomsdayindex.CompendiumStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CompendiumScreen extends Screen {
    /**
     * Every layout number below is in GUI pixels. Each grid cell is 24 wide, holding a 20-pixel
     * hover box and a 16-pixel icon drawn at a 2-pixel inset.
     */
    private static final int SIDEBAR_WIDTH = 112;
    private static final int CELL_SIZE = 24;
    private static final int GRID_TOP = 42;
    private static final int BOTTOM_BAR_HEIGHT = 28;

    private final Screen previousScreen;
    /**
     * Keys carry a "block:" or "item:" prefix, so the same id looked up in both registries gets
     * separate entries. Ids that fail to resolve are cached as the fallback stack too, and the
     * cache lives as long as this screen.
     */
    private final Map<String, ItemStack> iconCache = new HashMap<>();
    private final List<Integer> categoryButtonYs = new ArrayList<>();

    private int categoryIndex;
    private double scrollY;
    private double maxScroll;
    private int gridLeft;
    private int gridRight;
    private int gridBottom;
    private int gridColumns = 1;
    private CompendiumData.Entry hoveredEntry;
    private int hoveredEntryX;
    private int hoveredEntryY;
    private List<CompendiumData.Entry> displayedEntries = List.of();
    /**
     * Starts at -1 so the first render always differs from the store version and rebuilds the
     * widgets.
     */
    private long renderedVersion = -1L;
    /**
     * Holds the store version seen when a sync was sent, or -1 when no sync is pending; a value of
     * 0 or more makes the header show the syncing hint.
     */
    private long requestVersion = -1L;

    public CompendiumScreen() {
        this(null);
    }

    public CompendiumScreen(Screen previousScreen) {
        super(Component.m_237113_("末日搜刮图鉴"));
        this.previousScreen = previousScreen;
        requestSync();
    }

    /**
     * If the request could not be sent, the pending marker is cleared so the hint is not shown for
     * a reply that will never come.
     */
    private void requestSync() {
        if (CompendiumNetwork.requestFromClient()) {
            requestVersion = CompendiumStore.version();
        } else {
            requestVersion = -1L;
        }
    }

    @Override
    protected void m_7856_() {
        // Clears the old widgets first; otherwise every rebuild would stack a second set of
        // buttons on top of the first.
        m_169413_();
        categoryButtonYs.clear();
        List<CompendiumData.Category> categories = CompendiumStore.current();
        int categoryCount = categories.size();
        int firstButtonY = 34;
        int availableHeight = Math.max(1, this.f_96544_ - firstButtonY - BOTTOM_BAR_HEIGHT - 4);
        // Button spacing splits the free sidebar height over the categories, clamped to 16..22. At
        // height 240 the free height is 240-34-28-4 = 174: with 6 categories 174/6 = 29 gives a
        // step of 22 and buttons 20 tall, while with 12 categories 14 rises to 16, giving buttons
        // 14 tall.
        int step = Math.min(22, Math.max(16, availableHeight / Math.max(1, categoryCount)));
        int buttonHeight = Math.max(12, step - 2);
        for (int i = 0; i < categoryCount; i++) {
            int buttonY = firstButtonY + i * step;
            categoryButtonYs.add(buttonY);
            // Copied into a local so that each lambda captures its own index and not the loop
            // counter.
            int targetCategory = i;
            m_142416_(Button.m_253074_(Component.m_237113_(categories.get(i).zhName()), ignored -> {
                categoryIndex = targetCategory;
                // Scroll resets on a category switch; the next frame also clamps it against the
                // new category's height.
                scrollY = 0;
            }).m_252987_(6, buttonY, SIDEBAR_WIDTH - 14, buttonHeight).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237113_(this.previousScreen == null ? "关闭" : "返回背包"), ignored -> returnToPrevious())
                .m_252987_(6, this.f_96544_ - BOTTOM_BAR_HEIGHT + 4, SIDEBAR_WIDTH - 14, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("刷新数据"), ignored -> requestSync())
                .m_252987_(SIDEBAR_WIDTH + 12, this.f_96544_ - BOTTOM_BAR_HEIGHT + 4, 88, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long dataVersion = CompendiumStore.version();
        // Rebuilding when the data version changes keeps the sidebar buttons in step with the
        // categories that arrived from a sync.
        if (dataVersion != renderedVersion) {
            renderedVersion = dataVersion;
            m_232761_();
        }
        // A version change after the request is taken as the reply, so the hint goes away even if
        // the new data came from elsewhere.
        if (requestVersion >= 0 && dataVersion != requestVersion) {
            requestVersion = -1L;
        }

        m_280273_(graphics);
        graphics.m_280509_(0, 0, SIDEBAR_WIDTH, this.f_96544_, 0xE810141A);
        graphics.m_280509_(SIDEBAR_WIDTH, 0, this.f_96543_, this.f_96544_, 0xC0181C24);
        graphics.m_280509_(SIDEBAR_WIDTH, 0, this.f_96543_, 30, 0xF0262D38);
        graphics.m_280509_(SIDEBAR_WIDTH, this.f_96544_ - BOTTOM_BAR_HEIGHT, this.f_96543_, this.f_96544_, 0xE0262D38);

        graphics.m_280614_(this.f_96547_, Component.m_237113_("末日搜刮图鉴"), 12, 12, 0xFFFFD36A, true);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("按类别查看搜刮点"), 12, 22, 0xFF9FA9B5, false);

        // categoryIndex is clamped to the last category because a sync can shrink the list under a
        // stored index; an empty store shows a placeholder category with no entries.
        CompendiumData.Category category = CompendiumStore.current().isEmpty()
                ? new CompendiumData.Category("暂无数据", List.of())
                : CompendiumStore.current().get(Math.min(categoryIndex, CompendiumStore.current().size() - 1));
        List<CompendiumData.Entry> entries = category.entries();
        // Kept for entryAt, so a click resolves against the same list that was just drawn.
        this.displayedEntries = entries;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(category.zhName() + "  ·  " + entries.size() + " 个搜刮点"),
                SIDEBAR_WIDTH + 12, 10, 0xFFFFFFFF, true);
        String syncHint = requestVersion >= 0
                ? " · 正在同步…"
                : (!CompendiumNetwork.peerHasMod() ? " · 服务器未安装图鉴模组，显示本地快照" : "");
        String statusLine = "滚轮翻页，点击搜刮点查看物品与战利品表 · 快捷键 " + CompendiumKeys.TOGGLE.m_90863_().getString()
                + " 开关图鉴" + syncHint;
        graphics.m_280614_(this.f_96547_, Component.m_237113_(statusLine), SIDEBAR_WIDTH + 12, 20, 0xFFB8C1CC, false);
        String source = CompendiumStore.status();
        graphics.m_280614_(this.f_96547_, Component.m_237113_(source),
                Math.max(SIDEBAR_WIDTH + 12, this.f_96543_ - this.f_96547_.m_92895_(source) - 8), 10,
                0xFF9FE29F, false);

        gridLeft = SIDEBAR_WIDTH + 10;
        gridRight = Math.max(gridLeft + CELL_SIZE, this.f_96543_ - 16);
        gridBottom = Math.max(GRID_TOP + CELL_SIZE, this.f_96544_ - BOTTOM_BAR_HEIGHT - 4);
        int gridWidth = Math.max(CELL_SIZE, gridRight - gridLeft);
        int gridHeight = Math.max(CELL_SIZE, gridBottom - GRID_TOP);
        // At width 400 the grid spans 122..384, so 262 / 24 gives 10 columns; 25 entries then need
        // (25 + 9) / 10 = 3 rows.
        gridColumns = Math.max(1, gridWidth / CELL_SIZE);
        int rowCount = (entries.size() + gridColumns - 1) / gridColumns;
        // maxScroll is how far the content is taller than the visible grid: 20 rows are 480
        // pixels, and with a grid 166 tall that gives 314. Content that fits gives 0, which turns
        // scrolling and the scrollbar off.
        maxScroll = Math.max(0, rowCount * CELL_SIZE - gridHeight);
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));

        graphics.m_280509_(gridLeft - 4, GRID_TOP - 4, gridRight + 4, gridBottom + 2, 0xA00B0E12);
        hoveredEntry = null;
        // Clips drawing to the grid so partly scrolled rows are cut at its edges. Rows wholly
        // outside the grid are skipped in the loop, and the clip is lifted again after the loop.
        graphics.m_280588_(gridLeft - 2, GRID_TOP, gridRight + 2, gridBottom);
        for (int i = 0; i < entries.size(); i++) {
            int row = i / gridColumns;
            int column = i % gridColumns;
            int x = gridLeft + column * CELL_SIZE;
            int y = GRID_TOP + row * CELL_SIZE - (int) scrollY;
            if (y + 20 < GRID_TOP || y > gridBottom) {
                continue;
            }
            CompendiumData.Entry entry = entries.get(i);
            ItemStack icon = entryIcon(entry);
            graphics.m_280480_(icon, x + 2, y + 2);
            // The extra grid-bounds test stops a cell that has been clipped away from still taking
            // the hover.
            if (mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 20
                    && mouseY >= GRID_TOP && mouseY < gridBottom) {
                hoveredEntry = entry;
                hoveredEntryX = x;
                hoveredEntryY = y;
            }
        }
        graphics.m_280618_();
        if (hoveredEntry != null) {
            graphics.m_280637_(hoveredEntryX, hoveredEntryY, 20, 20, 0xFFFFFFFF);
        }
        renderScrollbar(graphics, rowCount, gridHeight);

        // Widgets are drawn after the grid, and the tooltip after the widgets, so the tooltip lies
        // on top of the buttons.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (hoveredEntry != null) {
            graphics.m_280666_(this.f_96547_, List.of(
                    entryName(hoveredEntry).m_6881_().m_130938_(style -> style.m_178520_(0xFFFFD36A)),
                    Component.m_237113_("ID: " + hoveredEntry.blockId())
                            .m_130938_(style -> style.m_178520_(0xFF8F9AA8)),
                    Component.m_237113_("点击查看可搜刮物品与战利品表")
                            .m_130938_(style -> style.m_178520_(0xFFB8C1CC))), mouseX, mouseY);
        }
    }

    private void renderScrollbar(GuiGraphics graphics, int rowCount, int gridHeight) {
        if (maxScroll <= 0) {
            return;
        }
        int trackX = gridRight + 4;
        int trackTop = GRID_TOP;
        int trackBottom = gridBottom;
        int trackHeight = Math.max(1, trackBottom - trackTop);
        // The thumb is scaled by the visible share of the content, with 18 as its least height: a
        // 166 track showing 166 of 480 pixels gets 166*166/480 = 57.
        int thumbHeight = Math.max(18, trackHeight * gridHeight / Math.max(gridHeight, rowCount * CELL_SIZE));
        int thumbTravel = Math.max(0, trackHeight - thumbHeight);
        // Only reached when maxScroll is above 0, so the division is defined. The thumb moves over
        // the track's height minus its own.
        int thumbY = trackTop + (int) (thumbTravel * (scrollY / maxScroll));
        graphics.m_280509_(trackX, trackTop, trackX + 4, trackBottom, 0xFF303741);
        graphics.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xFF9BA7B5);
    }

    /**
     * Prefers the entry's own name, then the registered block's name, and last the raw block id,
     * so there is always some text.
     */
    private Component entryName(CompendiumData.Entry entry) {
        if (!entry.zhName().isEmpty()) {
            return Component.m_237113_(entry.zhName());
        }
        ResourceLocation key = ResourceLocation.m_135820_(entry.blockId());
        if (key != null) {
            var block = BuiltInRegistries.f_256975_.m_6612_(key);
            if (block.isPresent()) {
                return block.get().m_49954_();
            }
        }
        return Component.m_237113_(entry.blockId());
    }

    private ItemStack entryIcon(CompendiumData.Entry entry) {
        ItemStack block = blockIcon(entry.blockId());
        // The block's item is used unless the lookup fell back; then the first drop that resolves
        // to a real item is tried, and if none does, the fallback is kept.
        if (!block.m_150930_(Items.f_42127_)) {
            return block;
        }
        for (CompendiumData.Drop drop : entry.drops()) {
            ItemStack item = itemIcon(drop.itemId());
            if (!item.m_41619_() && !item.m_150930_(Items.f_42127_)) {
                return item;
            }
        }
        return block;
    }

    private ItemStack blockIcon(String blockId) {
        return iconCache.computeIfAbsent("block:" + blockId, ignored -> {
            ResourceLocation key = ResourceLocation.m_135820_(blockId);
            if (key != null) {
                var block = BuiltInRegistries.f_256975_.m_6612_(key);
                if (block.isPresent() && block.get().m_5456_() != Items.f_41852_) {
                    return new ItemStack(block.get().m_5456_());
                }
            }
            return new ItemStack(Items.f_42127_);
        });
    }

    private ItemStack itemIcon(String itemId) {
        return iconCache.computeIfAbsent("item:" + itemId, ignored -> {
            ResourceLocation key = ResourceLocation.m_135820_(itemId);
            if (key != null) {
                var item = BuiltInRegistries.f_257033_.m_6612_(key);
                if (item.isPresent() && item.get() != Items.f_41852_) {
                    return new ItemStack(item.get());
                }
            }
            return new ItemStack(Items.f_42127_);
        });
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.f_96541_ != null) {
            CompendiumData.Entry entry = entryAt(mouseX, mouseY);
            if (entry != null) {
                this.f_96541_.m_91152_(new CompendiumDetailScreen(entry, this));
                return true;
            }
        }
        // Clicks that miss every entry go on to the default handling, so the sidebar and bottom
        // buttons still respond.
        return super.m_6375_(mouseX, mouseY, button);
    }

    private CompendiumData.Entry entryAt(double mouseX, double mouseY) {
        if (mouseX < gridLeft || mouseX >= gridRight || mouseY < GRID_TOP || mouseY >= gridBottom) {
            return null;
        }
        // Inverts the render layout using the geometry and scroll stored by the last frame. With
        // gridLeft 122, scrollY 24, a click at (150, 70) gives column 1 and offsetY 52, row 2, so
        // index 2*10+1 = 21. An index past the list's end in the last row gives null.
        int column = (int) ((mouseX - gridLeft) / CELL_SIZE);
        if (column < 0 || column >= gridColumns) {
            return null;
        }
        double offsetY = mouseY - GRID_TOP + scrollY;
        if (offsetY < 0) {
            return null;
        }
        int index = (int) (offsetY / CELL_SIZE) * gridColumns + column;
        return index >= 0 && index < displayedEntries.size() ? displayedEntries.get(index) : null;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScroll > 0) {
            // A wheel notch of 1 scrolls up 48 pixels, two rows, clamped to 0..maxScroll; the
            // event is consumed only when there is something to scroll.
            scrollY = Math.max(0, Math.min(maxScroll, scrollY - delta * CELL_SIZE * 2));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Goes back to the screen this one was opened from, for example the inventory, or to no screen
     * when there was none.
     */
    public void returnToPrevious() {
        if (this.previousScreen != null) {
            this.f_96541_.m_91152_(this.previousScreen);
        } else {
            this.f_96541_.m_91152_(null);
        }
    }

    /**
     * Closing the screen also goes through returnToPrevious, so it lands on the screen it was
     * opened from and not on the game view.
     */
    @Override
    public void m_7379_() {
        returnToPrevious();
    }
}
