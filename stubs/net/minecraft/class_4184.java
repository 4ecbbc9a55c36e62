// Stand-in for Minecraft's Camera (class_4184): sits at the client player's eyes.
package net.minecraft;

public class class_4184 {
    private final class_310 client;

    public class_4184(class_310 client) {
        this.client = client;
    }

    public class_243 method_19326() {
        class_746 player = client.field_1724;
        return player != null ? player.method_5836(1.0f) : class_243.field_1353;
    }
}
