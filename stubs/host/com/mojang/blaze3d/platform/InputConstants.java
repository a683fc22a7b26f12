// Stand-in for Mojang's InputConstants, written for this mod's calls; not the real game.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    /**
     * The real Type also has MOUSE; this one has only KEYSYM and SCANCODE.
     */
    public enum Type {
        KEYSYM,
        SCANCODE
    }
}
