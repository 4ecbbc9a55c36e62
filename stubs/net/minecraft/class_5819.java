// Stand-in for Minecraft's Random: java.util.Random underneath, seedable.
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound);
    double method_43058();
    boolean method_43056();
    float method_43057();
    void method_43052(long seed);

    default int method_39332(int min, int max) { return min + method_43048(max - min + 1); }

    /**
     * Unlike the game's checked random, this one never detects use from two threads.
     */
    static class_5819 method_43049(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new class_5819() {
            @Override public int method_43048(int bound) { return r.nextInt(bound); }
            @Override public double method_43058() { return r.nextDouble(); }
            @Override public boolean method_43056() { return r.nextBoolean(); }
            @Override public float method_43057() { return r.nextFloat(); }
            @Override public void method_43052(long seed) { r.setSeed(seed); }
        };
    }
}
