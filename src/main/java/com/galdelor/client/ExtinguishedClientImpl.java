/*
 * Runs the client side of a darkness-and-fear layer: it reacts to keys, commands, joins and server
 * payloads, keeps a set of static counters, and draws overlays from them. Each client tick,
 * onClientTick reads the config and updates dark exposure, blink dryness, breath hold, blackout,
 * jumpscare, static, subliminal and hallucination timers, and sends the server a payload when the
 * local state changes. Each HUD frame, onHudRender draws from those counters, and three
 * world-render callbacks draw the hallucination entities held in currentGhost, currentShadow and
 * currentWatcher. Server payloads write the injury, healing, bleed and poison fields through
 * client().execute, and the HUD passes them to ExtinguishedHudRenderer. While the config's
 * graceTicksRemaining is above zero, the tick handler returns early and most HUD effects are
 * skipped.
 */
package com.galdelor.client;

import com.galdelor.ExtinguishedMod;
import com.galdelor.ExtinguishedNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3929;
import net.minecraft.class_3966;
import net.minecraft.class_4208;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_898;
import net.minecraft.class_9015;
import net.minecraft.class_9779;

/**
 * Client entrypoint whose onInitializeClient wires every callback. All state lives in static
 * fields, so the static tick, HUD and render methods share the same counters without passing them
 * around.
 */
@Environment(EnvType.CLIENT)
class ExtinguishedClientImpl implements ClientModInitializer {
    // State & constants
    private static final Random CLIENT_RANDOM = new Random();
    /**
     * Light values below 8 count as dark. They raise darkExposure, start the low-light warning and
     * set the threshold shown in the warning banner text.
     */
    private static final int LIGHT_SAFE_THRESHOLD = 8;
    /**
     * At night computeEffectiveLight clamps light to this cap when no emitting block is nearby.
     * Because 7 is below LIGHT_SAFE_THRESHOLD, an unlit spot outdoors at night always counts as
     * dark.
     */
    private static final int NIGHT_SKY_CAP = 7; // outdoor light at night ~<= 7
    /**
     * Each dark tick adds 0.6 at night or 0.35 by day, and each lit tick subtracts 0.35 at night
     * or 0.7 by day, clamped to 0..100. Particles, sounds, static, subliminals and hallucinations
     * each switch on above their own cut-off. Starting from 0 in darkness at night, it passes 60
     * after 100 ticks.
     */
    private static float darkExposure = 0f; // 0..100
    /**
     * Eased a fraction of the way toward the target each tick; the HUD clamps it again to at most
     * 0.6 before drawing.
     */
    private static float vignetteAlpha = 0f; // 0..1
    /**
     * Rises only on ticks that have both field_1687 and field_1724. It paces the 40-tick sound
     * check and the 30-tick hallucination check, and sets the ring particle rotation.
     */
    private static int tickCounter = 0;

    /**
     * A ghost counts as free once its ticks reach 0; the field is not cleared then, so every check
     * tests ticks <= 0 rather than null.
     */
    private static Ghost currentGhost = null;
    private static Shadow currentShadow = null;
    /**
     * Set to 1200 ticks when a shadow spawns. It counts down before the grace gate, so it also
     * runs out during grace.
     */
    private static int shadowCooldown = 0;

    /**
     * Same lifetime rule as currentGhost: active while ticks > 0 and reused once it reaches 0.
     */
    private static SelfWatcher currentWatcher = null;
    /**
     * Set to 1600 ticks after a watcher is placed, or to 400 after the ground search finds no
     * spot. A roll is allowed only at 0.
     */
    private static int watcherCooldown = 0; // 0 = can roll
    /**
     * Zoom is polled with method_1434 and lasts while that reports true, unlike the other keys,
     * which are read with method_1436 once per tick.
     */
    private static class_304 zoomKey;

    /**
     * The bindings stay null until onInitializeClient registers them, which is why each use in the
     * tick handler null-checks them first.
     */
    private static class_304 blinkKey;
    private static class_304 breatheKey;
    private static class_304 statsKey;
    private static class_304 injuryKey;
    private static class_304 armyKey;
    private static class_304 growthKey;
    private static class_304 configKey;

    // Zoom state
    private static boolean zooming = false;
    /**
     * -1 means no saved FOV; the value is restored only when it is above 0.
     */
    private static int savedFov = -1;

