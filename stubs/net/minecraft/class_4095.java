// Stand-in for Minecraft's Brain: holds no memories, so forgetting one does nothing.
package net.minecraft;

public class class_4095<E extends class_1309> {
    public void method_18875(class_4140<?> type) {}
}
