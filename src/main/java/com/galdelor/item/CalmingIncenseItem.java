/*
 * Item whose right-click passes a server player to DarknessEffects.addSanity with -25; the result
 * returned wraps the same stack on either side, with world.field_9236 as its flag.
 */
package com.galdelor.item;

import com.galdelor.logic.DarknessEffects;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class CalmingIncenseItem extends class_1792 {
    public CalmingIncenseItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Lowers the user's insanity on the server and uses one up (not in creative).
        if (!world.field_9236 && user instanceof class_3222 sp) {
            // addSanity clamps to 0..100, so a player at 10 ends at 0 rather than -15, and a
            // player with no entry yet stays at 0.
            DarknessEffects.addSanity(sp, -25);
            if (!user.method_7337()) stack.method_7934(1);
        }
        return class_1271.method_29237(stack, world.field_9236);
    }
}
