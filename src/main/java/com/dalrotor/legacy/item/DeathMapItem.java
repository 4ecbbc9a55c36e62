/*
 * Subclasses class_1792 without adding behaviour; the constructor passes its settings straight to
 * the superclass.
 */
package com.dalrotor.legacy.item;

import net.minecraft.class_1792;

public class DeathMapItem extends class_1792 {
    public DeathMapItem(class_1792.class_1793 settings) { super(settings); }
}
