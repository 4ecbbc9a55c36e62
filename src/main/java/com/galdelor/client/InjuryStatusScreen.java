/*
 * Draws a two-tab status panel over the game from per-limb injury levels, heal timers and bleed
 * ticks that ExtinguishedClientImpl supplies. Five limbs share one index order: head, left arm,
 * right arm, left leg, right leg. The injury arrays, limbRects, rowRects, dispProg and the tooltip
 * all use that order. A repeated update eases the open animation and each limb's shown heal
 * progress. Each render rebuilds the hit rectangles and hover state for the Injuries tab, and
 * clicks redo the panel geometry to switch tabs.
 */
package com.galdelor.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_1324;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

/**
 * Injury Status screen with two tabs:
 *  - Injuries: schematic body map + per-limb details with progress bars
 *  - Player Stats: lightweight panel for damage, level, and active effects
 */
@Environment(EnvType.CLIENT)
public class InjuryStatusScreen extends class_437 {
    /**
     * Screen restored when this one closes, by the close override and therefore by ESC too.
     */
    private final class_437 parent;
    @Environment(EnvType.CLIENT)
    enum Tab { INJURIES, STATS }

    private Tab currentTab = Tab.INJURIES;
    private float openAnim = 0f; // 0..1 fade/scale-in
    /**
     * Replaced on every Injuries render with the rectangles just drawn, so hover tests match the
     * current frame's layout.
     */
    private Rect[] limbRects = new Rect[5];
    private Rect[] rowRects = new Rect[5];
    private int hoveredLimb = -1;
    /**
     * -1 means no hover; both hover fields are reset to -1 and then recomputed during each
     * Injuries render.
     */
    private int hoveredRow = -1;
    /**
     * Smoothed heal progress per limb, eased toward its target on each update and read by the
     * schematic and detail bars.
     */
    private final float[] dispProg = new float[]{0f,0f,0f,0f,0f};

    public InjuryStatusScreen(class_437 parent) { this(parent, Tab.INJURIES); }
    public InjuryStatusScreen(class_437 parent, Tab initial) {
        super(class_2561.method_30163("Injury Status"));
        this.parent = parent;
        // A null tab falls back to INJURIES, so currentTab is never null.
        this.currentTab = (initial == null ? Tab.INJURIES : initial);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        // Switches straight back to the parent screen instead of simply closing, so the caller's
        // screen comes back.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Ease-in animation for a smoother feel
        openAnim += (1f - openAnim) * 0.20f; // simple exponential easing
        // Easing alone never reaches 1 exactly; from 0 it goes 0.2, 0.36, 0.488 and so on, so it
        // snaps once past 0.995.
        if (openAnim > 0.995f) openAnim = 1f;
        byte[] inj = ExtinguishedClientImpl.getInjuryLevels();
        int[] timers = ExtinguishedClientImpl.getHealTimers();
        // Null or short arrays become all zeros, so the loop can index 0 to 4 without bounds
        // checks.
        if (inj == null || inj.length < 5) inj = new byte[]{0,0,0,0,0};
        if (timers == null || timers.length < 5) timers = new int[]{0,0,0,0,0};
        for (int i = 0; i < 5; i++) {
            float target;
            // A healing limb aims at its elapsed fraction; otherwise a healthy limb shows a full
            // bar and an injured one an empty bar.
            if (timers[i] > 0) target = progressFor(timers[i], inj[i]);
            else target = inj[i] == 0 ? 1f : 0f;
            // Moves 20% of the remaining gap per call; from 0 toward a target of 0.75 the next
            // value is 0.15.
            dispProg[i] += (target - dispProg[i]) * 0.20f;
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Let ESC close cleanly
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Compute panel geometry with same animation math as render (approx.)
        int baseW = Math.min(360, (int)(w * 0.70));
        int baseH = Math.min(240, (int)(h * 0.65));
        float sc = 0.96f + 0.04f * openAnim;
        int panelW = (int)(baseW * sc);
        int panelH = (int)(baseH * sc);
        // Example: a 400x300 window gives baseW 280 and baseH 195; at scale 0.96 the panel is
        // 268x187 at (66, 56).
        int px = (w - panelW) / 2;
        int py = (h - panelH) / 2;
        // Tab header click
        int tabsY = py + 18;
        int tabsH = 14;
        int tabW = panelW / 2;
        // Both edges are inclusive, so a click exactly on px + tabW hits the left test first and
        // selects INJURIES.
        if (mouseY >= tabsY && mouseY <= tabsY + tabsH) {
            if (mouseX >= px && mouseX <= px + tabW) { currentTab = Tab.INJURIES; return true; }
            if (mouseX >= px + tabW && mouseX <= px + panelW) { currentTab = Tab.STATS; return true; }
        }
        // Clicks outside the tab strip go to the default handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Backdrop
        ctx.method_25294(0, 0, w, h, 0x90000000);

        // Centered panel with scale+fade animation
        int baseW = Math.min(360, (int)(w * 0.70));
        int baseH = Math.min(240, (int)(h * 0.65));
        float sc = 0.96f + 0.04f * class_3532.method_15363(openAnim, 0f, 1f);
        int panelW = (int)(baseW * sc);
        int panelH = (int)(baseH * sc);
        int px = (w - panelW) / 2;
        int py = (h - panelH) / 2;

        // Fade alpha for the panel body; halfway open gives 120, shifted into the top byte over
        // the dark 0x101010 color.
        int alpha = ((int)(class_3532.method_15363(openAnim, 0f, 1f) * 240)) & 255;
        int edgeA = ((int)(class_3532.method_15363(openAnim, 0f, 1f) * 64)) & 255;
        // Drop shadow
        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, (edgeA << 24));
        // Panel
        ctx.method_25294(px, py, px + panelW, py + panelH, (alpha << 24) | 0x101010);
        // Accent border + top glow
        ctx.method_25294(px, py, px + panelW, py + 1, 0x40FFFFFF);
        ctx.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0x20000000);

