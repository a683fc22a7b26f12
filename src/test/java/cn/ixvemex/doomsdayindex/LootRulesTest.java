package cn.ixvemex.doomsdayindex;

import static cn.ixvemex.doomsdayindex.Game.item;
import static cn.ixvemex.doomsdayindex.Game.lootTable;
import static cn.ixvemex.doomsdayindex.Game.pool;
import static cn.ixvemex.doomsdayindex.Game.setCount;
import static cn.ixvemex.doomsdayindex.Game.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

/** The rules the server's scan rests on: which files count, what a table yields, chances, and block ids, names and categories. */
class LootRulesTest {
    private static final String ONE_ITEM = lootTable(pool("1", item("minecraft:stick", 1)));

    @TempDir
    Path dir;
    private MinecraftServer server;

    @BeforeEach
    void server() {
        // Points the game directory at the temp dir so the config file a test writes is the one
        // the scan reads.
        FMLPaths.setGameDir(dir);
        server = new MinecraftServer(dir.resolve("world"));
    }

    private void write(String path, String text) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private void zip(String path, Map<String, String> entries) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Keys entries by table id; toMap throws on a duplicate key, so two entries for one table fail
     * the test.
     */
    private Map<String, CompendiumData.Entry> build() {
        return LootTableScanner.build(server).stream().flatMap(category -> category.entries().stream())
                .collect(Collectors.toMap(CompendiumData.Entry::lootTableId, entry -> entry));
    }

    @Test
    void filesAndZipEntriesBecomeLootTableIdsOfTheWantedNamespaces() throws IOException {
        String packs = "world/datapacks/";
        write(packs + "a/data/doomsday_decoration/loot_tables/chests/box_a.json", ONE_ITEM);
        write(packs + "a/data/doomsday_functionality/loot_table/box_b.json", ONE_ITEM);
        write(packs + "a/data/doomsday_functionality/other/box_c.json", ONE_ITEM);
        write(packs + "a/data/minecraft/loot_tables/chests/box_d.json", ONE_ITEM);
        write(packs + "a/data/extra/loot_tables/box_e.json", ONE_ITEM);
        write("datapacks/b/data/doomsday_decoration/loot_tables/box_g.json", ONE_ITEM);
        zip(packs + "z.zip", Map.of("data/doomsday_decoration/loot_tables/chests/box_f.json", ONE_ITEM,
                "data/minecraft/loot_tables/box_h.json", ONE_ITEM));
        zip(packs + "sub/y.zip", Map.of("data/doomsday_decoration/loot_tables/box_i.json", ONE_ITEM));

        // Only doomsday_decoration and doomsday_functionality count by default; loot_tables and
        // loot_table both work, another folder stays in the id (other/box_c), the game-level
        // datapacks folder counts, a zip directly in world/datapacks counts but one in a subfolder
        // does not, and minecraft and extra are skipped.
        assertEquals(Set.of("doomsday_decoration:chests/box_a", "doomsday_functionality:box_b",
                "doomsday_functionality:other/box_c", "doomsday_decoration:box_g", "doomsday_decoration:chests/box_f"),
                build().keySet());
        // 5 files read, exactly the wanted ones, from 2 roots: world/datapacks and the game-level
        // datapacks folder.
        assertEquals(5, DatapackLootSource.lastScan().fileCount());
        assertEquals(2, DatapackLootSource.lastScan().roots().size());

        // The comment line, the blank line and the spaces are ignored and case does not matter, so
        // EXTRA adds the extra namespace on the next build.
        write("config/doomsday_index_namespaces.txt", "# more packs\n\n  EXTRA  \n");
        assertTrue(build().containsKey("extra:box_e"));
    }

    @Test
    void aTableYieldsNestedWeightedCountedItemsAndBrokenFilesAreReported() throws IOException {
        String nested = "{\"type\":\"minecraft:alternatives\",\"children\":[{\"type\":\"minecraft:group\",\"entries\":["
                + item("minecraft:coal", 2, setCount("{\"min\":0.4,\"max\":2.6}")) + ","
                + item("minecraft:bone", 0) + "]},"
                + "{\"type\":\"item\",\"name\":\"minecraft:flint\",\"functions\":[" + setCount("5") + "]},"
                + item("Not An Id", 1) + "]}";
        table(dir, "doomsday_decoration", "chests/nested", lootTable(pool("{\"min\":1,\"max\":3}", nested),
                pool("2", "{\"type\":\"minecraft:empty\"}")));
        table(dir, "doomsday_decoration", "chests/empty", lootTable(pool("1", "{\"type\":\"minecraft:empty\"}")));
        table(dir, "doomsday_decoration", "chests/no_pools", "{}");
        for (int i = 0; i < 3; i++) {
            table(dir, "doomsday_decoration", "chests/broken_" + i, "{\"pools\": [");
        }

        DatapackLootSource.Scan scan = DatapackLootSource.scan(server, Set.of("doomsday_decoration"));
        // The alternatives and group nesting flattens into one pool: bone at weight 0 and the id
        // Not An Id are left out, flint with no weight gets 1, coal's count 0.4 to 2.6 becomes 1
        // to 3, and the pool holding only an empty entry is dropped.
        assertEquals(List.of(new DatapackLootSource.RawPool(1, 3, List.of(
                        new DatapackLootSource.RawDrop("minecraft:coal", 2, 1, 3),
                        new DatapackLootSource.RawDrop("minecraft:flint", 1, 5, 5)))),
                scan.tables().get(new ResourceLocation("doomsday_decoration", "chests/nested")).pools());
        // Of 6 files read (nested, empty, no_pools and three broken), only nested yields a table.
        assertEquals(1, scan.tables().size());
        assertEquals(6, scan.fileCount());
        String where = dir.resolve("world/datapacks").toAbsolutePath().normalize() + "/pack/data/doomsday_decoration/loot_tables/chests/";
        // While files fail to parse, the errors list just those, in name order, and lastReport
        // ends with the last one.
        assertEquals(List.of("战利品表读取失败 doomsday_decoration:chests/broken_0：JsonSyntaxException",
                "战利品表读取失败 doomsday_decoration:chests/broken_1：JsonSyntaxException",
                "战利品表读取失败 doomsday_decoration:chests/broken_2：JsonSyntaxException"), scan.errors());
        assertTrue(LootTableScanner.lastReport().endsWith("；战利品表读取失败 doomsday_decoration:chests/broken_2：JsonSyntaxException"));

        Files.walk(dir).filter(path -> path.getFileName().toString().startsWith("broken_")).forEach(path -> path.toFile().delete());
        scan = DatapackLootSource.scan(server, Set.of("doomsday_decoration"));
        // With the broken files gone, the empty table and the one without pools are reported by
        // full file path rather than by id.
        assertEquals(List.of("没有可识别的 item entries " + where + "empty.json", "缺少 pools " + where + "no_pools.json"),
                scan.errors());
    }

