// Stand-in for Minecraft's CamelEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_7689 extends class_1429 {
    public class_7689(class_1299<? extends class_7689> type, class_1937 world) { super(type, world); }
}
