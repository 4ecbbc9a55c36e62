// Stand-in for Minecraft's WorldChunk: only its position.
package net.minecraft;

public class class_2818 {
    private final class_1923 pos;

    public class_2818(class_1923 pos) { this.pos = pos; }

    public class_1923 method_12004() { return pos; }
}
