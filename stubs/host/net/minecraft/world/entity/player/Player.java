// Stand-in for Minecraft's Player, written for this mod's calls; not the real game.
package net.minecraft.world.entity.player;

import net.minecraft.server.MinecraftServer;

public class Player {
    private final String name;
    private final MinecraftServer server;

    /** server is null for the client's copy of a player. */
    public Player(String name, MinecraftServer server) {
        this.name = name;
        this.server = server;
    }

    public String name() {
        return name;
    }

    public MinecraftServer m_20194_() {
        return server;
    }
}
