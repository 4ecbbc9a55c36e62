/*
 * Handles use of the item. On the server, with a class_3222 user, it calls method_8396 at the
 * user's position. It then asks findNearestBuddy for the closest other non-spectator player within
 * 128. If one is found, it applies a class_1293 built from field_5912, 200 and 0 to that player,
 * calls method_8396 at their position and sends each player a text naming the other. Otherwise
 * only the user is told no buddy was found. On the client nothing happens except the return value.
 */
package com.dalrotor.legacy.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class SignalWhistleItem extends class_1792 {
    public SignalWhistleItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Only the server-side instance with a class_3222 user acts; on the client this block is
        // skipped.
        if (!world.field_9236 && user instanceof class_3222 sp) {
            class_3218 sw = (class_3218) world;
            sw.method_8396(null, sp.method_24515(), class_3417.field_29814, class_3419.field_15248, 1.2f, 1.0f);
            class_3222 buddy = findNearestBuddy(sw, sp, 128.0);
            if (buddy != null) {
                buddy.method_6092(new class_1293(class_1294.field_5912, 200, 0));
                sw.method_8396(null, buddy.method_24515(), class_3417.field_17265, class_3419.field_15248, 0.8f, 1.1f);
                sp.method_7353(class_2561.method_43470("Buddy pinged: " + buddy.method_5477().getString()), false);
                buddy.method_7353(class_2561.method_43470("You were pinged by " + sp.method_5477().getString()), false);
            } else {
                sp.method_7353(class_2561.method_43470("No nearby buddy found."), false);
            }
        }
        // The second argument is world.field_9236, so client and server return different results
        // for the same use; the stack is handed back as-is and is never shrunk here.
        return class_1271.method_29237(stack, world.field_9236);
    }

    // Nearest non-spectator player other than the user, within range
    private static class_3222 findNearestBuddy(class_3218 world, class_3222 player, double range) {
        class_3222 best = null;
        // Starting bestSq at range squared makes the range the cutoff: with range 128 a player at
        // 16384 still qualifies and one at 16385 does not. Each accepted player then lowers the
        // bound, so the last one kept is the closest.
        double bestSq = range * range;
        for (class_3222 p : world.method_18456()) {
            if (p == player) continue;
            if (p.method_7325()) continue;
            double d2 = p.method_5858(player);
            // Because of <=, a tie at equal distance is won by the later player in iteration
            // order.
            if (d2 <= bestSq) { bestSq = d2; best = p; }
        }
        return best;
    }
}
