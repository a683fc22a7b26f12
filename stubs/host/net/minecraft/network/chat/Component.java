// Stand-in for Minecraft's Component, written for this mod's calls; not the real game.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, Style.EMPTY);
    }

    String getString();

    MutableComponent m_6881_();
}
