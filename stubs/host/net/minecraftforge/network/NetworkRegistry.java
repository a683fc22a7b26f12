// Stand-in for Forge's NetworkRegistry, written for this mod's calls; not the real Forge.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The version a side reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT";
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, version, clientAcceptedVersions, serverAcceptedVersions);
        // A repeated name replaces the earlier channel here; Forge throws instead.
        CHANNELS.put(name, channel);
        return channel;
    }

    public static Predicate<String> acceptMissingOr(Predicate<String> accepted) {
        return version -> ABSENT.equals(version) || accepted.test(version);
    }

    /** The channels of a side that has the mods loaded in this game. */
    public static Set<ResourceLocation> channelNames() {
        return Set.copyOf(CHANNELS.keySet());
    }

    /**
     * Checks each channel as a login does: each side must accept the version the other side
     * reports. Returns null when the pair may connect, else the refused channel.
     */
    public static ResourceLocation refusedChannel(Set<ResourceLocation> clientChannels, Set<ResourceLocation> serverChannels) {
        for (SimpleChannel channel : CHANNELS.values()) {
            if (!channel.accepts(clientChannels.contains(channel.name()), serverChannels.contains(channel.name()))) {
                return channel.name();
            }
        }
        return null;
    }
}
