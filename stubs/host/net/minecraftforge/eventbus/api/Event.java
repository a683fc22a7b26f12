// Stand-in for Forge's Event base class, written for this mod's calls; not the real Forge.
package net.minecraftforge.eventbus.api;

/**
 * No cancelling or results, unlike Forge.
 */
public class Event {
}
