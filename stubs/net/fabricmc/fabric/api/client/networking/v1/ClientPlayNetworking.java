// Stand-in for Fabric API's ClientPlayNetworking: client receivers, and sending to the in-process server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistryImpl;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    // One receiver per id: false if the id already has one. The id must have an S2C codec.
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistryImpl.S2C.isRegistered(type)) {
            throw new IllegalArgumentException("Payload type " + type + " has no S2C codec; register it with PayloadTypeRegistry.playS2C() first");
        }
        if (RECEIVERS.containsKey(type)) return false;
        RECEIVERS.put(type, handler);
        return true;
    }

    // Delivered to the server receiver as the player the client plays as; dropped when not connected.
    public static void send(class_8710 payload) {
        class_8710 decoded = PayloadTypeRegistryImpl.C2S.carry(payload);
        class_310 client = class_310.method_1551();
        if (client == null || client.connectedPlayer == null) return;
        ServerPlayNetworking.receive(decoded, client.connectedPlayer, client.connectedServer);
    }

    // Stand-in: called by ServerPlayNetworking.send with the payload after its trip through the codec.
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_310 client) {
        PlayPayloadHandler<class_8710> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        }
        if (handler == null) return;
        handler.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
