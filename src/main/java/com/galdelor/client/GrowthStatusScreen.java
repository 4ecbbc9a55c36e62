/*
 * Reads the poison growth state from ExtinguishedClientImpl on every frame and draws it in a
 * centred panel. If growth is inactive it shows a single line; otherwise it shows the current size
 * label, a countdown to the next label and a progress bar. The label comes from matching the value
 * against seven ascending thresholds. The countdown converts the gap to the next threshold into
 * seconds at 0.05 per second. The bar maps the value onto the threshold range widened by 0.2.
 * Closing switches back to the parent screen.
 */
package com.galdelor.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class GrowthStatusScreen extends class_437 {
    private final class_437 parent;

    public GrowthStatusScreen(class_437 parent) {
        super(class_2561.method_43470("Growth Status"));
        this.parent = parent;
    }

    @Override
    public boolean method_25422() { return true; }

    @Override
    public void method_25419() {
        class_310 mc = class_310.method_1551();
        if (mc != null) mc.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // Sizes come from method_22683, not from the screen's own width fields; the panel is at
        // most 260 wide or 70% of the width, so a 300-wide window gives 210.
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        // Dim background
        ctx.method_25294(0, 0, width, height, 0x90000000);
        // Panel geometry
        int panelW = Math.min(260, (int)(width * 0.7));
        int panelH = 120;
        int px = (width - panelW) / 2;
        int py = (height - panelH) / 2;
        // Border and panel
        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0x30000000);
        ctx.method_25294(px, py, px + panelW, py + panelH, 0xFF101010);
        ctx.method_25294(px, py, px + panelW, py + 1, 0x40FFFFFF); // top accent

        // Data
        boolean active = ExtinguishedClientImpl.isPoisonGrowthActive();
        float value = ExtinguishedClientImpl.getPoisonGrowthValue();
        String title = "Growth Status";
        int tw = mc.field_1772.method_1727(title);
        ctx.method_51433(mc.field_1772, title, px + (panelW - tw) / 2, py + 8, 0xFFE6F2FF, false);
        int cx = px + 12;
        int y = py + 26;

        if (!active) {
            ctx.method_51433(mc.field_1772, "Not currently growing.", cx, y, 0xFFEAEAEA, false);
            return;
        }

        // Compute current stage
        double[] stages = new double[]{-0.8611, -0.7000, -0.5000, -0.3000, -0.1000, 0.1000, 0.3000};
        String[] labels = new String[]{"Very Small", "Small", "Below Normal", "Normal", "Tall", "Very Tall", "Huge"};
        int idx = 0; // default at first stage
        // The loop keeps the last threshold the value has reached and stops at the first one it
        // falls below. For value -0.45, the thresholds -0.8611, -0.7 and -0.5 are passed and -0.3
        // is not, so idx = 2, Below Normal. A value under -0.8611 breaks at i = 0 and stays at idx
        // 0.
        for (int i = 0; i < stages.length; i++) {
            if (value < stages[i]) { idx = Math.max(0, i - 1); break; }
            idx = i;
        }
        String cur = labels[Math.max(0, Math.min(idx, labels.length - 1))];
        ctx.method_51433(mc.field_1772, "Current form: " + cur, cx, y, 0xFFEAEAEA, false);
        y += 14;

        // ETA to next stage
        double next = (idx + 1 < stages.length) ? stages[idx + 1] : stages[stages.length - 1] + 0.2; // beyond huge
        double remaining = Math.max(0.0, next - value);
        // For value -0.86 (idx 0) the next threshold is -0.7, so remaining is 0.16, and 0.16 /
        // 0.05 = 3.2 rounds up to 4 seconds.
        int seconds = (int) Math.ceil(remaining / 0.05); // growth rate per second
        // Minutes and zero-padded seconds, so 75 seconds shows as 1:15 and 4 seconds as 0:04.
        String eta = (idx + 1 < stages.length) ? String.format("Next form in %d:%02d", seconds / 60, seconds % 60) : "Growing without bound";
        ctx.method_51433(mc.field_1772, eta, cx, y, 0xFFCDDFFF, false);

        // Progress bar across full range [stages.first .. stages.last]
        int gx = px + 12;
        int gw = panelW - 24;
        int gy = py + panelH - 40;
        int gh = 10;
        ctx.method_25294(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0x30000000);
        ctx.method_25294(gx, gy, gx + gw, gy + gh, 0x60000000);
        double minV = stages[0];
        double maxV = stages[stages.length - 1];
        // The divisor is the threshold span plus 0.2, 1.1611 + 0.2 = 1.3611, so the Huge threshold
        // 0.3 lands at about 85% of the bar and the bar is full only at 0.5. Values below the
        // first threshold clamp to an empty bar.
        double t = class_3532.method_15363((float)((value - minV) / Math.max(0.0001, (maxV - minV) + 0.2)), 0f, 1f);
        // The cast truncates: with gw 236 and t about 0.853, fill is 201.
        int fill = (int)(gw * t);
        // The colour blends by the same t, so it follows how far the bar is filled.
        int col = lerpColor(0xFF6FB8FF, 0xFFFFB27D, (float) t);
        if (fill > 0) ctx.method_25294(gx, gy, gx + fill, gy + gh, col);
        // Tick marks at stage thresholds
        for (int i = 0; i < stages.length; i++) {
            // The ticks use the same mapping as the fill, so the first tick sits at the left edge
            // and each tick marks where the label changes.
            double tt = class_3532.method_15363((float)((stages[i] - minV) / ((maxV - minV) + 0.2)), 0f, 1f);
            int sx = gx + (int)(gw * tt);
            ctx.method_25294(sx, gy - 3, sx + 1, gy + gh + 3, 0x60FFFFFF);
        }

        // Prompt
        String hint = "Press Esc to close";
        int hw = mc.field_1772.method_1727(hint);
        ctx.method_51433(mc.field_1772, hint, px + (panelW - hw) / 2, py + panelH - 16, 0x66888888, false);
    }

    /**
     * Blends each 8-bit channel of two packed ARGB ints separately; >>> with the 0xFF mask keeps
     * the alpha byte from sign-extending, and clamping t keeps every channel within 0 to 255.
     * Halfway between 0xFF000000 and 0xFFFFFFFF gives 127 per colour channel, because the cast
     * truncates 127.5.
     */
    private static int lerpColor(int c0, int c1, float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        int a0 = (c0 >>> 24) & 0xFF, r0 = (c0 >>> 16) & 0xFF, g0 = (c0 >>> 8) & 0xFF, b0 = c0 & 0xFF;
        int a1 = (c1 >>> 24) & 0xFF, r1 = (c1 >>> 16) & 0xFF, g1 = (c1 >>> 8) & 0xFF, b1 = c1 & 0xFF;
        int a = (int)(a0 + (a1 - a0) * t);
        int r = (int)(r0 + (r1 - r0) * t);
        int g = (int)(g0 + (g1 - g0) * t);
        int b = (int)(b0 + (b1 - b0) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
