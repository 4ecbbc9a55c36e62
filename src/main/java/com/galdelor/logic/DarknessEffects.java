/*
 * Server-side static helpers that keep per-player insanity and held-breath state in maps keyed by
 * UUID, plus per-dimension maps of placed lights and blood with the world time at which each goes
 * back to air. Blocks recorded by addTempLight and maybeLeaveBloodTrail are only removed when
 * cleanupTempLights or cleanupBlood runs for that world, so those cleanups must be called
 * regularly. The once-in-a-while events each roll on the world's random and return early on a
 * miss, and several of them act only in the dark (isInDark) or only at night (isNight). All state
 * is in static fields, so it is shared by every world and lasts as long as the class is loaded.
 */
package com.galdelor.logic;

import com.galdelor.item.GlowstickItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1429;
import net.minecraft.class_1588;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The darkness side of the mod: insanity, held breath, temporary lights, blood and the dark's random events. */
public final class DarknessEffects {
    public static final Logger LOG = LoggerFactory.getLogger("extinguished");

    /**
     * isInDark compares with <, so light level 7 counts as dark and 8 as lit.
     */
    private static final int DARK_BELOW = 8;          // light level the client asks for ("FIND LIGHT (>= 8)")
    private static final int SANITY_MAX = 100;
    /**
     * 20 ticks a second times 120 seconds gives 2400 ticks.
     */
    private static final long BLOOD_TICKS = 20 * 120;  // blood stays two minutes

    // Insanity 0..100 and held-breath flags, per player
    private static final Map<UUID, Integer> SANITY = new HashMap<>();
    /**
     * A player stays in this set until setSuffocating is called with false; suffocationTick
     * damages everyone in it.
     */
    private static final Set<UUID> SUFFOCATING = new HashSet<>();

    // Per dimension: block position -> world time when it goes back to air
    private static final Map<class_5321<class_1937>, Map<class_2338, Long>> TEMP_LIGHTS = new HashMap<>();
    /**
     * Entries are added by maybeLeaveBloodTrail and read by isBloodAt; the entry is removed by
     * cleanupBlood once its time passes.
     */
    private static final Map<class_5321<class_1937>, Map<class_2338, Long>> BLOOD = new HashMap<>();

    /**
     * hallucinationPulse picks one of these uniformly.
     */
    private static final String[] WHISPERS = {
            "§8[extinguished] §7You hear whispering behind you...",
            "§8[extinguished] §7Something is watching you.",
            "§8[extinguished] §7Did that shadow just move?"
    };
    /**
     * The four horizontal neighbours; mobBlockTheftTick tries them in this order and takes the
     * first one that is not empty.
     */
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private DarknessEffects() {}

    public static void message(class_3222 player, String text) {
        player.method_7353(class_2561.method_43470(text), false);
    }

    public static boolean isInDark(class_3218 world, class_3222 player) {
        return world.method_22339(player.method_24515()) < DARK_BELOW;
    }

    // ---------- Insanity ----------
    public static void addSanity(class_3222 player, int delta) {
        // A player with no entry counts as 0, so the first call stores the clamped delta: for
        // example 95 + 10 is stored as 100, and 20 - 25 as 0.
        if (player == null) return;
        int v = SANITY.getOrDefault(player.method_5667(), 0) + delta;
        SANITY.put(player.method_5667(), Math.max(0, Math.min(SANITY_MAX, v)));
    }

    // +1 a second in the dark, -1 every 3 seconds in light; at the top, 1 damage every 2 seconds
    public static void tickSanity(class_3218 world, class_3222 player) {
        // Each condition below uses a multiple of the world time, so each step runs at most once
        // per tick. For example, at time 120 a player in the dark gains 1 (120 % 20 == 0), and at
        // 100 insanity also takes damage (120 % 40 == 0).
        long t = world.method_8510();
        if (isInDark(world, player)) {
            if (t % 20 == 0) addSanity(player, 1);
        } else if (t % 60 == 0) {
            addSanity(player, -1);
        }
        // This runs after the change above, so a player who reaches 100 on this tick can be hurt
        // on the same tick.
        if (SANITY.getOrDefault(player.method_5667(), 0) >= SANITY_MAX && t % 40 == 0) {
            player.method_5643(world.method_48963().method_48830(), 1.0f);
        }
    }

