// Stand-in for Minecraft's NbtList.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final ArrayList<class_2520> elements = new ArrayList<>();

    public class_2487 method_10602(int i) {
        return i >= 0 && i < elements.size() && elements.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    /**
     * Shares the elements with the new list, whereas Minecraft's copy copies each element too.
     */
    public class_2499 method_10612() {
        class_2499 copy = new class_2499();
        copy.elements.addAll(elements);
        return copy;
    }

    @Override public class_2520 get(int i) { return elements.get(i); }
    @Override public class_2520 set(int i, class_2520 e) { return elements.set(i, e); }
    @Override public void add(int i, class_2520 e) { elements.add(i, e); }
    @Override public class_2520 remove(int i) { return elements.remove(i); }
    @Override public int size() { return elements.size(); }
}
