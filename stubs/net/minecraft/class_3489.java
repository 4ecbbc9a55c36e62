// Stand-in for Minecraft's ItemTags: the tags this mod names, holding the stand-in's vanilla items of that kind.
package net.minecraft;

import java.util.Set;

public final class class_3489 {
    private class_3489() {}

    /**
     * Each tag is a fixed set here, whereas Minecraft fills its tags from loaded data.
     */
    public static final class_6862<class_1792> field_15544 = new class_6862<>("minecraft:wool", Set.of(class_1802.field_19044));
    public static final class_6862<class_1792> field_15537 = new class_6862<>("minecraft:planks", Set.of(class_1802.field_8118));
    public static final class_6862<class_1792> field_15539 = new class_6862<>("minecraft:logs", Set.of(class_1802.field_8583));
    public static final class_6862<class_1792> field_42612 = new class_6862<>("minecraft:axes", Set.of(class_1802.field_8406));
    public static final class_6862<class_1792> field_42614 = new class_6862<>("minecraft:pickaxes", Set.of(class_1802.field_8647, class_1802.field_8403));
    public static final class_6862<class_1792> field_42615 = new class_6862<>("minecraft:shovels", Set.of(class_1802.field_8876));
}
