// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names, and a few that its jobs need.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", new class_2248(0, false));
    public static final class_2248 field_10340 = register("stone", new class_2248(0, true));
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(0, true));
    public static final class_2248 field_10431 = register("oak_log", new class_2248(0, true));
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(0, true));
    public static final class_2248 field_10446 = register("white_wool", new class_2248(0, true));
    public static final class_2248 field_10091 = register("redstone_wire", new class_2248(0, false));
    public static final class_2248 field_16335 = register("stonecutter", new class_2248(0, false));
    public static final class_2248 field_10336 = register("torch", new class_2248(14, false));
    public static final class_2248 field_10099 = register("wall_torch", new class_2248(14, false));
    /**
     * The bed and the door here have a single default state with no properties, unlike Minecraft,
     * where each spans two blocks and has facing and part or half properties.
     */
    public static final class_2248 field_10120 = register("white_bed", new class_2244());
    public static final class_2248 field_10121 = register("oak_sign", new class_2248(0, false));
    public static final class_2248 field_10034 = register("chest", new class_2248(0, false));
    public static final class_2248 field_10149 = register("oak_door", new class_2323());
    public static final class_2248 field_31037 = register("light", new class_2248(state -> state.method_11654(class_2741.field_12538), false));

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }
}
