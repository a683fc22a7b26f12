/*
 * Tests the client side of the sync: CompendiumJson writing and reading, a gzip payload big enough
 * to need more than one chunk, chunk handling reached by reflection on CompendiumNetwork's private
 * SyncChunk and handleChunk, the fall back to the built-in snapshot, and how the detail screen
 * formats chances. CATEGORIES is the sample data; its one entry has a drop without a chance and a
 * drop with 0.25.
 */
package cn.ixvemex.doomsdayindex;

import static cn.ixvemex.doomsdayindex.Game.item;
import static cn.ixvemex.doomsdayindex.Game.lootTable;
import static cn.ixvemex.doomsdayindex.Game.play;
import static cn.ixvemex.doomsdayindex.Game.pool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.doomsdayindex.client.CompendiumDetailScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraftforge.network.NetworkEvent;

/** The rules the sync rests on: the JSON, the chunks on the client and the chances it shows. */
class SyncRulesTest {
    private static final List<CompendiumData.Category> CATEGORIES = List.of(new CompendiumData.Category("医疗物资", List.of(
            new CompendiumData.Entry("doomsday_decoration:beaker", "烧杯", 1, 2, List.of(
                    new CompendiumData.Drop("minecraft:paper", 4, 1, 3),
                    new CompendiumData.Drop("minecraft:coal", 2, 1, 1, 0.25))))));

    @TempDir
    Path dir;

    @Test
    void jsonIsReadBackWithChanceOnlyWhereItWasGiven() {
        String json = CompendiumJson.write(CATEGORIES, "来源");
        assertEquals(CATEGORIES, CompendiumJson.read(json));
        // split with limit −1 keeps trailing parts, so parts minus one counts occurrences: chance
        // is written for coal only.
        assertEquals(1, json.split("\"chance\"", -1).length - 1);
        assertEquals("来源", CompendiumJson.sourceInfo(json));
        // A blank source and text that is not JSON both read back as an empty source.
        assertEquals("", CompendiumJson.sourceInfo(CompendiumJson.write(CATEGORIES, " ")));
        assertEquals("", CompendiumJson.sourceInfo("not json"));

        // An entry with only a block gets namespace, chests/ and the block's last path segment as
        // its table id, so ns:a/crate gives ns:chests/crate, and no drops.
        CompendiumData.Entry read = CompendiumJson.read("{\"categories\":[{\"entries\":[{\"block\":\"ns:a/crate\"}]}]}")
                .get(0).entries().get(0);
        assertEquals("ns:chests/crate", read.lootTableId());
        assertEquals(List.of(), read.drops());
    }

