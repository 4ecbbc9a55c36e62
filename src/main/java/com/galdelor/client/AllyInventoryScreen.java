package com.galdelor.client;

import com.galdelor.screen.AllyInventoryScreenHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Ally gear screen: the ally's 3x3 and equipment row over the player's inventory and hotbar, each
 * slot drawn where AllyInventoryScreenHandler put it.
 */
@Environment(EnvType.CLIENT)
public class AllyInventoryScreen extends class_465<AllyInventoryScreenHandler> {
    public AllyInventoryScreen(AllyInventoryScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // Hotbar row at y 160 plus 18 and a margin
        this.field_2779 = 184;
    }

    @Override
    protected void method_2389(class_332 ctx, float delta, int mouseX, int mouseY) {
        int x = this.field_2776, y = this.field_2800;
        ctx.method_25294(x, y, x + this.field_2792, y + this.field_2779, 0xFFC6C6C6);
        // One 18x18 frame behind each slot's 16x16 item area
        for (class_1735 slot : this.field_2797.field_7761) {
            int sx = x + slot.field_7873, sy = y + slot.field_7872;
            ctx.method_25294(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8B8B8B);
        }
    }

    @Override
    protected void method_2388(class_332 ctx, int mouseX, int mouseY) {
        // Relative to the background's corner; "Inventory" sits above the player rows at y 102
        ctx.method_51433(this.field_22793, this.field_22785.getString(), 8, 6, 0xFF404040, false);
        ctx.method_51433(this.field_22793, "Inventory", 8, 92, 0xFF404040, false);
    }
}
