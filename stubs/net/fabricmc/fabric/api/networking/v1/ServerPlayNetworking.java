// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sending to the one in-process client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    // One receiver per id: false if the id already has one. The id must have a C2S codec.
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistryImpl.C2S.isRegistered(type)) {
            throw new IllegalArgumentException("Payload type " + type + " has no C2S codec; register it with PayloadTypeRegistry.playC2S() first");
        }
        if (RECEIVERS.containsKey(type)) return false;
        RECEIVERS.put(type, handler);
        return true;
    }

    // Delivered only when the client plays as this player; otherwise dropped.
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 decoded = PayloadTypeRegistryImpl.S2C.carry(payload);
        class_310 client = class_310.method_1551();
        if (client == null || client.connectedPlayer != player) return;
        ClientPlayNetworking.receive(decoded, client);
    }

    // Stand-in: called by ClientPlayNetworking.send with the payload after its trip through the codec.
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_3222 player, MinecraftServer server) {
        PlayPayloadHandler<class_8710> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        }
        if (handler == null) return;
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() { return server; }

            @Override
            public class_3222 player() { return player; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
