// Stand-in helper (not a Fabric API type): the codecs of one direction, and the lookup the networking classes use.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<class_9129> {
    public static final PayloadTypeRegistryImpl C2S = new PayloadTypeRegistryImpl("C2S");
    public static final PayloadTypeRegistryImpl S2C = new PayloadTypeRegistryImpl("S2C");

    private final String direction;
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistryImpl(String direction) {
        this.direction = direction;
    }

    @Override
    public synchronized <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.containsKey(id)) throw new IllegalArgumentException(direction + " payload type already registered: " + id);
        codecs.put(id, codec);
        return id;
    }

    public synchronized boolean isRegistered(class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    // Encodes the payload with its registered codec into a fresh buffer and decodes it again.
    @SuppressWarnings("unchecked")
    public class_8710 carry(class_8710 payload) {
        class_9139<class_9129, class_8710> codec;
        synchronized (this) {
            codec = (class_9139<class_9129, class_8710>) codecs.get(payload.method_56479());
        }
        if (codec == null) throw new IllegalArgumentException("No " + direction + " codec registered for payload type " + payload.method_56479());
        // Unlike a real connection, encoding and decoding both run at once on the sending thread,
        // so a codec error surfaces as an exception to the sender.
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
