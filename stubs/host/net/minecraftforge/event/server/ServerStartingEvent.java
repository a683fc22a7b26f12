// Stand-in for Forge's ServerStartingEvent, written for this mod's calls; not the real Forge.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted when the server starts, before any player joins. */
public class ServerStartingEvent extends Event {
}
