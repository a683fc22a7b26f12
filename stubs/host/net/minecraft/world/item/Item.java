// Stand-in for Minecraft's Item, written for this mod's calls; not the real game.
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;

    public Item(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String descriptionId() {
        return descriptionId;
    }
}
