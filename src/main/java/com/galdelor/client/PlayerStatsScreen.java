/*
 * A client-only screen that draws a centred panel over a dimmed background and returns to the
 * screen it was opened from when closed. The panel shows the local player's attack damage
 * attribute value, experience level and active status effects. All values are read again from the
 * current client player on every render call, and nothing is cached between frames.
 */
package com.galdelor.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_1324;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class PlayerStatsScreen extends class_437 {
    /**
     * This is the screen shown again on close, whatever the caller passed, and it is handed
     * unchanged to method_1507.
     */
    private final class_437 parent;

    public PlayerStatsScreen(class_437 parent) {
        super(class_2561.method_30163("Player Stats"));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is caught before the superclass sees it, so it always goes through
        // method_25419 and lands on parent; other keys fall through to the superclass.
        if (keyCode == 256) { // ESC
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();

        // Dim background
        ctx.method_25294(0, 0, w, h, 0x90000000);

        // Panel
        int panelW = Math.min(320, (int)(w * 0.6));
        // The panel takes 60% of the width capped at 320 and 55% of the height capped at 200; for
        // example, a 400x300 window gives a 240x165 panel placed at (80, 67) after integer
        // halving.
        int panelH = Math.min(200, (int)(h * 0.55));
        int px = (w - panelW) / 2;
        int py = (h - panelH) / 2;

        // Four fills are layered in order, and each later fill draws over the earlier ones: a
        // 2-pixel translucent border behind the panel, the panel body, then one-pixel lines along
        // the top and bottom edges.
        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0x30000000);
        ctx.method_25294(px, py, px + panelW, py + panelH, 0xF0101010);
        ctx.method_25294(px, py, px + panelW, py + 1, 0x40FFFFFF);
        ctx.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0x20000000);

        // Title
        String title = "Player Stats";
        int tw = mc.field_1772.method_1727(title);
        // The title is drawn twice, first offset by one pixel in a dark translucent colour and
        // then in place, giving a drop shadow under centred text.
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw) / 2 + 1, py + 6 + 1, 0x66000000, false);
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw) / 2, py + 6, 0xFFCCE6FF, false);

        class_746 player = mc.field_1724;
        // With no client player, only the background, panel and title are drawn for that frame.
        if (player == null) return;

        // Stats rows first
        int yy = py + 28;
        int rowH = 14;

        // Damage
        double dmg = 0.0;
        // Damage stays 0.0 when the player has no instance of this attribute; otherwise it is the
        // instance's method_6194 value, formatted to one decimal place.
        class_1324 inst = player.method_5996(class_5134.field_23721);
        if (inst != null) {
            dmg = inst.method_6194();
        }
        ctx.method_25294(px + 8, yy, px + panelW - 8, yy + rowH, 0x20000000);
        ctx.method_51433(mc.field_1772, "Damage", px + 14, yy + 2, 0xFFEAEAEA, false);
        String dmgTxt = String.format("%.1f", dmg);
        // The value is right-aligned by subtracting its measured width from an inset of 14 pixels
        // from the panel's right edge.
        ctx.method_51433(mc.field_1772, dmgTxt, px + panelW - 14 - mc.field_1772.method_1727(dmgTxt), yy + 2, 0xFF7DFF89, false);
        yy += rowH + 4;

        // Level
        int lvl = player.field_7520;
        ctx.method_25294(px + 8, yy, px + panelW - 8, yy + rowH, 0x20000000);
        ctx.method_51433(mc.field_1772, "Level", px + 14, yy + 2, 0xFFEAEAEA, false);
        String lvlTxt = Integer.toString(lvl);
        ctx.method_51433(mc.field_1772, lvlTxt, px + panelW - 14 - mc.field_1772.method_1727(lvlTxt), yy + 2, 0xFFFFD27F, false);
        // The gap after the level row is 8 pixels instead of 4, which sets the buffs section apart
        // from the stat rows.
        yy += rowH + 8;

        // Buffs heading at the bottom section
        ctx.method_51433(mc.field_1772, "Buffs", px + 12, yy, 0xFFCCE6FF, false);
        yy += 14;
        if (player.method_6026().isEmpty()) {
            ctx.method_51433(mc.field_1772, "None", px + 18, yy, 0xFF777777, false);
        } else {
            for (class_1293 eff : player.method_6026()) {
                String name = class_2561.method_43471(eff.method_5586()).getString();
                int amp = eff.method_5578();
                // Integer division by 20 turns 59 into 2s; the number shown before it is the
                // amplifier plus one, so amplifier 0 reads as 1.
                int secs = eff.method_5584() / 20;
                // The effect name is cut to 180 pixels by method_27523 before the numbers are
                // appended.
                String line = mc.field_1772.method_27523(name, 180) + " " + (amp + 1) + " " + secs + "s";
                ctx.method_51433(mc.field_1772, line, px + 18, yy, 0xFFBFBFBF, false);
                yy += 12;
                // After each 12-pixel row the loop stops once the next row would start within 18
                // pixels of the panel bottom, so long effect lists are cut off inside the panel.
                if (yy > py + panelH - 18) break;
            }
        }
    }
}
