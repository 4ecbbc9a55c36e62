// Stand-in for Minecraft's FoxEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_4019 extends class_1429 {
    public class_4019(class_1299<? extends class_4019> type, class_1937 world) { super(type, world); }
}
