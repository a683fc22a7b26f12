/*
 * Scans datapack folders for loot table JSON in a chosen set of namespaces and reduces each file
 * to a simple table of pools and item drops. scan gets candidate root directories from
 * candidateRoots, walks each as a loose file tree, then opens each .zip directly inside it. Every
 * file path goes through lootId to become a ResourceLocation before accept reads and parses it.
 * All roots share one result map, one error list capped at three messages, and a one-element
 * counter that ends reading once 4096 files have been read. The finished Scan replaces a volatile
 * field, so lastScan returns the latest result to any thread.
 */
package cn.ixvemex.doomsdayindex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;

/** 从数据包目录和压缩包中读取指定命名空间的 loot_tables JSON。 */
public final class DatapackLootSource {
    /**
     * Files larger than 524,288 bytes are skipped, with no error recorded.
     */
    private static final long MAX_FILE_BYTES = 512L * 1024L;
    /**
     * Caps the files read in one scan, across every root and zip. Files rejected by lootId or
     * skipped by a size or read failure do not count toward it.
     */
    private static final int MAX_CANDIDATES = 4096;
    /**
     * Only the first three problems are kept; the rest are dropped silently.
     */
    private static final int MAX_ERROR_SAMPLES = 3;

    /**
     * One item entry. weight comes from the entry's "weight" (default 1.0), and min and max come
     * from a set_count function, each at least 1.
     */
    public record RawDrop(String itemId, double weight, int min, int max) {
    }

    /**
     * The rolls range comes from the pool's "rolls", defaulting to 1..1.
     */
    public record RawPool(int rollsMin, int rollsMax, List<RawDrop> drops) {
    }

    public record RawLootTable(ResourceLocation id, List<RawPool> pools) {
    }

    /**
     * Result of one scan; scan fills it with immutable copies. fileCount includes files read but
     * later rejected by accept.
     */
    public record Scan(
            Map<ResourceLocation, RawLootTable> tables,
            List<String> roots,
            int fileCount,
            List<String> errors
    ) {
        /**
         * True when no table parsed, even if files were read.
         */
        public boolean empty() {
            return tables.isEmpty();
        }

        public String summary() {
            return "数据包 " + roots.size() + " 个目录，读取 " + fileCount + " 个 JSON（标准战利品表 " + tables.size() + "）";
        }
    }

    /**
     * Starts as an empty Scan, so lastScan returns a value before any scan has run.
     */
    private static volatile Scan lastScan = new Scan(Map.of(), List.of(), 0, List.of());

    private DatapackLootSource() {
    }

    public static Scan lastScan() {
        return lastScan;
    }

    /**
     * Namespaces are lowercased because lootId lowercases the folder name before the lookup. A
     * later table with the same id replaces an earlier one, so the last root, and within a root
     * the zips after the loose files, wins.
     */
    public static Scan scan(MinecraftServer server, Set<String> namespaces) {
        Map<ResourceLocation, RawLootTable> tables = new LinkedHashMap<>();
        List<String> roots = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // A one-element array lets the helper methods raise the shared count in place.
        int[] fileCount = new int[] {0};

        Set<String> wanted = new LinkedHashSet<>();
        for (String namespace : namespaces) {
            wanted.add(namespace.toLowerCase(Locale.ROOT));
        }

        for (Path root : candidateRoots(server)) {
            if (root == null) {
                continue;
            }
            Path normalized = root.toAbsolutePath().normalize();
            // Missing or non-directory roots are skipped and left out of the roots list.
            if (!Files.isDirectory(normalized)) {
                continue;
            }
            roots.add(normalized.toString());
            scanDirectoryRoot(normalized, wanted, tables, errors, fileCount);
            scanZipPacks(normalized, wanted, tables, errors, fileCount);
        }

        // The field is replaced as a whole, so readers never see a half-built result.
        lastScan = new Scan(Map.copyOf(tables), List.copyOf(roots), fileCount[0], List.copyOf(errors));
        return lastScan;
    }

