// Stand-in for Minecraft's ServerPlayerEntity: a player on the server; opening a menu builds the server handler
// and, for the player at this process's client, the client handler and screen.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private int nextSyncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    @Override public MinecraftServer method_5682() { return server; }

    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        int syncId = nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, method_31548(), this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        class_310 client = class_310.method_1551();
        if (client != null && client.connectedPlayer == this) {
            class_3929.open(handler.type(), client, syncId, factory.method_5476());
        }
        return OptionalInt.of(syncId);
    }
}
