// Stand-in for Minecraft's Bootstrap: loads the vanilla content holders in a safe order.
package net.minecraft;

public final class class_2966 {
    private class_2966() {}

    public static void method_12851() {
        Object[] loaded = {class_2246.field_10124, class_1802.field_8162, class_1299.field_6097, class_1294.field_5904, class_3417.field_14627};
    }
}
