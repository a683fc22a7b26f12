// Stand-in for Minecraft's LevelResource (a place in the world folder), written for this mod's calls; not the real game.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
