// Stand-in for Minecraft's ScreenHandler: slots over inventories, and stack moves between them.
package net.minecraft;

public abstract class class_1703 {
    private final class_3917<?> type;
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();

    /**
     * syncId is dropped here; Minecraft keeps it as the handler's sync id.
     */
    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
    }

    public class_3917<?> type() { return type; }

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    public void method_7609(class_1263 inventory) {}

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    // Moves the stack into the first slots of [start, end) that take it: same item first, then empty slots.
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 in = slot.method_7677();
                // Only the item is compared, and neither canInsert nor a slot's own limit is
                // checked, while Minecraft's insertItem checks all three.
                if (pass == 0 && !in.method_7960() && in.method_7909() == stack.method_7909() && in.method_7947() < in.method_7914()) {
                    int n = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
                    in.method_7933(n);
                    stack.method_7934(n);
                    slot.method_7668();
                    moved = true;
                } else if (pass == 1 && in.method_7960()) {
                    slot.method_53512(stack.method_7971(Math.min(stack.method_7947(), stack.method_7914())));
                    slot.method_7668();
                    moved = true;
                }
            }
        }
        return moved;
    }
}
