// Stand-in for Minecraft's CatEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1451 extends class_1429 {
    public class_1451(class_1299<? extends class_1451> type, class_1937 world) { super(type, world); }
}
