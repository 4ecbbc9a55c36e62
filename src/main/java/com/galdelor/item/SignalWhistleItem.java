/*
 * On server-side use, this item plays a sound at the user and looks for the closest other
 * non-spectator player in the same world within 128 blocks. When a player is found, it gives them
 * a ten-second effect, plays a second sound at their position and sends a chat line to both
 * players. Otherwise it tells the user that no one was found. The held stack is returned
 * unchanged, so the item is never used up.
 */
package com.galdelor.item;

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
        if (!world.field_9236 && user instanceof class_3222 playerEntity) {
            // The cast relies on the client-side check above, since a world that is not
            // client-side here is the server's class_3218.
            class_3218 serverWorld = (class_3218) world;
            // Audible ping
            serverWorld.method_8396(null, playerEntity.method_24515(), class_3417.field_29814, class_3419.field_15248, 1.2f, 1.0f);

            // Find nearest non-spectator buddy within 128 blocks
            class_3222 buddy = findNearestBuddy(serverWorld, playerEntity, 128.0);
            if (buddy != null) {
                // Visual: give temporary Glowing effect to the buddy for effective "highlight"
                buddy.method_6092(new class_1293(class_1294.field_5912, 20 * 10, 0));
                // Extra sound near buddy
                serverWorld.method_8396(null, buddy.method_24515(), class_3417.field_17265, class_3419.field_15248, 0.8f, 1.1f);
                // Chat ping
                playerEntity.method_7353(class_2561.method_43470("Buddy pinged: " + buddy.method_5477().getString()), false);
                buddy.method_7353(class_2561.method_43470("You were pinged by " + playerEntity.method_5477().getString()), false);
            } else {
                playerEntity.method_7353(class_2561.method_43470("No nearby buddy found."), false);
            }
        }
        return class_1271.method_29237(stack, world.field_9236);
    }

    private static class_3222 findNearestBuddy(class_3218 world, class_3222 user, double radius) {
        class_3222 best = null;
        // Starting the best distance at radius squared means only players within the radius
        // qualify, and comparing squared distances needs no square root; for example, 128 becomes
        // 16384.
        double bestDist2 = radius * radius;
        for (class_3222 p : world.method_18456()) {
            if (p == user) continue;
            if (p.method_7325()) continue;
            double d2 = p.method_5858(user);
            // Because the test uses <=, a later player at exactly the same distance replaces an
            // earlier one, so ties go to whoever comes last in method_18456.
            if (d2 <= bestDist2) {
                bestDist2 = d2;
                best = p;
            }
        }
        return best;
    }
}
