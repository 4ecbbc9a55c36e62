// Stand-in for Minecraft's ItemGroups: the group key this mod adds to.
package net.minecraft;

public final class class_7706 {
    private class_7706() {}

    public static final class_5321<class_1761> field_40197 = class_5321.of("minecraft:tools_and_utilities");
}
