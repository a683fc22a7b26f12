// Stand-in for Minecraft's client, written for this mod's calls; not the real game.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    /** The window, in GUI pixels. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    private static Minecraft instance;

    public final Font f_91062_ = new Font();
    public Player f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    private ClientPacketListener connection;
    private String clipboard = "";

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** Joins a world: the player, its level and the connection to the server. */
    public void join(Player player, ClientPacketListener connection) {
        this.f_91074_ = player;
        this.f_91073_ = new ClientLevel();
        this.connection = connection;
    }

    public void m_91152_(Screen screen) {
        // The old screen gets no removed() call here, unlike the game's setScreen.
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, WIDTH, HEIGHT);
        }
    }

    public String clipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
