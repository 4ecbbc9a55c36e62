/*
 * Offers three centered buttons to pick how blinking and breathing run. Automatic and Manual write
 * the choice into the shared ExtinguishedClientConfig, mark it as chosen and save it. Each then
 * returns to the parent screen and, when a player exists, sends a chat confirmation. Continue
 * returns without touching the config. Rendering draws the background, the widgets, then four
 * centered help lines above the buttons.
 */
package com.galdelor.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(value = EnvType.CLIENT)
public class ModeSelectScreen extends class_437 {
    /**
     * Screen shown again after any button is pressed.
     */
    private final class_437 parent;

    public ModeSelectScreen(class_437 parent) {
        super(class_2561.method_30163("Choose Gameplay Mode"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int w = field_22789;
        int h = field_22790;
        // Buttons are 160x20 with an 8-pixel gap; at height 240 their tops are at 110, 138 and
        // 166.
        int bw = 160;
        int bh = 20;
        int gap = 8;
        int x = (w - bw) / 2;
        int buttonsTop = h / 2 - 10;

        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_30163("Automatic"),
                                b -> choose(true))
                        .method_46434(x, buttonsTop, bw, bh)
                        .method_46431()
        );

        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_30163("Manual"),
                                b -> choose(false))
                        .method_46434(x, buttonsTop + bh + gap, bw, bh)
                        .method_46431()
        );

        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_30163("Continue"),
                                b -> onContinue())
                        .method_46434(x, buttonsTop + (bh + gap) * 2, bw, bh)
                        .method_46431()
        );
    }

    private void choose(boolean automatic) {
        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
        // Both fields are set before save, so the saved config records the mode and that a choice
        // was made.
        cfg.automaticMode = automatic;
        cfg.chosen = true;
        cfg.save();
        class_310 mc = class_310.method_1551();
        // The screen switches back before the confirmation is sent.
        mc.method_1507(parent);
        // With no player present, the choice is saved but no chat message is shown.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_30163("Mode set to " + (automatic ? "Automatic" : "Manual")), false);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background first, then widgets, then the text, so the help lines draw over everything.
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        int w = field_22789;
        // Text starts 80 pixels above center; at height 240 the four lines sit at 40, 54, 68 and
        // 82, above the first button.
        int textY = field_22790 / 2 - 80;
        int line = 0;
        int lineSpacing = 14;

        context.method_27534(
                this.field_22793,
                class_2561.method_30163("Welcome - Choose how blinking and breathing work"),
                w / 2,
                textY + line * lineSpacing,
                0xFFFFFF
        );
        line++;
        context.method_27534(
                this.field_22793,
                class_2561.method_30163("Automatic: handled for you"),
                w / 2,
                textY + line * lineSpacing,
                0xAAAAAA
        );
        line++;
        context.method_27534(
                this.field_22793,
                class_2561.method_30163("Manual: you press V to blink, B to breathe"),
                w / 2,
                textY + line * lineSpacing,
                0xAAAAAA
        );
        line++;
        context.method_27534(
                this.field_22793,
                class_2561.method_30163("Or press Continue to keep current mode"),
                w / 2,
                textY + line * lineSpacing,
                0x888888
        );
    }

    private void onContinue() {
        // Keep the current mode and leave the config untouched
        class_310.method_1551().method_1507(parent);
    }
}