    @Test
    void chancesCombineRollsAndPoolsAndOneItemsEntriesMerge() throws IOException {
        table(dir, "doomsday_decoration", "chests/cabinet", lootTable(
                pool("2", item("minecraft:paper", 3), item("minecraft:glass_bottle", 1)),
                pool("{\"min\":1,\"max\":4}", item("minecraft:paper", 1, setCount("{\"min\":2,\"max\":5}")),
                        item("minecraft:paper", 1), item("minecraft:coal", 2))));
        CompendiumData.Entry entry = build().get("doomsday_decoration:chests/cabinet");
        assertEquals(1, entry.rollsMin());
        assertEquals(4, entry.rollsMax());
        // Chances take each pool at its fewest rolls. Pool one, 2 rolls: paper 1 − (1/4)² = 15/16,
        // bottle 7/16. Pool two, 1 roll over weight 4: paper 2/4, coal 2/4. Paper overall 1 −
        // (1/16)(1/2) = 0.96875; the weight field is the chance times 100000, counts span 1 to 5
        // over both entries, rolls span 1 to 4 over both pools, and drops come out ordered by id.
        assertEquals(List.of(
                new CompendiumData.Drop("minecraft:coal", 50000, 1, 1, 0.5),
                new CompendiumData.Drop("minecraft:glass_bottle", 43750, 1, 1, 0.4375),
                new CompendiumData.Drop("minecraft:paper", 96875, 1, 5, 0.96875)), entry.drops());
    }

    @Test
    void aTableGetsItsBlockNameAndCategory() throws IOException {
        // Registering these blocks lets the scan find them as real blocks, whose names fall back
        // to their translation keys.
        BuiltInRegistries.registerBlock(new ResourceLocation("doomsday_decoration", "fridgex"));
        BuiltInRegistries.registerBlock(new ResourceLocation("doomsday_functionality", "sedan_blue"));
        table(dir, "doomsday_decoration", "chests/fridgex", ONE_ITEM);
        table(dir, "doomsday_decoration", "fridgex", ONE_ITEM);
        // A table in the extra namespace still finds its block in doomsday_functionality by the
        // last path segment.
        table(dir, "extra", "chests/sedan_blue", ONE_ITEM);
        table(dir, "doomsday_decoration", "chests/police_locker", ONE_ITEM);
        table(dir, "doomsday_decoration", "chests/ambulance_1", ONE_ITEM);
        table(dir, "doomsday_decoration", "chests/mystery_box", ONE_ITEM);
        write("config/doomsday_index_namespaces.txt", "extra");

        List<String> shown = LootTableScanner.build(server).stream().flatMap(category -> category.entries().stream()
                .map(entry -> category.zhName() + " " + entry.blockId() + " " + entry.zhName() + " " + entry.lootTableId()))
                .toList();
        // Two tables name fridgex, yet only chests/fridgex appears; unregistered blocks keep the
        // table id as block id and get the path with spaces as name, unless the name is known, as
        // for ambulance_1.
        List<String> expected = List.of(
                "医疗物资 doomsday_decoration:chests/ambulance_1 救护车(前) doomsday_decoration:chests/ambulance_1",
                "载具交通 doomsday_functionality:sedan_blue block.doomsday_functionality.sedan_blue extra:chests/sedan_blue",
                "食品饮料 doomsday_decoration:fridgex block.doomsday_decoration.fridgex doomsday_decoration:chests/fridgex",
                "枪械装备 doomsday_decoration:chests/police_locker police locker doomsday_decoration:chests/police_locker",
                "存储容器 doomsday_decoration:chests/mystery_box mystery box doomsday_decoration:chests/mystery_box");
        assertEquals(Set.copyOf(expected), Set.copyOf(shown));
        // Categories must come out in CATEGORY_ORDER, skipping empty ones, with each category's
        // entries kept together.
        List<String> order = CompendiumData.CATEGORY_ORDER.stream()
                .filter(name -> shown.stream().anyMatch(line -> line.startsWith(name + " "))).toList();
        assertEquals(order, shown.stream().map(line -> line.substring(0, line.indexOf(' '))).toList());
    }
}
