/*
 * Gives an item id's display name: the registered item's stack name when m_135820_ yields a key
 * the item registry holds, otherwise a fixed label for two known ids, otherwise the raw id as
 * literal text.
 */
package cn.ixvemex.doomsdayindex.client;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ClientItemNames {
    private static final Map<String, String> FALLBACK_ITEM_NAMES = Map.of(
            "tacz:ammo", "弹药（需要 TACZ）",
            "tacz:modern_kinetic_gun", "现代枪械（需要 TACZ）"
    );

    private ClientItemNames() {
    }

    public static Component itemName(String itemId) {
        ResourceLocation key = ResourceLocation.m_135820_(itemId);
        if (key != null) {
            Optional<Item> item = BuiltInRegistries.f_257033_.m_6612_(key);
            if (item.isPresent()) {
                return new ItemStack(item.get()).m_41786_();
            }
        }
        return Component.m_237113_(FALLBACK_ITEM_NAMES.getOrDefault(itemId, itemId));
    }
}