    @Test
    void aPayloadLargerThanOneChunkArrivesWhole() throws Exception {
        // 900 tables of 20 random item ids gzip to about 350 KB: two chunks of 256 KB.
        Random random = new Random(7);
        Path file = dir.resolve("world/datapacks/big.zip");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int t = 0; t < 900; t++) {
                String[] items = new String[20];
                for (int i = 0; i < items.length; i++) {
                    // The fixed seed repeats the same ids, and so the same payload size, on every
                    // run.
                    items[i] = item("minecraft:" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36)
                            + Long.toString(random.nextLong() & Long.MAX_VALUE, 36), 1);
                }
                zip.putNextEntry(new ZipEntry("data/doomsday_decoration/loot_tables/chests/box_" + t + ".json"));
                zip.write(lootTable(pool("1", items)).getBytes(StandardCharsets.UTF_8));
            }
        }
        play(dir);
        // 900 entries in all means no table was lost when the payload was split and joined.
        assertEquals(900, CompendiumStore.current().stream().mapToInt(category -> category.entries().size()).sum());
    }

    @Test
    void chunksOutOfOrderAreDroppedAndAnUnreadablePayloadLeavesTheSnapshot() throws Exception {
        // SyncChunk and handleChunk are private, so reflection reaches them; a chunk takes its
        // index, the chunk count and its bytes.
        Class<?> chunkType = Class.forName(CompendiumNetwork.class.getName() + "$SyncChunk");
        Constructor<?> chunk = chunkType.getDeclaredConstructor(int.class, int.class, byte[].class);
        Method handle = CompendiumNetwork.class.getDeclaredMethod("handleChunk", chunkType, Supplier.class);
        chunk.setAccessible(true);
        handle.setAccessible(true);
        List<Runnable> work = new ArrayList<>();
        // work::add receives the handler's tasks, and the test runs them itself; work.get(2) and
        // work.get(3) are the tasks of the third and fourth calls.
        NetworkEvent.Context context = new NetworkEvent.Context(Connection.pair(Set.of(), work::add, Set.of(), work::add)[0]);
        Supplier<NetworkEvent.Context> contexts = () -> context;
        byte[] payload = gzip(CompendiumJson.write(CATEGORIES, "来源"));
        byte[] first = Arrays.copyOf(payload, 10);
        byte[] second = Arrays.copyOfRange(payload, 10, payload.length);

        CompendiumStore.applyLive(List.of(), "");
        long version = CompendiumStore.version();
        // Chunk 1 of 2 arrives before chunk 0, so it is dropped and running the tasks leaves the
        // store version unchanged.
        for (Object[] args : List.of(new Object[] {1, 2, second}, new Object[] {0, 2, first})) {
            handle.invoke(null, chunk.newInstance(args), contexts);
        }
        work.forEach(Runnable::run);
        assertEquals(version, CompendiumStore.version());
        // The chunk 0 sent last in the loop began a new payload, so this chunk 1 completes it.
        handle.invoke(null, chunk.newInstance(1, 2, second), contexts);
        work.get(2).run();
        assertEquals(CATEGORIES, CompendiumStore.current());
        assertTrue(CompendiumStore.status().startsWith("来源 · "));

        // A one-chunk payload that is not gzip cannot be read, so the store falls back to the
        // snapshot list itself.
        handle.invoke(null, chunk.newInstance(0, 1, "not gzip".getBytes(StandardCharsets.UTF_8)), contexts);
        work.get(3).run();
        assertSame(CompendiumData.STATIC_CATEGORIES, CompendiumStore.current());
        assertEquals("内置快照（服务器没有返回可搜刮方块）", CompendiumStore.status());
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    @Test
    void anEmptyResultLeavesTheSnapshot() throws Exception {
        Files.createDirectories(dir.resolve("world/datapacks"));
        // Live data set before start is dropped once the server's scan of an empty datapacks
        // folder returns nothing.
        List<String> out = play(dir, (Runnable) () -> CompendiumStore.applyLive(CATEGORIES, "旧数据"), "",
                "/doomsdayindex status");
        assertEquals(List.of("[chat] 图鉴数据来源：内置快照（服务器没有返回可搜刮方块）"), out);
        assertSame(CompendiumData.STATIC_CATEGORIES, CompendiumStore.current());
    }

    @Test
    void chancesShowAsPercentagesWithTheirBounds() throws Exception {
        CompendiumData.Entry entry = new CompendiumData.Entry("ns:box", "箱子", 1, 1, List.of(
                new CompendiumData.Drop("ns:a", 1, 1, 1, 0.0), new CompendiumData.Drop("ns:b", 1, 1, 1, 0.0005),
                new CompendiumData.Drop("ns:c", 1, 1, 1, 0.9996), new CompendiumData.Drop("ns:d", 1, 1, 1, 0.25),
                new CompendiumData.Drop("ns:e", 1, 1, 1, 1.5)));
        List<String> out = play(dir, "",
                (Runnable) () -> Minecraft.m_91087_().m_91152_(new CompendiumDetailScreen(entry, null)), "", "render");
        // Keeps text drawn at y 116, the chance row, without its "text x,y" prefix.
        List<String> chances = out.stream().filter(line -> line.matches("text \\d+,116 .*")).map(line -> line.substring(line.indexOf(' ', 5) + 1)).toList();
        // Listed highest chance first: 1.5 is capped at 100%, 0.9996 rounds to 100%, 0.25 gives
        // 25.0%, 0.0005 shows as <0.1% and 0.0 as 0%.
        assertEquals(List.of("100%", "100%", "25.0%", "<0.1%", "0%"), chances);
    }
}
