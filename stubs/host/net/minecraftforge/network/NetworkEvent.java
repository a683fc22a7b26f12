// Stand-in for Forge's NetworkEvent, written for this mod's calls; not the real Forge.
package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final Connection receiver;
        private boolean handled;

        public Context(Connection receiver) {
            this.receiver = receiver;
        }

        public void setPacketHandled(boolean handled) {
            this.handled = handled;
        }

        /** Runs the work later, on the receiving side's main thread. */
        public void enqueueWork(Runnable work) {
            receiver.mainThread().accept(work);
        }

        public ServerPlayer getSender() {
            return receiver.player();
        }
    }
}
