/*
 * Runs the mod's darkness rules in a live single-player game, one game per test: held light,
 * insanity, extra tool wear, beds, the dark pulse and its blood, hunger, night and day nuisances,
 * and the per-player opt-out. Most tests set the sky light directly to make the player's spot dark
 * or lit, then advance ticks. tickSeeded reseeds the world random before every tick so each
 * chance-based event has a known outcome. Assertions read blocks at y 64 around the player,
 * health, effects, food and chat, and the static DarknessEffects helpers for darkness, sanity and
 * blood.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdelor.logic.DarknessEffects;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1269;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1430;
import net.minecraft.class_1538;
import net.minecraft.class_1642;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import org.junit.jupiter.api.Test;

class DarknessTest extends GameTest {
    // World seeds found by trying. Each tick is played with the world random seeded the same, so a roll
    // comes out the same whichever of the mod's interval ticks (ExtinguishedMod.onServerTick) it falls on.
    private static final long NO_BLEEDING = 0;   // a hit does not start bleeding
    private static final long DARK_PULSE = 50346; // every event of the 15 s dark pulse hits
    private static final long HUNGER = 4096;     // the 10 s hunger drain and the villager's bread hit
    private static final long NIGHT = 137955;    // angry animals, a block taken, a night zombie, lightning
    private static final long DAY = 26;          // the once-a-minute daytime nuisance hits

    /**
     * Reseeds before each tick, not once, because one tick's draws would otherwise shift the
     * sequence for the next. The stop check runs before each tick, so a condition that is already
     * true plays no tick at all, and maxTicks only caps the wait.
     */
    private void tickSeeded(long seed, int maxTicks, BooleanSupplier until) {
        for (int i = 0; i < maxTicks && !until.getAsBoolean(); i++) {
            game.world.method_8409().method_43052(seed);
            game.tick();
        }
    }

    /**
     * All test blocks sit at y 64, the level of the player's feet in these games, as the glowstick
     * and blood checks show.
     */
    private void place(int x, int z, class_2248 block) {
        game.world.method_8652(new class_2338(x, 64, z), block.method_9564(), 3);
    }

    private boolean is(int x, int z, class_2248 block) {
        return game.world.method_8320(new class_2338(x, 64, z)).method_27852(block);
    }

    private boolean inDark() { return DarknessEffects.isInDark(game.world, player()); }

    private float health() { return player().method_6032(); }

    /**
     * Counts entities of that class within 20 blocks of the player's box in every direction; the
     * filter accepts all of them, so both spawned and newly arrived ones count.
     */
    private int count(Class<? extends class_1297> type) {
        return game.world.method_8390(type, player().method_5829().method_1014(20.0), e -> true).size();
    }

    @Test
    void aHeldGlowstickLightsThePlayerAndItsLightGoesWhenPutAway() {
        game.world.setSkyLight(0);
        assertTrue(inDark());
        hold(ExtinguishedMod.GLOWSTICK_ITEM, 1);
        // One tick after taking the glowstick, a light stands at the feet and the player no longer
        // counts as dark.
        game.tick();
        assertTrue(is(0, 0, class_2246.field_31037));
        assertFalse(inDark());
        // Moving four blocks along x moves the light to the new spot on the next tick.
        player().method_30634(4.5, 64.0, 0.5);
        game.tick();
        assertTrue(is(4, 0, class_2246.field_31037));
        assertFalse(inDark());
        // With the hand emptied, the last light still stands after 5 ticks and is gone by 11, and
        // the old spot at x 0 stays clear.
        hold(class_1802.field_8162, 0);
        game.tick(5);
        assertTrue(is(4, 0, class_2246.field_31037));
        game.tick(6);
        assertFalse(is(4, 0, class_2246.field_31037));
        assertFalse(is(0, 0, class_2246.field_31037));
        assertTrue(inDark());
    }

    @Test
    void outdoorsTheNightIsDarkAndDrivesInsanityUpButTheDayIsNot() {
        // After 14000 ticks it is night, and open sky then counts as dark without any change to
        // the sky light.
        game.tick(14000);
        assertTrue(inDark());
        // Pushes sanity to the bottom and then 99 back, so a single rise in the dark reaches the
        // top within 60 ticks; exactly 1 point of damage is expected.
        DarknessEffects.addSanity(player(), -100);
        DarknessEffects.addSanity(player(), 99);
        float before = health();
        tickSeeded(NO_BLEEDING, 60, () -> false);
        assertEquals(before - 1.0f, health(), "insanity reached the top and hurts");
        // Time 25000 is the next morning, and daylight alone ends the darkness.
        game.world.method_29199(25000);   // the next morning
        assertFalse(inDark());
    }

    @Test
    void breakingBelowLightEightCostsFiveMoreDurabilityAndAtEightNot() {
        class_1799 pick = hold(class_1802.field_8403, 1);
        game.world.setSkyLight(7);
        place(1, 0, class_2246.field_10340);
        assertTrue(game.breakBlock(new class_2338(1, 64, 0)));
        // 6 is the normal 1 plus 5 extra at light 7. The break at light 8 adds only 1, giving 7,
        // so 8 is the first level without the extra cost.
        assertEquals(6, pick.method_7919());
        game.world.setSkyLight(8);
        place(1, 0, class_2246.field_10340);
        assertTrue(game.breakBlock(new class_2338(1, 64, 0)));
        assertEquals(7, pick.method_7919());
    }

    @Test
    void insanityRisesInTheDarkHurtsAtTheTopAndEbbsInLight() {
        // Starting from 90, 190 dark ticks leave full health and 30 more cost 1 point, so the top
        // is reached between tick 190 and tick 220. Full light then stops the damage for 120
        // ticks.
        DarknessEffects.addSanity(player(), 90);
        game.world.setSkyLight(0);
        tickSeeded(NO_BLEEDING, 190, () -> false);
        assertEquals(20.0f, health());
        tickSeeded(NO_BLEEDING, 30, () -> false);
        assertEquals(19.0f, health());
        game.world.setSkyLight(15);
        tickSeeded(NO_BLEEDING, 120, () -> false);
        assertEquals(19.0f, health());
    }

    @Test
    void aBedExplodesWhenUsedInTheDarkButNotInLight() {
        class_2338 bed = new class_2338(1, 64, 0);
        place(1, 0, class_2246.field_10120);
        // In the default light the first use passes and leaves the bed. At sky light 0 the other
        // result comes back, along with the warning, the bed's removal and damage.
        assertEquals(class_1269.field_5811, game.useBlock(bed));
        assertTrue(is(1, 0, class_2246.field_10120));
        assertEquals(20.0f, health());
        game.world.setSkyLight(0);
        assertEquals(class_1269.field_5814, game.useBlock(bed));
        assertTrue(lastChat().endsWith("Beds explode in the dark!"));
        assertTrue(game.world.method_22347(bed));
        assertTrue(health() < 20.0f);
    }

    @Test
    void theDarkPulseBringsItsEventsAndBloodThatWontComeOffUntilItFades() {
        class_3218 w = game.world;
        w.setSkyLight(0);
        // Three blocks are placed for the pulse's events to act on: the one at (5,5) is expected
        // to become another block, and the one at (-4,4) to get its boolean property set.
        place(5, 5, class_2246.field_10336);
        place(-4, 4, class_2246.field_10149);
        place(3, -3, class_2246.field_10034);
        class_2338 feet = player().method_24515();
        assertTrue(inDark());
        // Waits at most 600 ticks, 30 s, and stops as soon as blood lies at the feet; by then
        // every pulse event is expected to have happened.
        tickSeeded(DARK_PULSE, 600, () -> DarknessEffects.isBloodAt(w, feet));

        assertTrue(is(0, 0, class_2246.field_10091));
        assertTrue(player().method_6059(class_1294.field_5919));
        assertTrue(player().chat.stream().anyMatch(l -> l.startsWith("§8[extinguished] §7")));
        boolean sign = false;
        // The pulse places the checked block somewhere in the 7 by 7 square around the player, so
        // the whole square is scanned.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) sign |= is(x, z, class_2246.field_10121);
        assertTrue(sign);
        assertTrue(is(5, 5, class_2246.field_10124));
        assertTrue(w.method_8320(new class_2338(-4, 64, 4)).method_11654(class_2741.field_12537));
        assertTrue(w.playedSounds().contains(class_3417.field_14982));

        // Breaking the blood at the feet fails and leaves it in place. The same block placed at
        // (0,6) does break, so the lock applies only to the pulse's blood.
        assertFalse(game.breakBlock(feet));
        assertTrue(lastChat().endsWith("The blood won't come off..."));
        assertTrue(is(0, 0, class_2246.field_10091));
        place(0, 6, class_2246.field_10091);
        assertTrue(game.breakBlock(new class_2338(0, 64, 6)));

        w.setSkyLight(15);
        // In full light the blood is still there after 2300 ticks and gone by 2400, which brackets
        // when it fades.
        game.tick(2300);
        assertTrue(is(0, 0, class_2246.field_10091));
        game.tick(100);
        assertTrue(w.method_22347(feet));
        assertFalse(DarknessEffects.isBloodAt(w, feet));
    }

    @Test
    void theDarkDrainsHungerAndANearbyVillagerSharesBread() {
        game.world.setSkyLight(0);
        // Food starts at 6 and the loop stops at the first drain; a result of 5 shows that one
        // drain takes exactly one point.
        player().method_7344().method_7580(6);
        spawn(class_1299.field_6077, 3, 0);
        tickSeeded(HUNGER, 400, () -> player().method_7344().method_7586() < 6);
        assertEquals(5, player().method_7344().method_7586());
        class_1661 inv = player().method_31548();
        int bread = 0;
        // Bread is summed over every slot because the gift may land in any of them; 2 is the
        // expected amount.
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_31574(class_1802.field_8229)) bread += inv.method_5438(i).method_7947();
        assertEquals(2, bread);
        assertTrue(lastChat().endsWith("A villager notices your hunger and hands you some bread."));
    }

    @Test
    void nightHostilesLightningAngryAnimalsAndBlockTheftWaitForGraceToEnd() {
        game.world.method_29199(14000);
        game.world.setSkyLight(0);
        // Seeding before the spawns also fixes any rolls made while the cow and zombie are added.
        game.world.method_8409().method_43052(NIGHT);
        class_1430 cow = spawn(class_1299.field_6085, 3, 0);
        class_1642 thief = spawn(class_1299.field_6051, 10, 0);
        class_2338 beside = thief.method_24515().method_10069(1, 0, 0);
        // The stone next to the zombie is the block it may take once grace ends.
        game.world.method_8652(beside, class_2246.field_10340.method_9564(), 3);

        // With grace 2, 300 seeded night ticks bring no anger, no theft, no extra zombie and no
        // lightning.
        game.command("/extadmin grace 2");
        tickSeeded(NIGHT, 300, () -> false);
        assertNull(cow.method_5968());
        assertFalse(game.world.method_22347(beside));
        assertEquals(1, count(class_1642.class));
        assertEquals(0, count(class_1538.class));

        game.command("/extadmin grace 0");
        // After grace 0, the loop waits up to 4020 ticks for a second zombie, a lightning entity
        // and a targeting cow all at once; the cow must target this player, and the block is gone.
        tickSeeded(NIGHT, 4020, () -> count(class_1642.class) > 1 && count(class_1538.class) > 0 && cow.method_5968() != null);
        assertTrue(count(class_1642.class) > 1);
        assertTrue(count(class_1538.class) > 0);
        assertSame(player(), cow.method_5968());
        assertTrue(game.world.method_22347(beside));
    }

    @Test
    void byDayTheHeatBringsSlowness() {
        // 1340 ticks cover one full once-a-minute roll, 1200 ticks, plus a margin; the loop stops
        // once slowness is present.
        tickSeeded(DAY, 1340, () -> player().method_6059(class_1294.field_5909));
        assertTrue(player().method_6059(class_1294.field_5909));
        assertTrue(lastChat().endsWith("The heat makes you sluggish."));
    }

    @Test
    void extprefsOffHoldsInsanityAndTheDarkPulseBackForThatPlayer() {
        // With prefs off, full insanity in the dark costs no health over 600 ticks, and the pulse
        // seed brings no blood and no message. Once prefs are back on, sanity is still at the top,
        // so damage comes within 40 ticks.
        game.command("/extprefs off");
        DarknessEffects.addSanity(player(), 100);
        game.world.setSkyLight(0);
        class_2338 feet = player().method_24515();
        tickSeeded(DARK_PULSE, 600, () -> false);
        assertEquals(20.0f, health());
        assertFalse(DarknessEffects.isBloodAt(game.world, feet));
        assertFalse(player().chat.stream().anyMatch(l -> l.startsWith("§8[extinguished] §7")));
        game.command("/extprefs on");
        tickSeeded(NO_BLEEDING, 40, () -> false);
        assertTrue(health() < 20.0f);
    }
}
