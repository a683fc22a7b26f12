/*
 * Defines the compendium's toggle key, active in every context under its own category, and
 * registers it when the mod bus fires RegisterKeyMappingsEvent. CompendiumKeyHandler matches
 * presses against this same TOGGLE instance, so the mapping must be registered before key input
 * arrives.
 */
package cn.ixvemex.doomsdayindex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "doomsday_index",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CompendiumKeys {
    // Default key code 71 is the G key.
    public static final KeyMapping TOGGLE = new KeyMapping("打开/关闭末日搜刮图鉴",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, 71, "末日搜刮图鉴");

    private CompendiumKeys() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
    }
}
