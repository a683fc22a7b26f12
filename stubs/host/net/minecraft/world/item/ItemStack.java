// Stand-in for Minecraft's ItemStack, written for this mod's calls; not the real game.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Only air makes a stack empty here, while the game also treats a count of zero or less as empty.
 */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item item() {
        return item;
    }

    public MutableComponent m_41786_() {
        return Component.m_237113_(item.descriptionId());
    }

    public boolean m_150930_(Item other) {
        return item == other;
    }

    public boolean m_41619_() {
        return item == Items.f_41852_;
    }
}
