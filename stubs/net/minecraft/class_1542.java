// Stand-in for Minecraft's ItemEntity: a stack lying in the world, with the entity that threw it.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private UUID thrower;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        // Sets no initial velocity, unlike Minecraft, whose constructor gives the dropped item a
        // small random toss.
        method_30634(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
    public void method_6979(class_1799 stack) { this.stack = stack; }
    public void method_48349(class_1297 thrower) { this.thrower = thrower == null ? null : thrower.method_5667(); }
    public class_1297 method_24921() {
        if (thrower == null) return null;
        class_1297 p = world.method_18470(thrower);
        return p != null ? p : world instanceof class_3218 sw ? sw.method_14190(thrower) : null;
    }
    @Override public boolean method_5805() { return super.method_5805() && !stack.method_7960(); }
}