    // ---------- Held breath (reported by the client) ----------
    public static void setSuffocating(class_3222 player, boolean suffocating) {
        // Adding to or removing from a set twice has no further effect, so repeated reports are
        // harmless.
        if (suffocating) SUFFOCATING.add(player.method_5667()); else SUFFOCATING.remove(player.method_5667());
    }

    public static void suffocationTick(class_3218 world) {
        // Only players in this world are checked, so a listed player in another dimension is hurt
        // only by that world's call.
        if (world.method_8510() % 20 != 0) return;
        for (class_3222 player : world.method_18456()) {
            if (SUFFOCATING.contains(player.method_5667())) player.method_5643(world.method_48963().method_48830(), 1.0f);
        }
    }

    // ---------- Temporary lights ----------
    public static void addTempLight(class_3218 world, class_2338 pos, int level, int ticks) {
        Map<class_2338, Long> lights = mapFor(TEMP_LIGHTS, world);
        // A position that is already tracked only gets its expiry pushed out: the block is not
        // placed again and its level is not changed.
        if (!lights.containsKey(pos)) {
            // A new position is placed only if world.method_22347 accepts it; otherwise nothing is
            // recorded, so cleanup never turns a block that was already there into air.
            if (!world.method_22347(pos)) return;
            world.method_8652(pos, class_2246.field_31037.method_9564().method_11657(class_2741.field_12538, level), 3);
        }
        // The expiry is now + ticks, so a light added at time 1000 for 10 ticks is removed by the
        // first cleanup at or after 1010.
        lights.put(pos, world.method_8510() + ticks);
    }

    public static void cleanupTempLights(class_3218 world) {
        expire(world, mapFor(TEMP_LIGHTS, world), class_2246.field_31037);
    }

    // A glowstick in either hand keeps a short-lived light at the player's feet
    public static void updateGlowstickFlashlight(class_3218 world, class_3222 player) {
        // Either hand counts, so the light stays while a glowstick is in the main or the off hand.
        if (player.method_6047().method_7909() instanceof GlowstickItem || player.method_6079().method_7909() instanceof GlowstickItem) {
            // Each call renews the 10-tick expiry at the feet; after the player moves away, the
            // old spot goes out once cleanup finds it past its time.
            addTempLight(world, player.method_24515(), 14, 10);
        }
    }

    // ---------- Blood ----------
    public static void maybeLeaveBloodTrail(class_3218 world, class_3222 player) {
        // In the dark this places blood on one call in three (nextInt(3) == 0); in light it never
        // does.
        if (!isInDark(world, player) || world.method_8409().method_43048(3) != 0) return;
        class_2338 pos = player.method_24515();
        if (!world.method_22347(pos)) return;
        world.method_8652(pos, class_2246.field_10091.method_9564(), 3);
        // A spot that is already blood fails the check above, so its old expiry is kept rather
        // than extended.
        mapFor(BLOOD, world).put(pos, world.method_8510() + BLOOD_TICKS);
    }

    public static boolean isBloodAt(class_3218 world, class_2338 pos) {
        // This answers from the map alone, so it stays true until cleanupBlood drops the entry,
        // even if the block has since been replaced.
        return mapFor(BLOOD, world).containsKey(pos);
    }

    public static void cleanupBlood(class_3218 world) {
        expire(world, mapFor(BLOOD, world), class_2246.field_10091);
    }

    // ---------- Beds and tools ----------
    public static void explode(class_3218 world, class_2338 pos, float power) {
        // The +0.5 puts the explosion at the centre of the block; no entity is given as its
        // source.
        world.method_8437(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, power, class_1937.class_7867.field_40889);
    }

    public static void extraToolDamage(class_3222 player, int amount) {
        // Only the main-hand stack is worn down.
        player.method_6047().method_7970(amount, player, class_1304.field_6173);
    }

    // ---------- Once-in-a-while events ----------
    public static void hungerDrainIfDark(class_3218 world, class_3222 player) {
        // One call in two in the dark.
        if (!isInDark(world, player) || world.method_8409().method_43048(2) != 0) return;
        player.method_7322(2.0f);
    }

    public static void maybeVillagerHelpsHungry(class_3218 world, class_3222 player) {
        // The help comes only when the player's food level from method_7586 is 6 or lower, on one
        // call in three, and only when at least one living class_1646 is within 8 blocks.
        if (player.method_7344().method_7586() > 6 || world.method_8409().method_43048(3) != 0) return;
        if (world.method_8390(class_1646.class, player.method_5829().method_1014(8.0), v -> v.method_5805()).isEmpty()) return;
        player.method_7270(new class_1799(class_1802.field_8229));
        message(player, "§a[extinguished] §eA villager notices your hunger and hands you some bread.");
    }

