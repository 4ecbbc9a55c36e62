// Stand-in for Fabric API's ServerEntityEvents: only the members this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_1937;

public final class ServerEntityEvents {
    private ServerEntityEvents() {
    }

    public static final Event<Load> ENTITY_LOAD = new Event<>(listeners -> (entity, world) -> {
        for (Load l : listeners) l.onLoad(entity, world);
    });

    // The world is declared as a World here: the mod tests it with `world instanceof class_3218 sw`, which
    // Java 17 (this build's compiler) rejects when the parameter is already a ServerWorld.
    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_1937 world);
    }
}
