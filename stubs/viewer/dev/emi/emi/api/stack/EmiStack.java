// Stand-in for EMI's EmiStack, written for LootViewerBridge's calls; not the real EMI.
package dev.emi.emi.api.stack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class EmiStack {
    private final ResourceLocation itemId;

    private EmiStack(ResourceLocation itemId) {
        this.itemId = itemId;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(BuiltInRegistries.f_257033_.getKey(stack.item()));
    }

    public ResourceLocation itemId() {
        return itemId;
    }
}
