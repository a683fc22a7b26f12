// Stand-in for Minecraft's Font: fixed width, 6 GUI pixels a character; not the real game.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
