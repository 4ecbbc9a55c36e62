/*
 * On server-side use, this item calls ExtinguishedMod.startBabyGrowth for the player and plays a
 * sound at them. Unless method_7337 is true, it also takes one item from the held stack and gives
 * back a class_1802.field_8469 stack, dropping it when the inventory will not take it.
 */
package com.galdelor.item;

import com.galdelor.ExtinguishedMod;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class BabyBottleItem extends class_1792 {
    public BabyBottleItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The client pass skips every effect and only builds the result, so growth starts once per
        // use, on the server.
        if (!world.field_9236 && user instanceof class_3222 spe) {
            ExtinguishedMod.startBabyGrowth(spe);
            if (!user.method_7337()) {
                stack.method_7934(1);
                class_1799 bottle = new class_1799(class_1802.field_8469);
                if (!user.method_31548().method_7394(bottle)) {
                    user.method_7328(bottle, false);
                }
            }
            user.method_37908().method_8396(null, user.method_24515(), class_3417.field_20613, class_3419.field_15248, 0.9f, 1.0f);
        }
        // What the hand holds now is returned, so an empty bottle put in the emptied hand slot stays.
        return class_1271.method_29237(user.method_5998(hand), world.field_9236);
    }
}
