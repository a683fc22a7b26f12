// Stand-in for Minecraft's server-side packet listener, written for this mod's calls; not the real game.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.f_9742_ = connection;
    }
}
