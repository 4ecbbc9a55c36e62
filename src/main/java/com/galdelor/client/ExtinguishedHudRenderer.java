/*
 * Draws the client HUD overlays: a bottom-left stat card, a top-left sanity gauge, a watch face
 * with injury and nearby-player side panels, a ward-charm target health bar, an ally roster and a
 * growth-stage panel. Each public method is static and draws straight through the passed
 * class_332, using the screen size read from class_310, so callers invoke them during frame
 * rendering with fresh game values. Animation lives in static fields. Smoothed bar values and
 * slide amounts ease a fixed fraction toward their targets on every call. sweepTick, advanced only
 * by renderFancyHUD and renderStatsArm, drives the sweep and pulse effects in the shared helpers.
 * renderStatsArm also records the injury panel's on-screen rectangle, which isInjuryPanelVisible
 * and getInjuryPanelBounds report for hit-testing.
 */
package com.galdelor.client;

import com.galdelor.ExtinguishedMod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3966;

/**
 * HUD overlays: watch-style stat bars, sanity gauge, injury and nearby-player panels,
 * ally health and army status, and the poison growth panel.
 */
@Environment(EnvType.CLIENT)
public final class ExtinguishedHudRenderer {
    /**
     * The class has only static members, and the private constructor stops it from being
     * instantiated.
     */
    private ExtinguishedHudRenderer() {}

    // Smoothed values for animation
    private static float sDry = 0f;      // Blink/dryness 0..1
    private static float sBreath = 0f;   // Breath 0..1
    private static float sLight = 0f;    // Light exposure 0..1
    /**
     * Only renderSanityGauge writes this value; the watch ring in renderStatsArm reads
     * darkExposure directly and is not smoothed.
     */
    private static float sSan = 0f;      // Sanity 0..1

    // Tick timer for subtle animations
    private static int sweepTick = 0;

    // Injury panel state (animated slide-in/out)
    private static float injurySlide = 0f;        // 0=hidden, 1=fully visible
    // Nearby players panel state
    private static float nearbySlide = 0f;        // 0=hidden, 1=fully visible
    // Hit-test bounds of the injury panel (updated by renderer)
    private static boolean injuryPanelVisible = false;
    /**
     * Holds the last drawn injury panel rectangle in screen pixels. renderStatsArm refreshes it
     * only on frames where the slide is above 0.001, so once the panel is hidden these fields keep
     * their last values.
     */
    private static int injuryPanelX = 0, injuryPanelY = 0, injuryPanelW = 0, injuryPanelH = 0;

    /**
     * Mutable pixel rectangle with top-left x, y and size w, h, used to lay out the silhouette
     * parts in the injury panel.
     */
    @Environment(EnvType.CLIENT)
    private static final class Rect { int x,y,w,h; Rect(int x,int y,int w,int h){this.x=x;this.y=y;this.w=w;this.h=h;}}

