/*
 * Lists on/off toggles for the fields of ExtinguishedClientConfig, seven per page. On init,
 * buildEntries fills a list of label, getter and setter triples bound to the shared config
 * instance. rebuildPage then clears the widgets and adds the current page's toggle buttons plus
 * Prev, Next and Done, and it computes the panel box that rendering draws behind them. Clicking a
 * toggle flips its field, saves the whole config and relabels that one button in place. The page
 * field is kept across re-inits, and render reads the same list to show the page counter.
 */
package com.galdelor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClientSettingsScreen extends class_437 {
    private final class_437 parent;

    public ClientSettingsScreen(class_437 parent) {
        super(class_2561.method_30163("Extinguished Settings"));
        this.parent = parent;
    }

    /**
     * Pairs a label with lambdas bound to one config field, so the page builder and the buttons
     * never refer to field names directly.
     */
    @Environment(EnvType.CLIENT)
    private static class ToggleEntry {
        final String label;
        final Supplier<Boolean> getter;
        final Consumer<Boolean> setter;
        ToggleEntry(String label, Supplier<Boolean> g, Consumer<Boolean> s) {
            this.label = label; this.getter = g; this.setter = s;
        }
    }

    /**
     * Cleared and refilled on every init; the order of adds decides which page and row each toggle
     * lands on.
     */
    private final List<ToggleEntry> entries = new ArrayList<>();
    /**
     * Zero-based; the Prev and Next handlers keep it within 0 to totalPages - 1, and init does not
     * reset it.
     */
    private int page = 0;
    /**
     * With the 27 entries added below, there are ceil(27 / 7) = 4 pages holding 7, 7, 7 and 6
     * rows.
     */
    private static final int PAGE_SIZE = 7;
    // Layout box for the panel drawn behind the buttons
    private int panelX, panelY, panelW, panelH;

    @Override
    protected void method_25426() {
        // buildEntries must run first, because rebuildPage slices the page out of entries.
        buildEntries();
        rebuildPage();
    }

    private void buildEntries() {
        // Clearing first stops a second init from appending another copy of every toggle.
        entries.clear();
        // The lambdas capture this single shared instance, which is also the one addToggle saves,
        // so changes made through them are what gets written.
        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
        // General visual effects
        entries.add(new ToggleEntry("Vignette", () -> cfg.enableVignette, v -> cfg.enableVignette = v));
        entries.add(new ToggleEntry("Blink & Blackout", () -> cfg.enableBlinkAndBlackout, v -> cfg.enableBlinkAndBlackout = v));
        entries.add(new ToggleEntry("Subliminals", () -> cfg.enableSubliminals, v -> cfg.enableSubliminals = v));
        entries.add(new ToggleEntry("Static Bursts", () -> cfg.enableStatic, v -> cfg.enableStatic = v));
        // Scares & atmosphere
        entries.add(new ToggleEntry("Jumpscares", () -> cfg.enableJumpscares, v -> cfg.enableJumpscares = v));
        entries.add(new ToggleEntry("Hallucinations (ghosts/shadows)", () -> cfg.enableHallucinations, v -> cfg.enableHallucinations = v));
        entries.add(new ToggleEntry("Low-Light Warning", () -> cfg.enableLowLightWarning, v -> cfg.enableLowLightWarning = v));
        // Markers & maps
        entries.add(new ToggleEntry("Death Marker", () -> cfg.enableDeathMarker, v -> cfg.enableDeathMarker = v));
        entries.add(new ToggleEntry("Buddy Markers", () -> cfg.enableBuddyMarkers, v -> cfg.enableBuddyMarkers = v));
        entries.add(new ToggleEntry("Death Map Overlay", () -> cfg.enableDeathMapOverlay, v -> cfg.enableDeathMapOverlay = v));
        // HUD & info
        entries.add(new ToggleEntry("Welcome Note", () -> cfg.enableWelcomeNote, v -> cfg.enableWelcomeNote = v));
        entries.add(new ToggleEntry("Stats Arm HUD", () -> cfg.enableStatsArm, v -> cfg.enableStatsArm = v));
        entries.add(new ToggleEntry("Injury Details", () -> cfg.enableInjuryDetails, v -> cfg.enableInjuryDetails = v));
        entries.add(new ToggleEntry("Aim Ally Health", () -> cfg.enableAimAllyHealth, v -> cfg.enableAimAllyHealth = v));
        entries.add(new ToggleEntry("Army Overlay", () -> cfg.enableArmyOverlay, v -> cfg.enableArmyOverlay = v));
        entries.add(new ToggleEntry("Poison Growth Overlay", () -> cfg.enablePoisonGrowthOverlay, v -> cfg.enablePoisonGrowthOverlay = v));
        // Effects & audio
        entries.add(new ToggleEntry("Camera Shake", () -> cfg.enableCameraShake, v -> cfg.enableCameraShake = v));
        entries.add(new ToggleEntry("Ambient Particles", () -> cfg.enableAmbientParticles, v -> cfg.enableAmbientParticles = v));
        entries.add(new ToggleEntry("Ambient Sounds", () -> cfg.enableAmbientSounds, v -> cfg.enableAmbientSounds = v));
        entries.add(new ToggleEntry("Phantom Footsteps", () -> cfg.enablePhantomFootsteps, v -> cfg.enablePhantomFootsteps = v));
        // Prompts & UI
        entries.add(new ToggleEntry("Join Mode Prompt", () -> cfg.enableJoinModePrompt, v -> cfg.enableJoinModePrompt = v));
        entries.add(new ToggleEntry("Breath Particles", () -> cfg.enableBreathParticles, v -> cfg.enableBreathParticles = v));
        entries.add(new ToggleEntry("Other Player Indicators", () -> cfg.enableOtherPlayerIndicators, v -> cfg.enableOtherPlayerIndicators = v));
        entries.add(new ToggleEntry("Army Command Screen", () -> cfg.enableArmyCommandScreen, v -> cfg.enableArmyCommandScreen = v));
        entries.add(new ToggleEntry("Ally Command Screen", () -> cfg.enableAllyCommandScreen, v -> cfg.enableAllyCommandScreen = v));
        entries.add(new ToggleEntry("Growth Status Screen", () -> cfg.enableGrowthStatusScreen, v -> cfg.enableGrowthStatusScreen = v));
        // Other
        entries.add(new ToggleEntry("Zoom (FOV)", () -> cfg.enableZoom, v -> cfg.enableZoom = v));
    }

    private void rebuildPage() {
    // Clear existing widgets
    this.method_37067();
        int bw = 220, bh = 22, gap = 10;
        int x = (this.field_22789 - bw) / 2;
        int start = page * PAGE_SIZE;
        // end is clamped to the list size, so the last page can be short: page 3 gives start 21
        // and end 27.
        int end = Math.min(entries.size(), start + PAGE_SIZE);
        // Rows on this page, used to size the panel
        int rows = Math.max(0, end - start);
        // n rows take n heights and n - 1 gaps: 7 rows give 7 * 22 + 6 * 10 = 214.
        int contentH = rows > 0 ? rows * bh + (rows - 1) * gap : 0;
        int headerH = 28; // title + subtitle + page indicator space
        int controlsH = 28; // row for nav + done
        int pad = 14; // outer padding
        // For a full page, 28 + 214 + 28 + 2 * 14 = 298.
        int computedPanelH = headerH + contentH + controlsH + pad * 2;
        // The first row starts below the panel top by the header plus padding. With a screen
        // height of 400 and a full page this is (400 - 298) / 2 = 51, then 51 + 28 + 14 = 93. The
        // max with 20 keeps the panel top at least 20 from the screen edge.
        int y = Math.max(20, (this.field_22790 - computedPanelH) / 2) + headerH + pad;
        // Set panel geometry
    this.panelW = Math.max(bw + pad * 2, 280);
    this.panelH = computedPanelH;
    this.panelX = (this.field_22789 - this.panelW) / 2;
    // This uses the same expression as the row start above, so the panel and the buttons share one
    // origin.
    this.panelY = Math.max(20, (this.field_22790 - this.panelH) / 2);
        for (int i = start; i < end; i++) {
            ToggleEntry te = entries.get(i);
            addToggle(x, y, bw, bh, te.getter, te.setter, te.label);
            y += bh + gap;
        }
        // Pagination controls
        int totalPages = Math.max(1, (int)Math.ceil(entries.size() / (double)PAGE_SIZE));
        // The controls fill the last bh of the panel above the bottom padding: with panelY 51 and
        // panelH 298 that is 51 + 298 - 14 - 22 = 313, just below the last full-page row, which
        // ends at 307.
        int bottomY = this.panelY + this.panelH - pad - bh;
        int smallW = 56;
        // The handlers check the bounds, so Prev on page 0 and Next on the last page do nothing
        // and trigger no rebuild; totalPages is the value captured during this rebuild.
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Prev"), b -> { if (page > 0) { page--; rebuildPage(); }})
                .method_46434(x, bottomY, smallW, bh).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Next"), b -> { if (page < totalPages - 1) { page++; rebuildPage(); }})
                .method_46434(x + bw - smallW, bottomY, smallW, bh).method_46431());
        // Done is centred in the 220-wide column: (220 - 100) / 2 = 60 puts it at x + 60 to x +
        // 160, leaving 4 on each side between it and the 56-wide Prev and Next.
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Done"), b -> onDone())
                .method_46434(x + (bw - 100)/2, bottomY, 100, bh).method_46431());
    }

    /**
     * The first label reads the getter once. On each click the getter is read again instead of the
     * label, then the new value is written, saved and shown on this button only.
     */
    private void addToggle(int x, int y, int w, int h, Supplier<Boolean> getter, Consumer<Boolean> setter, String label) {
        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
        String text = label + ": " + (getter.get() ? "ON" : "OFF");
        this.method_37063(class_4185.method_46430(class_2561.method_30163(text), b -> {
            boolean v = !getter.get();
            setter.accept(v);
            // Every click writes the full config file; save swallows any failure, so the toggle
            // still changes in memory even if writing fails.
            cfg.save();
            b.method_25355(class_2561.method_30163(label + ": " + (v ? "ON" : "OFF")));
        }).method_46434(x, y, w, h).method_46431());
    }

    private void onDone() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The order is background, panel frame, widgets through super, then text, so the panel
        // sits under the buttons and the headings sit on top.
        this.method_25420(context, mouseX, mouseY, delta);
        // Panel background with a thin edge
        int edge = 0x30000000; // subtle dark edge
        int bg   = 0xC0101010; // translucent dark gray
        // The edge rectangle extends 2 beyond the panel on each side, and the panel is drawn over
        // it, leaving only a 2-pixel rim of the edge colour.
        context.method_25294(this.panelX - 2, this.panelY - 2, this.panelX + this.panelW + 2, this.panelY + this.panelH + 2, edge);
        context.method_25294(this.panelX, this.panelY, this.panelX + this.panelW, this.panelY + this.panelH, bg);
        super.method_25394(context, mouseX, mouseY, delta);
        // The three header lines start 8, 20 and 32 below the panel top, inside the pad + headerH
        // = 42 that rebuildPage leaves before the first toggle row.
        int cx = this.field_22789 / 2; int top = this.panelY + 8;
        context.method_27534(this.field_22793, class_2561.method_30163("Client Settings (visuals only)"), cx, top, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_30163("Server-side effects still apply"), cx, top + 12, 0xAAAAAA);
        int totalPages = Math.max(1, (int)Math.ceil(entries.size() / (double)PAGE_SIZE));
        context.method_27534(this.field_22793, class_2561.method_30163("Page " + (page+1) + "/" + totalPages), cx, top + 24, 0xCCCCCC);
    }
}
