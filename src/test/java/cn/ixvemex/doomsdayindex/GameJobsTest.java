package cn.ixvemex.doomsdayindex;

import static cn.ixvemex.doomsdayindex.Game.item;
import static cn.ixvemex.doomsdayindex.Game.lootTable;
import static cn.ixvemex.doomsdayindex.Game.play;
import static cn.ixvemex.doomsdayindex.Game.pool;
import static cn.ixvemex.doomsdayindex.Game.setCount;
import static cn.ixvemex.doomsdayindex.Game.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.doomsdayindex.client.CompendiumScreen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/** One test for each job of the mod, played in the stand-in game as a user would. */
class GameJobsTest {
    /**
     * Screen point the tests click to press the compendium's refresh button.
     */
    private static final String CLICK_REFRESH = "click 150 255";

    @TempDir
    Path dir;

    @BeforeEach
    void ambulance() throws IOException {
        table(dir, "doomsday_decoration", "chests/ambulance_1",
                lootTable(pool("2", item("minecraft:paper", 3), item("minecraft:glass_bottle", 1))));
    }

    /**
     * Absolute and normalized, to match the directory the mod prints in its data source line.
     */
    private String datapacks() {
        return dir.resolve("world/datapacks").toAbsolutePath().normalize().toString();
    }

