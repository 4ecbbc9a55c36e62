// Stand-in for the host: what Fabric Loader and a single-player game do for this mod, and no more.
// boot() reads fabric.mod.json from the class path and calls each main, then each client entrypoint.
// start() makes one server with an overworld, one player (the world's owner, so an operator) and the client
// for that player, fires the command-registration callbacks, SERVER_STARTED and the join events.
// The player's actions below fire the Fabric callbacks in the game's order, then do the vanilla part.
// main() ticks 20 times a second and reads standard input: "/..." is the player's chat command (client
// commands first, then server commands), "quit" fires the disconnect and stopping events and ends.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2966;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    private static class_310 bootedClient;
    private static final PacketSender SENDER = new PacketSender() {};

    public final MinecraftServer server;
    public final class_3218 world;
    public final class_310 client;
    public final class_746 clientPlayer;
    public class_3222 player;
    public class_332 lastFrame = new class_332();
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();

    // Loads the mod the way Fabric Loader does: main entrypoints, then (with the game's one client made)
    // client entrypoints. Once per process; the client keeps that run directory.
    public static synchronized class_310 boot(File runDirectory) {
        if (bootedClient != null) return bootedClient;
        class_2966.method_12851();
        List<String> mains = new ArrayList<>();
        List<String> clients = new ArrayList<>();
        try {
            Enumeration<URL> mods = Launcher.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (var in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null) continue;
                    if (entrypoints.has("main")) for (JsonElement e : entrypoints.getAsJsonArray("main")) mains.add(e.getAsString());
                    if (entrypoints.has("client")) for (JsonElement e : entrypoints.getAsJsonArray("client")) clients.add(e.getAsString());
                }
            }
            for (String c : mains) ((ModInitializer) Class.forName(c).getDeclaredConstructor().newInstance()).onInitialize();
            bootedClient = new class_310(runDirectory);
            for (String c : clients) ((ClientModInitializer) Class.forName(c).getDeclaredConstructor().newInstance()).onInitializeClient();
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
        return bootedClient;
    }

    // A single-player game on the save of that name, played by that player.
    public static Launcher start(File runDirectory, String playerName, String worldName) {
        return new Launcher(boot(runDirectory), playerName, worldName);
    }

    private Launcher(class_310 client, String playerName, String worldName) {
        this.client = client;
        server = new MinecraftServer(new File(client.field_1697, "saves/" + worldName), 0L);
        world = server.method_30002();
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157(), class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        player = new class_3222(server, world, profile);
        player.method_30634(0.5, 64.0, 0.5);
        server.addOperator(player.method_5667());
        world.method_8649(player);

        client.method_1507(null);
        class_638 clientWorld = new class_638(world);
        clientPlayer = new class_746(client, clientWorld, profile);
        clientPlayer.hostMirror(player);
        clientWorld.players.add(clientPlayer);
        client.field_1687 = clientWorld;
        client.field_1724 = clientPlayer;
        client.connectedPlayer = player;
        client.connectedServer = server;
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, new class_7157());

        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), SENDER, server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), SENDER, client);
    }

    // ---- time ----

    // One game tick: the server, then the client (tasks, screen, END_CLIENT_TICK), then one rendered frame.
    public void tick() {
        server.tick();
        clientPlayer.hostMirror(player);
        client.runTasks();
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        render();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private void render() {
        class_332 frame = new class_332();
        class_9779 counter = ignoreFreeze -> 1.0f;
        class_4587 matrices = new class_4587();
        class_4597 consumers = new class_4597() {};
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            @Override public class_4587 matrixStack() { return matrices; }
            @Override public class_4597 consumers() { return consumers; }
            @Override public class_9779 tickCounter() { return counter; }
        });
        HudRenderCallback.EVENT.invoker().onHudRender(frame, counter);
        if (client.field_1755 != null) client.field_1755.method_25394(frame, 0, 0, 1.0f);
        lastFrame = frame;
    }

    // ---- the player's actions ----

    // A chat line starting with "/": client commands first, then server commands.
    public void command(String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        String first = cmd.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(first) != null) {
            FabricClientCommandSource source = new FabricClientCommandSource() {
                @Override public class_310 getClient() { return client; }
                @Override public void sendFeedback(class_2561 message) { clientPlayer.method_7353(message, false); }
                @Override public void sendError(class_2561 message) { clientPlayer.method_7353(message, false); }
            };
            try {
                clientCommands.execute(cmd, source);
            } catch (CommandSyntaxException e) {
                source.sendError(class_2561.method_43470(e.getMessage()));
            }
            return;
        }
        server.method_3734().method_44252(commandSource(), cmd);
    }

    public class_2168 commandSource() { return server.commandSourceOf(player); }

    public class_1271<class_1799> useItem(class_1268 hand) {
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (result.method_5467() != class_1269.field_5811) return result;
        return player.method_5998(hand).method_7909().method_7836(world, player, hand);
    }

    public class_1269 useItemOn(class_1297 entity) {
        return UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, new class_3966(entity));
    }

    public class_1269 attack(class_1297 entity) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, null);
        if (result == class_1269.field_5811) {
            entity.method_5643(world.method_48963().method_48802(player), (float) player.method_45325(class_5134.field_23721));
        }
        return result;
    }

    public class_1269 useBlock(class_2338 pos) {
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), pos, false);
        return UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
    }

    // Breaks a block: BEFORE may cancel; otherwise the block becomes air, the tool in hand wears by one, AFTER fires.
    public boolean breakBlock(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, null)) return false;
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        player.method_6047().method_7970(1, player, class_1304.field_6173);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
        return true;
    }

    // What PlayerEatMixin does in the game: the mod hears of the food in hand, then it is eaten (one used up).
    public void eat(class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        com.galdelor.ExtinguishedMod.onFoodEaten(player, stack);
        if (!player.method_7337()) stack.method_7934(1);
    }

    // A key press: the open screen gets it, else the key binding with that code is pressed for one tick.
    public void pressKey(int code) {
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
            return;
        }
        for (class_304 k : class_304.ALL) if (k.code() == code) k.press();
        tick();
        for (class_304 k : class_304.ALL) if (k.code() == code) k.release();
    }

    // Clicks, at its centre, the button of the current screen whose label is that text.
    public void clickButton(String label) {
        class_437 screen = client.field_1755;
        if (screen == null) throw new IllegalStateException("No screen is open");
        for (class_339 w : screen.widgets()) {
            if (w.method_25369().getString().equals(label)) {
                screen.method_25402(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
                return;
            }
        }
        throw new IllegalStateException("No button '" + label + "' on " + screen.getClass().getSimpleName());
    }

    // The entities of the chunk around the position are loaded again (as after a restart).
    public void loadChunkAt(class_2338 pos) {
        class_2818 chunk = new class_2818(new class_1923(pos.method_10263() >> 4, pos.method_10260() >> 4));
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
    }

    // The dead player comes back as a new player object, as in the game.
    public void respawn() {
        class_3222 old = player;
        world.removeEntity(old);
        player = new class_3222(server, world, old.method_7334());
        player.method_43120(old.method_43122());   // the last death position is kept, as the game's copyFrom does
        player.method_30634(0.5, 64.0, 0.5);
        world.method_8649(player);
        client.connectedPlayer = player;
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
    }

    // The player leaves and joins the running server again: DISCONNECT, then JOIN. The game saves and loads
    // the player's data (health, effects, attributes, inventory); here the same player object comes back.
    public void reconnect() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        world.removeEntity(player);
        world.method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), SENDER, server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), SENDER, client);
    }

    // The player leaves: DISCONNECT, then the server stops (SERVER_STOPPING) and saves.
    public void stop() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.save();
    }

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Player";
        Launcher game = start(new File("run"), name, "world");
        System.out.println("Joined as " + name + ". Type /commands, or quit.");
        ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {}
            lines.add("quit");
        });
        input.setDaemon(true);
        input.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("quit")) {
                    game.stop();
                    return;
                }
                if (line.startsWith("/")) game.command(line);
                else if (!line.isEmpty()) System.out.println("<" + name + "> " + line);
            }
            game.tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
