package cn.ixvemex.doomsdayindex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import standin.GameLauncher;

/** Test helper: writes datapacks and plays lines in the stand-in game, as a user would type them. */
final class Game {
    private Game() {
    }

    static Path table(Path gameDir, String namespace, String path, String json) throws IOException {
        // Every table lands in one pack named pack; for example doomsday_decoration and
        // chests/ambulance_1 give
        // world/datapacks/pack/data/doomsday_decoration/loot_tables/chests/ambulance_1.json.
        Path file = gameDir.resolve("world/datapacks/pack/data/" + namespace + "/loot_tables/" + path + ".json");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, json);
    }

    static String lootTable(String... pools) {
        return "{\"pools\":[" + String.join(",", pools) + "]}";
    }

    /**
     * rolls goes in as raw JSON, so it can be a number such as 2 or an object such as
     * {"min":1,"max":3}.
     */
    static String pool(String rolls, String... entries) {
        return "{\"rolls\":" + rolls + ",\"entries\":[" + String.join(",", entries) + "]}";
    }

    static String item(String name, int weight, String... functions) {
        // name is inserted without JSON escaping, so it must not hold quotes or backslashes.
        return "{\"type\":\"minecraft:item\",\"name\":\"" + name + "\",\"weight\":" + weight
                + ",\"functions\":[" + String.join(",", functions) + "]}";
    }

    static String setCount(String count) {
        return "{\"function\":\"minecraft:set_count\",\"count\":" + count + "}";
    }

    /**
     * Starts the game (args as on the command line) on a client that holds no server data, and
     * returns what it prints. Each String step is a typed line; a Runnable step runs after the
     * lines before it and their ticks.
     */
    static List<String> play(List<String> args, Object... steps) throws Exception {
        // Starts each play with no live data, whatever an earlier play in the same JVM left in the
        // store.
        CompendiumStore.applyLive(List.of(), "");
        Iterator<Object> remaining = List.of(steps).iterator();
        Enumeration<InputStream> input = new Enumeration<>() {
            @Override
            public boolean hasMoreElements() {
                return remaining.hasNext();
            }

            @Override
            public InputStream nextElement() {
                Object step = remaining.next();
                // A Runnable runs only when the input reaches it and yields an empty stream, so it
                // types nothing.
                if (step instanceof Runnable action) {
                    action.run();
                    return InputStream.nullInputStream();
                }
                return new ByteArrayInputStream((step + "\n").getBytes(StandardCharsets.UTF_8));
            }
        };
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // SequenceInputStream asks for the next element only when the current stream is used up,
        // which is what holds each step back until the game has read that far.
        System.setIn(new SequenceInputStream(input));
        try {
            GameLauncher.main(args.toArray(String[]::new));
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return printed.toString(StandardCharsets.UTF_8).lines().toList();
    }

    static List<String> play(Path gameDir, Object... steps) throws Exception {
        return play(List.of("--gameDir", gameDir.toString()), steps);
    }
}
