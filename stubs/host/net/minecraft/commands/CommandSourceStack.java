// Stand-in for Minecraft's CommandSourceStack (a player running a command), written for this mod's calls; not the real game.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private final ServerPlayer player;
    private final Consumer<Component> chat;

    /** chat receives the lines this source is sent. */
    public CommandSourceStack(ServerPlayer player, Consumer<Component> chat) {
        this.player = player;
        this.chat = chat;
    }

    public boolean m_6761_(int level) {
        return player.permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return player.m_20194_();
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; the game also tells operators when set.
        chat.accept(message.get());
    }

    public void m_81352_(Component message) {
        chat.accept(message);
    }
}
