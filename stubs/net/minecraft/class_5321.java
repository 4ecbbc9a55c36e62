// Stand-in for Minecraft's RegistryKey: a value type; one instance per id, so == works as in the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> KEYS = new HashMap<>();
    private final class_2960 id;

    private class_5321(class_2960 id) { this.id = id; }

    @SuppressWarnings("unchecked")
    public static synchronized <T> class_5321<T> of(String id) {
        return (class_5321<T>) KEYS.computeIfAbsent(id, k -> new class_5321<>(class_2960.method_60654(k)));
    }

    @Override public String toString() { return "ResourceKey[" + id + "]"; }
}
