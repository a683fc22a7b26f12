// Stand-in for Minecraft's KeyMapping, written for this mod's calls; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    /** Set when the mapping is registered in the game's controls; only then is it bound to its key. */
    public boolean bound;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public boolean m_90832_(int keysym, int scanCode) {
        return bound && (type == InputConstants.Type.SCANCODE ? scanCode == key : keysym == key);
    }

    /** The bound key's name: letters and digits as themselves (GLFW codes are their ASCII codes). */
    public Component m_90863_() {
        // Other keys read "key <code>" here, unlike the game's named keys.
        boolean printable = (key >= '0' && key <= '9') || (key >= 'A' && key <= 'Z');
        return Component.m_237113_(printable ? String.valueOf((char) key) : "key " + key);
    }

    @Override
    public String toString() {
        return category + "/" + name;
    }
}