    // Blink/Blackout client-side state
    @Environment(EnvType.CLIENT)
    private enum BlinkPhase { IDLE, CLOSING, HOLD, OPENING }
    /**
     * stepBlink moves the phase IDLE → CLOSING → HOLD → OPENING → IDLE. Any phase other than IDLE
     * stops dryness from growing.
     */
    private static BlinkPhase blinkPhase = BlinkPhase.IDLE;
    /**
     * Counts ticks inside the current phase and goes back to 0 at every phase change.
     */
    private static int blinkTick = 0;
    /**
     * These defaults are replaced by 3, 2 and 7 at every blink start. A blink therefore takes 12
     * stepBlink calls, counting the tick on which it starts.
     */
    private static int blinkCloseTicks = 8;
    private static int blinkHoldTicks = 2;
    private static int blinkOpenTicks = 10;
    /**
     * Rises by one on each IDLE tick with blinking enabled and resets to 0 when OPENING finishes.
     * Manual mode blacks out once it passes 300; automatic mode requests a blink at 276.
     */
    private static int drynessTicks = 0; // counts up while not blinking
    /**
     * Also the divisor for the HUD dryness fraction, so 150 ticks shows as 0.5.
     */
    private static final int DRYNESS_THRESHOLD = 300; // ~15s
    /**
     * Set to 12 after a normal blink, or to 6 when blackout is still above 0 after the blink. No
     * new blink can start until it reaches 0.
     */
    private static int blinkCooldownTicks = 0;
    /**
     * Each message picks one entry with an index drawn between 0 and length - 1.
     */
    private static final String[] SUBLIMINALS = new String[] {
            "don't turn around", "stay in the light", "they can see you", "blink", "run", "too dark", "behind you", "listen", "hush", "it waits"
    };
    /**
     * subCooldown starts at 120, so no message can show during the first 120 eligible ticks; grace
     * resets it to 120 on every grace tick for the same delay once grace ends.
     */
    private static String subMsg = null; private static int subTicks = 0; private static int subMaxTicks = 0; private static int subCooldown = 120;
    // Static noise state
    private static int staticTicks = 0; private static int staticMax = 0;
    // Jumpscare state
    private static int jsTicks = 0; private static int jsMax = 0; private static int jsCooldown = 0; private static float jsShakeAmp = 0f;
    // Breath state
    private static int breathHoldTicks = 0;
    /**
     * Manual mode turns suffocation on once the hold counter passes 600. Automatic mode inhales at
     * 552, so in that mode the counter never reaches the threshold.
     */
    private static final int BREATH_HOLD_THRESHOLD = 600; // 30s
    /**
     * Sent to the server only when it changes: true once the threshold passes, false on the next
     * inhale.
     */
    private static boolean suffocating = false;
    /**
     * Set to 1 on an inhale and back to 0 where the mouth puff is emitted; grace also clears it.
     */
    private static int breathPulseTicks = 0; // for breath particles when breathing
    // Blackout state (0..3): 0 clear, 1 dim, 2 near dark, 3 total
    private static final int BLACKOUT_STAGES = 3;
    /**
     * A missed manual blink sets it straight to 3, and each completed blink lowers it by 1, so
     * three blinks clear a full blackout.
     */
    private static int blackoutStage = 0;
    /**
     * Eased 12% of the gap per tick toward blackoutTargetAlpha. It is set to 0 when a blackout
     * starts, so the overlay fades in: with a target of 1 it reads 0.12, then 0.2256.
     */
    private static float blackoutAlphaN = 0f;
    // Low light warning state
    private static int lowLightWarnTicks = 0;
    /**
     * After a warning fires, the next one waits at least 140 ticks.
     */
    private static int lowLightWarnCooldown = 0;
    /**
     * Holds the previous tick's dark flag, so a warning fires only on the tick the player moves
     * from lit to dark.
     */
    private static boolean wasBelowLight = false;
    // Menu first-join delay
    private static int menuDelayTicks = 0; // countdown ticks to open initial menu
    /**
     * Counted down once per HUD render rather than once per tick, so 240 means 240 drawn frames.
     */
    private static int welcomeTicks = 0; // countdown ticks to show welcome note
    // Stats arm UI state
    private static boolean statsArmVisible = false;
    /**
     * Eased 18% per HUD frame toward 1 when visible and 0 when hidden; the arm is drawn while it
     * is above 0.01.
     */
    private static float statsArmAnim = 0f; // 0..1
    // Injury state mirrored from server via payload
    private static byte[] injuryLevels = new byte[] { 0,0,0,0,0 };
    private static boolean injuryDetailsVisible = false; // injury details inside the stats arm
    // Healing timers per part (>0 = healing)
    private static int[] healTimers = new int[] { 0,0,0,0,0 };
    // Bleed timer (server sync)
    private static int bleedTicks = 0;
    // Cordyceps poison growth state
    private static boolean poisonActive = false;
    /**
     * Copied from the server's poison payload and read through the package getters below.
     */
    private static float poisonValue = 0f;
    /**
     * Loads the config, then registers the HUD, tick and world-render callbacks, key bindings,
     * client commands, join handler, payload receivers and the ally inventory screen factory. The
     * three AFTER_ENTITIES callbacks run in registration order: ghost, shadow, then watcher.
     */
    @Override
    public void onInitializeClient() {
        // The result is discarded; the call is made before any callback reads the config.
        ExtinguishedClientConfig.get();
        // HUD overlay callback
        HudRenderCallback.EVENT.register((ctx, tick) -> onHudRender(ctx, tick));
        // Runs at the end of each client tick and drives all timed state below.
        ClientTickEvents.END_CLIENT_TICK.register(ExtinguishedClientImpl::onClientTick);
        // Register world renderer event to draw ghosts in 3D space
        WorldRenderEvents.AFTER_ENTITIES.register(context -> renderGhost(context.matrixStack(), context.consumers(), context.tickCounter().method_60637(true)));
        // Render shadow figure after ghosts
        WorldRenderEvents.AFTER_ENTITIES.register(context -> renderShadow(context.matrixStack(), context.consumers(), context.tickCounter().method_60637(true)));
        // Render self watcher (client-only player clone)
        WorldRenderEvents.AFTER_ENTITIES.register(context -> renderWatcher(context.matrixStack(), context.consumers(), context.tickCounter().method_60637(true)));

        // Register keybinding: press V to blink (default)
    blinkKey = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.extinguished.blink",
        86,
        "key.categories.extinguished"
    ));
    zoomKey = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.extinguished.zoom",
        67,
        "key.categories.extinguished"
    ));
    breatheKey = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.extinguished.breathe",
        66,
        "key.categories.extinguished"
    ));

        // Stats Arm toggle (default G)
        statsKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.extinguished.stats_arm",
            71,
            "key.categories.extinguished"
        ));

        // Injury details screen (default H)
        injuryKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.extinguished.injury_details",
            72,
            "key.categories.extinguished"
        ));

        // Army command screen key (default J)
        armyKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.extinguished.army",
            74,
            "key.categories.extinguished"
        ));

        // Growth status screen key (default K)
        growthKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.extinguished.growth",
            75,
            "key.categories.extinguished"
        ));

    // Settings screen key (default O)
    configKey = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.extinguished.settings",
        79,
        "key.categories.extinguished"
    ));

        // Client command to switch mode per-user
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Five subcommands: automatic and manual set automaticMode and chosen and then save;
            // choose and rules both open ModeSelectScreen; status only reports the mode.
            dispatcher.register(ClientCommandManager.literal("extmode")
                    .then(ClientCommandManager.literal("automatic").executes(ctx -> {
                        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
                        cfg.automaticMode = true;
                        cfg.chosen = true; // set when a mode is selected via command
                        // Persists the change; the chat feedback below is skipped when field_1724
                        // is null, but the mode is still saved.
                        cfg.save();
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_30163("Mode set to Automatic"), false);
                        // Returns 1, the Brigadier success count.
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("manual").executes(ctx -> {
                        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
                        cfg.automaticMode = false;
                        cfg.chosen = true; // set when a mode is selected via command
                        cfg.save();
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_30163("Mode set to Manual"), false);
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("choose").executes(ctx -> {
                        class_310 mc = class_310.method_1551();
                        // The screen opens in a task queued with execute, so mc.field_1755, used
                        // as the parent screen, is read when the task runs and not when the
                        // command runs.
                        mc.execute(() -> {
                            mc.method_1507(new com.galdelor.client.ModeSelectScreen(mc.field_1755));
                        });
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("status").executes(ctx -> {
                        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_30163("Current mode: " + (cfg.automaticMode?"Automatic":"Manual")), false);
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("rules").executes(ctx -> {
                        class_310 mc = class_310.method_1551();
                        mc.execute(() -> mc.method_1507(new com.galdelor.client.ModeSelectScreen(mc.field_1755)));
                        return 1;
                    }))
            );

            // Top-level quick alias: /rules opens the rules screen
            dispatcher.register(ClientCommandManager.literal("rules").executes(ctx -> {
                class_310 mc = class_310.method_1551();
                mc.execute(() -> mc.method_1507(new com.galdelor.client.ModeSelectScreen(mc.field_1755)));
                return 1;
            }));

            // Alias command: /extconfig opens the client settings screen
            dispatcher.register(ClientCommandManager.literal("extconfig").executes(ctx -> {
                class_310 mc = class_310.method_1551();
                mc.execute(() -> mc.method_1507(new com.galdelor.client.ClientSettingsScreen(mc.field_1755)));
                return 1;
            }));
        });

        // First join: ask for mode
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // graceTicksRemaining below 0 marks a config that has not started its grace period. It
            // is set once to 48000 here, and the tick handler counts it down to 0, after which
            // this check no longer resets it.
            ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
            if (cfg.enableJoinModePrompt) {
                // With 10, the mode screen opens on the tick the counter drops to 1, that is 9
                // ticks with a world and player after the join.
                menuDelayTicks = 10; // show shortly after
            }
            // Initialize first-join grace period (48000 ticks)
            if (cfg.graceTicksRemaining < 0) { cfg.graceTicksRemaining = 48000; cfg.save(); }
            // First-join welcome note if enabled and not shown yet
            if (!cfg.welcomeShown && cfg.enableWelcomeNote) {
                // welcomeShown is saved as true straight away, so the note appears at most once
                // for a given config even if the game closes mid-countdown.
                welcomeTicks = 240; // ~12s
                cfg.welcomeShown = true; cfg.save();
            }
        });

        // Injury sync receiver
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.InjurySyncPayload.ID, (payload, context) -> {
            // The payload is copied into a new array and the field is then swapped in one
            // assignment, so readers of getInjuryLevels see the old array or the new one, never a
            // half-filled one. The index order head, armL, armR, legL, legR matches healTimers.
            context.client().execute(() -> {
                byte[] arr = new byte[5];
                arr[0] = payload.head();
                arr[1] = payload.armL();
                arr[2] = payload.armR();
                arr[3] = payload.legL();
                arr[4] = payload.legR();
                injuryLevels = arr;
            });
        });

        // Healing timers receiver
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.HealingSyncPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Same index order as injuryLevels, also replaced as a whole new array.
                healTimers = new int[] { payload.head(), payload.armL(), payload.armR(), payload.legL(), payload.legR() };
            });
        });

        // Bleed sync
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.BleedSyncPayload.ID, (payload, context) -> {
            // Negative tick counts from the server are stored as 0.
            context.client().execute(() -> { bleedTicks = Math.max(0, payload.ticks()); });
        });

        // Poison growth sync
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.PoisonGrowthSyncPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The tick handler does not touch either value; only the HUD forwards them.
                poisonActive = payload.active();
                poisonValue = payload.value();
            });
        });

        // Ally open menu packet: opens Ally Command Menu if enabled
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.AllyOpenMenuPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // If the ally screen is disabled in the config, the payload is dropped without
                // effect.
                if (ExtinguishedClientConfig.get().enableAllyCommandScreen) {
                    mc.method_1507(new com.galdelor.client.AllyCommandScreen(mc.field_1755, payload.entity(), payload.follow()));
                }
            });
        });

        // Army open menu packet: opens Army Command screen if enabled
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.ArmyOpenMenuPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // Dropped when the army screen is disabled in the config.
                if (ExtinguishedClientConfig.get().enableArmyCommandScreen) {
                    mc.method_1507(new com.galdelor.client.ArmyCommandScreen(mc.field_1755));
                }
            });
        });

        // Army open menu with focus packet: opens Army Command screen and focuses a specific ally
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.ArmyOpenMenuFocusPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // Same as the plain open payload, but the screen is built with the focus UUID from
                // the payload.
                if (ExtinguishedClientConfig.get().enableArmyCommandScreen) {
                    mc.method_1507(new com.galdelor.client.ArmyCommandScreen(mc.field_1755, payload.focus()));
                }
            });
        });

        // Army snapshot -> update open ArmyCommandScreen if any
        ClientPlayNetworking.registerGlobalReceiver(ExtinguishedNetworking.ArmySnapshotPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                // A snapshot is applied only when an ArmyCommandScreen is the current screen;
                // otherwise it is discarded and not kept for later.
                if (mc.field_1755 instanceof com.galdelor.client.ArmyCommandScreen scr) {
                    scr.applySnapshot(payload.entries());
                }
            });
        });

        // Register Allied Inventory screen factory
        class_3929.method_17542(ExtinguishedMod.ALLY_INVENTORY_SCREEN, AllyInventoryScreen::new);
    }

    /**
     * Per-tick driver. Key and screen handling, the injury panel click, the delayed mode menu and
     * the shadow and jumpscare cooldowns run first, even during grace. After the grace gate it
     * updates, in order: exposure, the low-light warning, vignette, ambience, jumpscares,
     * footsteps, breathing, zoom, sounds, static, subliminals, hallucinations, blink and blackout,
     * and particles.
     */
    private static void onClientTick(class_310 client) {
        // Without a world and a player nothing runs, not even tickCounter.
        if (client.field_1687 == null || client.field_1724 == null) return;
    tickCounter++;
    ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();

        // With the stats arm disabled, the key forces it hidden instead of toggling it.
        if (statsKey != null && statsKey.method_1436()) {
            if (cfg.enableStatsArm) {
                statsArmVisible = !statsArmVisible;
            } else {
                statsArmVisible = false;
            }
        }

        // When injury details are disabled, the key only clears injuryDetailsVisible.
        if (injuryKey != null && injuryKey.method_1436()) {
            if (cfg.enableInjuryDetails) {
                client.method_1507(new InjuryStatusScreen(client.field_1755));
            } else {
                // Hide injury details
                injuryDetailsVisible = false;
            }
        }

        // Hotkey: open Army Command screen (focus the living entity under the crosshair if any)
        if (armyKey != null && armyKey.method_1436() && cfg.enableArmyCommandScreen) {
            // If an Army Command screen is already open, treat this key as a close toggle
            if (client.field_1755 instanceof com.galdelor.client.ArmyCommandScreen scr) {
                // Pressing the key while the army screen is open closes it, so the key acts as a
                // toggle.
                scr.method_25419();
            } else {
                UUID focus = null;
                // focus stays null, which gives the unfocused constructor, when the crosshair
                // target is not a class_3966 holding a class_1309, or when any step throws.
                try {
                    class_239 hit = client.field_1765;
                    if (hit instanceof class_3966 ehr) {
                        class_1297 ent = ehr.method_17782();
                        if (ent instanceof class_1309) {
                            focus = ent.method_5667();
                        }
                    }
                } catch (Throwable ignored) {}
                if (focus != null) client.method_1507(new com.galdelor.client.ArmyCommandScreen(client.field_1755, focus));
                else client.method_1507(new com.galdelor.client.ArmyCommandScreen(client.field_1755));
            }
        }

        // Hotkey: open Growth Status screen
        if (growthKey != null && growthKey.method_1436() && cfg.enableGrowthStatusScreen) {
            // Same toggle pattern as the army key: close if this screen is open, else open it with
            // the current screen as parent.
            if (client.field_1755 instanceof com.galdelor.client.GrowthStatusScreen gs) {
                gs.method_25419();
            } else {
                client.method_1507(new com.galdelor.client.GrowthStatusScreen(client.field_1755));
            }
        }

        // Hotkey: open settings screen
        if (configKey != null && configKey.method_1436()) {
            // No config flag gates this key, so settings stay reachable even with every feature
            // turned off.
            client.method_1507(new com.galdelor.client.ClientSettingsScreen(client.field_1755));
        }

        // When the injury panel is visible, a left-click inside it opens the injury screen on the stats tab
        try {
            // Checked only when no screen is open, so clicks inside menus are never read as panel
            // clicks.
            if (ExtinguishedHudRenderer.isInjuryPanelVisible() && client.field_1755 == null) {
                // Convert raw mouse coords to GUI-scaled coords
                double rawX = client.field_1729.method_1603();
                double rawY = client.field_1729.method_1604();
                int sw = client.method_22683().method_4486();
                int sh = client.method_22683().method_4502();
                int ww = client.method_22683().method_4480();
                int wh = client.method_22683().method_4507();
                // Raw window pixels are scaled to GUI units: raw x 960 in a 1920-wide window with
                // a scaled width of 480 gives 240. Math.max guards against a zero-size window.
                int mx = (int)(rawX * sw / Math.max(1, ww));
                int my = (int)(rawY * sh / Math.max(1, wh));
                int[] b = ExtinguishedHudRenderer.getInjuryPanelBounds();
                // Bounds are read as x, y, width, height; an array of any other length skips the
                // check.
                if (b.length == 4) {
                    // Edges are inclusive, so a pixel on the right or bottom border still counts
                    // as inside.
                    boolean inside = mx >= b[0] && my >= b[1] && mx <= b[0] + b[2] && my <= b[1] + b[3];
                    // Opening the screen makes field_1755 non-null, so holding the button does not
                    // reopen it on later ticks.
                    if (inside && client.field_1729.method_1608()) {
                        client.method_1507(new com.galdelor.client.InjuryStatusScreen(client.field_1755, com.galdelor.client.InjuryStatusScreen.Tab.STATS));
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Handle delayed initial menu open
        if (menuDelayTicks > 0) {
            menuDelayTicks--;
            // The screen opens at 1 rather than 0 because the decrement happens first, and a value
            // of 0 would fail the outer > 0 test on the next tick.
            if (menuDelayTicks == 1) { // open one tick before zero
                client.method_1507(new ModeSelectScreen(client.field_1755));
            }
        }

        // Both cooldowns count down before the grace gate, so they keep running during grace.
        if (shadowCooldown > 0) shadowCooldown--;
        if (jsCooldown > 0) jsCooldown--;

        // First-join grace gate: if active, skip dry-time, lighting, blackout, sounds, and all fears
        cfg = ExtinguishedClientConfig.get();
        // Counts grace down one tick at a time and saves every 200 ticks and at 0 rather than
        // every tick. From 48000, the first save comes at 47800, and the HUD shows 48000 / 20 =
        // 2400 seconds.
        if (cfg.graceTicksRemaining > 0) {
            cfg.graceTicksRemaining--;
            if ((cfg.graceTicksRemaining % 200) == 0 || cfg.graceTicksRemaining == 0) {
                cfg.save();
            }
            // Keep tracking darkExposure while the vignette stays off
            var gPos = client.field_1724.method_24515();
            // Exposure is still tracked during grace so it is current when grace ends, but the
            // vignette is held at 0.
            boolean gNight = isNight(client);
            int glight = computeEffectiveLight(client.field_1687, gPos, client.field_1724, gNight);
            if (glight < LIGHT_SAFE_THRESHOLD) darkExposure += gNight ? 0.6f : 0.35f; else darkExposure -= gNight ? 0.35f : 0.7f;
            darkExposure = class_3532.method_15363(darkExposure, 0, 100);
            vignetteAlpha = 0f;
            // Cancel any visual effects that could imply hostility
            subTicks = 0; subCooldown = 120; subMsg = null; staticTicks = 0; jsTicks = 0; blackoutStage = 0; blackoutAlphaN = 0f;
            drynessTicks = 0; blinkPhase = BlinkPhase.IDLE; blinkTick = 0; blinkCooldownTicks = 0;
            suffocating = false; breathPulseTicks = 0;
            lowLightWarnTicks = 0;
            // Everything below, including breathing, zoom and the other-player indicators, is
            // skipped during grace.
            return; // skip all timed effects
        }

        // Compute light and exposure
        class_2338 pos = client.field_1724.method_24515();
        // isNight is read once here for the light and exposure math; later sections call it again
        // within the same tick.
        boolean isNightNow = isNight(client);
    int light = computeEffectiveLight(client.field_1687, pos, client.field_1724, isNightNow);

    // With these rates, darkness at night takes about 167 ticks to go from 0 to 100, and daylight
    // takes about 143 ticks to go from 100 back to 0.
    if (light < LIGHT_SAFE_THRESHOLD) darkExposure += isNightNow ? 0.6f : 0.35f; else darkExposure -= isNightNow ? 0.35f : 0.7f;
        darkExposure = class_3532.method_15363(darkExposure, 0, 100);

    // Low-light warning trigger + cadence
    boolean below = (light < LIGHT_SAFE_THRESHOLD);
    // If the cooldown is still running when the player moves into the dark, that transition is
    // used up without a warning: wasBelowLight is set anyway, so the next warning needs a new
    // lit-to-dark move.
    if (below && !wasBelowLight) {
        // The banner lasts 80 ticks, and the 140-tick cooldown starts on the same tick as the
        // sound.
        if (lowLightWarnCooldown <= 0) { lowLightWarnTicks = 80; lowLightWarnCooldown = 140; client.field_1724.method_5783(class_3417.field_14564.comp_349(), 1.0f, 1.0f); }
    }
    wasBelowLight = below;
    if (lowLightWarnTicks > 0) lowLightWarnTicks--;
    if (lowLightWarnCooldown > 0) lowLightWarnCooldown--;

        // Vignette
        float targetAlpha = (darkExposure / 100f) * 0.6f;
        // The target is exposure / 100 × 0.6, halved by day: exposure 50 gives 0.3 at night and
        // 0.15 by day, and an active ghost adds 0.06 with a cap of 0.6.
        if (!isNight(client)) targetAlpha *= 0.5f;
        // Presence-based vignette boost: if a ghost is currently active, boost darkness
        if (currentGhost != null && currentGhost.ticks > 0) {
            targetAlpha = Math.min(0.6f, targetAlpha + 0.06f);
        }
        // Moves 12% of the remaining gap each tick: from 0 toward 0.3 it reaches 0.036 after one
        // tick.
        vignetteAlpha += (targetAlpha - vignetteAlpha) * 0.12f; // smooth

        // World ambience by darkness (scarier)
        class_5819 r = client.field_1687.method_8409();
        // Specks need exposure above 15 and a 1-in-5 roll per tick. Above 60, three are placed
        // instead of one, within ±1.1 blocks sideways and 0.2 to 1.8 blocks above the player's
        // feet.
        if (cfg.enableAmbientParticles && darkExposure > 15f && r.method_43048(5) == 0) {
            int attempts = darkExposure > 60f ? 3 : 1;
            for (int i = 0; i < attempts; i++) {
                double ox = (r.method_43058() - 0.5) * 2.2;
                double oy = (r.method_43058()) * 1.6;
                double oz = (r.method_43058() - 0.5) * 2.2;
                // Subtle ambient specks
                client.field_1687.method_8406(r.method_43056() ? class_2398.field_22247 : class_2398.field_22246,
                        client.field_1724.method_23317() + ox, client.field_1724.method_23318() + 0.2 + oy, client.field_1724.method_23321() + oz,
                        0.0, 0.003, 0.0);
            }
        }
        if (cfg.enableJumpscares) {
            // Rare jumpscare trigger based on darkness or night.
            if (jsTicks <= 0 && jsCooldown <= 0) {
                    // The roll is 1 in 380 per tick when exposure is above 65; otherwise it is 1
                    // in 700, and only at night. No new scare starts while one is running or the
                    // 12-second cooldown is active.
                    boolean highExposure = darkExposure > 65f;
                    boolean night = isNight(client);
                    if ((highExposure || night) && client.field_1687.method_8409().method_43048(highExposure ? 380 : 700) == 0) {
                        triggerJumpscare(client);
                    }
            }
        }
        // Camera shake during jumpscare
        if (jsTicks > 0 && cfg.enableCameraShake) {
            Random rr = new Random();
            // Shake fades linearly with the remaining ticks: with jsMax 20 and jsTicks 10, amp is
            // 3.25, giving yaw jitter within ±1.625° and pitch jitter within ±0.975°.
            float decay = (float) jsTicks / Math.max(1, jsMax);
            float amp = jsShakeAmp * decay;
            float yawJ = (rr.nextFloat() - 0.5f) * amp;
            float pitchJ = (rr.nextFloat() - 0.5f) * (amp * 0.6f);
            client.field_1724.method_36456(client.field_1724.method_36454() + yawJ);
            // Pitch is clamped to ±89 so the jitter cannot flip the view past straight up or down.
            client.field_1724.method_36457(class_3532.method_15363(client.field_1724.method_36455() + pitchJ, -89f, 89f));
        }
        // Counts down whether or not shake is enabled, because the HUD flash reads the same
        // counter.
        if (jsTicks > 0) jsTicks--;
        // Phantom footsteps (pure sound; no fear). Very rare, only at night in darkness.
        if (cfg.enablePhantomFootsteps && isNight(client) && darkExposure > 60f && r.method_43048(120) == 0) {
            // Play a step sound roughly behind the player by projecting a small offset
            class_243 back = client.field_1724.method_5828(1.0f).method_1021(-1.0).method_1029();
            // The look vector is reversed and normalized, and then scaled by 3, so the step plays
            // 3 blocks behind the player. The roll is 1 in 120 per tick, at night only, with
            // exposure above 60.
            class_243 footPos = client.field_1724.method_19538().method_1019(back.method_1021(3.0));
            client.field_1687.method_43128(client.field_1724, footPos.field_1352, footPos.field_1351, footPos.field_1350,
                    class_3417.field_14921, class_3419.field_15256, 0.6f, 0.9f + r.method_43057() * 0.2f);
        }

        // Breathing mechanic:
        // - Press the breathe key to inhale; this also clears suffocation if active.
        // - Without breathing, the hold counter grows until suffocation sets in (~30s).
        boolean auto = ExtinguishedClientConfig.get().automaticMode;
        boolean keyPressed = (breatheKey != null && breatheKey.method_1436());
        // In Automatic, auto-inhale shortly before the threshold
        boolean autoBreathe = auto && breathHoldTicks >= (BREATH_HOLD_THRESHOLD - 48);
        // In automatic mode the key is ignored and the inhale comes from the hold counter alone;
        // in manual mode only the key resets it.
        boolean breathePressed = (!auto && keyPressed) || autoBreathe;
        if (breathePressed) {
            breathHoldTicks = 0;
            // The server hears about recovery only when method_1562 is non-null; the local flag is
            // cleared in either case.
            if (suffocating) {
                suffocating = false;
                if (client.method_1562() != null) {
                    ClientPlayNetworking.send(new ExtinguishedNetworking.BreathStatePayload(false));
                }
            }
            // Trigger simple breath puff particles
            if (breathPulseTicks <= 0) breathPulseTicks = 1;
        } else {
            // Increase hold time while not breathing
            breathHoldTicks++;
        }
        // When threshold is passed, mark suffocating and tell the server
        if (!suffocating && breathHoldTicks > BREATH_HOLD_THRESHOLD) {
            // Manual mode reaches this at breathHoldTicks 601, that is 601 ticks with no inhale.
            suffocating = true;
            if (client.method_1562() != null) {
                ClientPlayNetworking.send(new ExtinguishedNetworking.BreathStatePayload(true));
            }
        }

        // Apply/remove zoom
        if (cfg.enableZoom) {
            // On the first held tick the current FOV value is saved; on every held tick FOV is
            // forced to 30; on release the saved value goes back. For example 70 becomes 30, then
            // 70 again.
            boolean pressed = zoomKey != null && zoomKey.method_1434();
            if (pressed && !zooming) {
                savedFov = client.field_1690.method_41808().method_41753();
                zooming = true;
            } else if (!pressed && zooming) {
                if (savedFov > 0) client.field_1690.method_41808().method_41748(savedFov);
                savedFov = -1;
                zooming = false;
            }
            if (zooming) {
                // Hold FOV at 30 while zooming
                client.field_1690.method_41808().method_41748(30);
            }
        } else if (zooming) {
            // Turning zoom off in the config while zoomed restores the saved FOV immediately,
            // instead of leaving the view stuck at 30.
            if (savedFov > 0) client.field_1690.method_41808().method_41748(savedFov);
            savedFov = -1;
            zooming = false;
        }

        // Ambient sounds based on darkness (client-only)
        if (cfg.enableAmbientSounds && tickCounter % 40 == 0) { // every ~2s
            // Runs every 40 ticks, and volume scales with exposure: at 80, vol is 0.8, so the
            // creak plays at 0.48.
            float vol = class_3532.method_15363(darkExposure / 100f, 0f, 1f);
            // Ambient creaks/groans
            if (darkExposure > 75f && r.method_43048(3) == 0) {
                // Above 75 the 1-in-3 creak is tried first; if that roll fails, the else branch
                // can still play the groan, because any value above 75 is also above 40.
                client.field_1724.method_5783(class_3417.field_38068, 0.6f * vol, 0.9f + r.method_43057() * 0.2f);
            } else if (darkExposure > 40f && r.method_43048(4) == 0) {
                client.field_1724.method_5783(class_3417.field_14813, 0.5f * vol, 0.8f + r.method_43057() * 0.4f);
            }
            // Additional sound cues behind the player at night or in deep darkness
            if (isNight(client) || darkExposure > 60f) {
                if (r.method_43048(4) == 0) {
                    class_243 back = client.field_1724.method_5828(1.0f).method_1021(-1.0).method_1029();
                    // Cue positions fall 4 to 6 blocks behind the player along the reversed look
                    // vector, and one of four sounds is picked at random.
                    class_243 pos2 = client.field_1724.method_19538().method_1019(back.method_1021(4.0 + r.method_43058()*2.0));
                    int pick = r.method_43048(4);
                    switch (pick) {
                        case 0 -> client.field_1687.method_43128(client.field_1724, pos2.field_1352, pos2.field_1351, pos2.field_1350,
                                class_3417.field_14564.comp_349(), class_3419.field_15256, 0.7f * vol, 0.8f + r.method_43057()*0.4f);
                        case 1 -> client.field_1687.method_43128(client.field_1724, pos2.field_1352, pos2.field_1351, pos2.field_1350,
                                class_3417.field_14541, class_3419.field_15256, 0.8f * vol, 0.8f + r.method_43057()*0.4f);
                        case 2 -> client.field_1687.method_43128(client.field_1724, pos2.field_1352, pos2.field_1351, pos2.field_1350,
                                class_3417.field_24063, class_3419.field_15256, 0.6f * vol, 0.8f + r.method_43057()*0.4f);
                        default -> client.field_1687.method_43128(client.field_1724, pos2.field_1352, pos2.field_1351, pos2.field_1350,
                                class_3417.field_15041, class_3419.field_15256, 0.5f * vol, 0.8f + r.method_43057()*0.4f);
                    }
                }
            }
        }

        // Static noise trigger (rare, only in deep darkness)
        if (ExtinguishedClientConfig.get().enableStatic && staticTicks <= 0 && darkExposure > 70f) {
            // Needs no static already running, exposure above 70 and a 1-in-90 roll per tick. It
            // lasts 8 to 13 units, and the HUD counts them down once per frame.
            if (r.method_43048(90) == 0) { // ~once per 4.5s on average
                staticMax = 8 + r.method_43048(6); // 0.4s to 0.65s
                staticTicks = staticMax;
            }
        }

        // Subliminal messages (rare, more likely at night/dark)
        if (subCooldown > 0) subCooldown--;
        if (subTicks > 0) subTicks--;
        // When allowed, each tick has a 1-in-6 chance once both the display and the cooldown have
        // run out.
        if (ExtinguishedClientConfig.get().enableSubliminals && subTicks <= 0 && subCooldown <= 0) {
            float expo = darkExposure / 100f;
            boolean allow = expo > 0.25f || isNight(client);
            if (allow) {
                // small chance per interval when allowed
                if (r.method_43048(6) == 0) {
                    int idx = r.method_39332(0, SUBLIMINALS.length - 1);
                    subMsg = SUBLIMINALS[idx];
                    // A message lasts 14 to 19 ticks.
                    subMaxTicks = 14 + r.method_43048(6); // 0.7s-0.95s
                    subTicks = subMaxTicks;
                    // reset cooldown with scaling: shorter if dark
                    int base = r.method_39332(160, 360); // 8-18s
                    // The cooldown is a random 160 to 360 ticks minus up to 80 scaled by exposure,
                    // with a floor of 80: exposure 0.9 on a base of 160 gives 88.
                    subCooldown = Math.max(80, base - (int)(expo*80));
                }
            }
        }

        // Peripheral animal hallucinations at night in darkness
        if (ExtinguishedClientConfig.get().enableHallucinations && tickCounter % 30 == 0 && isNight(client) && darkExposure > 25f) {
            // Checked every 30 ticks at night with exposure above 25, and only when no ghost is
            // active. It picks the nearest animal more than 50° from the view direction, between 2
            // and 22 blocks away.
            if (currentGhost == null || currentGhost.ticks <= 0) {
                class_1309 target = findPeripheralAnimal(client, 22.0);
                if (target != null) {
                    currentGhost = Ghost.from(target, 40); // 2 seconds
                    // Notify the server of the hallucination
                    if (client.method_1562() != null) {
                        ClientPlayNetworking.send(new ExtinguishedNetworking.HalluPayload());
                    }
                    // Small local fear presentation
                    darkExposure = Math.min(100f, darkExposure + 2f);
                }
            }
        }
        // A ghost lasts 40 ticks unless hallucinations are turned off, which drops it at once on
        // the line below.
        if (currentGhost != null && currentGhost.ticks > 0) currentGhost.ticks--;

    // Drop all hallucinations when disabled
    if (!ExtinguishedClientConfig.get().enableHallucinations) { currentGhost = null; currentShadow = null; currentWatcher = null; }
    // The watcher cooldown counts down even while hallucinations are disabled.
    if (watcherCooldown > 0) watcherCooldown--;
    // Self-watcher: rare player clone at night or in deep darkness
    if (ExtinguishedClientConfig.get().enableHallucinations && (currentWatcher == null || currentWatcher.ticks <= 0) && watcherCooldown <= 0) {
        // Only at night or when darkExposure is high
        boolean allow = (isNight(client) || darkExposure > 60f);
        // A 1-in-1100 roll per tick, at night or with exposure above 60, and only when no watcher
        // is active.
        if (allow && client.field_1687.method_8409().method_43048(1100) == 0) { // very rare
            // Place away from the player, straight along the yaw or slightly off it
            double baseYawRad = Math.toRadians(client.field_1724.method_36454());
            // The direction offset is 0° half the time, otherwise +20° or -20° with a quarter
            // chance each.
            double offsetDeg = client.field_1687.method_8409().method_43056() ? 0 : (client.field_1687.method_8409().method_43056() ? 20 : -20);
            double ang = baseYawRad + Math.toRadians(offsetDeg);
            double dist = 18 + client.field_1687.method_8409().method_43048(13); // 18..30 blocks
            // Sine and cosine of the yaw set the point: with yaw 0 and dist 20, tx stays at the
            // player's x and tz lies 20 blocks toward +z.
            double tx = client.field_1724.method_23317() - Math.sin(ang) * dist;
            double tz = client.field_1724.method_23321() + Math.cos(ang) * dist;
            // Find ground Y by scanning up/down a few blocks
            int py = class_3532.method_15357(client.field_1724.method_23318());
            class_2338 base = new class_2338(class_3532.method_15357(tx), py, class_3532.method_15357(tz));
            class_2338 found = null;
            // Scans from 8 blocks above down to 8 below and stops at the first block that passes
            // method_26225 with a block above it passing method_22347; the spot above it becomes
            // the standing position.
            for (int dy = 8; dy >= -8; dy--) {
                class_2338 p = base.method_10069(0, dy, 0);
                if (client.field_1687.method_8320(p).method_26225() && client.field_1687.method_22347(p.method_10084())) { found = p.method_10084(); break; }
            }
            if (found != null) {
                // The clone is built from field_1724's method_7334 value and is stored only in
                // currentWatcher for drawing and timing.
                var clone = new class_745(client.field_1687, client.field_1724.method_7334());
                clone.method_30634(found.method_10263() + 0.5, found.method_10264(), found.method_10260() + 0.5);
                // Face toward player
                float yawToPlayer = (float) (Math.toDegrees(Math.atan2(client.field_1724.method_23321() - clone.method_23321(), client.field_1724.method_23317() - clone.method_23317())) - 90.0);
                clone.method_36456(yawToPlayer);
                clone.method_5847(yawToPlayer);
                clone.method_36457(0f);
                clone.method_5803(true);
                clone.method_18799(class_243.field_1353);
                // The watcher lasts 200 to 319 ticks, so ticking out fully takes 10 to 16 seconds.
                currentWatcher = new SelfWatcher(clone, 200 + client.field_1687.method_8409().method_43048(120)); // 10-16s
                watcherCooldown = 20 * 80; // ~80s cooldown
            } else {
                // When no ground spot is found within ±8 blocks, the next roll waits 400 ticks
                // instead of the full 1600.
                watcherCooldown = 20 * 20; // short retry later
            }
        }
    }
    // Tick watcher; vanish quickly if player looks fully at it (FOV check) or it gets too close (< 8m)
    if (currentWatcher != null && currentWatcher.ticks > 0) {
        var eye = client.field_1724.method_5836(1.0f);
        var look = client.field_1724.method_5828(1.0f).method_1029();
        // Distance and angle are measured from the player's eye to a point 1.6 above the clone's
        // feet.
        var to = new class_243(currentWatcher.entity.method_23317(), currentWatcher.entity.method_23318() + 1.6, currentWatcher.entity.method_23321()).method_1020(eye);
        double dist = to.method_1033();
        // Closer than 8 blocks, the watcher vanishes that tick. Within 12° of the view it loses 3
        // ticks per tick, so 200 ticks last about 67 when stared at; otherwise it loses 1.
        if (dist < 8.0) { currentWatcher.ticks = 0; } else {
            var dir = to.method_1029();
            double dot = look.method_1026(dir);
            double angleDeg = Math.toDegrees(Math.acos(class_3532.method_15350(dot, -1.0, 1.0)));
            if (angleDeg < 12.0) {
                currentWatcher.ticks -= 3; // remove quickly when fully watched
            } else {
                currentWatcher.ticks--;
            }
            // Keep watcher facing the player as it 'observes' you
            float yawToPlayer = (float) (Math.toDegrees(Math.atan2(client.field_1724.method_23321() - currentWatcher.entity.method_23321(), client.field_1724.method_23317() - currentWatcher.entity.method_23317())) - 90.0);
            currentWatcher.entity.method_36456(yawToPlayer);
            currentWatcher.entity.method_5847(yawToPlayer);
        }
    }
    // Shadow figure hallucination (night-only, very rare)
    if (ExtinguishedClientConfig.get().enableHallucinations && isNight(client) && darkExposure > 55f && shadowCooldown <= 0 && (currentShadow == null || currentShadow.ticks <= 0)) {
            // Needs night, exposure above 55, no cooldown and no active shadow, and then a
            // 1-in-900 roll per tick.
            if (client.field_1687.method_8409().method_43048(900) == 0) { // rare
                class_1297 shadowEnt = class_1299.field_6091.method_5883(client.field_1687);
                if (shadowEnt != null) {
                    double baseYaw = Math.toRadians(client.field_1724.method_36454());
                    double side = client.field_1687.method_8409().method_43056() ? 1 : -1;
                    // The angle is the yaw plus 90° plus or minus 20° to 39°: yaw 0, side +1 and
                    // an extra 30 give 120°, which places the figure off to one side.
                    double ang = baseYaw + Math.toRadians(90.0 + side * (20 + client.field_1687.method_8409().method_43048(20)));
                    double dist = 12 + client.field_1687.method_8409().method_43048(7); // 12..18 blocks
                    double sx = client.field_1724.method_23317() - Math.sin(ang) * dist;
                    double sz = client.field_1724.method_23321() + Math.cos(ang) * dist;
                    double sy = client.field_1724.method_23318();
                    // snap to ground: find block under
                    class_2338 bp = new class_2338((int) Math.floor(sx), (int) Math.floor(sy), (int) Math.floor(sz));
                    // search downward to find standable
                    for (int dy = 6; dy >= -6; dy--) {
                        class_2338 p = bp.method_10069(0, dy, 0);
                        if (client.field_1687.method_8320(p).method_26225() && client.field_1687.method_22347(p.method_10084())) {
                            bp = p.method_10084(); break;
                        }
                    }
                    shadowEnt.method_30634(bp.method_10263() + 0.5, bp.method_10264(), bp.method_10260() + 0.5);
                    shadowEnt.method_36456((float) (Math.toDegrees(Math.atan2(client.field_1724.method_23321() - shadowEnt.method_23321(), client.field_1724.method_23317() - shadowEnt.method_23317())) - 90.0));
                    shadowEnt.method_36457(0f);
                    shadowEnt.method_5803(true);
                    // The shadow lasts 60 to 99 ticks, with a 1200-tick cooldown starting at
                    // spawn.
                    currentShadow = new Shadow(shadowEnt, 60 + client.field_1687.method_8409().method_43048(40)); // 3-5s
                    shadowCooldown = 20 * 60; // 60s cooldown
                }
            }
        }
        if (currentShadow != null && currentShadow.ticks > 0) {
            // Despawn immediately if too close or the player looks at it (aim check, ~25 degree cone)
            var eye = client.field_1724.method_5836(1.0f);
            var look = client.field_1724.method_5828(1.0f).method_1029();
            var to = new class_243(currentShadow.entity.method_23317(), currentShadow.entity.method_23318() + 1.0, currentShadow.entity.method_23321()).method_1020(eye);
            double dist = to.method_1033();
            // The shadow is stricter than the watcher: closer than 2 blocks or within a 25° view
            // cone to a point 1 block above its feet, it vanishes at once.
            if (dist < 2.0) { currentShadow.ticks = 0; } else {
                var dir = to.method_1029();
                double dot = look.method_1026(dir);
                double angleDeg = Math.toDegrees(Math.acos(class_3532.method_15350(dot, -1.0, 1.0)));
                if (angleDeg < 25.0) currentShadow.ticks = 0; else currentShadow.ticks--;
            }
        }

        // Blink/Blackout system
        if (ExtinguishedClientConfig.get().enableBlinkAndBlackout) {
            // Manual vs automatic control
            boolean blinkPressed = !ExtinguishedClientConfig.get().automaticMode && blinkKey != null && blinkKey.method_1436();
            // Automatic: request a blink only very close to threshold (and only when fully idle)
            if (ExtinguishedClientConfig.get().automaticMode) {
                // Automatic mode asks for a blink once dryness reaches 276, so it acts before the
                // 300 threshold, and only when idle with no cooldown.
                if (blinkPhase == BlinkPhase.IDLE && blinkCooldownTicks <= 0 && drynessTicks >= (DRYNESS_THRESHOLD - 24)) {
                    blinkPressed = true;
                }
            }
            // A start in either mode sets the short durations and tells the server; stepBlink then
            // runs on this same tick.
            if (blinkPressed && blinkPhase == BlinkPhase.IDLE && blinkCooldownTicks <= 0) {
                blinkPhase = BlinkPhase.CLOSING; blinkTick = 0;
                blinkCloseTicks = 3; blinkHoldTicks = 2; blinkOpenTicks = 7;
                if (client.method_1562() != null) {
                    ClientPlayNetworking.send(new ExtinguishedNetworking.BlinkStartPayload());
                }
            }
            // Dryness grows only while idle; stepBlink resets it to 0 when the eyes finish
            // opening.
            if (blinkPhase != BlinkPhase.IDLE) stepBlink(); else {
                drynessTicks++;
                // Manual mode: blackout when dryness passes the threshold without blinking
                if (!ExtinguishedClientConfig.get().automaticMode && drynessTicks > DRYNESS_THRESHOLD && blackoutStage == 0) {
                    blackoutStage = BLACKOUT_STAGES; // darkest on first missed blink
                    blackoutAlphaN = 0f;
                    if (client.method_1562() != null) {
                        ClientPlayNetworking.send(new ExtinguishedNetworking.BlackoutPayload());
                    }
                }
            }
            // Counts down after the start check, so a cooldown set inside stepBlink this tick
            // already loses one tick here.
            if (blinkCooldownTicks > 0) blinkCooldownTicks--;
            // Smooth blackout towards target
            float targetB = blackoutTargetAlpha();
            blackoutAlphaN += (targetB - blackoutAlphaN) * 0.12f;
            // The clamp keeps the eased value within 0..1 for the HUD's 0–255 alpha conversion.
            blackoutAlphaN = class_3532.method_15363(blackoutAlphaN, 0f, 1f);
        } else {
            // Reset blink/blackout when disabled
            blinkPhase = BlinkPhase.IDLE;
            blinkTick = 0;
            drynessTicks = 0;
            blackoutStage = 0;
            blackoutAlphaN = 0f;
            blinkCooldownTicks = 0;
        }

        // Other players' subtle indicators near their position (client-side flare)
        if (client.field_1687 != null && client.field_1724 != null && ExtinguishedClientConfig.get().enableOtherPlayerIndicators) {
            // Walks every entry in method_18456 except the local player and draws a ring over
            // anyone who has either of two status effects.
            for (class_742 p : client.field_1687.method_18456()) {
                if (p == client.field_1724) continue;
                // Position slightly above head, tiny ring flair
                double yEye = p.method_23318() + p.method_5751();
                // Soft, thin ring for one status effect
                if (p.method_6059(class_1294.field_5919)) {
                    // The first effect gets a wide ring (radius 0.7, 12 points) that turns slowly
                    // (speed 0.4); the second a tighter ring (radius 0.6, 14 points) at speed 1.6
                    // with more drift.
                    spawnRingParticles(client, p.method_23317(), yEye + 0.10, p.method_23321(), 0.7, 12, 0.02, class_2398.field_11251, tickCounter, 0.4f);
                }
                // Tighter, faster ring for another status effect
                if (p.method_6059(class_1294.field_5912)) {
                    spawnRingParticles(client, p.method_23317(), yEye + 0.05, p.method_23321(), 0.6, 14, 0.035, class_2398.field_11207, tickCounter, 1.6f);
                }
            }
            // Local breath puff when toggled on breathing
            if (cfg.enableBreathParticles && breathPulseTicks > 0) {
                // The puff starts 0.22 below eye height and 0.35 blocks forward along the view,
                // and its 8 to 10 particles drift mostly forward with a slight rise.
                var look = client.field_1724.method_5828(1.0f).method_1029();
                // Emit from mouth: eye position minus ~0.22 down and forward 0.35
                var mouth = client.field_1724.method_19538()
                        .method_1031(0.0, client.field_1724.method_5751() - 0.22, 0.0)
                        .method_1019(look.method_1021(0.35));
                var rr = client.field_1687.method_8409();
                int count = 8 + rr.method_43048(3); // 8..10
                for (int i = 0; i < count; i++) {
                    // Forward speed per particle is 0.014 to 0.024, and the vertical part uses 60%
                    // of it plus 0.004 upward.
                    double base = 0.014 + rr.method_43058() * 0.010; // 0.014..0.024
                    double vx = look.field_1352 * base + (rr.method_43058() - 0.5) * 0.004;
                    double vy = look.field_1351 * (base * 0.6) + 0.004 + (rr.method_43058() - 0.5) * 0.002;
                    double vz = look.field_1350 * base + (rr.method_43058() - 0.5) * 0.004;
                    double mx = (rr.method_43058() - 0.5) * 0.020;
                    double my = (rr.method_43058() - 0.5) * 0.010;
                    double mz = (rr.method_43058() - 0.5) * 0.020;
                    client.field_1687.method_8406(class_2398.field_11251,
                        mouth.field_1352 + mx, mouth.field_1351 + my, mouth.field_1350 + mz,
                        vx, vy, vz);
                }
                // One puff is emitted per inhale, because the pulse is consumed here.
                breathPulseTicks = 0;
            }
        }
    }

    /**
     * Places count particles evenly on a horizontal circle: 12 points are 30° apart. The start
     * angle is time mod 360 scaled to a full turn, so a ring fed tickCounter rotates once every
     * 360 ticks. Each particle moves along the circle's tangent at 0.003 × speed, plus random
     * drift, with a quarter of that drift applied vertically.
     */
    private static void spawnRingParticles(class_310 client, double x, double y, double z, double radius, int count, double drift, class_2394 type, int time, float speed) {
        if (client.field_1687 == null) return;
        var r = client.field_1687.method_8409();
        float t = (time % 360) / 360f; double angleBase = t * Math.PI * 2;
        for (int i = 0; i < count; i++) {
            double a = angleBase + (i / (double) count) * Math.PI * 2;
            double px = x + Math.cos(a) * radius;
            double pz = z + Math.sin(a) * radius;
            // (-sin, cos) is the tangent of (cos, sin), so the motion runs around the ring rather
            // than outward.
            double vx = -Math.sin(a) * 0.003 * speed + (r.method_43058() - 0.5) * drift;
            double vy = (r.method_43058() - 0.5) * drift * 0.25;
            double vz = Math.cos(a) * 0.003 * speed + (r.method_43058() - 0.5) * drift;
            client.field_1687.method_8406(type, px, y, pz, vx, vy, vz);
        }
    }

    /**
     * Draws the HUD layers in a fixed order, each later layer over the earlier ones: vignette,
     * welcome note, eyelids, blackout, low-light banner, death marker, subliminal, static,
     * jumpscare flash, buddy bar, death map, stats arm, ally health, army and poison overlays.
     * Grace hides most layers, but the welcome note, stats arm and last three overlays still draw,
     * and the vignette alpha is held at 0 by the tick.
     */
    private static void onHudRender(class_332 ctx, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        var w = mc.method_22683();
        int width = w.method_4486();
        int height = w.method_4502();
        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
        boolean graceActive = cfg.graceTicksRemaining > 0;
        // graceSeconds is passed to the stats arm only during grace, and -1 otherwise.
        int graceSeconds = Math.max(0, ExtinguishedClientConfig.get().graceTicksRemaining / 20);

        // Vignette
        if (cfg.enableVignette) {
            float alpha = class_3532.method_15363(vignetteAlpha, 0f, 0.6f);
            // The colour is black with only the alpha set: the 0.6 cap gives 153 of 255.
            int alphaInt = (int)(alpha * 255f) & 0xFF;
            int color = (alphaInt << 24);
            ctx.method_25294(0, 0, width, height, color);
        }

        // New-player welcome note (HUD, centered near the top third)
        if (cfg.enableWelcomeNote && welcomeTicks > 0) {
            // The panel is at most 260 by 120, shrunk to 90% of the width and 60% of the height on
            // small screens, and centred on the top third, never closer than 14 pixels to the top.
            int pw = Math.min(260, (int) (width * 0.9));
            int ph = Math.min(120, (int) (height * 0.6));
            int px = (width - pw) / 2;
            int py = Math.max(14, height / 3 - ph / 2);
            int bgCol = 0xE0F2E0C2; int edge = 0xFF805A2B;
            ctx.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, edge);
            ctx.method_25294(px, py, px + pw, py + ph, bgCol);
            String t = "Welcome to Extinguished";
            ctx.method_51433(mc.field_1772, t, px + 8, py + 6, 0xFF2B2B2B, false);
            // Each line advances by the font height plus 2 pixels.
            int y0 = py + 22; int lh = mc.field_1772.field_2000 + 2;
            String[] lines = new String[]{
                "Stay in the light. Blink wisely.",
                "Manual mode: V blink, B breathe.",
                "Villages calm you; nights are harsh.",
                "Even the dead may steal your blocks."
            };
            for (String s : lines) { ctx.method_51433(mc.field_1772, s, px + 8, y0, 0xFF1F1F1F, false); y0 += lh; }
            String hint = "Press Esc to continue";
            // The hint is right-aligned to the panel's bottom-right corner, 8 pixels in.
            int tw = mc.field_1772.method_1727(hint);
            ctx.method_51433(mc.field_1772, hint, px + pw - tw - 8, py + ph - lh, 0x99333333, false);
            // Countdown so it will expire even if left open
            welcomeTicks--;
        }
        // Blink overlay (eyes)
        if (!graceActive && cfg.enableBlinkAndBlackout) renderBlinkOverlay(ctx, width, height);
        // Blackout overlay only when eyes are open
        if (!graceActive && cfg.enableBlinkAndBlackout && blackoutStage > 0 && currentBlinkProgress() <= 0.0f) {
            // The blackout is drawn only while the eyes are fully open, so it never stacks with
            // the eyelids; blackoutAlphaN 1 becomes alpha 255.
            int bAlpha = (int)(class_3532.method_15363(blackoutAlphaN, 0f, 1f) * 255f) & 0xFF;
            ctx.method_25294(0, 0, width, height, (bAlpha << 24));
        }

        // The fractions go to the stats arm: 150 dry ticks gives 0.5, and 300 or more gives 1.
        float drynessFrac = class_3532.method_15363(drynessTicks / (float)DRYNESS_THRESHOLD, 0f, 1f);
        float breathFrac = class_3532.method_15363(breathHoldTicks / (float)BREATH_HOLD_THRESHOLD, 0f, 1f);
        int lightVal = 0; boolean nightNow = isNight(mc);
        if (mc.field_1687 != null && mc.field_1724 != null) {
            // Light is recomputed each frame for display with the same function the tick uses, so
            // the arm and the exposure logic agree.
            lightVal = computeEffectiveLight(mc.field_1687, mc.field_1724.method_24515(), mc.field_1724, nightNow);
        }

        // Low light warning banner
        if (!graceActive && cfg.enableLowLightWarning && lowLightWarnTicks > 0) {
            // World time mod 10 drives a sine pulse; clamped to 0.4..1 and scaled by 200, the
            // border alpha runs from 80 to about 196.
            float pulse = 0.6f + 0.4f * (float) Math.sin(((mc.field_1687.method_8510() % 10) / 10.0) * Math.PI * 2);
            int edgeA = (int) (class_3532.method_15363(pulse, 0.4f, 1f) * 200f) & 0xFF;
            int edgeCol = (edgeA << 24) | 0x00FF0000;
            int thick = 10;
            ctx.method_25294(0, 0, width, thick, edgeCol);
            ctx.method_25294(0, height - thick, width, height, edgeCol);
            ctx.method_25294(0, 0, thick, height, edgeCol);
            ctx.method_25294(width - thick, 0, width, height, edgeCol);
            String l1 = "TOO DARK!";
            String l2 = "FIND LIGHT (>= " + LIGHT_SAFE_THRESHOLD + ")";
            int tw1 = mc.field_1772.method_1727(l1);
            int tw2 = mc.field_1772.method_1727(l2);
            // The box is as wide as the longer line plus 20 and two lines tall plus 14, centred on
            // the screen.
            int bw = Math.max(tw1, tw2) + 20; int bh = mc.field_1772.field_2000 * 2 + 14;
            int bx = (width - bw) / 2; int by = height / 2 - bh / 2;
            int bg = 0xB4000000; ctx.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xAA550000);
            ctx.method_25294(bx, by, bx + bw, by + bh, bg);
            int tx = (width - tw1) / 2; int ty = by + 4;
            ctx.method_51433(mc.field_1772, l1, tx, ty, 0xFF0000, false);
            ctx.method_51433(mc.field_1772, l2, (width - tw2) / 2, ty + mc.field_1772.field_2000 + 4, 0x880000, false);
        }

        // Death marker toggled by settings
        if (!graceActive && cfg.enableDeathMarker && mc.field_1687 != null) {
            Optional<class_4208> opt = mc.field_1724.method_43122();
            if (opt.isPresent()) {
                class_4208 gp = opt.get();
                class_5321<class_1937> here = mc.field_1687.method_27983();
                // The marker shows only in the same dimension; the keys are compared with ==, and
                // it is hidden within 4 blocks.
                if (gp.comp_2207() == here) {
                    class_2338 dp = gp.comp_2208();
                    double dx = dp.method_10263() + 0.5 - mc.field_1724.method_23317();
                    double dz = dp.method_10260() + 0.5 - mc.field_1724.method_23321();
                    double dy = dp.method_10264() + 0.0 - mc.field_1724.method_23318();
                    double dist = Math.sqrt(dx * dx + dz * dz + dy * dy);
                    if (dist >= 4) {
                        // Direction relative to player's yaw: place a small arrow/text near top-center
                        double angTo = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
                        double delta = class_3532.method_15393((float)(angTo - mc.field_1724.method_36454())); // -180..180
                        // The yaw difference, mapped to -180..180, is divided by 90 and clamped,
                        // so 45° to the right gives 0.5 and anything past 90° sits at a screen
                        // edge. With width 480, 0.5 puts the marker at x 350.
                        float norm = class_3532.method_15363((float)(delta / 90.0), -1f, 1f); // -1..1 across +-90 degrees
                        int mx = width / 2 + (int)(norm * (width / 2 - 20));
                        int my = 10;
                        // draw small marker and distance text
                        int col = 0xFFFF4444;
                        ctx.method_25294(mx - 2, my, mx + 2, my + 1, col);
                        ctx.method_25294(mx - 1, my + 1, mx + 1, my + 2, col);
                        String dlab = "Death: " + (int) Math.round(dist) + "m";
                        int tw2 = mc.field_1772.method_1727(dlab);
                        // The label is centred on the marker but clamped to stay 4 pixels inside
                        // both screen edges.
                        ctx.method_51433(mc.field_1772, dlab, class_3532.method_15340(mx - tw2 / 2, 4, width - tw2 - 4), my + 4, 0xFFEEEEEE, false);
                    }
                }
            }
        }

        // Subliminal message (near center)
        if (!graceActive && cfg.enableSubliminals && subTicks > 0 && subMsg != null) {
            // t falls from 1 to 0, and min(3t, 3(1 - t)) fades in over the first third and out
            // over the last. With subMaxTicks 15 and subTicks 14, a is 0.2, so alpha is 24 of the
            // 120 cap.
            float t = (float) subTicks / Math.max(1, subMaxTicks);
            float a = Math.min(t * 3f, (1f - t) * 3f);
            a = class_3532.method_15363(a, 0f, 1f);
            int alpha = (int)(a * 120f) & 0xFF; // cap subtlety
            int col = 0xFFFFFF;
            // draw centered with tiny jitter for creepiness
            int tw = mc.field_1772.method_1727(subMsg);
            int x = (width - tw) / 2;
            int y = height / 2 - 28;
            // jitter offset
            int jx = (int)((mc.field_1687.method_8510() % 3) - 1);
            int jy = (int)(((mc.field_1687.method_8510() / 2) % 3) - 1);
            // draw a faint dark pad behind
            int pad = 3;
            ctx.method_25294(x - pad - 1, y - 1, x + tw + pad + 1, y + mc.field_1772.field_2000 + 2 + 1, (alpha << 24));
            ctx.method_51433(mc.field_1772, subMsg, x + jx, y + jy, col, false);
        }

        // Static noise overlay
        if (!graceActive && cfg.enableStatic && staticTicks > 0) {
            float t = (float) staticTicks / Math.max(1, staticMax);
            // Simple randomized horizontal bars
            int layers = 8; // number of noise layers
            // Seeding with world time × 31 draws the same bars on every frame within one tick, so
            // they jump only as time advances.
            Random sr = new Random(mc.field_1687.method_8510() * 31L);
            // Bar alpha grows as the effect nears its end: 0.15 at the start (38 of 255) up to
            // 0.35 at the last frame (about 89), each bar jittered by ±15 and clamped to 10..140.
            int baseA = (int)(class_3532.method_15363(0.15f + (1f - t) * 0.25f, 0.1f, 0.35f) * 255f);
            for (int i = 0; i < layers; i++) {
                int h = 2 + sr.nextInt(4);
                int y = sr.nextInt(height);
                int a = class_3532.method_15340(baseA + sr.nextInt(30) - 15, 10, 140);
                int col = (a & 0xFF) << 24 | 0xFFFFFF;
                ctx.method_25294(0, y, width, Math.min(height, y + h), col);
            }
            // Counts down per HUD frame; the tick handler only sets it.
            staticTicks--;
        }

        // Jumpscare flash & red frame
        if (!graceActive && cfg.enableJumpscares && jsTicks > 0 && jsMax > 0) {
            // p runs from 1 to 0, and the flash rises from 0.48 at the start (alpha 96) to 1.2,
            // clamped to 1 (alpha 200), at the end.
            float p = (float) jsTicks / jsMax; // 1 -> 0
            float flash = class_3532.method_15363(1.2f * (1f - p * 0.6f), 0f, 1f);
            int fa = (int)(flash * 200f) & 0xFF;
            int white = (fa << 24) | 0xFFFFFF;
            ctx.method_25294(0, 0, width, height, white);
            // red border for a short while
            int ra = (int)(class_3532.method_15363(flash * 0.9f, 0f, 0.8f) * 255f) & 0xFF;
            int red = (ra << 24) | 0xFF0000;
            int thick = 6;
            ctx.method_25294(0, 0, width, thick, red);
            ctx.method_25294(0, height - thick, width, height, red);
            ctx.method_25294(0, 0, thick, height, red);
            ctx.method_25294(width - thick, 0, width, height, red);
        }

        // Nearby buddy indicators (compact wayfinding bar)
        if (!graceActive && cfg.enableBuddyMarkers && mc.field_1687 != null && mc.field_1724 != null) {
            // Gather other players
            List<class_742> others = new ArrayList<>();
            // Only players other than the local one are gathered; with none, nothing is drawn, not
            // even the rail.
            for (class_742 p : mc.field_1687.method_18456()) {
                if (p == mc.field_1724) continue;
                others.add(p);
            }
            if (!others.isEmpty()) {
                // Sort by distance
                others.sort((a,b) -> Double.compare(a.method_5858(mc.field_1724), b.method_5858(mc.field_1724)));
                // Show up to 3
                int show = Math.min(3, others.size());
                // Bar position near bottom
                int barW = 182; int barH = 3; // compact
                // The rail is 182 pixels wide, centred, 36 pixels above the bottom edge.
                int barX = (width - barW) / 2; int barY = height - 36; // slightly above hotbar
                int railBG = 0x50000000; // semi-transparent
                ctx.method_25294(barX, barY, barX + barW, barY + barH, railBG);
                for (int i = 0; i < show; i++) {
                    var buddy = others.get(i);
                    double dx = buddy.method_23317() - mc.field_1724.method_23317();
                    double dz = buddy.method_23321() - mc.field_1724.method_23321();
                    double dy = buddy.method_23318() - mc.field_1724.method_23318();
                    double dist = Math.sqrt(dx*dx + dz*dz + dy*dy);
                    double angTo = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
                    double delta = class_3532.method_15393((float) (angTo - mc.field_1724.method_36454())); // -180..180
                    // The bearing is divided by 180: straight ahead sits at the centre and
                    // directly behind at either end. -90° gives -0.5, which is barX + 48.
                    double pos = class_3532.method_15350(delta / 180.0, -1.0, 1.0); // -1..1 across full circle
                    int mx = barX + barW/2 + (int)(pos * (barW/2 - 4));
                    int meters = (int) Math.round(dist);
                    // Color by closeness
                    int col = meters < 16 ? 0xFF7DFF89 : meters < 48 ? 0xFFFFED91 : meters < 96 ? 0xFFFFB27D : 0xFFFF7D7D;
                    // Marker tick
                    ctx.method_25294(mx - 1, barY - 3, mx + 1, barY + barH + 2, col);
                    ctx.method_25294(mx - 2, barY - 4, mx + 3, barY - 3, col);
                    // Small label above
                    String tag = buddy.method_5477().getString() + " " + meters + "m";
                    int tw = mc.field_1772.method_1727(tag);
                    int tx = class_3532.method_15340(mx - tw / 2, 4, width - tw - 4);
                    // Labels stack 10 pixels higher per rank so the three names do not overlap.
                    int ty = barY - 12 - (i * 10);
                    // A dark copy offset by one pixel is drawn first as a text shadow.
                    ctx.method_51433(mc.field_1772, tag, tx+1, ty+1, 0x66000000, false);
                    ctx.method_51433(mc.field_1772, tag, tx, ty, 0xFFE6F2FF, false);
                }
            }
        }

        // Death-map overlay when holding our map item and setting enabled
        if (!graceActive && cfg.enableDeathMapOverlay && mc.field_1724 != null) {
            class_1799 main = mc.field_1724.method_6047();
            class_1799 off = mc.field_1724.method_6079();
            // The map item in either hand opens the panel.
            boolean holding = (!main.method_7960() && main.method_7909() == ExtinguishedMod.DEATH_MAP_ITEM)
                    || (!off.method_7960() && off.method_7909() == ExtinguishedMod.DEATH_MAP_ITEM);
            if (holding && mc.field_1687 != null) {
                // Simple panel at screen center listing top rows
                int pw = Math.min(220, (int)(width * 0.9));
                int ph = Math.min(140, (int)(height * 0.6));
                int px = (width - pw) / 2;
                int py = (height - ph) / 2;
                int bgCol = 0xE0F2E0C2; int edge = 0xFF805A2B; // overlay panel
                ctx.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, edge);
                ctx.method_25294(px, py, px + pw, py + ph, bgCol);
                String title = "Deaths";
                ctx.method_51433(mc.field_1772, title, px + 8, py + 6, 0xFF2B2B2B, false);
                class_269 sb = mc.field_1687.method_8428();
                // Reads the scoreboard objective ext_deaths; if it is missing, only a notice line
                // is drawn.
                class_266 obj = sb.method_1170("ext_deaths");
                int lineY = py + 20;
                if (obj != null) {
                    List<class_742> players = new ArrayList<>(mc.field_1687.method_18456());
                    Map<String, Integer> scoreMap = new HashMap<>();
                    for (class_742 p : players) {
                        try {
                            // Scores are keyed by the getName of method_7334; a failed lookup
                            // stores 0 for that player instead of skipping them.
                            int sc = sb.method_55430(class_9015.method_55422(p.method_7334().getName()), obj).method_55397();
                            scoreMap.put(p.method_7334().getName(), sc);
                        } catch (Throwable ignored) { scoreMap.put(p.method_7334().getName(), 0); }
                    }
                    // The comparator reads p2 before p1, so the most deaths come first.
                    players.sort((p1, p2) -> Integer.compare(scoreMap.getOrDefault(p2.method_7334().getName(), 0), scoreMap.getOrDefault(p1.method_7334().getName(), 0)));
                    int shown = 0;
                    for (class_742 p : players) {
                        int deaths = scoreMap.getOrDefault(p.method_7334().getName(), 0);
                        String line = p.method_5477().getString() + ": " + deaths;
                        ctx.method_51433(mc.field_1772, line, px + 10, lineY, 0xFF1F1F1F, false);
                        lineY += 10; shown++;
                        // Listing stops once the next line would pass 16 pixels above the bottom:
                        // with a panel height of 140, rows at py + 20 through py + 120 give at
                        // most 11 entries.
                        if (lineY > py + ph - 16) break;
                    }
                    // The empty notice appears only when no player row was drawn.
                    if (shown == 0) ctx.method_51433(mc.field_1772, "No data yet.", px + 10, lineY, 0xFF444444, false);
                } else {
                    ctx.method_51433(mc.field_1772, "No objective ext_deaths", px + 10, lineY, 0xFF444444, false);
                }
            }
        }

        // Stats Arm overlay with smooth animation
        if (cfg.enableStatsArm) {
            // Eases 18% per frame toward shown or hidden and skips drawing below 0.01, so the arm
            // slides out rather than vanishing.
            statsArmAnim += ((statsArmVisible ? 1f : 0f) - statsArmAnim) * 0.18f;
            if (statsArmAnim > 0.01f) {
                ExtinguishedHudRenderer.renderStatsArm(ctx, mc, statsArmAnim, drynessFrac, breathFrac, lightVal, nightNow, darkExposure, graceActive ? graceSeconds : -1, injuryLevels, healTimers, injuryDetailsVisible && cfg.enableInjuryDetails, bleedTicks);
            }
        } else {
            // With the arm disabled, the animation is reset so it starts hidden if turned back on.
            statsArmAnim = 0f;
        }

            // Compact ally health overlay for target
            if (cfg.enableAimAllyHealth) {
                ExtinguishedHudRenderer.renderAimAllyHealth(ctx, mc);
            }

            // Army overlay unless the army screen is open
            if (cfg.enableArmyOverlay && !(mc.field_1755 instanceof com.galdelor.client.ArmyCommandScreen)) {
                ExtinguishedHudRenderer.renderArmyOverlay(ctx, mc);
            }

            if (cfg.enablePoisonGrowthOverlay) {
                ExtinguishedHudRenderer.renderPoisonGrowthOverlay(ctx, mc, poisonActive, poisonValue);
            }
        }

    /**
     * Package getters so other classes can read the poison state synced by the server.
     */
    static boolean isPoisonGrowthActive() { return poisonActive; }
    static float getPoisonGrowthValue() { return poisonValue; }

    /**
     * Advances the blink one tick. CLOSING and HOLD move on when blinkTick reaches their length,
     * and the end of OPENING resets dryness, lowers the blackout by one stage and sets the
     * cooldown. From stage 3, one blink leaves stage 2 with a 6-tick cooldown, and a third blink
     * reaches 0 with 12.
     */
    private static void stepBlink() {
        switch (blinkPhase) {
            case CLOSING -> { blinkTick++; if (blinkTick >= blinkCloseTicks) { blinkPhase = BlinkPhase.HOLD; blinkTick = 0; } }
            case HOLD -> { blinkTick++; if (blinkTick >= blinkHoldTicks) { blinkPhase = BlinkPhase.OPENING; blinkTick = 0; } }
            case OPENING -> {
                blinkTick++;
                if (blinkTick >= blinkOpenTicks) {
                    blinkPhase = BlinkPhase.IDLE; blinkTick = 0; drynessTicks = 0;
                    if (blackoutStage > 0) {
                        blackoutStage = Math.max(0, blackoutStage - 1);
                    }
                    // The stage is lowered before this choice, so the blink that clears the last
                    // stage gets the longer 12-tick cooldown.
                    blinkCooldownTicks = (blackoutStage > 0) ? 6 : 12; // faster blinks while in blackout
                }
            }
            default -> {}
        }
    }

    /**
     * Reports how closed the eyes are. CLOSING with length 3 shows 1/3, then 2/3, then HOLD shows
     * 1. OPENING at tick 2 of 7 gives about 0.714. Math.max prevents division by zero.
     */
    private static float currentBlinkProgress() {
        // 0 -> open, 1 -> closed
        return switch (blinkPhase) {
            case IDLE -> 0f;
            case CLOSING -> class_3532.method_15363((float) blinkTick / Math.max(1, blinkCloseTicks), 0f, 1f);
            case HOLD -> 1f;
            case OPENING -> 1f - class_3532.method_15363((float) blinkTick / Math.max(1, blinkOpenTicks), 0f, 1f);
        };
    }

    /**
     * Quadratic ease-in-out: 0.25 maps to 0.125, 0.5 to 0.5 and 0.75 to 0.875.
     */
    private static float easeInOutQuad(float t) {
        return (t < 0.5f) ? 2*t*t : 1 - (float)Math.pow(-2*t + 2, 2) / 2f;
    }

    /**
     * Stage 1 gives about 0.47, stage 2 about 0.78, and stage 3 or above gives full opacity.
     */
    private static float blackoutTargetAlpha() {
        // Stages map to opacity: 1=120/255, 2=200/255, 3=255
        if (blackoutStage <= 0) return 0f;
        if (blackoutStage >= BLACKOUT_STAGES) return 1f;
        if (blackoutStage == 2) return 200f/255f;
        return 120f/255f; // stage 1
    }

    /**
     * Draws two black lids that close from the top and bottom, each up to half the screen height.
     * With height 240 and progress 0.5, the eased value is 0.5 and each lid is 60 pixels: rows
     * 0–60 and 180–240.
     */
    private static void renderBlinkOverlay(class_332 ctx, int width, int height) {
        float prog = currentBlinkProgress(); // 0..1
        if (prog <= 0.0f) return;
        float eased = easeInOutQuad(prog);
        // ceil makes any progress above 0 draw at least one pixel of lid.
        int lid = Math.min(height / 2, (int)Math.ceil((height / 2f) * eased));
        int lidColor = 0xFF000000;
        if (lid > 0) {
            // top lid
            ctx.method_25294(0, 0, width, lid, lidColor);
            // shading under the top lid edge
            int y1 = Math.min(height, lid);
            // The shading lines are drawn only while a gap remains above the centre, so closed
            // lids get no stray stripes.
            if (y1 + 1 < height / 2) {
                ctx.method_25294(0, y1, width, y1 + 1, 0x50000000); // darker shade under top lid
                ctx.method_25294(0, y1 + 1, width, y1 + 2, 0x28000000); // soft drop shadow
            }
        }
        if (lid > 0) {
            // bottom lid
            int y0 = Math.max(0, height - lid);
            ctx.method_25294(0, y0, width, height, lidColor);
            // shading above the bottom lid edge
            int y = Math.max(0, y0 - 1);
            if (y > height / 2) {
                ctx.method_25294(0, y, width, y + 1, 0x50000000); // darker shade above bottom lid
                if (y - 1 > height / 2) ctx.method_25294(0, y - 1, width, y, 0x28000000);
            }
        }
    }

    /**
     * Draws the ghost copy at its blended position relative to the camera. It pushes a matrix,
     * translates and scales it, renders with the entity placed at the origin, and then pops.
     * Rendering that throws an Exception is swallowed, and the shadow flag and the pop after the
     * try still run, so the matrix stack stays balanced.
     */
    private static void renderGhost(class_4587 matrices, class_4597 consumers, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || currentGhost == null || currentGhost.ticks <= 0) return;
        if (!ExtinguishedClientConfig.get().enableHallucinations) return;
        class_1297 e = currentGhost.entity;
        var camPos = mc.field_1773.method_19418().method_19326();
        // Each coordinate is blended by tickDelta between the two readings of the entity's
        // position, and the camera position is then subtracted.
        double x = class_3532.method_16436(tickDelta, e.field_6014, e.method_23317()) - camPos.field_1352;
        double y = class_3532.method_16436(tickDelta, e.field_6036, e.method_23318()) - camPos.field_1351;
        double z = class_3532.method_16436(tickDelta, e.field_5969, e.method_23321()) - camPos.field_1350;

    matrices.method_22903();
        // Gentle ghost bob and slight scale to emulate presence
        float scale = 1.2f + 0.1f * (float) Math.sin(((mc.field_1687.method_8510() % 20) / 20.0) * Math.PI * 2);
        matrices.method_22904(x, y + 0.05, z);
        matrices.method_22905(scale, scale * 0.9f, scale);
        class_898 dispatcher = mc.method_1561();
        // Disable entity shadows while drawing
        dispatcher.method_3948(false);
        try {
            dispatcher.method_3954(e,
                    0, 0, 0,
                    e.method_5705(tickDelta),
                    tickDelta,
                    matrices,
                    consumers,
                    0x00F000F0);
        } catch (Exception ignored) {}
        dispatcher.method_3948(true);
        matrices.method_22909();
    }

    /**
     * Draws the player clone. Unlike the ghost, the matrix only gets a vertical wobble of ±0.02
     * over 30 ticks, and the camera-relative position is passed straight to the render call.
     */
    private static void renderWatcher(class_4587 matrices, class_4597 consumers, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || currentWatcher == null || currentWatcher.ticks <= 0) return;
        if (!ExtinguishedClientConfig.get().enableHallucinations) return;
        var ent = currentWatcher.entity;
        var camPos = mc.field_1773.method_19418().method_19326();
        double x = class_3532.method_16436(tickDelta, ent.field_6014, ent.method_23317()) - camPos.field_1352;
        double y = class_3532.method_16436(tickDelta, ent.field_6036, ent.method_23318()) - camPos.field_1351;
        double z = class_3532.method_16436(tickDelta, ent.field_5969, ent.method_23321()) - camPos.field_1350;
        matrices.method_22903();
        // Subtle idle wobble
        float wob = 0.02f * (float) Math.sin(((mc.field_1687.method_8510() % 30) / 30.0) * Math.PI * 2);
        matrices.method_22904(0.0, wob, 0.0);
        class_898 dispatcher = mc.method_1561();
        dispatcher.method_3948(false);
        try {
            dispatcher.method_3954(ent, x, y, z, ent.method_5705(tickDelta), tickDelta, matrices, consumers, 0x00F000F0);
        } catch (Exception ignored) {}
        dispatcher.method_3948(true);
        matrices.method_22909();
    }

    /**
     * Same pattern as the watcher with a ±0.04 sway over 20 ticks, but it passes 0 as the final
     * render argument where the ghost and watcher pass 0x00F000F0.
     */
    private static void renderShadow(class_4587 matrices, class_4597 consumers, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || currentShadow == null || currentShadow.ticks <= 0) return;
        if (!ExtinguishedClientConfig.get().enableHallucinations) return;
        var ent = currentShadow.entity;
        var camPos = mc.field_1773.method_19418().method_19326();
        double x = class_3532.method_16436(tickDelta, ent.field_6014, ent.method_23317()) - camPos.field_1352;
        double y = class_3532.method_16436(tickDelta, ent.field_6036, ent.method_23318()) - camPos.field_1351;
        double z = class_3532.method_16436(tickDelta, ent.field_5969, ent.method_23321()) - camPos.field_1350;
        matrices.method_22903();
        // Slight sway to avoid static T-pose vibe
        float wob = 0.04f * (float)Math.sin(((mc.field_1687.method_8510() % 20) / 20.0) * Math.PI * 2);
        matrices.method_22904(0.0, wob, 0.0);
        // Render standard model with no light
        class_898 dispatcher = mc.method_1561();
        dispatcher.method_3948(false);
        try {
            dispatcher.method_3954(ent, x, y, z, ent.method_5705(tickDelta), tickDelta, matrices, consumers, 0x00000000);
        } catch (Exception ignored) {}
        dispatcher.method_3948(true);
        matrices.method_22909();
    }

    private static boolean isNight(class_310 client) {
        if (client.field_1687 == null) return false;
        // Time is taken mod 24000, and 13000..23000 inclusive counts as night: a value of 37000
        // gives 13000, which is night.
        long t = client.field_1687.method_8532() % 24000;
        return t >= 13000 && t <= 23000;
    }

    /**
     * Searches a cube extended by range around the player for living class_1429 entities. Each is
     * measured from the player's eye to its own eye height, keeping those 2 to range blocks away.
     * Only those more than 50° from the view count, and the nearest wins: an animal 10 blocks out
     * at 60° qualifies, one at 40° does not. The distance check trims the cube's corners.
     */
    private static class_1309 findPeripheralAnimal(class_310 mc, double range) {
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        var eye = mc.field_1724.method_5836(1.0f);
        var look = mc.field_1724.method_5828(1.0f).method_1029();
        var box = mc.field_1724.method_5829().method_1014(range);
        class_1309 best = null;
        double bestDist = Double.MAX_VALUE;
        for (var ent : mc.field_1687.method_8333(mc.field_1724, box, e -> e instanceof class_1429 && e.method_5805())) {
            class_1309 le = (class_1309) ent;
            var to = le.method_19538().method_1031(0, le.method_5751(), 0).method_1020(eye);
            double dist = to.method_1033();
            if (dist < 2.0 || dist > range) continue;
            var dir = to.method_1029();
            double dot = look.method_1026(dir);
            double ang = Math.toDegrees(Math.acos(class_3532.method_15350(dot, -1.0, 1.0)));
            if (ang > 50.0) { // peripheral by angle (> 50 degrees)
                if (dist < bestDist) { bestDist = dist; best = le; }
            }
        }
        return best;
    }

    /**
     * By day, raw light is returned as is. At night it samples 100 positions, dy -1..2 and dx and
     * dz in steps of 2 from -4 to 4, and returns raw light if any block emits light. A source at
     * an odd offset such as dx = 1 is not sampled. Otherwise a lit held block item, when
     * lambdynlights is loaded, lifts the value; failing both, light is capped at 7, so raw 12 in
     * the open at night becomes 7.
     */
    private static int computeEffectiveLight(class_1937 world, class_2338 pos, class_1657 player, boolean isNight) {
        if (world == null) return 0;
        int raw = world.method_22339(pos);
        if (!isNight) return raw;
        // At night, full light only near a light-emitting block or a held light (with dynamic lights); otherwise capped.
        int r = 4;
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    var st = world.method_8320(pos.method_10069(dx, dy, dz));
                    if (st.method_26213() > 0) { return raw; }
                }
            }
        }
        if (player != null && hasDynamicLights()) {
            int heldLum = Math.max(getStackLuminance(player.method_6047()), getStackLuminance(player.method_6079()));
            // A held light raises the result only above raw, never below it.
            if (heldLum > 0) return Math.max(raw, heldLum);
        }
        return Math.min(raw, NIGHT_SKY_CAP);
    }

    private static boolean hasDynamicLights() {
        try {
            // Checked on every call; any Throwable from the loader counts as not loaded.
            return FabricLoader.getInstance().isModLoaded("lambdynlights");
        } catch (Throwable ignored) { return false; }
    }

    /**
     * For class_1747 items, returns the method_26213 value of the block state reached through
     * method_7711().method_9564(); an empty stack or any other item gives 0.
     */
    private static int getStackLuminance(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        var item = stack.method_7909();
        if (item instanceof class_1747 bi) {
            return bi.method_7711().method_9564().method_26213();
        }
        // Non-block items give no light
        return 0;
    }

    /**
     * Starts a scare lasting 16 to 25 ticks with a 240-tick cooldown and 6.5° of peak shake. It
     * replaces any running static with 10 to 15 units, adds 6 to exposure (capped at 100) and
     * plays one of four sounds at the player.
     */
    private static void triggerJumpscare(class_310 client) {
        jsMax = 16 + client.field_1687.method_8409().method_43048(10); // 0.8-1.25s
        jsTicks = jsMax;
        jsCooldown = 20 * 12; // 12s cooldown
        jsShakeAmp = 6.5f; // degrees
        // heavy static accompanying
        staticMax = 10 + client.field_1687.method_8409().method_43048(6);
        staticTicks = staticMax;
        // Bump exposure a bit so vignette lingers
        darkExposure = Math.min(100f, darkExposure + 6f);
        // Sound jolt
        int pick = client.field_1687.method_8409().method_43048(4);
        switch (pick) {
            case 0 -> client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    class_3417.field_38060, class_3419.field_15256, 1.2f, 0.9f);
            case 1 -> client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    class_3417.field_29814, class_3419.field_15256, 1.2f, 1.0f);
            case 2 -> client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    class_3417.field_15238, class_3419.field_15256, 1.1f, 0.8f);
            default -> client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    class_3417.field_14865, class_3419.field_15256, 1.0f, 1.0f);
        }
    }

    /**
     * Returns the live arrays rather than copies; the receivers replace the arrays instead of
     * writing into them.
     */
    public static byte[] getInjuryLevels() { return injuryLevels; }
    public static int[] getHealTimers() { return healTimers; }

    public static int getBleedTicks() { return bleedTicks; }

    /**
     * Opens PlayerStatsScreen with the current screen as its parent.
     */
    public static void openPlayerStats() {
        class_310 mc = class_310.method_1551();
        mc.method_1507(new com.galdelor.client.PlayerStatsScreen(mc.field_1755));
    }

    /**
     * A hallucinated animal and its remaining ticks; onClientTick counts ticks down and
     * renderGhost draws it while ticks stay above 0.
     */
    @Environment(EnvType.CLIENT)
    private static class Ghost {
        final class_1297 entity;
        int ticks;
        private Ghost(class_1297 entity, int ticks) { this.entity = entity; this.ticks = ticks; }
        /**
         * Creates a new entity of the source's type and places it 0.7 blocks to a random side
         * along lookRight, at the source's height and facing. If creation returns null, the source
         * animal itself is used. It returns null only when there is no world, and the caller then
         * stores null.
         */
        static Ghost from(class_1309 src, int ticks) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return null;
            class_1297 copy = src.method_5864().method_5883(mc.field_1687);
            if (copy != null) {
                // Nudge ghost sideways toward peripheral vision
                class_243 pos = src.method_19538();
                class_243 lookRight = mc.field_1724.method_5828(1.0f).method_1036(new class_243(0, 1, 0)).method_1029();
                class_243 offset = lookRight.method_1021((mc.field_1687.method_8409().method_43056() ? 1 : -1) * 0.7);
                copy.method_30634(pos.field_1352 + offset.field_1352, pos.field_1351, pos.field_1350 + offset.field_1350);
                copy.method_36456(src.method_36454());
                copy.method_36457(src.method_36455());
            }
            return new Ghost(copy != null ? copy : src, ticks);
        }
    }

    /**
     * A figure entity held only for drawing, with its remaining ticks counted down in
     * onClientTick.
     */
    @Environment(EnvType.CLIENT)
    private static class Shadow {
        final class_1297 entity;
        int ticks;
        private Shadow(class_1297 entity, int ticks) { this.entity = entity; this.ticks = ticks; }
    }

    /**
     * The player clone and its remaining ticks; onClientTick removes it faster when looked at and
     * keeps turning it toward the player.
     */
    @Environment(EnvType.CLIENT)
    private static class SelfWatcher {
        final class_745 entity;
        int ticks;
        private SelfWatcher(class_745 entity, int ticks) { this.entity = entity; this.ticks = ticks; }
    }
}
