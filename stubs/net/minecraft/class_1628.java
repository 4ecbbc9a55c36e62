// Stand-in for Minecraft's SpiderEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1628 extends class_1588 {
    public class_1628(class_1299<? extends class_1628> type, class_1937 world) { super(type, world); }
}
