// Stand-in for Minecraft's DonkeyEntity: a kind of entity, no members of its own.
package net.minecraft;

public class class_1495 extends class_1429 {
    public class_1495(class_1299<? extends class_1495> type, class_1937 world) { super(type, world); }
}