    // 10% when calm, up to 60% at full insanity
    public static void hallucinationPulse(class_3218 world, class_3222 player) {
        class_5819 r = world.method_8409();
        // The chance out of 100 is 10 + insanity/2 with integer division: 0 gives 10%, 51 gives
        // 35% (51/2 = 25), and 100 gives 60%.
        if (r.method_43048(100) >= 10 + SANITY.getOrDefault(player.method_5667(), 0) / 2) return;
        // On a hit, a coin flip chooses the sound or a whisper message.
        if (r.method_43056()) playEerie(world, player.method_24515());
        else message(player, WHISPERS[r.method_43048(WHISPERS.length)]);
    }

    public static void randomDarkEvent(class_3218 world, class_3222 player) {
        class_5819 r = world.method_8409();
        if (!isInDark(world, player) || r.method_43048(3) != 0) return;
        // This effect lasts 40 ticks at amplifier 0.
        if (r.method_43056()) player.method_6092(new class_1293(class_1294.field_5919, 40, 0));
        else playEerie(world, player.method_24515());
    }

    public static void maybePlaceSubliminalSign(class_3218 world, class_3222 player) {
        class_5819 r = world.method_8409();
        if (r.method_43048(8) != 0) return;
        // The offsets are -3..3 on x and z at the player's own height, so the player's own spot
        // (0, 0) can be chosen.
        class_2338 pos = player.method_24515().method_10069(r.method_43048(7) - 3, 0, r.method_43048(7) - 3);
        if (world.method_22347(pos)) world.method_8652(pos, class_2246.field_10121.method_9564(), 3);
    }

    public static void spawnExtraHostilesNight(class_3218 world, class_3222 player) {
        class_5819 r = world.method_8409();
        if (!isNight(world) || r.method_43048(4) != 0) return;
        class_1642 zombie = class_1299.field_6051.method_5883(world);
        if (zombie == null) return;
        // Each horizontal offset is 4..8 blocks with a random sign, so the spawn is always at
        // least 4 blocks from the player on both axes.
        double dx = (4 + r.method_43048(5)) * (r.method_43056() ? 1 : -1);
        double dz = (4 + r.method_43048(5)) * (r.method_43056() ? 1 : -1);
        // The spawn height is the player's own, and the facing is a random angle from 0 to 360
        // degrees.
        zombie.method_5808(player.method_23317() + dx, player.method_23318(), player.method_23321() + dz, r.method_43057() * 360.0f, 0.0f);
        world.method_8649(zombie);
    }

    // A torch within 6 blocks goes out and a door within 6 blocks opens
    public static void sabotageLightsAndDoors(class_3218 world, class_3222 player) {
        if (world.method_8409().method_43048(6) != 0) return;
        class_2338 at = player.method_24515();
        // findNear returns the first match in scan order, not the nearest one, so it is the same
        // torch each time until that one is gone.
        class_2338 torch = findNear(world, at, 6, s -> s.method_27852(class_2246.field_10336) || s.method_27852(class_2246.field_10099));
        if (torch != null) world.method_8652(torch, class_2246.field_10124.method_9564(), 3);
        class_2338 door = findNear(world, at, 6, s -> s.method_26204() instanceof class_2323);
        // Only the block that was found gets its state changed, with the same property set to
        // true.
        if (door != null) world.method_8652(door, world.method_8320(door).method_11657(class_2741.field_12537, true), 3);
    }

    public static void maybeChestCreak(class_3218 world, class_3222 player) {
        if (world.method_8409().method_43048(4) != 0) return;
        // The scan covers a 17-block cube (17^3 = 4913 states); the sound plays at volume 0.6 and
        // pitch 0.5.
        class_2338 chest = findNear(world, player.method_24515(), 8, s -> s.method_27852(class_2246.field_10034));
        if (chest != null) world.method_8396(null, chest, class_3417.field_14982, class_3419.field_15256, 0.6f, 0.5f);
    }

