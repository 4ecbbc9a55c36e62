/*
 * Game tests that drive the ally system through chat commands, client payloads, item use and menus
 * on a running single-player game, then check world blocks, drops, entity tags, chat and
 * AlliesManager data. The helpers recruit a zombie with a Ward Charm, put items in its inventory
 * through the ally menu, and bring entities back after a restart. The tests cover gather jobs,
 * following and defending, recall, ward charm drops, upgrades, refusal of payloads for allies the
 * sender does not own, and inventories kept through saves. Several tests set the world random's
 * seed before a roll, so their outcomes depend on that roll.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galdelor.ExtinguishedNetworking.AllyBackpackMePayload;
import com.galdelor.ExtinguishedNetworking.AllyOpenInventoryPayload;
import com.galdelor.ExtinguishedNetworking.AllyRecallPayload;
import com.galdelor.ExtinguishedNetworking.AllySetFollowPayload;
import com.galdelor.ExtinguishedNetworking.ArmyCancelGatherPayload;
import com.galdelor.ExtinguishedNetworking.ArmyGatherAreaPayload;
import com.galdelor.ExtinguishedNetworking.ArmyGatherPayload;
import com.galdelor.ExtinguishedNetworking.ArmyRecallPayload;
import com.galdelor.ExtinguishedNetworking.ArmyRequestSnapshotPayload;
import com.galdelor.ExtinguishedNetworking.ArmySetAllFollowPayload;
import com.galdelor.ExtinguishedNetworking.ArmyUpgradePayload;
import com.galdelor.client.AllyInventoryScreen;
import com.galdelor.logic.AlliesManager;
import com.galdelor.logic.ArmyUpgrades;
import com.galdelor.screen.AllyInventoryScreenHandler;
import host.Launcher;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1430;
import net.minecraft.class_1542;
import net.minecraft.class_1642;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;

class AlliesTest extends GameTest {
    /**
     * This entity id is the key under which ArmyUpgrades stores XP and upgrade levels.
     */
    private static final String ZOMBIE = "minecraft:zombie";

    // ---- helpers ----

    // A zombie next to the player, recruited with a Ward Charm (seeded so the giant roll on load misses).
    private class_1642 recruit(double dx, double dz) {
        game.world.method_8409().method_43052(1L);
        class_1642 z = spawn(class_1299.field_6051, dx, dz);
        hold(ExtinguishedMod.WARD_CHARM_ITEM, 1);
        // Using the charm on the zombie recruits it; the "ext_ally" tag is checked as the sign
        // that this worked.
        game.useItemOn(z);
        assertTrue(z.method_5752().contains("ext_ally") && z.method_5805());
        return z;
    }

    // Puts the stack in a slot of the ally's inventory menu, as the player does.
    private void giveAlly(class_1297 ally, int slot, class_1792 item) {
        ClientPlayNetworking.send(new AllyOpenInventoryPayload(ally.method_5667()));
        // The tick lets the server handle the open request, so the player's current menu is the
        // ally menu when it is cast below.
        game.tick();
        AllyInventoryScreenHandler menu = (AllyInventoryScreenHandler) player().field_7512;
        menu.field_7761.get(slot).method_53512(new class_1799(item));
        // Closing the screen with null ends the menu, which should store the stack on the ally.
        game.client.method_1507(null);
    }

    // Lets the join's mode prompt open, then closes it.
    private void settle() {
        // Ten ticks are enough for the prompt to open, and then it is dismissed so that later key
        // presses and menus start from no screen.
        game.tick(10);
        game.client.method_1507(null);
    }

    private void send(net.minecraft.class_8710 payload) {
        ClientPlayNetworking.send(payload);
        // One tick lets the server process the payload before the caller checks its result.
        game.tick();
    }

    private void setBlock(class_2338 pos, class_2248 block) {
        game.world.method_8652(pos, block.method_9564(), 3);
    }

    private boolean dropped(class_1297 near, class_1792 item) {
        // This counts item entities whose stack matches, within 3 blocks of the box around the
        // given entity.
        return game.world.method_8390(class_1542.class, near.method_5829().method_1014(3.0),
                e -> e.method_6983().method_31574(item)).size() > 0;
    }

    private boolean chatHas(String text) {
        return player().chat.stream().anyMatch(l -> l.contains(text));
    }

    private void kill(class_1297 e) {
        // The loop stops after 100 attacks even if the entity is still alive, so the callers'
        // assertions catch a failed kill.
        for (int i = 0; i < 100 && e.method_5805(); i++) game.attack(e);
    }

    private int charms() {
        class_1661 inv = player().method_31548();
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            // Counts are added across every inventory slot, so charms split over several stacks
            // are all counted.
            if (inv.method_5438(i).method_31574(ExtinguishedMod.WARD_CHARM_ITEM)) n += inv.method_5438(i).method_7947();
        }
        return n;
    }

    private AlliesManager.AllyInfo info(class_1297 ally) {
        return AlliesManager.get(game.world, ally.method_5667());
    }

    // A new single-player game on the named save, for the same player.
    private void startOn(String save) {
        // Reuses the same client and player name, so the new game's player keeps the same identity
        // on the given save.
        game = Launcher.start(game.client.field_1697, player().method_7334().getName(), save);
    }

    // The entity comes back after a restart (the stand-in saves no entities): same UUID and tags, then its chunk loads.
    private class_1642 reload(UUID id, Set<String> tags, double x, double z) {
        class_1642 e = class_1299.field_6051.method_5883(game.world);
        // Setting the UUID and tags before adding the entity lets the mod recognise it as the same
        // ally, with the same owner tag.
        e.method_5826(id);
        tags.forEach(e::method_5780);
        e.method_30634(x, 64.0, z);
        game.world.method_8649(e);
        // Loading the chunk is what makes the ally known to AlliesManager; the unowned-ally test
        // below relies on the same step.
        game.loadChunkAt(e.method_24515());
        return e;
    }

    // ---- job 6: /armygather ----

    @Test
    void armygatherStoneAllyWalksMinesWithPickaxeAndDeliversToOwner() {
        class_1642 ally = recruit(2, 0);
        // Slot 0 gets the pickaxe that lets this ally mine stone.
        giveAlly(ally, 0, class_1802.field_8403);
        class_2338 stone = new class_2338(12, 64, 0);
        setBlock(stone, class_2246.field_10340);

        game.command("/armygather 1 stone");
        assertEquals("Assigned gather job to nearest ally.", lastChat());
        game.tick(20);
        // The stone is 12 blocks away, so x > 6 after 20 ticks shows that it walked toward the
        // stone rather than mining from where it stood.
        assertTrue(ally.method_23317() > 6.0, "the ally walks to the stone");
        game.tick(250);

        assertTrue(game.world.method_8320(stone).method_26215());
        assertTrue(dropped(player(), class_1802.field_20412), "cobblestone dropped at the owner");
        assertTrue(chatHas("Delivery complete."));
        // With a count of 1, the job is cleared once the one block is delivered.
        assertNull(info(ally).gatherType());
    }

    @Test
    void gatherMiningTimeFollowsTheToolAndStoneWithoutPickaxeIsRefused() {
        class_1642 ally = recruit(2, 0);
        class_2338 spot = new class_2338(2, 64, 2);

        setBlock(spot, class_2246.field_10431);
        game.command("/armygather 1 wood");
        // 119 ticks followed by one more is exactly 120: the log must still stand at 119 and be
        // gone at 120.
        game.tick(119);
        assertFalse(game.world.method_8320(spot).method_26215(), "by hand a log takes 120 ticks");
        game.tick();
        assertTrue(game.world.method_8320(spot).method_26215());
        game.tick(2);
        assertTrue(dropped(player(), class_1802.field_8583));

        giveAlly(ally, 3, class_1802.field_8406);
        // The ally is moved back next to the spot before each job, so walking time does not add to
        // the mining time being measured.
        ally.method_30634(2.5, 64, 0.5);
        setBlock(spot, class_2246.field_10431);
        // "log" is given as the type here; the block must still be mined, 80 ticks sooner than by
        // hand.
        game.command("/armygather 1 log");
        game.tick(39);
        assertFalse(game.world.method_8320(spot).method_26215(), "with an axe a log takes 40 ticks");
        game.tick();
        assertTrue(game.world.method_8320(spot).method_26215());

        game.tick(2);
        ally.method_30634(2.5, 64, 0.5);
        setBlock(spot, class_2246.field_10340);
        game.command("/armygather 1 stone");
        game.tick(3);
        assertTrue(chatHas("An ally lacks the proper tool for stone."));
        // Waiting past the 120-tick hand time shows the refused job never mines, not just that it
        // is slower.
        game.tick(120);
        assertFalse(game.world.method_8320(spot).method_26215(), "no pickaxe: the stone stays");
    }

    @Test
    void aLogFourBlocksFromAnIdleAllyIsWalkedToAndMined() {
        recruit(2, 0);
        class_2338 log = new class_2338(2, 64, 4);
        setBlock(log, class_2246.field_10431);
        game.command("/armygather 1 wood");
        game.tick(200);
        assertTrue(game.world.method_8320(log).method_26215());
        assertTrue(chatHas("Delivery complete."));
    }

    @Test
    void armygatherTakesTheNearestOwnAllyWithin24BlocksOrAllWithAll() {
        game.command("/armygather 5 wood");
        assertEquals("No nearby ally found.", lastChat());

        class_1642 near = recruit(3, 0);
        class_1642 far = recruit(8, 0);
        // Only the ally 3 blocks away is picked; the uppercase type is stored in lower case along
        // with the count.
        game.command("/armygather 4 WOOD");
        assertEquals("wood", info(near).gatherType());
        assertEquals(4, info(near).gatherRemaining());
        assertNull(info(far).gatherType());

        // With "all" both allies get the job, which the "2 ally(ies)" reply counts.
        game.command("/armygather 2 stone all");
        assertEquals("Assigned gather job to 2 ally(ies).", lastChat());
        assertEquals("stone", info(far).gatherType());

        // At 40 blocks both allies are outside the 24-block range, so no ally is found even though
        // both exist.
        near.method_30634(40.5, 64, 0.5);
        far.method_30634(-40.5, 64, 0.5);
        game.command("/armygather 1 wood");
        assertEquals("No nearby ally found.", lastChat());
    }

    // ---- job 22: allies each tick ----

    @Test
    void allyFollowsItsOwnerAttacksWhatTheOwnerHitAndTheKillGivesArmyXp() {
        class_1642 ally = recruit(2, 0);
        player().method_30634(20.5, 64, 0.5);
        game.tick(60);
        // Squared distance at most 36 means the ally is within 6 blocks of its owner.
        assertTrue(ally.method_5858(player()) <= 6 * 6, "the ally followed its owner");

        class_1430 cow = spawn(class_1299.field_6085, 4, 4);
        game.attack(cow);
        assertSame(cow, ally.method_5968());
        // Up to 400 ticks are allowed for the kill; the XP is credited to the owner under the
        // zombie key.
        for (int i = 0; i < 400 && cow.method_5805(); i++) game.tick();
        assertFalse(cow.method_5805(), "the ally killed the cow");
        assertEquals(1, ArmyUpgrades.getXp(player().method_5667(), ZOMBIE));
    }

    @Test
    void stayingAllyHoldsStillDefendsItsOwnerAndCarriesALight() {
        class_1642 ally = recruit(2, 0);
        send(new AllySetFollowPayload(ally.method_5667(), false));
        player().method_30634(20.5, 64, 0.5);
        game.tick(40);
        assertEquals(2.5, ally.method_23317(), 1e-6, "a staying ally does not follow");

        // Seed 1 is set before the spawn here too, as in recruit.
        game.world.method_8409().method_43052(1L);
        class_1642 hostile = spawn(class_1299.field_6051, 3, 0);
        hostile.method_5980(player());
        game.tick();
        assertSame(hostile, ally.method_5968(), "the ally defends its owner");

        ally.method_30634(-33.5, 64, 17.5);
        // With sky light at 0 the only light left is what the ally brings; at least 8 is the level
        // isInDark treats as lit.
        game.world.setSkyLight(0);
        game.tick();
        assertTrue(game.world.method_22339(ally.method_24515()) >= 8, "the ally carries a light");
    }

    @Test
    void alliesComeBackToTheOwnerAfterRespawn() {
        class_1642 ally = recruit(2, 0);
        ally.method_30634(60.5, 64, 0.5);
        game.respawn();
        // After respawn the ally must be within 3 blocks (squared distance at most 9).
        assertTrue(ally.method_5858(player()) <= 3 * 3);
        assertTrue(chatHas("Your allies have been recalled to you."));
    }

    @Test
    void wardCharmDropsOnKills() {
        class_1642 ally = recruit(2, 0);
        class_1430 lucky = spawn(class_1299.field_6085, 6, 6);
        class_1430 plain = spawn(class_1299.field_6085, -6, -6);

        // 1 in 75 for a mob killed by an owned ally (seed 60 makes the roll hit, seed 1 miss)
        game.world.method_8409().method_43052(60L);
        // The killer is given as the ally, so the drop roll for mobs killed by allies runs with
        // seed 60.
        lucky.method_5643(game.world.method_48963().method_48812(ally), 100f);
        assertTrue(dropped(lucky, ExtinguishedMod.WARD_CHARM_ITEM));
        game.world.method_8409().method_43052(1L);
        plain.method_5643(game.world.method_48963().method_48812(ally), 100f);
        assertFalse(dropped(plain, ExtinguishedMod.WARD_CHARM_ITEM));
        // Both cows killed by the ally give XP, so the count is 2 whether or not a charm dropped.
        assertEquals(2, ArmyUpgrades.getXp(player().method_5667(), ZOMBIE));

        // An ally killed by a player always drops one
        kill(ally);
        assertTrue(dropped(ally, ExtinguishedMod.WARD_CHARM_ITEM));
        game.tick();
        // The tick after the ally dies removes its record, so info returns null.
        assertNull(info(ally));
    }

    // ---- job 23: army actions from the client ----

    @Test
    void followStayAndRecallPayloadsMoveAndRetagOwnAllies() {
        class_1642 ally = recruit(2, 0);
        send(new AllySetFollowPayload(ally.method_5667(), false));
        // Stay and follow tags are exclusive: setting one removes the other.
        assertTrue(ally.method_5752().contains("ext_stay") && !ally.method_5752().contains("ext_follow"));
        assertFalse(info(ally).follow());
        send(new AllySetFollowPayload(ally.method_5667(), true));
        assertTrue(ally.method_5752().contains("ext_follow") && !ally.method_5752().contains("ext_stay"));

        send(new ArmySetAllFollowPayload(false));
        assertTrue(ally.method_5752().contains("ext_stay"));
        assertTrue(chatHas("Allies set to Stay."));

        ally.method_30634(50.5, 64, 0.5);
        send(new AllyRecallPayload(ally.method_5667()));
        // The recall places the ally at x 1.5, z 0.5, not where it stood.
        assertEquals(1.5, ally.method_23317(), 1e-6);
        assertEquals(0.5, ally.method_23321(), 1e-6);

        ally.method_30634(-50.5, 64, 0.5);
        send(new ArmyRecallPayload());
        assertTrue(ally.method_5858(player()) <= 3 * 3);
    }

    @Test
    void gatherAreaGatherAndCancelPayloadsClampAndReport() {
        send(new ArmyGatherPayload(5, "wood", false));
        assertTrue(lastChat().contains("No eligible ally found."));

        class_1642 ally = recruit(2, 0);
        send(new ArmyGatherPayload(0, "WOOD", false));
        assertEquals("wood", info(ally).gatherType());
        assertEquals(1, info(ally).gatherRemaining(), "count is at least 1");

        // The count 5000 is clamped to 1024 and the radius 500 to 128, as the reply shows; the
        // centre is stored as sent.
        send(new ArmyGatherAreaPayload(5000, "stone", true, 10, 64, 10, 500));
        assertTrue(lastChat().contains("Area gather: 1024 × stone (r=128)"));
        assertEquals(new class_2338(10, 64, 10), info(ally).gatherAreaCenter());

        send(new ArmyCancelGatherPayload(true));
        assertTrue(lastChat().contains("Cancelled gather jobs for 1 ally(ies)."));
        assertNull(info(ally).gatherType());
        // With nothing left to cancel, the false form finds no nearby job.
        send(new ArmyCancelGatherPayload(false));
        assertTrue(lastChat().contains("No nearby active gather job."));
    }

    @Test
    void upgradeCostsWardCharmsAndTheDamageStaysPutOverSnapshots() {
        class_1642 ally = recruit(2, 0);
        send(new ArmyUpgradePayload(ZOMBIE));
        // A level costs 3 charms, and an empty inventory is reported as having 0.
        assertTrue(lastChat().contains("Need 3 Ward Charms (have 0)"));
        assertEquals(0, ArmyUpgrades.getLevel(player().method_5667(), ZOMBIE));

        hold(ExtinguishedMod.WARD_CHARM_ITEM, 4);
        send(new ArmyUpgradePayload(ZOMBIE));
        assertTrue(lastChat().contains("Upgraded minecraft:zombie to level 1."));
        // Holding 4 and paying 3 leaves 1.
        assertEquals(1, charms());
        assertEquals(24.0f, ally.method_6063(), 1e-4);
        assertEquals(24.0f, ally.method_6032(), 1e-4);

        send(new ArmyRequestSnapshotPayload());
        // The damage attribute is read after the first snapshot; it is 2.3 at level 1, against the
        // 2.0 left on the unowned ally below.
        double once = ally.method_45325(class_5134.field_23721);
        assertEquals(2.3, once, 1e-4);
        // Ten more snapshots must leave damage and max health unchanged, so the upgrade is not
        // added again on each request.
        for (int i = 0; i < 10; i++) send(new ArmyRequestSnapshotPayload());
        assertEquals(once, ally.method_45325(class_5134.field_23721), 1e-6);
        assertEquals(24.0f, ally.method_6063(), 1e-4);

        settle();
        game.pressKey(74);
        game.tick();
        // After the key press and a tick, the drawn frame must contain the damage and level text.
        assertTrue(game.lastFrame.drawn.contains("2.3 \u00b7 Lv1"), "the snapshot row shows damage and level");
    }

    @Test
    void payloadsForAnAllyTheSenderDoesNotOwnDoNothing() {
        settle();
        game.world.method_8409().method_43052(1L);
        class_1642 other = spawn(class_1299.field_6051, 5, 0);
        UUID stranger = UUID.randomUUID();
        other.method_5780("ext_ally");
        // The owner tag names a random UUID, so the ally belongs to someone other than the test
        // player.
        other.method_5780("ext_owner_" + stranger);
        other.method_5780("ext_follow");
        game.loadChunkAt(other.method_24515());
        assertEquals(stranger, info(other).owner());
        UUID id = other.method_5667();

        send(new AllySetFollowPayload(id, false));
        send(new ArmySetAllFollowPayload(false));
        send(new AllyRecallPayload(id));
        send(new ArmyRecallPayload());
        send(new AllyBackpackMePayload(id));
        send(new AllyOpenInventoryPayload(id));
        send(new ArmyGatherPayload(3, "wood", true));
        hold(ExtinguishedMod.WARD_CHARM_ITEM, 3);
        // Every kind of ally payload is sent before any check, so each assertion below shows that
        // one payload had no effect.
        send(new ArmyUpgradePayload(ZOMBIE));

        assertTrue(other.method_5752().contains("ext_follow") && !other.method_5752().contains("ext_stay"));
        assertTrue(info(other).follow());
        assertEquals(5.5, other.method_23317(), 1e-6);
        assertNull(other.method_5854());
        assertFalse(other.method_5752().contains("ext_defense_backpack"));
        assertFalse(player().field_7512 instanceof AllyInventoryScreenHandler);
        assertFalse(game.client.field_1755 instanceof AllyInventoryScreen);
        assertNull(info(other).gatherType());
        // The damage stays at 2.0, so the upgrade bought by the sender was not applied to another
        // player's zombie.
        assertEquals(2.0, other.method_45325(class_5134.field_23721), 1e-6);
    }

    // ---- job 24 and issue 5 item 1: ally inventories across a restart ----

    @Test
    void allyInventoriesSurviveRestartsAndSaves() {
        // A random save name keeps each run's data separate.
        String save = "allies-" + UUID.randomUUID();
        startOn(save);
        class_1642 a = recruit(2, 0);
        class_1642 b = recruit(-2, 0);
        giveAlly(a, 0, class_1802.field_8403);
        giveAlly(b, 4, class_1802.field_8406);
        game.tick();
        UUID aId = a.method_5667(), bId = b.method_5667();
        Set<String> aTags = new HashSet<>(a.method_5752()), bTags = new HashSet<>(b.method_5752());

        game.stop();
        startOn(save);
        game.tick();
        // Only ally a is brought back in the first restart; b stays unloaded until the second.
        class_1642 a2 = reload(aId, aTags, 2.5, 0.5);
        assertEquals(player().method_5667(), info(a2).owner());
        class_2338 stone = new class_2338(2, 64, 2);
        setBlock(stone, class_2246.field_10340);
        game.command("/armygather 1 stone");
        game.tick(100);
        assertTrue(game.world.method_8320(stone).method_26215(), "the stored pickaxe lets the ally mine stone");
        // The missing-tool message must not appear, so the pickaxe came from the ally's stored
        // inventory and not from a fallback.
        assertFalse(chatHas("lacks the proper tool"));
        kill(a2);
        assertTrue(dropped(a2, class_1802.field_8403), "the dead ally drops its stored pickaxe");
        game.tick();

        game.stop();
        startOn(save);
        game.tick();
        // b's menu was never opened after the first restart, so its axe must have passed through
        // two saves without being touched.
        class_1642 b2 = reload(bId, bTags, -2.5, 0.5);
        kill(b2);
        assertTrue(dropped(b2, class_1802.field_8406), "the unopened ally's axe survived the second save");
    }
}
