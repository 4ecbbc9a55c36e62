// Stand-in for Minecraft's StatusEffects: the effects this mod names, registered by their vanilla ids.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    public static final class_6880<class_1291> field_5904 = register("speed");
    public static final class_6880<class_1291> field_5909 = register("slowness");
    public static final class_6880<class_1291> field_5917 = register("haste");
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue");
    public static final class_6880<class_1291> field_5910 = register("strength");
    public static final class_6880<class_1291> field_5913 = register("jump_boost");
    public static final class_6880<class_1291> field_5916 = register("nausea");
    public static final class_6880<class_1291> field_5924 = register("regeneration");
    public static final class_6880<class_1291> field_5907 = register("resistance");
    public static final class_6880<class_1291> field_5919 = register("blindness");
    public static final class_6880<class_1291> field_5912 = register("glowing");

    /**
     * Only these eleven effects exist here, each a bare class_1291 with no category, color or
     * behavior, unlike vanilla's full set.
     */
    private static class_6880<class_1291> register(String id) {
        return new class_6880.class_6883<>(class_2378.method_10230(class_7923.field_41174, class_2960.method_60655("minecraft", id), new class_1291()));
    }
}
