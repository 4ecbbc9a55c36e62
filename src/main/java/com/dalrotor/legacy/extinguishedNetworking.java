/*
 * Registers four client-to-server payload types and a server handler for each: one adds a point of
 * sanity, two apply short status effects, and one passes a suffocating flag to DarknessEffects.
 * Each handler hands its work to the server's executor so the changes happen on the server thread
 * rather than the networking thread. Each payload type is registered with its codec before its
 * receiver, and the identifier strings must match what the client sends.
 */
package com.dalrotor.legacy;

import com.galdelor.logic.DarknessEffects;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

// server-side handlers for custom payloads

final class extinguishedNetworking {
    /**
     * No instances: the class only exposes the static registration method and the payload types.
     */
    private extinguishedNetworking() {}

    public static void registerServerReceivers() {
        PayloadTypeRegistry.playC2S().register(HalluPayload.ID, HalluPayload.CODEC);
        // The hallu payload carries no data; each one received adds exactly 1 to the sending
        // player's sanity.
        ServerPlayNetworking.registerGlobalReceiver(HalluPayload.ID,
                (payload, context) -> context.server().execute(() -> DarknessEffects.addSanity(context.player(), +1)));

        PayloadTypeRegistry.playC2S().register(BlackoutPayload.ID, BlackoutPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BlackoutPayload.ID,
                (payload, context) -> context.server().execute(() -> {
                    class_3222 p = context.player();
                    // Applies a status effect lasting 80 ticks at amplifier 0, skipping the call
                    // if the context has no player.
                    if (p != null) p.method_6092(new class_1293(class_1294.field_5919, 80, 0, false, false));
                }));

        PayloadTypeRegistry.playC2S().register(BlinkStartPayload.ID, BlinkStartPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BlinkStartPayload.ID,
                (payload, context) -> context.server().execute(() -> {
                    class_3222 p = context.player();
                    // Same pattern with a 14-tick effect, much shorter than the blackout one.
                    if (p != null) p.method_6092(new class_1293(class_1294.field_5912, 14, 0, false, false));
                }));

        PayloadTypeRegistry.playC2S().register(BreathStatePayload.ID, BreathStatePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BreathStatePayload.ID,
                (payload, context) -> context.server().execute(() -> {
                    class_3222 p = context.player();
                    // The flag is copied straight from the payload, so the client decides whether
                    // the player counts as suffocating.
                    if (p != null) DarknessEffects.setSuffocating(p, payload.suffocating());
                }));
    }

    // c2s payloads
    public record HalluPayload() implements class_8710 {
        public static final class_8710.class_9154<HalluPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("extinguished", "hallu"));
        /**
         * The record holds no fields, so its codec is built from one prebuilt instance.
         */
        public static final class_9139<class_9129, HalluPayload> CODEC =
                class_9139.method_56431(new HalluPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
    public record BlackoutPayload() implements class_8710 {
        public static final class_8710.class_9154<BlackoutPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("extinguished", "blackout"));
        public static final class_9139<class_9129, BlackoutPayload> CODEC =
                class_9139.method_56431(new BlackoutPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
    public record BlinkStartPayload() implements class_8710 {
        public static final class_8710.class_9154<BlinkStartPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("extinguished", "blink_start"));
        public static final class_9139<class_9129, BlinkStartPayload> CODEC =
                class_9139.method_56431(new BlinkStartPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record BreathStatePayload(boolean suffocating) implements class_8710 {
        public static final class_8710.class_9154<BreathStatePayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("extinguished", "breath_state"));
        /**
         * Handles the single boolean; decode must read fields in the same order encode writes
         * them, so adding a field means changing both.
         */
        public static final class_9139<class_9129, BreathStatePayload> CODEC = new class_9139<>() {
            @Override public BreathStatePayload decode(class_9129 buf) {
                return new BreathStatePayload(buf.readBoolean());
            }
            @Override public void encode(class_9129 buf, BreathStatePayload value) {
                buf.method_52964(value.suffocating());
            }
        };
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }
}
