// Stand-in for Minecraft's ServerPlayer, written for this mod's calls; not the real game.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_;
    /**
     * The permission level is a plain field here, while the game reads it from the server's
     * operator list.
     */
    public int permissionLevel;

    public ServerPlayer(String name, MinecraftServer server, Connection connection, int permissionLevel) {
        super(name, server);
        this.f_8906_ = new ServerGamePacketListenerImpl(connection);
        this.permissionLevel = permissionLevel;
        connection.setPlayer(this);
    }
}
