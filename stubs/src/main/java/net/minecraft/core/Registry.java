// Stand-in for Minecraft 26.1: values registered under identifiers, each behind one holder.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<Identifier, Holder<T>> holders = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public static <T> T register(Registry<T> registry, ResourceKey<T> key, T value) {
        if (registry.holders.putIfAbsent(key.identifier(), Holder.direct(value)) != null) {
            throw new IllegalStateException("Already registered: " + key.identifier());
        }
        registry.keys.put(value, key.identifier());
        return value;
    }

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(holders.get(id));
    }

    public Optional<Identifier> getKey(T value) {
        return Optional.ofNullable(keys.get(value));
    }
}
