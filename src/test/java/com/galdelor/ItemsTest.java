/*
 * Exercises the mod's usable items in a live game: the ward charm, clipboard, signal whistle, baby
 * bottle, bandage, splint, calming incense, and shears used on a mob. Items go into the main hand
 * through hold() and are used through the game's use calls. Results are read from stack counts,
 * entity tags and health, effects, attributes, chat and the client's injury screen. Injury tests
 * first close the join prompt and turn per-player dark events off, so only the seeded hurt draws
 * on the world random.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdelor.client.ArmyCommandScreen;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;

class ItemsTest extends GameTest {
    // The player takes damage with the world's random seeded; the next tick turns it into trauma (and maybe bleeding).
    // The player's periodic dark events (/extprefs off holds them back) would also draw on that random.
    private void hurt(long seed, float amount) {
        game.world.method_8409().method_43052(seed);
        player().method_5643(game.world.method_48963().method_48830(), amount);
        game.tick();
    }

    // Lets the join-time mode prompt open, then closes it.
    private void settle() {
        game.tick(12);
        game.client.method_1507(null);
    }

    private void readyForInjury() {
        settle();
        game.command("/extprefs off");
    }

    // The client's injury screen (key H): "<level>" or "<level> <time left>" for that limb, and the bleeding line.
    private List<String> injuryScreen() {
        game.client.method_1507(null);
        game.pressKey(72);
        // The copy keeps what this frame drew even if the frame's list is reused after the screen
        // closes.
        List<String> drawn = List.copyOf(game.lastFrame.drawn);
        game.client.method_1507(null);
        return drawn;
    }

    /**
     * The level follows the limb's name, and a timer, if present, follows the level as m:ss. So
     * "Head", "Sprained", "0:24" gives "Sprained 0:24", and an entry that is not a timer is
     * ignored.
     */
    private String limb(List<String> screen, String name) {
        int i = screen.indexOf(name);
        String next = i + 2 < screen.size() ? screen.get(i + 2) : "";
        return screen.get(i + 1) + (next.matches("\\d+:\\d\\d") ? " " + next : "");
    }

    private class_3222 otherPlayer(String name, double dx) {
        // A second server player with a fresh random UUID, placed dx blocks along x from the
        // player.
        class_3222 p = new class_3222(game.server, game.world, new GameProfile(UUID.randomUUID(), name));
        p.method_30634(player().method_23317() + dx, player().method_23318(), player().method_23321());
        game.world.method_8649(p);
        return p;
    }

    private int countOf(class_1792 item) {
        int n = 0;
        var inv = player().method_31548();
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
        return n;
    }

    /**
     * Starts from a stack of 8 so callers can count from 7; for example, one heal in the sneak
     * test leaves 6.
     */
    private class_1642 recruitedZombie() {
        class_1642 zombie = spawn(class_1299.field_6051, 2, 0);
        class_1799 charm = hold(ExtinguishedMod.WARD_CHARM_ITEM, 8);
        game.useItemOn(zombie);
        assertEquals(7, charm.method_7947());
        return zombie;
    }

    // Job 7
    @Test
    void wardCharmRecruitsHealsAndInspectsAnAlly() {
        class_1642 zombie = spawn(class_1299.field_6051, 2, 0);
        class_1799 charm = hold(ExtinguishedMod.WARD_CHARM_ITEM, 3);
        game.useItemOn(zombie);
        // The three tags mark the zombie as an ally, owned by this player's UUID, and following.
        assertTrue(zombie.method_5752().contains("ext_ally"));
        assertTrue(zombie.method_5752().contains("ext_owner_" + player().method_5667()));
        assertTrue(zombie.method_5752().contains("ext_follow"));
        assertEquals(2, charm.method_7947());
        assertTrue(lastChat().contains("It will follow and protect you."));

        zombie.method_6033(5.0f);
        player().method_5660(true);
        // A sneaking use heals: health goes from 5 to 13, 8 points for one charm.
        game.useItemOn(zombie);
        assertEquals(13.0f, zombie.method_6032());
        assertEquals(1, charm.method_7947());
        assertTrue(lastChat().contains("Healed your ally."));

        player().method_5660(false);
        // Without sneaking on one's own ally, the charm only reports health and is not spent.
        game.useItemOn(zombie);
        assertEquals(13.0f, zombie.method_6032());
        assertEquals(1, charm.method_7947());
        assertTrue(lastChat().contains("Ally health: §a13.0§7/§a20.0"), lastChat());
    }

    @Test
    void sneakHealStopsAtMaxHealthAndCostsNothingAtFullHealth() {
        class_1642 zombie = recruitedZombie();
        player().method_5660(true);
        // From 15, a heal that would give 23 stops at the 20 maximum and still costs a charm (7 to
        // 6). At full health a second use costs nothing.
        zombie.method_6033(15.0f);
        game.useItemOn(zombie);
        assertEquals(20.0f, zombie.method_6032());
        assertEquals(6, player().method_6047().method_7947());
        game.useItemOn(zombie);
        assertEquals(20.0f, zombie.method_6032());
        assertEquals(6, player().method_6047().method_7947());
        assertTrue(lastChat().contains("Already at full health."));
    }

    @Test
    void anotherPlayersAllyRefusesCharmAndClipboard() {
        settle();
        class_3222 other = otherPlayer("Other", 3);
        class_1642 zombie = spawn(class_1299.field_6051, 2, 0);
        other.method_31548().method_5447(other.method_31548().field_7545, new class_1799(ExtinguishedMod.WARD_CHARM_ITEM, 1));
        // The other player's charm goes through the same entity-use event the game fires, which
        // recruits the zombie for them.
        UseEntityCallback.EVENT.invoker().interact(other, game.world, class_1268.field_5808, zombie, new class_3966(zombie));
        assertTrue(zombie.method_5752().contains("ext_owner_" + other.method_5667()));

        zombie.method_6033(5.0f);
        player().method_5660(true);
        class_1799 charm = hold(ExtinguishedMod.WARD_CHARM_ITEM, 2);
        // Sneak-healing another player's ally changes nothing: charm count, health and ownership
        // stay as they were.
        game.useItemOn(zombie);
        assertEquals(2, charm.method_7947());
        assertEquals(5.0f, zombie.method_6032());
        assertFalse(zombie.method_5752().contains("ext_owner_" + player().method_5667()));
        assertTrue(lastChat().contains("It's loyal to someone else."));

        player().method_5660(false);
        hold(ExtinguishedMod.CLIPBOARD_ITEM, 1);
        // The clipboard on that ally opens no screen, even after two ticks, and repeats the
        // refusal.
        game.useItemOn(zombie);
        game.tick(2);
        assertNull(game.client.field_1755);
        assertTrue(lastChat().contains("It's loyal to someone else."));
    }

    // Job 8 (on one's own ally: ClientTest's job 35 test)
    @Test
    void clipboardInTheAirOpensTheArmyMenu() {
        settle();
        class_1642 zombie = recruitedZombie();
        // The tick sets the ally's light at (0,65,2); the check confirms the setup before the
        // clipboard is used in the air.
        zombie.method_30634(0.5, 65.0, 2.5);   // in the player's line of sight, with its light at eye height
        game.tick();
        assertTrue(game.world.method_8320(new class_2338(0, 65, 2)).method_27852(class_2246.field_31037));
        hold(ExtinguishedMod.CLIPBOARD_ITEM, 1);
        game.useItem(class_1268.field_5808);
        game.tick(2);
        // The army menu is checked on the client after two ticks.
        assertInstanceOf(ArmyCommandScreen.class, game.client.field_1755);
    }

    // Job 9
    @Test
    void signalWhistleMakesTheNearestBuddyGlow() {
        hold(ExtinguishedMod.SIGNAL_WHISTLE_ITEM, 1);
        game.useItem(class_1268.field_5808);
        // With no other player present, the whistle only reports that no buddy was found.
        assertEquals("No nearby buddy found.", lastChat());

        class_3222 buddy = otherPlayer("Buddy", 20);
        // A player 20 blocks away is found, gets the glow effect, and both players get a message.
        game.useItem(class_1268.field_5808);
        assertTrue(buddy.method_6059(class_1294.field_5912));
        assertEquals("Buddy pinged: Buddy", lastChat());
        assertEquals("You were pinged by " + player().method_7334().getName(), buddy.chat.get(buddy.chat.size() - 1));
    }

    @Test
    void signalWhistleSkipsSpectatorsAndPlayersOutOfRange() {
        hold(ExtinguishedMod.SIGNAL_WHISTLE_ITEM, 1);
        class_3222 spectator = otherPlayer("Ghost", 2);
        // A spectator 2 blocks away and a player 129 blocks away are both skipped, so the range
        // ends below 129.
        spectator.setGameMode(false, true);
        class_3222 far = otherPlayer("Far", 129);
        game.useItem(class_1268.field_5808);
        assertEquals("No nearby buddy found.", lastChat());
        assertFalse(spectator.method_6059(class_1294.field_5912));
        assertFalse(far.method_6059(class_1294.field_5912));

        class_3222 near = otherPlayer("Near", -30);
        class_3222 mid = otherPlayer("Mid", 60);
        // With players at 30 and 60 blocks, only the nearer one is pinged.
        game.useItem(class_1268.field_5808);
        assertEquals("Buddy pinged: Near", lastChat());
        assertTrue(near.method_6059(class_1294.field_5912));
        assertFalse(mid.method_6059(class_1294.field_5912));
    }

    // Job 10
    @Test
    void babyBottleShrinksThePlayerWhoGrowsBackAndGetsABottle() {
        game.command("/extprefs off");   // the growing takes a night, whose darkness would hurt
        class_1799 milk = hold(ExtinguishedMod.BABY_BOTTLE_ITEM, 2);
        game.useItem(class_1268.field_5808);
        assertEquals(1, milk.method_7947());
        assertEquals(1, countOf(class_1802.field_8469));
        // Drinking leaves one milk and one bottle in return, and shrinks the scale to about
        // 0.1389.
        double small = player().method_45325(class_5134.field_47760);
        assertEquals(0.1389, small, 1e-3);

        // The scale has grown after 100 ticks, and after 18000 more it is exactly 1 again and the
        // grown-up message was sent.
        game.tick(100);
        double bigger = player().method_45325(class_5134.field_47760);
        assertTrue(bigger > small, "grows " + bigger);
        game.tick(18000);
        assertEquals(1.0, player().method_45325(class_5134.field_47760), 1e-9);
        assertTrue(player().chat.stream().anyMatch(s -> s.contains("You finally feel grown up again.")));
    }

    @Test
    void babyBottleInCreativeKeepsTheMilkAndGivesNoBottle() {
        player().setGameMode(true, false);
        class_1799 milk = hold(ExtinguishedMod.BABY_BOTTLE_ITEM, 2);
        // In creative the stack stays at 2 and no bottle appears, but the shrink still applies
        // (scale under 0.2).
        game.useItem(class_1268.field_5808);
        assertEquals(2, milk.method_7947());
        assertEquals(0, countOf(class_1802.field_8469));
        assertTrue(player().method_45325(class_5134.field_47760) < 0.2);
    }

    // Job 11
    @Test
    void bandageStopsBleedingThenTreatsHeadThenWorseArmAndIsKeptWhenIdle() {
        readyForInjury();
        class_1799 bandages = hold(ExtinguishedMod.BANDAGE_ITEM, 5);
        // Used with nothing to treat, the bandage is kept at 5.
        game.useItem(class_1268.field_5808);
        assertEquals(5, bandages.method_7947());

        // Seed 1000 with 4 damage starts bleeding. The first bandage stops it and leaves the head
        // Healthy, so bleeding is treated before limbs.
        hurt(1000L, 4.0f);
        game.tick(10);
        assertTrue(injuryScreen().stream().anyMatch(t -> t.startsWith("Bleeding ")));
        game.useItem(class_1268.field_5808);
        assertEquals(4, bandages.method_7947());
        List<String> screen = injuryScreen();
        assertFalse(screen.stream().anyMatch(t -> t.startsWith("Bleeding ")), screen.toString());
        assertEquals("Healthy", limb(screen, "Head"));

        // Two seeded 5-point hits, six ticks apart, sprain the head and the right arm.
        hurt(24757L, 5.0f);
        game.tick(6);
        hurt(8919L, 5.0f);
        screen = injuryScreen();
        assertEquals("Sprained", limb(screen, "Head"));
        assertEquals("Healthy", limb(screen, "Arm (L)"));
        assertEquals("Sprained", limb(screen, "Arm (R)"));
        game.useItem(class_1268.field_5808);
        screen = injuryScreen();
        // The head is treated first and its 500-tick timer shows 0:25 or 0:24. The next bandage
        // goes to the right arm, the worse arm, while the left arm stays Healthy.
        assertTrue(limb(screen, "Head").matches("Sprained 0:2[45]"));
        assertEquals("Sprained", limb(screen, "Arm (R)"));
        game.useItem(class_1268.field_5808);
        assertEquals(2, bandages.method_7947());
        screen = injuryScreen();
        assertEquals("Healthy", limb(screen, "Arm (L)"));
        assertTrue(limb(screen, "Arm (R)").matches("Sprained 0:2[12]"));
        // With both injuries under treatment, a fourth use finds nothing and leaves the stack at
        // 2.
        game.useItem(class_1268.field_5808);
        assertEquals(2, bandages.method_7947());
    }

    // Job 12
    @Test
    void splintHealsABrokenLeftLegOneLevelAfter1200Ticks() {
        readyForInjury();
        // The fall distance makes this seeded hit a fall that breaks the left leg, and is reset
        // right after.
        player().field_6017 = 5.0f;
        hurt(40595L, 6.0f);
        player().field_6017 = 0.0f;
        assertEquals("Broken", limb(injuryScreen(), "Leg (L)"));
        class_1799 splints = hold(ExtinguishedMod.SPLINT_ITEM, 2);
        // The first splint is used. The second finds the leg already under treatment and is kept.
        game.useItem(class_1268.field_5808);
        assertEquals(1, splints.method_7947());
        game.useItem(class_1268.field_5808);
        assertEquals(1, splints.method_7947());
        // 1200 ticks show as 1:00 or 0:59. After 1197 more ticks the leg is still Broken, and by
        // the next screen read it is Sprained, one level lower.
        assertTrue(limb(injuryScreen(), "Leg (L)").matches("Broken (1:00|0:59)"));
        game.tick(1197);
        assertTrue(limb(injuryScreen(), "Leg (L)").startsWith("Broken"));
        List<String> screen = injuryScreen();
        assertTrue(limb(screen, "Leg (L)").startsWith("Sprained"));
        assertEquals("Healthy", limb(screen, "Leg (R)"));
    }

    @Test
    void splintWithNoLegInjuryIsKept() {
        settle();
        class_1799 splints = hold(ExtinguishedMod.SPLINT_ITEM, 2);
        // With no leg injury the splint is kept and nothing changes.
        game.useItem(class_1268.field_5808);
        assertEquals(2, splints.method_7947());
        assertEquals("Healthy", limb(injuryScreen(), "Leg (L)"));
    }

    // Job 14: at full insanity the dark hurts every 2 s; incense buys ~25 s of calm before it hurts again.
    @Test
    void calmingIncenseLowersInsanityAndIsUsedUp() {
        game.world.setSkyLight(0);
        // In the dark, 100 HalluPayload messages from the client raise insanity to the top within
        // one tick.
        for (int i = 0; i < 100; i++) ClientPlayNetworking.send(new ExtinguishedNetworking.HalluPayload());
        game.tick();
        class_1799 incense = hold(ExtinguishedMod.CALMING_INCENSE_ITEM, 2);
        game.useItem(class_1268.field_5808);
        assertEquals(1, incense.method_7947());
        // After one incense, health stays at 20 for 400 ticks, and damage returns within the next
        // 200.
        game.tick(400);
        assertEquals(20.0f, player().method_6032());
        game.tick(200);
        assertTrue(player().method_6032() < 20.0f);
    }

    // Job 15
    @Test
    void shearsOnAMobGiveABonusHeartAndHurtIt() {
        class_1309 zombie = spawn(class_1299.field_6051, 2, 0);
        class_1799 shears = hold(class_1802.field_8868, 1);
        // Shears on a zombie take it from 20 to 18 health, raise the player's max health to 22 and
        // cost 1 durability.
        game.useItemOn(zombie);
        assertEquals(22.0f, player().method_6063());
        assertEquals(18.0f, zombie.method_6032());
        assertEquals(1, shears.method_7919());
    }
}
