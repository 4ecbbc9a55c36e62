// Stand-in for Minecraft's TextRenderer (class_327): every character is 6 px wide, lines 9 px high.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;   // font height

    public int method_1727(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    // The longest start of the text that fits in maxWidth.
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / 6);
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
