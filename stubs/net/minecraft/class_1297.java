// Stand-in for Minecraft's Entity: identity, command tags, position and rotation, motion, riding, world membership.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    protected double x, y, z;
    public double field_6014, field_6036, field_5969;
    protected float yaw, pitch;
    public float field_6017;
    public int field_6012;
    private class_243 velocity = class_243.field_1353;
    private boolean noGravity, silent, sneaking;
    private boolean onGround = true;
    private boolean removed;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public String method_5845() { return uuid.toString(); }
    /**
     * Gives the type's string as literal text, where Minecraft gives the custom name or the type's
     * translated name.
     */
    public class_2561 method_5477() { return class_2561.method_43470(String.valueOf(type)); }
    public class_1299<?> method_5864() { return type; }
    public Set<String> method_5752() { return tags; }
    public boolean method_5780(String tag) { return tags.add(tag); }
    public boolean method_5738(String tag) { return tags.remove(tag); }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public double method_23320() { return y + method_5751(); }
    public double method_23323(double heightScale) { return y + method_17682() * heightScale; }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public class_243 method_19538() { return new class_243(x, y, z); }
    /**
     * tickDelta is ignored here, in method_5828 and in method_5705; Minecraft interpolates between
     * the last and the current tick.
     */
    public class_243 method_5836(float tickDelta) { return new class_243(x, method_23320(), z); }
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public class_238 method_5829() {
        double hw = width() / 2.0;
        return new class_238(x - hw, y, z - hw, x + hw, y + method_17682(), z + hw);
    }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public float method_5705(float tickDelta) { return yaw; }
    public void method_5847(float headYaw) {}
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_30634(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }
    /**
     * Also moves passengers, which Minecraft's setPosition leaves for the tick to do.
     */
    public void method_30634(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        for (class_1297 p : passengers) p.method_30634(x, y + method_17682(), z);
    }
    protected float width() { return type.width * scale(); }
    protected float scale() { return 1.0f; }
    public float method_17682() { return type.height * scale(); }
    public float method_5751() { return method_17682() * 0.85f; }
    public double method_5858(class_1297 o) { return method_5649(o.x, o.y, o.z); }
    public double method_5649(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public void method_5803(boolean silent) { this.silent = silent; }
    public boolean method_24828() { return onGround; }
    public boolean method_5809() { return false; }
    public boolean method_5771() { return false; }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return world instanceof class_3218 sw ? sw.method_8503() : null; }
    public class_8109 method_48923() { return world.method_48963(); }
    public boolean method_5643(class_1282 source, float amount) { return false; }
    /**
     * Uses the block position and a fixed category, where Minecraft uses the exact position and
     * the entity's own sound category.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent) world.method_8396(null, method_24515(), sound, class_3419.field_15254, volume, pitch);
    }
    /**
     * Samples every 0.1 blocks, treating each non-air, non-light block as a full cube and ignoring
     * includeFluids, unlike Minecraft's exact shape trace.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 from = method_5836(tickDelta);
        class_243 dir = method_5828(tickDelta);
        for (double d = 0; d <= maxDistance; d += 0.1) {
            class_243 at = from.method_1019(dir.method_1021(d));
            class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351, at.field_1350);
            class_2680 block = world.method_8320(pos);
            if (!block.method_26215() && !block.method_27852(class_2246.field_31037)) return new class_3965(at, pos, false); // a light block has no outline
        }
        class_243 end = from.method_1019(dir.method_1021(maxDistance));
        return new class_3965(end, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350), true);
    }
    /**
     * flags are ignored, so the coordinates are always absolute.
     */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        if (target != world) {
            world.removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        method_5808(x, y, z, yaw, pitch);
        return true;
    }
    public void method_31472() {
        removed = true;
        method_5772();
        method_5848();
        world.removeEntity(this);
    }

    public boolean method_5765() { return vehicle != null; }
    public void method_5848() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }
    public boolean method_5782() { return !passengers.isEmpty(); }
    public void method_5772() {
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
    }
    /**
     * force is ignored and no passenger checks run; the seat is the vehicle's top, not Minecraft's
     * attachment point.
     */
    public boolean method_5873(class_1297 vehicle, boolean force) {
        if (vehicle == this || vehicle == null) return false;
        method_5848();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        method_30634(vehicle.x, vehicle.y + vehicle.method_17682(), vehicle.z);
        return true;
    }
    public class_1297 method_5854() { return vehicle; }
    public List<class_1297> method_5685() { return passengers; }

    // One game tick: the world calls it for every entity it holds.
    public void method_5773() {
        field_6012++;
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
    }
}
