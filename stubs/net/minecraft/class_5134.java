// Stand-in for Minecraft's EntityAttributes: the attributes this mod names.
package net.minecraft;

/**
 * Four constant attribute entries, each wrapping an attribute built from two numbers.
 */
public final class class_5134 {
    private class_5134() {}

    public static final class_6880<class_1320> field_23721 = new class_6880.class_6883<>(new class_1320(0.0, 2048.0));
    public static final class_6880<class_1320> field_23716 = new class_6880.class_6883<>(new class_1320(1.0, 1024.0));
    public static final class_6880<class_1320> field_23719 = new class_6880.class_6883<>(new class_1320(0.0, 1024.0));
    public static final class_6880<class_1320> field_47760 = new class_6880.class_6883<>(new class_1320(0.0625, 16.0));
}
