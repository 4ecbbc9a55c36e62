// Stand-in for Minecraft's Block: luminance, opacity, its default state and its item.
package net.minecraft;

public class class_2248 implements class_1935 {
    private final java.util.function.ToIntFunction<class_2680> luminance;
    private final boolean opaque;
    private final class_2680 defaultState;
    private class_1792 item;

    public class_2248(int luminance, boolean opaque) {
        this(state -> luminance, opaque);
    }

    public class_2248(java.util.function.ToIntFunction<class_2680> luminance, boolean opaque) {
        this.luminance = luminance;
        this.opaque = opaque;
        this.defaultState = new class_2680(this, java.util.Map.of());
    }

    public class_2680 method_9564() { return defaultState; }

    @Override public class_1792 method_8389() {
        class_1792 air = class_1802.field_8162; // the items (and so the block items) exist once Items is loaded
        return item == null ? air : item;
    }

    void setItem(class_1792 item) { this.item = item; }

    int luminance(class_2680 state) { return luminance.applyAsInt(state); }

    boolean opaque() { return opaque; }

    @Override public String toString() { return String.valueOf(class_7923.field_41175.method_10221(this)); }
}
