// Stand-in for Minecraft's TextFieldHelper (the clipboard part), written for this mod's calls; not the real game.
package net.minecraft.client.gui.font;

import net.minecraft.client.Minecraft;

public final class TextFieldHelper {
    private TextFieldHelper() {
    }

    public static void m_95155_(Minecraft minecraft, String text) {
        minecraft.setClipboard(text);
    }
}
