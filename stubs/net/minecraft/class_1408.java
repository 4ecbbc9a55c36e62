// Stand-in for Minecraft's EntityNavigation: walks its mob straight toward a point or an entity, a little each tick.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_1297 targetEntity;
    private class_243 target;
    private double speed;

    public class_1408(class_1308 mob) { this.mob = mob; }

    public void method_6340() { target = null; targetEntity = null; }

    /**
     * Always true; Minecraft returns false when no path is found.
     */
    public boolean method_6335(class_1297 entity, double speed) {
        this.targetEntity = entity;
        this.target = null;
        this.speed = speed;
        return true;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean method_6357() { return target == null && targetEntity == null; }

    /**
     * Moves straight, ignoring blocks, unlike Minecraft's path following.
     */
    void tick() {
        class_243 goal = targetEntity != null ? targetEntity.method_19538() : target;
        if (goal == null) return;
        class_243 delta = goal.method_1020(mob.method_19538());
        double step = 0.3 * speed;
        if (delta.method_1033() <= step) {
            mob.method_30634(goal.field_1352, goal.field_1351, goal.field_1350);
            method_6340();
        } else {
            class_243 next = mob.method_19538().method_1019(delta.method_1029().method_1021(step));
            mob.method_30634(next.field_1352, next.field_1351, next.field_1350);
        }
    }
}
