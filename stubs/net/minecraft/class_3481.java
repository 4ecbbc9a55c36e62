// Stand-in for Minecraft's BlockTags: the tag this mod names.
package net.minecraft;

import java.util.Set;

public final class class_3481 {
    private class_3481() {}

    public static final class_6862<class_2248> field_15475 = new class_6862<>("minecraft:logs", Set.of(class_2246.field_10431));
}
