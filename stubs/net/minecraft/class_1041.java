// Stand-in for Minecraft's Window (class_1041): fixed at 1920x1080 pixels, 960x540 scaled (GUI scale 2).
package net.minecraft;

public class class_1041 {
    public int method_4486() {
        return 960;
    }

    public int method_4502() {
        return 540;
    }

    public int method_4480() {
        return 1920;
    }

    public int method_4507() {
        return 1080;
    }
}
