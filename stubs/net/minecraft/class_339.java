// Stand-in for Minecraft's ClickableWidget (class_339): a labelled rectangle.
package net.minecraft;

public class class_339 {
    private final int x, y, width, height;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    // Stand-in: what a click on the widget does (nothing here).
    public void onClick() {
    }

    // Stand-in: drawing a widget records its label.
    public void render(class_332 context) {
        context.method_27534(null, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
