// Stand-in for Minecraft's Block, written for this mod's calls; not the real game.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

public class Block {
    private final String descriptionId;
    private final Item item;

    public Block(String descriptionId, Item item) {
        this.descriptionId = descriptionId;
        this.item = item;
    }

    /** The untranslated name key, as the game shows it without a language file. */
    public MutableComponent m_49954_() {
        return Component.m_237113_(descriptionId);
    }

    public Item m_5456_() {
        return item;
    }
}
