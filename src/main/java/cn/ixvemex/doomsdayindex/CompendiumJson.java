/*
 * Converts the compendium's categories, entries and drops to and from compact JSON text, the form
 * CompendiumNetwork gzips and sends in chunks. write builds a Gson object tree with an optional
 * info note and a categories array. read walks the same keys back, filling absent or null fields
 * with defaults through the three typed helpers at the bottom. sourceInfo reads only the info
 * note, so a caller can show it without rebuilding the lists.
 */
package cn.ixvemex.doomsdayindex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class CompendiumJson {
    private static final Gson GSON = new GsonBuilder().create();

    private CompendiumJson() {
    }

    public static String write(List<CompendiumData.Category> categories) {
        // Uses LootTableScanner.lastReport() as the source note; a null or blank report leaves the
        // info field out.
        return write(categories, LootTableScanner.lastReport());
    }

    /** 带来源说明的版本：非空的来源说明写进 info 字段。 */
    public static String write(List<CompendiumData.Category> categories, String sourceInfo) {
        JsonObject root = new JsonObject();
        if (sourceInfo != null && !sourceInfo.isBlank()) {
            root.addProperty("info", sourceInfo);
        }
        JsonArray categoryArray = new JsonArray();
        for (CompendiumData.Category category : categories) {
            JsonObject categoryObject = new JsonObject();
            categoryObject.addProperty("name", category.zhName());
            JsonArray entries = new JsonArray();
            for (CompendiumData.Entry entry : category.entries()) {
                JsonObject entryObject = new JsonObject();
                entryObject.addProperty("block", entry.blockId());
                entryObject.addProperty("name", entry.zhName());
                // A null loot table id is stored as JSON null, which read treats as absent and
                // replaces with a guess from the block id.
                entryObject.addProperty("table", entry.lootTableId());
                entryObject.addProperty("rolls_min", entry.rollsMin());
                entryObject.addProperty("rolls_max", entry.rollsMax());
                JsonArray drops = new JsonArray();
                for (CompendiumData.Drop drop : entry.drops()) {
                    JsonObject dropObject = new JsonObject();
                    dropObject.addProperty("item", drop.itemId());
                    dropObject.addProperty("weight", drop.weight());
                    // Chance is written only when known; read restores a missing chance as NaN, so
                    // NaN survives a round trip as "no chance".
                    if (!Double.isNaN(drop.chance())) {
                        dropObject.addProperty("chance", drop.chance());
                    }
                    dropObject.addProperty("min", drop.minCount());
                    dropObject.addProperty("max", drop.maxCount());
                    drops.add(dropObject);
                }
                entryObject.add("drops", drops);
                entries.add(entryObject);
            }
            categoryObject.add("entries", entries);
            categoryArray.add(categoryObject);
        }
        root.add("categories", categoryArray);
        return GSON.toJson(root);
    }

    /** 取出 info 字段中的来源说明；读取失败返回空串。 */
    public static String sourceInfo(String json) {
        try {
            // A parse error or a non-object root gives an empty string instead of an exception, as
            // does a missing or null info field.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            return stringValue(root, "info", "");
        } catch (Exception ignored) {
            return "";
        }
    }

    public static List<CompendiumData.Category> read(String json) {
        // Unlike sourceInfo, malformed JSON or an element of the wrong type throws here and
        // reaches the caller.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonArray categoryArray = root.getAsJsonArray("categories");
        List<CompendiumData.Category> categories = new ArrayList<>();
        if (categoryArray == null) {
            return categories;
        }
        for (JsonElement categoryElement : categoryArray) {
            JsonObject categoryObject = categoryElement.getAsJsonObject();
            String categoryName = stringValue(categoryObject, "name", "未分类");
            List<CompendiumData.Entry> entries = new ArrayList<>();
            JsonArray entryArray = categoryObject.getAsJsonArray("entries");
            // A category without an entries array is dropped entirely, while an empty array still
            // yields an empty category.
            if (entryArray == null) {
                continue;
            }
            for (JsonElement entryElement : entryArray) {
                JsonObject entryObject = entryElement.getAsJsonObject();
                List<CompendiumData.Drop> drops = new ArrayList<>();
                JsonArray dropArray = entryObject.getAsJsonArray("drops");
                if (dropArray != null) {
                    for (JsonElement dropElement : dropArray) {
                        JsonObject dropObject = dropElement.getAsJsonObject();
                        // Missing drop fields default to minecraft:air, weight 1, count 1 to 1 and
                        // a NaN chance.
                        drops.add(new CompendiumData.Drop(
                                stringValue(dropObject, "item", "minecraft:air"),
                                intValue(dropObject, "weight", 1),
                                intValue(dropObject, "min", 1),
                                intValue(dropObject, "max", 1),
                                doubleValue(dropObject, "chance", Double.NaN)));
                    }
                }
                // The block id is read first because the table fallback comes from it; an entry
                // without a table gets CompendiumData.Entry.guessLootTableId(blockId).
                String blockId = stringValue(entryObject, "block", "minecraft:air");
                entries.add(new CompendiumData.Entry(
                        blockId,
                        stringValue(entryObject, "name", ""),
                        intValue(entryObject, "rolls_min", 0),
                        intValue(entryObject, "rolls_max", 0),
                        List.copyOf(drops),
                        stringValue(entryObject, "table", CompendiumData.Entry.guessLootTableId(blockId))));
            }
            categories.add(new CompendiumData.Category(categoryName, List.copyOf(entries)));
        }
        // Every returned list goes through List.copyOf, so callers get unmodifiable lists at each
        // level.
        return List.copyOf(categories);
    }

    /**
     * A missing key and JSON null both give the fallback; any other element goes through Gson's
     * getAsString, which throws when the element is not a primitive. The int and double helpers
     * below follow the same rule.
     */
    private static String stringValue(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static int intValue(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    private static double doubleValue(JsonObject object, String key, double fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsDouble();
    }
}
