// Stand-in for Forge's Dist, written for this mod's calls; not the real Forge.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
