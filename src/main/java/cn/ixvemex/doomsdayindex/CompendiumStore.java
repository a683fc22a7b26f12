/*
 * Holds the compendium data in use: live synced categories when present, otherwise
 * CompendiumData.STATIC_CATEGORIES, plus a status line and a version that applyLive bumps on every
 * call so readers can spot changes.
 */
package cn.ixvemex.doomsdayindex;

import java.util.List;

public final class CompendiumStore {
    private static volatile List<CompendiumData.Category> liveCategories;
    private static volatile String status = "内置快照（尚未连接游戏世界）";
    private static volatile long version;

    private CompendiumStore() {
    }

    public static List<CompendiumData.Category> current() {
        List<CompendiumData.Category> live = liveCategories;
        return live == null || live.isEmpty() ? CompendiumData.STATIC_CATEGORIES : live;
    }

    /** 每次数据或同步状态变化递增。 */
    public static long version() {
        return version;
    }

    public static String status() {
        return status;
    }

    public static synchronized void applyLive(List<CompendiumData.Category> categories, String message) {
        if (categories == null || categories.isEmpty()) {
            liveCategories = null;
            status = "内置快照（服务器没有返回可搜刮方块）";
        } else {
            liveCategories = List.copyOf(categories);
            status = message;
        }
        // Incremented under the class lock, so concurrent calls never lose a count.
        version++;
    }
}
