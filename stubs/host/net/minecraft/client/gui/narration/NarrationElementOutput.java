// Stand-in for Minecraft's NarrationElementOutput, written for this mod's calls; not the real game.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(String kind, Component text);
}
