/*
 * Builds the compendium's category list from the loot tables that DatapackLootSource.scan finds.
 * build reads the namespace set (two defaults plus lines from a config file) and walks the scanned
 * tables in id order. It turns each table into an entry with per-item drop chances, and skips
 * tables that yield no entry or repeat an earlier block id. Categories named in
 * CompendiumData.CATEGORY_ORDER come first, then any others in first-seen order, each sorted by
 * block id. Names and categories come from curated maps, matched by full id and then by leaf, with
 * registry and pattern fallbacks; lastReport formats the latest scan's summary, roots and errors.
 */
package cn.ixvemex.doomsdayindex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.loading.FMLPaths;

public final class LootTableScanner {
    /**
     * Always part of the scanned set; readNamespaces only adds to these.
     */
    private static final Set<String> DEFAULT_NAMESPACES = Set.of("doomsday_decoration", "doomsday_functionality");

    private LootTableScanner() {
    }

    public static List<CompendiumData.Category> build(MinecraftServer server) {
        Set<String> namespaces = readNamespaces();
        DatapackLootSource.Scan scan = DatapackLootSource.scan(server, namespaces);
        Map<String, List<CompendiumData.Entry>> grouped = new LinkedHashMap<>();
        // Seeding the ordered categories first fixes their order, and computeIfAbsent later
        // appends any other category after them.
        for (String category : CompendiumData.CATEGORY_ORDER) {
            grouped.put(category, new ArrayList<>());
        }

        List<Map.Entry<ResourceLocation, DatapackLootSource.RawLootTable>> tables = new ArrayList<>(scan.tables().entrySet());
        // Sorting by id string decides which table wins when several resolve to the same block,
        // since later ones are dropped by seen.
        tables.sort(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)));
        Set<String> seen = new HashSet<>();
        for (Map.Entry<ResourceLocation, DatapackLootSource.RawLootTable> table : tables) {
            CompendiumData.Entry entry = buildEntry(table.getKey(), table.getValue());
            if (entry == null || !seen.add(entry.blockId())) {
                continue;
            }
            String category = categoryFor(table.getKey(), entry.blockId());
            grouped.computeIfAbsent(category, ignored -> new ArrayList<>()).add(entry);
        }

        List<CompendiumData.Category> result = new ArrayList<>();
        for (String category : CompendiumData.CATEGORY_ORDER) {
            // remove leaves only categories outside CATEGORY_ORDER in grouped, so the next loop
            // adds just those, in first-seen order.
            addIfNotEmpty(result, category, grouped.remove(category));
        }
        for (Map.Entry<String, List<CompendiumData.Entry>> entry : grouped.entrySet()) {
            addIfNotEmpty(result, entry.getKey(), entry.getValue());
        }
        return List.copyOf(result);
    }

    /**
     * Returns null when no pool has drops with positive total weight; the entry's rolls range is
     * the lowest rollsMin and highest rollsMax over the kept pools.
     */
    private static CompendiumData.Entry buildEntry(ResourceLocation tableId, DatapackLootSource.RawLootTable table) {
        List<PoolInfo> pools = new ArrayList<>();
        int rollsMin = Integer.MAX_VALUE;
        int rollsMax = 0;
        for (DatapackLootSource.RawPool pool : table.pools()) {
            if (pool.drops().isEmpty()) {
                continue;
            }
            double totalWeight = pool.drops().stream().mapToDouble(DatapackLootSource.RawDrop::weight).sum();
            if (totalWeight <= 0.0D) {
                continue;
            }
            rollsMin = Math.min(rollsMin, pool.rollsMin());
            rollsMax = Math.max(rollsMax, pool.rollsMax());
            pools.add(new PoolInfo(pool, totalWeight));
        }
        if (pools.isEmpty()) {
            return null;
        }

        Map<String, DropAccumulator> drops = new LinkedHashMap<>();
        for (PoolInfo info : pools) {
            Map<String, DatapackLootSource.RawDrop> unique = new LinkedHashMap<>();
            for (DatapackLootSource.RawDrop drop : info.pool().drops()) {
                // Repeated entries for one item in a pool merge: weights add and the count range
                // widens, so the item's share is its combined weight.
                unique.merge(drop.itemId(), drop, (left, right) -> new DatapackLootSource.RawDrop(
                        left.itemId(),
                        left.weight() + right.weight(),
                        Math.min(left.min(), right.min()),
                        Math.max(left.max(), right.max())
                ));
            }
            // The roll count is rollsMin, at least 1; one-roll chance 0.25 with 2 rolls gives 1 -
            // 0.75^2 = 0.4375.
            int rolls = Math.max(1, info.pool().rollsMin());
            for (DatapackLootSource.RawDrop drop : unique.values()) {
                double oneRoll = Math.max(0.0D, Math.min(1.0D, drop.weight() / info.totalWeight()));
                double poolChance = 1.0D - Math.pow(1.0D - oneRoll, rolls);
                DropAccumulator accumulator = drops.computeIfAbsent(drop.itemId(), ignored -> new DropAccumulator());
                // Pools combine as independent chances, keeping 1 minus the product of misses; 0.5
                // then 0.4375 gives 1 - 0.5 * 0.5625 = 0.71875.
                accumulator.chance = 1.0D - (1.0D - accumulator.chance) * (1.0D - poolChance);
                accumulator.min = Math.min(accumulator.min, drop.min());
                accumulator.max = Math.max(accumulator.max, drop.max());
            }
        }

        List<CompendiumData.Drop> resultDrops = new ArrayList<>();
        for (Map.Entry<String, DropAccumulator> drop : drops.entrySet()) {
            DropAccumulator value = drop.getValue();
            double chance = Math.max(0.0D, Math.min(1.0D, value.chance));
            // The integer field is the chance times 100000, rounded and floored at 1 so a tiny
            // chance never shows as zero; 0.71875 becomes 71875.
            resultDrops.add(new CompendiumData.Drop(
                    drop.getKey(),
                    Math.max(1, (int) Math.round(chance * 100000.0D)),
                    value.min == Integer.MAX_VALUE ? 1 : value.min,
                    Math.max(1, value.max),
                    chance
            ));
        }
        resultDrops.sort(Comparator.comparing(CompendiumData.Drop::itemId));
        String blockId = resolveBlockId(tableId);
        String name = curatedName(blockId, tableId);
        return new CompendiumData.Entry(blockId, name, rollsMin == Integer.MAX_VALUE ? 1 : rollsMin,
                Math.max(1, rollsMax), List.copyOf(resultDrops), tableId.toString());
    }

    private record PoolInfo(DatapackLootSource.RawPool pool, double totalWeight) {
    }

    /**
     * Running totals for one item across pools; min starts at MAX_VALUE so the first drop sets it,
     * and max starts at 1.
     */
    private static final class DropAccumulator {
        private double chance;
        private int min = Integer.MAX_VALUE;
        private int max = 1;
    }

    /**
     * Takes the text after the last slash of m_135815_() and tries it in the table's own
     * namespace, then in the two default namespaces, using m_7804_ on the block registry. Failing
     * that, it scans every registered block for the same leaf in either default namespace, and
     * otherwise returns the table id unchanged.
     */
    private static String resolveBlockId(ResourceLocation tableId) {
        String leaf = tableId.m_135815_();
        int slash = leaf.lastIndexOf('/');
        if (slash >= 0) {
            leaf = leaf.substring(slash + 1);
        }
        List<ResourceLocation> candidates = List.of(
                new ResourceLocation(tableId.m_135827_(), leaf),
                new ResourceLocation("doomsday_functionality", leaf),
                new ResourceLocation("doomsday_decoration", leaf)
        );
        for (ResourceLocation candidate : candidates) {
            if (BuiltInRegistries.f_256975_.m_7804_(candidate)) {
                return candidate.toString();
            }
        }
        for (Map.Entry<ResourceKey<Block>, Block> registered : BuiltInRegistries.f_256975_.m_6579_()) {
            ResourceLocation candidate = registered.getKey().m_135782_();
            if (candidate.m_135815_().equals(leaf)
                    && (candidate.m_135827_().equals("doomsday_functionality") || candidate.m_135827_().equals("doomsday_decoration"))) {
                return candidate.toString();
            }
        }
        return tableId.toString();
    }

    /**
     * Looks up a curated category by exact block id, then by the first curated key with the same
     * leaf, then by name patterns on the lowercased table leaf; anything unmatched becomes 存储容器.
     */
    private static String categoryFor(ResourceLocation tableId, String blockId) {
        String direct = CompendiumData.CURATED_CATEGORIES.get(blockId);
        if (direct != null) {
            return direct;
        }
        String leaf = leaf(blockId);
        for (Map.Entry<String, String> entry : CompendiumData.CURATED_CATEGORIES.entrySet()) {
            if (leaf.equals(leaf(entry.getKey()))) {
                return entry.getValue();
            }
        }
        String name = leaf(tableId).toLowerCase(Locale.ROOT);
        // The checks run in order and the first match wins; the vehicle pattern matches anywhere
        // in the name, while the others are anchored at the start.
        if (name.matches("^(ambulance|medicalbox|firstaidkit|bodybag|beaker|centrifuge|drug|chemicalprotectiveclothing|constanttemperatureincubator).*")) return "医疗物资";
        if (name.matches("^(ammunitionbox|mortar.*|ammo).*")) return "弹药";
        if (name.matches(".*(jeep|pickuptruck|stationwagon|van|travelcar|wagon|luggage|sedan|hummer|car).*")) return "载具交通";
        if (name.matches("^(fridge|freezer|vendingmachine|foodstand|grill|electricoven|coffee|kettle|teapot|popcornpopper|waterdispenser|jar|bottle).*")) return "食品饮料";
        if (name.matches("^(desk|draw|officedrawers|folder|printer|classroomdesk|book|bookpile|shelf|cashregister|atm|chalk|host).*")) return "文书电子";
        if (name.matches("^(washingmachine|closestool|bathtub|hangingclothes|bed|glassware|bucket|cup).*")) return "家居家具";
        if (name.matches("^(toolbox|generator|fixedgenerator|trailergenerator|gastank|oiltank|oildrum|gasstation|forklifttruck|insulationcabinet).*")) return "机械设施";
        if (name.matches("^(remains|indoorgarbagebin|trashbag|trashcan).*")) return "垃圾遗体";
        if (name.matches("^(accessorybox|weaponbox|weapon.rack|safe|browning.*|police.*|lockers).*")) return "枪械装备";
        return "存储容器";
    }

    /**
     * Tries a non-blank curated name by exact id, then a curated name by leaf, then the registered
     * block's m_49954_() text, and finally the table leaf with underscores turned to spaces.
     */
    private static String curatedName(String blockId, ResourceLocation tableId) {
        String direct = CompendiumData.CURATED_NAMES.get(blockId);
        if (direct != null && !direct.isBlank()) {
            return direct;
        }
        String leaf = leaf(blockId);
        for (Map.Entry<String, String> entry : CompendiumData.CURATED_NAMES.entrySet()) {
            if (leaf.equals(leaf(entry.getKey()))) {
                return entry.getValue();
            }
        }
        // The null check covers ids that m_135820_ cannot turn into a key, such as a fallback
        // table id.
        ResourceLocation key = ResourceLocation.m_135820_(blockId);
        if (key != null) {
            Block block = BuiltInRegistries.f_256975_.m_6612_(key).orElse(null);
            if (block != null) {
                return block.m_49954_().getString();
            }
        }
        return leaf(tableId).replace('_', ' ');
    }

    private static String leaf(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // With no parsed key, it keeps the text after the last colon, or the whole string when
        // there is none, since lastIndexOf gives -1.
        return key == null ? id.substring(id.lastIndexOf(':') + 1) : leaf(key);
    }

    private static String leaf(ResourceLocation id) {
        String path = id.m_135815_();
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Joins the last scan's summary, its roots or a not-found note, and each error, separated by
     * full-width semicolons.
     */
    public static String lastReport() {
        DatapackLootSource.Scan scan = DatapackLootSource.lastScan();
        StringBuilder report = new StringBuilder(scan.summary());
        if (scan.roots().isEmpty()) {
            report.append("；未找到任何 datapacks 目录");
        } else {
            report.append("；目录：").append(String.join("、", scan.roots()));
        }
        for (String error : scan.errors()) {
            report.append("；").append(error);
        }
        return report.toString();
    }

    private static void addIfNotEmpty(List<CompendiumData.Category> result, String name, List<CompendiumData.Entry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // This sort replaces the table-id insertion order, so each category lists its entries by
        // block id.
        entries.sort(Comparator.comparing(CompendiumData.Entry::blockId));
        result.add(new CompendiumData.Category(name, List.copyOf(entries)));
    }

    /**
     * Returns only the defaults when the file is absent or reading it fails. Lines are trimmed and
     * lowercased, blank lines and lines starting with # are skipped, and duplicates collapse in
     * the set.
     */
    private static Set<String> readNamespaces() {
        Set<String> namespaces = new HashSet<>(DEFAULT_NAMESPACES);
        Path path = FMLPaths.CONFIGDIR.get().resolve("doomsday_index_namespaces.txt");
        try {
            if (Files.isRegularFile(path)) {
                for (String line : Files.readAllLines(path)) {
                    String namespace = line.trim().toLowerCase(Locale.ROOT);
                    if (!namespace.isEmpty() && !namespace.startsWith("#")) {
                        namespaces.add(namespace);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return namespaces;
    }
}
