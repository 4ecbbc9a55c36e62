package com.galdelor.logic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_5134;

/**
 * Levels and XP are kept per player and type id, only in these static maps.
 */
public final class ArmyUpgrades {
    private static final int MAX_LEVEL = 10;
    private static final Map<UUID, Map<String, Integer>> LEVELS = new HashMap<>();
    private static final Map<UUID, Map<String, Integer>> XP = new HashMap<>();

    private ArmyUpgrades() {}

    private static Map<String, Integer> mapFor(UUID player) {
        return LEVELS.computeIfAbsent(player, k -> new HashMap<>());
    }

    private static Map<String, Integer> xpMapFor(UUID player) {
        return XP.computeIfAbsent(player, k -> new HashMap<>());
    }

    public static int getLevel(UUID player, String typeId) {
        return mapFor(player).getOrDefault(typeId, 0);
    }

    public static int upgrade(UUID player, String typeId) {
        Map<String, Integer> map = mapFor(player);
        int level = map.getOrDefault(typeId, 0);
        // Capped at MAX_LEVEL; at the cap the current level is returned unchanged.
        if (level >= MAX_LEVEL) return level;
        level++;
        map.put(typeId, level);
        return level;
    }

    public static int getXp(UUID player, String typeId) {
        return xpMapFor(player).getOrDefault(typeId, 0);
    }

    public static int getXpNeeded(int currentLevel) {
        if (currentLevel >= MAX_LEVEL) return 0;
        // XP needed to leave a level is 5 + 5*L², e.g. 5, 10, 25, 50, ... up to 410 at level 9.
        return 5 + (currentLevel * currentLevel) * 5;
    }

    public static void addKillXp(UUID player, String typeId, int amount) {
        if (amount <= 0) return;
        Map<String, Integer> xpm = xpMapFor(player);
        int level = getLevel(player, typeId);
        int cur = xpm.getOrDefault(typeId, 0);
        int need = getXpNeeded(level);
        // At MAX_LEVEL no XP is added at all.
        if (need <= 0) return;

        int rem = cur + amount;
        // Can gain several levels at once. Example from level 0 with 0 XP and +20: reach level 1
        // (15 left), then level 2 (5 left), then stop because 25 is needed.
        while (rem >= need && level < MAX_LEVEL) {
            level = upgrade(player, typeId);
            rem -= need;
            need = getXpNeeded(level);
            if (need <= 0) break;
        }
        xpm.put(typeId, rem);
    }

    /**
     * Cost for the next level based on the next level index (1..MAX_LEVEL).
     * Lv1=3, Lv2=6, Lv3=11, ... Lv10=102. Scales faster for later levels.
     */
    public static int getCharmCost(int nextLevel) {
        if (nextLevel <= 0) return 0;
        if (nextLevel > MAX_LEVEL) return 0;
        return 2 + (nextLevel * nextLevel); // 3,6,11,18,27,38,51,66,83,102
    }

    /**
     * Apply linear damage scaling; +15% per level of base damage.
     */
    public static float applyDamageScaling(float base, int level) {
        if (level <= 0) return base;
        // Example: base 4 at level 3 gives 4 + 4*0.45 = 5.8.
        return base + (base * (level * 0.15f));
    }

    /**
     * Apply linear health scaling; +20% per level of base max health.
     */
    public static float applyHealthScaling(float base, int level) {
        if (level <= 0) return base;
        // Example: base 20 at level 5 gives 20 + 20*1.0 = 40.
        return base + (base * (level * 0.20f));
    }

    /**
     * Ensure an attribute modifier for attack damage exists on the entity, scaled by level.
     * Idempotent: removes any previous army_upgrade modifier (by id) before applying a new one.
     */
    public static void ensureAttributeModifier(class_1309 ent, UUID player, String typeId, float baseDamage, int level) {
        if (level <= 0) return;
        class_1324 attr = ent.method_5996(class_5134.field_23721);
        if (attr == null) return;
        // Compute desired additive modifier amount to reach target
        float target = applyDamageScaling(baseDamage, level);
        // Only the extra over base is added, e.g. 1.8 for base 4 at level 3. Zero or negative
        // bases add nothing and leave any earlier modifier in place.
        double add = Math.max(0.0, target - baseDamage);
        if (add <= 0.001) return;
        class_2960 id = modifierId(player, typeId);
        // Remove then re-add to ensure current magnitude
        attr.method_6200(id);
        class_1322 mod = new class_1322(id, add, class_1322.class_1323.field_6328);
        attr.method_26837(mod);
    }

    /**
     * Ensure an attribute modifier for max health exists on the entity, scaled by level.
     * Idempotent: removes any previous army_upgrade_health modifier (by id) before applying.
     */
    public static void ensureHealthModifier(class_1309 ent, UUID player, String typeId, float baseMaxHealth, int level) {
        if (level <= 0) return;
        class_1324 attr = ent.method_5996(class_5134.field_23716);
        if (attr == null) return;
        float target = applyHealthScaling(baseMaxHealth, level);
        double add = Math.max(0.0, target - baseMaxHealth);
        if (add <= 0.001) return;
        class_2960 id = modifierIdHealth(player, typeId);
        attr.method_6200(id);
        class_1322 mod = new class_1322(id, add, class_1322.class_1323.field_6328);
        attr.method_26837(mod);
    }

    private static class_2960 modifierId(UUID player, String typeId) {
        // Sanitize typeId to avoid illegal characters in identifier paths
        String safe = typeId.replace(':', '_');
        // The id includes player and type, so different players' modifiers on one entity stay
        // separate. Type ids that differ only by ':' versus '_' share one id.
        return class_2960.method_60655("extinguished", "army_upgrade/" + player + "/" + safe);
    }

    private static class_2960 modifierIdHealth(UUID player, String typeId) {
        String safe = typeId.replace(':', '_');
        return class_2960.method_60655("extinguished", "army_upgrade_health/" + player + "/" + safe);
    }
}