    /**
     * Returned as a step so play can write the table mid-game; IOException is wrapped because a
     * Runnable cannot throw it.
     */
    private Runnable addTable(String name) {
        return () -> {
            try {
                table(dir, "doomsday_decoration", "chests/" + name, lootTable(pool("1", item("minecraft:stick", 1))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    /**
     * Clearing client data mid-game shows whether the next screen asks the server again or falls
     * back.
     */
    private static Runnable forgetServerData() {
        return () -> CompendiumStore.applyLive(List.of(), "");
    }

    @Test
    void reloadRescansAndSyncsEveryPlayerWithTheModButNeedsLevelTwo() throws Exception {
        List<String> out = play(dir, "join Bob", "join Eve vanilla", addTable("crate_1"), "/doomsdayindex reload",
                "op 1", "/doomsdayindex reload");
        assertEquals(List.of(
                "[chat] 末日搜刮图鉴已按数据包掉落配置重新生成，并同步给 2 名玩家",
                "[chat] 数据来源：数据包 1 个目录，读取 2 个 JSON（标准战利品表 2）；目录：" + datapacks(),
                "[chat] Unknown or incomplete command, see below for error: doomsdayindex reload"), out);
    }

    @Test
    void statusReportsTheClientsDataSource() throws Exception {
        List<String> out = play(dir, "/doomsdayindex status", forgetServerData(), "/doomsdayindex status");
        assertEquals("[chat] 图鉴数据来源：内置快照（服务器没有返回可搜刮方块）", out.get(1));
        // The line ends with a clock time that differs per run, so it is matched by pattern rather
        // than compared.
        assertTrue(out.get(0).matches("\\[chat] 图鉴数据来源：数据包 1 个目录，读取 1 个 JSON（标准战利品表 1）；目录："
                + Pattern.quote(datapacks()) + " · \\d\\d:\\d\\d:\\d\\d"), out.get(0));
    }

    @Test
    void loginSyncsTheJoiningPlayerAndAServerStartDropsTheCache() throws Exception {
        // With no steps play just starts and stops; the login sync fills CompendiumStore, which
        // tableIds reads afterwards. The second start, after crate_1 is added, must rescan instead
        // of keeping the first result.
        play(dir);
        assertEquals(List.of("doomsday_decoration:chests/ambulance_1"), tableIds());
        addTable("crate_1").run();
        play(dir);
        assertEquals(List.of("doomsday_decoration:chests/ambulance_1", "doomsday_decoration:chests/crate_1"), tableIds());
    }

    private static List<String> tableIds() {
        return CompendiumStore.current().stream().flatMap(category -> category.entries().stream())
                .map(CompendiumData.Entry::lootTableId).toList();
    }

    @Test
    void openingOrRefreshingAsksTheServerAndAVanillaServerLeavesTheSnapshot() throws Exception {
        // Data is forgotten before key 71 opens the screen and again before the refresh click, so
        // each of the two headers counting the one ambulance table can only come from a new
        // request to the server.
        List<String> out = play(dir, "", forgetServerData(), "key 71", "render", forgetServerData(), CLICK_REFRESH, "render");
        assertEquals(2, out.stream().filter("text 124,10 医疗物资  ·  1 个搜刮点"::equals).count(), String.join("\n", out));

        // With --vanilla-server the request gets no answer, so the header counts the built-in
        // snapshot's first category and the footer says the server lacks the mod.
        out = play(List.of("--gameDir", dir.toString(), "--vanilla-server"), "key 71", CLICK_REFRESH, "render");
        int snapshot = CompendiumData.STATIC_CATEGORIES.get(0).entries().size();
        assertTrue(out.contains("text 124,10 医疗物资  ·  " + snapshot + " 个搜刮点"), String.join("\n", out));
        assertTrue(out.stream().anyMatch(line -> line.endsWith("开关图鉴 · 服务器未安装图鉴模组，显示本地快照")), String.join("\n", out));
    }

    @Test
    void keyGOpensTheCompendiumFromTheGameAndTheInventoryAndReturns() throws Exception {
        List<Screen> screens = new ArrayList<>();
        Runnable seen = () -> screens.add(Minecraft.m_91087_().f_91080_);
        // A screen is recorded after each step: compendium from the game, none after closing, the
        // inventory, compendium from it, then the very same inventory object, so G returns to it
        // rather than opening a new one.
        play(dir, "key 71", seen, "key 71", seen, "inventory", seen, "key 71", seen, "key 71", seen);
        assertInstanceOf(CompendiumScreen.class, screens.get(0));
        assertNull(screens.get(1));
        assertInstanceOf(CompendiumScreen.class, screens.get(3));
        assertSame(screens.get(2), screens.get(4));
    }

    @Test
    void inventoryTabSitsRightOfOtherTabsAndOpensTheCompendium() throws Exception {
        // Another mod's 30-pixel tab over the panel's right end, where the compendium tab would go.
        Runnable otherTab = () -> Minecraft.m_91087_().f_91080_.m_6702_()
                .add(Button.m_253074_(Component.m_237113_("X"), button -> { }).m_252987_(290, 27, 30, 26).m_253136_());
        // The other tab covers x 290 to 320, so the compendium tab is expected to its right at
        // 330; clicking it must open the compendium, whose back button reads 返回背包.
        List<String> out = play(dir, "inventory", otherTab, "mouse 0 0", "render", "click 330 30", "render");
        assertTrue(out.contains("text 334,35 图鉴"), String.join("\n", out));
        assertTrue(out.contains("text 43,252 返回背包"), String.join("\n", out));
    }

    @Test
    void compendiumSwitchesCategoriesScrollsShowsTooltipsAndOpensABlock() throws Exception {
        // 120 extra tables fill the storage category so its grid is long enough to scroll.
        for (int i = 0; i < 120; i++) {
            addTable(String.format("crate_%03d", i)).run();
        }
        // Hovering the first cell gives the ambulance tooltips; click 50 60 switches category, one
        // scroll step down puts crate 014 under 130 50, and key 256 (Escape) leaves the detail.
        List<String> out = play(dir, "key 71", "mouse 130 50", "render", "click 50 60", "render",
                "scroll 200 100 -1", "click 130 50", "render", "key 256", "render");
        assertTrue(out.containsAll(List.of("tooltip 救护车(前)", "tooltip ID: doomsday_decoration:chests/ambulance_1",
                "tooltip 点击查看可搜刮物品与战利品表")), String.join("\n", out));
        int detail = out.indexOf("text 10,8 crate 014");
        assertTrue(detail > 0, String.join("\n", out));
        assertEquals(2, out.stream().filter("text 124,10 存储容器  ·  120 个搜刮点"::equals).count());
        // The storage header must show once before the detail and again after Escape, so Escape
        // returns to the list.
        assertTrue(out.lastIndexOf("text 124,10 存储容器  ·  120 个搜刮点") > detail);
    }

    @Test
    void detailScreenShowsItemsAndTheTableCopiesTheIdAndOpensTheViewer() throws Exception {
        // Two rolls over weights 3 and 1: compass 1 − (1/4)² = 93.75%, shown 93.8%; the
        // unregistered item 1 − (3/4)² = 43.75%, shown 43.8%.
        table(dir, "doomsday_decoration", "chests/ambulance_1", lootTable(pool("2",
                item("minecraft:compass", 3, setCount("{\"min\":1,\"max\":3}")), item("minecraft:not_registered", 1))));
        // Only the compass is registered, so the other item is drawn as a barrier; the clicks open
        // the detail, the compass, the barrier, then 420 14 and 420 255 lead to the table text and
        // the copied id.
        List<String> out = play(dir, "register item minecraft:compass", "key 71", "click 130 50", "render",
                "click 20 80", "render", "click 70 80", "render", "click 420 14", "render", "click 420 255", "clipboard");
        List<String> expected = List.of(
                "item 10,30 minecraft:compass", "text 24,106 ×1~3", "text 21,116 93.8%",
                "item 36,30 minecraft:barrier", "text 82,106 ×1", "text 73,116 43.8%",
                "[EMI] recipes for minecraft:compass",
                "text 129,228 已打开 EMI / Advanced Loot Info 的战利品信息页面",
                "text 90,228 「minecraft:not_registered」没有对应的物品（可能缺少模组），无法打开战利品页",
                "text 14,58 战利品表: doomsday_decoration:chests/ambulance_1",
                "text 14,124 · item.minecraft.compass  [minecraft:compass]  ×1~3  93.8% ",
                "clipboard doomsday_decoration:chests/ambulance_1");
        // Each expected line is searched only after the previous match, so order is checked too; a
        // miss makes indexOf −1, which the bounds and equals check catch.
        int at = 0;
        for (String line : expected) {
            at = out.subList(at, out.size()).indexOf(line) + at;
            assertTrue(at >= 0 && out.get(at).equals(line), line + " in\n" + String.join("\n", out));
        }
        assertFalse(out.contains("text 10,30 minecraft:not_registered"));
    }
}
