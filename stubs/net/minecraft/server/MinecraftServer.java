// Stand-in for Minecraft's MinecraftServer: one overworld, the scoreboard, the command manager, persistent
// state under a save folder, operators, and a tick that runs queued tasks, the world and END_SERVER_TICK.
package net.minecraft.server;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_26;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4093;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer extends class_4093 {
    private final class_2995 scoreboard = new class_2995();
    private final class_2170 commandManager = new class_2170();
    private final class_5455.class_6890 registryManager = new class_5455.class_6890() {};
    private final class_26 persistentStates;
    private final class_3218 overworld;
    private final Set<UUID> operators = new HashSet<>();
    private int ticks;

    public MinecraftServer(File saveDirectory, long seed) {
        persistentStates = new class_26(new File(saveDirectory, "data"), registryManager);
        overworld = new class_3218(this, class_5321.<class_1937>of("minecraft:overworld"), seed, persistentStates);
    }

    public class_3218 method_30002() { return overworld; }
    public class_5455.class_6890 method_30611() { return registryManager; }
    /**
     * Only the overworld here, but the game also has the Nether and the End.
     */
    public Iterable<class_3218> method_3738() { return List.of(overworld); }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return new class_2168(this, null, 4, false); }
    public class_2995 method_3845() { return scoreboard; }
    public int method_3780() { return ticks; }

    public void addOperator(UUID player) { operators.add(player); }

    // The command source of a player: operators have permission level 4, others 0.
    public class_2168 commandSourceOf(class_3222 player) {
        return new class_2168(this, player, operators.contains(player.method_5667()) ? 4 : 0, false);
    }

    /**
     * Unlike the game with Fabric, no START_SERVER_TICK event fires before these steps.
     */
    public void tick() {
        ticks++;
        runTasks();
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void save() { persistentStates.method_125(); }
}
