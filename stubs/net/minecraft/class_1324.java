// Stand-in for Minecraft's EntityAttributeInstance: a base value and modifiers by id. The value adds the
// ADD_VALUE modifiers to the base, then adds base times each ADD_MULTIPLIED_BASE, then multiplies by
// (1 + v) for each ADD_MULTIPLIED_TOTAL, and stays within the attribute's bounds.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double base;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_6880<class_1320> attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public double method_6201() { return base; }

    public void method_6192(double base) { this.base = base; }

    public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }

    public void method_26837(class_1322 modifier) {
        if (modifiers.containsKey(modifier.comp_2447())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.comp_2447(), modifier);
    }


    public double method_6194() {
        double v = base;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) v += m.comp_2449();
        double total = v;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) total += v * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) total *= 1.0 + m.comp_2449();
        class_1320 a = attribute.comp_349();
        return Math.max(a.min, Math.min(a.max, total));
    }
}
