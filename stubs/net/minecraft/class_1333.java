// Stand-in for Minecraft's LookControl: turning to look draws nothing here.
package net.minecraft;

public class class_1333 {
    public void method_20248(double x, double y, double z) {}

    public void method_35111(class_1297 entity) {}
}
