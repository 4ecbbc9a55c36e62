// Stand-in for Minecraft's Mouse (class_312): position in window pixels and the left button.
package net.minecraft;

public class class_312 {
    public double x;
    public double y;
    public boolean leftButton;

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    public boolean method_1608() {
        return leftButton;
    }
}
