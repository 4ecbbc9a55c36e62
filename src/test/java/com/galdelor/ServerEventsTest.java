/*
 * Checks the mod's server-side behaviour end to end: what start-up registers, how eating changes
 * the player's scale and related attributes, how thrown items combine on the ground, how loaded
 * entities are scaled or a zombie is swapped for a class_1570, and how experience level raises
 * stats. Random outcomes are pinned by seed(), which reseeds the world random just before the
 * action that rolls. scale() reads attribute class_5134.field_47760, toss() drops items from the
 * player, and onGround() counts what lies near a given x.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistryImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1570;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class ServerEventsTest extends GameTest {
    private static final double EPS = 1e-6;

    @Test
    void startRegistersItemsMenuGroupPayloadsCommandsAndObjectives() {
        // Ids and items share an order: the loop pairs them by index, and the item-group check
        // below compares the whole list, so the group must hold the items in this same order.
        String[] ids = {"death_map", "glowstick", "calming_incense", "ward_charm", "clipboard", "signal_whistle",
                "splint", "bandage", "baby_bottle_of_milk"};
        List<class_1792> items = List.of(ExtinguishedMod.DEATH_MAP_ITEM, ExtinguishedMod.GLOWSTICK_ITEM,
                ExtinguishedMod.CALMING_INCENSE_ITEM, ExtinguishedMod.WARD_CHARM_ITEM, ExtinguishedMod.CLIPBOARD_ITEM,
                ExtinguishedMod.SIGNAL_WHISTLE_ITEM, ExtinguishedMod.SPLINT_ITEM, ExtinguishedMod.BANDAGE_ITEM,
                ExtinguishedMod.BABY_BOTTLE_ITEM);
        for (int i = 0; i < ids.length; i++) {
            assertSame(items.get(i), class_7923.field_41178.method_10223(class_2960.method_60655("extinguished", ids[i])), ids[i]);
        }
        assertSame(ExtinguishedMod.ALLY_INVENTORY_SCREEN,
                class_7923.field_41187.method_10223(class_2960.method_60655("extinguished", "ally_inventory")));

        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        // Firing the group's modify event into a fresh entries object collects whatever the mod's
        // listener adds.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).invoker().modifyEntries(entries);
        assertEquals(items, entries.items);

        assertTrue(PayloadTypeRegistryImpl.C2S.isRegistered(ExtinguishedNetworking.BreathStatePayload.ID));
        assertTrue(PayloadTypeRegistryImpl.C2S.isRegistered(ExtinguishedNetworking.ArmyGatherPayload.ID));
        assertTrue(PayloadTypeRegistryImpl.S2C.isRegistered(ExtinguishedNetworking.InjurySyncPayload.ID));
        assertTrue(PayloadTypeRegistryImpl.S2C.isRegistered(ExtinguishedNetworking.PoisonGrowthSyncPayload.ID));

        var root = game.server.method_3734().method_9235().getRoot();
        for (String c : List.of("deathmap", "extdev", "extprefs", "extadmin", "armygather")) assertNotNull(root.getChild(c), c);

        var sb = game.server.method_3845();
        for (String o : List.of("ext_deaths", "ext_head", "ext_armL", "ext_armR", "ext_legL", "ext_legR", "ext_heal_head",
                "ext_heal_legR", "ext_trauma_head", "ext_trauma_legR", "ext_bleed", "ext_bonus_hearts", "ext_disable_logic")) {
            assertNotNull(sb.method_1170(o), o);
        }
    }

    // ---- 16: food ----

    // Its sync to the client and the HUD overlay: ClientTest's job 31 test.
    @Test
    void poisonousPotatoStartsPoisonGrowth() {
        hold(class_1802.field_8635, 1);   // the only one: the mod still sees the food that was eaten
        game.eat(class_1268.field_5808);
        // Right after eating, the scale is 1 − 0.8611 = 0.1389; 21 ticks later it is 0.1889, a
        // growth of 0.05.
        assertEquals(1 - 0.8611, scale(player()), EPS);
        assertEquals("§5[extinguished] §dYou feel tiny... and growing.", lastChat());
        game.tick(21);
        assertEquals(1 - 0.8111, scale(player()), EPS);

        // while growing, other food rolls nothing
        hold(class_1802.field_8229, 1);
        // Seed 0 is the roll that makes a giant in the next test, so an unchanged scale shows that
        // no roll happened while growing.
        seed(0);
        game.eat(class_1268.field_5808);
        assertEquals(1 - 0.8111, scale(player()), EPS);
        // From 0.1889 the scale reaches 1.0 within these 400 ticks and stops there.
        game.tick(20 * 20);              // back to normal size, and no bigger
        assertEquals(1.0, scale(player()), EPS);
    }

    @Test
    void otherFoodRollsGiantDwarfOrNothing() {
        // This is a stack of 8: each of the three eats below uses one, which leaves the 5 checked
        // at the end.
        hold(class_1802.field_8229, 8);
        seed(0);
        game.eat(class_1268.field_5808);
        assertEquals(2.0, scale(player()), EPS);
        // Seed 0 rolls giant: scale 2.0, with field_23719 lowered to 0.04.
        assertEquals(0.04, player().method_45325(class_5134.field_23719), EPS);

        seed(2);
        game.eat(class_1268.field_5808);
        // Seed 2 rolls dwarf: scale and field_23721 drop to 0.5, while field_23719 stays at 0.1,
        // the value it returns to when the giant shift wears off.
        assertEquals(0.5, scale(player()), EPS);
        assertEquals(0.1, player().method_45325(class_5134.field_23719), EPS);
        assertEquals(0.5, player().method_45325(class_5134.field_23721), EPS);

        seed(3);
        game.eat(class_1268.field_5808);
        // Seed 3 rolls nothing, yet scale and field_23721 are back at 1.0, so this eat also clears
        // the dwarf shift left by the previous one.
        assertEquals(1.0, scale(player()), EPS);
        assertEquals(1.0, player().method_45325(class_5134.field_23721), EPS);
        assertEquals(5, player().method_6047().method_7947());
    }

    @Test
    void giantShiftWearsOffAfter45Seconds() {
        hold(class_1802.field_8176, 1);
        seed(0);
        game.eat(class_1268.field_5808);
        // 45 seconds at 20 ticks each is 900 ticks: after 899 the shift still holds, and the 900th
        // tick ends it.
        game.tick(899);
        assertEquals(2.0, scale(player()), EPS);
        game.tick();
        assertEquals(1.0, scale(player()), EPS);
        assertEquals(0.1, player().method_45325(class_5134.field_23719), EPS);
        assertTrue(player().chat.contains("§6[extinguished] §eYou feel normal again."));
    }

    // ---- 17: ground crafting ----

    @Test
    void thrownItemsCombineOnTheGround() {
        toss(class_1802.field_8600, 2);
        toss(class_1802.field_8276, 1);
        // Two field_8600 and one field_8276 become two splints with no input left over. Counts sum
        // stack sizes around the player, so earlier products remain in later totals.
        assertEquals(2, onGround(ExtinguishedMod.SPLINT_ITEM));
        assertEquals(0, onGround(class_1802.field_8600));
        assertEquals(0, onGround(class_1802.field_8276));

        toss(class_1802.field_19044, 1);
        toss(class_1802.field_8276, 1);
        // One field_19044 and one field_8276 give 4 bandages.
        assertEquals(4, onGround(ExtinguishedMod.BANDAGE_ITEM));
        assertEquals(0, onGround(class_1802.field_19044));

        toss(class_1802.field_8407, 1);
        toss(class_1802.field_8118, 1);
        assertEquals(1, onGround(ExtinguishedMod.CLIPBOARD_ITEM));
        toss(class_1802.field_8583, 1);
        toss(class_1802.field_8407, 1);
        assertEquals(2, onGround(ExtinguishedMod.CLIPBOARD_ITEM));
        assertEquals(0, onGround(class_1802.field_8407));
    }

    @Test
    void groundCraftingNeedsAThrowerAndWaits200TicksAfterDeath() {
        for (var item : List.of(class_1802.field_8600, class_1802.field_8600, class_1802.field_8276)) {
            // These items are added straight to the world at x 10.5 rather than dropped by the
            // player, and they are counted with that explicit x.
            game.world.method_8649(new class_1542(game.world, 10.5, 64, 10.5, new class_1799(item, 1)));
        }
        assertEquals(0, onGround(ExtinguishedMod.SPLINT_ITEM, 10.5));

        // 1000 damage kills the player before the respawn, so the wait counted below follows a
        // death.
        player().method_5643(game.world.method_48963().method_48830(), 1000f);
        game.respawn();
        toss(class_1802.field_8600, 2);
        toss(class_1802.field_8276, 1);
        assertEquals(0, onGround(ExtinguishedMod.SPLINT_ITEM));
        game.tick(200);
        toss(class_1802.field_8276, 1);
        // After 200 ticks a toss still crafts nothing; one tick later it does, so the wait ends
        // between 200 and 201 ticks after the respawn.
        assertEquals(0, onGround(ExtinguishedMod.SPLINT_ITEM));
        game.tick();
        toss(class_1802.field_8276, 1);
        assertEquals(2, onGround(ExtinguishedMod.SPLINT_ITEM));
    }

    // ---- 18: entities scaled on load ----

    @Test
    void loadingEntitiesAreScaled() {
        // Each entity type gets its own fixed scale on load, and field_6077 is left at 1.0.
        assertEquals(0.15, scale(spawn(class_1299.field_6079, 3, 0)), EPS);
        assertEquals(0.10, scale(spawn(class_1299.field_6084, 3, 1)), EPS);
        assertEquals(0.5, scale(spawn(class_1299.field_6108, 3, 2)), EPS);
        assertEquals(0.7, scale(spawn(class_1299.field_6132, 3, 3)), EPS);
        assertEquals(0.95, scale(spawn(class_1299.field_6085, 3, 4)), EPS);
        assertEquals(0.95, scale(spawn(class_1299.field_6055, 3, 5)), EPS);
        assertEquals(0.9, scale(spawn(class_1299.field_6114, 3, 6)), EPS);
        assertEquals(1.0, scale(spawn(class_1299.field_6077, 3, 7)), EPS);

        var calf = class_1299.field_6085.method_5883(game.world);
        calf.method_7217(true);
        calf.method_30634(6, 64, 0);
        game.world.method_8649(calf);
        // This is the same type as the 0.95 case above, but after method_7217(true) it keeps scale
        // 1.0.
        assertEquals(1.0, scale(calf), EPS);
    }

    @Test
    void aFreshAdultZombieIsRarelyReplacedByAGiant() {
        seed(2082);
        class_1642 zombie = spawn(class_1299.field_6051, 4, 0);
        // With seed 2082 the roll succeeds: the zombie is removed, and exactly one class_1570
        // appears within 10 blocks, at x 4.5.
        assertTrue(zombie.method_31481());
        List<class_1570> giants = game.world.method_8390(class_1570.class, player().method_5829().method_1014(10), e -> true);
        assertEquals(1, giants.size());
        assertEquals(4.5, giants.get(0).method_23317(), EPS);
    }

    @Test
    void onlyFreshAdultUnalliedZombiesRollForAGiant() {
        seed(2083);
        // Seed 2083 fails the roll, so this zombie stays.
        assertFalse(spawn(class_1299.field_6051, 4, 0).method_31481());
        for (int kind = 0; kind < 3; kind++) {
            class_1642 z = class_1299.field_6051.method_5883(game.world);
            if (kind == 0) z.method_7217(true);
            if (kind == 1) z.field_6012 = 6;
            if (kind == 2) z.method_5780("ext_ally");
            z.method_30634(-4, 64, kind);
            // Reseeding with the winning seed right before each add means the roll would succeed
            // if it were taken, so a zombie that is still present was never rolled.
            seed(2082);
            game.world.method_8649(z);
            assertFalse(z.method_31481(), "kind " + kind);
        }
        assertTrue(game.world.method_8390(class_1570.class, player().method_5829().method_1014(10), e -> true).isEmpty());
    }

    // ---- 20: experience levels ----

    @Test
    void experienceLevelsRaiseMaxHealthAndAttackAndGrantBuffs() {
        game.tick();
        player().field_7520 = 5;
        game.tick();
        // At level 5, max health is 25 and field_23721 is 1.2; at level 2 they are 22 and 1.08,
        // which fits 20 + level and 1 + 0.04 × level.
        assertEquals(25.0, player().method_6063(), EPS);
        assertEquals(1.2, player().method_45325(class_5134.field_23721), EPS);
        assertEquals(5, player().method_6026().size());
        // Level 5 brings five effects and five "You feel empowered" messages.
        assertEquals(5, player().chat.stream().filter(m -> m.contains("You feel empowered")).count());
        player().field_7520 = 2;
        game.tick();
        assertEquals(22.0, player().method_6063(), EPS);
        assertEquals(1.08, player().method_45325(class_5134.field_23721), EPS);
        player().field_7520 = 7;
        game.tick();
        assertEquals(6, player().method_6026().size());
        assertEquals(1, player().chat.stream().filter(m -> m.contains("grows stronger")).count());
    }

    /**
     * Reseeding has to come right before the action that rolls, since any other draw from the
     * world random in between would change the outcome.
     */
    private void seed(long seed) { game.world.method_8409().method_43052(seed); }

    private static double scale(class_1309 e) { return e.method_45325(class_5134.field_47760); }

    /**
     * Drops the stack from the player itself, unlike the direct world spawns in the thrower test.
     */
    private void toss(class_1935 item, int count) { player().method_7328(new class_1799(item, count), false); }

    private int onGround(class_1935 item) { return onGround(item, player().method_23317()); }

    private int onGround(class_1935 item, double x) {
        // The box runs from x−3 to x+3 on both horizontal axes and from height 60 to 68.
        var box = new class_238(x - 3, 60, x - 3, x + 3, 68, x + 3);
        int n = 0;
        // Only entities that pass method_5805 count, and their stack sizes are summed, so one
        // entity holding 4 adds 4.
        for (class_1542 ie : game.world.method_8390(class_1542.class, box, class_1542::method_5805)) {
            if (ie.method_6983().method_31574(item.method_8389())) n += ie.method_6983().method_7947();
        }
        return n;
    }
}
