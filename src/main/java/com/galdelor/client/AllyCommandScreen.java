/*
 * Shows the command choices for one ally identified by a UUID. Follow, Stay, Manage Gear and
 * Backpack each send one ExtinguishedNetworking payload carrying that UUID and then call
 * method_25419, which switches back to the parent screen. Cancel goes back without sending
 * anything. The currentlyFollow flag only decides which of Follow and Stay carries the "(current)"
 * label. Rendering draws the parent underneath when there is one, so this screen appears over it.
 */
package com.galdelor.client;

import com.galdelor.ExtinguishedNetworking;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class AllyCommandScreen extends class_437 {
    private final class_437 parent;
    private final UUID entityId;
    private final boolean currentlyFollow;

    public AllyCommandScreen(class_437 parent, UUID entityId, boolean currentlyFollow) {
        super(class_2561.method_30163("Ally Command"));
        this.parent = parent;
        this.entityId = entityId;
        this.currentlyFollow = currentlyFollow;
    }

    @Override
    protected void method_25426() {
        int w = this.field_22789, h = this.field_22790;
        int bw = 140, bh = 20, gap = 8;
        // This centres a block of three rows. For h = 240: y = 120 - (60 + 16) / 2 = 82. The
        // fourth and fifth buttons sit below that block.
        int x = (w - bw) / 2;
        int y = h / 2 - ((bh*3 + gap*2) / 2);
        // Each 140x20 button steps down by bh + gap = 28, so the five rows sit at y, y + 28, y +
        // 56, y + 84 and y + 112.
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Follow" + (currentlyFollow ? " (current)" : "")), b -> choose(true)).method_46434(x, y, bw, bh).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Stay" + (!currentlyFollow ? " (current)" : "")), b -> choose(false)).method_46434(x, y + bh + gap, bw, bh).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Manage Gear"), b -> openInventory()).method_46434(x, y + (bh + gap) * 2, bw, bh).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Backpack"), b -> backpack()).method_46434(x, y + (bh + gap) * 3, bw, bh).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Cancel"), b -> this.method_25419()).method_46434(x, y + (bh + gap) * 4, bw, bh).method_46431());
    }

    /**
     * The choice is sent and the screen closes at once without waiting for a reply, so the
     * "(current)" label on the next open depends only on the flag the caller passes in.
     */
    private void choose(boolean follow) {
        ClientPlayNetworking.send(new ExtinguishedNetworking.AllySetFollowPayload(entityId, follow));
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // Every button path ends here, so the parent is restored after each action as well as
        // after Cancel.
        class_310.method_1551().method_1507(parent);
    }

    private void openInventory() {
        ClientPlayNetworking.send(new ExtinguishedNetworking.AllyOpenInventoryPayload(entityId));
        this.method_25419();
    }

    private void backpack() {
        ClientPlayNetworking.send(new ExtinguishedNetworking.AllyBackpackMePayload(entityId));
        this.method_25419();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing the parent first keeps it visible behind the buttons; with no parent,
        // method_25420 draws the background instead.
        if (this.parent != null) {
            this.parent.method_25394(context, mouseX, mouseY, delta);
        } else {
            this.method_25420(context, mouseX, mouseY, delta);
        }
        super.method_25394(context, mouseX, mouseY, delta);
        String title = "Ally Behavior";
        int tw = this.field_22793.method_1727(title);
        // The title is centred horizontally and placed 52 above the vertical centre; for h = 240
        // that is y = 68, which is 14 above the first button at 82.
        context.method_51433(this.field_22793, title, (this.field_22789 - tw) / 2, this.field_22790 / 2 - 52, 0xFFFFFF, false);
    }
}
