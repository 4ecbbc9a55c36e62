// Stand-in for Minecraft's ParrotEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1453 extends class_1429 {
    public class_1453(class_1299<? extends class_1453> type, class_1937 world) { super(type, world); }
}
