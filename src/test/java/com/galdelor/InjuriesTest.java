/*
 * Tests the limb injury system in a live game. A hit becomes trauma on one rolled limb, and trauma
 * sets a level stored in per-limb scoreboard objectives; levels cap max health and add effects.
 * The tests read those scores and the client's injury screen text, and use reconnects, respawns
 * and healing timers to show when the state persists or resets. hurt waits six ticks so each hit
 * counts as new, deals generic damage, then seeds the world random before the tick that rolls the
 * limb and bleeding.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_2995;
import net.minecraft.class_6880;
import net.minecraft.class_9013;
import net.minecraft.class_9015;
import org.junit.jupiter.api.Test;

class InjuriesTest extends GameTest {
    // World seeds found by trying: the hit's limb roll gives that limb and its bleeding roll misses
    // (or, for BLEEDS, hits), also when one of the mod's interval events rolls first in that tick.
    private static final long HEAD = 142079;
    private static final long LEFT_LEG = 234666;
    private static final long BLEEDS = 105;
    private static final long NAUSEA = 178096;

    private String name() { return player().method_7334().getName(); }

    /**
     * A missing score reads as 0, the same value the screen shows as Healthy.
     */
    private int score(String objective) {
        class_2995 sb = game.server.method_3845();
        class_9013 s = sb.method_55430(class_9015.method_55422(name()), sb.method_1170(objective));
        return s == null ? 0 : s.method_55397();
    }

    private void setScore(String objective, int value) {
        // Set through the scoreboard command; the tests then reconnect so the mod reads the values
        // as it would on joining.
        game.command("/scoreboard players set " + name() + " " + objective + " " + value);
    }

    // A hit (more than 5 ticks after the last), which the server sees on its next tick, with the world seeded.
    private void hurt(float amount, long seed) {
        // Six ticks clear the five-tick window in which a further hit adds no trauma.
        game.tick(6);
        player().method_5643(game.world.method_48963().method_48830(), amount);
        // Seeding comes after the damage call and before the tick because the hit is turned into
        // trauma on that tick, so its rolls use this seed.
        game.world.method_8409().method_43052(seed);
        game.tick();
    }

    // What the client's injury screen (key H) shows: "Head Healthy Arm (L) Sprained ..." after any "Bleeding m:ss".
    private String injuryScreen() {
        // Closes any open screen first so that key 72 opens the injury screen. The text after the
        // title is joined with spaces into one string.
        game.client.method_1507(null);
        game.pressKey(72);
        List<String> drawn = game.lastFrame.drawn;
        game.client.method_1507(null);
        return String.join(" ", drawn.subList(drawn.indexOf("Player Stats") + 1, drawn.size()));
    }

    private float maxHealth() { return player().method_6063(); }

    private int amplifier(class_6880<class_1291> effect) {
        // -1 means the effect is absent, so 0 is the first level, not none.
        return player().method_6059(effect) ? player().method_6112(effect).method_5578() : -1;
    }

    @Test
    void aHardHitBreaksALimbThatCapsHealthAndSlowsUntilDeathAcrossReconnects() {
        // 12 damage at 5 trauma per point is 60, which breaks the left leg (score 2). That takes 4
        // off max health (20 to 16) and gives slowness at amplifier 1.
        hurt(12.0f, LEFT_LEG);
        assertEquals(2, score("ext_legL"));
        assertTrue(injuryScreen().contains("Arm (R) Healthy Leg (L) Broken Leg (R) Healthy"));
        assertEquals(16.0f, maxHealth());
        assertEquals(1, amplifier(class_1294.field_5909));

        game.reconnect();
        // After a reconnect and 45 ticks, the level, cap and slowness are rebuilt from the stored
        // score.
        game.tick(45);
        assertTrue(injuryScreen().contains("Leg (L) Broken"));
        assertEquals(16.0f, maxHealth());
        assertEquals(1, amplifier(class_1294.field_5909));

        game.tick(6);
        player().method_5643(game.world.method_48963().method_48830(), 100.0f);
        game.tick();         // the dead player is still in the world: the killing blow is no new injury
        // Death and respawn clear both the level and the trauma score, restore 20 max health and
        // remove slowness.
        game.respawn();
        game.tick(2);
        assertEquals(0, score("ext_legL"));
        assertEquals(0, score("ext_trauma_legL"));
        assertTrue(injuryScreen().startsWith("Head Healthy Arm (L) Healthy Arm (R) Healthy Leg (L) Healthy Leg (R) Healthy"));
        assertEquals(20.0f, maxHealth());
        assertFalse(player().method_6059(class_1294.field_5909));
    }

    @Test
    void aFallLongAfterAHitFromAfarInjuresALegAsTheAttackerIsForgotten() {
        game.world.method_8409().method_43052(1L);   // the zombie's giant roll on load misses
        class_1642 shooter = spawn(class_1299.field_6051, 12, 0);
        game.tick(6);
        // The hit is attributed to the zombie 12 blocks away. After 200 ticks that attacker is
        // forgotten, so the later fall is judged as a fall.
        player().method_5643(game.world.method_48963().method_48812(shooter), 1.0f);
        game.world.method_8409().method_43052(HEAD);  // no bleeding
        game.tick(200);
        // A fall distance of 5 makes the next hurt a fall; either leg may take it, but no other
        // limb may.
        player().field_6017 = 5.0f;
        hurt(3.0f, LEFT_LEG);
        assertTrue(score("ext_legL") + score("ext_legR") > 0);
        assertEquals(0, score("ext_head") + score("ext_armL") + score("ext_armR"));
    }

    @Test
    void traumaSprainsAt25AndBreaksAt60CountingOneHitPerFiveTicks() {
        // Each hit's trauma comes out whole: 4.75 gives 24, 0.125 gives 1, 6.75 gives 34. So 25
        // sprains (level 1) and 60 breaks (level 2).
        hurt(4.75f, HEAD);   // 5 trauma per health point: 24
        assertEquals(0, score("ext_head"));
        player().method_5643(game.world.method_48963().method_48830(), 0.125f);
        game.world.method_8409().method_43052(HEAD);
        game.tick();         // too soon after the last hit: not counted
        assertEquals(0, score("ext_head"));
        hurt(0.125f, HEAD);  // 25
        assertEquals(1, score("ext_head"));
        hurt(6.75f, HEAD);   // 59
        assertEquals(1, score("ext_head"));
        hurt(0.125f, HEAD);  // 60
        assertEquals(2, score("ext_head"));
        assertEquals(0, score("ext_armL") + score("ext_armR") + score("ext_legL") + score("ext_legR"));
    }

    @Test
    void injuriesLoadedOnJoinCapMaxHealthDownToSixAndBringTheirEffects() {
        // Broken head and right arm plus a sprained left leg give 20 - 4 - 4 - 2 = 10 max health,
        // and health is cut to match.
        setScore("ext_head", 2);
        setScore("ext_armR", 2);
        setScore("ext_legL", 1);
        game.reconnect();
        // This seed makes the effect roll on this tick land on nausea.
        game.world.method_8409().method_43052(NAUSEA);
        game.tick();
        assertEquals(10.0f, maxHealth());
        assertEquals(10.0f, player().method_6032());
        assertEquals(0, amplifier(class_1294.field_5909));
        assertEquals(1, amplifier(class_1294.field_5901));
        assertTrue(player().method_6059(class_1294.field_5916));

        // Breaking both remaining limbs would reach 20 - 16 - 2 = 2, but the cap stops at 6; two
        // bad legs give slowness 1.
        setScore("ext_armL", 2);
        setScore("ext_legR", 2);
        game.reconnect();
        game.tick();
        assertEquals(6.0f, maxHealth());
        assertEquals(1, amplifier(class_1294.field_5909));

        // Level health stays on top of the cap, and the cap's cut is no new hit
        setScore("ext_armL", 0);
        setScore("ext_legR", 0);
        // Level 4 adds 4 on top: 10 + 4 = 14 allows health 14, and breaking the left leg lowers it
        // to 8 + 4 = 12, with health following.
        player().field_7520 = 4;
        game.reconnect();
        game.tick(6);
        player().method_6033(14.0f);
        setScore("ext_legL", 2);
        game.reconnect();
        game.tick(11);
        assertEquals(12.0f, player().method_6032());
        assertEquals(0, score("ext_trauma_head") + score("ext_trauma_armL") + score("ext_trauma_armR")
                + score("ext_trauma_legL") + score("ext_trauma_legR"));
    }

    @Test
    void aHealingTimerKeepsRunningAfterAReconnectAndLowersTheLevel() {
        // 5 damage is 25 trauma, a sprain that leaves max health at 18.
        hurt(5.0f, HEAD);
        assertEquals(1, score("ext_head"));
        assertEquals(18.0f, maxHealth());
        hold(ExtinguishedMod.BANDAGE_ITEM, 1);
        // A bandage starts the head's healing timer; after 100 ticks and the reconnect, 20 s is
        // shown.
        game.useItem(class_1268.field_5808);
        game.tick(100);
        game.reconnect();    // 400 ticks left
        assertTrue(injuryScreen().matches("Head Sprained 0:(19|20) Arm.*"));
        // 397 ticks after the reconnect the level is still 1, and 2 ticks more finish the timer
        // and restore 20 max health.
        game.tick(397);
        assertEquals(1, score("ext_head"));
        game.tick(2);
        assertEquals(0, score("ext_head"));
        assertTrue(injuryScreen().startsWith("Head Healthy "));
        assertEquals(20.0f, maxHealth());
    }

    @Test
    void bleedingHurtsOverTimeUntilAVillagerNearbyHealsEverything() {
        hurt(12.0f, LEFT_LEG);
        hurt(2.0f, BLEEDS);
        // A broken left leg from 12 damage and a 2 point hit that bleeds leave 20 - 12 - 2 = 6.
        assertEquals(6.0f, player().method_6032());
        game.tick(80);
        assertTrue(player().method_6032() < 6.0f);
        assertTrue(injuryScreen().startsWith("Bleeding 0:"));

        // A villager 10 blocks away does nothing for 10 ticks. One 3 blocks away heals every limb
        // and the bleeding within 5 ticks.
        spawn(class_1299.field_6077, 10, 0);
        game.tick(10);
        assertEquals(2, score("ext_legL"));
        spawn(class_1299.field_6077, 3, 0);
        game.tick(5);
        assertEquals(0, score("ext_legL"));
        assertEquals(0, score("ext_bleed"));
        assertTrue(injuryScreen().startsWith("Head Healthy Arm (L) Healthy Arm (R) Healthy Leg (L) Healthy"));
        assertEquals(20.0f, maxHealth());
        float now = player().method_6032();
        game.tick(200);
        // Health holds for 200 ticks, showing that the bleeding really stopped.
        assertEquals(now, player().method_6032());
        hurt(1.0f, LEFT_LEG);   // the healed leg's trauma is gone too
        assertEquals(0, score("ext_legL"));
    }
}
