// Stand-in for Minecraft's Items: the vanilla items this mod names, and a few that its jobs need
// (tag members, tools, food, block items).
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8469 = register("glass_bottle", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8600 = register("stick", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8276 = register("string", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));
    /**
     * Poisonous potato, bread and cooked beef are plain items here with no food settings, unlike
     * Minecraft, where all three can be eaten.
     */
    public static final class_1792 field_8635 = register("poisonous_potato", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8229 = register("bread", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8176 = register("cooked_beef", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8868 = register("shears", new class_1792(new class_1792.class_1793().method_7895(238)));
    public static final class_1792 field_8264 = register("red_dye", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8267 = register("leather_helmet", new class_1738(class_1304.field_6169, new class_1792.class_1793().method_7895(55)));
    public static final class_1792 field_8647 = register("wooden_pickaxe", new class_1792(new class_1792.class_1793().method_7895(59)));
    public static final class_1792 field_8403 = register("iron_pickaxe", new class_1792(new class_1792.class_1793().method_7895(250)));
    public static final class_1792 field_8406 = register("wooden_axe", new class_1792(new class_1792.class_1793().method_7895(59)));
    public static final class_1792 field_8876 = register("wooden_shovel", new class_1792(new class_1792.class_1793().method_7895(59)));
    public static final class_1792 field_8371 = register("iron_sword", new class_1792(new class_1792.class_1793().method_7895(250)));
    public static final class_1792 field_19044 = register("white_wool", new class_1747(class_2246.field_10446, new class_1792.class_1793()));
    public static final class_1792 field_8118 = register("oak_planks", new class_1747(class_2246.field_10161, new class_1792.class_1793()));
    public static final class_1792 field_8583 = register("oak_log", new class_1747(class_2246.field_10431, new class_1792.class_1793()));
    public static final class_1792 field_20412 = register("cobblestone", new class_1747(class_2246.field_10445, new class_1792.class_1793()));

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item);
    }
}
