/*
 * Shows one loot entry's drops on a screen with two views: a scrollable grid of item cells and a
 * text summary whose lines are built once per entry. Each frame first checks
 * CompendiumStore.version(). When the version has changed, it swaps in the entry with the same
 * block ID from CompendiumStore.current() and discards the cached summary lines. Rendering stores
 * the grid bounds, column count, sorted drop list and maxScroll in fields. The click and scroll
 * handlers read those fields, so they act on the most recently drawn frame. Both views order drops
 * by chanceOf, highest first. Clicking a grid cell passes its item stack to
 * LootViewerBridge.showForItem and shows the returned message as a notice.
 */
package cn.ixvemex.doomsdayindex.client;

import cn.ixvemex.doomsdayindex.CompendiumData;
import cn.ixvemex.doomsdayindex.CompendiumStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.font.TextFieldHelper;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 单个搜刮点的详情页。物品视图按窗口宽度排列格子，显示名称、数量和概率；
 * 战利品表视图展示按同步数据整理的汇总。点击物品可打开所安装查看器的掉落页。
 */
public final class CompendiumDetailScreen extends Screen {
    private static final int TOP_BAR_HEIGHT = 52;
    private static final int BOTTOM_BAR_HEIGHT = 28;
    /**
     * Cells are a fixed 52×68 pixels, and the column count is the grid width divided by
     * CELL_WIDTH, so the layout reflows as the window width changes.
     */
    private static final int CELL_WIDTH = 52;
    private static final int CELL_HEIGHT = 68;
    private static final int LINE_HEIGHT = 11;

    /**
     * Keyed by "item:" plus the item ID and never cleared, so each ID's stack, including the
     * fallback stack for unknown IDs, is built once per screen.
     */
    private final Map<String, ItemStack> iconCache = new HashMap<>();
    private final Screen previous;
    /**
     * Not final because refreshIfDataChanged replaces it with the newer entry that has the same
     * block ID.
     */
    private CompendiumData.Entry entry;
    private boolean tableMode;
    /**
     * Pixel offset into the active view's content, clamped to [0, maxScroll] on every frame;
     * maxScroll is recomputed by whichever view is drawn.
     */
    private double scrollY;
    private double maxScroll;
    private int gridLeft;
    private int gridRight;
    private int gridBottom;
    private int columns = 1;
    /**
     * Holds the sorted list from the latest item-view frame, so click indices match what was
     * drawn; while empty, the handlers sort afresh.
     */
    private List<CompendiumData.Drop> displayedDrops = List.of();
    /**
     * Empty means "not built yet": buildTableLines always returns at least six header lines, so
     * emptiness can serve as the rebuild marker.
     */
    private List<String> tableLines = List.of();
    /**
     * Set only while drawing the item grid; -1 means no cell is under the mouse.
     */
    private int hoveredDropIndex = -1;
    private String notice = "";
    private long noticeUntil;
    /**
     * Starts at -1 so the first frame runs the lookup whenever the store's version differs from
     * -1.
     */
    private long renderedVersion = -1L;

    public CompendiumDetailScreen(CompendiumData.Entry entry, Screen previous) {
        super(Component.m_237113_("搜刮详情"));
        this.entry = entry;
        this.previous = previous;
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        // The ▶ prefix marks the active view and is read from tableMode when these buttons are
        // built; each toggle resets scrollY because the two views have different content heights.
        m_142416_(Button.m_253074_(Component.m_237113_((tableMode ? "物品视图" : "▶ 物品视图")
                + " (" + entry.drops().size() + ")"), button -> {
            tableMode = false;
            scrollY = 0;
            m_232761_();
        }).m_252987_(f_96543_ - 160, 6, 74, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(tableMode ? "▶ 战利品表" : "战利品表"), button -> {
            tableMode = true;
            scrollY = 0;
            m_232761_();
        }).m_252987_(f_96543_ - 82, 6, 74, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("返回图鉴"), button -> goBack())
                .m_252987_(6, f_96544_ - BOTTOM_BAR_HEIGHT + 4, 88, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("复制战利品表ID"), button -> {
            // Copies the loot table ID and confirms it with a five-second notice near the bottom
            // bar.
            TextFieldHelper.m_95155_(f_96541_, entry.lootTableId());
            showNotice("已复制：" + entry.lootTableId());
        }).m_252987_(f_96543_ - 116, f_96544_ - BOTTOM_BAR_HEIGHT + 4, 110, 20).m_253136_());
    }

