// Stand-in for Minecraft's DamageSource: a kind of damage and who caused it.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 attacker;
    private final class_1297 source;

    public class_1282(String name, class_1297 attacker) { this(name, attacker, attacker); }

    /**
     * Takes the attacker before the direct source, whereas Minecraft's constructor takes the
     * direct source first.
     */
    public class_1282(String name, class_1297 attacker, class_1297 source) {
        this.name = name;
        this.attacker = attacker;
        this.source = source;
    }

    public class_1297 method_5529() { return attacker; }
    public class_1297 method_5526() { return source; }
    @Override public String toString() { return name; }
}
