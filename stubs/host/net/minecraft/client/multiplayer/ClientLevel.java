// Stand-in for Minecraft's client world: the mod only checks that one exists; not the real game.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
