/*
 * Sets up the mod's server side when the loader calls onInitialize. It registers the five items
 * and adds them to a creative tab, installs the /deathmap and /extdev commands, hooks block
 * breaking and block use, and creates a death-count scoreboard each time the server starts. A
 * per-tick callback then walks every server world and its players, calling DarknessEffects every
 * tick and on four counters with fixed periods. Most darkness effects are skipped at night during
 * the first two in-game days. The counters are instance state that only onServerTick touches,
 * while devMode is static and set by commands.
 */
package com.dalrotor.legacy;

import com.galdelor.item.CalmingIncenseItem;
import com.galdelor.item.DeathMapItem;
import com.galdelor.item.GlowstickItem;
import com.galdelor.item.SignalWhistleItem;
import com.galdelor.logic.DarknessEffects;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/*
 * extinguished - main mod initializer
 */
class extinguishedMod implements ModInitializer {
    /**
     * Namespace for every identifier built in this class; the payload identifiers in
     * extinguishedNetworking spell out the same string literally.
     */
    public static final String MOD_ID = "extinguished";
    // === Death Map ===
    public static final class_2960 DEATH_MAP_ID =
            class_2960.method_60655(MOD_ID, "death_map");
    /**
     * Built in a static initializer, so the item exists before onInitialize registers it under
     * DEATH_MAP_ID; the /deathmap command hands out new stacks of this same instance.
     */
    public static final class_1792 DEATH_MAP_ITEM =
            new DeathMapItem(new class_1792.class_1793().method_7889(1));

    public static final class_2960 GLOWSTICK_ID           = class_2960.method_60655(MOD_ID, "glowstick");
    public static final class_2960 CALMING_INCENSE_ID     = class_2960.method_60655(MOD_ID, "calming_incense");
    public static final class_2960 WARD_CHARM_ID          = class_2960.method_60655(MOD_ID, "ward_charm");
    public static final class_2960 SIGNAL_WHISTLE_ID      = class_2960.method_60655(MOD_ID, "signal_whistle");
    public static final class_1792 GLOWSTICK_ITEM         = new GlowstickItem(new class_1792.class_1793().method_7889(16));
    public static final class_1792 CALMING_INCENSE_ITEM   = new CalmingIncenseItem(new class_1792.class_1793().method_7889(16));
    /**
     * Unlike the other four, the ward charm is a plain item with no custom class, so it has no
     * behaviour of its own in this code.
     */
    public static final class_1792 WARD_CHARM_ITEM        = new class_1792(new class_1792.class_1793().method_7889(16));
    public static final class_1792 SIGNAL_WHISTLE_ITEM    = new SignalWhistleItem(new class_1792.class_1793().method_7889(1));

    /**
     * Static and volatile so a value written by the /extdev handler is seen by any thread calling
     * isDevMode; within this class only the status reply reads it.
     */
    private static volatile boolean devMode = false;
    public static boolean isDevMode() { return devMode; }
    public static void setDevMode(boolean enabled) { devMode = enabled; }

    // random effect cadence (ticks)
    private static final int HUNGER_INTERVAL = 200;
    private static final int RANDOM_EVENT_INTERVAL = 300;
    /**
     * Lightning and the daytime annoyance share the 1340-tick period, and their counters start and
     * reset together, so both always fire on the same tick.
     */
    private static final int LIGHTNING_INTERVAL = 1340;
    private static final int DAYTIME_EVENT_INTERVAL = 1340;

    /**
     * Each counter goes up once per server tick and is reset only after every world has been
     * processed, so every world and player sees the same trigger tick; e.g. hungerTicker reaches
     * 200 on the 200th tick and is back to 0 before the next one.
     */
    private int hungerTicker = 0;
    private int randomTicker = 0;
    private int lightningTicker = 0;
    private int daytimeTicker = 0;

