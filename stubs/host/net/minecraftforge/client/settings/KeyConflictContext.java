// Stand-in for Forge's KeyConflictContext, written for this mod's calls; not the real Forge.
package net.minecraftforge.client.settings;

/**
 * Forge also has GUI and IN_GAME.
 */
public enum KeyConflictContext {
    UNIVERSAL
}
