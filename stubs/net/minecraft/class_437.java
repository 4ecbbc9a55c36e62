// Stand-in for Minecraft's Screen (class_437): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    public class_310 field_22787;     // client
    public int field_22789;           // width
    public int field_22790;           // height
    public class_327 field_22793;     // text renderer
    private final List<class_339> widgets = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    // init(client, width, height): sets the fields, clears the widgets, then runs method_25426.
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client != null ? client.field_1772 : new class_327();
        widgets.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    // Draws the widgets (each records its label).
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 w : new ArrayList<>(widgets)) {
            w.render(context);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    public void method_25393() {
    }

    // removed(): the client replaces this screen with another.
    public void method_25432() {
    }

    // Escape (256) closes the screen when it allows it.
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    // The click goes to the widget whose rectangle holds the point.
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 w : new ArrayList<>(widgets)) {
            if (mouseX >= w.getX() && mouseX < w.getX() + w.getWidth()
                    && mouseY >= w.getY() && mouseY < w.getY() + w.getHeight()) {
                w.onClick();
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void method_37067() {
        widgets.clear();
    }

    // Stand-in: the widgets added so far.
    public List<class_339> widgets() {
        return widgets;
    }
}
