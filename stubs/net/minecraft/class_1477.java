// Stand-in for Minecraft's SquidEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1477 extends class_1308 {
    public class_1477(class_1299<? extends class_1477> type, class_1937 world) { super(type, world); }
}