    /**
     * Order matters: data sync first, then the background bands and header, then the active view,
     * then widgets, and tooltip and notice last so they sit on top.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        refreshIfDataChanged();
        m_280273_(graphics);
        graphics.m_280509_(0, 0, f_96543_, TOP_BAR_HEIGHT, 0xF0262D38);
        graphics.m_280509_(0, TOP_BAR_HEIGHT, f_96543_, f_96544_, 0xC0181C24);
        graphics.m_280509_(0, f_96544_ - BOTTOM_BAR_HEIGHT, f_96543_, f_96544_, 0xE0262D38);
        graphics.m_280614_(f_96547_, entryName(), 10, 8, 0xFFFFD36A, true);
        graphics.m_280614_(f_96547_, Component.m_237113_("方块: " + entry.blockId()), 10, 21, 0xFF9FA9B5, false);
        graphics.m_280614_(f_96547_, Component.m_237113_("战利品表: " + entry.lootTableId()), 10, 31, 0xFF8FB8E0, false);
        graphics.m_280614_(f_96547_, Component.m_237113_("每次搜刮抽取 " + entry.rollsMin() + "~" + entry.rollsMax()
                + " 项 · 共 " + entry.drops().size() + " 种物品"), 10, 41, 0xFFB8C1CC, false);
        String viewerHint = tableMode ? "此页为按同步数据整理的战利品表汇总"
                : "点击物品 → " + LootViewerBridge.detectedViewer() + " 战利品页";
        // Right-aligns the hint 10px from the edge, but never starts it left of x = 10 on narrow
        // windows.
        graphics.m_280614_(f_96547_, Component.m_237113_(viewerHint), Math.max(10, f_96543_ - f_96547_.m_92895_(viewerHint) - 10), 41, 0xFF9FE29F, false);

        gridLeft = 10;
        // Clamped so at least one cell fits; for example, width 50 gives gridRight = max(62, 34) =
        // 62.
        gridRight = Math.max(gridLeft + CELL_WIDTH, f_96543_ - 16);
        gridBottom = Math.max(TOP_BAR_HEIGHT + CELL_HEIGHT, f_96544_ - BOTTOM_BAR_HEIGHT - 4);
        // Reset each frame so a stale hover does not survive in table mode or after the mouse
        // leaves every cell.
        hoveredDropIndex = -1;
        if (tableMode) renderTableView(graphics, mouseY);
        else renderItemsView(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The bounds check guards against an index left over from a longer list.
        if (!tableMode && hoveredDropIndex >= 0 && hoveredDropIndex < displayedDrops.size()) {
            graphics.m_280666_(f_96547_, dropTooltip(displayedDrops.get(hoveredDropIndex)), mouseX, mouseY);
        }
        renderNotice(graphics);
    }

    private void renderItemsView(GuiGraphics graphics, int mouseX, int mouseY) {
        List<CompendiumData.Drop> drops = sortedDrops();
        displayedDrops = drops;
        // Ceiling division of drops by columns; for example, 10 drops in 4 columns gives (10 + 3)
        // / 4 = 3 rows.
        columns = Math.max(1, (gridRight - gridLeft) / CELL_WIDTH);
        int rowCount = (drops.size() + columns - 1) / columns;
        double contentHeight = rowCount * CELL_HEIGHT;
        // The visible height excludes the 6px gap under the top bar; for example, 3 rows (204px)
        // with gridBottom 210 gives 204 − 152 = 52px of scroll.
        maxScroll = Math.max(0, contentHeight - (gridBottom - TOP_BAR_HEIGHT - 6));
        // Re-clamped here because a resize or a data change can shrink maxScroll below the current
        // offset.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));

        graphics.m_280588_(gridLeft, TOP_BAR_HEIGHT + 4, gridRight + 2, gridBottom);
        for (int i = 0; i < drops.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int x = gridLeft + column * CELL_WIDTH;
            int y = TOP_BAR_HEIGHT + 6 + row * CELL_HEIGHT - (int) scrollY;
            // Skips only cells wholly outside the band; partly visible cells are still drawn.
            if (y + CELL_HEIGHT < TOP_BAR_HEIGHT || y > gridBottom) continue;
            CompendiumData.Drop drop = drops.get(i);
            // The hover test also requires the mouse to be inside the grid band, so a cell
            // scrolled under the top bar cannot be hovered through it.
            boolean hovered = mouseX >= x && mouseX < x + CELL_WIDTH && mouseY >= y && mouseY < y + CELL_HEIGHT
                    && mouseY >= TOP_BAR_HEIGHT && mouseY < gridBottom;
            if (hovered) {
                hoveredDropIndex = i;
                graphics.m_280509_(x, y, x + CELL_WIDTH, y + CELL_HEIGHT, 0x40FFFFFF);
            }
            // Rounding down to an even value keeps the halved coordinate exact: x = 61 gives 71 &
            // ~1 = 70, which is drawn at 35 in scaled space, or 70 on screen.
            int iconX = (x + 10) & ~1;
            int iconY = (y + 2) & ~1;
            // Icons are drawn at double scale, so coordinates are halved after scaling.
            var pose = graphics.m_280168_();
            pose.m_85836_();
            pose.m_85841_(2.0F, 2.0F, 1.0F);
            graphics.m_280480_(dropIcon(drop), iconX / 2, iconY / 2);
            pose.m_85849_();

            Component label = ClientItemNames.itemName(drop.itemId());
            // x + 26 is half of CELL_WIDTH, and the name is cut to leave 3px of margin on each
            // side.
            graphics.m_280137_(f_96547_, truncate(label.getString(), CELL_WIDTH - 6), x + 26, y + 38, 0xFFE8E8E8);
            // Shows a single number when the range is fixed, such as ×3, and otherwise a range
            // such as ×1~4.
            String count = drop.minCount() == drop.maxCount() ? "×" + drop.minCount() : "×" + drop.minCount() + "~" + drop.maxCount();
            graphics.m_280653_(f_96547_, Component.m_237113_(count), x + 26, y + 48, 0xFF9FA9B5);
            graphics.m_280653_(f_96547_, Component.m_237113_(formatChance(chanceOf(drop))), x + 26, y + 58, 0xFFFFD36A);
        }
        graphics.m_280618_();
        renderScrollbar(graphics);
    }

    private void renderTableView(GuiGraphics graphics, int mouseY) {
        // Built lazily and rebuilt on the first table frame after refreshIfDataChanged clears it.
        if (tableLines.isEmpty()) tableLines = buildTableLines();
        int top = TOP_BAR_HEIGHT + 6;
        int contentHeight = tableLines.size() * LINE_HEIGHT;
        maxScroll = Math.max(0, contentHeight - (gridBottom - top));
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));
        graphics.m_280588_(gridLeft, top - 2, gridRight + 2, gridBottom);
        for (int i = 0; i < tableLines.size(); i++) {
            int y = top + i * LINE_HEIGHT - (int) scrollY;
            // Lines up to one LINE_HEIGHT above the top are still drawn, so a line that is partly
            // scrolled out stays visible.
            if (y < top - LINE_HEIGHT || y > gridBottom) continue;
            String line = tableLines.get(i);
            // Bullet lines get their colour first; the two header prefixes then override it.
            int color = line.startsWith("·") ? 0xFFD5DCE5 : 0xFFB8C1CC;
            if (line.startsWith("战利品表")) color = 0xFF8FB8E0;
            else if (line.startsWith("物品概率")) color = 0xFFFFD36A;
            graphics.m_280614_(f_96547_, Component.m_237113_(line), gridLeft + 4, y, color, false);
        }
        graphics.m_280618_();
        renderScrollbar(graphics);
    }

    private List<String> buildTableLines() {
        List<String> lines = new ArrayList<>();
        lines.add("战利品表: " + entry.lootTableId());
        lines.add("绑定方块: " + entry.blockId());
        lines.add("抽取次数: 每次搜刮 " + entry.rollsMin() + " ~ " + entry.rollsMax() + " 项");
        lines.add("以下为按同步数据整理的汇总（多池概率已合并），并非原始 JSON 文本。");
        lines.add("");
        lines.add("物品概率明细（一次搜刮至少获得一次的概率）：");
        // The total covers every drop, but it is shown only for drops without an explicit chance,
        // for example as "权重 5/20".
        int totalWeight = entry.drops().stream().mapToInt(CompendiumData.Drop::weight).sum();
        for (CompendiumData.Drop drop : sortedDrops()) {
            String count = drop.minCount() == drop.maxCount() ? String.valueOf(drop.minCount()) : drop.minCount() + "~" + drop.maxCount();
            String weightInfo = Double.isNaN(drop.chance()) ? "权重 " + drop.weight() + "/" + totalWeight : "";
            lines.add("· " + ClientItemNames.itemName(drop.itemId()).getString()
                    + "  [" + drop.itemId() + "]  ×" + count + "  " + formatChance(chanceOf(drop)) + " " + weightInfo);
        }
        return List.copyOf(lines);
    }

    private List<CompendiumData.Drop> sortedDrops() {
        // Sorts a copy so the entry's own list keeps its order; List.sort is stable, so drops with
        // equal chances stay in entry order.
        List<CompendiumData.Drop> drops = new ArrayList<>(entry.drops());
        drops.sort((a, b) -> Double.compare(chanceOf(b), chanceOf(a)));
        return drops;
    }

    // An explicit chance wins; without one the drop's share of the total weight is used.
    private double chanceOf(CompendiumData.Drop drop) {
        // An explicit chance is clamped into [0, 1].
        if (!Double.isNaN(drop.chance())) return Math.max(0D, Math.min(1D, drop.chance()));
        int totalWeight = entry.drops().stream().mapToInt(CompendiumData.Drop::weight).sum();
        // The total is summed on every call and includes drops that have explicit chances. Weights
        // 5 and 15 give the first drop 0.25. A zero total yields 0 instead of dividing by zero.
        return totalWeight == 0 ? 0D : (double) drop.weight() / totalWeight;
    }

    /**
     * Examples: 0.0004 gives "<0.1%", 0.9996 gives "100%" rather than "100.0%", and 0.1234 gives
     * "12.3%"; Locale.ROOT fixes the decimal point.
     */
    private String formatChance(double chance) {
        if (chance <= 0D) return "0%";
        if (chance < 0.001D) return "<0.1%";
        if (chance >= 0.9995D) return "100%";
        return String.format(Locale.ROOT, "%.1f%%", chance * 100D);
    }

