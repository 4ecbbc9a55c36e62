// Stand-in for Minecraft's HandledScreen (class_465): only the members this mod and the contract call.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    protected final T field_2797;     // handler
    protected int field_2792 = 176;   // background width
    protected int field_2779 = 166;   // background height
    protected int field_2776;         // x, centred at init
    protected int field_2800;         // y, centred at init

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    public void method_25423(class_310 client, int width, int height) {
        centre(width, height);
        super.method_25423(client, width, height);
    }

    @Override
    protected void method_25426() {
        centre(field_22789, field_22790);
    }

    private void centre(int width, int height) {
        field_2776 = (width - field_2792) / 2;
        field_2800 = (height - field_2779) / 2;
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    // Draws the title.
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51433(field_22793, field_22785.getString(), 8, 6, 0x404040, false);
    }

    @Override
    public T method_17577() {
        return field_2797;
    }

    // Background, then widgets, then foreground.
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        method_2388(context, mouseX, mouseY);
    }
}
