// Stand-in for Minecraft's Items (air and the barrier), written for this mod's calls; not the real game.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item("block.minecraft.air");
    public static final Item f_42127_ = new Item("block.minecraft.barrier");

    private Items() {
    }
}
