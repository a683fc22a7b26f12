// Stand-in for Minecraft's BuiltInRegistries (blocks and items), written for this mod's calls; not the real game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>();
    public static final Registry<Item> f_257033_ = new Registry<>();

    static {
        // The game's own content that the mod meets: air and the barrier.
        for (Item item : new Item[] {Items.f_41852_, Items.f_42127_}) {
            String path = item.descriptionId().substring("block.minecraft.".length());
            ResourceLocation id = new ResourceLocation("minecraft", path);
            f_257033_.register(id, item);
            f_256975_.register(id, new Block(item.descriptionId(), item));
        }
    }

    private BuiltInRegistries() {
    }

    /** Adds a block and its block item, as an installed mod would. */
    public static Block registerBlock(ResourceLocation id) {
        String key = "block." + id.m_135827_() + "." + id.m_135815_();
        Item item = f_257033_.register(id, new Item(key));
        return f_256975_.register(id, new Block(key, item));
    }

    /** Adds an item, as an installed mod would. */
    public static Item registerItem(ResourceLocation id) {
        return f_257033_.register(id, new Item("item." + id.m_135827_() + "." + id.m_135815_()));
    }
}
