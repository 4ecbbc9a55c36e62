// Stand-in for Minecraft's PersistentState: data saved with the world when marked dirty.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public void method_80() { dirty = true; }

    public boolean method_79() { return dirty; }

    public void method_78(boolean dirty) { this.dirty = dirty; }

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup);

    // Stand-in for PersistentState.Type
    public record class_8645<T extends class_18>(Supplier<T> comp_1640, BiFunction<class_2487, class_7225.class_7874, T> comp_1641, class_4284 comp_1642) {
    }
}
