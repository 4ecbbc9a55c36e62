// Stand-in for Minecraft's HorseEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1498 extends class_1429 {
    public class_1498(class_1299<? extends class_1498> type, class_1937 world) { super(type, world); }
}