        // Title
        String title = "Injury Status";
        int tw = mc.field_1772.method_1727(title);
        // A dim copy offset one pixel down and right is drawn first, so the real title lands on
        // top as a shadow.
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw)/2 + 1, py + 6 + 1, 0x66000000, false);
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw)/2, py + 6, 0xFFE6C1C1, false);

        // Tabs
        int tabsY = py + 18;
        int tabsH = 14;
        int tabW = panelW / 2;
        int selBg = 0x30222222;
        int unselBg = 0x15000000;
        // Each half is tinted by whether its tab is selected, and the label color follows the same
        // test.
        ctx.method_25294(px, tabsY, px + tabW, tabsY + tabsH, currentTab == Tab.INJURIES ? selBg : unselBg);
        String tInj = "Injuries";
        int tInjW = mc.field_1772.method_1727(tInj);
        ctx.method_51433(mc.field_1772, tInj, px + (tabW - tInjW)/2, tabsY + 3, currentTab == Tab.INJURIES ? 0xFFF2DADA : 0xFFB0B0B0, false);
        ctx.method_25294(px + tabW, tabsY, px + panelW, tabsY + tabsH, currentTab == Tab.STATS ? selBg : unselBg);
        String tSt = "Player Stats";
        int tStW = mc.field_1772.method_1727(tSt);
        ctx.method_51433(mc.field_1772, tSt, px + tabW + (tabW - tStW)/2, tabsY + 3, currentTab == Tab.STATS ? 0xFFCCE6FF : 0xFFB0B0B0, false);

        // State
        byte[] inj = ExtinguishedClientImpl.getInjuryLevels();
        int[] timers = ExtinguishedClientImpl.getHealTimers();
        int bleed = ExtinguishedClientImpl.getBleedTicks();
        // Same zero fallback as the update, so the drawing helpers can index five entries.
        if (inj == null || inj.length < 5) inj = new byte[]{0,0,0,0,0};
        if (timers == null || timers.length < 5) timers = new int[]{0,0,0,0,0};

        // Content begins 4 pixels below the tab strip, which spans py + 18 to py + 32.
        int contentTop = py + 36;
        if (currentTab == Tab.INJURIES) {
            // Left: schematic
            int leftW = Math.max(140, (int)(panelW * 0.45));
            int rightW = panelW - leftW - 16;
            int leftX = px + 10;
            int rightX = leftX + leftW + 6;
            int y0 = contentTop;

            // Draw schematic on left
            hoveredLimb = -1;
            limbRects = drawSchematic(ctx, leftX, y0, leftW, inj, timers, dispProg);
            // The first rectangle under the cursor wins; limbRects entries are null-checked before
            // inside is called.
            for (int i = 0; i < limbRects.length; i++) if (limbRects[i] != null && inside(limbRects[i], mouseX, mouseY)) { hoveredLimb = i; break; }

            // Details on right
            hoveredRow = -1;
            // availH is the panel height minus the header, so the tips line lands near the panel's
            // bottom edge.
            rowRects = drawDetails(ctx, mc, rightX, y0, rightW, inj, timers, bleed, panelH - 36, dispProg);
            for (int i = 0; i < rowRects.length; i++) if (rowRects[i] != null && inside(rowRects[i], mouseX, mouseY)) { hoveredRow = i; break; }

            // Tooltip for hovered limb or row (if any)
            int hi = hoveredLimb >= 0 ? hoveredLimb : hoveredRow;
            if (hi >= 0) drawTooltip(ctx, mc, mouseX, mouseY, hi, inj, timers);
        } else {
            // Stats tab content: basic player info + active potion effects
            drawStatsPanel(ctx, mc, px + 8, contentTop, panelW - 16, panelH - (contentTop - py) - 10);
        }
    }

    // ---------- Drawing helpers ----------
    private static Rect[] drawSchematic(class_332 d, int x, int y, int w, byte[] inj, int[] timers, float[] disp) {
        // Vertical layout inside given width
        int cx = x + w/2;
        int top = y;
        int colHealthy = 0xFFBFBFBF;
        int colSprain = 0xFFFFD27F;
        int colBroken = 0xFFFF6464;
        int neutral = 0xFF3A3A3A;
        int edge = 0x50000000;

        // basic proportions
        Rect head = new Rect(cx - 12, top + 6, 24, 24);
        Rect torso = new Rect(cx - 14, head.y + head.h + 4, 28, 38);
        Rect armL = new Rect(torso.x - 10, torso.y + 4, 8, 28);
        Rect armR = new Rect(torso.x + torso.w + 2, torso.y + 4, 8, 28);
        Rect legL = new Rect(cx - 12, torso.y + torso.h + 4, 10, 32);
        Rect legR = new Rect(cx + 2, torso.y + torso.h + 4, 10, 32);

        // base body
        drawPart(d, torso, neutral, edge);
        int cHead = colorFor(inj[0], colHealthy, colSprain, colBroken);
        int cArmL = colorFor(inj[1], colHealthy, colSprain, colBroken);
        int cArmR = colorFor(inj[2], colHealthy, colSprain, colBroken);
        int cLegL = colorFor(inj[3], colHealthy, colSprain, colBroken);
        int cLegR = colorFor(inj[4], colHealthy, colSprain, colBroken);

        drawPart(d, head, cHead, edge);
        drawPart(d, armL, cArmL, edge);
        drawPart(d, armR, cArmR, edge);
        drawPart(d, legL, cLegL, edge);
        drawPart(d, legR, cLegR, edge);

        // progress indicators (thin bars near healing parts)
        if (timers[0] > 0) drawMiniProgress(d, head.x + head.w + 6, head.y + head.h/2 - 3, 34, 6, disp[0]);
        if (timers[1] > 0) drawMiniProgress(d, armL.x - 36, armL.y + armL.h/2 - 3, 34, 6, disp[1]);
        if (timers[2] > 0) drawMiniProgress(d, armR.x + armR.w + 2, armR.y + armR.h/2 - 3, 34, 6, disp[2]);
        if (timers[3] > 0) drawMiniProgress(d, legL.x - 36, legL.y + legL.h/2 - 3, 34, 6, disp[3]);
        if (timers[4] > 0) drawMiniProgress(d, legR.x + legR.w + 2, legR.y + legR.h/2 - 3, 34, 6, disp[4]);

        // layout rects: [HEAD, ARM_L, ARM_R, LEG_L, LEG_R]
        return new Rect[]{ head, armL, armR, legL, legR };
    }

    /**
     * Lays out an optional bleed header, then five rows flowing down from y, and returns one
     * rectangle per label row.
     */
    private static Rect[] drawDetails(class_332 d, class_310 mc, int x, int y, int w, byte[] inj, int[] timers, int bleed, int availH, float[] disp) {
        int rowH = 14;
        int yy = y;
        Rect[] rows = new Rect[5];
        // Bleeding header (if any)
        if (bleed > 0) {
            // Ticks become whole seconds at 20 per second; 1250 ticks give 62 seconds, shown as
            // "Bleeding 1:02", and the header pushes the rows down 20 pixels.
            int secs = Math.max(0, bleed / 20);
            String t = String.format("Bleeding %d:%02d", secs/60, secs%60);
            d.method_25294(x, yy, x + w, yy + rowH, 0x50FF3A3A);
            d.method_51433(mc.field_1772, t, x + 6, yy + 3, 0xFFFFE6E6, false);
            yy += rowH + 6;
        }
        String[] names = new String[]{"Head", "Arm (L)", "Arm (R)", "Leg (L)", "Leg (R)"};
        for (int i = 0; i < 5; i++) {
            // Any level other than 0 or 1 is labeled Broken, matching colorFor.
            String lvl = inj[i] == 0 ? "Healthy" : inj[i] == 1 ? "Sprained" : "Broken";
            int col = inj[i] == 0 ? 0xFFBFBFBF : inj[i] == 1 ? 0xFFFFD27F : 0xFFFF6464;
            d.method_25294(x, yy, x + w, yy + rowH, 0x20000000);
            d.method_51433(mc.field_1772, names[i], x + 6, yy + 3, 0xFFEAEAEA, false);
            int lw = mc.field_1772.method_1727(lvl);
            d.method_51433(mc.field_1772, lvl, x + w - lw - 6, yy + 3, col, false);
            // The hover rectangle covers only the label row, not the progress bar drawn below it.
            rows[i] = new Rect(x, yy, w, rowH);
            yy += rowH;
            // A running timer adds a bar and its countdown, taking 12 more pixels before the
            // 4-pixel row gap.
            if (timers[i] > 0) {
                float prog = disp[i];
                int barW = w - 12;
                int bx = x + 6;
                int by = yy + 2;
                drawMiniProgress(d, bx, by, barW, 6, prog);
                String t = formatTimer(timers[i]);
                d.method_51433(mc.field_1772, t, bx + (barW - mc.field_1772.method_1727(t))/2, by - 8, 0x88FFFFFF, false);
                yy += 12;
            }
            yy += 4;
        }

        // Tips row
        String tip = "Use Bandage for head/arm, Splint for legs";
        int tw = mc.field_1772.method_1727(tip);
        // The tip is anchored to y + availH rather than to where the rows ended.
        d.method_51433(mc.field_1772, tip, x + (w - tw)/2, y + availH - 12, 0x6688CCFF, false);
        return rows;
    }

    /**
     * Fills a damage row, a level row, then up to five active effects, reading them all from the
     * current client player.
     */
    private static void drawStatsPanel(class_332 d, class_310 mc, int x, int y, int w, int h) {
        class_746 player = mc.field_1724;
        // Without a player nothing is drawn, leaving the tab empty.
        if (player == null) return;
        int rowH = 12;
        int yy = y;
        // Damage (base value of the attack damage attribute)
        double dmgBase = 0.0D;
        class_1324 dmgAttr = player.method_5996(class_5134.field_23721);
        // A missing attack-damage attribute leaves the shown damage at 0.0.
        if (dmgAttr != null) dmgBase = dmgAttr.method_6194();
        // Level
        int lvl = player.field_7520;
        // Buffs (active effects, at most 5)
        List<String> buffs = new ArrayList<>();
        // Stops after five effects, so any further ones are not listed.
        for (class_1293 eff : player.method_6026()) {
            // Show simple list: name + amplifier + duration seconds
            String name = eff.method_5586();
            int amp = eff.method_5578();
            int secs = eff.method_5584() / 20;
            // The amplifier is shown counting from 1, and the duration is cut to whole seconds, so
            // 45 ticks show as 2s.
            String line = mc.field_1772.method_27523(name, 120) + " " + (amp+1) + " " + secs + "s";
            buffs.add(line);
            if (buffs.size() >= 5) break;
        }

        // Draw simple rows
        d.method_25294(x, yy, x + w, yy + rowH, 0x20000000);
        d.method_51433(mc.field_1772, "Damage", x + 6, yy + 2, 0xFFEAEAEA, false);
        String dmgTxt = String.format("%.1f", dmgBase);
        d.method_51433(mc.field_1772, dmgTxt, x + w - mc.field_1772.method_1727(dmgTxt) - 6, yy + 2, 0xFF7DFE89, false);
        yy += rowH + 2;
        d.method_25294(x, yy, x + w, yy + rowH, 0x20000000);
        d.method_51433(mc.field_1772, "Level", x + 6, yy + 2, 0xFFEAEAEA, false);
        String lvlTxt = Integer.toString(lvl);
        d.method_51433(mc.field_1772, lvlTxt, x + w - mc.field_1772.method_1727(lvlTxt) - 6, yy + 2, 0xFFFFD27F, false);
        yy += rowH + 6;

        // Buffs list
        d.method_51433(mc.field_1772, "Buffs", x + 6, yy, 0xFFCCE6FF, false);
        yy += 14;
        // An empty list shows the placeholder "None".
        if (buffs.isEmpty()) {
            d.method_51433(mc.field_1772, "None", x + 12, yy, 0xFF777777, false);
        } else {
            for (String b : buffs) {
                d.method_51433(mc.field_1772, b, x + 12, yy, 0xFFBFBFBF, false);
                yy += 12;
            }
        }
    }

    /**
     * Level 0 gives the healthy color, 1 the sprain color, and any other value the broken color.
     */
    private static int colorFor(int lvl, int healthy, int sprain, int broken) {
        if (lvl == 0) return healthy;
        if (lvl == 1) return sprain;
        return broken;
    }

    /**
     * Level 2 or above assumes a 1200-tick heal, lower levels 600; 300 ticks left gives 0.75 for a
     * break or 0.5 for a sprain, clamped to 0..1.
     */
    private static float progressFor(int ticksRemaining, int level) {
        int total = level >= 2 ? 20 * 60 : 20 * 30;
        return class_3532.method_15363(1f - (ticksRemaining / (float) Math.max(1, total)), 0f, 1f);
    }

    /**
     * Negative ticks clamp to zero, so the result is "0:00"; 1250 ticks give "1:02".
     */
    private static String formatTimer(int ticks) {
        int secs = Math.max(0, ticks / 20);
        return String.format("%d:%02d", secs/60, secs%60);
    }

    /**
     * Fills the part, then adds a light strip along the top and dark edges on the bottom, left and
     * right, but no dark top edge.
     */
    private static void drawPart(class_332 d, Rect r, int color, int edge) {
        d.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, color);
        // subtle inner light
        d.method_25294(r.x, r.y, r.x + r.w, r.y + 1, 0x30FFFFFF);
        // borders
        d.method_25294(r.x, r.y + r.h - 1, r.x + r.w, r.y + r.h, edge);
        d.method_25294(r.x, r.y, r.x + 1, r.y + r.h, edge);
        d.method_25294(r.x + r.w - 1, r.y, r.x + r.w, r.y + r.h, edge);
    }

    /**
     * A 1-pixel frame surrounds the track, and the fill is clamped to the track width; t = 0.5 on
     * a 34-wide bar fills 17 pixels.
     */
    private static void drawMiniProgress(class_332 d, int x, int y, int w, int h, float t) {
        int bg = 0x30000000;
        int fg = 0xFF7DFE89;
        d.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x20000000);
        d.method_25294(x, y, x + w, y + h, bg);
        int fill = Math.max(0, Math.min(w, (int)(w * class_3532.method_15363(t, 0f, 1f))));
        if (fill > 0) d.method_25294(x, y, x + fill, y + h, fg);
    }

    /**
     * Edges count as inside, and a null rectangle never matches.
     */
    private static boolean inside(Rect r, int mx, int my) { return r != null && mx >= r.x && my >= r.y && mx <= r.x + r.w && my <= r.y + r.h; }

    /**
     * Builds one line with name, level and timer; a healthy limb with no timer shows "Stable", and
     * an injured limb with no timer shows no timer part or separator.
     */
    private static void drawTooltip(class_332 d, class_310 mc, int mx, int my, int idx, byte[] inj, int[] timers) {
        String name = switch (idx) { case 0 -> "Head"; case 1 -> "Arm (L)"; case 2 -> "Arm (R)"; case 3 -> "Leg (L)"; default -> "Leg (R)"; };
        String lvl = inj[idx] == 0 ? "Healthy" : inj[idx] == 1 ? "Sprained" : "Broken";
        String tim = timers[idx] > 0 ? ("Heals in " + formatTimer(timers[idx])) : (inj[idx] == 0 ? "Stable" : "");
        String line = tim.isEmpty() ? (name + ": " + lvl) : (name + ": " + lvl + "  \u2022  " + tim);
        int pad = 4;
        int tw = mc.field_1772.method_1727(line);
        int th = mc.field_1772.field_2000 + 4;
        // The box is drawn 10 pixels right of and below the cursor, one font line plus 4 pixels
        // tall.
        int x = mx + 10, y = my + 10;
        d.method_25294(x - 1, y - 1, x + tw + pad*2 + 1, y + th + 1, 0x80000000);
        d.method_25294(x, y, x + tw + pad*2, y + th, 0xE0101010);
        d.method_51433(mc.field_1772, line, x + pad, y + 2, 0xFFEAEAEA, false);
    }

    @Environment(value=EnvType.CLIENT)
    private static final class Rect {
        int x, y, w, h;
        Rect(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
    }
}
