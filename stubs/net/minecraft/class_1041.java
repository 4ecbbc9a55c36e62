// Stand-in for Minecraft's Window (class_1041): fixed at 854x480 pixels, 427x240 scaled.
package net.minecraft;

public class class_1041 {
    public int method_4486() {
        return 427;
    }

    public int method_4502() {
        return 240;
    }

    public int method_4480() {
        return 854;
    }

    public int method_4507() {
        return 480;
    }
}
