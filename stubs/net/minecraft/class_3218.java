// Stand-in for Minecraft's ServerWorld: the server's world; spawning fires ENTITY_LOAD, each tick advances time
// and ticks every entity.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final class_26 persistentStates;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed, class_26 persistentStates) {
        super(key, seed, server.method_3845());
        this.server = server;
        this.persistentStates = persistentStates;
    }

    public List<class_3222> method_18456() { return players; }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : state.entities) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    /**
     * Sends nothing and returns count, whereas Minecraft returns the number of players the
     * particles were sent to.
     */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }

    public class_26 method_17983() { return persistentStates; }

    @Override public MinecraftServer method_8503() { return server; }

    /**
     * Always returns true, whereas Minecraft returns false when the entity is not added, for
     * example when its UUID is a duplicate.
     */
    @Override
    public boolean method_8649(class_1297 entity) {
        addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    @Override
    public void addEntity(class_1297 entity) {
        super.addEntity(entity);
        if (entity instanceof class_3222 p && !players.contains(p)) players.add(p);
    }

    @Override
    public void removeEntity(class_1297 entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    public void tick() {
        state.time++;
        state.timeOfDay++;
        for (class_1297 e : new ArrayList<>(state.entities)) {
            if (state.entities.contains(e)) e.method_5773();
        }
    }
}
