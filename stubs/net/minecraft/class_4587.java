// Stand-in for Minecraft's MatrixStack (class_4587): counts pushes and pops.
package net.minecraft;

public class class_4587 {
    private int depth;

    public void method_22903() {
        depth++;
    }

    public void method_22909() {
        if (depth == 0) {
            throw new IllegalStateException("pop without push");
        }
        depth--;
    }

    /**
     * Unlike the game, both transforms do nothing.
     */
    public void method_22904(double x, double y, double z) {
    }

    public void method_22905(float x, float y, float z) {
    }
}
