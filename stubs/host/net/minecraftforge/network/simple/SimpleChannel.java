// Stand-in for Forge's SimpleChannel over the stand-in's in-memory connections; not the real Forge.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version,
                         Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public ResourceLocation name() {
        return name;
    }

    /** Whether a client and a server, each with or without this channel, may connect. */
    public boolean accepts(boolean clientHasIt, boolean serverHasIt) {
        String reported = version.get();
        return (!clientHasIt || clientAcceptedVersions.test(serverHasIt ? reported : NetworkRegistry.ABSENT))
                && (!serverHasIt || serverAcceptedVersions.test(clientHasIt ? reported : NetworkRegistry.ABSENT));
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    public <M> void sendToServer(M message) {
        send(Minecraft.m_91087_().m_91403_().m_104910_(), message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        send(target.player().f_8906_.f_9742_, message);
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.peer().channels().contains(name);
    }

    /** Encodes on this end, then decodes and handles on the other end, which must have the channel. */
    @SuppressWarnings("unchecked")
    private <M> void send(Connection from, M message) {
        Connection to = from.peer();
        // A peer without this channel, or an end with no main thread, makes the message vanish
        // without any error.
        if (!isRemotePresent(from) || to.mainThread() == null) {
            return;
        }
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(sent.index());
        sent.encoder().accept(message, buffer);
        Message<Object> received = (Message<Object>) byIndex.get(buffer.m_130242_());
        Object decoded = received.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(to);
        // The receiver's handler runs at once on the sending thread, while in Forge it runs later
        // on the receiving side's network thread, which is why handlers call enqueueWork.
        received.handler().accept(decoded, () -> context);
    }
}
