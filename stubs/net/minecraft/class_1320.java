// Stand-in for Minecraft's EntityAttribute: its value bounds.
package net.minecraft;

public class class_1320 {
    final double min;
    final double max;

    public class_1320(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
