// Stand-in for Minecraft's LivingEntity: health within 0..max health, attributes, status effects, equipment, damage and death.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    protected Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    protected Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    protected float health;
    private boolean baby;
    private class_1309 attacker;
    private long attackedAt;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        attributes.put(class_5134.field_23716, new class_1324(class_5134.field_23716, type.maxHealth));
        attributes.put(class_5134.field_23719, new class_1324(class_5134.field_23719, 0.25));
        attributes.put(class_5134.field_47760, new class_1324(class_5134.field_47760, 1.0));
        health = type.maxHealth;
    }

    public float method_6032() { return Math.min(health, method_6063()); }
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }
    public void method_6033(float health) { this.health = Math.max(0.0f, Math.min(health, method_6063())); }

    @Override public boolean method_5805() { return super.method_5805() && method_6032() > 0.0f; }

    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.get(attribute); }
    public double method_45325(class_6880<class_1320> attribute) {
        class_1324 inst = attributes.get(attribute);
        return inst == null ? 0.0 : inst.method_6194();
    }
    public double method_45326(class_6880<class_1320> attribute) {
        class_1324 inst = attributes.get(attribute);
        return inst == null ? 0.0 : inst.method_6201();
    }
    @Override protected float scale() { return (float) method_45325(class_5134.field_47760); }

    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.method_5579());
        if (old != null && old.method_5578() > effect.method_5578()) return false;
        effects.put(effect.method_5579(), effect);
        return true;
    }
    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }
    public boolean method_6016(class_6880<class_1291> effect) { return effects.remove(effect) != null; }
    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }
    public Collection<class_1293> method_6026() { return effects.values(); }

    // The last attacker is forgotten 100 ticks after its last hit, or once it is no longer alive.
    public class_1309 method_6065() {
        return attacker != null && attacker.method_5805() && world.method_8510() - attackedAt <= 100 ? attacker : null;
    }
    public void method_6005(double strength, double x, double z) {
        // Sets the velocity outright from the strength, without Minecraft's knockback resistance
        // or blending with the current motion.
        method_18800(-x * strength, 0.4 * strength, -z * strength);
    }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }

    public boolean method_6109() { return baby; }
    public void method_7217(boolean baby) { this.baby = baby; }

    protected boolean isInvulnerableTo(class_1282 source) { return false; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805() || amount <= 0 || isInvulnerableTo(source)) return false;
        if (source.method_5529() instanceof class_1309 l) {
            attacker = l;
            attackedAt = world.method_8510();
        }
        // No armor, resistance or hurt cooldown lessens damage here, unlike Minecraft, where a
        // repeat hit within the cooldown deals only its excess.
        method_6033(method_6032() - amount);
        if (method_6032() <= 0.0f) onDeath(source);
        return true;
    }

    /**
     * Non-player entities are removed at once; in Minecraft a dead living entity stays about 20
     * ticks for its death animation first.
     */
    protected void onDeath(class_1282 source) {
        if (world instanceof class_3218) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!(this instanceof class_1657)) world.removeEntity(this);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
    }
}
