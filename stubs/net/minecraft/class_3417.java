// Stand-in for Minecraft's SoundEvents: the sounds this mod names (ids are the stand-in's own).
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_20613 = sound("field_20613");
    public static final class_3414 field_29814 = sound("field_29814");
    public static final class_3414 field_17265 = sound("field_17265");
    public static final class_3414 field_14627 = sound("field_14627");
    public static final class_3414 field_14933 = sound("field_14933");
    public static final class_3414 field_38068 = sound("field_38068");
    public static final class_3414 field_14813 = sound("field_14813");
    public static final class_3414 field_14541 = sound("field_14541");
    public static final class_3414 field_24063 = sound("field_24063");
    public static final class_3414 field_15041 = sound("field_15041");
    public static final class_3414 field_14921 = sound("field_14921");
    public static final class_3414 field_38060 = sound("field_38060");
    public static final class_3414 field_15238 = sound("field_15238");
    public static final class_3414 field_14865 = sound("field_14865");
    public static final class_3414 field_14982 = sound("field_14982");
    public static final class_6880<class_3414> field_14564 = new class_6880.class_6883<>(sound("field_14564"));
    public static final class_6880<class_3414> field_14581 = new class_6880.class_6883<>(sound("field_14581"));

    /**
     * Creates the event without registering it, unlike Minecraft, which registers each sound event
     * in the sound event registry.
     */
    private static class_3414 sound(String name) { return new class_3414(class_2960.method_60655("minecraft", name)); }
}
