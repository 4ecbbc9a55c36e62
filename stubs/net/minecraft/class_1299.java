// Stand-in for Minecraft's EntityType: creates entities of one kind, with its size and base health.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = register("player", null, 0.6f, 1.8f, 20);
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25f, 0.25f, 0);
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6f, 1.95f, 20);
    public static final class_1299<class_1570> field_6095 = register("giant", class_1570::new, 3.6f, 12.0f, 100);
    public static final class_1299<class_1628> field_6079 = register("spider", class_1628::new, 1.4f, 0.9f, 16);
    public static final class_1299<class_1549> field_6084 = register("cave_spider", class_1549::new, 0.7f, 0.5f, 12);
    public static final class_1299<class_1560> field_6091 = register("enderman", class_1560::new, 0.6f, 2.9f, 40);
    public static final class_1299<class_1646> field_6077 = register("villager", class_1646::new, 0.6f, 1.95f, 20);
    public static final class_1299<class_1430> field_6085 = register("cow", class_1430::new, 0.9f, 1.4f, 10);
    public static final class_1299<class_1428> field_6132 = register("chicken", class_1428::new, 0.4f, 0.7f, 4);
    public static final class_1299<class_1493> field_6055 = register("wolf", class_1493::new, 0.6f, 0.85f, 8);
    public static final class_1299<class_1420> field_6108 = register("bat", class_1420::new, 0.5f, 0.9f, 6);
    public static final class_1299<class_1538> field_6112 = register("lightning_bolt", class_1538::new, 0.0f, 0.0f, 0);
    public static final class_1299<class_1477> field_6114 = register("squid", class_1477::new, 0.8f, 0.8f, 10);

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    final float width;
    final float height;
    /**
     * Unlike Minecraft's EntityType, which holds no health, each type here carries a base max
     * health that class_1309 copies into its max health attribute and its starting health.
     */
    final float maxHealth;

    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    public T method_5883(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

    private static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> factory, float w, float h, float hp) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", id), new class_1299<>(factory, w, h, hp));
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }
}
