/*
 * Holds one record per ally entity UUID in memory only, grouped by the dimension key of the server
 * world passed in. A record keeps its owner, a follow flag, an optional attack target, a melee
 * cooldown and the state of an optional gathering job. Callers change records through the objects
 * returned by get and all. set replaces a record outright, which drops any job or cooldown it
 * held. Nothing here is saved, so records last only while the class stays loaded.
 */
package com.galdelor.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/** Tracks per-dimension ally entities, their owners, states, and gather tasks. */
public final class AlliesManager {
    /**
     * Only owner is fixed at construction; every other field starts at its Java default (false,
     * null or 0) until a setter or a job method changes it.
     */
    public static final class AllyInfo {
        private final UUID owner;
        private boolean follow;
        private UUID attackTarget;  // optional attack lock
        /**
         * tickCooldown counts this down once per call and stops at zero; a negative value set
         * through setHitCooldown is left as it is.
         */
        private int hitCooldown;     // ticks to wait between melee hits

        // Gathering task (optional)
        private String gatherType;
        private int gatherRemaining; // how many items left to collect
        private boolean gatherReturning; // when true, the ally is returning to its owner
        private class_2338 gatherTarget; // current target block to mine
        private int gatherMineTicks;   // ticks spent mining the current target
        private List<class_1799> gatherBag; // collected items
        private class_2338 gatherAreaCenter; // optional area task center
        private int gatherAreaRadius;      // optional area task radius (blocks)

        public AllyInfo(UUID owner, boolean follow) {
            this.owner = owner;
            this.follow = follow;
        }
        public UUID owner() { return owner; }
        public boolean follow() { return follow; }
        public void setFollow(boolean follow) { this.follow = follow; }
        public UUID attackTarget() { return attackTarget; }
        public void setAttackTarget(UUID id) { this.attackTarget = id; }
        public int hitCooldown() { return hitCooldown; }
        public void setHitCooldown(int ticks) { this.hitCooldown = ticks; }
        public void tickCooldown() { if (hitCooldown > 0) hitCooldown--; }

        // Gather job accessors
        public String gatherType() { return gatherType; }
        /**
         * Starting a job resets all gather progress and clears the existing bag in place rather
         * than replacing it, so a list taken earlier from gatherBag stays the same object; a
         * negative amount becomes 0, and any area is cleared.
         */
        public void setGatherJob(String type, int amount) { this.gatherType = type; this.gatherRemaining = Math.max(0, amount); this.gatherReturning = false; this.gatherTarget = null; this.gatherMineTicks = 0; if (this.gatherBag == null) this.gatherBag = new ArrayList<>(); else this.gatherBag.clear(); this.gatherAreaCenter = null; this.gatherAreaRadius = 0; }
        /**
         * This does the same reset as setGatherJob but also records an area; the radius is raised
         * to at least 1, so hasGatherArea is true whenever center is non-null.
         */
        public void setGatherJobArea(String type, int amount, class_2338 center, int radius) { this.gatherType = type; this.gatherRemaining = Math.max(0, amount); this.gatherReturning = false; this.gatherTarget = null; this.gatherMineTicks = 0; if (this.gatherBag == null) this.gatherBag = new ArrayList<>(); else this.gatherBag.clear(); this.gatherAreaCenter = center; this.gatherAreaRadius = Math.max(1, radius); }
        public void clearGather() { this.gatherType = null; this.gatherRemaining = 0; this.gatherReturning = false; this.gatherTarget = null; this.gatherMineTicks = 0; if (this.gatherBag != null) this.gatherBag.clear(); this.gatherAreaCenter = null; this.gatherAreaRadius = 0; }
        public int gatherRemaining() { return gatherRemaining; }
        public void setGatherRemaining(int v) { this.gatherRemaining = v; }
        public boolean isGatherReturning() { return gatherReturning; }
        public void setGatherReturning(boolean v) { this.gatherReturning = v; }
        public class_2338 gatherTarget() { return gatherTarget; }
        public void setGatherTarget(class_2338 pos) { this.gatherTarget = pos; }
        public int gatherMineTicks() { return gatherMineTicks; }
        public void setGatherMineTicks(int v) { this.gatherMineTicks = v; }
        /**
         * The bag is created lazily, so this never returns null, even before any job has been set.
         */
        public List<class_1799> gatherBag() { if (this.gatherBag == null) this.gatherBag = new ArrayList<>(); return this.gatherBag; }
        public class_2338 gatherAreaCenter() { return gatherAreaCenter; }
        public int gatherAreaRadius() { return gatherAreaRadius; }
        public boolean hasGatherArea() { return gatherAreaCenter != null && gatherAreaRadius > 0; }
    }

    private static final Map<class_5321<class_1937>, Map<UUID, AllyInfo>> BY_DIM = new HashMap<>();

    private AlliesManager() {}

    private static Map<UUID, AllyInfo> mapFor(class_3218 world) {
        // A map is created on first lookup, so get, remove or all on an unseen dimension leaves an
        // empty map behind; all returns this live map, so changes made through it change the
        // stored records.
        return BY_DIM.computeIfAbsent(world.method_27983(), k -> new HashMap<>());
    }

    public static AllyInfo get(class_3218 world, UUID entityId) {
        return mapFor(world).get(entityId);
    }

    public static void set(class_3218 world, UUID entityId, UUID owner, boolean follow) {
        mapFor(world).put(entityId, new AllyInfo(owner, follow));
    }

    public static void remove(class_3218 world, UUID entityId) {
        mapFor(world).remove(entityId);
    }

    public static Map<UUID, AllyInfo> all(class_3218 world) {
        return mapFor(world);
    }
}
