// Stand-in for Minecraft's integrated server, written for this mod's calls; not the real game.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList players = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public PlayerList m_6846_() {
        return players;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /**
     * The game keeps its dispatcher inside a Commands object instead of returning it from the
     * server.
     */
    public CommandDispatcher<CommandSourceStack> commands() {
        return commands;
    }
}
