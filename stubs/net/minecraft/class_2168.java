// Stand-in for Minecraft's ServerCommandSource: who runs a command, with what permission, and where its
// feedback goes (the player's chat, or the server's standard output).
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final boolean silent;

    public class_2168(MinecraftServer server, class_3222 player, int level, boolean silent) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.silent = silent;
    }

    public class_3222 method_44023() { return player; }
    public MinecraftServer method_9211() { return server; }
    public boolean method_9259(int level) { return this.level >= level; }
    public class_2168 method_9217() { return new class_2168(server, player, level, true); }

    /**
     * broadcastToOps is ignored here; in Minecraft a true value also sends the feedback to other
     * online operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) output(feedback.get());
    }

    /**
     * The error goes out as plain text here, where Minecraft shows it in red.
     */
    public void method_9213(class_2561 message) {
        if (!silent) output(message);
    }

    private void output(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else System.out.println(message.getString());
    }
}
