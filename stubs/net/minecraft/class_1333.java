// Stand-in for Minecraft's LookControl: remembers where its mob looks.
package net.minecraft;

public class class_1333 {
    private class_243 lookAt;

    public void method_20248(double x, double y, double z) { lookAt = new class_243(x, y, z); }

    public void method_35111(class_1297 entity) { lookAt = entity.method_19538(); }
}
