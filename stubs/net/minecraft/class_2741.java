// Stand-in for Minecraft's Properties: the block-state properties the mod sets.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2758 field_12538 = new class_2758("level", 15);
    public static final class_2746 field_12537 = new class_2746("open", false);
}
