// Stand-in for Minecraft's MutableComponent (plain text with a style), written for this mod's calls; not the real game.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final String text;
    private Style style;

    MutableComponent(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(text, style);
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }
}
