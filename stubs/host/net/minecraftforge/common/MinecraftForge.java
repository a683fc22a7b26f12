// Stand-in for Forge's MinecraftForge (the game's event bus), written for this mod's calls; not the real Forge.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;

public final class MinecraftForge {
    /** Set anew by each start of the stand-in game. */
    public static EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
