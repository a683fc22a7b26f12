// Stand-in for Minecraft's Connection: one end of an in-memory pair, written for this mod's calls; not the real game.
package net.minecraft.network;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Connection {
    private final Set<ResourceLocation> channels;
    private final Consumer<Runnable> mainThread;
    private Connection peer;
    private ServerPlayer player;

    /**
     * channels: the network channels this end's side has; mainThread: where work queued by this
     * end's packets runs, null for a client that is not simulated (its packets are dropped).
     */
    private Connection(Set<ResourceLocation> channels, Consumer<Runnable> mainThread) {
        this.channels = channels;
        this.mainThread = mainThread;
    }

    /** Returns {client end, server end}. */
    public static Connection[] pair(Set<ResourceLocation> clientChannels, Consumer<Runnable> clientThread,
                                    Set<ResourceLocation> serverChannels, Consumer<Runnable> serverThread) {
        Connection client = new Connection(clientChannels, clientThread);
        Connection server = new Connection(serverChannels, serverThread);
        client.peer = server;
        server.peer = client;
        return new Connection[] {client, server};
    }

    public boolean m_129536_() {
        // True whenever a peer is set; the game checks that its network channel is open.
        return peer != null;
    }

    public Connection peer() {
        return peer;
    }

    public Set<ResourceLocation> channels() {
        return channels;
    }

    public Consumer<Runnable> mainThread() {
        return mainThread;
    }

    /** The player on the server end; null on a client end. */
    public ServerPlayer player() {
        return player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }
}
