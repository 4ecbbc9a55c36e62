// Stand-in for Minecraft's ItemStack: item, count and damage.
package net.minecraft;

import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;
    private int damage;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) { this.count = count; }

    public int method_7914() { return method_7909().maxCount(); }

    public void method_7934(int n) { method_7939(count - n); }

    public void method_7933(int n) { method_7939(count + n); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.damage = damage;
        return c;
    }

    public class_1799 method_7971(int n) {
        int take = Math.min(n, method_7947());
        class_1799 part = method_7972();
        part.count = take;
        method_7934(take);
        return part;
    }

    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public boolean method_31573(class_6862<class_1792> tag) { return tag.contains(method_7909()); }

    public int method_7919() { return damage; }

    public int method_7936() { return method_7909().maxDamage(); }

    /**
     * No enchantment can spare a point of damage and a breaking stack makes no sound or particles
     * here, unlike Minecraft's ItemStack, where Unbreaking may skip damage and a broken item plays
     * its break effect.
     */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        if (method_7960() || method_7936() <= 0 || amount <= 0) return;
        if (entity instanceof class_1657 p && p.method_7337()) return;
        damage += amount;
        if (damage >= method_7936()) {
            method_7934(1);
            damage = 0;
        }
    }

    /**
     * An empty stack is still written here, with its missing id as text; Minecraft's ItemStack
     * refuses to encode an empty stack and keeps damage among its components rather than under a
     * damage key.
     */
    public class_2520 method_57358(class_7225.class_7874 lookup) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(item)));
        nbt.method_10569("count", count);
        if (damage > 0) nbt.method_10569("damage", damage);
        return nbt;
    }

    public static Optional<class_1799> method_57360(class_7225.class_7874 lookup, class_2520 nbt) {
        if (!(nbt instanceof class_2487 c)) return Optional.empty();
        class_2960 id = class_2960.method_12829(c.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null) return Optional.empty();
        class_1799 st = new class_1799(item, c.method_10550("count"));
        st.damage = c.method_10550("damage");
        return Optional.of(st);
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
