/*
 * End-to-end tests of the mod's client side, run through the in-process game that GameTest
 * provides: key presses, chat commands and mouse clicks go in, and the tests check the text drawn
 * in the last frame, the open screen, the saved config file and server-side state. A single config
 * object serves every test. The client boots once, in the @BeforeAll method, from a partial config
 * file, and a JSON snapshot of what it loaded is kept for a later check. Before each test every
 * public enable toggle is turned on and manual mode is set; after each test the grace counter goes
 * back to -1. Several helpers turn a screen's layout rules into click coordinates, so they must
 * change whenever those screens' layouts change.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.galdelor.client.AllyCommandScreen;
import com.galdelor.client.AllyInventoryScreen;
import com.galdelor.client.ArmyCommandScreen;
import com.galdelor.client.ClientSettingsScreen;
import com.galdelor.client.ExtinguishedClientConfig;
import com.galdelor.client.GrowthStatusScreen;
import com.galdelor.client.InjuryStatusScreen;
import com.galdelor.client.ModeSelectScreen;
import com.galdelor.logic.AlliesManager;
import com.galdelor.logic.DarknessEffects;
import com.galdelor.screen.AllyInventoryScreenHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import host.Launcher;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1430;
import net.minecraft.class_1560;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_339;
import net.minecraft.class_3417;
import net.minecraft.class_3414;
import net.minecraft.class_3929;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_6880;
import net.minecraft.class_745;
import net.minecraft.class_8710;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The client side (ExtinguishedClient): its statics and its config persist across the tests of this class.
class ClientTest extends GameTest {
    /**
     * Each letter's value is its ASCII code, which GLFW also uses for letter keys, and 256 is
     * GLFW's Escape. The first test expects the keybindings in exactly the order V, C, B, G, H, J,
     * K, O.
     */
    private static final int V = 86, C = 67, B = 66, G = 71, H = 72, J = 74, K = 75, O = 79, ESC = 256;
    /**
     * The exact strings a subliminal message may draw; the night test waits until any one of them
     * appears in a frame.
     */
    private static final Set<String> SUBLIMINALS = Set.of("don't turn around", "stay in the light", "they can see you",
            "blink", "run", "too dark", "behind you", "listen", "hush", "it waits");
    /**
     * The sounds that count as a jumpscare: one test looks for any of them after a mark in the
     * played-sound list, and another counts them until there are two.
     */
    private static final Set<class_3414> JUMPSCARE_SOUNDS = Set.of(class_3417.field_38060, class_3417.field_29814,
            class_3417.field_15238, class_3417.field_14865);
    private static JsonObject loadedAtBoot;

    // The client loads its config once, at start: a config file that names only some keys is there first.
    @BeforeAll
    static void bootWithPartialConfig() throws IOException {
        // A fresh temporary directory means no earlier save exists, so the only config the client
        // finds is the file written just below.
        File runDir = Files.createTempDirectory("extinguished-client").toFile();
        File file = new File(runDir, "config/extinguished.json");
        file.getParentFile().mkdirs();
        // The file names only three keys; every other key has to come from the config's defaults,
        // which configFileMissingKeysKeepsTheDefaults checks.
        Files.writeString(file.toPath(), "{\"automaticMode\": true, \"enableStatic\": false, \"welcomeShown\": true}");
        Launcher.boot(runDir);
        // Gson turns the fields into JSON keys, so this snapshot is read by field name.
        loadedAtBoot = new Gson().toJsonTree(ExtinguishedClientConfig.get()).getAsJsonObject();
    }

    // The join's mode prompt opens after ~10 ticks; closed so that keys reach the game.
    @BeforeEach
    void closeJoinPrompt() {
        // The reset runs before the ten ticks, so a toggle turned off by the previous test cannot
        // affect the join prompt.
        defaults();
        // field_1765 is what some tests aim at by assigning a class_3966; clearing it stops one
        // test's aim from leaking into the next.
        game.client.field_1765 = null;
        game.tick(10);
        game.client.method_1507(null);
    }

    // The next join starts a fresh grace period.
    @AfterEach
    void restoreConfig() {
        defaults();
        // -1 is the value an unset file loads with, and the join test shows that a join then sets
        // a new 48000; any other value would carry the previous grace over.
        cfg().graceTicksRemaining = -1;
    }

    // The config is one object per JVM: every toggle on, manual mode.
    private static void defaults() {
        ExtinguishedClientConfig cfg = ExtinguishedClientConfig.get();
        try {
            // getFields returns only public fields, so every public field whose name starts with
            // "enable" is switched on, and the settings test relies on all 27 toggles reading ON.
            for (Field f : ExtinguishedClientConfig.class.getFields()) {
                if (f.getName().startsWith("enable")) f.setBoolean(cfg, true);
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so the setup fails as a test error without its callers having to
            // declare the checked exception.
            throw new AssertionError(e);
        }
        cfg.automaticMode = false;
        // With the note marked as seen, a reconnect in a test does not draw the welcome note; the
        // join test clears this on purpose.
        cfg.welcomeShown = true;
    }

    private static ExtinguishedClientConfig cfg() { return ExtinguishedClientConfig.get(); }

    private JsonObject savedConfig() throws IOException {
        // The file is read again on every call, so an assertion checks what was actually written
        // to disk, not the object in memory; the file sits under the client's run directory
        // field_1697.
        return JsonParser.parseString(Files.readString(new File(game.client.field_1697, "config/extinguished.json").toPath())).getAsJsonObject();
    }

    /**
     * null when no screen is open, which is how the tests check that ESC or a button closed a
     * screen.
     */
    private class_437 screen() { return game.client.field_1755; }

    /**
     * The frame is replaced on each tick, so a check on drawn text must come after at least one
     * tick.
     */
    private List<String> drawn() { return game.lastFrame.drawn; }

    /**
     * Used for labels that carry a changing value after a fixed start, such as "Insanity " or
     * "Bleeding 0:3".
     */
    private boolean drawnStarting(String prefix) {
        return drawn().stream().anyMatch(s -> s.startsWith(prefix));
    }

    private List<String> labels() {
        List<String> out = new ArrayList<>();
        // Widget order is kept, so the clipboard test can compare the list of labels in order.
        for (class_339 w : screen().widgets()) out.add(w.method_25369().getString());
        return out;
    }

    private String clientChat() {
        var chat = game.clientPlayer.chat;
        // Returns "" when no message exists, so an equality check fails with a readable message
        // instead of an index error.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    // Ticks until the condition holds; the number of ticks it took.
    private int tickUntil(int max, BooleanSupplier done) {
        // The condition is checked only after each tick, starting at 1, so the result equals the
        // ticks run: a condition that first holds after the third tick returns 3.
        for (int i = 1; i <= max; i++) {
            game.tick();
            if (done.getAsBoolean()) return i;
        }
        fail("not within " + max + " ticks");
        // fail throws, so this return is only there for the compiler.
        return -1;
    }

    // This server's own darkness events off for the player (injuries still apply): they neither interfere nor
    // use up the seeded rolls.
    private void quietServer() {
        game.command("/extprefs off");
    }

    // Night, with this server's own effects off for the player, so only the client's effects act.
    private void night() {
        quietServer();
        // Turning off the server's own events first means the world time set next only triggers
        // the client's effects.
        game.world.method_29199(13000);
    }

    private class_1430 recruitedCow() {
        // Recruitment happens by using one ward charm on the animal, and the ext_ally tag it gains
        // is the proof.
        class_1430 cow = spawn(class_1299.field_6085, 3, 0);
        hold(ExtinguishedMod.WARD_CHARM_ITEM, 1);
        game.useItemOn(cow);
        assertTrue(cow.method_5752().contains("ext_ally"));
        return cow;
    }

    private boolean hasEffect(class_6880<class_1291> effect) {
        // This asks the server-side player, so it confirms that a client action reached the
        // server.
        return player().method_6059(effect);
    }

    // The server keeps insanity in a private map with no reader.
    @SuppressWarnings("unchecked")
    private int insanity() throws ReflectiveOperationException {
        // Read by name through reflection, so renaming the private field breaks this helper.
        Field f = DarknessEffects.class.getDeclaredField("SANITY");
        f.setAccessible(true);
        // A player who has never gained insanity is not in the map and reads as 0.
        return ((Map<UUID, Integer>) f.get(null)).getOrDefault(player().method_5667(), 0);
    }

    // ---- job 25 ----

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void clientStartRegistersKeysCommandsReceiversJoinAndScreens() {
        // The list comparison checks both the count (eight) and the registration order.
        List<Integer> codes = class_304.ALL.stream().map(class_304::code).toList();
        assertEquals(List.of(V, C, B, G, H, J, K, O), codes);
        List<class_8710.class_9154<?>> s2c = List.of(ExtinguishedNetworking.InjurySyncPayload.ID,
                ExtinguishedNetworking.HealingSyncPayload.ID, ExtinguishedNetworking.BleedSyncPayload.ID,
                ExtinguishedNetworking.PoisonGrowthSyncPayload.ID, ExtinguishedNetworking.AllyOpenMenuPayload.ID,
                ExtinguishedNetworking.ArmyOpenMenuPayload.ID, ExtinguishedNetworking.ArmyOpenMenuFocusPayload.ID,
                ExtinguishedNetworking.ArmySnapshotPayload.ID);
        for (class_8710.class_9154<?> id : s2c) {
            // Fabric returns false when a receiver for the id already exists, so false means the
            // client registered one; a true result would mean this call had just added a no-op
            // receiver.
            assertFalse(ClientPlayNetworking.registerGlobalReceiver((class_8710.class_9154) id, (p, c) -> {}), id + " has no receiver");
        }
        game.command("/extmode status");
        // Manual, because the per-test reset set automaticMode to false.
        assertEquals("Current mode: Manual", clientChat());
        int grace = cfg().graceTicksRemaining;
        // A join sets 48000 (see the join test), and only a few setup ticks have passed, so the
        // value stays above 47000.
        assertTrue(grace > 47000, "the join starts the grace period");
        game.tick(5);
        // Each tick takes exactly one off the counter.
        assertEquals(grace - 5, cfg().graceTicksRemaining);
        // Opening by the handler type with sync id 1 must produce the matching screen class, which
        // proves the screen was registered.
        class_3929.open(ExtinguishedMod.ALLY_INVENTORY_SCREEN, game.client, 1, class_2561.method_43470("Ally Inventory"));
        assertInstanceOf(AllyInventoryScreen.class, screen());
    }

    // ---- job 26 ----

    @Test
    void extmodeSetsSavesAndShowsThePlayMode() throws IOException {
        game.command("/extmode automatic");
        assertEquals("Mode set to Automatic", clientChat());
        assertTrue(savedConfig().get("automaticMode").getAsBoolean());
        // Choosing a mode by command also marks it as chosen, so the join prompt is not needed
        // again.
        assertTrue(savedConfig().get("chosen").getAsBoolean());
        game.command("/extmode status");
        assertEquals("Current mode: Automatic", clientChat());
        game.command("/extmode manual");
        assertEquals("Mode set to Manual", clientChat());
        assertFalse(savedConfig().get("automaticMode").getAsBoolean());
        // All three commands open the same screen one tick later, so each is followed by a tick
        // and then closed with ESC.
        for (String cmd : List.of("/extmode choose", "/extmode rules", "/rules")) {
            game.command(cmd);
            game.tick();
            assertInstanceOf(ModeSelectScreen.class, screen(), cmd);
            game.pressKey(ESC);
            assertNull(screen());
        }
        game.command("/extmode choose");
        game.tick();
        // A click saves at once and closes the screen, as the reads from the file show.
        game.clickButton("Automatic");
        assertNull(screen());
        assertEquals("Mode set to Automatic", clientChat());
        assertTrue(savedConfig().get("automaticMode").getAsBoolean());
        game.command("/extmode choose");
        game.tick();
        // Continue keeps the current mode, which is still Automatic from the click above.
        game.clickButton("Continue");
        assertTrue(cfg().automaticMode);
    }

    // ---- job 27 ----

    @Test
    void settingsScreenPagesThroughTwentySevenTogglesSavedAtOnce() throws IOException {
        game.command("/extconfig");
        game.tick();
        assertInstanceOf(ClientSettingsScreen.class, screen());
        assertTrue(drawn().contains("Page 1/4"));
        List<String> toggles = new ArrayList<>();
        // Each of the four pages is read before any click, so Camera Shake is counted as ON before
        // it is turned off.
        for (int page = 0; page < 4; page++) {
            for (String l : labels()) if (l.endsWith(": ON")) toggles.add(l);
            if (labels().contains("Camera Shake: ON")) {
                game.clickButton("Camera Shake: ON");
                assertTrue(labels().contains("Camera Shake: OFF"));
                assertFalse(cfg().enableCameraShake);
                // The file is already updated after one click, with no need to press Done.
                assertFalse(savedConfig().get("enableCameraShake").getAsBoolean());
            }
            game.clickButton("Next");
        }
        // 27 labels in total; the set copy also proves no toggle appears on two pages.
        assertEquals(27, toggles.size());
        assertEquals(27, Set.copyOf(toggles).size());
        class_339 done = screen().widgets().stream().filter(w -> w.method_25369().getString().equals("Done")).findFirst().orElseThrow();
        screen().method_25402(done.getX() + 1, done.getY() + 1, 0);   // Done's left edge is no part of Prev
        assertNull(screen());
        // The O key opens the same settings screen without the command.
        game.pressKey(O);
        assertInstanceOf(ClientSettingsScreen.class, screen());
    }

    // ---- job 28 ----

    @Test
    void joinPromptsForTheModeStartsGraceAndShowsTheWelcomeNoteOnce() {
        cfg().welcomeShown = false;
        cfg().graceTicksRemaining = -1;
        // Same run directory as the main game, so the newcomer shares the config file and the
        // config object.
        Launcher newcomer = Launcher.start(game.client.field_1697, "Newcomer", "newcomer-world");
        // The join sets the grace period synchronously, before any tick.
        assertEquals(48000, cfg().graceTicksRemaining);
        assertTrue(cfg().welcomeShown);
        newcomer.tick();
        assertTrue(newcomer.lastFrame.drawn.contains("Welcome to Extinguished"));
        // The note is drawn on the first frame while no screen is open yet.
        assertNull(newcomer.client.field_1755);
        newcomer.tick(8);
        // The prompt opens after 8 more ticks, 9 in all, and the grace count has dropped by
        // exactly those 9.
        assertInstanceOf(ModeSelectScreen.class, newcomer.client.field_1755);
        assertTrue(newcomer.lastFrame.drawn.contains("Welcome - Choose how blinking and breathing work"));
        assertEquals(48000 - 9, cfg().graceTicksRemaining);
        newcomer.clickButton("Manual");
        assertTrue(cfg().chosen);
        // After 240 more ticks the note is gone.
        newcomer.tick(240);
        assertFalse(newcomer.lastFrame.drawn.contains("Welcome to Extinguished"));
        // welcomeShown is now true, so a second join draws no note.
        Launcher again = Launcher.start(game.client.field_1697, "Newcomer", "newcomer-world");
        again.tick();
        assertFalse(again.lastFrame.drawn.contains("Welcome to Extinguished"));
    }

    // ---- a config file missing keys ----

    @Test
    void configFileMissingKeysKeepsTheDefaults() {
        // The two keys the file named keep its values; every other key must be at its default.
        assertTrue(loadedAtBoot.get("automaticMode").getAsBoolean());
        assertFalse(loadedAtBoot.get("enableStatic").getAsBoolean());
        for (String key : List.of("enableVignette", "enableJoinModePrompt", "enableCameraShake", "enableZoom",
                "enableHallucinations", "enableArmyCommandScreen", "enableWelcomeNote")) {
            assertTrue(loadedAtBoot.get(key).getAsBoolean(), key);
        }
        assertFalse(loadedAtBoot.get("chosen").getAsBoolean());
        // -1 is the default when the key is missing, and a join turns it into a fresh grace
        // period.
        assertEquals(-1, loadedAtBoot.get("graceTicksRemaining").getAsInt());
    }

    // ---- job 32 ----

    @Test
    void keyGTogglesTheStatsArm() {
        // One tick first, so a frame exists to inspect.
        game.tick();
        assertFalse(drawnStarting("Insanity "));
        game.pressKey(G);
        assertTrue(drawnStarting("Insanity "));
        assertTrue(drawn().containsAll(List.of("Blink", "Breathe", "Light")));
        // The face is min(140, 28% of the width) wide: at 960 wide, 140, so the full 96-px label fits in its 116 px.
        assertTrue(drawn().contains("Effects in 39:59"), "the grace time left (long form on a full-size face)");
        // Zero means the grace has run out, and the arm switches to the "Active" text.
        cfg().graceTicksRemaining = 0;
        game.tick();
        assertTrue(drawn().contains("Effects: Active"));
        game.pressKey(G);
        game.tick(30);
        assertFalse(drawnStarting("Insanity "));
    }

    // ---- job 29 ----

    // Clicks the Player Stats tab of the injury screen, placed as InjuryStatusScreen places it once its open
    // animation has settled: a panel of min(360, 70% of the width) by min(240, 65% of the height), centred;
    // the tabs, 14 px high and 18 px below the panel's top, split its width in half, Player Stats on the right.
    private void clickInjuryStatsTab() {
        // At 960 x 540: panelW = min(360, 672) = 360 and panelH = min(240, 351) = 240, so the
        // panel starts at 300, 150 and the click lands at 300 + 180 + 90 = 570, 150 + 18 + 7 =
        // 175.
        int w = screen().field_22789, h = screen().field_22790;
        int panelW = Math.min(360, (int) (w * 0.70)), panelH = Math.min(240, (int) (h * 0.65));
        int px = (w - panelW) / 2, py = (h - panelH) / 2;
        int tabW = panelW / 2, tabsY = py + 18, tabsH = 14;
        screen().method_25402(px + tabW + tabW / 2, tabsY + tabsH / 2, 0);
    }

    @Test
    void keyHShowsInjuriesHealingAndBleedingFromTheServer() {
        quietServer();
        game.world.method_8409().method_43052(9);   // the hit breaks the head and starts bleeding
        // 12 damage from a generic source, with the seed making the injury roll deterministic.
        player().method_5643(game.world.method_48963().method_48830(), 12f);
        game.tick(10);                       // bleeding is synced every 10 ticks
        game.pressKey(H);
        assertInstanceOf(InjuryStatusScreen.class, screen());
        game.tick();
        // A body part's status is the drawn string right after its label.
        assertEquals("Broken", drawn().get(drawn().indexOf("Head") + 1));
        assertEquals("Healthy", drawn().get(drawn().indexOf("Leg (L)") + 1));
        // A prefix match, because the exact seconds left depend on when the sync landed.
        assertTrue(drawnStarting("Bleeding 0:3"), drawn().toString());
        hold(ExtinguishedMod.BANDAGE_ITEM, 2);
        // Using the bandage in the main hand stops the bleeding and starts the head's healing
        // timer.
        game.useItem(class_1268.field_5808);
        game.tick();
        assertFalse(drawnStarting("Bleeding"));
        // At 20 ticks a second, 1000 ticks read 0:50, or 0:49 once a tick has passed.
        assertTrue(drawn().contains("0:50") || drawn().contains("0:49"), "the head's 1000-tick healing timer: " + drawn());
        game.tick(40);
        // 40 ticks are two seconds, so the timer now reads 0:48 or 0:47.
        assertTrue(drawn().contains("0:48") || drawn().contains("0:47"), drawn().toString());
        clickInjuryStatsTab();
        game.tick();
        assertTrue(drawn().containsAll(List.of("Damage", "Level", "Buffs")));
        // The stats tab replaces the body list, so no part labels are drawn.
        assertFalse(drawn().contains("Head"));
        game.pressKey(ESC);
        assertNull(screen());
    }

    // ---- job 31, the poison growth overlay of job 34 and job 16's sync to the client ----

    @Test
    void keyKShowsPoisonGrowthFromTheServerAndTheHudOverlaysIt() {
        game.pressKey(K);
        assertInstanceOf(GrowthStatusScreen.class, screen());
        game.tick();
        assertTrue(drawn().contains("Not currently growing."));
        game.pressKey(ESC);
        assertNull(screen());
        hold(class_1802.field_8635, 1);
        // Eating the held item starts poison growth, which the server syncs to the HUD and to the
        // K screen.
        game.eat(class_1268.field_5808);
        game.tick();
        assertTrue(drawn().containsAll(List.of("Growth", "Very Small")), "the HUD overlay: " + drawn());
        game.pressKey(K);
        game.tick();
        assertTrue(drawn().contains("Current form: Very Small"));
        // 0:04 is 80 ticks, so ticking 80 more moves the form up one step.
        assertTrue(drawn().contains("Next form in 0:04"), drawn().toString());
        game.tick(80);
        assertTrue(drawn().contains("Current form: Small"));
    }

    // ---- job 35, with job 8's clipboard on an ally, job 36's Manage Gear and job 23's ally inventory and backpack ----

    @Test
    void clipboardOnOwnAllyOpensTheAllyMenuWithItsFiveChoices() {
        quietServer();
        class_1430 cow = recruitedCow();
        hold(ExtinguishedMod.CLIPBOARD_ITEM, 1);
        game.useItemOn(cow);
        game.tick();
        assertInstanceOf(AllyCommandScreen.class, screen());
        // The current order carries "(current)", and the label list is compared in order.
        assertEquals(List.of("Follow (current)", "Stay", "Manage Gear", "Backpack", "Cancel"), labels());
        game.clickButton("Stay");
        assertNull(screen());
        game.tick();
        assertTrue(cow.method_5752().contains("ext_stay"));
        // The server's ally record agrees with the tag.
        assertFalse(AlliesManager.get(game.world, cow.method_5667()).follow());
        game.useItemOn(cow);
        game.tick();
        assertEquals(List.of("Follow", "Stay (current)"), labels().subList(0, 2));
        game.clickButton("Follow");
        game.tick();
        assertTrue(cow.method_5752().contains("ext_follow"));
        game.useItemOn(cow);
        game.tick();
        game.clickButton("Cancel");
        assertNull(screen());
        game.useItemOn(cow);
        game.tick();
        game.clickButton("Manage Gear");
        game.tick();
        AllyInventoryScreen gear = assertInstanceOf(AllyInventoryScreen.class, screen());
        // Slots are split by whose inventory backs them: 36 belong to the player's own inventory
        // and the other 15 to the ally.
        long playerSlots = gear.method_17577().field_7761.stream().filter(slot -> slot.field_7871 instanceof class_1661).count();
        assertEquals(36, playerSlots);
        assertEquals(15, gear.method_17577().field_7761.size() - playerSlots);
        AllyInventoryScreenHandler menu = assertInstanceOf(AllyInventoryScreenHandler.class, player().field_7512);
        // The slot is set straight on the server-side handler, so the assertions below check that
        // it writes through to the ally's equipment.
        menu.field_7761.get(AllyInventoryScreenHandler.SLOT_MAINHAND).method_53512(new class_1799(class_1802.field_8371));
        menu.field_7761.get(AllyInventoryScreenHandler.SLOT_HEAD).method_53512(new class_1799(class_1802.field_8267));
        assertTrue(cow.method_6047().method_31574(class_1802.field_8371), "the main hand slot is held");
        assertTrue(cow.method_6118(class_1304.field_6169).method_31574(class_1802.field_8267));
        menu.field_7761.get(AllyInventoryScreenHandler.SLOT_HEAD).method_53512(new class_1799(class_1802.field_8229));
        // Replacing the head slot with an item that is not a helmet leaves nothing worn there.
        assertTrue(cow.method_6118(class_1304.field_6169).method_7960(), "the helmet swapped out for bread is worn no more");
        // Closes the gear screen so the clipboard can open the ally menu again.
        game.client.method_1507(null);
        game.useItemOn(cow);
        game.tick();
        game.clickButton("Backpack");         // issue 5, items 3-4
        // Backpack closes the ally menu.
        assertFalse(screen() instanceof AllyCommandScreen);
        game.tick();
        assertTrue(cow.method_5752().contains("ext_defense_backpack"));
        assertSame(player(), cow.method_5854());
        assertTrue(lastChat().endsWith("Ally mounted as backpack: minecraft:cow"), lastChat());
    }

    // ---- job 30 ----

    // Clicks a button of the army screen's Commands overlay by its place in the column: the overlay is 280 x 520,
    // 24 px from the right edge and centred vertically; its 18-px buttons start 30 px below its top, 26 px apart.
    private void armyCommand(int index) {
        // At 960 x 540 the overlay starts at 656, 10; button 4 is clicked at 796, 10 + 30 + 104 +
        // 9 = 153.
        int ow = 280, oh = 520;
        int ox = screen().field_22789 - ow - 24, oy = (screen().field_22790 - oh) / 2;
        screen().method_25402(ox + ow / 2, oy + 30 + 26 * index + 18 / 2, 0);
    }

    // The army screen's list panel is 360 x 220 at x 20, centred vertically; its rows, 16 px high, start 42 px
    // below its top. A row's buttons are laid out leftwards from 14 px inside the panel's right edge, 6 px apart:
    // Gear (42 px wide), Recall (46), Upg (46), then the FOLLOW/STAY chip (its label's width + 8).
    private static final int ARMY_LIST_X = 20, ARMY_LIST_W = 360, ARMY_LIST_H = 220;

    /**
     * 20 + 360 - 14 - 42 = 324; Recall then starts at 324 - 6 - 46 = 272, and Upg at 272 - 52 =
     * 220.
     */
    private int armyGearX() { return ARMY_LIST_X + ARMY_LIST_W - 14 - 42; }

    private int armyRecallX() { return armyGearX() - 6 - 46; }

    private int armyUpgX() { return armyRecallX() - 6 - 46; }

    // Clicks the middle of a button of the list's first row (the buttons are 14 px high).
    private void armyFirstRow(int left, int width) {
        // At a height of 540 the panel's top is (540 - 220) / 2 = 160, so the first row starts at
        // 202 and the click lands at 209.
        int rowY = (screen().field_22790 - ARMY_LIST_H) / 2 + 42;
        screen().method_25402(left + width / 2, rowY + 14 / 2, 0);
    }

    // Clicks the army screen's Commands header: 180 x 28, centred across the width, 12 px from the top.
    private void armyCommandsHeader() {
        int headerW = 180, headerH = 28;
        // At 960 wide the click lands at (960 - 180) / 2 + 90 = 480, 12 + 14 = 26.
        screen().method_25402((screen().field_22789 - headerW) / 2 + headerW / 2, 12 + headerH / 2, 0);
    }

    @Test
    void keyJOpensTheArmyScreenWithItsSnapshotAndCommands() {
        quietServer();
        class_1430 cow = recruitedCow();
        hold(ExtinguishedMod.WARD_CHARM_ITEM, 3);
        // The cow is the aimed entity when J is pressed.
        game.client.field_1765 = new class_3966(cow);
        game.pressKey(J);
        assertInstanceOf(ArmyCommandScreen.class, screen());
        // The helpers' coordinates assume this 960 x 540 size.
        screen().method_25423(game.client, 960, 540);   // a resize runs its init again
        game.tick(2);
        assertTrue(drawn().containsAll(List.of("minecraft:cow", "FOLLOW", "Upg (3)", "Recall", "Gear")), drawn().toString());
        assertTrue(drawn().containsAll(List.of("Type: minecraft:cow", "Level 0", "Upgrade cost: 3 Ward Charms")));
        // The chip's width comes from the font's width of "FOLLOW" plus 8, and it sits 6 px to the
        // left of Upg.
        int chipW = screen().field_22793.method_1727("FOLLOW") + 8;
        armyFirstRow(armyUpgX() - 6 - chipW, chipW);   // the FOLLOW chip of the first row
        game.tick(2);
        assertTrue(cow.method_5752().contains("ext_stay"));
        assertTrue(drawn().contains("STAY"));
        armyFirstRow(armyUpgX(), 46);        // Upg
        game.tick(21);
        // The upgrade costs three charms, and exactly three were held, so the hand ends up empty.
        assertTrue(player().method_6047().method_7960(), "three ward charms paid");
        assertTrue(drawn().contains("Level 1"), drawn().toString());
        // The cow is moved away so that Recall has somewhere to bring it back from.
        cow.method_30634(30.5, 64, 30.5);
        armyFirstRow(armyRecallX(), 46);     // Recall
        game.tick();
        assertEquals(1.5, cow.method_23317());
        assertEquals(0.5, cow.method_23321());
        class_1430 second = recruitedCow();  // All Follow / All Stay reach every own ally (issue 5, items 3-4)
        armyCommandsHeader();                // the Commands header opens the overlay
        game.tick();
        assertTrue(drawn().containsAll(List.of("Wood Nearest", "Cancel All", "Recall All", "All Follow", "All Stay")));
        // Overlay buttons are clicked by their index in the column, counted from 0.
        armyCommand(4);                      // Wood Nearest
        game.tick();
        assertEquals("wood", AlliesManager.get(game.world, cow.method_5667()).gatherType());
        armyCommand(13);                     // Cancel All
        game.tick();
        // Only the first cow had a gather job, so one ally is reported.
        assertTrue(lastChat().endsWith("Cancelled gather jobs for 1 ally(ies)."), lastChat());
        armyCommand(15);                     // All Follow
        game.tick();
        for (class_1430 ally : List.of(cow, second)) {
            assertTrue(ally.method_5752().contains("ext_follow") && !ally.method_5752().contains("ext_stay"));
            assertTrue(AlliesManager.get(game.world, ally.method_5667()).follow());
        }
        // After All Follow, both rows show the chip with that label.
        assertEquals(2, drawn().stream().filter("FOLLOW"::equals).count(), drawn().toString());
        armyCommand(16);                     // All Stay
        game.tick();
        for (class_1430 ally : List.of(cow, second)) {
            assertTrue(ally.method_5752().contains("ext_stay") && !ally.method_5752().contains("ext_follow"));
            assertFalse(AlliesManager.get(game.world, ally.method_5667()).follow());
        }
        assertEquals(2, drawn().stream().filter("STAY"::equals).count(), drawn().toString());
        armyCommand(17);                     // Close Overlay
        armyFirstRow(armyGearX(), 42);       // Gear
        game.tick();
        assertInstanceOf(AllyInventoryScreen.class, screen());
        assertEquals(5, game.client.field_1690.method_57702().method_41753(), "the menu blur is given back");
        assertInstanceOf(AllyInventoryScreenHandler.class, player().field_7512);
        game.client.method_1507(null);
        var spider = spawn(class_1299.field_6084, -3, 0);
        hold(ExtinguishedMod.WARD_CHARM_ITEM, 1);
        game.useItemOn(spider);
        game.pressKey(J);
        game.tick(2);
        // The second ally's row name is cut to fit and ends in an ellipsis.
        assertTrue(drawn().contains("minecraft:cave_spid\u2026"), "a name too wide for its row is cut short");
    }

    // ---- job 33, and job 21's suffocation from the held breath ----

    private int fov() { return game.client.field_1690.method_41808().method_41753(); }

    @Test
    void keysBlinkBreatheAndZoomAndTheServerHearsOfBlinksBlackoutsAndHeldBreath() {
        quietServer();
        // Zero turns the client's effects on immediately.
        cfg().graceTicksRemaining = 0;
        game.pressKey(B);                    // a breath: the held-breath count starts here
        game.pressKey(V);
        game.tick();
        assertTrue(hasEffect(class_1294.field_5912), "blink-start reached the server");
        int dry = tickUntil(400, () -> hasEffect(class_1294.field_5919));
        // More than 290 ticks, about 14.5 seconds, pass before the eyes dry out.
        assertTrue(dry > 290, "blackout (blindness) only once the eyes dried out: " + dry);
        float before = player().method_6032();
        int held = tickUntil(400, () -> player().method_6032() < before);
        // 570 ticks are 28.5 seconds, counted from the breath taken at the start.
        assertTrue(dry + held > 570, "held breath hurts only after about 30 s: " + (dry + held));
        float hurt = player().method_6032();
        game.tick(40);
        // 40 ticks are two seconds, and health drops by 2, so the damage is one point a second.
        assertEquals(hurt - 2, player().method_6032(), "then once a second");
        game.pressKey(B);
        game.tick(5);
        hold(ExtinguishedMod.BANDAGE_ITEM, 1);
        game.useItem(class_1268.field_5808);   // stops any bleeding the hits started
        float breathing = player().method_6032();
        game.tick(60);
        assertEquals(breathing, player().method_6032(), "a breath ends the suffocation");
        game.pressKey(C);
        // Zoom lowers the FOV to 30 while the key is held; after a tick without the key it is back
        // at 70.
        assertEquals(30, fov());
        game.tick();
        assertEquals(70, fov());
    }

    @Test
    void automaticModeBlinksAndBreathesInTime() {
        quietServer();
        game.command("/extmode automatic");
        cfg().graceTicksRemaining = 0;
        float health = player().method_6032();
        boolean blinked = false;
        // 700 ticks are 35 seconds, longer than the dry-eye and held-breath limits that would hurt
        // in manual mode.
        for (int i = 0; i < 700; i++) {
            game.tick();
            blinked |= hasEffect(class_1294.field_5912);
            assertFalse(hasEffect(class_1294.field_5919), "no blackout in automatic mode");
        }
        assertTrue(blinked);
        assertEquals(health, player().method_6032(), "no suffocation in automatic mode");
    }

    // ---- job 34 ----

    @Test
    void lowLightWarningFlashesWhenItGetsDarkUnlessALightIsNear() {
        quietServer();
        cfg().graceTicksRemaining = 0;
        game.tick(150);                      // daylight; an earlier warning's cooldown runs out
        assertFalse(drawn().contains("TOO DARK!"));
        class_2338 torch = new class_2338(2, 64, 0);
        // Placed two blocks from the player, which keeps the light level high enough to prevent
        // the warning.
        game.world.method_8652(torch, class_2246.field_10336.method_9564(), 3);
        game.world.method_29199(18000);
        game.tick(5);
        assertFalse(drawn().contains("TOO DARK!"), "a torch two blocks away keeps the light at 12");
        game.world.method_8652(torch, class_2246.field_10124.method_9564(), 3);
        game.tick();
        // Within a tick of the torch going, both warning lines are drawn.
        assertTrue(drawn().containsAll(List.of("TOO DARK!", "FIND LIGHT (>= 8)")));
        // After 80 more ticks the flash has ended.
        game.tick(80);
        assertFalse(drawn().contains("TOO DARK!"));
    }

    // How far a HUD label was drawn from where it would stand centred on the screen.
    private int offCentre(String label) {
        int width = game.client.method_22683().method_4486();
        // The centred x is (screen width - label width) / 2, so a result of 0 means the label
        // stands exactly in the centre.
        return game.lastFrame.drawnX.get(label) - (width - game.client.field_1772.method_1727(label)) / 2;
    }

    @Test
    void hudMarksTheDeathPointAndBuddiesAndTheDeathMapListsDeaths() {
        quietServer();
        cfg().graceTicksRemaining = 0;
        // The player dies 20 blocks east and then respawns, which gives the label "Death: 20m".
        player().method_30634(20.5, 64, 0.5);
        player().method_5643(game.world.method_48963().method_48830(), 100f);
        game.respawn();
        game.tick();
        assertTrue(drawn().contains("Death: 20m"), drawn().toString());
        player().method_36456(-90f);         // facing east, toward the death point
        game.tick();
        assertEquals(0, offCentre("Death: 20m"));
        player().method_36456(0f);           // facing south, toward the buddy
        // A client-only player 10 blocks to the south, added straight to the client world's player
        // list.
        class_745 buddy = new class_745(game.client.field_1687, new GameProfile(UUID.randomUUID(), "Buddy"));
        buddy.method_30634(0.5, 64, 10.5);
        game.client.field_1687.players.add(buddy);
        game.tick();
        assertTrue(drawn().contains("Buddy 10m"));
        assertEquals(0, offCentre("Buddy 10m"));
        hold(ExtinguishedMod.DEATH_MAP_ITEM, 1);
        game.tick();
        assertTrue(drawn().contains("Deaths"));
        assertTrue(drawn().contains(player().method_5477().getString() + ": 1"), drawn().toString());
    }

    @Test
    void wardCharmShowsTheAimedAllysHealthAndTheArmyOverlay() {
        class_1430 cow = recruitedCow();
        cow.method_6033(7f);
        hold(ExtinguishedMod.WARD_CHARM_ITEM, 1);
        game.tick();
        assertTrue(drawn().containsAll(List.of("Army", "minecraft:cow")));
        String health = String.format("%s  %.1f/%.1f", "minecraft:cow", 7f, cow.method_6063());
        // The ally's health line is drawn only while that ally is aimed at.
        assertFalse(drawn().contains(health));
        game.client.field_1765 = new class_3966(cow);
        game.tick();
        assertTrue(drawn().contains(health), drawn().toString());
        // Holding a different item hides both the army overlay and the health line.
        hold(class_1802.field_8600, 1);
        game.tick();
        assertFalse(drawn().contains("Army"));
        assertFalse(drawn().contains(health));
    }

    @Test
    void nightBringsSubliminalsAndJumpscares() {
        night();
        cfg().graceTicksRemaining = 0;
        cfg().enableHallucinations = false;
        // The seed makes the night's rolls repeat from run to run.
        game.world.method_8409().method_43052(7);
        tickUntil(2000, () -> drawn().stream().anyMatch(SUBLIMINALS::contains));
        List<class_3414> sounds = game.world.playedSounds();
        int from = sounds.size();
        // A jumpscare turns the client player's yaw away from the server's, which marks the moment
        // it struck.
        tickUntil(3000, () -> game.clientPlayer.method_36454() != player().method_36454());
        assertTrue(sounds.subList(from, sounds.size()).stream().anyMatch(JUMPSCARE_SOUNDS::contains), "the jumpscare's sound");
    }

    // Issue 5, item 5.
    @Test
    void withCameraShakeOffAJumpscareStillEnds() {
        night();
        cfg().graceTicksRemaining = 0;
        cfg().enableCameraShake = false;
        cfg().enableHallucinations = false;
        game.world.method_8409().method_43052(7);
        List<class_3414> sounds = game.world.playedSounds();
        int from = sounds.size();
        // The loop stops at two jumpscare sounds or after 5000 ticks, whichever comes first.
        for (int i = 0; i < 5000 && sounds.subList(from, sounds.size()).stream().filter(JUMPSCARE_SOUNDS::contains).count() < 2; i++) {
            game.tick();
            // With shake off, the client yaw never differs from the server's, not even during a
            // jumpscare.
            assertEquals(player().method_36454(), game.clientPlayer.method_36454(), "no shake");
        }
        assertEquals(2, sounds.subList(from, sounds.size()).stream().filter(JUMPSCARE_SOUNDS::contains).count(),
                "a second jumpscare follows once the first has ended");
    }

    // ---- job 37 ----

    @Test
    void hallucinationsAreRenderedAndTheGhostIsReportedToTheServer() throws ReflectiveOperationException {
        night();
        cfg().graceTicksRemaining = 0;
        cfg().enableJumpscares = false;
        // A 65 x 65 floor at y 63 around the origin gives the hallucinations ground to stand on.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) game.world.method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 3);
        }
        class_1430 cow = spawn(class_1299.field_6085, 10, 0);
        List<class_1297> rendered = game.client.method_1561().rendered;
        rendered.clear();
        game.world.method_8409().method_43052(3);
        // Waits until three kinds are rendered at once: an extra entity of the cow's class (not
        // the spawned cow), an entity of class_1560 and a player entity.
        tickUntil(9500, () -> rendered.stream().anyMatch(e -> e instanceof class_1430 && e != cow)
                && rendered.stream().anyMatch(e -> e instanceof class_1560)
                && rendered.stream().anyMatch(e -> e instanceof class_745));
        assertTrue(insanity() > 0, "the ghost was reported");
        double yaw = Math.toRadians(player().method_36454());
        for (class_1297 e : rendered) {
            if (!(e instanceof class_745 || e instanceof class_1560)) continue;
            double dx = e.method_23317() - player().method_23317(), dz = e.method_23321() - player().method_23321();
            // (-sin yaw, cos yaw) is the look direction, so this is the angle between the view and
            // the entity; at yaw 0 an entity at dx 0, dz 5 gives 0 degrees.
            double fromView = Math.toDegrees(Math.acos((-Math.sin(yaw) * dx + Math.cos(yaw) * dz) / Math.hypot(dx, dz)));
            if (e instanceof class_745) assertTrue(fromView < 25, "the watcher stands ahead: " + fromView);
            else assertTrue(fromView > 45 && fromView < 135, "the shadow stands to the side: " + fromView);
            double faces = Math.toRadians(e.method_36454());
            // The entity's own facing vector dotted with the direction back to the player must be
            // above 0.99 of the distance, so it faces the player to within about 8 degrees.
            assertTrue(Math.sin(faces) * dx - Math.cos(faces) * dz > 0.99 * Math.hypot(dx, dz), "it faces the player");
        }
    }

    // ---- rules ----

    @Test
    void graceHoldsTheClientsEffectsBackUntilItRunsOut() throws IOException {
        night();
        // The join started a grace period that has not yet run out.
        assertTrue(cfg().graceTicksRemaining > 0);
        // Even after 100 ticks of night the grace still holds everything back.
        game.tick(100);
        game.pressKey(V);
        game.tick();
        assertFalse(hasEffect(class_1294.field_5912), "no blink sent during grace");
        assertFalse(drawn().contains("TOO DARK!"));
        game.pressKey(C);
        assertEquals(70, fov());
        // One tick from 1 brings the counter to zero, and that is when it is written to the file.
        cfg().graceTicksRemaining = 1;
        game.tick();
        assertEquals(0, savedConfig().get("graceTicksRemaining").getAsInt(), "saved when it runs out");
        // The reconnect reads the saved 0 and starts no new grace period.
        game.reconnect();
        assertEquals(0, cfg().graceTicksRemaining, "an ended grace stays ended on the next join");
        game.pressKey(V);
        game.tick();
        assertTrue(hasEffect(class_1294.field_5912));
    }

    @Test
    void screensTurnedOffInTheSettingsStayClosed() {
        class_1430 cow = recruitedCow();
        // Turned off after recruitment so that the ward charm use still works.
        cfg().enableInjuryDetails = false;
        cfg().enableArmyCommandScreen = false;
        cfg().enableGrowthStatusScreen = false;
        cfg().enableAllyCommandScreen = false;
        cfg().enableStatsArm = false;
        // With the toggles off, none of the four keys leaves a screen open.
        for (int key : List.of(H, J, K, G)) {
            game.pressKey(key);
            assertNull(screen());
        }
        // With the stats arm off, G draws nothing.
        assertFalse(drawnStarting("Insanity "));
        hold(ExtinguishedMod.CLIPBOARD_ITEM, 1);
        game.useItemOn(cow);
        game.tick();
        // The clipboard on the cow opens no ally menu.
        assertNull(screen());
    }
}
