// Stand-in for Minecraft's PufferfishEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1454 extends class_1308 {
    public class_1454(class_1299<? extends class_1454> type, class_1937 world) { super(type, world); }
}
