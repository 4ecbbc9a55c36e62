package com.galdelor.item;

import net.minecraft.class_1792;

/**
 * Adds no behaviour of its own; the light it gives while held is DarknessEffects.updateGlowstickFlashlight.
 */
public class GlowstickItem extends class_1792 {
    public GlowstickItem(class_1792.class_1793 settings) { super(settings); }
}
