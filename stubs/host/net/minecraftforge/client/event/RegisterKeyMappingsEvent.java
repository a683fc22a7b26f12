// Stand-in for Forge's RegisterKeyMappingsEvent, written for this mod's calls; not the real Forge.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** Puts the mapping in the game's controls, which binds it to its key. */
    public void register(KeyMapping mapping) {
        mapping.bound = true;
    }
}
