// Stand-in for Minecraft's StatusEffectInstance: an effect with its duration and amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() { return effect; }
    public int method_5578() { return amplifier; }
    public int method_5584() { return duration; }
    public String method_5586() {
        return "effect." + String.valueOf(class_7923.field_41174.method_10221(effect.comp_349())).replace(':', '.');
    }

    // One tick less; false once it has run out (-1 lasts for ever).
    boolean tick() {
        if (duration == -1) return true;
        return --duration > 0;
    }
}