    /**
     * Order is world/datapacks, then datapacks in the game directory, then each save's datapacks
     * sorted by path, then two paths from the server. Duplicates are removed by normalized
     * absolute path, keeping the first.
     */
    private static List<Path> candidateRoots(MinecraftServer server) {
        List<Path> roots = new ArrayList<>();
        Path gameDir = FMLPaths.GAMEDIR.get();
        roots.add(gameDir.resolve("world").resolve("datapacks"));
        roots.add(gameDir.resolve("datapacks"));

        Path saves = gameDir.resolve("saves");
        // If saves does not exist, Files.list throws and no save folders are added.
        try (Stream<Path> stream = Files.list(saves)) {
            List<Path> worlds = new ArrayList<>();
            stream.filter(Files::isDirectory).forEach(worlds::add);
            worlds.sort(Comparator.comparing(Path::toString));
            for (Path world : worlds) {
                roots.add(world.resolve("datapacks"));
            }
        } catch (Exception ignored) {
        }

        // An exception from the first call skips the second as well.
        try {
            roots.add(server.m_129843_(LevelResource.f_78180_));
            roots.add(server.m_129843_(LevelResource.f_78182_).resolve("datapacks"));
        } catch (Exception ignored) {
        }

        List<Path> unique = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Path root : roots) {
            try {
                // Two entries can name the same folder, for example world/datapacks and a server
                // path; without this the folder would be scanned twice.
                if (seen.add(root.toAbsolutePath().normalize().toString())) {
                    unique.add(root);
                }
            } catch (Exception ignored) {
            }
        }
        return unique;
    }

    private static void scanDirectoryRoot(
            Path root,
            Set<String> namespaces,
            Map<ResourceLocation, RawLootTable> tables,
            List<String> errors,
            int[] fileCount
    ) {
        List<Path> files = new ArrayList<>();
        // Walks at most 12 levels deep and sorts by path string, so the read order stays the same
        // between runs. For example, mypack/data/ns/loot_tables/chests/a.json becomes ns:chests/a.
        try (Stream<Path> stream = Files.walk(root, 12)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                    .sorted(Comparator.comparing(Path::toString))
                    .forEach(files::add);
        } catch (Exception e) {
            // A failed walk skips every loose file in this root; scan still runs scanZipPacks on
            // it afterward.
            addError(errors, "目录读取失败 " + root + "：" + e.getClass().getSimpleName());
            return;
        }

        for (Path file : files) {
            if (fileCount[0] >= MAX_CANDIDATES) {
                return;
            }
            ResourceLocation id = lootId(splitPath(root.relativize(file).toString()), namespaces);
            if (id == null) {
                continue;
            }
            String text = readText(file);
            if (text == null) {
                continue;
            }
            // Counted once the text is read and before parsing, so files that then fail in accept
            // still use up the limit.
            fileCount[0]++;
            accept(id, text, root + "/" + root.relativize(file), tables, errors);
        }
    }

    private static void scanZipPacks(
            Path root,
            Set<String> namespaces,
            Map<ResourceLocation, RawLootTable> tables,
            List<String> errors,
            int[] fileCount
    ) {
        List<Path> zips = new ArrayList<>();
        // Only zips at the top level of the root are opened; zips in subfolders are not.
        try (Stream<Path> stream = Files.list(root)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                    .sorted(Comparator.comparing(Path::toString))
                    .forEach(zips::add);
        } catch (Exception ignored) {
        }

        for (Path zip : zips) {
            // A zip that fails to open or read adds one error and the loop moves on; tables
            // already taken from it stay in the map.
            try (ZipFile zipFile = new ZipFile(zip.toFile())) {
                List<ZipEntry> entries = new ArrayList<>();
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                while (enumeration.hasMoreElements()) {
                    entries.add(enumeration.nextElement());
                }
                entries.sort(Comparator.comparing(ZipEntry::getName));
                for (ZipEntry entry : entries) {
                    // Ends this zip only; each later zip opens and breaks at once.
                    if (fileCount[0] >= MAX_CANDIDATES) {
                        break;
                    }
                    if (entry.isDirectory() || !entry.getName().toLowerCase(Locale.ROOT).endsWith(".json")) {
                        continue;
                    }
                    ResourceLocation id = lootId(splitPath(entry.getName()), namespaces);
                    if (id == null) {
                        continue;
                    }
                    String text = readZipText(zipFile, entry);
                    if (text == null) {
                        continue;
                    }
                    fileCount[0]++;
                    accept(id, text, zip + "/" + entry.getName(), tables, errors);
                }
            } catch (Exception e) {
                addError(errors, "压缩包读取失败 " + zip.getFileName() + "：" + e.getClass().getSimpleName());
            }
        }
    }

    /**
     * Records an error when the text is not a JSON object, when pools is missing or empty, or when
     * no pool yields a drop. Any other exception, such as pools not being an array, is caught and
     * reported by id.
     */
    private static void accept(
            ResourceLocation id,
            String text,
            String where,
            Map<ResourceLocation, RawLootTable> tables,
            List<String> errors
    ) {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                addError(errors, "不是对象格式 " + where);
                return;
            }
            JsonObject root = element.getAsJsonObject();
            JsonArray pools = root.getAsJsonArray("pools");
            if (pools == null || pools.isEmpty()) {
                addError(errors, "缺少 pools " + where);
                return;
            }
            List<RawPool> parsedPools = new ArrayList<>();
            for (JsonElement poolElement : pools) {
                if (!poolElement.isJsonObject()) {
                    continue;
                }
                JsonObject pool = poolElement.getAsJsonObject();
                int[] rolls = range(pool.get("rolls"), 1, 1);
                List<RawDrop> drops = new ArrayList<>();
                JsonArray entries = pool.getAsJsonArray("entries");
                if (entries != null) {
                    for (JsonElement entryElement : entries) {
                        collectItemEntries(entryElement, drops, 0);
                    }
                }
                // Pools without item drops are dropped silently; an error is added only when no
                // pool remains.
                if (!drops.isEmpty()) {
                    parsedPools.add(new RawPool(rolls[0], rolls[1], List.copyOf(drops)));
                }
            }
            if (!parsedPools.isEmpty()) {
                // put replaces any table parsed earlier under the same id.
                tables.put(id, new RawLootTable(id, List.copyOf(parsedPools)));
            } else {
                addError(errors, "没有可识别的 item entries " + where);
            }
        } catch (Exception e) {
            addError(errors, "战利品表读取失败 " + id + "：" + e.getClass().getSimpleName());
        }
    }

    /**
     * Non-item entries are treated as containers: their "children", or else "entries", are
     * searched recursively, which finds items nested in groups. Recursion stops below depth 8.
     */
    private static void collectItemEntries(JsonElement element, List<RawDrop> drops, int depth) {
        if (element == null || !element.isJsonObject() || depth > 8) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        // A missing type gives "", so the entry is handled as a container.
        String type = string(object, "type", "");
        if (!"minecraft:item".equals(type) && !"item".equals(type)) {
            JsonArray children = object.getAsJsonArray("children");
            if (children == null) {
                children = object.getAsJsonArray("entries");
            }
            if (children != null) {
                for (JsonElement child : children) {
                    collectItemEntries(child, drops, depth + 1);
                }
            }
            return;
        }
        String item = string(object, "name", "");
        ResourceLocation key = ResourceLocation.m_135820_(item);
        // When the name yields no key, the entry is ignored.
        if (key == null) {
            return;
        }
        int[] count = new int[] {1, 1};
        JsonArray functions = object.getAsJsonArray("functions");
        if (functions != null) {
            for (JsonElement functionElement : functions) {
                if (!functionElement.isJsonObject()) {
                    continue;
                }
                JsonObject function = functionElement.getAsJsonObject();
                String functionName = string(function, "function", "");
                // endsWith matches both "set_count" and "minecraft:set_count"; when a list holds
                // several, the last one wins.
                if (functionName.endsWith("set_count")) {
                    count = range(function.get("count"), 1, 1);
                }
            }
        }
        // Weights of zero or below are dropped; a missing weight counts as 1.0.
        double weight = number(object, "weight", 1.0);
        if (weight > 0.0) {
            drops.add(new RawDrop(key.toString(), weight, count[0], count[1]));
        }
    }

    /**
     * Returns {min, max}. A number n gives {max(1, n), max(1, n)}. An object's min and max are
     * rounded, min is raised to at least 1, max to at least min, and a missing max copies min. For
     * example {"min":0.4,"max":2.6} gives min round(0.4)=0 raised to 1 and max round(2.6)=3, so
     * {1, 3}. Any other shape gives the fallback.
     */
    private static int[] range(JsonElement value, int fallbackMin, int fallbackMax) {
        if (value == null || value.isJsonNull()) {
            return new int[] {fallbackMin, fallbackMax};
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            int exact = Math.max(1, value.getAsInt());
            return new int[] {exact, exact};
        }
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            int min = Math.max(1, (int) Math.round(number(object, "min", fallbackMin)));
            int max = Math.max(min, (int) Math.round(number(object, "max", min)));
            return new int[] {min, max};
        }
        return new int[] {fallbackMin, fallbackMax};
    }

    private static String string(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        // Any primitive, including numbers and booleans, is returned as its string form.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    private static double number(JsonObject object, String key, double fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? value.getAsDouble()
                : fallback;
    }

    /**
     * Finds the first "data" segment in any case and takes the next segment as the namespace. The
     * id path starts after the first loot_tables or loot_table folder, or right after the
     * namespace if there is none, so a file such as data/ns/recipes/x.json maps to ns:recipes/x.
     * For example pack/data/NS/loot_tables/blocks/stone.json gives ns:blocks/stone.
     */
    private static ResourceLocation lootId(List<String> segments, Set<String> namespaces) {
        int data = -1;
        for (int i = 0; i < segments.size(); i++) {
            if ("data".equalsIgnoreCase(segments.get(i))) {
                data = i;
                break;
            }
        }
        if (data < 0 || data + 1 >= segments.size()) {
            return null;
        }
        String namespace = segments.get(data + 1).toLowerCase(Locale.ROOT);
        if (!namespaces.contains(namespace)) {
            return null;
        }
        int contentStart = data + 2;
        // The last segment is the file name, so it is never taken as the marker folder.
        for (int i = data + 2; i < segments.size() - 1; i++) {
            if ("loot_tables".equalsIgnoreCase(segments.get(i)) || "loot_table".equalsIgnoreCase(segments.get(i))) {
                contentStart = i + 1;
                break;
            }
        }
        StringBuilder path = new StringBuilder();
        for (int i = contentStart; i < segments.size(); i++) {
            String part = segments.get(i);
            if (i == segments.size() - 1) {
                // Callers only pass names ending in .json in any case, so the last five characters
                // are that extension.
                part = part.substring(0, part.length() - ".json".length());
            }
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(part);
        }
        // A file named directly under the namespace with nothing after it, such as data/ns.json,
        // leaves the path empty and returns null.
        return path.length() == 0 ? null : ResourceLocation.m_135820_(namespace + ":" + path);
    }

    private static List<String> splitPath(String path) {
        List<String> segments = new ArrayList<>();
        // Backslashes become slashes so Windows relative paths split too; empty parts from leading
        // or doubled slashes are dropped.
        for (String part : path.replace('\\', '/').split("/")) {
            if (!part.isEmpty()) {
                segments.add(part);
            }
        }
        return segments;
    }

    private static String readText(Path file) {
        try {
            // A read error or malformed UTF-8 also returns null, so the file is skipped without an
            // error.
            if (Files.size(file) > MAX_FILE_BYTES) {
                return null;
            }
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String readZipText(ZipFile zipFile, ZipEntry entry) {
        try {
            // getSize returns -1 when the size is unknown, so the loop below enforces the limit
            // again while reading.
            if (entry.getSize() > MAX_FILE_BYTES) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8)
            )) {
                char[] buffer = new char[8192];
                long total = 0;
                int read;
                while ((read = reader.read(buffer)) > 0) {
                    total += read;
                    // Counts decoded characters against the byte limit, which stops oversized
                    // entries whose header size was unknown.
                    if (total > MAX_FILE_BYTES) {
                        return null;
                    }
                    text.append(buffer, 0, read);
                }
            }
            return text.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void addError(List<String> errors, String message) {
        if (errors.size() < MAX_ERROR_SAMPLES) {
            errors.add(message);
        }
    }
}