    @Override
    public void onInitialize() {
        DarknessEffects.LOG.info("[extinguished] Mod initialized.");

        // Registers the four client-to-server payloads and their server handlers.
        extinguishedNetworking.registerServerReceivers();

        // Register items
        class_2378.method_10230(class_7923.field_41178, DEATH_MAP_ID, DEATH_MAP_ITEM);
        class_2378.method_10230(class_7923.field_41178, GLOWSTICK_ID,GLOWSTICK_ITEM);
        class_2378.method_10230(class_7923.field_41178, CALMING_INCENSE_ID,CALMING_INCENSE_ITEM);
        class_2378.method_10230(class_7923.field_41178, WARD_CHARM_ID,WARD_CHARM_ITEM);
        class_2378.method_10230(class_7923.field_41178, SIGNAL_WHISTLE_ID,SIGNAL_WHISTLE_ITEM);

        // Adds all five items, in registration order, to one existing creative tab.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            entries.method_45421(DEATH_MAP_ITEM);
            entries.method_45421(GLOWSTICK_ITEM);
            entries.method_45421(CALMING_INCENSE_ITEM);
            entries.method_45421(WARD_CHARM_ITEM);
            entries.method_45421(SIGNAL_WHISTLE_ITEM);
        });

        // command to grab a Death Map
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Returns 0 when the command source is not a player, such as the server console,
            // because there is no inventory to give the map to; otherwise it gives one Death Map
            // and reports success.
            dispatcher.register(class_2170.method_9247("deathmap").executes(ctx -> {
                class_2168 src = ctx.getSource();
                var player = src.method_44023();
                if (player != null) {
                    player.method_7270(new class_1799(DEATH_MAP_ITEM));
                    src.method_9226(() -> class_2561.method_43470("Gave Death Map"), false);
                    return 1;
                }
                return 0;
            }));

            // Bare /extdev only reports the current flag and has no permission check; the on and
            // off subcommands each check the source for level 2 permission first and return 0 with
            // an error message when it is missing.
            dispatcher.register(
                    class_2170.method_9247("extdev")
                            .then(class_2170.method_9247("on").executes(ctx -> {
                                if (!ctx.getSource().method_9259(2)) { ctx.getSource().method_9213(class_2561.method_43470("You must be an operator to use this command.")); return 0; }
                                setDevMode(true);
                                ctx.getSource().method_9226(() -> class_2561.method_43470("extinguished dev mode: ON"), true);
                                return 1;
                            }))
                            .then(class_2170.method_9247("off").executes(ctx -> {
                                if (!ctx.getSource().method_9259(2)) { ctx.getSource().method_9213(class_2561.method_43470("You must be an operator to use this command.")); return 0; }
                                setDevMode(false);
                                ctx.getSource().method_9226(() -> class_2561.method_43470("extinguished dev mode: OFF"), true);
                                return 1;
                            }))
                            .executes(ctx -> {
                                // show current state
                                boolean v = isDevMode();
                                ctx.getSource().method_9226(() -> class_2561.method_43470("extinguished dev mode is currently " + (v ? "ON" : "OFF")), false);
                                return 1;
                            })
            );
        });

        // Runs before a break: returning false cancels it and returning true lets it go ahead.
        // Breaks in non-server worlds or by non-server players are let through untouched.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) {
                return true;
            }


            // blood can't be broken away
            if (state.method_27852(class_2246.field_10091) && DarknessEffects.isBloodAt(sw, pos)) {
                // The block must both be of this one type and be recorded as blood at this
                // position by DarknessEffects; a block of that type with no recorded blood breaks
                // normally.
                DarknessEffects.message(sp, "§6[extinguished] §eThe blood won't come off...");
                return false;
            }

            if (DarknessEffects.isInDark(sw, sp)) {
                // occasional flavor message when breaking blocks in the dark
                if (sw.method_8409().method_43048(8) == 0) {
                    DarknessEffects.message(sp, "§6[extinguished] §eThe ground resists your efforts to break it!");
                }
            }
            return true;
        });

        // Runs after a completed break, so the extra 5 points of tool damage apply only to breaks
        // that were not cancelled above.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof class_3218 sw) || !(player instanceof class_3222 sp)) return;
            if (DarknessEffects.isInDark(sw, sp)) {
                DarknessEffects.extraToolDamage(sp, 5);
            }
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Returns the pass-through result on the client side; only the server side below casts
            // the world and player to their server types.
            if (world.field_9236) return class_1269.field_5811;
            class_2338 pos = hit.method_17777();
            class_2248 block = world.method_8320(pos).method_26204();
            if (block instanceof class_2244) {
                class_3218 sw = (class_3218) world;
                class_3222 sp = (class_3222) player;
                if (DarknessEffects.isInDark(sw, sp)) {
                    // A bed used in the dark causes a strength 4.0 explosion at the bed and
                    // returns the cancelling result so the bed is not used normally; in the light,
                    // beds fall through to the pass-through result.
                    DarknessEffects.explode(sw, pos, 4.0f);
                    DarknessEffects.message(sp, "§c[extinguished] §eBeds explode in the dark!");
                    return class_1269.field_5814; // cancel natural use
                }
            }
            return class_1269.field_5811;
        });

        // periodic tasks
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {});

        // Runs the two scoreboard commands through the server's command manager with the server's
        // own command source, creating an ext_deaths objective fed by the deathCount criterion and
        // showing it in the player list.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            server.method_3734().method_44252(
                    server.method_3739(),
                    "scoreboard objectives add ext_deaths deathCount \"Deaths\"");
            // show deaths in the player list:
            server.method_3734().method_44252(
                    server.method_3739(),
                    "scoreboard objectives setdisplay list ext_deaths");
        });


    }

    /**
     * Called at the end of every server tick. Counters advance first, then each world runs its
     * per-tick sweeps, per-player hooks and periodic events, and the counters wrap last.
     */
    private void onServerTick(MinecraftServer server) {
        hungerTicker++;
        randomTicker++;
        lightningTicker++;
        daytimeTicker++;

        for (class_3218 world : server.method_3738()) {
            // Grace covers world time below GRACE_TICKS (48000 ticks, two days); only nights
            // inside it are softened, while grace days run every effect.
            boolean worldInGrace = world.method_8510() < GRACE_TICKS;
            boolean isNight = isNight(world);
            boolean inGraceNight = worldInGrace && isNight;

            // === per-tick effects ===
            if (!inGraceNight) {
                DarknessEffects.hostileAnimalsTick(world);
            }
            // air suffocation server tick
            DarknessEffects.suffocationTick(world);
            // blood cleanup sweeps
            DarknessEffects.cleanupBlood(world);
            DarknessEffects.cleanupTempLights(world);

            // Per-player hooks run for every player in the world each tick; the periodic ones
            // below fire on the tick their counter reaches its interval.
            for (class_3222 player : world.method_18456()) {
                // immediate per-player tick hooks
                DarknessEffects.tickSanity(world, player);
                DarknessEffects.updateGlowstickFlashlight(world, player);

                // periodic hunger drain + villager help
                if (hungerTicker >= HUNGER_INTERVAL) {
                    if(!inGraceNight) DarknessEffects.hungerDrainIfDark(world, player);
                    DarknessEffects.maybeVillagerHelpsHungry(world, player);
                }

                // mid-frequency random events
                if (randomTicker >= RANDOM_EVENT_INTERVAL) {
                    // During a grace night only hallucinations continue; outside it the full set
                    // of random events runs for each player in the world.
                    if(inGraceNight) {
                        DarknessEffects.hallucinationPulse(world, player); // hallucinations continue even in grace
                    } else {
                        DarknessEffects.randomDarkEvent(world, player);
                        DarknessEffects.hallucinationPulse(world, player);
                        DarknessEffects.maybePlaceSubliminalSign(world, player);
                        DarknessEffects.spawnExtraHostilesNight(world, player);
                        DarknessEffects.sabotageLightsAndDoors(world, player);
                        DarknessEffects.maybeLeaveBloodTrail(world, player);
                        DarknessEffects.maybeChestCreak(world, player);
                    }

                }

                // less-frequent lightning
                if (lightningTicker >= LIGHTNING_INTERVAL) {
                    if (!inGraceNight) DarknessEffects.periodicLightning(world, player);
                }
                if (daytimeTicker >= DAYTIME_EVENT_INTERVAL) {
                    // The daytime annoyance has no grace or night check here, so whether it
                    // applies is left to DarknessEffects.
                    DarknessEffects.periodicDaytimeAnnoyance(world, player);
                }
            }

            // mob block theft: every tick at night, outside the grace period
            if (isNight && !inGraceNight) {
                // Block theft runs once per world per tick, not per player, and only at night
                // after grace; the false argument is passed unchanged to DarknessEffects.
                DarknessEffects.mobBlockTheftTick(world, false);
            }
        }




        // Wrapping after the world loop rather than inside it keeps every world's trigger on the
        // same tick; testing with >= also recovers a counter that has passed its interval.
        if (hungerTicker >= HUNGER_INTERVAL) hungerTicker = 0;
        if (randomTicker  >= RANDOM_EVENT_INTERVAL) randomTicker  = 0;
        if (lightningTicker >= LIGHTNING_INTERVAL) lightningTicker = 0;
        if (daytimeTicker >= DAYTIME_EVENT_INTERVAL) daytimeTicker = 0;

    }

    private static boolean isNight(class_3218 w) {
        // Time of day is taken modulo 24000; e.g. a time of 37000 gives 13000 and counts as night,
        // and 23000 is still night while 23001 is not.
        long tod = w.method_8532() % 24000L;
        return tod >= 13000L && tod <= 23000L;
    }

    private static final int GRACE_DAYS = 2;
    /**
     * 2 days × 24000 ticks = 48000; the long literal makes the product a long.
     */
    private static final long GRACE_TICKS = GRACE_DAYS * 24000L;

}
