// Stand-in for Minecraft's CodEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1431 extends class_1308 {
    public class_1431(class_1299<? extends class_1431> type, class_1937 world) { super(type, world); }
}
