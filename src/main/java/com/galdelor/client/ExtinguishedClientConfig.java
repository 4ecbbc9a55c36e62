/*
 * Holds the client's persisted options as public fields and serializes them with Gson as
 * pretty-printed JSON to extinguished.json in the run directory's config folder. The first call to
 * get loads the file; every later call returns that same object. Callers change its fields
 * directly and then call save to write all fields back. A missing, unreadable or empty file falls
 * back to the defaults declared here, and write failures are ignored.
 */
package com.galdelor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ExtinguishedClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get, then the single instance every caller shares.
     */
    private static ExtinguishedClientConfig INSTANCE;

    // Gameplay choices (persisted)
    public boolean automaticMode = false;
    public boolean chosen = false;
    public boolean welcomeShown = false;
    public int graceTicksRemaining = -1; // -1 until the first join starts the grace period

    // Client-only feature toggles
    public boolean enableVignette = true;
    public boolean enableBlinkAndBlackout = true;
    public boolean enableSubliminals = true;
    public boolean enableStatic = true;
    public boolean enableJumpscares = true;
    public boolean enableHallucinations = true;
    public boolean enableLowLightWarning = true;
    public boolean enableDeathMarker = true;
    public boolean enableBuddyMarkers = true;
    public boolean enableDeathMapOverlay = true;
    public boolean enableWelcomeNote = true;
    public boolean enableStatsArm = true;
    public boolean enableInjuryDetails = true;
    public boolean enableAimAllyHealth = true;
    public boolean enableArmyOverlay = true;
    public boolean enablePoisonGrowthOverlay = true;
    public boolean enableCameraShake = true;
    public boolean enableAmbientParticles = true;
    public boolean enableAmbientSounds = true;
    public boolean enablePhantomFootsteps = true;
    public boolean enableJoinModePrompt = true;
    public boolean enableBreathParticles = true;
    public boolean enableOtherPlayerIndicators = true;
    public boolean enableArmyCommandScreen = true;
    public boolean enableAllyCommandScreen = true;
    public boolean enableGrowthStatusScreen = true;

    // Other client-side options
    public boolean enableZoom = true;

    /**
     * Gson can build objects through this no-arg constructor, so fields absent from an older file
     * keep the defaults declared above.
     */
    private ExtinguishedClientConfig() {}

    public static ExtinguishedClientConfig get() {
        if (INSTANCE == null) INSTANCE = load();
        return INSTANCE;
    }

    private static File configFile() {
        final File runDir = class_310.method_1551().field_1697;
        File cfgDir = new File(runDir, "config");
        // Creating the folder lets the FileWriter in save open the file; a failed mkdirs is not
        // reported here and shows up later as an exception that save catches.
        if (!cfgDir.exists()) cfgDir.mkdirs();
        return new File(cfgDir, "extinguished.json");
    }

    private static ExtinguishedClientConfig load() {
    final File f = configFile();
        try (FileReader r = new FileReader(f)) {
            ExtinguishedClientConfig c = GSON.fromJson(r, ExtinguishedClientConfig.class);
            // Gson returns null for an empty file; without this check get would hand out null.
            return c != null ? c : new ExtinguishedClientConfig();
        } catch (Exception ignored) {
            return new ExtinguishedClientConfig();
        }
    }

    public void save() {
    final File f = configFile();
        // FileWriter truncates the file, so each save replaces the whole contents with the current
        // value of every field.
        try (FileWriter w = new FileWriter(f)) {
            GSON.toJson(this, w);
        } catch (Exception ignored) {}
    }
}
