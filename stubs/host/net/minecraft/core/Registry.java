// Stand-in for Minecraft's registry, written for this mod's calls; not the real game.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();

    /**
     * Registering an id again silently replaces its value here, while the game's registry rejects
     * a duplicate key.
     */
    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byId.forEach((id, value) -> entries.add(Map.entry(new ResourceKey<>(id), value)));
        return entries;
    }

    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }
}
