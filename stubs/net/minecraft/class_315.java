// Stand-in for Minecraft's GameOptions (class_315): the two options this mod reads and writes.
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Integer> menuBackgroundBlurriness = new class_7172<>(5);

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_7172<Integer> method_57702() {
        return menuBackgroundBlurriness;
    }
}
