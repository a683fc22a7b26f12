// Stand-in for Minecraft's Style (colour only), written for this mod's calls; not the real game.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb);
    }
}