    private List<Component> dropTooltip(CompendiumData.Drop drop) {
        List<Component> lines = new ArrayList<>();
        lines.add(ClientItemNames.itemName(drop.itemId()).m_6881_().m_130938_(style -> style.m_178520_(0xFFFFD36A)));
        lines.add(Component.m_237113_("ID: " + drop.itemId()).m_130938_(style -> style.m_178520_(0xFF8F9AA8)));
        lines.add(Component.m_237113_("单次数量: " + (drop.minCount() == drop.maxCount()
                ? drop.minCount() : drop.minCount() + " ~ " + drop.maxCount())).m_130938_(style -> style.m_178520_(0xFFB8C1CC)));
        lines.add(Component.m_237113_("概率: " + formatChance(chanceOf(drop)) + "（一次搜刮至少获得一次）").m_130938_(style -> style.m_178520_(0xFFB8C1CC)));
        lines.add(Component.m_237113_("点击物品可打开 " + LootViewerBridge.detectedViewer() + " 的战利品页").m_130938_(style -> style.m_178520_(0xFF9FE29F)));
        return lines;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Reacts only to button 0 in the item view; every other click falls through to super so
        // the buttons keep working.
        if (button == 0 && !tableMode && f_96541_ != null) {
            int index = dropIndexAt(mouseX, mouseY);
            // Falls back to a fresh sort when no item-view frame has filled displayedDrops yet.
            List<CompendiumData.Drop> drops = displayedDrops.isEmpty() ? sortedDrops() : displayedDrops;
            if (index >= 0 && index < drops.size()) {
                CompendiumData.Drop drop = drops.get(index);
                // An unknown ID would map only to the fallback icon stack, so the click is
                // consumed with a notice instead of being sent to the viewer.
                if (!hasRealItem(drop)) {
                    showNotice("「" + drop.itemId() + "」没有对应的物品（可能缺少模组），无法打开战利品页");
                    return true;
                }
                ItemStack stack = dropIcon(drop);
                LootViewerBridge.Result result = LootViewerBridge.showForItem(stack);
                showNotice(result.message());
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean hasRealItem(CompendiumData.Drop drop) {
        // A null key from parsing, a registry miss, or Items.f_41852_ all count as no item.
        var key = ResourceLocation.m_135820_(drop.itemId());
        if (key == null) return false;
        var item = BuiltInRegistries.f_257033_.m_6612_(key);
        return item.isPresent() && item.get() != Items.f_41852_;
    }

    /**
     * Inverts the grid layout. With gridLeft 10, mouse (120, 150), scroll 0 and 4 columns: column
     * = 110 / 52 = 2, offsetY = 150 − 58 = 92, row 1, so the index is 6.
     */
    private int dropIndexAt(double mouseX, double mouseY) {
        if (mouseX < gridLeft || mouseX >= gridRight || mouseY < TOP_BAR_HEIGHT || mouseY >= gridBottom) return -1;
        List<CompendiumData.Drop> drops = displayedDrops.isEmpty() ? sortedDrops() : displayedDrops;
        int column = (int) ((mouseX - gridLeft) / CELL_WIDTH);
        // The column can reach `columns` in the leftover strip to the right of the last full
        // column.
        if (column < 0 || column >= columns) return -1;
        double offsetY = mouseY - (TOP_BAR_HEIGHT + 6) + scrollY;
        if (offsetY < 0) return -1;
        int index = (int) (offsetY / CELL_HEIGHT) * columns + column;
        return index >= 0 && index < drops.size() ? index : -1;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScroll > 0) {
            // Scrolls three lines (33px) per notch in table mode and 51px in the grid; a positive
            // delta moves toward the top. The event is consumed only when there is room to scroll.
            double step = tableMode ? LINE_HEIGHT * 3D : CELL_HEIGHT * 0.75D;
            scrollY = Math.max(0, Math.min(maxScroll, scrollY - delta * step));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Matches by block ID, and the first match in category order wins. If nothing matches, the old
     * entry stays, but the version is still marked as seen.
     */
    private void refreshIfDataChanged() {
        long dataVersion = CompendiumStore.version();
        if (dataVersion == renderedVersion) return;
        renderedVersion = dataVersion;
        for (CompendiumData.Category category : CompendiumStore.current()) {
            for (CompendiumData.Entry candidate : category.entries()) {
                if (candidate.blockId().equals(entry.blockId())) {
                    entry = candidate;
                    tableLines = List.of();
                    return;
                }
            }
        }
    }

    private void renderScrollbar(GuiGraphics graphics) {
        if (maxScroll <= 0) return;
        int trackX = gridRight + 4;
        int trackTop = TOP_BAR_HEIGHT + 6;
        int trackBottom = gridBottom;
        int trackHeight = Math.max(1, trackBottom - trackTop);
        // Recomputes the content height from the entry's drop count, which equals the length of
        // displayedDrops, and divides by at least one column.
        double content = tableMode ? lineCountHeight(tableLines.size()) : Math.ceil((double) entry.drops().size() / Math.max(1, columns)) * CELL_HEIGHT;
        // The thumb is scaled to the track's share of the content, with a minimum of 18px so it
        // stays grabbable. Example: track 200 and content 800 gives 50.
        int thumbHeight = Math.max(18, (int) (trackHeight * trackHeight / Math.max(trackHeight, content)));
        int thumbTravel = Math.max(0, trackHeight - thumbHeight);
        // The early return ensures maxScroll > 0, so scrollY / maxScroll lies in [0, 1] and the
        // thumb moves across the free track in proportion.
        int thumbY = trackTop + (int) (thumbTravel * (scrollY / maxScroll));
        graphics.m_280509_(trackX, trackTop, trackX + 4, trackBottom, 0xFF303741);
        graphics.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xFF9BAAB5);
    }

    private double lineCountHeight(int count) { return count * LINE_HEIGHT; }

    private void renderNotice(GuiGraphics graphics) {
        // Once the deadline passes, the text stays in the field but is no longer drawn.
        if (notice.isEmpty() || System.currentTimeMillis() > noticeUntil) return;
        int textWidth = f_96547_.m_92895_(notice);
        // Centred horizontally but kept at least 6px from the left edge, with the text just above
        // the bottom bar.
        int x = Math.max(6, (f_96543_ - textWidth) / 2);
        int y = f_96544_ - BOTTOM_BAR_HEIGHT - 14;
        graphics.m_280509_(x - 4, y - 3, x + textWidth + 4, y + LINE_HEIGHT, 0xC0000000);
        graphics.m_280614_(f_96547_, Component.m_237113_(notice), x, y, 0xFFFFE1A8, false);
    }

    private void showNotice(String message) {
        // A null message becomes empty, which hides the notice; each call restarts the five-second
        // window.
        notice = message == null ? "" : message;
        noticeUntil = System.currentTimeMillis() + 5000L;
    }

    /**
     * Grows a prefix one character at a time until the prefix plus "…" is too wide, then drops the
     * last character. At least one character is kept, even if that overflows.
     */
    private String truncate(String text, int maxWidth) {
        if (f_96547_.m_92895_(text) <= maxWidth) return text;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (f_96547_.m_92895_(builder + "…") > maxWidth) {
                if (builder.length() > 1) builder.setLength(builder.length() - 1);
                return builder + "…";
            }
        }
        return builder.toString();
    }

    private Component entryName() {
        // Prefers the entry's own name, then the registered block's name, and falls back to the
        // raw block ID.
        if (!entry.zhName().isEmpty()) return Component.m_237113_(entry.zhName());
        var key = ResourceLocation.m_135820_(entry.blockId());
        if (key != null) {
            var block = BuiltInRegistries.f_256975_.m_6612_(key);
            if (block.isPresent()) return block.get().m_49954_();
        }
        return Component.m_237113_(entry.blockId());
    }

    private ItemStack dropIcon(CompendiumData.Drop drop) {
        if (drop == null) return ItemStack.f_41583_;
        // Unknown, malformed or empty IDs get the Items.f_42127_ stack, so every drop has
        // something to draw and to pass to the viewer.
        return iconCache.computeIfAbsent("item:" + drop.itemId(), ignored -> {
            var key = ResourceLocation.m_135820_(drop.itemId());
            if (key != null) {
                var item = BuiltInRegistries.f_257033_.m_6612_(key);
                if (item.isPresent() && item.get() != Items.f_41852_) return new ItemStack(item.get());
            }
            return new ItemStack(Items.f_42127_);
        });
    }

    private void goBack() { if (f_96541_ != null) f_96541_.m_91152_(previous); }
    /**
     * Routes this override through goBack, so it returns to `previous` just as the back button
     * does.
     */
    @Override public void m_7379_() { goBack(); }
    @Override public boolean m_7043_() { return false; }
}
