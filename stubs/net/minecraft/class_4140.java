// Stand-in for Minecraft's MemoryModuleType: the memory types this mod forgets.
package net.minecraft;

public final class class_4140<U> {
    public static final class_4140<?> field_22355 = new class_4140<>();
    public static final class_4140<?> field_22333 = new class_4140<>();
    public static final class_4140<?> field_18451 = new class_4140<>();
}
