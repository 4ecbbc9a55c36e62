// Stand-in for Minecraft's World: block states by position (air where unset), light, time, a seedable random,
// entities and players, sounds played. The client's world shares the server world's state.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public final boolean field_9236;
    protected final State state;

    protected static final class State {
        final class_5321<class_1937> key;
        final Map<class_2338, class_2680> blocks = new HashMap<>();
        final Map<class_2338, Integer> lights = new HashMap<>();
        final List<class_1297> entities = new ArrayList<>();
        final List<class_3414> sounds = new ArrayList<>();
        final class_5819 random;
        final class_269 scoreboard;
        int skyLight = 15;
        long time;
        long timeOfDay;

        State(class_5321<class_1937> key, long seed, class_269 scoreboard) {
            this.key = key;
            this.random = class_5819.method_43049(seed);
            this.scoreboard = scoreboard;
        }
    }

    protected class_1937(class_5321<class_1937> key, long seed, class_269 scoreboard) {
        this.field_9236 = false;
        this.state = new State(key, seed, scoreboard);
    }

    protected class_1937(class_1937 shared, boolean isClient) {
        this.field_9236 = isClient;
        this.state = shared.state;
    }

    public class_2680 method_8320(class_2338 pos) {
        return state.blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_22347(class_2338 pos) { return method_8320(pos).method_26215(); }

    /**
     * Always returns true and ignores the flags here; Minecraft's World returns false when the
     * state is unchanged or the position lies outside the build height, and uses the flags to
     * decide on neighbor updates.
     */
    public boolean method_8652(class_2338 pos, class_2680 blockState, int flags) {
        if (blockState.method_26215()) state.blocks.remove(pos); else state.blocks.put(pos, blockState);
        if (blockState.method_26213() > 0) state.lights.put(pos, blockState.method_26213()); else state.lights.remove(pos);
        return true;
    }

    // Light: the sky light set for this world, less the night's darkness (none by day, 11 from shortly after
    // dusk to shortly before dawn), or light spreading from luminous blocks (one level less per block).
    public int method_22339(class_2338 pos) {
        double sun = Math.cos((state.timeOfDay % 24000L - 6000L) / 24000.0 * 2.0 * Math.PI); // 1 at noon, -1 at midnight
        int best = Math.max(0, state.skyLight - (int) Math.round(11.0 * Math.max(0.0, Math.min(1.0, -4.0 * sun))));
        // Opaque blocks neither stop nor dim this spread here, unlike Minecraft's light engine,
        // where light goes around them.
        for (Map.Entry<class_2338, Integer> e : state.lights.entrySet()) {
            class_2338 p = e.getKey();
            int d = Math.abs(p.method_10263() - pos.method_10263()) + Math.abs(p.method_10264() - pos.method_10264())
                    + Math.abs(p.method_10260() - pos.method_10260());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    public void setSkyLight(int level) { state.skyLight = level; }

    /**
     * Only the sound is recorded for playedSounds, with position, volume and pitch ignored,
     * whereas Minecraft plays it to nearby players.
     */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        state.sounds.add(sound);
    }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        state.sounds.add(sound);
    }

    public List<class_3414> playedSounds() { return state.sounds; }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {}

    public class_5819 method_8409() { return state.random; }
    public class_5321<class_1937> method_27983() { return state.key; }
    public long method_8510() { return state.time; }
    public long method_8532() { return state.timeOfDay; }
    public void method_29199(long timeOfDay) { state.timeOfDay = timeOfDay; }
    public class_269 method_8428() { return state.scoreboard; }
    /**
     * Null for every world here, while Minecraft's server worlds return their running server.
     */
    public MinecraftServer method_8503() { return null; }
    /**
     * Fixed to the overworld's build limits for every world here; Minecraft takes them from the
     * dimension type, so the Nether's bottom is 0 and its top 256.
     */
    public int method_31607() { return -64; }
    public int method_31600() { return 320; }
    public class_8109 method_48963() { return new class_8109(); }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(state.entities)) {
            if (type.isInstance(e) && e.method_5829().intersects(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = method_8390(class_1297.class, box, predicate);
        out.remove(except);
        return out;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 e : state.entities) if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p;
        return null;
    }

    public boolean method_8649(class_1297 entity) {
        addEntity(entity);
        return true;
    }

    public void addEntity(class_1297 entity) {
        if (!state.entities.contains(entity)) state.entities.add(entity);
    }

    public void removeEntity(class_1297 entity) { state.entities.remove(entity); }

    // An explosion: blocks within half its power become air; living entities near it are hurt.
    public void method_8437(class_1297 source, double x, double y, double z, float power, class_7867 type) {
        class_243 center = new class_243(x, y, z);
        for (class_2338 pos : new ArrayList<>(state.blocks.keySet())) {
            class_243 c = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
            if (c.method_1020(center).method_1033() <= power / 2.0) method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        for (class_1309 e : method_8390(class_1309.class, new class_238(x, y, z, x, y, z).method_1014(power * 2.0), l -> true)) {
            double d = e.method_19538().method_1020(center).method_1033() / (power * 2.0);
            if (d < 1.0) e.method_5643(method_48963().method_48830(), (float) ((1.0 - d) * power * 4.0));
        }
    }

    // Stand-in for World.ExplosionSourceType
    public enum class_7867 { field_40888, field_40889, field_40890 }
}