    /**
     * Draws the bottom-left card with Blink, Breathe and Light bars and an exposure readout. Each
     * input is eased 18% of the remaining gap per call into sDry, sBreath and sLight, so a jump
     * from 0 to 1 shows 0.18, then 0.3276, and so on. light is divided by 15, so 15 fills the bar.
     * This method also advances sweepTick, so how often it is called sets the speed of the bar
     * sweeps.
     */
    public static void renderFancyHUD(
            class_332 ctx,
            class_310 mc,
            float drynessFrac,
            float breathFrac,
            int light,
            boolean isNight,
            float darkExposure
    ) {
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();

        // Smooth inputs
        sDry += (drynessFrac - sDry) * 0.18f;
        sBreath += (breathFrac - sBreath) * 0.18f;
        sLight += ((light / 15f) - sLight) * 0.18f;

        // Advance time
        sweepTick = (sweepTick + 1) % 100000;

    // Panel background (bottom-left) - compact size matched to content so texts don't overlap
        int baseX = 8; // left padding near edge
        // The card sits 80 pixels above the bottom. With barH 8 and gap 14 the panel height is 3*8
        // + 2*14 + 22 = 74, drawn from baseY - 10.
        int baseY = height - 80; // a compact watch-like card
        // Bar width is 35% of the scaled screen width, capped at 180; at width 427 that gives 149.
        int barW = Math.min(180, (int) (width * 0.35));
        int barH = 8;
        int gap = 14;
        int panelW = barW + 40; // background just fits content so it doesn't cover other HUD
        int panelH = (barH * 3) + (gap * 2) + 22; // compact: 3 bars + labels area
        int panelX = baseX - 6;
        int panelY = baseY - 10;

    int panelBg = 0x90000000; // panel background
    int panelEdge = 0x40FFFFFF; // outline
    // The dark fill goes first, then one-pixel top and bottom edge lines are drawn over it; the
    // card has no side edges.
    ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, panelBg);
    ctx.method_25294(panelX, panelY, panelX + panelW, panelY + 1, panelEdge);
    ctx.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, panelEdge);

    int x = baseX + 14; // inner padding
        int y = baseY;

        // The smoothed value is clamped here rather than when it is stored, so sDry itself follows
        // the raw input even when that input lies outside 0..1.
        float dryT = class_3532.method_15363(sDry, 0f, 1f);
        // Blink enters its warning state at 92%, and from then on the fill colour pulses between
        // the base and warn colours.
        drawAnimatedBar(ctx, mc, x, y, barW, barH, dryT, 0xFF5DA8FF, 0xFFFF6464, "Blink", '\u25D0', 0.92f);
        y += barH + gap;

        float breathT = class_3532.method_15363(sBreath, 0f, 1f);
        drawAnimatedBar(ctx, mc, x, y, barW, barH, breathT, 0xFFFFFFFF, 0xFFFFD27F, "Breathe", '\u2601', 0.92f);
        y += barH + gap;

        float lightT = class_3532.method_15363(sLight, 0f, 1f);
        // Light warns from 30%, and its moon icon appears only at night; a space icon tells
        // drawAnimatedBar to skip the glyph.
        drawAnimatedBar(ctx, mc, x, y, barW, barH, lightT, 0xFFFFF38A, 0xFFFF8A8A, "Light", isNight ? '\u263E' : ' ', 0.30f);

        // Darkness exposure meter near top-right of panel to avoid center overlap
        String expText = "Exposure " + (int)darkExposure + "%";
        // The text is measured so it ends 6 pixels inside the card's right edge. darkExposure is
        // truncated, so 42.9 prints as 42%.
        int tw = mc.field_1772.method_1727(expText);
        ctx.method_51433(mc.field_1772, expText, panelX + panelW - tw - 6, panelY + 4, 0x88FFFFFF, false);
    }

    /**
     * Compact sanity gauge with a beat pulse.
     * exposurePct 0..100
     */
    public static void renderSanityGauge(class_332 ctx, class_310 mc, float exposurePct) {
        // The gauge is fixed at the top-left corner, 10 pixels tall and 32% of screen width up to
        // 160. sweepTick is only read here, so the pulse moves only while renderFancyHUD or
        // renderStatsArm are also being called.
        int width = mc.method_22683().method_4486();
        int x = 8;
        int y = 8;
        int w = Math.min(160, (int) (width * 0.32));
        int h = 10;

        // The input is a percentage: 50 becomes 0.5, and anything outside 0..100 is clamped before
        // it is eased 20% per call into sSan.
        float t = class_3532.method_15363(exposurePct / 100f, 0f, 1f);
        // smooth
        sSan += (t - sSan) * 0.2f;

        // Panel
        int bg = 0x70000000;
        int edge = 0x40FFFFFF;
        // The edge colour is filled one pixel larger on every side and the background is drawn
        // over it, which leaves a one-pixel frame.
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, edge);
        ctx.method_25294(x, y, x + w, y + h, bg);

        // Fill color blend: calm teal -> danger red
        int calm = 0xFF39E0D4;   // teal
        int danger = 0xFFFF4D4D; // red
        // The colour follows the smoothed value, so at sSan 0.5 each channel sits halfway between
        // the calm and danger colours.
        int col = lerpColor(calm, danger, sSan);
        int fill = (int) (w * sSan);
        if (fill > 0)
            ctx.method_25294(x, y, x + fill, y + h, col);

        // Beat pulse across
        if (sSan > 0.75f) {
            // The pulse appears only above 75% and rides at the end of the fill. pulse cycles from
            // 0 to 1 and back every 30 sweepTick steps.
            int beatW = Math.max(12, (int) (w * 0.06));
            float pulse = 0.5f + 0.5f * (float) Math.sin((sweepTick % 30) / 30.0 * Math.PI * 2);
            // The highlight's left edge sits beatW before the fill end at pulse 1 and 2*beatW
            // before it at pulse 0, so it moves back and forth by one beat width.
            int bx = x + (int) (fill - beatW - (beatW * (1 - pulse)));
            // Alpha over white runs from 0x6E at pulse 0 to 0xAA at pulse 1, and the next call
            // clips the rectangle to the filled part of the gauge.
            int hi = (int) (0x6E + 0x3C * pulse) << 24 | 0x00FFFFFF;
            ctx.method_25294(Math.max(x, bx), y, Math.min(x + fill, bx + beatW), y + h, hi);
        }
        // No text or icon is drawn
    }

    /**
     * Stats on a circular watch face with three bars, plus injury and nearby-player panels.
     * Anim 0..1 controls the slide for entrance/exit.
     */
    public static void renderStatsArm(
            class_332 ctx,
            class_310 mc,
            float anim,
            float drynessFrac,
            float breathFrac,
            int light,
            boolean isNight,
            float darkExposure,
            int graceSeconds,
            // Injury rendering inputs
            byte[] injuries,
            int[] healTimers,
            boolean injuryDetailsVisible,
            int bleedTicks
    ) {
        // Draws the right-side watch face at a vertical position set by anim. injuries and
        // healTimers are read by index as head, left arm, right arm, left leg and right leg, and
        // the injury panel needs at least five entries to draw. Like renderFancyHUD, this method
        // advances sweepTick.
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();

    // Main background: circular watch face with ring
        sweepTick = (sweepTick + 1) % 100000;

        // The face diameter is 28% of screen width capped at 140, anchored 26 pixels from the
        // right edge and 28 from the bottom.
        int faceSize = Math.min(140, (int) (width * 0.28));
        int baseX = width - faceSize - 26;
        int targetY = height - faceSize - 28;
        // At anim 1 the offset is 0. At anim 0 it is faceSize + 60, which puts the face top 32
        // pixels below the screen bottom. With faceSize 140 and anim 0.5 the offset is 100.
        int off = (int) ((1f - class_3532.method_15363(anim, 0f, 1f)) * (faceSize + 60));
        int faceY = targetY + off;
        // Outer gloss ring (subtle)
        drawRing(ctx, baseX + faceSize / 2, faceY + faceSize / 2, faceSize / 2 + 6, faceSize / 2 + 2, 0x30000000);
        // Bezel
        int cx = baseX + faceSize / 2;
        int cy = faceY + faceSize / 2;
        int r = faceSize / 2;
        // Base face
        int faceOuter = 0xFF1B1B1B;
        // Layers are painted back to front: dark disk, thin rim, inner bevel, vignette rings,
        // inner dial, highlight ring, tick marks, arc, texts and bars, with the shine last over
        // everything. Reordering them changes what covers what.
        drawDisk(ctx, cx, cy, r, faceOuter);
        drawRing(ctx, cx, cy, r, r - 1, 0x50FFFFFF);
        // Secondary inner bevel
        drawRing(ctx, cx, cy, r - 2, r - 6, 0x40282828);
        // Concentric vignette shading
        for (int i = 0; i < 10; i++) {
            // Ten one-pixel rings step inward from r - 8, each 0x020202 lighter than the last; on
            // small faces the loop stops once the radius would reach 2.
            int ro = r - 8 - i;
            if (ro <= 2) break;
            // The added step never exceeds 0x121212, so no channel carries into the next one; the
            // alpha is forced to 0xFF afterwards.
            int shade = 0xFF101010 + (i * 0x020202);
            drawRing(ctx, cx, cy, ro, ro - 1, (0xFF << 24) | (shade & 0x00FFFFFF));
        }
        // Inner dial
        int innerR = r - 10;
        int innerFace = 0xF0141414;
        drawDisk(ctx, cx, cy, innerR, innerFace);
        // Outer highlight ring
        drawRing(ctx, cx, cy, r, r - 2, 0x60FFFFFF);
        // Tick ring (12 major) + minor ticks
        for (int i = 0; i < 60; i++) {
            // Sixty marks start at 12 o'clock (minus half pi) and run clockwise because screen y
            // grows downward. Every fifth mark is 6 pixels long and brighter; the rest are 3.
            double a = -Math.PI / 2 + i * (2 * Math.PI / 60);
            int len = (i % 5 == 0) ? 6 : 3;
            int x0 = (int) (cx + Math.cos(a) * (r - 4));
            int y0 = (int) (cy + Math.sin(a) * (r - 4));
            int x1 = (int) (cx + Math.cos(a) * (r - 4 - len));
            int y1 = (int) (cy + Math.sin(a) * (r - 4 - len));
            // Each mark is drawn as the bounding box of its two end points, so diagonal marks
            // become small solid blocks rather than thin lines.
            int minx = Math.min(x0, x1), maxx = Math.max(x0, x1);
            int miny = Math.min(y0, y1), maxy = Math.max(y0, y1);
            ctx.method_25294(minx, miny, maxx + 1, maxy + 1, i % 5 == 0 ? 0x80FFFFFF : 0x60CCCCCC);
        }

        // Sanity ring using arcs: compute arc segments and draw with circular wedge approximation
        float sanT = class_3532.method_15363(darkExposure / 100f, 0f, 1f);
        int calm = 0xFF39E0D4;
        int danger = 0xFFFF4D4D;
        int ringCol = lerpColor(calm, danger, sanT);
        // The arc uses the raw exposure rather than sSan, so it jumps with the input; 25% exposure
        // fills a quarter turn clockwise from the top.
        drawArcRing(ctx, cx, cy, r - 6, r - 12, ringCol, sanT);

    // Grace timer banner at the top of the face
        String status = (graceSeconds >= 0)
                ? String.format("Effects in %d:%02d", graceSeconds / 60, graceSeconds % 60)
                : "Effects: Active";
    // Ensure text fits inside face; fall back to short text
    int available = faceSize - 24;
    // If the full banner is wider than faceSize - 24, it is swapped for the bare m:ss or "Active"
    // and measured again, with no further shortening. For example, graceSeconds 75 reads "Effects
    // in 1:15", and any negative value means effects are active.
    int stw = mc.field_1772.method_1727(status);
    if (stw > available) {
        status = (graceSeconds >= 0)
            ? String.format("%d:%02d", graceSeconds / 60, graceSeconds % 60)
            : "Active";
        stw = mc.field_1772.method_1727(status);
    }
    // The text is drawn twice, first one pixel down-right in translucent black, to give a shadow;
    // the other labels repeat this pattern.
    ctx.method_51433(mc.field_1772, status, cx - stw / 2 + 1, faceY + 10 + 1, 0x66000000, false);
    ctx.method_51433(mc.field_1772, status, cx - stw / 2, faceY + 10, 0xFFBFD7FF, false);

        // Bleeding chip (top-right inside face)
        if (bleedTicks > 0) {
            // The chip is pinned 8 pixels inside the face's right edge near the top. Ticks are
            // divided by 20 into seconds, so 1300 ticks reads "! 1:05".
            int chipW = 56, chipH = 12;
            int bx = cx + r - chipW - 8;
            int by = faceY + 8;
            int bg = 0x50FF3A3A;
            int edge = 0x80FF7D7D;
            ctx.method_25294(bx - 1, by - 1, bx + chipW + 1, by + chipH + 1, edge);
            ctx.method_25294(bx, by, bx + chipW, by + chipH, bg);
            int secs = Math.max(0, bleedTicks / 20);
            String t = String.format("%d:%02d", secs / 60, secs % 60);
            String label = "! " + t;
            int col = 0xFFFFE6E6;
            ctx.method_51433(mc.field_1772, label, bx + 4, by + 2, col, false);
        }

    // Minimal bars inside the dial with labels and percentage
    int margin = 22;
    // The bar width is twice (r - 22) but never under 60, and the bars are centred on the face
    // centre.
    int innerW = Math.max(60, (r - margin) * 2);
    int barX = cx - innerW / 2;
    int barH = 7;
    int gap = 12;
    int fontH = mc.field_1772.field_2000;
    // Each row counts a label line plus a bar, with two gaps between rows. barY is placed so the
    // first label, drawn fontH + 1 above its bar, lands inside the block centred on the face.
    int barsTotalH = (fontH + barH) * 3 + gap * 2; // label + bar for each row
    int barY = cy - barsTotalH / 2 + fontH; // start so labels stay inside
        float dryT = class_3532.method_15363(drynessFrac, 0f, 1f);
    // Unlike the corner card, these bars use the raw inputs instead of the smoothed fields, and
    // they draw capsule-shaped tracks.
    drawWatchBar(ctx, mc, barX, barY, innerW, barH, dryT, 0xFF5DA8FF, 0xFFFF6464, "Blink", '\u25D0', 0.92f);
        barY += barH + gap;
        float breathT = class_3532.method_15363(breathFrac, 0f, 1f);
    drawWatchBar(ctx, mc, barX, barY, innerW, barH, breathT, 0xFFFFFFFF, 0xFFFFD27F, "Breathe", '\u2601', 0.92f);
        barY += barH + gap;
        float lightT = class_3532.method_15363(light / 15f, 0f, 1f);
    drawWatchBar(ctx, mc, barX, barY, innerW, barH, lightT, 0xFFFFF38A, 0xFFFF8A8A, "Light", isNight ? '\u263E' : ' ', 0.30f);

        // Center insanity percent under the hub
    String exp = "Insanity " + (int)darkExposure + "%";
    int eW = mc.field_1772.method_1727(exp);
    // Insanity text near the bottom edge of the face
    int expY = faceY + faceSize - fontH - 6;
    ctx.method_51433(mc.field_1772, exp, cx - eW / 2 + 1, expY + 1, 0x66000000, false);
    ctx.method_51433(mc.field_1772, exp, cx - eW / 2, expY, 0xDDFFFFFF, false);

        // Subtle diagonal shine across the face
        drawDiagonalShine(ctx, cx, cy, r - 10);

    // Injury panel to the left when details are requested or any part is injured
    boolean anyInjury = false;
    // Only the first five entries are checked; a shorter or null array turns off both the flag and
    // the panel.
    if (injuries != null && injuries.length >= 5) {
        for (int k = 0; k < 5; k++) { if (injuries[k] > 0) { anyInjury = true; break; } }
    }
    boolean showPanel = (injuryDetailsVisible || anyInjury) && injuries != null && injuries.length >= 5;
    float targetSlide = showPanel ? 1f : 0f;
    // The slide eases 22% of the gap per call, so once the panel is requested it covers 22%, 39%
    // and then 53% of its travel on successive frames.
    injurySlide += (targetSlide - injurySlide) * 0.22f; // animate 0..1
        if (injurySlide > 0.001f && injuries != null && injuries.length >= 5) {
            int panelW = Math.max(120, faceSize);
            int panelH = Math.max(100, (int)(faceSize * 0.90));
            // The target keeps the panel at least 8 pixels from the left screen edge. When hidden,
            // the panel's left edge sits at baseX - 6 under the watch, and px is interpolated
            // between the two positions by the clamped slide.
            int pxTarget = Math.max(8, baseX - panelW - 10);
            int pxHidden = baseX - 6; // hidden behind watch area
            int px = pxHidden + (int)((pxTarget - pxHidden) * class_3532.method_15363(injurySlide, 0f, 1f));
            int py = cy - panelH / 2;
            // Make sure we know panel bounds for hit-testing.
            injuryPanelVisible = showPanel;
            // During slide-out showPanel is already false, so the visibility flag drops on the
            // first frame of the exit animation while the panel is still being drawn.
            injuryPanelX = px; injuryPanelY = py; injuryPanelW = panelW; injuryPanelH = panelH;
            // Connector glow from watch to panel
            int tabX0 = Math.min(baseX, px + panelW);
            int tabY0 = py + panelH / 2 - 10;
            ctx.method_25294(tabX0 - 2, tabY0, tabX0 + 2, tabY0 + 20, 0x60111111);
            // Panel bg
            ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0x30000000);
            ctx.method_25294(px, py, px + panelW, py + panelH, 0xC0101010);
            ctx.method_25294(px, py, px + panelW, py + 1, 0x40FFFFFF);
            ctx.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0x20000000);
            // Title (centered)
            String title = "Injuries";
            int tW = mc.field_1772.method_1727(title);
            ctx.method_51433(mc.field_1772, title, px + (panelW - tW) / 2 + 1, py + 6 + 1, 0x66000000, false);
            ctx.method_51433(mc.field_1772, title, px + (panelW - tW) / 2, py + 6, 0xFFE6C1C1, false);
            // Simple person silhouette with 5 limbs
            int cxBody = px + panelW / 2;
            int y0 = py + 20;
            // The silhouette is laid out from the panel's horizontal centre: head 18x18, torso
            // 20x26, arms 6x20 two pixels off each torso side, and legs 7x22 two pixels below the
            // torso.
            Rect head = new Rect(cxBody - 9, y0, 18, 18);
            Rect torso = new Rect(cxBody - 10, y0 + 20, 20, 26);
            Rect armL = new Rect(torso.x - 8, torso.y + 2, 6, 20);
            Rect armR = new Rect(torso.x + torso.w + 2, torso.y + 2, 6, 20);
            Rect legL = new Rect(cxBody - 9, torso.y + torso.h + 2, 7, 22);
            Rect legR = new Rect(cxBody + 2, torso.y + torso.h + 2, 7, 22);
            // Colors
            int healthy = 0xFFBFBFBF;
            int sprain = 0xFFFFD27F;
            int broken = 0xFFFF6464;
            int neutral = 0xFF3A3A3A;
            int edge = 0x50000000;
            // Each part gets its colour fill, a faint light top line, and dark one-pixel bottom,
            // left and right edges.
            java.util.function.BiConsumer<Rect, Integer> drawPart = (rect, color) -> {
                ctx.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
                ctx.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + 1, 0x30FFFFFF);
                ctx.method_25294(rect.x, rect.y + rect.h - 1, rect.x + rect.w, rect.y + rect.h, edge);
                ctx.method_25294(rect.x, rect.y, rect.x + 1, rect.y + rect.h, edge);
                ctx.method_25294(rect.x + rect.w - 1, rect.y, rect.x + rect.w, rect.y + rect.h, edge);
            };
            // Torso neutral; head and limbs colored by injury level
            drawPart.accept(torso, neutral);
            // Level 0 uses the healthy colour, 1 the sprain colour, and any other value the broken
            // colour.
            int colHead = injuries[0] == 0 ? healthy : (injuries[0] == 1 ? sprain : broken);
            int colArmL = injuries[1] == 0 ? healthy : (injuries[1] == 1 ? sprain : broken);
            int colArmR = injuries[2] == 0 ? healthy : (injuries[2] == 1 ? sprain : broken);
            int colLegL = injuries[3] == 0 ? healthy : (injuries[3] == 1 ? sprain : broken);
            int colLegR = injuries[4] == 0 ? healthy : (injuries[4] == 1 ? sprain : broken);
            drawPart.accept(head, colHead);
            drawPart.accept(armL, colArmL);
            drawPart.accept(armR, colArmR);
            drawPart.accept(legL, colLegL);
            drawPart.accept(legR, colLegR);
            // Healing indicators and small progress bars next to parts
            int[] timers = (healTimers != null && healTimers.length >= 5) ? healTimers : new int[]{0,0,0,0,0};
            // For each part with time left, a 28x6 progress pill is drawn beside it, to the right
            // of the head, right arm and right leg and 32 pixels left of the left limbs, with the
            // remaining m:ss above it.
            if (timers[0] > 0) { float prog = progressFor(timers[0], injuries[0],0); drawMiniProgress(ctx, head.x + head.w + 4, head.y + head.h/2 - 3, 28, 6, prog); drawTimeLabel(ctx, mc, head.x + head.w + 4, head.y - 8, timers[0]); }
            if (timers[1] > 0) { float prog = progressFor(timers[1], injuries[1],1); drawMiniProgress(ctx, armL.x - 32, armL.y + armL.h/2 - 3, 28, 6, prog); drawTimeLabel(ctx, mc, armL.x - 32, armL.y - 8, timers[1]); }
            if (timers[2] > 0) { float prog = progressFor(timers[2], injuries[2],2); drawMiniProgress(ctx, armR.x + armR.w + 4, armR.y + armR.h/2 - 3, 28, 6, prog); drawTimeLabel(ctx, mc, armR.x + armR.w + 4, armR.y - 8, timers[2]); }
            if (timers[3] > 0) { float prog = progressFor(timers[3], injuries[3],3); drawMiniProgress(ctx, legL.x - 32, legL.y + legL.h/2 - 3, 28, 6, prog); drawTimeLabel(ctx, mc, legL.x - 32, legL.y - 10, timers[3]); }
            if (timers[4] > 0) { float prog = progressFor(timers[4], injuries[4],4); drawMiniProgress(ctx, legR.x + legR.w + 4, legR.y + legR.h/2 - 3, 28, 6, prog); drawTimeLabel(ctx, mc, legR.x + legR.w + 4, legR.y - 10, timers[4]); }
        }

        // Nearby players panel (above the watch) showing up to 4 entries
    int others = 0;
    // Every player in the world list except the local one is collected; without a world or a local
    // player the count stays 0.
    java.util.List<net.minecraft.class_742> list = new java.util.ArrayList<>();
        if (mc.field_1687 != null && mc.field_1724 != null) {
            for (net.minecraft.class_742 p : mc.field_1687.method_18456()) {
                if (p == mc.field_1724) continue;
                list.add(p);
            }
            others = list.size();
        }
        // The slide eases 22% per call, but the draw condition also needs others > 0, so the panel
        // vanishes at once instead of sliding out when no one else is present.
        nearbySlide += ((others > 0 ? 1f : 0f) - nearbySlide) * 0.22f;
        if (nearbySlide > 0.001f && others > 0) {
            // Sort by distance (nearest first), then cap to 4 rows
            list.sort((a, b) -> Double.compare(a.method_5858(mc.field_1724), b.method_5858(mc.field_1724)));
            // The list is ordered by method_5858 against the local player, smallest first; its
            // square root is printed as meters below. Only the first four rows are drawn.
            int show = Math.min(4, list.size());
            int panelW = Math.max(120, (int)(faceSize * 0.95));
            int rowH = 12;
            // The height is a 20-pixel title area, 12 pixels per row and a 6-pixel bottom margin,
            // so three players give 62.
            int panelH = 20 + rowH * show + 6;
            int px = cx - panelW / 2;
            // The hidden position is just above the watch face; the target is 10 pixels above the
            // face but never above y = 8.
            int pyHidden = faceY - 6; // slide from just above the watch
            int pyTarget = Math.max(8, faceY - panelH - 10);
            int py = pyHidden + (int)((pyTarget - pyHidden) * class_3532.method_15363(nearbySlide, 0f, 1f));
            // BG
            ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0x30000000);
            ctx.method_25294(px, py, px + panelW, py + panelH, 0xC0101010);
            ctx.method_25294(px, py, px + panelW, py + 1, 0x40FFFFFF);
            ctx.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0x20000000);
            // Title
            String title = "Nearby";
            int tw = mc.field_1772.method_1727(title);
            ctx.method_51433(mc.field_1772, title, px + (panelW - tw)/2 + 1, py + 6 + 1, 0x66000000, false);
            ctx.method_51433(mc.field_1772, title, px + (panelW - tw)/2, py + 6, 0xFFCCE6FF, false);
            // Rows
            int y = py + 20;
            for (int k = 0; k < show; k++) {
                net.minecraft.class_742 p = list.get(k);
                double d = Math.sqrt(p.method_5858(mc.field_1724));
                // Distance is rounded to whole meters, so 15.6 shows as 16 and falls in the second
                // colour band.
                int meters = (int)Math.round(d);
                String name = p.method_5477().getString();
                String line = name + "  " + meters + "m";
                // The loop below drops one name character per pass and adds an ellipsis until the
                // line fits 14 pixels inside the panel or one character remains.
                int maxW = panelW - 14;
                // Trim name if needed to fit width
                while (mc.field_1772.method_1727(line) > maxW && name.length() > 1) {
                    name = name.substring(0, name.length() - 1);
                    line = name + "\u2026  " + meters + "m";
                }
                // Distance bullet dot color by proximity
                int cxTxt = px + 8;
                // The dot takes one of four colours by band: under 16, under 48, under 96, and 96
                // or more.
                int dot = meters < 16 ? 0xFF7DFF89 : meters < 48 ? 0xFFFFED91 : meters < 96 ? 0xFFFFB27D : 0xFFFF7D7D;
                ctx.method_25294(cxTxt - 6, y + 2, cxTxt - 2, y + 6, dot);
                ctx.method_51433(mc.field_1772, line, cxTxt, y, 0xFFEAEAEA, false);
                y += rowH;
            }
        }
    }

    // Injury panel visibility/bounds for hit-testing
    public static boolean isInjuryPanelVisible() { return injuryPanelVisible; }
    /**
     * Returns an empty array while the panel is hidden, otherwise x, y, width and height in that
     * order, so callers must check the length before indexing.
     */
    public static int[] getInjuryPanelBounds() {
        if (!injuryPanelVisible) return new int[0];
        return new int[]{ injuryPanelX, injuryPanelY, injuryPanelW, injuryPanelH };
    }

    // --- Helpers for watch visuals ---
    private static void drawDisk(class_332 ctx, int cx, int cy, int r, int color) {
        // Fills the disk row by row, with each row's half width equal to floor(sqrt(r*r - y*y)).
        // For r 3 the half widths are 0, 2, 2, 3, 2, 2, 0, so the top and bottom rows have zero
        // width and draw nothing.
        for (int y = -r; y <= r; y++) {
            int span = (int) Math.floor(Math.sqrt(r*r - y*y));
            ctx.method_25294(cx - span, cy + y, cx + span, cy + y + 1, color);
        }
    }

    /**
     * Draws the band between two radii one row at a time as a left span and a right span. Rows
     * above and below the inner circle get si 0 and become one full span split at the centre
     * column. A negative inner radius is treated as 0, and rows where the spans meet are skipped.
     */
    private static void drawRing(class_332 ctx, int cx, int cy, int rOuter, int rInner, int color) {
        if (rInner < 0) rInner = 0;
        for (int y = -rOuter; y <= rOuter; y++) {
            int so = (int) Math.floor(Math.sqrt(Math.max(0.0, (double)rOuter*rOuter - (double)y*y)));
            int si = (int) Math.floor(Math.sqrt(Math.max(0.0, (double)rInner*rInner - (double)y*y)));
            if (so <= si) continue;
            // left arc
            ctx.method_25294(cx - so, cy + y, cx - si, cy + y + 1, color);
            // right arc
            ctx.method_25294(cx + si, cy + y, cx + so, cy + y + 1, color);
        }
    }

    /**
     * Sweeps clockwise from 12 o'clock in 64ths of a turn and stops after the last segment whose
     * start fraction is within t, so t 0.05 draws segments 0 to 3. Each segment is drawn as a
     * one-pixel vertical slice at the average x of its four corners, spanning their full y range.
     */
    private static void drawArcRing(class_332 ctx, int cx, int cy, int rOuter, int rInner, int color, float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        if (t <= 0f) return;
        // Step-based arc drawing using many tiny segments
        int steps = Math.max(12, (int)(t * 64));
        for (int i = 0; i < steps; i++) {
            float a0 = (float)(-Math.PI/2.0 + (i / 64.0) * Math.PI * 2.0);
            float a1 = (float)(-Math.PI/2.0 + ((i+1) / 64.0) * Math.PI * 2.0);
            if (i / 64.0f > t) break;
            int x0o = cx + (int)(Math.cos(a0) * rOuter);
            int y0o = cy + (int)(Math.sin(a0) * rOuter);
            int x0i = cx + (int)(Math.cos(a0) * rInner);
            int y0i = cy + (int)(Math.sin(a0) * rInner);
            int x1o = cx + (int)(Math.cos(a1) * rOuter);
            int y1o = cy + (int)(Math.sin(a1) * rOuter);
            int x1i = cx + (int)(Math.cos(a1) * rInner);
            int y1i = cy + (int)(Math.sin(a1) * rInner);
            // Segment center and vertical extent
            int midx = (x0o + x1o + x0i + x1i) / 4;
            int yTop = Math.min(Math.min(y0o, y1o), Math.min(y0i, y1i));
            int yBot = Math.max(Math.max(y0o, y1o), Math.max(y0i, y1i));
            // Approximate the band segment with a one-pixel vertical slice
            ctx.method_25294(midx, yTop, midx + 1, yBot, color);
        }
    }

    /**
     * Paints horizontal translucent white rows over the square that bounds the circle. Alpha is
     * (0.25 - |t - 0.3|) * 220, which is 55 at 30% of the height and zero at 5% and 55%; rows
     * outside that range are skipped. Each row is inset by pad on both sides, so the row at the
     * peak is the narrowest.
     */
    private static void drawDiagonalShine(class_332 ctx, int cx, int cy, int r) {
        int w = r * 2;
        int h = r * 2;
        int x0 = cx - r;
        int y0 = cy - r;
        // Simple scanline highlight from top-left
        for (int i = 0; i < h; i++) {
            float t = (float) i / h;
            int a = (int) (Math.max(0f, 0.25f - Math.abs(t - 0.3f)) * 220);
            if (a <= 0) continue;
            int col = (a & 0xFF) << 24 | 0x00FFFFFF;
            int pad = (int) (w * (0.3f - Math.abs(t - 0.3f)) * 0.5f);
            ctx.method_25294(x0 + pad, y0 + i, x0 + w - pad, y0 + i + 1, col);
        }
    }

    // Fill a capsule/rounded-rect area using per-scanline spans (pixel-safe)
    private static void fillCapsule(class_332 ctx, int x, int y, int w, int h, int color) {
        // Draws nothing when either size is not positive. When w >= h, each row runs from the left
        // end centre minus rx to the right end centre plus rx, which rounds both ends;
        // taller-than-wide shapes fall back to full-width rows. For h 8, r is 4: the top row has
        // dy -3.5 and rx 1, so it spans x+3 to x+w-3, and row 3 has rx 3 and spans x+1 to x+w-1.
        if (w <= 0 || h <= 0) return;
        int r = h / 2; // radius for pill ends
        int cxL = x + r;
        int cxR = x + w - r;
        for (int py = 0; py < h; py++) {
            double dy = (py + 0.5) - r;
            int rx = r > 0 ? (int) Math.floor(Math.sqrt(Math.max(0.0, r * r - dy * dy))) : 0;
            int x0 = (w >= h) ? (cxL - rx) : x;
            int x1 = (w >= h) ? (cxR + rx) : (x + w);
            if (x1 > x0) ctx.method_25294(x0, y + py, x1, y + py + 1, color);
        }
    }

    /**
     * Capsule-styled bar for the watch face. It draws an outline capsule one pixel larger, a glass
     * track, and, when filled, a glow, the fill, a top highlight and a moving sweep. The label and
     * icon sit above the left end and the percentage above the right end, and the percentage
     * truncates, so t 0.999 prints 99%.
     */
    private static void drawWatchBar(class_332 ctx, class_310 mc, int x, int y, int w, int h, float t,
                                     int baseColor, int warnColor, String label, char icon, float warnThreshold) {
        // track with soft outer stroke and glass backdrop
    int bg = 0x60000000;
    int edge = 0x30FFFFFF;
        fillCapsule(ctx, x - 1, y - 1, w + 2, h + 2, edge);
        fillCapsule(ctx, x, y, w, h, bg);
        // fill, pulsing toward the warn color at or above the threshold
        boolean warn = t >= warnThreshold;
        // At or above warnThreshold the colour swings between base and warn with pulse01; below
        // it, the fill keeps the base colour.
        int col = lerpColor(baseColor, warnColor, warn ? pulse01() : 0f);
        int fill = (int) (w * t);
        if (fill > 0) {
            // soft under-glow
            int glow = (0x38 << 24) | (col & 0x00FFFFFF);
            // The glow starts two pixels left of the bar and is four pixels wider than the fill,
            // but never wider than the full bar.
            fillCapsule(ctx, x - 2, y - 1, Math.min(w, fill + 4), h + 2, glow);
            // main fill
            fillCapsule(ctx, x, y, fill, h, col);
            // top highlight strip
            int hiTop = 0x33FFFFFF;
            ctx.method_25294(x, y, x + fill, y + 1, hiTop);
            // animated subtle sweep on filled area
            int sweepW = Math.max(10, (int) (w * 0.08));
            // The sweep travels from sweepW left of the bar to its right end over w + sweepW ticks
            // and is clipped to the filled part. With w 100 it is 10 wide and repeats every 110
            // ticks.
            int sx = x + ((sweepTick % (w + sweepW)) - sweepW);
            int sx0 = Math.max(x, sx), sx1 = Math.min(x + fill, sx + sweepW);
            if (sx1 > sx0) ctx.method_25294(sx0, y, sx1, y + h, 0x60FFFFFF);
        }
        // Label above the bar, left aligned with icon after label, comfortably inside panel
        int ty = y - mc.field_1772.field_2000 - 1;
        int labelCol = 0xFFEFEFEF;
        int iconCol = warn ? 0xFFFFC1A1 : 0xFFDDE8FF;
        ctx.method_51433(mc.field_1772, label, x + 1, ty + 1, 0x66000000, false);
        ctx.method_51433(mc.field_1772, label, x, ty, labelCol, false);
        if (icon != ' ') {
            int lx = x + mc.field_1772.method_1727(label) + 6;
            ctx.method_51433(mc.field_1772, String.valueOf(icon), lx, ty, iconCol, false);
        }
        // Percentage right aligned (inside panel bounds)
        String pct = ((int) (t * 100f)) + "%";
        int tw = mc.field_1772.method_1727(pct);
        ctx.method_51433(mc.field_1772, pct, x + w - tw + 1, ty + 1, 0x66000000, false);
        ctx.method_51433(mc.field_1772, pct, x + w - tw, ty, 0x88FFFFFF, false);
    }

    /**
     * Rectangular counterpart of drawWatchBar for the corner card. It adds a faint cover reaching
     * 10 pixels past each side and 3 above and below, uses plain rectangles, and draws the label
     * without a shadow.
     */
    private static void drawAnimatedBar(
            class_332 ctx,
            class_310 mc,
            int x, int y, int w, int h,
            float t,
            int baseColor,
            int warnColor,
            String label,
            char icon,
            float warnThreshold
    ) {
    int bg = 0x80000000; // darker for better readability
    int edge = 0x30FFFFFF; // subtle outline

        // Soft cover to bleed past panel a bit
        int cx0 = x - 10, cxr = x + w + 10, ct = y - 3, cb = y + h + 3;
        int cover = 0x20000000;
        ctx.method_25294(cx0, ct, cxr, cb, cover);

        // Bar background
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, edge);
        ctx.method_25294(x, y, x + w, y + h, bg);

        // Fill
        boolean warn = t >= warnThreshold;
        int col = lerpColor(baseColor, warnColor, warn ? pulse01() : 0f);
        int fill = (int) (w * t);
        if (fill > 0) {
            ctx.method_25294(x, y, x + fill, y + h, col);
            int sweepW = Math.max(10, (int) (w * 0.08));
            // Uses the same sweep as drawWatchBar: offset from x by sweepTick modulo w + sweepW,
            // minus sweepW, then clipped to the fill.
            int sx = x + (sweepTick % (w + sweepW)) - sweepW;
            int sx0 = Math.max(x, sx);
            int sx1 = Math.min(x + fill, sx + sweepW);
            if (sx1 > sx0) {
                int hi = 0x60FFFFFF;
                ctx.method_25294(sx0, y, sx1, y + h, hi);
            }
        }

        // Labels and percent
        int labelCol = 0xFFEFEFEF;
        int iconCol = warn ? 0xFFFFC1A1 : 0xFFDDE8FF;
    // Label above then percent to the right
    int ty = y - mc.field_1772.field_2000 - 1;
    ctx.method_51433(mc.field_1772, label, x, ty, labelCol, false);
        if (icon != ' ') {
            int lx = x + mc.field_1772.method_1727(label) + 6;
            ctx.method_51433(mc.field_1772, String.valueOf(icon), lx, ty, iconCol, false);
        }
        // The percentage is truncated, not rounded, and right-aligned to the end of the bar.
        String pct = ((int) (t * 100f)) + "%";
        int tw = mc.field_1772.method_1727(pct);
        ctx.method_51433(mc.field_1772, pct, x + w - tw, ty, 0x88FFFFFF, false);
    }

    // Compute a rough progress [0..1] for injury healing based on remaining ticks and level/part
    private static float progressFor(int remainingTicks, int level, int limbIdx) {
        // Approximate total per level and clamp
        int total;
        // Total healing ticks depend on part and level: head 500, or 1000 at level 2 or above;
        // legs (indexes 3 and 4) 600 or 1200; arms 400 or 800. Progress is 1 minus
        // remaining/total, clamped, so an arm sprain with 100 ticks left is 0.75 done, and any
        // remaining above the total shows 0.
        if (limbIdx == 0) total = (level >= 2) ? 20*50 : 20*25;
        else if (limbIdx == 3 || limbIdx == 4) total = (level >= 2) ? 20*60 : 20*30;
        else total = (level >= 2) ? 20*40 : 20*20;
        total = Math.max(1, total);
        return 1f - class_3532.method_15363((float) remainingTicks / total, 0f, 1f);
    }

    /**
     * Draws a pill track with a faint outline, a fill that shifts from blue toward orange as t
     * grows, and a one-pixel highlight drawn last across the full width. The fill width uses
     * clamped t and lerpColor clamps its own t, so values outside 0..1 draw as an empty or full
     * bar.
     */
    private static void drawMiniProgress(class_332 ctx, int x, int y, int w, int h, float t) {
        int bg = 0x50000000;
        int base = 0xFF6FB8FF; // blue
        int end = 0xFFFFC181;  // orange
        // Pill track
        fillCapsule(ctx, x - 1, y - 1, w + 2, h + 2, 0x20000000);
        fillCapsule(ctx, x, y, w, h, bg);
        int fill = (int) (w * class_3532.method_15363(t, 0f, 1f));
        int col = lerpColor(base, end, t);
        if (fill > 0) fillCapsule(ctx, x, y, fill, h, col);
        ctx.method_25294(x, y, x + w, y + 1, 0x40FFFFFF);
    }

    /**
     * Ticks are divided by 20 into whole seconds, with negatives shown as 0:00; 1250 ticks reads
     * 1:02.
     */
    private static void drawTimeLabel(class_332 ctx, class_310 mc, int x, int y, int remainingTicks) {
        int secs = Math.max(0, remainingTicks / 20);
        String s = String.format("%d:%02d", secs / 60, secs % 60);
        ctx.method_51433(mc.field_1772, s, x + 1, y + 1, 0x66000000, false);
        ctx.method_51433(mc.field_1772, s, x, y, 0xFFCDDFFF, false);
    }

    /**
     * Cycles from 0.5 up to 1, down to 0 and back every 60 sweepTick steps. Both bar helpers share
     * it, so their warning pulses stay in step.
     */
    private static float pulse01() {
        return 0.5f + 0.5f * (float) Math.sin((sweepTick % 60) / 60.0 * Math.PI * 2);
    }

    /**
     * Clamps t, then interpolates alpha, red, green and blue separately, truncating each channel.
     * Halfway from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F.
     */
    private static int lerpColor(int c0, int c1, float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        int a0 = (c0 >>> 24) & 0xFF, r0 = (c0 >>> 16) & 0xFF, g0 = (c0 >>> 8) & 0xFF, b0 = c0 & 0xFF;
        int a1 = (c1 >>> 24) & 0xFF, r1 = (c1 >>> 16) & 0xFF, g1 = (c1 >>> 8) & 0xFF, b1 = c1 & 0xFF;
        int a = (int) (a0 + (a1 - a0) * t);
        int r = (int) (r0 + (r1 - r0) * t);
        int g = (int) (g0 + (g1 - g0) * t);
        int b = (int) (b0 + (b1 - b0) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * When the player aims at a living entity with the ward charm, show its health in a small HUD bar.
     */
    public static void renderAimAllyHealth(class_332 ctx, class_310 mc) {
        // Draws nothing unless the world and player exist, WARD_CHARM_ITEM is in either hand, the
        // crosshair target is a class_3966, and its entity is a class_1309.
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // Only show if holding the ward charm
        var main = mc.field_1724.method_6047();
        var off = mc.field_1724.method_6079();
        boolean holdingWard = (!main.method_7960() && main.method_7909() == ExtinguishedMod.WARD_CHARM_ITEM)
                || (!off.method_7960() && off.method_7909() == ExtinguishedMod.WARD_CHARM_ITEM);
        if (!holdingWard) return;
        // Raycast-based targeting: what the crosshair is actually over
        if (!(mc.field_1765 instanceof class_3966 hit)) return;
        var ent = hit.method_17782();
        if (!(ent instanceof class_1309 living)) return;
    // Health is floored at 0 and maximum health at 1, so the ratio is always defined; 7 of 20
    // gives t01 0.35.
    float cur = Math.max(0f, living.method_6032());
    float max = Math.max(1f, living.method_6063());

        // Draw a small bar centered above the hotbar
        float t01 = class_3532.method_15363(cur / max, 0f, 1f);
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        // The bar width is 28% of screen width, kept within 80..160 and centred 68 pixels above
        // the bottom of the screen.
        int w = Math.max(80, Math.min(160, (int)(width * 0.28)));
        int h = 8;
        int x = (width - w) / 2;
        int y = height - 68; // above hotbar
        // Frame
        int bg = 0x70000000;
        int edge = 0x30FFFFFF;
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, edge);
        ctx.method_25294(x, y, x + w, y + h, bg);
        // Fill (shift to red as it drops)
        int col = lerpColor(0xFF6FB8FF, 0xFFFF7D7D, 1f - t01);
        int fill = (int) (w * t01);
        if (fill > 0) ctx.method_25294(x, y, x + fill, y + h, col);
        // Text
        String txt = String.format("%s  %.1f/%.1f", ent.method_5477().getString(), cur, max);
        // The label shows the name and both values with one decimal, such as "Name  7.0/20.0",
        // centred over the bar and fontH + 1 above it.
        int tw = mc.field_1772.method_1727(txt);
        int tx = x + (w - tw) / 2;
    int ty = y - mc.field_1772.field_2000 - 1;
    ctx.method_51433(mc.field_1772, txt, tx + 1, ty + 1, 0x66000000, false);
    ctx.method_51433(mc.field_1772, txt, tx, ty, 0xFFEFEFEF, false);
    }

    /**
     * Overlay showing the status of the player's own allies nearby while holding the ward charm.
     */
    public static void renderArmyOverlay(class_332 ctx, class_310 mc) {
        // Same preconditions as the health bar: a world, a player, and the ward charm in either
        // hand.
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // Only when holding the ward charm
        var main = mc.field_1724.method_6047();
        var off = mc.field_1724.method_6079();
        boolean holdingWard = (!main.method_7960() && main.method_7909() == ExtinguishedMod.WARD_CHARM_ITEM)
                || (!off.method_7960() && off.method_7909() == ExtinguishedMod.WARD_CHARM_ITEM);
        if (!holdingWard) return;

        // An entity counts as an ally only when it carries both the shared ally tag and the owner
        // tag built from the local player's method_5845 string.
        String TAG_ALLY = "ext_ally";
        String ownerTag = "ext_owner_" + mc.field_1724.method_5845();
        java.util.List<class_1309> allies = new java.util.ArrayList<>();
        // Searches the player's bounding box grown by 32 in each direction and keeps class_1309
        // entities that pass method_5805.
        net.minecraft.class_238 box = mc.field_1724.method_5829().method_1014(32.0);
        for (class_1309 e : mc.field_1687.method_8390(class_1309.class, box, ent -> ent.method_5805())) {
            var tags = e.method_5752();
            if (tags.contains(TAG_ALLY) && tags.contains(ownerTag)) allies.add(e);
        }
        // No panel is drawn when no ally matches; otherwise the first six after ordering by
        // method_5858 to the player are listed.
        if (allies.isEmpty()) return;
        allies.sort((a,b) -> Double.compare(a.method_5858(mc.field_1724), b.method_5858(mc.field_1724)));
        int show = Math.min(6, allies.size());

        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        // The width is 28% of screen width held within 160..220. The panel is vertically centred
        // at the left edge but never above y = 8, and six rows give a height of 18 + 72 + 6 = 96.
        int panelW = Math.min(220, Math.max(160, (int)(width * 0.28)));
        int rowH = 12;
        int panelH = 18 + rowH * show + 6;
        int px = 8;
        int py = Math.max(8, height / 2 - panelH / 2);
        // BG
        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0x30000000);
        ctx.method_25294(px, py, px + panelW, py + panelH, 0xC0101010);
        // Title
        String title = "Army";
        int tw = mc.field_1772.method_1727(title);
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw)/2 + 1, py + 6 + 1, 0x66000000, false);
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw)/2, py + 6, 0xFFCCE6FF, false);
        // Rows: name + tiny bar
        int listX = px + 8;
        int listY = py + 20;
        for (int i = 0; i < show; i++) {
            class_1309 le = allies.get(i);
            int ry = listY + i * rowH;
            float cur = Math.max(0f, le.method_6032());
            float max = Math.max(1f, le.method_6063());
            float t = class_3532.method_15363(cur / max, 0f, 1f);
            // Bar
            int barW = panelW - 16;
            int barH = 6;
            int bx = listX;
            // Each bar sits in the lower part of its 12-pixel row, under the name.
            int by = ry + rowH - 8;
            ctx.method_25294(bx - 1, by - 1, bx + barW + 1, by + barH + 1, 0x20000000);
            ctx.method_25294(bx, by, bx + barW, by + barH, 0x60000000);
            int col = lerpColor(0xFF6FB8FF, 0xFFFF7D7D, 1f - t);
            int fill = (int) (barW * t);
            if (fill > 0) ctx.method_25294(bx, by, bx + fill, by + barH, col);
            // Name ellipsis if needed
            String label = le.method_5477().getString();
            int maxW = barW - 6;
            // Each pass removes one real character, or two when the label already ends in the
            // ellipsis so the old one goes too, then appends the ellipsis. "Skeleton" becomes
            // "Skeleto…" and then "Skelet…", until the label fits barW - 6 or is one character
            // long.
            while (mc.field_1772.method_1727(label) > maxW && label.length() > 1) {
                label = label.substring(0, label.length() - (label.endsWith("\u2026") ? 2 : 1)) + "\u2026";
            }
            ctx.method_51433(mc.field_1772, label, bx, ry + 1, 0xFFEAEAEA, false);
        }
    }

    /**
     * Poison growth overlay: shows current growth ETA until next stage and a subtle progress bar.
     */
    public static void renderPoisonGrowthOverlay(class_332 ctx, class_310 mc, boolean active, float value) {
        // Draws nothing unless active. value is placed among seven ascending thresholds, each
        // paired with a label.
        if (!active) return;
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        // Growth stage thresholds
        double[] stages = new double[] { -0.86110, -0.7, -0.5, -0.3, -0.1, 0.1, 0.30 };
        String[] labels = new String[] { "Very Small", "Small", "Below Normal", "Normal", "Tall", "Very Tall", "Huge" };
        // idx becomes the last threshold not above value, and a value below the first threshold
        // still maps to index 0. For value -0.4 the loop passes -0.86110, -0.7 and -0.5 and fails
        // at -0.3, so idx is 2 ("Below Normal") and the next threshold is -0.3.
        int idx = 0;
        for (int i = 0; i < stages.length; i++) {
            if (value < stages[i]) { idx = Math.max(0, i - 1); break; }
            idx = i;
        }
        // Past the last stage the target is 0.30 + 0.20, but the ETA line then shows a fixed
        // message, so the computed seconds go unused.
        double next = (idx + 1 < stages.length) ? stages[idx + 1] : (stages[stages.length - 1] + 0.20);
        double remaining = Math.max(0.0, next - value);
        // The gap is divided by 0.05 and rounded up to whole seconds, so a gap of 0.12 gives 2.4,
        // shown as 0:03.
        int seconds = (int) Math.ceil(remaining / 0.05);

    // Compact panel anchored bottom right
    int panelW = Math.min(220, Math.max(160, (int)(width * 0.28)));
    int panelH = 42;
    int px = width - panelW - 8;
    int py = height - 72 - panelH; // 72 ~ vanilla hotbar + margin
    ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0x30000000);
    ctx.method_25294(px, py, px + panelW, py + panelH, 0xC0101010);
    ctx.method_25294(px, py, px + panelW, py + 1, 0x40FFFFFF);
    ctx.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0x20000000);
    // Title (left)
    String title = "Growth";
    ctx.method_51433(mc.field_1772, title, px + 8 + 1, py + 6 + 1, 0x66000000, false);
    ctx.method_51433(mc.field_1772, title, px + 8, py + 6, 0xFFCCE6FF, false);
    // Right: current stage
    String stage = labels[Math.max(0, Math.min(idx, labels.length - 1))];
    int sw = mc.field_1772.method_1727(stage);
    ctx.method_51433(mc.field_1772, stage, px + panelW - sw - 8, py + 6, 0xFFEAEAEA, false);

        // Progress bar visualizing value across all stages
        int gx = px + 8;
        int gy = py + 22;
        int gw = panelW - 16;
        int gh = 8;
        fillCapsule(ctx, gx - 1, gy - 1, gw + 2, gh + 2, 0x20000000);
        fillCapsule(ctx, gx, gy, gw, gh, 0x60000000);
        double minV = stages[0];
        double maxV = stages[stages.length - 1];
        // The bar runs from the first threshold to 0.20 past the last, a range of 1.3611. Value
        // -0.8611 draws empty, 0.50 draws full, and -0.2 fills about 49%.
        double t = class_3532.method_15363((float)((value - minV) / Math.max(1e-4, (maxV - minV + 0.20))), 0f, 1f);
        int fill = (int) (gw * t);
    int col = lerpColor(0xFF6FB8FF, 0xFFFFB27D, (float) t);
        if (fill > 0) fillCapsule(ctx, gx, gy, fill, gh, col);
        // Ticks at stage boundaries
        for (int i = 0; i < stages.length; i++) {
            // Tick marks use the same scale, so the last one lands at about 85% of the width,
            // leaving room past it.
            double tt = class_3532.method_15363((float)((stages[i] - minV) / (maxV - minV + 0.20)), 0f, 1f);
            int sx = gx + (int) (gw * tt);
            ctx.method_25294(sx, gy - 2, sx + 1, gy + gh + 2, 0x50FFFFFF);
        }

        // ETA below bar
        String eta = (idx + 1 < stages.length) ? String.format("Next form in %d:%02d", seconds / 60, seconds % 60) : "Growing without bound";
        // The countdown text stops once the last stage is reached, because idx + 1 is then no
        // longer below the threshold count.
        ctx.method_51433(mc.field_1772, eta, gx, gy + gh + 4, 0xFFCDDFFF, false);
    }
}
