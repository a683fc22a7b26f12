/*
 * Reacts to the toggle key on the client, only while f_91074_ and f_91073_ are set. It opens
 * CompendiumScreen when no screen or the inventory is showing, sends an open CompendiumScreen back
 * to where it came from, and ignores the key on every other screen.
 */
package cn.ixvemex.doomsdayindex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "doomsday_index", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CompendiumKeyHandler {
    private CompendiumKeyHandler() {}

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Only react to the initial press.
        if (event.getAction() != 1) return;
        if (!CompendiumKeys.TOGGLE.m_90832_(event.getKey(), event.getScanCode())) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;

        Screen current = minecraft.f_91080_;
        // Opened from no screen, the compendium gets null as its previous screen; opened from the
        // inventory, it keeps the inventory to return to.
        if (current == null) {
            minecraft.m_91152_(new CompendiumScreen(null));
        } else if (current instanceof CompendiumScreen compendium) {
            compendium.returnToPrevious();
        } else if (current instanceof InventoryScreen) {
            minecraft.m_91152_(new CompendiumScreen(current));
        }
    }
}
