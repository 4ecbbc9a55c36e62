/*
 * An item type with no behaviour of its own beyond the class_1792 defaults.
 */
package com.galdelor.item;

import net.minecraft.class_1792;

public class DeathMapItem extends class_1792 {
    public DeathMapItem(class_1792.class_1793 settings) { super(settings); }
}
