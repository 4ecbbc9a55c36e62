// Stand-in for Minecraft's DrawContext (class_332): draws nothing, records every string drawn (and the x where it was last drawn).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    public final Map<String, Integer> drawnX = new HashMap<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    // Returns the x where the text ends.
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        drawnX.put(text, x);
        return x + (textRenderer != null ? textRenderer.method_1727(text) : 0);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawn.add(text.getString());
    }
}
