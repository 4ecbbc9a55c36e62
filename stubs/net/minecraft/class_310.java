// Stand-in for Minecraft's MinecraftClient (class_310): only the members this mod, the contract and the launcher call.
package net.minecraft;

import java.io.File;
import net.minecraft.server.MinecraftServer;

// execute(Runnable) and runTasks() come from the ThreadExecutor stand-in (class_4093).
public class class_310 extends class_4093 {
    private static class_310 instance;

    public class_746 field_1724;          // player
    public class_638 field_1687;          // world
    public class_437 field_1755;          // current screen
    public class_239 field_1765;          // crosshair target; null means nothing aimed at (the mod's readers are null-safe)
    public final class_312 field_1729 = new class_312();
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757(this);
    public final File field_1697;         // run directory

    // Stand-in fields set by the launcher: the server player this client plays as, and its server.
    public class_3222 connectedPlayer;
    public MinecraftServer connectedServer;

    private final class_1041 window = new class_1041();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_634 networkHandler = new class_634();

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) this.field_1755.method_25432();
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    // The network handler exists while the client is connected to a server player.
    public class_634 method_1562() {
        return connectedPlayer != null ? networkHandler : null;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }
}
