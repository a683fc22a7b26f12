/*
 * Moves the compendium from server to client over a Forge SimpleChannel. The server builds
 * categories with LootTableScanner, turns them into JSON with CompendiumJson, gzips the text and
 * keeps the bytes in cachedPayload, which login sync, client requests and reloads reuse until a
 * server start clears it. Payloads go out as numbered chunks of at most 256 KiB. The client joins
 * them strictly in order, inflates and parses the result, and hands it to CompendiumStore. init
 * must run first, since the sending and checking methods go through channel.
 */
package cn.ixvemex.doomsdayindex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "doomsday_index", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CompendiumNetwork {
    /**
     * Both sides must report this version; acceptMissingOr also lets a peer without the channel
     * connect, which is why sends first check that the remote has it.
     */
    private static final String PROTOCOL = "4";
    private static final int CHUNK_BYTES = 256 * 1024;
    /**
     * Caps a payload at 4096 × 256 KiB = 1 GiB, which also keeps total * CHUNK_BYTES within int
     * range on the client.
     */
    private static final int MAX_CHUNKS = 4096;
    private static SimpleChannel channel;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** 服务端缓存的图鉴 gzip JSON，登录同步时复用，避免每次重新扫描。 */
    private static volatile byte[] cachedPayload;

    /**
     * Client-side reassembly state, touched only inside enqueueWork on the client thread;
     * incomingTotal is -1 when no transfer is in progress.
     */
    private static ByteArrayOutputStream incomingBuffer;
    private static int incomingTotal = -1;
    private static int incomingCount;

    private CompendiumNetwork() {
    }

    public static void init() {
        channel = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("doomsday_index", "compendium_sync"),
                () -> PROTOCOL,
                NetworkRegistry.acceptMissingOr(PROTOCOL::equals),
                NetworkRegistry.acceptMissingOr(PROTOCOL::equals));

        // Message ids 0 and 1 must match on both sides; the request has no body, so it encodes
        // nothing and decodes to the shared INSTANCE.
        channel.registerMessage(0, RequestSync.class,
                (message, buffer) -> {
                },
                buffer -> RequestSync.INSTANCE,
                CompendiumNetwork::handleRequest);

        channel.registerMessage(1, SyncChunk.class,
                (message, buffer) -> {
                    // Field order must match the decoder below: seq, total, then the data length
                    // and bytes.
                    buffer.m_130130_(message.seq());
                    buffer.m_130130_(message.total());
                    buffer.writeInt(message.data().length);
                    buffer.writeBytes(message.data());
                },
                buffer -> {
                    int seq = buffer.m_130242_();
                    int total = buffer.m_130242_();
                    int n = buffer.readInt();
                    // The length is checked before allocating, so a large declared size cannot
                    // force a big array; a negative length becomes an empty array.
                    if (n > CHUNK_BYTES) {
                        throw new IllegalArgumentException("图鉴分包长度 " + n + " 超过上限，已拒绝");
                    }
                    byte[] data = new byte[Math.max(0, n)];
                    buffer.readBytes(data);
                    return new SyncChunk(seq, total, data);
                },
                CompendiumNetwork::handleChunk);
    }

    /** 客户端主动请求最新图鉴。未连接远程时返回 false。 */
    public static boolean requestFromClient() {
        // remotePresent reads the client's Minecraft instance, so this only works on the client.
        if (channel == null || !remotePresent()) {
            return false;
        }
        channel.sendToServer(RequestSync.INSTANCE);
        return true;
    }

    public static boolean peerHasMod() {
        return channel != null && remotePresent();
    }

    /**
     * 重新扫描后立即广播给所有玩家。
     *
     * @return 实际逐一发送的玩家数
     */
    public static int reloadAndBroadcast(MinecraftServer server) throws IOException {
        // Rescans and replaces the cache, so later logins and requests also get the fresh data.
        List<CompendiumData.Category> categories = LootTableScanner.build(server);
        String json = CompendiumJson.write(categories);
        byte[] payload = compress(json);
        cachedPayload = payload;
        int sent = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Players whose connection fails canSendTo are skipped and not counted.
            if (canSendTo(player)) {
                sendPayload(player, payload);
                sent++;
            }
        }
        return sent;
    }

    /** 服务器（重新）启动时让缓存过期。 */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Clearing the cache makes the next login or request rescan the newly started server.
        cachedPayload = null;
    }

    /** 玩家登录时自动下发图鉴：双端都装了 mod 才有效果，按连接逐一判定是否可发。 */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Returns before the ServerPlayer cast when no channel is registered or the entity's
        // m_20194_() is null.
        if (channel == null || event.getEntity().m_20194_() == null) {
            return;
        }
        try {
            ServerPlayer player = (ServerPlayer) event.getEntity();
            byte[] payload = cachedPayload;
            // The first login after a start builds and caches the payload, so later logins skip
            // the scan.
            if (payload == null) {
                List<CompendiumData.Category> categories = LootTableScanner.build(player.m_20194_());
                String json = CompendiumJson.write(categories);
                payload = compress(json);
                cachedPayload = payload;
            }
            if (canSendTo(player)) {
                sendPayload(player, payload);
            }
        } catch (Throwable ignored) {
            // 登录时同步图鉴失败不能影响进服。
        }
    }

    private static void sendPayload(ServerPlayer player, byte[] payload) {
        // Ceiling division with a floor of one: a 600,000-byte payload gives (600000 + 262143) /
        // 262144 = 3 chunks, the last holding 75,712 bytes, and an empty payload still sends one
        // empty chunk.
        int total = Math.max(1, (payload.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
        // The client rejects any total above MAX_CHUNKS, so oversized payloads are not sent at
        // all.
        if (total > MAX_CHUNKS) {
            DoomsdayIndexMod.LOGGER.warn("图鉴数据分包过多（{}），已跳过同步", total);
            return;
        }
        for (int seq = 0; seq < total; seq++) {
            int from = seq * CHUNK_BYTES;
            int to = Math.min(payload.length, from + CHUNK_BYTES);
            byte[] data = new byte[Math.max(0, to - from)];
            System.arraycopy(payload, from, data, 0, data.length);
            channel.send(PacketDistributor.PLAYER.with(() -> player), new SyncChunk(seq, total, data));
        }
    }

    private static void handleRequest(RequestSync message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The packet is marked handled at once; the scan and send are queued to the server thread.
        context.setPacketHandled(true);
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || channel == null) {
                return;
            }
            try {
                byte[] payload = cachedPayload;
                if (payload == null) {
                    List<CompendiumData.Category> categories = LootTableScanner.build(player.m_20194_());
                    String json = CompendiumJson.write(categories);
                    payload = compress(json);
                    cachedPayload = payload;
                }
                // No canSendTo check here, as a request can only arrive over this channel.
                sendPayload(player, payload);
            } catch (Throwable t) {
                DoomsdayIndexMod.LOGGER.error("图鉴同步请求处理失败", t);
            }
        });
    }

    private static void handleChunk(SyncChunk message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.setPacketHandled(true);
        context.enqueueWork(() -> {
            try {
                // Drops chunks unless 0 ≤ seq < total ≤ MAX_CHUNKS.
                if (message.total() <= 0 || message.total() > MAX_CHUNKS
                        || message.seq() < 0 || message.seq() >= message.total()) {
                    return;
                }
                // Chunk 0 always starts a fresh transfer and discards any half-built one; capacity
                // is capped at 8 MiB, e.g. total 3 reserves 786,432 bytes.
                if (message.seq() == 0) {
                    incomingBuffer = new ByteArrayOutputStream(Math.min(message.total() * CHUNK_BYTES, 8 * 1024 * 1024));
                    incomingTotal = message.total();
                    incomingCount = 0;
                }
                // Chunks must arrive in order: after chunks 0 and 2, chunk 2 is ignored because
                // incomingCount is 1, and nothing completes until a new chunk 0 arrives.
                if (incomingBuffer == null || message.seq() != incomingCount) {
                    return;
                }
                incomingBuffer.write(message.data());
                incomingCount++;
                if (incomingCount < incomingTotal) {
                    return;
                }
                // State is reset before decoding, so a failing decode leaves no partial transfer
                // behind.
                byte[] payload = incomingBuffer.toByteArray();
                incomingBuffer = null;
                incomingTotal = -1;
                incomingCount = 0;
                String json = decompress(payload);
                List<CompendiumData.Category> categories = CompendiumJson.read(json);
                String info = CompendiumJson.sourceInfo(json);
                String detail = info.isBlank() ? "已同步图鉴数据" : info;
                // The status is the server's source note, or a default line, followed by the local
                // receive time.
                CompendiumStore.applyLive(categories, detail + " · " + LocalTime.now().format(TIME));
            } catch (Throwable ignored) {
                // Any failure clears the reassembly state and the live data, so the store falls
                // back to its built-in snapshot.
                incomingBuffer = null;
                incomingTotal = -1;
                incomingCount = 0;
                CompendiumStore.applyLive(List.of(), "内置快照（同步数据无法读取）");
            }
        });
    }

    private static byte[] compress(String json) throws IOException {
        // Starts at a quarter of the text length, at least 1 KiB; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, json.length() / 4));
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The try block closes the gzip stream before toByteArray, since closing writes the gzip
        // trailer.
        return out.toByteArray();
    }

    private static String decompress(byte[] payload) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(payload));
             ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, payload.length * 4))) {
            byte[] buffer = new byte[8192];
            int read;
            long total = 0;
            while ((read = gzip.read(buffer)) > 0) {
                total += read;
                // Inflated size is capped at 64 MiB, checked before each write, so a small payload
                // cannot expand without limit.
                if (total > 64L * 1024 * 1024) {
                    throw new IOException("图鉴数据解压后超过 64MB，已拒绝");
                }
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static boolean canSendTo(ServerPlayer player) {
        Connection connection = player.f_8906_.f_9742_;
        // Both checks use the player's own connection, so each player is judged separately.
        return connection.m_129536_() && channel.isRemotePresent(connection);
    }

    private static boolean remotePresent() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null) {
            return false;
        }
        return channel.isRemotePresent(minecraft.m_91403_().m_104910_());
    }

    private enum RequestSync {
        INSTANCE
    }

    private record SyncChunk(int seq, int total, byte[] data) {
    }
}
