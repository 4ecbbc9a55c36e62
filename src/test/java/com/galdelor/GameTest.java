package com.galdelor;

import host.Launcher;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;

// Each test plays its own single-player game (own save, own player) in this test class's process.
public abstract class GameTest {
    private static final File RUN;
    private static int games;

    static {
        try {
            RUN = Files.createTempDirectory("extinguished-run").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected Launcher game;

    @BeforeEach
    void startGame() {
        games++;
        game = Launcher.start(RUN, "Tester" + games, "world" + games);
    }

    protected class_3222 player() { return game.player; }

    // Puts the stack in the player's main hand.
    protected class_1799 hold(class_1935 item, int count) {
        class_1799 stack = new class_1799(item, count);
        player().method_31548().method_5447(player().method_31548().field_7545, stack);
        return stack;
    }

    // Spawns an entity of that type next to the player.
    protected <T extends class_1297> T spawn(class_1299<T> type, double dx, double dz) {
        T e = type.method_5883(game.world);
        e.method_30634(player().method_23317() + dx, player().method_23318(), player().method_23321() + dz);
        game.world.method_8649(e);
        return e;
    }

    protected String lastChat() {
        var chat = player().chat;
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }
}
