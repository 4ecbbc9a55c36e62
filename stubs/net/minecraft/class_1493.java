// Stand-in for Minecraft's WolfEntity: an animal that can be angry at someone.
package net.minecraft;

import java.util.UUID;

public class class_1493 extends class_1429 implements class_5354 {
    private UUID angryAt;

    public class_1493(class_1299<? extends class_1493> type, class_1937 world) { super(type, world); }

    @Override public void method_29513(UUID angryAt) { this.angryAt = angryAt; }

    @Override public UUID method_29508() { return angryAt; }
}
