// Stand-in for Minecraft's MathHelper: only the helpers this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static float method_15393(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
    /**
     * These give exact results here, whereas Minecraft's sin and cos read a lookup table, so its
     * results differ slightly.
     */
    public static float method_15374(float v) { return (float) Math.sin(v); }
    public static float method_15362(float v) { return (float) Math.cos(v); }
}
