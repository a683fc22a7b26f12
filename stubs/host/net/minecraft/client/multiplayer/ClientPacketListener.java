// Stand-in for Minecraft's client-side packet listener, written for this mod's calls; not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection m_104910_() {
        return connection;
    }
}
