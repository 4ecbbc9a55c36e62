// Stand-in for Minecraft's ProjectileEntity: nothing shoots in the stand-in, so no projectile has an owner.
package net.minecraft;

public class class_1676 extends class_1297 {
    public class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

    public class_1297 method_24921() { return null; }
}