    public static void periodicLightning(class_3218 world, class_3222 player) {
        class_5819 r = world.method_8409();
        if (!isNight(world) || r.method_43048(3) != 0) return;
        class_1297 bolt = class_1299.field_6112.method_5883(world);
        if (bolt == null) return;
        // nextInt(17) - 8 gives -8..8 on x and z, at the player's height.
        bolt.method_5808(player.method_23317() + r.method_43048(17) - 8, player.method_23318(), player.method_23321() + r.method_43048(17) - 8, 0.0f, 0.0f);
        world.method_8649(bolt);
    }

    public static void periodicDaytimeAnnoyance(class_3218 world, class_3222 player) {
        if (isNight(world) || world.method_8409().method_43048(3) != 0) return;
        // The effect lasts 100 ticks (5 seconds) at amplifier 0.
        player.method_6092(new class_1293(class_1294.field_5909, 100, 0));
        message(player, "§e[extinguished] §7The heat makes you sluggish.");
    }

    // At night, animals within 10 blocks of a player in the dark turn on that player
    public static void hostileAnimalsTick(class_3218 world) {
        // At night this acts on one call in forty; only players in the dark are used.
        if (!isNight(world) || world.method_8409().method_43048(40) != 0) return;
        for (class_3222 player : world.method_18456()) {
            if (!isInDark(world, player)) continue;
            for (class_1429 animal : world.method_8390(class_1429.class, player.method_5829().method_1014(10.0), a -> a.method_5805())) {
                // An animal near two dark players ends up targeting whichever comes later in the
                // player list.
                animal.method_5980(player);
            }
        }
    }

    // A hostile mob within 16 blocks of a player takes a block beside it
    public static void mobBlockTheftTick(class_3218 world, boolean force) {
        class_5819 r = world.method_8409();
        // With force set the 1-in-600 roll is skipped.
        if (!force && r.method_43048(600) != 0) return;
        for (class_3222 player : world.method_18456()) {
            List<class_1588> mobs = world.method_8390(class_1588.class, player.method_5829().method_1014(16.0), m -> m.method_5805());
            if (mobs.isEmpty()) continue;
            // The mob is picked at random, and only its four horizontal neighbours at its own
            // height are tried.
            class_2338 base = mobs.get(r.method_43048(mobs.size())).method_24515();
            for (int[] d : SIDES) {
                class_2338 pos = base.method_10069(d[0], 0, d[1]);
                if (!world.method_22347(pos)) {
                    world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    // Returning here ends the whole call, so at most one block is taken per call
                    // across all players; when the chosen mob has no non-empty side, the next
                    // player is tried.
                    return;
                }
            }
        }
    }

    // ---------- Helpers ----------
    private static Map<class_2338, Long> mapFor(Map<class_5321<class_1937>, Map<class_2338, Long>> byDim, class_3218 world) {
        // Maps are keyed by dimension and created on first use, so each world's entries are
        // checked only when that world is cleaned.
        return byDim.computeIfAbsent(world.method_27983(), k -> new HashMap<>());
    }

    // Forgets every entry whose time has come, turning its block back to air if it is still that block
    private static void expire(class_3218 world, Map<class_2338, Long> placed, class_2248 block) {
        long now = world.method_8510();
        // removeIf removes entries while it iterates, so an entry is forgotten even when its block
        // is no longer the one placed, and that block is then left alone.
        placed.entrySet().removeIf(e -> {
            // An expiry equal to now counts as expired.
            if (e.getValue() > now) return false;
            if (world.method_8320(e.getKey()).method_27852(block)) world.method_8652(e.getKey(), class_2246.field_10124.method_9564(), 3);
            return true;
        });
    }

    private static class_2338 findNear(class_3218 world, class_2338 center, int r, Predicate<class_2680> test) {
        // A cube of side 2r+1 is read: r = 6 reads 13^3 = 2197 states. The scan starts at the
        // corner (-r, -r, -r), so the result is the first match in that order; when nothing
        // matches the result is null.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    if (test.test(world.method_8320(pos))) return pos;
                }
            }
        }
        return null;
    }

    private static void playEerie(class_3218 world, class_2338 pos) {
        // No player is passed, so everyone nearby hears it, the target player included; volume 1.0
        // and pitch 0.8.
        world.method_8396(null, pos, class_3417.field_14564.comp_349(), class_3419.field_15256, 1.0f, 0.8f);
    }

    private static boolean isNight(class_3218 world) {
        // The time of day is reduced modulo one 24000-tick day, so 37000 becomes 13000, which
        // counts as night; both ends of 13000..23000 are included.
        long tod = world.method_8532() % 24000L;
        return tod >= 13000L && tod <= 23000L;
    }
}
