/*
 * Registers the mod's items, menu type, commands and server event hooks, then runs most gameplay
 * from one end-of-tick loop. Per-player state (injury levels, trauma, heal timers, bleeding, size
 * shifts, level buffs) lives in static maps keyed by UUID. Injury, trauma, heal, bleed,
 * bonus-heart and opt-out values are persisted through scoreboard objectives, so these steps must
 * happen in order: the objectives are created when the server starts, loaded into the maps on
 * join, updated each tick, and written back and dropped on disconnect. Allies are kept in
 * AlliesManager per world and mirrored in entity command tags, which chunk loads, joins and a
 * periodic scan use to rebuild the register. The item callbacks reach the injury state through the
 * public apply* methods.
 */
package com.galdelor;

import com.galdelor.item.BabyBottleItem;
import com.galdelor.item.BandageItem;
import com.galdelor.item.CalmingIncenseItem;
import com.galdelor.item.DeathMapItem;
import com.galdelor.item.GlowstickItem;
import com.galdelor.item.SignalWhistleItem;
import com.galdelor.item.SplintItem;
import com.galdelor.logic.AlliesManager;
import com.galdelor.logic.AllyInventoryState;
import com.galdelor.logic.ArmyUpgrades;
import com.galdelor.logic.DarknessEffects;
import com.galdelor.screen.AllyInventoryScreenHandler;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1420;
import net.minecraft.class_1428;
import net.minecraft.class_1429;
import net.minecraft.class_1430;
import net.minecraft.class_1431;
import net.minecraft.class_1433;
import net.minecraft.class_1440;
import net.minecraft.class_1451;
import net.minecraft.class_1452;
import net.minecraft.class_1453;
import net.minecraft.class_1454;
import net.minecraft.class_1456;
import net.minecraft.class_1462;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1474;
import net.minecraft.class_1477;
import net.minecraft.class_1481;
import net.minecraft.class_1493;
import net.minecraft.class_1495;
import net.minecraft.class_1498;
import net.minecraft.class_1500;
import net.minecraft.class_1501;
import net.minecraft.class_1542;
import net.minecraft.class_1549;
import net.minecraft.class_1570;
import net.minecraft.class_1628;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3917;
import net.minecraft.class_4019;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_4466;
import net.minecraft.class_5134;
import net.minecraft.class_5354;
import net.minecraft.class_5776;
import net.minecraft.class_6053;
import net.minecraft.class_6880;
import net.minecraft.class_7102;
import net.minecraft.class_7689;
import net.minecraft.class_7701;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9015;
import net.minecraft.server.MinecraftServer;

/**
 * Only the tick counters are instance fields; everything else is static, so the instance that
 * registers onServerTick as a method reference is the one whose counters advance.
 */
public class ExtinguishedMod implements ModInitializer {
    /**
     * Namespace for every identifier built with method_60655 in this class: item and menu ids,
     * attribute modifier ids and the ids used to remove them. Changing it changes all of them at
     * once.
     */
    public static final String MOD_ID = "extinguished";

    // Items
    public static final class_2960 DEATH_MAP_ID = class_2960.method_60655(MOD_ID, "death_map");
    /**
     * Items are built in static initialisers and registered later in onInitialize under the
     * matching *_ID. The value given to method_7889 is 1 for the map, clipboard and whistle and 16
     * for the other items.
     */
    public static final class_1792 DEATH_MAP_ITEM = new DeathMapItem(new class_1792.class_1793().method_7889(1));
    
    /**
     * Each id's path string is the registry path for its item. The id and the item instance must
     * stay paired in onInitialize.
     */
    public static final class_2960 GLOWSTICK_ID = class_2960.method_60655(MOD_ID, "glowstick");
    public static final class_2960 CALMING_INCENSE_ID = class_2960.method_60655(MOD_ID, "calming_incense");
    public static final class_2960 WARD_CHARM_ID = class_2960.method_60655(MOD_ID, "ward_charm");
    public static final class_2960 CLIPBOARD_ID = class_2960.method_60655(MOD_ID, "clipboard");
    public static final class_2960 SIGNAL_WHISTLE_ID = class_2960.method_60655(MOD_ID, "signal_whistle");
    public static final class_2960 SPLINT_ID = class_2960.method_60655(MOD_ID, "splint");
    public static final class_2960 BANDAGE_ID = class_2960.method_60655(MOD_ID, "bandage");
    /**
     * The registry path here is "baby_bottle_of_milk", not the shorter constant name, so anything
     * that refers to the item by id must use this full path.
     */
    public static final class_2960 BABY_BOTTLE_ID = class_2960.method_60655(MOD_ID, "baby_bottle_of_milk");

    /**
     * Items with their own subclass carry their behaviour there. The two plain class_1792 items
     * below get theirs only from the callbacks in onInitialize.
     */
    public static final class_1792 GLOWSTICK_ITEM = new GlowstickItem(new class_1792.class_1793().method_7889(16));
    public static final class_1792 CALMING_INCENSE_ITEM = new CalmingIncenseItem(new class_1792.class_1793().method_7889(16));
    /**
     * Plain item: recruiting, healing and inspecting allies all happen in a UseEntityCallback that
     * compares the held item by identity with this instance. This item is also the drop from mob
     * deaths, ally deaths and marked-target kills.
     */
    public static final class_1792 WARD_CHARM_ITEM = new class_1792(new class_1792.class_1793().method_7889(16));
    /**
     * Plain item: used in the air it asks the client to open the army menu, and used on an owned
     * ally it opens that ally's menu. Ground crafting is its only source in this class.
     */
    public static final class_1792 CLIPBOARD_ITEM = new class_1792(new class_1792.class_1793().method_7889(1));
    
    // Ally tracking/AI
    private static final String TAG_ALLY = "ext_ally";
    /**
     * Keyed by the UUID of an entity a player hit, valued in remaining ticks. The attack callback
     * sets 200, onServerTick lowers it by one each tick and drops it at zero, and a death handler
     * removes it. While an entry exists, a non-player kill of that entity can drop a Ward Charm.
     */
    private static final Map<UUID, Integer> PLAYER_TARGET_TTL = new ConcurrentHashMap<>();
    /**
     * The owner tag is this prefix plus the owner's UUID string from method_5845. Readers take the
     * first tag that has the prefix and parse the rest with UUID.fromString; a malformed rest is
     * ignored.
     */
    private static final String TAG_OWNER_PREFIX = "ext_owner_";
    /**
     * TAG_FOLLOW and TAG_STAY live on the entity, so they outlast the AlliesManager entry and are
     * read back when allies are re-registered. When both are present the periodic scan removes
     * TAG_FOLLOW, so stay wins.
     */
    private static final String TAG_FOLLOW = "ext_follow";
    private static final String TAG_STAY = "ext_stay";
    /**
     * These items are constructed after the tag constants but are registered in onInitialize
     * together with the earlier ones.
     */
    public static final class_1792 SIGNAL_WHISTLE_ITEM = new SignalWhistleItem(new class_1792.class_1793().method_7889(1));
    public static final class_1792 SPLINT_ITEM = new SplintItem(new class_1792.class_1793().method_7889(16));
    public static final class_1792 BANDAGE_ITEM = new BandageItem(new class_1792.class_1793().method_7889(16));
    public static final class_1792 BABY_BOTTLE_ITEM = new BabyBottleItem(new class_1792.class_1793().method_7889(16));


    // Ally inventory screen
    public static final class_3917<AllyInventoryScreenHandler> ALLY_INVENTORY_SCREEN =
        new class_3917<>((syncId, inv) -> new AllyInventoryScreenHandler(syncId, inv), class_7701.field_40182);

    /**
     * Written only by the /extdev subcommands and read by isDevMode. The volatile modifier makes a
     * change visible to any thread that reads it.
     */
    private static volatile boolean devMode = false;
    /**
     * Accessors for the dev flag, public so code in other classes can read or set it. Within this
     * class it is only reported back by /extdev.
     */
    public static boolean isDevMode() { return devMode; }
    public static void setDevMode(boolean enabled) { devMode = enabled; }


    // Config
    private static final int HUNGER_INTERVAL = 20 * 10; // 10 seconds
    private static final int RANDOM_EVENT_INTERVAL = 20 * 15; // 15 seconds
    /**
     * 67 * 20 = 1340 ticks, so lightning and daytime events fire about every 67 seconds. Each
     * counter is reset only at the end of onServerTick, after every world and player has been
     * visited, so all of them see the same firing tick.
     */
    private static final int LIGHTNING_INTERVAL = 67 * 20; // ~once a minute
    private static final int DAYTIME_EVENT_INTERVAL = 67 * 20; // ~once a minute

    /**
     * Counters grow by one per server tick and are compared with >= against their intervals. They
     * are cleared to zero only after the world loop, never inside it.
     */
    private int hungerTicker = 0;
    private int randomTicker = 0;
    private int lightningTicker = 0;
    private int daytimeTicker = 0;
    /**
     * sawTicker is never reset. It is used only through %, to run villager checks every 5 ticks,
     * the stonecutter hit and persistence every 10, and the ally tag scan every 200.
     */
    private int sawTicker = 0;

    // Grace period (per world, since world creation)
    private static volatile int GRACE_DAYS = 2; // default: 2 days for all worlds

    
    // Injuries: per-player array [HEAD, ARM_L, ARM_R, LEG_L, LEG_R] with 0..2
    private static final Map<UUID, byte[]> INJURIES = new HashMap<>();
    private static final Map<UUID, Integer> INJURY_COOLDOWN = new HashMap<>();

    // Item healing timers (ticks) and trauma accumulation
    private static final Map<UUID, int[]> HEAL_TICKS = new HashMap<>();
    /**
     * Remaining bleed time in ticks. maybeStartBleeding adds to it with a ceiling of 1200, the
     * tick loop subtracts one per tick and deals 1 damage whenever the remainder is a multiple of
     * 80, and a bandage, a villager, death or spectating sets it to 0.
     */
    private static final Map<UUID, Integer> BLEED_TICKS = new HashMap<>();
    /**
     * Five accumulators in the same limb order as INJURIES. addTraumaAndMaybeUpgrade raises the
     * injury level when an accumulator crosses TRAUMA_SPRAIN or TRAUMA_BREAK, and finishing a heal
     * timer lowers or clears it.
     */
    private static final Map<UUID, int[]> TRAUMA = new HashMap<>();
    /**
     * Health seen on the previous tick. The damage detector compares against it, and
     * applyHealthCap rewrites it after clamping so that a lowered maximum is not mistaken for a
     * hit. Death removes the entry so the respawned value starts fresh.
     */
    private static final Map<UUID, Float> LAST_HEALTH = new HashMap<>();
    /**
     * World time of the last hit that was classified. Further drops within 5 ticks of it are not
     * classified again, so a burst of rapid damage counts once.
     */
    private static final Map<UUID, Long> LAST_DMG_TICK = new HashMap<>();

    // Health cap based on injuries (implemented via max health attribute modifier)
    private static final Map<UUID, Integer> LAST_HEALTH_CAP = new HashMap<>(); // last cap set


    
    /**
     * Modifier id for bonus hearts. applyBonusHearts always removes this id before adding the new
     * total, so only one modifier with it exists at a time.
     */
    private static final class_2960 HEART_BONUS_ID = class_2960.method_60655(MOD_ID, "bonus_hearts");
    /**
     * Objective holding each player's bonus-heart count. It is created at server start and is the
     * only source of the count: every use reads it, adds one and writes it back.
     */
    private static final String OBJ_BONUS_HEARTS = "ext_bonus_hearts";
    
    // Food-related shifts
    private static final Map<UUID, Byte> FOOD_SHIFT_STATE = new HashMap<>(); // 0 none, 1 giant, 2 dwarf
    /**
     * Remaining ticks of a giant or dwarf shift. applyFoodShift sets it to 900 (20 * 45), the tick
     * loop counts it down, and at zero it calls applyFoodShift with state 0 to remove the
     * modifiers.
     */
    private static final Map<UUID, Integer> FOOD_SHIFT_TICKS = new HashMap<>();
    /**
     * The three food modifier ids are always removed together by clearFoodShift, whichever shift
     * added them.
     */
    private static final class_2960 SCALE_MOD_ID = class_2960.method_60655(MOD_ID, "food_scale");
    private static final class_2960 SPEED_MOD_ID = class_2960.method_60655(MOD_ID, "food_speed");
    private static final class_2960 DMG_MOD_ID = class_2960.method_60655(MOD_ID, "food_dmg");

    // Poisonous potato: shrink, then grow back
    private static final Set<UUID> POISON_GROW_ACTIVE = new HashSet<>();
    /**
     * Current value of the poison-growth scale modifier. It starts at -0.8611 and rises by 0.05
     * every 20 ticks; after 18 steps (-0.8611 + 0.90 = 0.0389) it is no longer negative and growth
     * ends, about 18 seconds in all.
     */
    private static final Map<UUID, Double> POISON_GROW_VAL = new HashMap<>();
    /**
     * Ticks counted toward the next growth step. It is reset to 0 each time a step is applied.
     */
    private static final Map<UUID, Integer> POISON_GROW_TICK = new HashMap<>();
    private static final class_2960 POISON_GROW_MOD_ID = class_2960.method_60655(MOD_ID, "poison_grow");

    // Baby growth
    private static final Set<UUID> BABY_GROW_ACTIVE = new HashSet<>();
    /**
     * Baby growth uses the same start value but rises by only 0.005 per 100 ticks. It takes 173
     * steps (-0.8611 + 0.865 = 0.0039) to reach zero, which is 17300 ticks, about 14.4 minutes.
     */
    private static final Map<UUID, Double> BABY_GROW_VAL = new HashMap<>();
    /**
     * Counts ticks toward the next 100-tick baby step and is cleared with the other baby entries
     * when growth ends.
     */
    private static final Map<UUID, Integer> BABY_GROW_TICK = new HashMap<>();
    private static final class_2960 BABY_GROW_MOD_ID = class_2960.method_60655(MOD_ID, "baby_grow");

    /**
     * Mob scale ids. Each load handler removes its id before adding, so an entity that is loaded
     * again keeps a single modifier instead of stacking them.
     */
    private static final class_2960 SPIDER_SCALE_MOD_ID = class_2960.method_60655(MOD_ID, "spider_scale");
    private static final class_2960 BAT_SCALE_MOD_ID = class_2960.method_60655(MOD_ID, "bat_scale");
    /**
     * Shared by the animal branch and the listed non-animal mobs in the same handler. The two
     * branches never both apply to one entity.
     */
    private static final class_2960 ANIMAL_SCALE_MOD_ID = class_2960.method_60655(MOD_ID, "animal_scale");

    // After-death suppression window (per player)
    private static final Map<UUID, Long> RECENT_DEATH_TICKS = new HashMap<>();

    // Per-level buff tracking
    private static final Map<UUID, Map<class_6880<class_1291>, Integer>> LEVEL_BUFFS = new HashMap<>();
    /**
     * XP level at which level buffs were last granted. It is created lazily with the player's
     * current level, so levels held before the first check grant nothing. Death removes it, so
     * counting starts again from the respawned level.
     */
    private static final Map<UUID, Integer> LEVEL_BUFF_LAST_LEVEL = new HashMap<>();
    /**
     * Java forbids creating a generic array, so a raw array is built and cast, and the warning is
     * suppressed. The pool has six effect holders; once a player owns all six, further level-ups
     * amplify an owned one instead.
     */
    @SuppressWarnings("unchecked")
    private static final class_6880<class_1291>[] LEVEL_BUFF_POOL = new class_6880[]{
            class_1294.field_5917,
            class_1294.field_5913,
            class_1294.field_5904,
            class_1294.field_5910,
            class_1294.field_5907,
            class_1294.field_5924
    };

    // Trauma thresholds
    private static final int TRAUMA_SPRAIN = 25; // level 1
    /**
     * Trauma maps to a level like this: 0–24 is level 0, 25–59 is level 1, 60 or more is level 2.
     * A single hit of 60 trauma therefore goes straight to level 2.
     */
    private static final int TRAUMA_BREAK = 60;  // level 2

    // Health limits
    private static final int CAP_BASE_HEALTH = 20; // base max health for the injury cap
    /**
     * Worked cap: two level-2 legs and one level-1 arm give 4 + 4 + 2 = 10 penalty, so 20 - 10 =
     * 10. Five level-2 limbs would give 0, which the floor raises to 6.
     */
    private static final int CAP_MIN_HEALTH = 6;   // never below this
    private static final int CAP_LVL1_PENALTY = 2; // per level-1 injury
    /**
     * Levels above 2 are charged as level 2, because applyHealthCap tests >= 2.
     */
    private static final int CAP_LVL2_PENALTY = 4; // per level-2 injury
    /**
     * The cap is a modifier under this id holding desired minus CAP_BASE_HEALTH, so it stacks with
     * the bonus-heart and XP-level health modifiers instead of replacing them.
     */
    private static final class_2960 HEALTH_LOCK_ID = class_2960.method_60655(MOD_ID, "injury_cap");
    
    
    // injury indices
    private static final int IDX_HEAD = 0, IDX_ARM_L = 1, IDX_ARM_R = 2, IDX_LEG_L = 3, IDX_LEG_R = 4;
    private static final String OBJ_HEAD = "ext_head";
    private static final String OBJ_ARML = "ext_armL";
    private static final String OBJ_ARMR = "ext_armR";
    private static final String OBJ_LEGL = "ext_legL";
    private static final String OBJ_LEGR = "ext_legR";
    /**
     * Maps a limb index to its level objective, so code that changes one limb can write just that
     * score.
     */
    private static final String[] OBJ_BY_IDX = new String[]{OBJ_HEAD, OBJ_ARML, OBJ_ARMR, OBJ_LEGL, OBJ_LEGR};
    private static final String OBJ_BLEED = "ext_bleed";
    /**
     * Holds 1 for players who opted out with /extprefs off. It is read on join into DISABLE_LOGIC.
     */
    private static final String OBJ_DISABLE_LOGIC = "ext_disable_logic";
    /**
     * In-memory copy of the opt-out flag, filled on join, updated by setPlayerLogicDisabled and
     * removed on disconnect. A missing entry means effects are on.
     */
    private static final Map<UUID, Boolean> DISABLE_LOGIC = new HashMap<>();

    // Ground crafting around a player (same recipes as the item-load handler)
    private static void tryGroundCraftingNear(class_3218 world, class_3222 player) {
        // Looks for loose items within 2 blocks around the player's bounding box and tries the
        // recipes in a fixed order. The first recipe that succeeds ends the call, so at most one
        // craft happens per call.
        class_238 box = player.method_5829().method_1014(2.0);
        List<class_1542> items = world.method_8390(class_1542.class, box, ie -> ie.method_5805() && !ie.method_6983().method_7960());
        if (items.isEmpty()) return;
        // Splints are tried before bandages and both use the same second ingredient, so when both
        // recipes could be made the splint consumes it first.
        if (groundCraft(world, items, st -> st.method_31574(class_1802.field_8600), 2, st -> st.method_31574(class_1802.field_8276), 1,
                new class_1799(SPLINT_ITEM, 2))) return;
        if (groundCraft(world, items, st -> st.method_31573(class_3489.field_15544), 1, st -> st.method_31574(class_1802.field_8276), 1,
                new class_1799(BANDAGE_ITEM, 4))) return;
        groundCraft(world, items, st -> st.method_31574(class_1802.field_8407), 1, st -> st.method_31573(class_3489.field_15537) || st.method_31573(class_3489.field_15539), 1,
                new class_1799(CLIPBOARD_ITEM, 1));
    }

    // Consumes aNeed of A and bNeed of B from the item pool and spawns the result at their weighted center
    private static boolean groundCraft(class_3218 world, List<class_1542> pool, Predicate<class_1799> aPred, int aNeed,
                                       Predicate<class_1799> bPred, int bNeed, class_1799 result) {
        // Runs two passes over the pool: the first only counts, the second takes items. Nothing is
        // consumed unless both ingredients are present in full. A need of zero or less is refused
        // outright.
        if (aNeed <= 0 || bNeed <= 0) return false;
        int aLeft = aNeed;
        int bLeft = bNeed;
        double sx = 0.0, sy = 0.0, sz = 0.0;
        int consumed = 0;
        int haveA = 0;
        int haveB = 0;
        // Counting uses else-if, so a stack that matches both predicates counts only toward A. It
        // stops early once both needs are met.
        for (class_1542 ie : pool) {
            class_1799 st = ie.method_6983();
            if (aPred.test(st)) haveA += st.method_7947();
            else if (bPred.test(st)) haveB += st.method_7947();
            // Example: A needs 2 and the pool holds A stacks of 1 and 3. The counter reaches 4
            // after the second stack and stops.
            if (haveA >= aNeed && haveB >= bNeed) break;
        }
        // Too little of either ingredient means the pool is left untouched and the next recipe can
        // try.
        if (haveA < aNeed || haveB < bNeed) return false;
        // Consumption pass: each stack gives at most what is still needed. Every taken unit adds
        // its entity's position to the sums, weighted by the count, so larger contributions pull
        // the drop point toward themselves.
        for (class_1542 ie : pool) {
            class_1799 st = ie.method_6983();
            if (aLeft > 0 && aPred.test(st)) {
                int take = Math.min(aLeft, st.method_7947());
                if (take > 0) {
                    st.method_7934(take);
                    sx += ie.method_23317() * take;
                    sy += ie.method_23318() * take;
                    sz += ie.method_23321() * take;
                    consumed += take;
                    aLeft -= take;
                    // An emptied stack removes its entity. Otherwise the reduced stack is set back
                    // on the entity through method_6979.
                    if (st.method_7960()) ie.method_31472(); else ie.method_6979(st);
                }
            }
            // This test is separate, not else-if, so a stack matching both predicates can supply B
            // after giving to A in the same pass.
            if (bLeft > 0 && bPred.test(st)) {
                int take = Math.min(bLeft, st.method_7947());
                if (take > 0) {
                    st.method_7934(take);
                    sx += ie.method_23317() * take;
                    sy += ie.method_23318() * take;
                    sz += ie.method_23321() * take;
                    consumed += take;
                    bLeft -= take;
                    if (st.method_7960()) ie.method_31472(); else ie.method_6979(st);
                }
            }
            if (aLeft <= 0 && bLeft <= 0) break;
        }
        // Returns false when the consumption pass could not gather the full amounts, and no result
        // is spawned.
        if (aLeft > 0 || bLeft > 0) return false;
        // Weighted centre: taking 2 units from an entity at x = 10 and 1 from one at x = 13 gives
        // (20 + 13) / 3 = 11.
        double cx = weightedCenterOrFirst(pool, sx, sy, sz, consumed)[0];
        double cy = weightedCenterOrFirst(pool, sx, sy, sz, consumed)[1];
        double cz = weightedCenterOrFirst(pool, sx, sy, sz, consumed)[2];
        // The result is spawned from result.method_7972(), not from the passed-in stack itself.
        // The sound plays at the block containing the centre, found by flooring each coordinate.
        class_1542 out = new class_1542(world, cx, cy, cz, result.method_7972());
        world.method_8649(out);
        world.method_8396(null, new class_2338((int) Math.floor(cx), (int) Math.floor(cy), (int) Math.floor(cz)),
                class_3417.field_14627, class_3419.field_15248, 0.45f, 1.12f);
        return true;
    }

    /**
     * With n > 0 it returns the averaged sums. Otherwise it falls back to the first pool entity's
     * position, or to the origin when the pool is empty.
     */
    private static double[] weightedCenterOrFirst(List<class_1542> pool, double sx, double sy, double sz, int n) {
        // groundCraft calls this only after consuming at least one unit, so in practice this
        // branch is the one taken.
        if (n > 0) return new double[]{sx / n, sy / n, sz / n};
        if (!pool.isEmpty()) {
            class_1542 p = pool.get(0);
            return new double[]{p.method_23317(), p.method_23318(), p.method_23321()};
        }
        return new double[]{0.0, 0.0, 0.0};
    }

    // Killed by a player directly or by a player's projectile
    private static boolean isPlayerKill(class_1282 source) {
        // A null source counts as no player kill. The direct attacker from method_5529 is checked
        // first.
        if (source == null) return false;
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_3222) return true;
        // Otherwise the source entity from method_5526 is checked. If it is a class_1676, its
        // owner decides the result; any other source is not a player kill.
        class_1297 src = source.method_5526();
        if (src instanceof class_1676 proj) {
            class_1297 owner = proj.method_24921();
            return owner instanceof class_3222;
        }
        return false;
    }

    // Restore ally registration from the entity's command tags and stop it from targeting its owner
    private static void rebindAllyFromTags(class_3218 world, class_1309 e) {
        // Restores one entity's ally entry from its tags. Untagged entities, and entities without
        // a parseable owner tag, are left alone.
        Set<String> tags = e.method_5752();
        if (!tags.contains(TAG_ALLY)) return;
        UUID ownerId = null;
        // Only the first owner-prefixed tag is read. If it fails to parse, the loop still stops
        // there and ownerId stays null.
        for (String t : tags) {
            if (t.startsWith(TAG_OWNER_PREFIX)) {
                String uid = t.substring(TAG_OWNER_PREFIX.length());
                try { ownerId = UUID.fromString(uid); } catch (Throwable ignored) {}
                break;
            }
        }
        // Without an owner there is nothing to register, and the target cleanup below is skipped
        // too.
        if (ownerId == null) return;
        // By the truth table, !S && (F || !S) equals !S: any entity without TAG_STAY is treated as
        // following, with or without TAG_FOLLOW.
        boolean followTag = !tags.contains(TAG_STAY) && (tags.contains(TAG_FOLLOW) || !tags.contains(TAG_STAY));
        AlliesManager.AllyInfo info = AlliesManager.get(world, e.method_5667());
        // A new entry takes the owner from the tag. An existing entry only has its follow flag
        // refreshed; its recorded owner is not replaced.
        if (info == null) {
            AlliesManager.set(world, e.method_5667(), ownerId, followTag);
        } else {
            info.setFollow(followTag);
        }
        // If the mob is aimed at its owner, it drops the target, stops its current path, and loses
        // two brain memories and its anger target.
        if (e instanceof class_1308 mob) {
            class_1309 curTgt = mob.method_5968();
            if (curTgt != null && curTgt.method_5667().equals(ownerId)) {
                mob.method_5980(null);
                if (mob instanceof class_1314 pae) pae.method_5942().method_6340();
                // Brain and anger calls are wrapped and any failure is ignored, so a mob that
                // cannot take these calls still ends up with its target cleared.
                try {
                    class_4095<?> brain = mob.method_18868();
                    brain.method_18875(class_4140.field_22355);
                    brain.method_18875(class_4140.field_22333);
                } catch (Throwable ignored) {}
                if (mob instanceof class_5354 anger) {
                    try { anger.method_29513(null); } catch (Throwable ignored) {}
                }
            }
        }
    }

    /**
     * Called on join. It re-registers and calms every live ally within 64 blocks whose owner tag
     * names this player, then purges hostile state even when the mob is not targeting the owner.
     */
    private static void rebindAlliesNearPlayer(class_3222 p) {
        class_3218 world = p.method_51469();
        class_238 box = p.method_5829().method_1014(64.0);
        List<class_1309> list = world.method_8390(class_1309.class, box, e -> e.method_5805());
        // Built from method_5845 as in the recruit handler, so the exact tag string matches;
        // allies of other players are skipped.
        String ownerTag = TAG_OWNER_PREFIX + p.method_5845();
        for (class_1309 e : list) {
            Set<String> tags = e.method_5752();
            if (!tags.contains(TAG_ALLY) || !tags.contains(ownerTag)) continue;
            rebindAllyFromTags(world, e);
            // Extra target check after rebinding, keyed on the joining player's UUID rather than
            // the parsed tag.
            if (e instanceof class_1308 mob) {
                class_1309 tgt = mob.method_5968();
                if (tgt != null && tgt.method_5667().equals(p.method_5667())) {
                    mob.method_5980(null);
                    if (mob instanceof class_1314 pae) pae.method_5942().method_6340();
                    try {
                        class_4095<?> brain = mob.method_18868();
                        brain.method_18875(class_4140.field_22355);
                        brain.method_18875(class_4140.field_22333);
                    } catch (Throwable ignored) {}
                    if (mob instanceof class_5354 anger) {
                        try { anger.method_29513(null); } catch (Throwable ignored) {}
                    }
                }
                // Runs for every matching mob, not only ones aimed at the owner, so it always
                // clears the third memory and any anger, and stops navigation.
                purgeHostileState(mob, p.method_5667());
            }
        }
    }

    // Clear targets, hostile memories and anger so the mob stops fighting its owner
    private static void purgeHostileState(class_1308 mob, UUID ownerId) {
        // The target is cleared only when it is the owner. The three memories and the anger target
        // are cleared unconditionally, and a class_1314 mob always has its navigation stopped,
        // even if it was not aimed at the owner.
        if (mob == null) return;
        class_1309 tgt = mob.method_5968();
        // A target that is anyone other than the owner is kept, so an ally can keep fighting a
        // chosen victim.
        if (tgt != null && tgt.method_5667().equals(ownerId)) mob.method_5980(null);
        // Calls are wrapped and failures ignored so mobs whose brain rejects these memory types do
        // not stop the cleanup.
        try {
            class_4095<?> brain = mob.method_18868();
            brain.method_18875(class_4140.field_22355);
            brain.method_18875(class_4140.field_22333);
            brain.method_18875(class_4140.field_18451);
        } catch (Throwable ignored) {}
        if (mob instanceof class_5354 anger) {
            try { anger.method_29513(null); } catch (Throwable ignored) {}
        }
        // Stopping the path last keeps a mob from continuing toward a target that has just been
        // cleared.
        if (mob instanceof class_1314 pae) pae.method_5942().method_6340();
    }

    @Override
    public void onInitialize() {
        // Server receivers are registered before any item or callback exists, so client packets
        // are handled from the start.
        DarknessEffects.LOG.info("[Extinguished] Mod initialized.");
        ExtinguishedNetworking.registerServerReceivers();
        // Every item must be registered here once, with its matching id. An unregistered item
        // would not exist in the registry even though its static field is set.
        class_2378.method_10230(class_7923.field_41178, DEATH_MAP_ID, DEATH_MAP_ITEM);
        class_2378.method_10230(class_7923.field_41178, GLOWSTICK_ID, GLOWSTICK_ITEM);
        class_2378.method_10230(class_7923.field_41178, CALMING_INCENSE_ID, CALMING_INCENSE_ITEM);
        class_2378.method_10230(class_7923.field_41178, WARD_CHARM_ID, WARD_CHARM_ITEM);
        class_2378.method_10230(class_7923.field_41178, CLIPBOARD_ID, CLIPBOARD_ITEM);
        class_2378.method_10230(class_7923.field_41178, SIGNAL_WHISTLE_ID, SIGNAL_WHISTLE_ITEM);
        class_2378.method_10230(class_7923.field_41178, SPLINT_ID, SPLINT_ITEM);
        class_2378.method_10230(class_7923.field_41178, BANDAGE_ID, BANDAGE_ITEM);
        class_2378.method_10230(class_7923.field_41178, BABY_BOTTLE_ID, BABY_BOTTLE_ITEM);
        // The menu type is registered under "ally_inventory" and then handed to
        // AllyInventoryScreenHandler.type, which that class reads when it builds menus.
        class_2378.method_10230(class_7923.field_41187, class_2960.method_60655(MOD_ID, "ally_inventory"), ALLY_INVENTORY_SCREEN);
        // Must follow registration, so the handler class holds the registered instance.
        AllyInventoryScreenHandler.type = ALLY_INVENTORY_SCREEN;

        // Adds each item to one creative group, in this order. The list has to be kept in step
        // with the registrations above.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            entries.method_45421(DEATH_MAP_ITEM);
            entries.method_45421(GLOWSTICK_ITEM);
            entries.method_45421(CALMING_INCENSE_ITEM);
            entries.method_45421(WARD_CHARM_ITEM);
            entries.method_45421(CLIPBOARD_ITEM);
            entries.method_45421(SIGNAL_WHISTLE_ITEM);
            entries.method_45421(SPLINT_ITEM);
            entries.method_45421(BANDAGE_ITEM);
            entries.method_45421(BABY_BOTTLE_ITEM);
        });

        // Track last death time for the ground-crafting suppression window
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Records the death time on the world clock from method_8510. The ground-crafting
            // handler compares against this same clock, allowing a window of 200 ticks.
            if (entity instanceof class_3222 sp) {
                if (sp.method_37908() instanceof class_3218 sw) {
                    // Only the latest death is kept per player; nothing in this class removes the
                    // entry.
                    RECENT_DEATH_TICKS.put(sp.method_5667(), sw.method_8510());
                }
            }
        });

        // Spiders shrunk on load (cave spiders even more)
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Non-server worlds are ignored. The class_1549 subclass gets -0.90 and other spiders
            // -0.85.
            if (!(world instanceof class_3218)) return;
            if (entity instanceof class_1628 spider) {
                class_1324 inst = spider.method_5996(class_5134.field_47760);
                if (inst != null) {
                    // Removing before adding means each load replaces the modifier instead of
                    // stacking it.
                    inst.method_6200(SPIDER_SCALE_MOD_ID);
                    // The subclass check must come before the general value, since the subclass
                    // also matches class_1628.
                    double delta = (spider instanceof class_1549) ? -0.90 : -0.85; // shrink
                    class_1322 mod = new class_1322(SPIDER_SCALE_MOD_ID, delta, class_1322.class_1323.field_6331);
                    inst.method_26837(mod);
                }
            }
        });

        // Bats tiny on load
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Bats all get the same -0.50 modifier, with the same remove-then-add pattern.
            if (!(world instanceof class_3218)) return;
            if (entity instanceof class_1420 bat) {
                class_1324 inst = bat.method_5996(class_5134.field_47760);
                if (inst != null) {
                    inst.method_6200(BAT_SCALE_MOD_ID);
                    class_1322 mod = new class_1322(BAT_SCALE_MOD_ID, -0.50, class_1322.class_1323.field_6331);
                    inst.method_26837(mod);
                }
            }
        });

        // Adult animals shrunk per species
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // NaN means "no change". Only entities given a number in one of the branches receive a
            // modifier.
            if (!(world instanceof class_3218)) return;
            double scaleDelta = Double.NaN;
            if (entity instanceof class_1429 animal) {
                // Young animals get no modifier and return early. A later load as an adult applies
                // the modifier then.
                if (animal.method_6109()) return; // keep default for babies
                // Default mild shrink
                scaleDelta = -0.05;
                // The first matching instanceof wins. Any type not listed keeps the mild -0.05
                // default set just above.
                if (animal instanceof class_1428) scaleDelta = -0.30;
                else if (animal instanceof class_1463) scaleDelta = -0.20;
                else if (animal instanceof class_1451) scaleDelta = -0.10;
                else if (animal instanceof class_1493) scaleDelta = -0.05;
                else if (animal instanceof class_4019) scaleDelta = -0.15;
                else if (animal instanceof class_1472) scaleDelta = -0.05;
                else if (animal instanceof class_1452) scaleDelta = -0.05;
                else if (animal instanceof class_1430) scaleDelta = -0.05;
                else if (animal instanceof class_6053) scaleDelta = -0.10;
                else if (animal instanceof class_1440) scaleDelta = -0.10;
                else if (animal instanceof class_1456) scaleDelta = -0.10;
                else if (animal instanceof class_1481) scaleDelta = -0.15;
                else if (animal instanceof class_7102) scaleDelta = -0.15;
                else if (animal instanceof class_1453) scaleDelta = -0.20;
                else if (animal instanceof class_4466) scaleDelta = -0.30;
                else if (animal instanceof class_1498 ||
                         animal instanceof class_1495 ||
                         animal instanceof class_1500 ||
                         animal instanceof class_1501 ||
                         animal instanceof class_7689) {
                    scaleDelta = -0.10;
                }
                // A missing attribute instance or a NaN delta leaves the entity untouched.
                class_1324 inst = animal.method_5996(class_5134.field_47760);
                if (inst != null && !Double.isNaN(scaleDelta)) {
                    inst.method_6200(ANIMAL_SCALE_MOD_ID);
                    class_1322 mod = new class_1322(ANIMAL_SCALE_MOD_ID, scaleDelta, class_1322.class_1323.field_6331);
                    inst.method_26837(mod);
                }
                // Animals return here, so the non-animal checks below never override an animal's
                // value.
                return;
            }
            // Some non-animal mobs get a subtle shrink
            if (entity instanceof class_1433) scaleDelta = -0.15;
            else if (entity instanceof class_1477 || entity instanceof class_5776) scaleDelta = -0.10;
            else if (entity instanceof class_1431 || entity instanceof class_1462 || entity instanceof class_1454 || entity instanceof class_1474) scaleDelta = -0.10;
            // Only the three listed groups get a value. Every other entity falls through
            // untouched.
            if (!Double.isNaN(scaleDelta)) {
                class_1324 inst2 = ((class_1309) entity).method_5996(class_5134.field_47760);
                if (inst2 != null) {
                    inst2.method_6200(ANIMAL_SCALE_MOD_ID);
                    class_1322 mod = new class_1322(ANIMAL_SCALE_MOD_ID, scaleDelta, class_1322.class_1323.field_6331);
                    inst2.method_26837(mod);
                }
            }
        });

        // Freshly spawned adult zombies rarely become giants (1/1000 on load)
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Only adult, non-ally mobs of this type whose age counter (field_6012) is still at
            // most 5 ticks are eligible. Those pass with a 1 in 1000 roll, so entities loaded
            // again from disk, which are usually older, are skipped.
            if (!(world instanceof class_3218 sw)) return;
            if (entity instanceof class_1642 zombie) {
                if (zombie.method_5752().contains(TAG_ALLY)) return;
                if (zombie.method_6109()) return;
                // Counter over 5 means the entity was not just created, so it is left as it is.
                if (zombie.field_6012 > 5) return;
                if (sw.method_8409().method_43048(1000) != 0) return;
                // If method_5883 returns null the original is kept. Otherwise the replacement
                // takes its position and rotation before it is spawned.
                class_1570 giant = class_1299.field_6095.method_5883(sw);
                if (giant == null) return;
                giant.method_5808(zombie.method_23317(), zombie.method_23318(), zombie.method_23321(), zombie.method_36454(), zombie.method_36455());
                sw.method_8649(giant);
                // The original is discarded only after the replacement is in the world.
                zombie.method_31472();
            }
        });

        // Ground crafting: items thrown by a player combine with nearby items (suppressed right after that player's death)
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Runs when an item entity appears. It filters cheaply before scanning, so most drops
            // cost only a few checks.
            if (!(world instanceof class_3218 sw)) return;
            if (!(entity instanceof class_1542 ie)) return;
            class_1799 st = ie.method_6983();
            if (st.method_7960()) return;
            // This list must match the ingredient predicates of the three recipes; an ingredient
            // left out here never starts a craft.
            boolean relevant = st.method_31574(class_1802.field_8600)
                || st.method_31574(class_1802.field_8276)
                || st.method_31573(class_3489.field_15544)
                || st.method_31574(class_1802.field_8407)
                || st.method_31573(class_3489.field_15537)
                || st.method_31573(class_3489.field_15539);
            if (!relevant) return;
            // Only items thrown by a player
            class_1297 owner = ie.method_24921();
            // The thrower comes from method_24921. Items with no owner, or an owner that is not a
            // server player, are ignored.
            if (!(owner instanceof class_3222 player)) return;
            long now = sw.method_8510();
            Long diedAt = RECENT_DEATH_TICKS.get(player.method_5667());
            // Example: death at time 5000 and the item appears at 5150; 150 <= 200, so nothing
            // crafts. At 5201 it would.
            if (diedAt != null && (now - diedAt) <= 200) return; // suppress for 200 ticks after death
            // Scan nearby for materials for simple recipes
            List<class_1542> pool = sw.method_8390(class_1542.class, ie.method_5829().method_1014(1.8), e -> e.method_5805() && !e.method_6983().method_7960());
            // Splints: 2 sticks + 1 string
            if (groundCraft(sw, pool, s -> s.method_31574(class_1802.field_8600), 2, s -> s.method_31574(class_1802.field_8276), 1,
                    new class_1799(SPLINT_ITEM, 2))) return;
            // Bandages: wool + string
            if (groundCraft(sw, pool, s -> s.method_31573(class_3489.field_15544), 1, s -> s.method_31574(class_1802.field_8276), 1,
                    new class_1799(BANDAGE_ITEM, 4))) return;
            // Clipboard: paper + one item from either of two tags
            groundCraft(sw, pool, s -> s.method_31574(class_1802.field_8407), 1, s -> s.method_31573(class_3489.field_15537) || s.method_31573(class_3489.field_15539), 1,
                    new class_1799(CLIPBOARD_ITEM, 1));
        });

        
        // Dev /deathmap command
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Gives one Death Map to the calling player. A source that is not a player gets result
            // 0 and no message. This command has no permission check.
            dispatcher.register(class_2170.method_9247("deathmap").executes(ctx -> {
                class_2168 src = ctx.getSource();
                class_3222 player = src.method_44023();
                // method_44023 yields null for non-player sources, which is what this branch
                // tests.
                if (player != null) {
                    player.method_7270(new class_1799(DEATH_MAP_ITEM));
                    src.method_9226(() -> class_2561.method_43470("Gave Death Map"), false);
                    return 1;
                }
                return 0;
            }));

            // Dev toggles
            dispatcher.register(class_2170.method_9247("extdev")
                    .then(class_2170.method_9247("on").executes(ctx -> { if (!ctx.getSource().method_9259(2)) { ctx.getSource().method_9213(class_2561.method_43470("You must be an operator to use this command.")); return 0; } setDevMode(true); ctx.getSource().method_9226(() -> class_2561.method_43470("Extinguished dev mode: ON"), true); return 1; }))
                    .then(class_2170.method_9247("off").executes(ctx -> { if (!ctx.getSource().method_9259(2)) { ctx.getSource().method_9213(class_2561.method_43470("You must be an operator to use this command.")); return 0; } setDevMode(false); ctx.getSource().method_9226(() -> class_2561.method_43470("Extinguished dev mode: OFF"), true); return 1; }))
                    .executes(ctx -> { ctx.getSource().method_9226(() -> class_2561.method_43470("Extinguished dev mode is currently " + (isDevMode() ? "ON" : "OFF")), false); return 1; })
            );

            // Player toggle for this server's gameplay effects
            dispatcher.register(class_2170.method_9247("extprefs")
                    .then(class_2170.method_9247("off").executes(ctx -> {
                        // Opt-out is per player. It updates the cached flag and the objective
                        // through setPlayerLogicDisabled, so it lasts across reconnects.
                        class_2168 src = ctx.getSource();
                        class_3222 p = src.method_44023();
                        if (p == null) return 0;
                        setPlayerLogicDisabled(p, true);
                        DarknessEffects.message(p, "§e[extinguished] §eYour gameplay effects are now DISABLED on this server.");
                        return 1;
                    }))
                    .then(class_2170.method_9247("on").executes(ctx -> {
                        class_2168 src = ctx.getSource();
                        class_3222 p = src.method_44023();
                        if (p == null) return 0;
                        setPlayerLogicDisabled(p, false);
                        DarknessEffects.message(p, "§a[extinguished] §eYour gameplay effects are now ENABLED on this server.");
                        return 1;
                    }))
                    .executes(ctx -> {
                        class_2168 src = ctx.getSource();
                        class_3222 p = src.method_44023();
                        if (p == null) return 0;
                        boolean dis = isPlayerLogicDisabled(p);
                        src.method_9226(() -> class_2561.method_43470("Extinguished: your gameplay effects are " + (dis ? "DISABLED" : "ENABLED")), false);
                        return 1;
                    })
            );

            // Admin commands (ops only)
            dispatcher.register(class_2170.method_9247("extadmin")
                    .then(class_2170.method_9247("grace")
                            .then(class_2170.method_9244("days", IntegerArgumentType.integer(0, 30))
                                    .executes(ctx -> {
                                        // Admin subcommands check permission level 2 with
                                        // method_9259 inside the executor. The argument type
                                        // already limits days to 0..30.
                                        class_2168 src = ctx.getSource();
                                        if (!src.method_9259(2)) { src.method_9213(class_2561.method_43470("You must be an operator to use this command.")); return 0; }
                                        // The new value is read by every world's next tick through
                                        // worldInGrace.
                                        int days = IntegerArgumentType.getInteger(ctx, "days");
                                        // It is stored only in the static field; nothing here
                                        // writes it to disk.
                                        GRACE_DAYS = days;
                                        // All worlds follow same server grace setting
                                        src.method_9226(() -> class_2561.method_43470("Extinguished: grace period set to " + days + " day(s)."), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("status")
                            .executes(ctx -> {
                                class_2168 src = ctx.getSource();
                                if (!src.method_9259(2)) { src.method_9213(class_2561.method_43470("You must be an operator to use this command.")); return 0; }
                                src.method_9226(() -> class_2561.method_43470("Extinguished admin status: graceDays=" + GRACE_DAYS), false);
                                return 1;
                            }))
            );

            // Army command: armygather <count> <type> [all]
            dispatcher.register(class_2170.method_9247("armygather")
                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 1024))
                    .then(class_2170.method_9244("type", StringArgumentType.string())
                        .then(class_2170.method_9247("all").executes(ctx -> {
                            // The "all" form gives the job to every ally the player owns in every
                            // world and reports how many took it. The type is lowercased before
                            // use.
                            class_2168 src = ctx.getSource();
                            class_3222 p = src.method_44023();
                            if (p == null) return 0;
                            int count = IntegerArgumentType.getInteger(ctx, "count");
                            String type = StringArgumentType.getString(ctx, "type").toLowerCase();
                            int assigned = assignGatherToAll(p, count, type);
                            src.method_9226(() -> class_2561.method_43470("Assigned gather job to " + assigned + " ally(ies)."), false);
                            return assigned > 0 ? 1 : 0;
                        }))
                        .executes(ctx -> {
                            // The plain form picks only the nearest owned ally that is live,
                            // loaded and within 24 blocks in the caller's world.
                            class_2168 src = ctx.getSource();
                            class_3222 p = src.method_44023();
                            if (p == null) return 0;
                            int count = IntegerArgumentType.getInteger(ctx, "count");
                            String type = StringArgumentType.getString(ctx, "type").toLowerCase();
                            int assigned = assignGatherToOneNearest(p, count, type);
                            if (assigned > 0) src.method_9226(() -> class_2561.method_43470("Assigned gather job to nearest ally."), false);
                            else src.method_9226(() -> class_2561.method_43470("No nearby ally found."), false);
                            return assigned > 0 ? 1 : 0;
                        })
                    )
                )
            );
        });


        // Blood marks can't be broken; the dark taunts block breaking
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> {
            // Returning false cancels the break and true lets it go ahead. Non-server worlds and
            // non-player breakers always pass.
            if (!(level instanceof class_3218 sw) || !(player instanceof class_3222 sp)) return true;
            // Blood is checked only for blocks of this one type, and only where
            // DarknessEffects.isBloodAt confirms a mark.
            if (state.method_27852(class_2246.field_10091)) {
                if (DarknessEffects.isBloodAt(sw, pos)) {
                    DarknessEffects.message(sp, "§6[Extinguished] §eThe blood won't come off...");
                    return false; // cancel break
                }
            }
            // In the dark the 1 in 8 roll only sends a message; the break still goes ahead through
            // the return below.
            if (DarknessEffects.isInDark(sw, sp)) {
                if (sw.method_8409().method_43048(8) == 0) {
                    DarknessEffects.message(sp, "§6[Extinguished] §eThe ground resists your efforts to break it!");
                }
            }
            return true;
        });
        
        // Breaking blocks in the dark costs extra tool durability
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // Runs after a break has succeeded, so cancelled breaks never cost extra durability.
            if (!(level instanceof class_3218 sw) || !(player instanceof class_3222 sp)) return;
            if (DarknessEffects.isInDark(sw, sp)) {
                DarknessEffects.extraToolDamage(sp, 5); // drop tool durability by 5
            }
        });

        // Challenge: Beds explode if used in dark
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // The client side passes at once. The casts below assume the server-side world and
            // player.
            if (world.field_9236) return class_1269.field_5811;
            class_2338 pos = hit.method_17777();
            class_2248 block = world.method_8320(pos).method_26204();
            // Only bed blocks are affected; all other blocks fall through to the pass-through
            // value.
            if (block instanceof class_2244) {
                // Delegate to centralized explosion logic
                class_3218 sw = (class_3218) world;
                class_3222 sp = (class_3222) player;
                // Outside the dark the bed is used normally. In the dark it explodes with power
                // 4.0 and the handler returns field_5814 instead of the pass-through field_5811.
                if (DarknessEffects.isInDark(sw, sp)) {
                    DarknessEffects.explode(sw, pos, 4.0f);
                    DarknessEffects.message(sp, "§c[Extinguished] §eBeds explode in the dark!");
                    return class_1269.field_5814;
                }
            }
            return class_1269.field_5811;
        });

        // Using this item on a living entity drains 2 health from it and grants the player a permanent bonus heart
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Main hand only, and the target must be living. Any other held item falls through to
            // the later UseEntityCallback handlers.
            if (!(world instanceof class_3218 sw)) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(entity instanceof class_1309 living)) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            // The item is compared by identity with field_8868.
            if (stack.method_7960() || stack.method_7909() != class_1802.field_8868) return class_1269.field_5811;
            {
                if (player instanceof class_3222 spp) {
                    // Add 1 bonus heart (+2.0 max health), heal instantly by 2
                    int cur = readScoreInt(sw.method_8503(), spp, OBJ_BONUS_HEARTS);
                    // Example: score 3 becomes 4, which applyBonusHearts turns into a +8.0
                    // modifier. The player then heals 2, up to the new maximum.
                    int next = cur + 1;
                    writeScoreInt(sw.method_8503(), spp, OBJ_BONUS_HEARTS, next);
                    applyBonusHearts(spp, next);
                    // Healing is capped at the raised maximum, so at full health the player only
                    // gains the extra room.
                    spp.method_6033(Math.min(spp.method_6063(), spp.method_6032() + 2.0f));
                    // The target loses 2 health
                    float h = living.method_6032();
                    // The target loses 2 health, floored at 0 so it never goes negative.
                    living.method_6033(Math.max(0.0f, h - 2.0f));
                    sw.method_14199(class_2398.field_11201, living.method_23317(), living.method_23318() + living.method_17682() * 0.7, living.method_23321(), 3, 0.5, 0.4, 0.5, 0.01);
                    sw.method_8396(null, living.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.25f, 0.9f);
                    // The item takes 1 durability
                    stack.method_7970(1, spp, class_1304.field_6173);
                    return class_1269.field_5812;
                }
            }
            return class_1269.field_5811;
        });

        // Clipboard used in the air opens the army menu
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Every early exit passes the held stack back unchanged, so other handlers and vanilla
            // behaviour still run.
            if (!(world instanceof class_3218 sw)) return class_1271.method_22430(player.method_5998(hand));
            if (hand != class_1268.field_5808) return class_1271.method_22430(player.method_5998(hand));
            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960() || stack.method_7909() != CLIPBOARD_ITEM) return class_1271.method_22430(player.method_5998(hand));

            // Open clipboard on use (when not targeting a block)
            try {
                // Ray-casts 4.5 blocks. Any hit that is not of type field_1333 passes, so using
                // the clipboard on a block behaves normally.
                class_239 hr = player.method_5745(4.5D, 0.0F, false);
                // A failing ray-cast is ignored and treated like a miss, so the menu still opens.
                if (hr != null && hr.method_17783() != class_239.class_240.field_1333) {
                    // let normal item/block interaction occur
                    return class_1271.method_22430(player.method_5998(hand));
                }
            } catch (Throwable ignored) {}
            // The menu open request goes only to server players. The stack is returned as
            // method_22427, unlike the pass results above.
            if (player instanceof class_3222 spp) ExtinguishedNetworking.sendOpenArmyMenu(spp);
            // Only this path returns method_22427; every other exit in this handler returns
            // method_22430.
            return class_1271.method_22427(player.method_5998(hand));
        });

        

        // The method reference binds to this instance, so its tick counters are the only ones that
        // advance.
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);

        // Handle player death: reset injuries and clear effects
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Several AFTER_DEATH handlers are registered; this one handles players only and
            // clears their state.
            if (!(entity instanceof class_3222 p)) return;
            MinecraftServer srv = p.method_5682();
            if (srv == null) return;
            // Reset injuries and timers; the killing blow is not a new injury
            resetPlayerInjuries(srv, p);
            // Removing the health baseline stops the respawned health from being compared with the
            // health at death, which would look like a huge drop or gain.
            LAST_HEALTH.remove(p.method_5667());
            // Stop bleeding
            BLEED_TICKS.put(p.method_5667(), 0);
            // Bleeding is zeroed in the map, the objective and the client HUD, so a relog cannot
            // bring it back.
            writeScoreInt(srv, p, OBJ_BLEED, 0);
            ExtinguishedNetworking.sendBleedTo(p, 0);
            // Clear any food shifts/effects
            clearFoodShift(p);
            // All three size effects are cleared so the respawned player is at normal scale.
            clearPoisonGrowth(p);
            clearBabyGrowth(p);
            // Clear stored level buffs on death (respawn starts fresh)
            LEVEL_BUFFS.remove(p.method_5667());
            // Both level-buff maps are dropped. The next tick creates them lazily again with the
            // current level, so no buffs are re-granted for levels already held.
            LEVEL_BUFF_LAST_LEVEL.remove(p.method_5667());
            // Remove any leftover buff effects now
            for (class_6880<class_1291> effEntry : LEVEL_BUFF_POOL) {
                // Only effects from the pool that are currently present are removed.
                if (p.method_6059(effEntry)) p.method_6016(effEntry);
            }
        });

        // On respawn after death: recall allies and clear bleeding
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Only respawns after a death continue, which is when the alive flag is false.
            if (alive) return;
            if (newPlayer == null) return;
            // Recall allies to respawned player
            recallAlliesTo(newPlayer);
            // The death handler cleared bleeding for the old player entity; this repeats it for
            // the new entity and resends 0 to its client.
            BLEED_TICKS.put(newPlayer.method_5667(), 0);
            writeScoreInt(newPlayer.method_5682(), newPlayer, OBJ_BLEED, 0);
            ExtinguishedNetworking.sendBleedTo(newPlayer, 0);
        });

        // Non-ally mob killed by a player or an owned ally: ally kills give army XP, and 1 in 75 drops a Ward Charm
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Non-player, non-ally deaths. Player kills skip straight to the drop roll, and kills
            // by other means must come from a tagged ally to continue.
            if (!(entity.method_37908() instanceof class_3218 sw)) return;
            if (entity instanceof class_3222) return; // players handled elsewhere
            if (entity.method_5752().contains(TAG_ALLY)) return;
            // For non-player kills, the attacker must be a living entity carrying TAG_ALLY, or the
            // handler stops.
            if (!isPlayerKill(source)) {
                // Killed by an ally: advance the owner's kill xp
                class_1297 attacker = source.method_5529();
                // Attackers that are not class_1309 end the handler with no XP and no drop.
                if (!(attacker instanceof class_1309 livingAtt)) return;
                boolean alliedKill = livingAtt.method_5752().contains(TAG_ALLY);
                if (!alliedKill) return;
                // find owner by tag
                UUID ownerId = null;
                // The owner is parsed from the first owner-prefixed tag. A malformed value leaves
                // ownerId null and skips XP.
                for (String tag : livingAtt.method_5752()) {
                    if (tag.startsWith(TAG_OWNER_PREFIX)) {
                        try { ownerId = UUID.fromString(tag.substring(TAG_OWNER_PREFIX.length())); } catch (Throwable ignored) {}
                        break;
                    }
                }
                // XP is keyed by the ally's entity type id string, one point per kill, through
                // ArmyUpgrades.
                if (ownerId != null) {
                    // The type id comes from the ally, not the victim, so XP builds up per ally
                    // species.
                    String typeId = class_7923.field_41177.method_10221(livingAtt.method_5864()).toString();
                    ArmyUpgrades.addKillXp(ownerId, typeId, 1);
                }
                // Checks the tag prefix again, without parsing. An ally whose tag has the prefix
                // but a bad UUID still qualifies for the drop.
                boolean hasOwner = false;
                for (String tag : livingAtt.method_5752()) {
                    if (tag.startsWith(TAG_OWNER_PREFIX)) { hasOwner = true; break; }
                }
                // Without any owner tag there is no drop. When an owner tag exists the 1 in 75
                // roll below follows.
                if (!hasOwner) return;
            }
            // Ward charm drop: 1 in 75
            if (sw.method_8409().method_43048(75) != 0) return;
            // The charm spawns 0.5 above the dead entity's position.
            class_1542 drop = new class_1542(sw, entity.method_23317(), entity.method_23318() + 0.5, entity.method_23321(), new class_1799(WARD_CHARM_ITEM));
            sw.method_8649(drop);
        });

        // Ally death: give one Ward Charm and drop any items they held
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Tagged allies killed by a player or by another tagged ally always drop one charm.
            // Other causes of death drop nothing here.
            if (!(entity.method_37908() instanceof class_3218 sw)) return;
            if (entity instanceof class_3222) return; // player handled elsewhere
            if (!entity.method_5752().contains(TAG_ALLY)) return;
            // An ally death from anything other than a player kill needs a living ally attacker to
            // continue.
            if (!isPlayerKill(source)) {
                class_1297 attacker = source.method_5529();
                if (!(attacker instanceof class_1309 livingAtt && livingAtt.method_5752().contains(TAG_ALLY))) {
                    return;
                }
            }
            // Always one straightforward Ward Charm drop
            class_1542 drop = new class_1542(sw, entity.method_23317(), entity.method_23318() + 0.5, entity.method_23321(), new class_1799(WARD_CHARM_ITEM));
            // The charm is spawned before the carried items are handled, so it drops even when
            // there is no inventory record.
            sw.method_8649(drop);

            // Drop any items the ally was carrying/held from its inventory storage
            AllyInventoryState state = AllyInventoryState.get(sw.method_8503());
            // Each non-empty stored stack is dropped as a method_7972 result, 0.6 above the body,
            // and the stored record is then removed, so the items drop only once.
            class_2371<class_1799> list = state.get(entity.method_5667());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    class_1799 st = list.get(i);
                    if (st != null && !st.method_7960()) {
                        class_1542 it = new class_1542(sw, entity.method_23317(), entity.method_23318() + 0.6, entity.method_23321(), st.method_7972());
                        sw.method_8649(it);
                    }
                }
                // Removal happens only when a record existed.
                state.remove(entity.method_5667());
            }
        });

        // Rebind allies lazily on chunk load
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            // Any failure while scanning a chunk is ignored, so one bad entity cannot break chunk
            // loading.
            try {
                // End coordinates add 1 so the box reaches the far edge of the chunk's last block
                // column.
                int sx = chunk.method_12004().method_8326(); int sz = chunk.method_12004().method_8328(); int ex = chunk.method_12004().method_8327() + 1; int ez = chunk.method_12004().method_8329() + 1;
                // The box spans the chunk's full height, from method_31607 to method_31600.
                class_238 box = new class_238(sx, world.method_31607(), sz, ex, world.method_31600(), ez);
                List<class_1309> list = world.method_8390(class_1309.class, box, e -> e.method_5805());
                for (class_1309 e : list) {
                    rebindAllyFromTags(world, e);
                }
            } catch (Throwable ignored) {}
        });

        // ---------- ALLY INTEGRATION ----------
        // Ward Charm: recruit, heal or inspect allies; Clipboard: interact to manage
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Ward Charm use on a living entity, main hand only. Owned allies give owner-only
            // actions, and unowned entities are recruited to whoever uses the charm first.
            if (!(world instanceof class_3218 sw)) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(entity instanceof class_1309 living)) return class_1269.field_5811;

            class_1799 stack = player.method_5998(hand);
            // Any other held item passes, so the clipboard handler below can still run.
            if (stack.method_7960() || stack.method_7909() != WARD_CHARM_ITEM) return class_1269.field_5811;

            // The register is checked per world, so an entity registered in another world's
            // manager counts as unowned here.
            AlliesManager.AllyInfo info = AlliesManager.get(sw, entity.method_5667());
            if (info == null) {
                // First-come-first-served
                if (entity instanceof class_3222) return class_1269.field_5811; // Players can't be converted to allies
                
                // The entry is created with follow on before the tags are written.
                AlliesManager.set(sw, entity.method_5667(), player.method_5667(), true); // follow by default
                // Remove any previously bound owner tags to prevent multi-owner state
                for (String tag : new ArrayList<>(entity.method_5752())) {
                    // The tag set is copied first, so tags can be removed while looping over it.
                    if (tag.startsWith(TAG_OWNER_PREFIX)) entity.method_5738(tag);
                }
                // The tags mirror the register entry, so chunk load, join and the periodic scan
                // can rebuild it later.
                entity.method_5780(TAG_ALLY);
                entity.method_5780(TAG_OWNER_PREFIX + player.method_5845());
                // TAG_STAY is removed before TAG_FOLLOW is added, so a newly recruited ally always
                // follows.
                entity.method_5738(TAG_STAY); entity.method_5780(TAG_FOLLOW);
                // One charm is used unless method_7337 is true for the player.
                if (!player.method_7337()) {
                    stack.method_7934(1);
                }
                if (player instanceof class_3222 spc) {
                    DarknessEffects.message(spc, "§a[extinguished] §eIt will follow and protect you.");
                }
                world.method_8396(null, entity.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.4f, 0.8f);
                return class_1269.field_5812;
            } else {
                // Already bound: ownership + healing + health readout
                if (!player.method_5667().equals(info.owner())) {
                    // A charm used on someone else's ally only shows a message. It still returns
                    // success so nothing else runs.
                    if (player instanceof class_3222 sps) {
                        DarknessEffects.message(sps, "§6[extinguished] §eIt's loyal to someone else.");
                    }
                    return class_1269.field_5812;
                }
                // Sneaking while using the charm heals; a plain use shows the ally's health
                // instead.
                if (player.method_5715()) {
                    // shift + charm to HEAL the ally instead of replacing bind
                    float before = living.method_6032();
                    // Heals at most 8. Example: 15 of 20 heals by 5, and 18 of 20 heals by 2.
                    float max = living.method_6063();
                    if (before < max) {
                        // The amount is capped at the missing health, so healing never passes the
                        // maximum.
                        float heal = Math.min(8.0f, max - before);
                        living.method_6033(before + heal);
                        if (!player.method_7337()) stack.method_7934(1);
                        sw.method_14199(class_2398.field_11201, entity.method_23317(), entity.method_23318() + entity.method_17682() * 0.7, entity.method_23321(), 6, 0.5, 0.4, 0.5, 0.01);
                        if (player instanceof class_3222 sp2) DarknessEffects.message(sp2, "§a[extinguished] §eHealed your ally.");
                        return class_1269.field_5812;
                    } else {
                        if (player instanceof class_3222 sp3) DarknessEffects.message(sp3, "§e[extinguished] §eAlready at full health.");
                        return class_1269.field_5812;
                    }
                } else {
                    if (player instanceof class_3222 spd) {
                        DarknessEffects.message(spd, String.format("§e[extinguished] Ally health: §a%.1f§7/§a%.1f", living.method_6032(), living.method_6063()));
                    }
                    return class_1269.field_5812;
                }
            }
        });

        // Clipboard on a living entity: unowned or foreign entities get a message only. The owner
        // gets the ally menu with the entity's UUID and current follow flag.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!(world instanceof class_3218 sw)) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(entity instanceof class_1309 living)) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            if (stack.method_7960() || stack.method_7909() != CLIPBOARD_ITEM) return class_1269.field_5811;
            // Every outcome returns success, so the clipboard never falls through to vanilla
            // entity interaction.
            AlliesManager.AllyInfo info = AlliesManager.get(sw, entity.method_5667());
            if (info == null) {
                if (player instanceof class_3222 sp0) {
                    DarknessEffects.message(sp0, "§e[extinguished] §eNot allied. Use a Ward Charm to claim it.");
                }
                return class_1269.field_5812;
            }
            if (!player.method_5667().equals(info.owner())) {
                if (player instanceof class_3222 sps) {
                    DarknessEffects.message(sps, "§6[extinguished] §eIt's loyal to someone else.");
                }
                return class_1269.field_5812;
            }
            if (player instanceof class_3222 spo) {
                // The follow flag is sent so the menu opens showing the ally's current mode.
                ExtinguishedNetworking.sendOpenAllyMenu(spo, entity.method_5667(), info.follow());
            }
            return class_1269.field_5812;
        });

        // Mark ally attack targets: the attacking player's allies engage the victim
        AttackEntityCallback.EVENT.register((player, world, hand, target, hit) -> {
            // Marks the victim and points the player's loaded, live allies in this world at it.
            // The attack itself is never cancelled, since every path returns the pass-through
            // value.
            if (!(world instanceof class_3218 sw)) return class_1269.field_5811;
            if (!(target instanceof class_1309 victim)) return class_1269.field_5811;
            // Hitting one of the tagged allies marks nothing.
            if (target.method_5752().contains(TAG_ALLY)) return class_1269.field_5811;

            // Track player's current target for 10s; only this player's allies will engage
            PLAYER_TARGET_TTL.put(victim.method_5667(), 200);
            // The mark above is made even when no allies exist, so the charm drop for non-player
            // kills still works.
            Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(sw);
            if (map.isEmpty()) return class_1269.field_5811;
            for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
                AlliesManager.AllyInfo info = e.getValue();
                // Only the attacking player's allies respond, going by the owner stored in each
                // AlliesManager entry.
                if (!player.method_5667().equals(info.owner())) continue;
                class_1297 ent = sw.method_14190(e.getKey());
                if (!(ent instanceof class_1308 mob)) continue;
                // Dead or unloaded allies are skipped, and so is the victim itself.
                if (!ent.method_5805() || mob == victim) continue;
                // The attack target is also stored in the entry so the tick loop's manual attack
                // logic takes over.
                mob.method_5980(victim);
                info.setAttackTarget(victim.method_5667());
                // Six ticks of cooldown before the first hit. The tick loop sets 12 after each
                // hit.
                info.setHitCooldown(6);
                // Pathing mobs also start moving toward the victim at speed 1.2.
                if (mob instanceof class_1314 p) p.method_5942().method_6335(victim, 1.2);
            }
            return class_1269.field_5811;
        });

        // When a player-marked target dies to a non-player killer, 1 in 30 chance to drop a Ward Charm at the killer
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // For marked entities: a living, non-player killer has a 1 in 30 chance of dropping a
            // Ward Charm at its own position.
            if (!(entity.method_37908() instanceof class_3218 sw)) return;
            if (entity instanceof class_3222) return;
            // Unmarked deaths are ignored, and an expired mark removed by the tick counts as
            // unmarked.
            if (!PLAYER_TARGET_TTL.containsKey(entity.method_5667())) return;
            // When the killer is not a living entity there is no drop, but the mark is still
            // cleared below.
            class_1297 atk = source.method_5529();
            if (atk instanceof class_1309 living) {
                // chance check
                if (!(atk instanceof class_3222)) {
                    // The drop appears at the killer, 0.5 above, not at the victim.
                    if (sw.method_8409().method_43048(30) == 0) {
                        class_1542 drop = new class_1542(sw, living.method_23317(), living.method_23318() + 0.5, living.method_23321(), new class_1799(WARD_CHARM_ITEM));
                        sw.method_8649(drop);
                    }
                }
            }
            // Also clear TTL entry
            PLAYER_TARGET_TTL.remove(entity.method_5667());
        });

        // Create scoreboard objectives on server start
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Each objective is created by running a command as the server's command source. Names
            // must match the OBJ_* constants and the literal ext_heal_* and ext_trauma_* strings,
            // or reads fall back to 0.
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_deaths deathCount \"Deaths\"");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives setdisplay list ext_deaths");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_head dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_armL dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_armR dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_legL dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_legR dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_heal_head dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_heal_armL dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_heal_armR dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_heal_legL dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_heal_legR dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_trauma_head dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_trauma_armL dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_trauma_armR dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_trauma_legL dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_trauma_legR dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_bleed dummy");
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_bonus_hearts dummy");
            // The opt-out objective is created last; its value is read on each join.
            server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard objectives add ext_disable_logic dummy");
        });
        // Join/Disconnect: load and save injuries (via scoreboard)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Join fills every per-player map from the scoreboard and pushes the values to the
            // client HUD. This must happen before the first tick uses the maps.
            class_3222 p = handler.method_32311();
            if (p == null) return;
            // Levels are clamped to 0..2 by readScore, so an edited score cannot exceed level 2.
            byte[] cur = loadInjuries(server, p);
            INJURIES.put(p.method_5667(), cur);
            ExtinguishedNetworking.sendInjuriesTo(p, cur[0], cur[1], cur[2], cur[3], cur[4]);
            // Load healing timers to show progress
            int[] timers = loadHealing(server, p);
            // Stored timers carry on from where they stopped at the last save.
            HEAL_TICKS.put(p.method_5667(), timers);
            ExtinguishedNetworking.sendHealingTo(p, timers);
            // Load trauma
            int[] trauma = loadTrauma(server, p);
            TRAUMA.put(p.method_5667(), trauma);
            // Load bleeding state
            int bleed = readScoreInt(server, p, OBJ_BLEED);
            BLEED_TICKS.put(p.method_5667(), bleed);
            ExtinguishedNetworking.sendBleedTo(p, bleed);
            // Reset cached health cap; the injury cap is applied on the next tick
            LAST_HEALTH_CAP.put(p.method_5667(), CAP_BASE_HEALTH);
            // Any positive stored score means disabled.
            DISABLE_LOGIC.put(p.method_5667(), readScoreInt(server, p, OBJ_DISABLE_LOGIC) > 0);

            // Rebind errors are ignored so they cannot break joining.
            try { rebindAlliesNearPlayer(p); } catch (Throwable ignored) {}
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Disconnect writes timers, trauma and bleeding to the scoreboard, then drops every
            // per-player map entry and size effect. Injury levels are already written whenever
            // they change.
            class_3222 p = handler.method_32311();
            if (p == null) return;
            // Save healing timers
            int[] timers = HEAL_TICKS.getOrDefault(p.method_5667(), new int[5]);
            saveHealing(server, p, timers);
            // Save trauma
            int[] trauma = TRAUMA.getOrDefault(p.method_5667(), new int[5]);
            saveTrauma(server, p, trauma);
            // Save bleeding
            writeScoreInt(server, p, OBJ_BLEED, Math.max(0, BLEED_TICKS.getOrDefault(p.method_5667(), 0)));
            // Removal must come after the saves above, which read these maps.
            INJURIES.remove(p.method_5667());
            HEAL_TICKS.remove(p.method_5667());
            INJURY_COOLDOWN.remove(p.method_5667());
            TRAUMA.remove(p.method_5667());
            LAST_HEALTH.remove(p.method_5667());
            LAST_DMG_TICK.remove(p.method_5667());
            LAST_HEALTH_CAP.remove(p.method_5667());
            BLEED_TICKS.remove(p.method_5667());
            DISABLE_LOGIC.remove(p.method_5667());
            // Size modifiers are removed on disconnect, so a shift does not survive a relog.
            clearFoodShift(p);
            clearPoisonGrowth(p);
            clearBabyGrowth(p);
        });
    }

    /**
     * Teleports every live, loaded ally the player owns, in any world, to fixed offsets around the
     * player, then always sends the recalled message, even with no allies.
     */
    public static void recallAlliesTo(class_3222 player) {
        if (player == null) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        class_3218 targetWorld = player.method_51469();
        UUID ownerId = player.method_5667();
        class_2338 base = player.method_24515();
        // Twelve offsets at distance 1 and 2. The index wraps with %, so the 13th ally reuses the
        // first spot.
        class_2338[] offsets = new class_2338[]{
                new class_2338(1,0,0),
                new class_2338(-1,0,0),
                new class_2338(0,0,1),
                new class_2338(0,0,-1),
                new class_2338(2,0,0),
                new class_2338(-2,0,0),
                new class_2338(0,0,2),
                new class_2338(0,0,-2),
                new class_2338(2,0,2),
                new class_2338(-2,0,2),
                new class_2338(2,0,-2),
                new class_2338(-2,0,-2)
        };
        // A single counter across all worlds, so allies from different dimensions still take
        // different spots.
        int offIdx = 0;
        // Every loaded world is searched because allies may be in another dimension.
        for (class_3218 world : server.method_3738()) {
            Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(world);
            if (map.isEmpty()) continue;
            for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
                AlliesManager.AllyInfo info = e.getValue();
                // Ownership comes from the register entry, not from tags.
                if (!ownerId.equals(info.owner())) continue;
                class_1297 ent = world.method_14190(e.getKey());
                if (!(ent instanceof class_1309 living)) continue;
                if (!ent.method_5805()) continue;

                // choose a teleport position near player (with simple offsets)
                class_2338 off = offsets[offIdx % offsets.length];
                // The index advances only for allies that will actually be moved.
                offIdx++;
                class_2338 tp = base.method_10081(off);
                // The 0.5 offsets centre the ally on the block column. Y starts at the player's
                // own block height.
                double tx = tp.method_10263() + 0.5, ty = base.method_10264(), tz = tp.method_10260() + 0.5;
                // Try to snap Y to an air spot
                if (!targetWorld.method_22347(tp)) {
                    // try one block above
                    if (targetWorld.method_22347(tp.method_10084())) {
                        // If the spot is not air, one and then two blocks above are tried. If none
                        // are air, the coordinates are simply recalculated from the unchanged
                        // position.
                        tp = tp.method_10084();
                    } else if (targetWorld.method_22347(tp.method_10086(2))) {
                        tp = tp.method_10086(2);
                    }
                    // The coordinates are recalculated from whichever position was chosen.
                    tx = tp.method_10263() + 0.5; ty = tp.method_10264(); tz = tp.method_10260() + 0.5;
                }
                // Teleport failures are ignored per ally, so one failure does not stop the recall
                // for the rest.
                try {
                    // Teleports across dimensions if the ally is in another world
                    ent.method_48105(targetWorld, tx, ty, tz, Collections.emptySet(), ent.method_36454(), ent.method_36455());
                    // Any path the ally was following is stopped so it does not walk back toward
                    // its old goal.
                    if (ent instanceof class_1314 p) p.method_5942().method_6340();
                } catch (Throwable ignored) {}
            }
        }
        DarknessEffects.message(player, "§a[extinguished] §eYour allies have been recalled to you.");
    }

    
    /**
     * Sets the job on every register entry the player owns, loaded or not, in every world. It
     * messages only when at least one entry was set.
     */
    public static int assignGatherToAll(class_3222 player, int count, String type) {
        int assigned = 0;
        MinecraftServer server = player.method_5682();
        if (server == null) return 0;
        // Every world's register is visited, so allies in other dimensions get the job too.
        for (class_3218 world : server.method_3738()) {
            Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(world);
            if (map.isEmpty()) continue;
            for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
                AlliesManager.AllyInfo info = e.getValue();
                // Ownership is checked against the entry only; there is no distance or liveness
                // check here.
                if (!player.method_5667().equals(info.owner())) continue;
                info.setGatherJob(type, count);
                assigned++;
            }
        }
        // The job summary goes to the player only when the count is positive.
        if (assigned > 0) DarknessEffects.message(player, "§a[extinguished] §eGather: " + count + " × " + type + ".");
        return assigned;
    }

    /**
     * Unlike the plain variant, only live, loaded allies in the player's own dimension get the
     * area job, and no message is sent.
     */
    public static int assignAreaGatherToAll(class_3222 player, int count, String type, class_2338 center, int radius) {
        int assigned = 0;
        MinecraftServer server = player.method_5682();
        if (server == null) return 0;
        for (class_3218 world : server.method_3738()) {
            Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(world);
            if (map.isEmpty()) continue;
            for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
                AlliesManager.AllyInfo info = e.getValue();
                if (!player.method_5667().equals(info.owner())) continue;
                class_1297 ent = world.method_14190(e.getKey());
                if (!(ent instanceof class_1309 living)) continue;
                if (!ent.method_5805()) continue;
                // Dimensions are compared through the worlds' registry keys.
                if (!living.method_37908().method_27983().equals(player.method_37908().method_27983())) continue;
                info.setGatherJobArea(type, count, center, radius);
                assigned++;
            }
        }
        return assigned;
    }

    /**
     * Searches only the player's current world and picks the closest owned, live ally whose
     * squared distance is under 576, which is 24 blocks.
     */
    public static int assignGatherToOneNearest(class_3222 player, int count, String type) {
        class_3218 sw = player.method_51469();
        Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(sw);
        double best = Double.MAX_VALUE; UUID bestId = null;
        for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
            AlliesManager.AllyInfo info = e.getValue();
            if (!player.method_5667().equals(info.owner())) continue;
            class_1297 ent = sw.method_14190(e.getKey());
            if (!(ent instanceof class_1309 living)) continue;
            if (!ent.method_5805()) continue;
            // Squared distances avoid a square root. An ally at 25 blocks (625) is out of range.
            double d = living.method_5858(player);
            // A tie keeps the entry found first.
            if (d < 24*24 && d < best) { best = d; bestId = e.getKey(); }
        }
        if (bestId != null) {
            AlliesManager.AllyInfo info = map.get(bestId);
            info.setGatherJob(type, count);
            return 1;
        }
        return 0;
    }

    
    /**
     * Same selection as assignGatherToOneNearest, but it sets an area-bound job.
     */
    public static int assignAreaGatherToOneNearest(class_3222 player, int count, String type, class_2338 center, int radius) {
        class_3218 sw = player.method_51469();
        Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(sw);
        double best = Double.MAX_VALUE; UUID bestId = null;
        for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
            AlliesManager.AllyInfo info = e.getValue();
            if (!player.method_5667().equals(info.owner())) continue;
            class_1297 ent = sw.method_14190(e.getKey());
            if (!(ent instanceof class_1309 living)) continue;
            if (!ent.method_5805()) continue;
            double d = living.method_5858(player);
            if (d < 24*24 && d < best) { best = d; bestId = e.getKey(); }
        }
        if (bestId != null) {
            AlliesManager.AllyInfo info = map.get(bestId);
            info.setGatherJobArea(type, count, center, radius);
            return 1;
        }
        return 0;
    }

    /**
     * "wood"/"log" match a block tag and "stone" matches two blocks. Any other text is read as a
     * block id, with the default namespace when there is no colon.
     */
    private static boolean blockMatchesForType(class_2680 state, String type) {
        class_2248 b = state.method_26204();
        // Lowercasing here makes the check case-insensitive whatever the caller passes.
        type = type.toLowerCase();
        // Wood and log share one tag check, so any block in that tag counts.
        if ("wood".equals(type) || "log".equals(type)) {
            return state.method_26164(class_3481.field_15475);
        }
        // Only these two blocks count as stone.
        if ("stone".equals(type)) {
            return state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_10445);
        }
        try {
            // A type that is not a valid id makes the parse throw, which is caught, so the result
            // is false.
            class_2960 id = type.indexOf(':') >= 0 ? class_2960.method_60654(type) : class_2960.method_60655("minecraft", type);
            return class_7923.field_41175.method_10221(b).equals(id);
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Clears only entries that have an active type, counts them across all worlds, and always
     * messages the player with the outcome.
     */
    public static void cancelGatherAll(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        int cleared = 0;
        for (class_3218 world : server.method_3738()) {
            Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(world);
            if (map.isEmpty()) continue;
            for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
                AlliesManager.AllyInfo info = e.getValue();
                if (!player.method_5667().equals(info.owner())) continue;
                // Entries without a type are skipped so the count reflects only real jobs.
                if (info.gatherType() == null) continue;
                info.clearGather();
                cleared++;
            }
        }
        if (cleared > 0) {
            DarknessEffects.message(player, "§a[extinguished] §eCancelled gather jobs for " + cleared + " ally(ies).");
        } else {
            DarknessEffects.message(player, "§6[extinguished] §eNo active gather jobs to cancel.");
        }
    }

    /**
     * Clears the job of the nearest owned ally in the player's world that has an active job,
     * within 24 blocks. Allies with no job are passed over even when they are closer.
     */
    public static void cancelGatherNearest(class_3222 player) {
        class_3218 sw = player.method_51469();
        Map<UUID, AlliesManager.AllyInfo> map = AlliesManager.all(sw);
        double best = Double.MAX_VALUE; UUID bestId = null;
        for (Map.Entry<UUID, AlliesManager.AllyInfo> e : map.entrySet()) {
            AlliesManager.AllyInfo info = e.getValue();
            if (!player.method_5667().equals(info.owner())) continue;
            if (info.gatherType() == null) continue;
            class_1297 ent = sw.method_14190(e.getKey());
            if (!(ent instanceof class_1309 living)) continue;
            if (!ent.method_5805()) continue;
            double d = living.method_5858(player);
            if (d < 24*24 && d < best) { best = d; bestId = e.getKey(); }
        }
        if (bestId != null) {
            AlliesManager.AllyInfo info = map.get(bestId);
            info.clearGather();
            DarknessEffects.message(player, "§a[extinguished] §eCancelled nearest gather job.");
        } else {
            DarknessEffects.message(player, "§6[extinguished] §eNo nearby active gather job.");
        }
    }

    /**
     * Tool classes a gather target can require. allyHasTool always accepts HAND_OK.
     */
    private enum ToolNeed { HAND_OK, AXE, SHOVEL, PICKAXE_WOODEN_PLUS }

    /**
     * The block state is checked before the type text, so a target's own block decides. The type
     * only matters when the state is null or matches neither check.
     */
    private static ToolNeed toolNeedFor(String type, class_2680 state) {
        // Logs never block a gather; the axe only changes the mining time in processGatherJob.
        if (state != null && state.method_26164(class_3481.field_15475)) return ToolNeed.HAND_OK; // handle by AXE speed, no requirement
        if (state != null && (state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_10445))) return ToolNeed.PICKAXE_WOODEN_PLUS; // wooden+
        if ("wood".equals(type) || "log".equals(type)) return ToolNeed.HAND_OK; // logs: axe speed, hand allowed
        if ("stone".equals(type)) return ToolNeed.PICKAXE_WOODEN_PLUS; // stone/cobble: wooden+ required
        return ToolNeed.HAND_OK;
    }

    /**
     * Looks through slots 0 to 14 of the ally's stored inventory for an item in the tag for the
     * needed tool. An ally with no stored inventory has no tools.
     */
    private static boolean allyHasTool(MinecraftServer server, UUID allyId, ToolNeed need) {
        if (need == ToolNeed.HAND_OK) return true;
        class_2371<class_1799> inv = AllyInventoryState.get(server).get(allyId);
        if (inv == null) return false;
        // Only the first 15 slots count. Items stored beyond them are not tools for this check.
        for (int i=0;i<15;i++) { // main inventory slots only
            class_1799 st = inv.get(i);
            if (st == null || st.method_7960()) continue;
            if (need == ToolNeed.AXE && st.method_31573(class_3489.field_42612)) return true;
            if (need == ToolNeed.SHOVEL && st.method_31573(class_3489.field_42615)) return true;
            if (need == ToolNeed.PICKAXE_WOODEN_PLUS && st.method_31573(class_3489.field_42614)) return true;
        }
        return false;
    }

    // --- Block search near origin ---
    private static class_2338 findNearestBlock(class_3218 world, class_2338 origin, int radius, Predicate<class_2680> pred) {
        // Radius is raised to at least 1. The search covers a disc of that radius, up to 6 blocks
        // above and below the origin, clamped to the world's build range.
        int r = Math.max(1, radius);
        int bestDist2 = Integer.MAX_VALUE;
        class_2338 best = null;
        // The vertical range is clamped to the world limits so it never reads outside them.
        int yMin = Math.max(world.method_31607(), origin.method_10264() - 6);
        int yMax = Math.min(world.method_31600() - 1, origin.method_10264() + 6);
        for (int y = yMin; y <= yMax; y++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Columns outside the disc are skipped. At radius 96 about 28,953 columns over
                    // 13 layers means roughly 376,000 block reads.
                    if (dx*dx + dz*dz > r*r) continue;
                    class_2338 p = new class_2338(origin.method_10263()+dx, y, origin.method_10260()+dz);
                    class_2680 st = world.method_8320(p);
                    if (st.method_26215()) continue;
                    if (pred.test(st)) {
                        // The distance is squared in 3D, so a block 1 lower and 1 across (d2 = 2)
                        // beats one 2 across (d2 = 4).
                        int d2 = dx*dx + (y-origin.method_10264())*(y-origin.method_10264()) + dz*dz;
                        // Strict < keeps the first found on ties, which is the lowest layer, then
                        // the lowest dx and dz.
                        if (d2 < bestDist2) { bestDist2 = d2; best = p; }
                    }
                }
            }
        }
        return best;
    }

    // ---------- Injuries helpers ----------
    private static int readScoreInt(MinecraftServer server, class_3222 p, String obj) {
        // Scores are looked up by the player's profile name. A missing objective or any error
        // reads as 0.
        try {
            class_2995 sb = server.method_3845();
            class_266 o = sb.method_1170(obj);
            if (o == null) return 0;
            // Unlike readScore, the value is not clamped, because timers and trauma can exceed 2.
            return sb.method_55430(class_9015.method_55422(p.method_7334().getName()), o).method_55397();
        } catch (Throwable ignored) { return 0; }
    }
    /**
     * Writes go through the command in writeScore, so the value is stored under the player's
     * profile name.
     */
    private static void writeScoreInt(MinecraftServer server, class_3222 p, String obj, int val) {
        writeScore(server, p, obj, val);
    }

    /**
     * A null player, or a player with no cached entry, counts as enabled.
     */
    public static boolean isPlayerLogicDisabled(class_3222 p) {
        if (p == null) return false;
        return DISABLE_LOGIC.getOrDefault(p.method_5667(), false);
    }
    /**
     * UUID variant for callers that have no player object. It uses the same cache and default.
     */
    public static boolean isPlayerLogicDisabled(UUID id) {
        return DISABLE_LOGIC.getOrDefault(id, false);
    }
    /**
     * Updates the cache first so the next tick respects the change even if the score write fails.
     */
    public static void setPlayerLogicDisabled(class_3222 p, boolean disabled) {
        if (p == null) return;
        DISABLE_LOGIC.put(p.method_5667(), disabled);
        // A failed score write is ignored, leaving the in-memory flag set for this session.
        try { writeScoreInt(p.method_5682(), p, OBJ_DISABLE_LOGIC, disabled ? 1 : 0); } catch (Throwable ignored) {}
    }

    /**
     * Replaces the bonus modifier with hearts × 2.0. A count of 0 leaves none at all.
     */
    private static void applyBonusHearts(class_3222 p, int hearts) {
        class_1324 inst = p.method_5996(class_5134.field_23716);
        if (inst == null) return;
        // Removing first means the new total replaces the old one instead of adding to it.
        inst.method_6200(HEART_BONUS_ID);
        if (hearts > 0) {
            double extra = hearts * 2.0; // 2 HP per heart
            class_1322 mod = new class_1322(HEART_BONUS_ID, extra, class_1322.class_1323.field_6328);
            inst.method_26837(mod);
        }
        // Health is clamped only if it is now above the maximum.
        if (p.method_6032() > p.method_6063()) p.method_6033(p.method_6063());
    }

    /**
     * Timers are read in limb order. Missing objectives read as 0, meaning no healing in progress.
     */
    private static int[] loadHealing(MinecraftServer server, class_3222 p) {
        return new int[]{
            readScoreInt(server, p, "ext_heal_head"),
            readScoreInt(server, p, "ext_heal_armL"),
            readScoreInt(server, p, "ext_heal_armR"),
            readScoreInt(server, p, "ext_heal_legL"),
            readScoreInt(server, p, "ext_heal_legR")
        };
    }
    /**
     * Arrays shorter than five are ignored. Negative values are written as 0.
     */
    private static void saveHealing(MinecraftServer server, class_3222 p, int[] t) {
        // A short array writes nothing at all, so no limb is half-saved.
        if (t == null || t.length < 5) return;
        writeScoreInt(server, p, "ext_heal_head", Math.max(0, t[0]));
        writeScoreInt(server, p, "ext_heal_armL", Math.max(0, t[1]));
        writeScoreInt(server, p, "ext_heal_armR", Math.max(0, t[2]));
        writeScoreInt(server, p, "ext_heal_legL", Math.max(0, t[3]));
        writeScoreInt(server, p, "ext_heal_legR", Math.max(0, t[4]));
    }

    /**
     * Trauma is read in the same order as loadHealing, with 0 for missing objectives.
     */
    private static int[] loadTrauma(MinecraftServer server, class_3222 p) {
        return new int[]{
            readScoreInt(server, p, "ext_trauma_head"),
            readScoreInt(server, p, "ext_trauma_armL"),
            readScoreInt(server, p, "ext_trauma_armR"),
            readScoreInt(server, p, "ext_trauma_legL"),
            readScoreInt(server, p, "ext_trauma_legR")
        };
    }
    private static void saveTrauma(MinecraftServer server, class_3222 p, int[] t) {
        if (t == null || t.length < 5) return;
        writeScoreInt(server, p, "ext_trauma_head", Math.max(0, t[0]));
        writeScoreInt(server, p, "ext_trauma_armL", Math.max(0, t[1]));
        writeScoreInt(server, p, "ext_trauma_armR", Math.max(0, t[2]));
        writeScoreInt(server, p, "ext_trauma_legL", Math.max(0, t[3]));
        writeScoreInt(server, p, "ext_trauma_legR", Math.max(0, t[4]));
    }

    // Reset injuries and zero scoreboard values (used on death)
    private static void resetPlayerInjuries(MinecraftServer server, class_3222 p) {
        // Clear maps and caches
        INJURIES.put(p.method_5667(), new byte[]{0,0,0,0,0});
        // Fresh zeroed arrays replace the cached ones in the maps.
        HEAL_TICKS.put(p.method_5667(), new int[5]);
        TRAUMA.put(p.method_5667(), new int[5]);
        INJURY_COOLDOWN.put(p.method_5667(), 0);
        // Zero out scoreboard objectives for this player
        writeScore(server, p, OBJ_HEAD, 0);
        // The level objectives are written directly through writeScore.
        writeScore(server, p, OBJ_ARML, 0);
        writeScore(server, p, OBJ_ARMR, 0);
        writeScore(server, p, OBJ_LEGL, 0);
        writeScore(server, p, OBJ_LEGR, 0);
        // Zero out heal/trauma objectives
        saveHealing(server, p, new int[5]);
        // Zeroed arrays are saved so every heal and trauma objective is overwritten.
        saveTrauma(server, p, new int[5]);
        // Remove any health cap modifier and clear cap cache
        class_1324 inst = p.method_5996(class_5134.field_23716);
        // The cap modifier is removed directly and the cache is set to the base. With all limbs at
        // 0, the next applyHealthCap sees last == desired and adds nothing back.
        if (inst != null) inst.method_6200(HEALTH_LOCK_ID);
        // The cache must match the removed modifier, or applyHealthCap would skip the next change.
        LAST_HEALTH_CAP.put(p.method_5667(), CAP_BASE_HEALTH);
        // Notify client
        ExtinguishedNetworking.sendInjuriesTo(p, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
        ExtinguishedNetworking.sendHealingTo(p, new int[5]);
        ExtinguishedNetworking.sendBleedTo(p, 0);
    }

    // --- Full heal + HUD clear (used when near a villager) ---
    private static void healAllInjuriesNow(MinecraftServer server, class_3218 world, class_3222 p, class_2338 at) {
        // Clears injuries, timers, trauma and bleeding. Unlike resetPlayerInjuries, the cap is
        // dropped through applyHealthCap, which also updates LAST_HEALTH and the cap cache.
        INJURIES.put(p.method_5667(), new byte[]{0,0,0,0,0});
        HEAL_TICKS.put(p.method_5667(), new int[5]);
        TRAUMA.put(p.method_5667(), new int[5]);
        BLEED_TICKS.put(p.method_5667(), 0);
        writeScore(server, p, OBJ_HEAD, 0);
        writeScore(server, p, OBJ_ARML, 0);
        writeScore(server, p, OBJ_ARMR, 0);
        writeScore(server, p, OBJ_LEGL, 0);
        writeScore(server, p, OBJ_LEGR, 0);
        // Persisting zeros keeps a relog from bringing old timers or trauma back.
        saveHealing(server, p, new int[5]);
        saveTrauma(server, p, new int[5]);
        // Persist bleeding = 0
        writeScoreInt(server, p, OBJ_BLEED, 0);
        // Remove cap and notify HUD
        applyHealthCap(p, new byte[]{0,0,0,0,0});
        // The HUD gets zeros for injuries, healing and bleeding.
        ExtinguishedNetworking.sendInjuriesTo(p, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
        ExtinguishedNetworking.sendHealingTo(p, new int[5]);
        ExtinguishedNetworking.sendBleedTo(p, 0);
        // FX
        world.method_8396(null, at, class_3417.field_14933, class_3419.field_15248, 0.8f, 1.2f);
        // The particles appear at the player, while the sound plays at the position passed in.
        world.method_14199(class_2398.field_11211, p.method_23317(), p.method_23318()+1.0, p.method_23321(), 6, 0.4, 0.5, 0.4, 0.02);
    }

    /**
     * Night is taken from the world's day time in a 24000-tick cycle.
     */
    private static boolean isNight(class_3218 world) {
        // Example: time 37000 % 24000 = 13000, which is night. 23001 is not.
        long tod = world.method_8532() % 24000L;
        return tod >= 13000L && tod <= 23000L;
    }

    // Detect if player is standing on top of a stonecutter
    private static boolean isOnStonecutter(class_3218 world, class_3222 player) {
        // Must be grounded
        if (!player.method_24828()) return false;
        // Sampling 0.101 below the feet picks the block the player stands on, even on
        // partial-height blocks.
        class_2338 posFeet = class_2338.method_49637(player.method_23317(), player.method_23318() - 0.101, player.method_23321());
        class_2680 stateFeet = world.method_8320(posFeet);
        if (stateFeet.method_27852(class_2246.field_16335)) return true;
        // Also check the block below
        class_2680 stateBelow = world.method_8320(posFeet.method_10074());
        // The block one lower is also checked, as a second chance to detect it.
        return stateBelow.method_27852(class_2246.field_16335);
    }

    /**
     * Levels are clamped to 0..2 by readScore and returned in limb order.
     */
    private static byte[] loadInjuries(MinecraftServer server, class_3222 p) {
        byte h = readScore(server, p, OBJ_HEAD);
        byte al = readScore(server, p, OBJ_ARML);
        byte ar = readScore(server, p, OBJ_ARMR);
        byte ll = readScore(server, p, OBJ_LEGL);
        byte lr = readScore(server, p, OBJ_LEGR);
        return new byte[]{h, al, ar, ll, lr};
    }

    /**
     * Reads a level score and clamps it to 0..2, for example 5 becomes 2 and -1 becomes 0. A
     * missing objective reads as 0.
     */
    private static byte readScore(MinecraftServer server, class_3222 p, String obj) {
        try {
            class_2995 sb = server.method_3845();
            class_266 o = sb.method_1170(obj);
            if (o == null) return 0;
            int v = sb.method_55430(class_9015.method_55422(p.method_7334().getName()), o).method_55397();
            // The clamp keeps every stored level inside the range the arrays and HUD use.
            return (byte)Math.max(0, Math.min(2, v));
        } catch (Throwable ignored) { return 0; }
    }
    /**
     * Stores the value by running a scoreboard command as the server's command source, keyed by
     * the player's profile name. The objective has to exist.
     */
    private static void writeScore(MinecraftServer server, class_3222 p, String obj, int val) {
        // Persist via the scoreboard command
        server.method_3734().method_44252(server.method_3739().method_9217(), "scoreboard players set " + p.method_7334().getName() + " " + obj + " " + val);
    }

    /**
     * Chooses a limb from the damage context and adds trauma of ceil(damage × scale) to it. A big
     * fall is a fall distance over 2.8 or falling faster than 0.6 down while airborne.
     */
    private static void classifyAndApplyInjury(MinecraftServer server, class_3218 world, class_3222 p, float dmg) {
        // Contextual mapping: determine TYPE of harm and choose weighted limb targets
        boolean bigFall = p.field_6017 > 2.8f || (!p.method_24828() && p.method_18798().field_1351 < -0.6);
        // Burning covers both method_5809 and method_5771 being true.
        boolean burning = p.method_5809() || p.method_5771();
        boolean meleeLike = false;
        boolean projectileLike = false;
        // The attacker comes from method_6065. Its distance decides melee or projectile; between 3
        // and 6 blocks it is neither.
        class_1309 attacker = p.method_6065();
        if (attacker != null) {
            double distSq = attacker.method_5858(p);
            // Compared as squared distances: under 9 means within 3 blocks, over 36 means beyond
            // 6.
            meleeLike = distSq < 9.0; // within 3m
            projectileLike = distSq > 36.0; // beyond 6m
        }
        
        int idx;
        int scale;
        // Each true context adds its limbs, so limbs that appear in several contexts are more
        // likely to be picked.
        List<Integer> pool = new ArrayList<>(8);
        if (bigFall) { addWeighted(pool, IDX_LEG_L, 1); addWeighted(pool, IDX_LEG_R, 1); }
        if (projectileLike) { addWeighted(pool, IDX_HEAD, 1); addWeighted(pool, IDX_ARM_L, 1); addWeighted(pool, IDX_ARM_R, 1); }
        if (burning) { addWeighted(pool, IDX_HEAD, 1); addWeighted(pool, IDX_ARM_L, 1); addWeighted(pool, IDX_ARM_R, 1); }
        if (meleeLike) { addWeighted(pool, IDX_ARM_L, 1); addWeighted(pool, IDX_ARM_R, 1); addWeighted(pool, IDX_LEG_L, 1); addWeighted(pool, IDX_LEG_R, 1); }
        // With no context, legs get weight 2 and the others 1, so each leg is picked with chance
        // 2/7.
        if (pool.isEmpty()) { addWeighted(pool, IDX_HEAD, 1); addWeighted(pool, IDX_ARM_L, 1); addWeighted(pool, IDX_ARM_R, 1); addWeighted(pool, IDX_LEG_L, 2); addWeighted(pool, IDX_LEG_R, 2); }
        // Example: a burning, melee hit gives head, armL, armR, then armL, armR, legL, legR. Each
        // arm then has a 2/7 chance.
        int pick = world.method_8409().method_43048(pool.size());
        idx = pool.get(pick);
        // The scale follows a priority order, not the picked limb. For example, melee damage 4
        // gives ceil(4 × 7) = 28 trauma, crossing the sprain threshold of 25.
        scale = traumaScaleForContext(bigFall, burning, projectileLike, meleeLike);
        // ceil keeps tiny hits from adding nothing: 0.1 damage × 5 = 0.5, which becomes 1.
        int add = (int)Math.ceil((double) dmg * scale);
        // The upgrade step decides whether the level rises.
        addTraumaAndMaybeUpgrade(server, p, idx, add);
    }

    /**
     * Adds the limb index the given number of times, giving it that weight in the pool.
     */
    private static void addWeighted(List<Integer> pool, int limbIdx, int times) { for (int i=0;i<times;i++) pool.add(limbIdx); }

    /**
     * The first matching context wins, so a fall that is also burning uses 10, not 6.
     */
    private static int traumaScaleForContext(boolean bigFall, boolean burning, boolean projectileLike, boolean meleeLike) {
        if (bigFall) return 10;
        if (projectileLike) return 8;
        if (meleeLike) return 7;
        if (burning) return 6;
        return 5; // default
    }

    // --- Bleeding: chance to start bleeding on hits ---
    private static void maybeStartBleeding(class_3218 world, class_3222 p, float dmg) {
        // Uses the same context tests as classifyAndApplyInjury, but here projectile ranks first.
        boolean bigFall = p.field_6017 > 2.8f || (!p.method_24828() && p.method_18798().field_1351 < -0.6);
        boolean burning = p.method_5809() || p.method_5771();
        boolean meleeLike = false;
        boolean projectileLike = false;
        class_1309 attacker = p.method_6065();
        if (attacker != null) {
            double distSq = attacker.method_5858(p);
            meleeLike = distSq < 9.0; // within 3m
            projectileLike = distSq > 36.0; // > 6m
        }
        // Base chance scaled by context, then by damage magnitude
        double base = 0.10; // default minimal chance
        // Exactly one base chance applies, in the order projectile, melee, burning, fall.
        if (projectileLike) base = 0.50;
        else if (meleeLike) base = 0.25;
        else if (burning) base = 0.20;
        else if (bigFall) base = 0.12;
        // Example: projectile damage 3 gives 0.5 × (0.5 + 1.5) = 1.0, limited to 0.90. Melee
        // damage 2 gives 0.25 × 1.5 = 0.375.
        double chance = Math.min(0.90, base * (0.5 + dmg/2.0));
        if (world.method_8409().method_43058() < chance) {
            // Example: damage 2 adds 120 plus 0 to 39 ticks.
            int add = (int)Math.ceil(dmg * 60.0f) + world.method_8409().method_43048(40);
            int cur = BLEED_TICKS.getOrDefault(p.method_5667(), 0);
            // A hit adds to any bleeding already running, up to a total of 1200 ticks.
            int capped = Math.min(20*60, cur + add); // cap at 60s
            BLEED_TICKS.put(p.method_5667(), capped);
        }
    }

    /**
     * Adds trauma to one limb and raises its level when a threshold is passed. Levels never drop
     * here; only heal timers, a villager or death lower them.
     */
    private static void addTraumaAndMaybeUpgrade(MinecraftServer server, class_3222 p, int idx, int amount) {
        // Out-of-range indexes and non-positive amounts do nothing.
        if (idx < 0 || idx > 4 || amount <= 0) return;
        int[] tr = TRAUMA.computeIfAbsent(p.method_5667(), k -> new int[5]);
        // The total never goes below 0.
        tr[idx] = Math.max(0, tr[idx] + amount);
        byte[] cur = INJURIES.computeIfAbsent(p.method_5667(), k -> new byte[]{0,0,0,0,0});
        int targetLevel = 0;
        // Example: 50 trauma plus 15 gives 65, which is at least 60, so the limb reaches level 2.
        if (tr[idx] >= TRAUMA_BREAK) targetLevel = 2; else if (tr[idx] >= TRAUMA_SPRAIN) targetLevel = 1;
        // Only a real increase writes the score and sends the update, so repeated hits at the same
        // level cause no traffic.
        if (targetLevel > cur[idx]) {
            cur[idx] = (byte)targetLevel;
            writeScore(server, p, OBJ_BY_IDX[idx], targetLevel);
            ExtinguishedNetworking.sendInjuriesTo(p, cur[0], cur[1], cur[2], cur[3], cur[4]);
        }
    }
    
    
    /**
     * A gather job has two phases. It mines one block at a time until gatherRemaining reaches 0,
     * then returns to deliver the bag. A missing tool or target also switches it to returning
     * early.
     */
    private static void processGatherJob(class_3218 world, class_1309 ally, AlliesManager.AllyInfo info) {
        // Job finished: switch to returning
        if (info.gatherRemaining() <= 0 && !info.isGatherReturning()) {
            // Switching to returning clears the target and progress so the mining branch cannot
            // resume.
            info.setGatherReturning(true);
            info.setGatherTarget(null);
            info.setGatherMineTicks(0);
        }
        // If returning to deliver
        if (info.isGatherReturning()) {
            // The owner must be in this same world. If not, the ally just waits in the returning
            // state.
            class_1657 owner = world.method_18470(info.owner());
            // Without the owner in this world, the ally neither moves nor delivers.
            if (owner == null) { return; }
            // Navigate to player
            if (ally instanceof class_1314 p) p.method_5942().method_6335(owner, 1.15);
            // Delivery happens within 3.2 blocks. Every bag stack drops as method_7972 output at
            // the owner, then the bag and job are cleared.
            if (ally.method_5858(owner) <= 3.2*3.2) {
                // Deliver items as ItemEntities near player
                List<class_1799> bag = info.gatherBag();
                for (class_1799 st : bag) {
                    if (st == null || st.method_7960()) continue;
                    class_1542 drop = new class_1542(world, owner.method_23317(), owner.method_23318()+0.5, owner.method_23321(), st.method_7972());
                    world.method_8649(drop);
                }
                // The bag is cleared before the job so nothing can be delivered twice.
                bag.clear();
                // Clearing the job ends this path, so the normal follow and attack AI resumes next
                // tick.
                info.clearGather();
                if (owner instanceof class_3222 spo) DarknessEffects.message(spo, "§a[extinguished] §eDelivery complete.");
            }
            return;
        }
        // Mining phase
        // Enforce tool requirements based on intended target block type
        ToolNeed need = ToolNeed.HAND_OK;
        // With no target or an air target the need is HAND_OK, so the tool check passes. A target
        // found later in this tick is first checked on the next call.
        class_2680 curState = null;
        if (info.gatherTarget() != null) {
            curState = world.method_8320(info.gatherTarget());
        }
        // Air targets are treated the same as having no target.
        if (curState != null && !curState.method_26215()) {
            need = toolNeedFor(info.gatherType(), curState);
        } else {
            need = ToolNeed.HAND_OK; // no target yet
        }
        // A missing tool sends the ally back to deliver what it has, and messages the owner if
        // they are online in this world.
        if (!allyHasTool(world.method_8503(), ally.method_5667(), need)) {
            // Abort gather due to missing tools: return to player
            class_1657 ownerEnt = world.method_18470(info.owner());
            if (ownerEnt instanceof class_3222 spo) {
                DarknessEffects.message(spo, "§e[extinguished] §eAn ally lacks the proper tool for " + info.gatherType() + ".");
            }
            // The job type and bag are kept; the returning branch delivers the bag and clears the
            // job.
            info.setGatherReturning(true);
            return;
        }
        // A null or air target triggers a new search before moving.
        class_2338 target = info.gatherTarget();
        // An air target means the block is already gone, so another one is searched for.
        if (target == null || world.method_8320(target).method_26215()) {
            Predicate<class_2680> pred = st -> blockMatchesForType(st, info.gatherType());
            class_2338 found = null;
            // Without an area, the search widens in steps of 16 and stops at the first radius that
            // finds a match. With an area it is a single search around the area centre.
            if (!info.hasGatherArea()) {
                // Expand search progressively: 16 up to 96
                class_2338 origin = ally.method_24515();
                // Small radii are tried first, so nearby blocks are found without scanning the
                // largest area.
                int[] radii = new int[]{16,32,48,64,80,96};
                for (int r : radii) {
                    found = findNearestBlock(world, origin, r, pred);
                    if (found != null) break;
                }
            } else {
                // Area jobs search only around the stored centre with the stored radius; there is
                // no widening.
                found = findNearestBlock(world, info.gatherAreaCenter(), info.gatherAreaRadius(), pred);
            }
            // Nothing found means the ally returns with whatever it has.
            if (found == null) {
                info.setGatherReturning(true);
                return;
            }
            // A new target starts with mining progress at 0.
            info.setGatherTarget(found);
            info.setGatherMineTicks(0);
            target = found;
        }
        // Move to adjacent position
        if (ally instanceof class_1314 p) {
            // If far away, head toward it and throttle repath
            double distSq = ally.method_5649(target.method_10263()+0.5, target.method_10264()+0.5, target.method_10260()+0.5);
            // Far targets (over 6 blocks) re-path on a 1 in 20 roll or whenever navigation is
            // idle, not every tick.
            if (distSq > 6.0*6.0) {
                // Re-pathing on a roll or when idle spreads the path requests out over time.
                if (world.method_8409().method_43048(20) == 0 || p.method_5942().method_6357()) {
                    p.method_5942().method_6337(target.method_10263()+0.5, target.method_10264()+0.5, target.method_10260()+0.5, 1.15);
                }
            } else {
                // lookAt instead of navigation spam; step closer when out of reach and not already moving
                p.method_5988().method_20248(target.method_10263()+0.5, target.method_10264()+0.5, target.method_10260()+0.5);
                // Up close the ally only looks at the target, and steps in when it is beyond 2.2
                // blocks and not already moving.
                if (distSq > 2.2*2.2 && p.method_5942().method_6357()) {
                    p.method_5942().method_6337(target.method_10263()+0.5, target.method_10264()+0.5, target.method_10260()+0.5, 1.15);
                }
            }
        }
        // Mine progress
        double d2 = ally.method_5649(target.method_10263()+0.5, target.method_10264()+0.5, target.method_10260()+0.5);
        // Progress is made only within 2.2 blocks. Each tick in range adds one to the mining
        // ticks.
        if (d2 <= 2.2*2.2) {
            // Mining ticks scaled by block state, type, and tool availability
            class_2680 targetState = world.method_8320(target);
            // The needed tool is worked out again from the block now at the target, which may
            // differ from when it was chosen.
            ToolNeed needNow = toolNeedFor(info.gatherType(), targetState);
            int required;
            // The times are 120 ticks by hand, 40 with an axe or shovel, and 80 with a pickaxe.
            // For example a stone target takes 80 ticks, about 4 seconds.
            switch (needNow) {
                case HAND_OK: required = 120; break; // hand: slow ~6s
                case AXE:
                case SHOVEL: required = 40; break; // axe/shovel ~2s
                case PICKAXE_WOODEN_PLUS: required = 80; break; // wooden+ ~4s
                default: required = 120;
            }
            // Logs override the switch: 40 ticks if the ally holds an axe-tagged item, 120
            // otherwise.
            if (targetState != null && targetState.method_26164(class_3481.field_15475)) {
                if (allyHasTool(world.method_8503(), ally.method_5667(), ToolNeed.AXE)) required = 40; // ~2s with axe
                else required = 120; // 6s by hand
            }
            // Progress is stored in the entry, so it survives between ticks.
            int prog = info.gatherMineTicks() + 1;
            info.setGatherMineTicks(prog);
            // When progress reaches the required time, one block is removed and one unit is taken
            // off the remaining count.
            if (prog >= required) {
                // Remove the block (no world drops) and store the items we'd get
                if (targetState != null && !targetState.method_26215()) {
                    // Drops are worked out before the block is replaced with air, because
                    // replacing it changes the state.
                    List<class_1799> drops = approximateDropsFor(targetState);
                    // The block becomes air with update flag 3, and nothing drops into the world;
                    // the items go to the bag.
                    world.method_8652(target, class_2246.field_10124.method_9564(), 3);
                    for (class_1799 it : drops) addToBag(info.gatherBag(), it);
                }
                // The count is floored at 0 and the target and progress are cleared.
                info.setGatherRemaining(Math.max(0, info.gatherRemaining() - 1));
                info.setGatherTarget(null);
                info.setGatherMineTicks(0);
                // With blocks still to mine, navigation is stopped so the next search starts from
                // a standstill.
                if (info.gatherRemaining() <= 0) {
                    info.setGatherReturning(true);
                } else if (ally instanceof class_1314 p2) {
                    p2.method_5942().method_6340();
                }
            }
        }
    }

    /**
     * Merges into bag stacks of the same item up to method_7914, then adds any leftover as a new
     * stack. Empty or null input is ignored.
     */
    private static void addToBag(List<class_1799> bag, class_1799 add) {
        if (add == null || add.method_7960()) return;
        for (class_1799 st : bag) {
            // Stacks are matched by item only; other stack data is not compared.
            if (st.method_31574(add.method_7909())) {
                // Example: a bag stack of 60 with a limit of 64 takes 4 of an incoming 10, leaving
                // 6 to place elsewhere.
                int move = Math.min(add.method_7947(), st.method_7914() - st.method_7947());
                if (move > 0) { st.method_7933(move); add.method_7934(move); }
                if (add.method_7960()) return;
            }
        }
        // The leftover is appended as method_7972 of what remains.
        bag.add(add.method_7972());
    }

    /**
     * Each block gives exactly one item: logs give their own item, the two stone-like blocks both
     * give the field_10445 item, and anything else gives its block item.
     */
    private static List<class_1799> approximateDropsFor(class_2680 st) {
        ArrayList<class_1799> list = new ArrayList<>(1);
        class_2248 b = st.method_26204();
        // crude mapping
        if (st.method_26164(class_3481.field_15475)) { list.add(new class_1799(b.method_8389(),1)); return list; }
        // Both stone-like blocks give the same item, so they merge into one stack in the bag.
        if (st.method_27852(class_2246.field_10340)) { list.add(new class_1799(class_2246.field_10445.method_8389(),1)); return list; }
        if (st.method_27852(class_2246.field_10445)) { list.add(new class_1799(class_2246.field_10445.method_8389(),1)); return list; }
        list.add(new class_1799(b.method_8389(),1));
        return list;
    }

    /**
     * Works out the injury cap and changes the modifier only when the cap differs from the cached
     * value, so calling it every tick costs little. A null array does nothing.
     */
    private static void applyHealthCap(class_3222 p, byte[] cur) {
        if (cur == null) return;
        // Each limb adds 2 at level 1 or 4 at level 2 or more.
        int reduce = 0;
        for (int i=0;i<5;i++) {
            if (cur[i] == 1) reduce += CAP_LVL1_PENALTY;
            else if (cur[i] >= 2) reduce += CAP_LVL2_PENALTY;
        }
        // The floor of 6 applies after all penalties are added.
        int desired = Math.max(CAP_MIN_HEALTH, CAP_BASE_HEALTH - reduce);
        class_2960 id = HEALTH_LOCK_ID;
        class_1324 inst = p.method_5996(class_5134.field_23716);
        if (inst == null) return;
        // Only touch when we actually need to change the desired cap
        int last = LAST_HEALTH_CAP.getOrDefault(p.method_5667(), CAP_BASE_HEALTH);
        // Skipping unchanged caps also skips the health clamp, so other maximum-health changes are
        // not clamped here.
        if (last == desired) return;
        // Remove prior cap modifier and add the correct amount
        inst.method_6200(id);
        // Example: desired 12 gives a delta of -8. A desired of 20 gives 0, and no modifier is
        // added.
        double delta = (double)desired - CAP_BASE_HEALTH;
        // With a zero delta the old modifier is simply removed and nothing replaces it.
        if (delta != 0.0) {
            class_1322 mod = new class_1322(id, delta, class_1322.class_1323.field_6328);
            inst.method_26837(mod);
        }
        // Clamp current health to the capped maximum (bonus and level health included); the drop is no damage
        if (p.method_6032() > p.method_6063()) p.method_6033(p.method_6063());
        // Storing the clamped health stops the next tick from reading the clamp as damage.
        LAST_HEALTH.put(p.method_5667(), p.method_6032());
        LAST_HEALTH_CAP.put(p.method_5667(), desired);
    }

    // ---------- Public API for items (server side) ----------
    public static boolean applySplintServer(class_1657 user) {
        // Server players only. Injury state is loaded on demand if the tick has not created it
        // yet.
        if (!(user instanceof class_3222 p)) return false;
        byte[] cur = INJURIES.get(p.method_5667());
        if (cur == null) { cur = loadInjuries(p.method_5682(), p); INJURIES.put(p.method_5667(), cur); }
        // Splint the worse leg
        int idx = (cur[IDX_LEG_L] >= cur[IDX_LEG_R]) ? IDX_LEG_L : IDX_LEG_R;
        // Ties pick the left leg. Nothing happens unless the chosen leg is injured.
        if (cur[idx] <= 0) return false; // nothing to splint
        int[] timers = HEAL_TICKS.computeIfAbsent(p.method_5667(), k -> new int[5]);
        // If the worse leg is already healing, the splint is refused even when the other leg is
        // injured.
        if (timers[idx] > 0) return false; // already healing
        // A level-2 leg heals in 1200 ticks and a level-1 leg in 600. When the timer ends the
        // level drops by one.
        int duration = cur[idx] >= 2 ? 1200 : 600; // 60s major / 30s minor
        timers[idx] = duration;
        ExtinguishedNetworking.sendHealingTo(p, timers);
        return true;
    }

    /**
     * Stops bleeding first, then starts a heal timer on the head, or failing that the worse arm.
     * Each use starts at most one timer.
     */
    public static boolean applyBandageServer(class_1657 user) {
        if (!(user instanceof class_3222 p)) return false;
        boolean didSomething = false;
        // Stop bleeding first
        int bleed = BLEED_TICKS.getOrDefault(p.method_5667(), 0);
        // Bleeding is cleared in the map, the objective and the HUD together.
        if (bleed > 0) {
            BLEED_TICKS.put(p.method_5667(), 0);
            writeScoreInt(p.method_5682(), p, OBJ_BLEED, 0);
            ExtinguishedNetworking.sendBleedTo(p, 0);
            didSomething = true;
        }
        // Start healing timers
        byte[] cur = INJURIES.get(p.method_5667());
        // Injury state is loaded on demand, the same as for the splint.
        if (cur == null) { cur = loadInjuries(p.method_5682(), p); INJURIES.put(p.method_5667(), cur); }
        int[] timers = HEAL_TICKS.computeIfAbsent(p.method_5667(), k -> new int[5]);
        // The head is treated before the arms.
        if (cur[IDX_HEAD] > 0 && timers[IDX_HEAD] <= 0) {
            int duration = cur[IDX_HEAD] >= 2 ? 1000 : 500; // ~50s / 25s
            timers[IDX_HEAD] = duration;
            ExtinguishedNetworking.sendHealingTo(p, timers);
            return true;
        }
        // Pick arm if head not applicable
        int armIdx = (cur[IDX_ARM_L] >= cur[IDX_ARM_R]) ? IDX_ARM_L : IDX_ARM_R;
        // Ties pick the left arm. An arm already healing is skipped.
        if (cur[armIdx] > 0 && timers[armIdx] <= 0) {
            int duration = cur[armIdx] >= 2 ? 900 : 440; // ~45s / 22s
            timers[armIdx] = duration;
            ExtinguishedNetworking.sendHealingTo(p, timers);
            return true;
        }
        // When no timer starts, the result only shows whether bleeding was stopped.
        return didSomething; // true if we at least stopped bleeding
    }

    /**
     * State 1 is giant, 2 is dwarf and 0 clears the shift. Any earlier shift is removed first, so
     * modifiers never stack.
     */
    private static void applyFoodShift(class_3222 p, byte state, int durationTicks) {
        // Skip if poison or baby growth currently active
        if (POISON_GROW_ACTIVE.contains(p.method_5667())) return;
        // During poison or baby growth nothing changes, not even a clear request with state 0.
        if (BABY_GROW_ACTIVE.contains(p.method_5667())) return;
        // Clearing before writing new state means the modifiers always match the current state.
        clearFoodShift(p);
        FOOD_SHIFT_STATE.put(p.method_5667(), state);
        // State 0 leaves no countdown entry.
        if (state == 0) { FOOD_SHIFT_TICKS.remove(p.method_5667()); return; }
        // Negative durations become 0, which the tick loop never counts down.
        FOOD_SHIFT_TICKS.put(p.method_5667(), Math.max(0, durationTicks));
        class_1324 scale = p.method_5996(class_5134.field_47760);
        if (scale != null) {
            // A giant gets +1.0 on the scale modifier and a dwarf -0.5.
            double val = state == 1 ? 1.0 : -0.5; // giant/dwarf
            class_1322 mod = new class_1322(SCALE_MOD_ID, val, class_1322.class_1323.field_6331);
            scale.method_26837(mod);
        }
        // A giant also gets -0.6 on the speed modifier, and a dwarf -0.5 on the damage modifier.
        if (state == 1) { // Giant also slows
            class_1324 speed = p.method_5996(class_5134.field_23719);
            if (speed != null) {
                class_1322 slow = new class_1322(SPEED_MOD_ID, -0.6, class_1322.class_1323.field_6331);
                speed.method_26837(slow);
            }
        }
        if (state == 2) { // Dwarf hits weaker
            class_1324 dmg = p.method_5996(class_5134.field_23721);
            if (dmg != null) {
                class_1322 half = new class_1322(DMG_MOD_ID, -0.5, class_1322.class_1323.field_6331);
                dmg.method_26837(half);
            }
        }
        try { p.method_51469().method_14199(class_2398.field_11203, p.method_23317(), p.method_23318()+1.0, p.method_23321(), 12, 0.5, 0.7, 0.5, 0.02); } catch (Throwable ignored) {}
    }

    /**
     * Removes all three food modifiers and the state. Any failure while touching attributes is
     * ignored so the maps are still cleared.
     */
    private static void clearFoodShift(class_3222 p) {
        try {
            class_1324 scale = p.method_5996(class_5134.field_47760);
            if (scale != null) scale.method_6200(SCALE_MOD_ID);
            class_1324 speed = p.method_5996(class_5134.field_23719);
            if (speed != null) speed.method_6200(SPEED_MOD_ID);
            class_1324 dmg = p.method_5996(class_5134.field_23721);
            if (dmg != null) dmg.method_6200(DMG_MOD_ID);
        } catch (Throwable ignored) {}
        FOOD_SHIFT_STATE.remove(p.method_5667());
        FOOD_SHIFT_TICKS.remove(p.method_5667());
    }

    /**
     * The item checked below starts poison growth and nothing else. Any other food rolls a 1 in 3
     * chance each of giant, dwarf or neither, while poison growth blocks the roll.
     */
    public static void onFoodEaten(class_3222 sp, class_1799 stack) {
        if (sp == null) return;
        // Poison growth replaces any food shift, because startPoisonGrowth clears it first.
        if (stack != null && stack.method_31574(class_1802.field_8635)) {
            startPoisonGrowth(sp);
            return;
        }
        // Skip other food shifts if already poison-growing
        if (POISON_GROW_ACTIVE.contains(sp.method_5667())) return;
        // Otherwise, roll for giant/dwarf
        class_3218 sw = sp.method_51469();
        // Rolling 2 while a shift is active ends that shift early.
        int r = sw.method_8409().method_43048(3); // 0 giant, 1 dwarf, else none
        if (r == 0) applyFoodShift(sp, (byte)1, 20*45); // 45s
        else if (r == 1) applyFoodShift(sp, (byte)2, 20*45);
        else if (FOOD_SHIFT_STATE.getOrDefault(sp.method_5667(), (byte)0) != 0) applyFoodShift(sp, (byte)0, 0);
    }

    // Poisonous potato: shrink, then slowly grow back
    private static void startPoisonGrowth(class_3222 p) {
        // Food shifts are cleared before the scale changes, so the two effects never combine.
        clearFoodShift(p);
        POISON_GROW_ACTIVE.add(p.method_5667());
        POISON_GROW_TICK.put(p.method_5667(), 0);
        // The growth ends once the value is no longer negative.
        double startVal = -0.8611;
        POISON_GROW_VAL.put(p.method_5667(), startVal);
        class_1324 inst = p.method_5996(class_5134.field_47760);
        if (inst != null) {
            inst.method_6200(POISON_GROW_MOD_ID);
            class_1322 mod = new class_1322(POISON_GROW_MOD_ID, startVal, class_1322.class_1323.field_6331);
            inst.method_26837(mod);
        }
        DarknessEffects.message(p, "§5[extinguished] §dYou feel tiny... and growing.");
        try { p.method_51469().method_14199(class_2398.field_11249, p.method_23317(), p.method_23318()+1.0, p.method_23321(), 8, 0.4, 0.6, 0.4, 0.02); } catch (Throwable ignored) {}
        // Sync growth state to the client
        ExtinguishedNetworking.sendPoisonGrowthTo(p, true, startVal);
    }

    /**
     * Removes the modifier and all poison state and tells the client growth has ended. It is
     * called on death, on disconnect, when baby growth starts and when growth finishes.
     */
    private static void clearPoisonGrowth(class_3222 p) {
        try {
            class_1324 inst = p.method_5996(class_5134.field_47760);
            if (inst != null) inst.method_6200(POISON_GROW_MOD_ID);
        } catch (Throwable ignored) {}
        POISON_GROW_ACTIVE.remove(p.method_5667());
        POISON_GROW_VAL.remove(p.method_5667());
        POISON_GROW_TICK.remove(p.method_5667());
        ExtinguishedNetworking.sendPoisonGrowthTo(p, false, 0.0);
    }

    // Start baby growth using a Baby Bottle of Milk
    public static void startBabyGrowth(class_3222 p) {
        // Any food shift and poison growth are cleared first, so only the baby modifier affects
        // scale.
        clearFoodShift(p);
        // Clearing poison growth also sends the client its ended state.
        clearPoisonGrowth(p);
        BABY_GROW_ACTIVE.add(p.method_5667());
        BABY_GROW_TICK.put(p.method_5667(), 0);
        double startVal = -0.8611; // big shrink instantly
        BABY_GROW_VAL.put(p.method_5667(), startVal);
        class_1324 inst = p.method_5996(class_5134.field_47760);
        if (inst != null) {
            inst.method_6200(BABY_GROW_MOD_ID);
            class_1322 mod = new class_1322(BABY_GROW_MOD_ID, startVal, class_1322.class_1323.field_6331);
            inst.method_26837(mod);
        }
        DarknessEffects.message(p, "§d[extinguished] §5You feel yourself shrink to a helpless baby...");
        try { p.method_51469().method_14199(class_2398.field_11249, p.method_23317(), p.method_23318()+1.0, p.method_23321(), 10, 0.5, 0.7, 0.5, 0.02); } catch (Throwable ignored) {}
    }

    /**
     * Removes the baby modifier and its three map entries. Attribute errors are ignored.
     */
    private static void clearBabyGrowth(class_3222 p) {
        try {
            class_1324 inst = p.method_5996(class_5134.field_47760);
            if (inst != null) inst.method_6200(BABY_GROW_MOD_ID);
        } catch (Throwable ignored) {}
        BABY_GROW_ACTIVE.remove(p.method_5667());
        BABY_GROW_VAL.remove(p.method_5667());
        BABY_GROW_TICK.remove(p.method_5667());
    }

    /**
     * Runs once per server tick. It expires target marks, then for each world runs world effects,
     * a per-player pass and ally maintenance, and finally resets the interval counters that fired.
     */
    private void onServerTick(MinecraftServer server) {
        hungerTicker++;
        randomTicker++;
        lightningTicker++;
        daytimeTicker++;
        sawTicker++;

        
        // Player target TTL
        if (!PLAYER_TARGET_TTL.isEmpty()) {
            // Expired marks are removed through the iterator, and the rest are written back
            // lowered by one.
            Iterator<Map.Entry<UUID, Integer>> it = PLAYER_TARGET_TTL.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                int v = e.getValue() - 1;
                // A value of 1 is removed on this tick rather than kept at 0.
                if (v <= 0) it.remove(); else e.setValue(v);
            }
        }

        // Every loaded world runs its own pass.
        for (class_3218 world : server.method_3738()) {
            // Grace period per world (since world creation)
            boolean worldInGrace = world.method_8510() < (GRACE_DAYS * 24000L);
            // Example: with 2 grace days a world is in grace while its time is below 48000. A
            // grace night is grace and night together.
            boolean isNight = isNight(world);
            boolean inGraceNight = worldInGrace && isNight;

            // Hostile animals: skipped during grace nights
            if (!inGraceNight) {
                // Hostile animals are skipped during grace nights.
                DarknessEffects.hostileAnimalsTick(world);
            }

            // Environmental effects (keep active even in grace)
            DarknessEffects.suffocationTick(world);
            // Suffocation and the cleanup calls run in every world on every tick.
            DarknessEffects.cleanupBlood(world);
            DarknessEffects.cleanupTempLights(world);

            // Each player's state is handled in their current world's pass.
            for (class_3222 player : world.method_18456()) {
                // The opt-out flag gates the darkness, hunger, random, lightning, daytime and
                // stonecutter effects below. Injuries, bleeding, sizes and buffs still run.
                boolean disabled = isPlayerLogicDisabled(player);
                // Injuries load/init
                byte[] cur = INJURIES.get(player.method_5667());
                // Players with no entry yet are loaded on their first tick.
                if (cur == null) {
                    cur = loadInjuries(server, player);
                    INJURIES.put(player.method_5667(), cur);
                }
                // The baseline is set only when missing, so the first tick sees no drop.
                LAST_HEALTH.putIfAbsent(player.method_5667(), player.method_6032());
                // Being near a villager fully heals injuries and bleeding
                if (!player.method_7325() && !player.method_7337()) {
                    // Villagers are searched for only when something needs healing, and only for
                    // players for whom neither method_7325 nor method_7337 is true.
                    boolean hasInjury = (cur[0]>0 || cur[1]>0 || cur[2]>0 || cur[3]>0 || cur[4]>0);
                    int bleedLeft = Math.max(0, BLEED_TICKS.getOrDefault(player.method_5667(), 0));
                    // Players with nothing to heal skip the search.
                    if (hasInjury || bleedLeft > 0) {
                        // Check villager proximity every 5 ticks
                        if (sawTicker % 5 == 0) {
                            // Looks for live villagers within 6 blocks of the bounding box. If any
                            // are found, the first is used as the sound position for the full
                            // heal.
                            List<class_1646> villagers = world.method_8390(
                                class_1646.class,
                                player.method_5829().method_1014(6.0),
                                v -> v.method_5805()
                            );
                            // One villager in range is enough.
                            if (!villagers.isEmpty()) {
                                // healAllInjuriesNow puts a new array in the map, so the local
                                // reference is refreshed before it is used below.
                                healAllInjuriesNow(server, world, player, villagers.get(0).method_24515());
                                // Reflect cleared state locally to avoid reading stale values this tick
                                cur = INJURIES.get(player.method_5667());
                            }
                        }
                    }
                }

                // Rebind this player's tagged allies within 64 blocks
                if (sawTicker % 200 == 0) { // every ~10s
                    // Every 200 ticks this player's tagged allies within 64 blocks are registered
                    // again. When both follow and stay tags are present, the follow tag is
                    // removed.
                    class_238 scan = player.method_5829().method_1014(64.0);
                    List<class_1309> nearby = world.method_8390(class_1309.class, scan, e -> e.method_5805());
                    String ownerTag = TAG_OWNER_PREFIX + player.method_5845();
                    for (class_1309 e : nearby) {
                        Set<String> tags = e.method_5752();
                        if (!tags.contains(TAG_ALLY)) continue;
                        if (!tags.contains(ownerTag)) continue;
                        // If both tags are present, STAY wins
                        if (tags.contains(TAG_FOLLOW) && tags.contains(TAG_STAY)) {
                            // Removing TAG_FOLLOW means that on later reads STAY alone decides.
                            e.method_5738(TAG_FOLLOW);
                        }
                        // Re-seed allied register if missing/desynced
                        boolean followTag = !tags.contains(TAG_STAY) && (tags.contains(TAG_FOLLOW) || !tags.contains(TAG_STAY));
                        // A new entry takes the scanning player as owner. An existing entry only
                        // has its follow flag updated.
                        AlliesManager.AllyInfo info = AlliesManager.get(world, e.method_5667());
                        if (info == null) {
                            AlliesManager.set(world, e.method_5667(), player.method_5667(), followTag);
                        } else {
                            info.setFollow(followTag);
                        }
                    }
                }
                // Sanity damage (time spent in darkness), skipped when the player disabled effects
                if (!disabled) DarknessEffects.tickSanity(world, player);
                // The glowstick update runs even for opted-out players.
                DarknessEffects.updateGlowstickFlashlight(world, player);
                
                // Hunger loss in darkness, hallucinations, etc.
                if (hungerTicker >= HUNGER_INTERVAL) {
                    // Hunger drain needs no grace night and effects on. The villager help below
                    // needs only effects on.
                    if (!inGraceNight && !disabled) DarknessEffects.hungerDrainIfDark(world, player);
                    // Villager hunger help also runs during grace nights.
                    if (!disabled) DarknessEffects.maybeVillagerHelpsHungry(world, player);
                }
                // Grace nights run only the hallucination pulse. Other times run the full set of
                // random darkness events.
                if (randomTicker >= RANDOM_EVENT_INTERVAL && !disabled) {
                    // During a grace night only hallucinations happen.
                    if (inGraceNight) {
                        // Grace nights still have ambient hallucinations
                        DarknessEffects.hallucinationPulse(world, player);
                    } else {
                        DarknessEffects.randomDarkEvent(world, player);
                        DarknessEffects.hallucinationPulse(world, player);
                        DarknessEffects.maybePlaceSubliminalSign(world, player);
                        DarknessEffects.spawnExtraHostilesNight(world, player);
                        DarknessEffects.sabotageLightsAndDoors(world, player);
                        DarknessEffects.maybeLeaveBloodTrail(world, player);
                        DarknessEffects.maybeChestCreak(world, player);
                    }
                }
                // No lightning during grace nights
                if (lightningTicker >= LIGHTNING_INTERVAL && !inGraceNight && !disabled) {
                    // Lightning needs the interval, no grace night and effects on.
                    DarknessEffects.periodicLightning(world, player);
                }

                // Daytime annoyances
                if (daytimeTicker >= DAYTIME_EVENT_INTERVAL && !disabled) DarknessEffects.periodicDaytimeAnnoyance(world, player);

                // Stonecutter: 1 damage every 0.5s while standing on one
                if (!disabled && (sawTicker % 10 == 0) && !player.method_7325() && !player.method_7337()) {
                    // Every 10 ticks, standing on the block deals 1 damage, which is 2 damage per
                    // second.
                    if (isOnStonecutter(world, player)) {
                        // The damage is counted by the injury detector below like any other hit.
                        player.method_5643(player.method_48923().method_48826(), 1.0F);
                    }
                }

                // Injury triggers: detect significant health drops and classify using recent context
                float now = player.method_6032();
                // The first tick uses the value set by putIfAbsent above, so there is no drop to
                // see.
                float prev = LAST_HEALTH.getOrDefault(player.method_5667(), now);
                // A drop of more than 0.05 counts as damage. Players for whom method_7337 or
                // method_7325 is true are skipped.
                if (now < prev - 0.05f && !player.method_7337() && !player.method_7325()) {
                    long tickNow = world.method_8510();
                    long lastProc = LAST_DMG_TICK.getOrDefault(player.method_5667(), 0L);
                    // At least 6 ticks must pass between classified hits. Drops within the window
                    // are not added later, because the baseline below is updated every tick.
                    if (tickNow - lastProc > 5) {
                        // Example: 20 down to 14 gives 6 damage for both trauma and the bleeding
                        // roll.
                        float dmg = prev - now;
                        classifyAndApplyInjury(server, world, player, dmg);
                        // Roll a chance to start bleeding
                        maybeStartBleeding(world, player, dmg);
                        LAST_DMG_TICK.put(player.method_5667(), tickNow);
                    }
                }
                // The baseline is updated every tick, whether or not a hit was classified.
                LAST_HEALTH.put(player.method_5667(), now);

                // The worse leg and worse arm set the effect amplifier, as level minus one, on
                // 40-tick effects that are renewed every tick.
                int legLevel = Math.max(cur[IDX_LEG_L], cur[IDX_LEG_R]);
                int armLevel = Math.max(cur[IDX_ARM_L], cur[IDX_ARM_R]);
                int headLevel = cur[IDX_HEAD];

                // A leg at level 2 gives amplifier 1 and a leg at level 1 gives amplifier 0.
                if (legLevel > 0) {
                    // Renewing every tick keeps the 40-tick effect from lapsing while the leg is
                    // injured.
                    player.method_6092(new class_1293(class_1294.field_5909, 40, Math.max(0, legLevel - 1), false, false));
                }
                if (armLevel > 0) {
                    player.method_6092(new class_1293(class_1294.field_5901, 40, Math.max(0, armLevel - 1), false, false));
                }
                // A head injury of any level has a 1 in 60 chance each tick of applying a 60-tick
                // effect.
                if (headLevel > 0 && world.method_8409().method_43048(60) == 0) {
                    player.method_6092(new class_1293(class_1294.field_5916, 60, 0, false, false));
                }

                // Item healing timers tick and particles
                int[] timers = HEAL_TICKS.get(player.method_5667());
                // Each running timer counts down, shows a particle at the limb's height, and
                // lowers that limb's level by one when it reaches 0.
                if (timers != null) {
                    // The i < 5 bound protects the fixed index switch below from longer arrays.
                    for (int i=0;i<timers.length && i<5;i++) {
                        if (timers[i] > 0) {
                            timers[i]--;
                            // particles above injured limb location
                            double x = player.method_23317();
                            double y = player.method_23318();
                            double z = player.method_23321();
                            switch (i) {
                                case IDX_HEAD -> y += 1.6;
                                case IDX_ARM_L, IDX_ARM_R -> y += 1.2;
                                case IDX_LEG_L, IDX_LEG_R -> y += 0.2;
                            }
                            world.method_14199(class_2398.field_11207, x, y, z, 1, 0.08, 0.08, 0.08, 0.001);
                            // A timer lowers the level by only one, so a level-2 limb needs two
                            // treatments to reach 0.
                            if (timers[i] == 0) {
                                // Finish: apply healing level reduction
                                if (cur[i] > 0) cur[i]--;
                                writeScore(server, player, OBJ_BY_IDX[i], cur[i]);
                                ExtinguishedNetworking.sendInjuriesTo(player, cur[0], cur[1], cur[2], cur[3], cur[4]);
                                // Healed to level 1: keep trauma below the break threshold; healed fully: clear it
                                int[] tr = TRAUMA.computeIfAbsent(player.method_5667(), k -> new int[5]);
                                // Example: a limb healed from 2 to 1 with trauma 80 is capped at
                                // 59, so one more trauma point takes it back to level 2.
                                if (cur[i] == 1) tr[i] = Math.min(tr[i], TRAUMA_BREAK - 1); else if (cur[i] == 0) tr[i] = 0;
                            }
                        }
                    }
                }
                {
                    // Persist timers sparsely
                    if (sawTicker % 10 == 0) {
                        // Every 10 ticks timers, trauma and bleeding are saved and resent, which
                        // limits command traffic and keeps relog loss to under half a second.
                        int[] t = HEAL_TICKS.get(player.method_5667()); if (t == null) t = new int[5];
                        saveHealing(server, player, t);
                        saveTrauma(server, player, TRAUMA.getOrDefault(player.method_5667(), new int[5]));
                        int bt = Math.max(0, BLEED_TICKS.getOrDefault(player.method_5667(), 0));
                        writeScoreInt(server, player, OBJ_BLEED, bt);
                        ExtinguishedNetworking.sendHealingTo(player, t);
                        ExtinguishedNetworking.sendBleedTo(player, bt);
                    }
                }

                // Apply health cap according to outstanding injuries
                applyHealthCap(player, cur);

                // Apply XP-level scaling (only changes when the level changes)
                applyPlayerLevelScaling(player);

                // Apply/refresh per-level buffs and grant new ones if leveled up (only for active play)
                if (!player.method_7325() && !player.method_7337()) {
                    // Buffs are applied only when neither method_7325 nor method_7337 is true for
                    // the player, so those players get no refresh or grant.
                    UUID uuid = player.method_5667();
                    // The buff map is created empty on first use.
                    Map<class_6880<class_1291>, Integer> buffs = LEVEL_BUFFS.computeIfAbsent(uuid, k -> new HashMap<>());
                    // Re-apply buffs that are missing or have a different amplifier
                    if (!buffs.isEmpty()) {
                        for (Map.Entry<class_6880<class_1291>, Integer> e : buffs.entrySet()) {
                            class_6880<class_1291> eff = e.getKey();
                            int amp = e.getValue();
                            // A buff counts as present only if the effect exists and its amplifier
                            // matches exactly. Otherwise it is applied again for 72000 ticks.
                            boolean present = player.method_6059(eff) && player.method_6112(eff).method_5578() == amp;
                            if (!present) {
                                // reapply for a very long duration
                                player.method_6092(new class_1293(eff, 72000, amp, false, true));
                            }
                        }
                    }
                    // Level up detection -> grant one new buff per level gained since last check
                    int lastBuffLevel = LEVEL_BUFF_LAST_LEVEL.computeIfAbsent(uuid, k -> player.field_7520);
                    // The last level is created as the current level, so a player's first tick
                    // grants nothing.
                    int lvlNow = player.field_7520;
                    if (lvlNow > lastBuffLevel) {
                        // One grant per level gained. Example: going from 5 to 8 runs three
                        // grants.
                        for (int k = lastBuffLevel; k < lvlNow; k++) {
                            grantOrAmplifyRandomBuff(world, player, buffs);
                        }
                        LEVEL_BUFF_LAST_LEVEL.put(uuid, lvlNow);
                    }
                }

                // Food shift tick-down and reset
                int t = FOOD_SHIFT_TICKS.getOrDefault(player.method_5667(), 0);
                // Only positive counts are counted down.
                if (t > 0) {
                    t--;
                    FOOD_SHIFT_TICKS.put(player.method_5667(), t);
                    // At 0 the shift ends through state 0, followed by the message.
                    if (t == 0) {
                        // State 0 clears through applyFoodShift, which does nothing while poison
                        // or baby growth is active.
                        applyFoodShift(player, (byte)0, 0);
                        DarknessEffects.message(player, "§6[extinguished] §eYou feel normal again.");
                    }
                }

                // Poison growth tick
                if (POISON_GROW_ACTIVE.contains(player.method_5667())) {
                    // Counts ticks, and every 20 ticks raises the value by 0.05 and applies it
                    // again.
                    int c = POISON_GROW_TICK.getOrDefault(player.method_5667(), 0) + 1;
                    // Every 20 ticks the growth step runs and the counter restarts.
                    if (c >= 20) { // ~1s
                        c = 0;
                        // A fallback of -0.8 applies only if the value entry is missing.
                        double v = POISON_GROW_VAL.getOrDefault(player.method_5667(), -0.8);
                        v += 0.05; // slow growth back
                        POISON_GROW_VAL.put(player.method_5667(), v);
                        class_1324 inst = player.method_5996(class_5134.field_47760);
                        if (inst != null) {
                            // The modifier is removed and then added, so the new value replaces
                            // the old one instead of stacking.
                            inst.method_6200(POISON_GROW_MOD_ID);
                            class_1322 mod = new class_1322(POISON_GROW_MOD_ID, v, class_1322.class_1323.field_6331);
                            inst.method_26837(mod);
                        }
                        // tell client the new growth value
                        ExtinguishedNetworking.sendPoisonGrowthTo(player, true, v);
                        // Back to normal size: the growth ends
                        if (v >= 0.0) clearPoisonGrowth(player);
                        // occasional particle on player
                        if (world.method_8409().method_43056()) {
                            world.method_14199(class_2398.field_11211, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 2, 0.2, 0.3, 0.2, 0.02);
                        }
                    }
                    // This writes the counter back. On the finishing step it adds an entry again
                    // after clearPoisonGrowth has removed it, though the active set no longer
                    // includes the player.
                    POISON_GROW_TICK.put(player.method_5667(), c);
                }

                // Baby growth tick: grow a small step every 5s (100 ticks)
                if (BABY_GROW_ACTIVE.contains(player.method_5667())) {
                    // A step runs every 100 ticks. Reaching zero removes the modifier and all baby
                    // state.
                    int c = BABY_GROW_TICK.getOrDefault(player.method_5667(), 0) + 1;
                    // At 100 the counter restarts and one growth step is applied.
                    if (c >= 100) {
                        c = 0;
                        // The default matches the start value in case the entry is missing.
                        double v = BABY_GROW_VAL.getOrDefault(player.method_5667(), -0.8611);
                        v += 0.005;
                        // At zero or above no modifier is added; the existing one is removed and
                        // the growth ends.
                        if (v >= 0.0) {
                            class_1324 inst = player.method_5996(class_5134.field_47760);
                            if (inst != null) { inst.method_6200(BABY_GROW_MOD_ID); }
                            BABY_GROW_ACTIVE.remove(player.method_5667());
                            BABY_GROW_VAL.remove(player.method_5667());
                            BABY_GROW_TICK.remove(player.method_5667());
                            DarknessEffects.message(player, "§a[extinguished] §2You finally feel grown up again.");
                        } else {
                            // Below zero the new value is stored and the modifier is replaced with
                            // it.
                            BABY_GROW_VAL.put(player.method_5667(), v);
                            class_1324 inst = player.method_5996(class_5134.field_47760);
                            if (inst != null) {
                                inst.method_6200(BABY_GROW_MOD_ID);
                                class_1322 mod = new class_1322(BABY_GROW_MOD_ID, v, class_1322.class_1323.field_6331);
                                inst.method_26837(mod);
                            }
                        }
                    }
                    // On the finishing step this adds the counter entry back after the removal
                    // above.
                    BABY_GROW_TICK.put(player.method_5667(), c);
                }

                // Bleeding tick: apply chip damage and particles
                int bleed = BLEED_TICKS.getOrDefault(player.method_5667(), 0);
                // Bleeding counts down only while the player is alive and method_7325 is false.
                if (bleed > 0 && player.method_5805() && !player.method_7325()) {
                    // Example: 120 ticks left deals damage when the count reaches 80 and again at
                    // 0, two hits in all.
                    bleed--;
                    BLEED_TICKS.put(player.method_5667(), bleed);
                    // The damage test uses the value after the decrement.
                    if (bleed % 80 == 0) { // every 4 seconds apply 1 damage
                        player.method_5643(world.method_48963().method_48830(), 1.0f);
                    }
                    // Blood droplets
                    if (world.method_8409().method_43048(3) == 0) {
                        // One third of ticks show blood particles at a random height from 0.2 to
                        // 1.6 above the feet.
                        double x = player.method_23317();
                        double y = player.method_23318() + 0.2 + world.method_8409().method_43058() * 1.4;
                        double z = player.method_23321();
                        world.method_14199(new class_2392(class_2398.field_11218, new class_1799(class_1802.field_8264)), x, y, z, 2, 0.25, 0.2, 0.25, 0.02);
                    }
                } else if (bleed > 0 && (!player.method_5805() || player.method_7325())) {
                    // Clear bleeding on death/spectator
                    BLEED_TICKS.put(player.method_5667(), 0);
                    // The cleared value is written to the objective and the HUD immediately, not
                    // left for the 10-tick save.
                    writeScoreInt(server, player, OBJ_BLEED, 0);
                    ExtinguishedNetworking.sendBleedTo(player, 0);
                }
            }

            // Mob block theft runs at night outside grace.
            if (isNight && !inGraceNight) {
                DarknessEffects.mobBlockTheftTick(world, false);
            }

            // Allied entities maintenance
            Map<UUID, AlliesManager.AllyInfo> allyMap = AlliesManager.all(world);
            // Worlds with no registered allies skip maintenance.
            if (!allyMap.isEmpty()) {
                // Dead or unloaded entries are collected and removed after the loop, since
                // removing from the map while iterating it would break the iteration.
                List<UUID> toRemove = new ArrayList<>();
                for (Map.Entry<UUID, AlliesManager.AllyInfo> e : allyMap.entrySet()) {
                    UUID entId = e.getKey();
                    AlliesManager.AllyInfo info = e.getValue();
                    // Allies are looked up by UUID in this world only.
                    class_1297 ent = world.method_14190(entId);
                    // cleanup if ally dead or not loaded
                    if (!(ent instanceof class_1309 living)) { toRemove.add(entId); continue; }
                    // Dead allies are queued for removal like unloaded ones.
                    if (!ent.method_5805()) { toRemove.add(entId); continue; }
                    // The owner must be in this world. If not, the ally does nothing this tick but
                    // keeps its entry.
                    class_1657 owner = world.method_18470(info.owner());
                    // The entry stays registered while the owner is elsewhere.
                    if (owner == null) continue;

                    // Ally aggro cleanup: never target the owner, other allies, or uncommanded players
                    if (living instanceof class_1308 mobAlly) {
                        // An ally aimed at its owner or at another tagged ally drops the target.
                        // An ally aimed at a player drops it unless that player is its commanded
                        // attack target.
                        class_1309 curTgt = mobAlly.method_5968();
                        if (curTgt != null) {
                            // Backing off from the owner also purges hostile state so the mob does
                            // not pick the owner up again.
                            if (curTgt.method_5667().equals(info.owner())) {
                                // If the ally's current target is the owner, back off
                                mobAlly.method_5980(null);
                                if (mobAlly instanceof class_1314 pm0) pm0.method_5942().method_6340();
                                // Also clear hostile memories to prevent resume
                                purgeHostileState(mobAlly, info.owner());
                            } else if (curTgt.method_5752().contains(TAG_ALLY)) {
                                // If the ally's current target is another ALLY, disengage
                                mobAlly.method_5980(null);
                                // Allies never keep fighting each other, whatever the owner did.
                                if (mobAlly instanceof class_1314 pm1) pm1.method_5942().method_6340();
                                purgeHostileState(mobAlly, info.owner());
                            } else if (curTgt instanceof class_3222 otherPlayer) {
                                // Allow direct player-commanded target only (applied via attackTarget UUID)
                                UUID commanded = info.attackTarget();
                                // A player target is kept only when it matches the stored attack
                                // target UUID.
                                if (commanded == null || !commanded.equals(otherPlayer.method_5667())) {
                                    mobAlly.method_5980(null);
                                    if (mobAlly instanceof class_1314 pm2) pm2.method_5942().method_6340();
                                    purgeHostileState(mobAlly, info.owner());
                                }
                            }
                            // Keep brain memories and anger quiet
                            try {
                                // Whenever there was a target, these memories and the anger target
                                // are cleared every tick, even for a kept target.
                                class_4095<?> brain = mobAlly.method_18868();
                                brain.method_18875(class_4140.field_22355);
                                brain.method_18875(class_4140.field_22333);
                                brain.method_18875(class_4140.field_18451);
                            } catch (Throwable ignored) {}
                            // Anger is reset along with the memories in the same tick.
                            if (mobAlly instanceof class_5354 ang2) {
                                try { ang2.method_29513(null); } catch (Throwable ignored) {}
                            }
                        }
                    
                        // Clear anger aimed at the owner
                        if (mobAlly instanceof class_5354 angS && angS.method_29508() != null && angS.method_29508().equals(info.owner())) {
                            // Anger aimed at the owner is purged even when the mob has no current
                            // target.
                            purgeHostileState(mobAlly, info.owner());
                        }
                    }

                    // Allies carry a temporary light
                    class_2338 base = living.method_24515();
                    class_2338 lightPos = base;
                    if (!world.method_22347(lightPos)) {
                        if (world.method_22347(base.method_10084())) lightPos = base.method_10084();
                        else if (world.method_22347(base.method_10086(2))) lightPos = base.method_10086(2);
                    }
                    // Every ally places a temporary light each tick through DarknessEffects.
                    DarknessEffects.addTempLight(world, lightPos, 10, 8);
                    // Zombie allies: if the head slot is empty, pick up a nearby matching item and wear it
                    if (living instanceof class_1642 zom) {
                        // Zombie allies with an empty head slot take one matching item from the
                        // ground within 1.8 blocks, choosing the nearest.
                        class_1799 head = zom.method_6118(class_1304.field_6169);
                        if (head == null || head.method_7960()) {
                            // Only item entities within 1.8 blocks of the ally are searched.
                            class_238 box = living.method_5829().method_1014(1.8);
                            List<class_1542> items = world.method_8390(class_1542.class,
                                    box,
                                    ie -> ie.method_5805() && !ie.method_6983().method_7960() && ie.method_6983().method_31574(class_1802.field_8267));
                            if (!items.isEmpty()) {
                                // pick nearest
                                class_1542 best = null;
                                double bestD = Double.MAX_VALUE;
                                for (class_1542 it : items) {
                                    double d = it.method_5858(living);
                                    if (d < bestD) { bestD = d; best = it; }
                                }
                                // The nearest match wins and one unit of it is split off.
                                if (best != null) {
                                    class_1799 st = best.method_6983();
                                    // method_7971(1) splits one unit off the ground stack. The
                                    // ground entity is then removed if empty, or updated with what
                                    // is left.
                                    class_1799 one = st.method_7971(1);
                                    if (!one.method_7960()) {
                                        zom.method_5673(class_1304.field_6169, one);
                                        zom.method_5783(class_3417.field_14581.comp_349(), 0.8f, 1.1f);
                                        // consume world item
                                        if (st.method_7960()) best.method_31472(); else best.method_6979(st);
                                    }
                                }
                            }
                        }
                    }
                    // Defense Backpack: an ally riding its owner defends them
                    if (living.method_5752().contains("ext_defense_backpack")) {
                        // validate passenger ownership
                        boolean validRide = false;
                        // The backpack only applies while the ally's vehicle is its own registered
                        // owner. Otherwise the tag is removed and the gravity flag is cleared.
                        if (living.method_5854() instanceof class_3222 veh) {
                            validRide = veh.method_5667().equals(info.owner());
                        }
                        // With a valid ride the ally defends the owner and is repositioned in
                        // front of them.
                        if (validRide) {
                            class_3222 ownerPlayer = (class_3222) living.method_5854();
                            // Pick nearest hostile attacking the owner within 6 blocks
                            class_238 scan = ownerPlayer.method_5829().method_1014(6.0);
                            // The target is the nearest mob within 6 blocks aimed at the owner, or
                            // failing that the nearest untagged mob in range.
                            class_1308 target = null;
                            double bestD = Double.MAX_VALUE;
                            // Tagged allies are left out of the candidate list.
                            List<class_1308> hostiles = world.method_8390(class_1308.class, scan, m -> m.method_5805() && !m.method_5752().contains(TAG_ALLY));
                            for (class_1308 h : hostiles) {
                                if (h.method_5968() == ownerPlayer) {
                                    double d = h.method_5858(living);
                                    if (d < bestD) { bestD = d; target = h; }
                                }
                            }
                            // The fallback runs only when no mob was aimed at the owner.
                            if (target == null && !hostiles.isEmpty()) {
                                // fallback: any hostile within 6
                                for (class_1308 h : hostiles) {
                                    double d = h.method_5858(living);
                                    if (d < bestD) { bestD = d; target = h; }
                                }
                            }
                            // Hits need to be within 2.6 blocks and off cooldown. Each hit sets a
                            // 10-tick cooldown; the cooldown ticks down on every other path.
                            if (target != null && target.method_5805()) {
                                info.setAttackTarget(target.method_5667());
                                if (living instanceof class_1314 p) {
                                    p.method_5988().method_35111(target);
                                }
                                // simple melee pulse / knockback when close
                                double reach = 2.6;
                                // Reach is compared as a squared distance: 2.6 × 2.6 = 6.76.
                                if (living.method_5858(target) <= reach*reach) {
                                    if (info.hitCooldown() <= 0) {
                                        float dmg = 2.0f;
                                        // Damage is the ally's attribute value with a floor of 1.
                                        // If reading it fails, the value stays at 2.0.
                                        try { dmg = (float) Math.max(1.0, living.method_45325(class_5134.field_23721)); } catch (Throwable ignored) {}
                                        // apply small knockback and damage
                                        if (!target.method_5667().equals(info.owner()) && !target.method_5752().contains(TAG_ALLY)) {
                                            target.method_5643(world.method_48963().method_48812(living instanceof class_1308 me ? me : null), dmg);
                                            // Knockback points from the owner toward the target,
                                            // not from the ally, so mobs are pushed away from the
                                            // player.
                                            double dx = target.method_23317() - ownerPlayer.method_23317();
                                            double dz = target.method_23321() - ownerPlayer.method_23321();
                                            double len = Math.max(0.001, Math.sqrt(dx*dx + dz*dz));
                                            // Knockback strength is 0.35 along the unit vector.
                                            target.method_6005(0.35, dx/len, dz/len);
                                            // small flare
                                            world.method_14199(class_2398.field_11205, target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0.1,0.1,0.1, 0.0);
                                        }
                                        // The cooldown is set even when the target was the owner
                                        // or an ally and no hit was dealt.
                                        info.setHitCooldown(10);
                                    } else {
                                        info.tickCooldown();
                                    }
                                } else {
                                    info.tickCooldown();
                                }
                            } else {
                                info.tickCooldown();
                            }
                            // Keep allies "wearing" the backpack while riding just in front
                            try {
                                // disable gravity while carried
                                try { living.method_5875(true); } catch (Throwable ignored) {}
                                // zero-out any motion to remove jitter
                                try { living.method_18800(0.0, 0.0, 0.0); } catch (Throwable ignored) {}
                                // The ally is placed at the owner's method_23320 height, not at
                                // their feet.
                                double px = ownerPlayer.method_23317();
                                double py = ownerPlayer.method_23320();
                                double pz = ownerPlayer.method_23321();
                                // The offset is rotated by the owner's yaw in radians.
                                double yawRad = Math.toRadians(ownerPlayer.method_36454());
                                // small forward offset and mount-specific vertical tweaks
                                double ox = 0.0, oz = 0.0, yOff = 0.0, fwd = 0.22;
                                // Per-type vertical and forward offsets. Any type not listed uses
                                // 0 and 0.22.
                                if (living instanceof class_1463) { yOff = -0.08; fwd = 0.10; }
                                else if (living instanceof class_1428) { yOff = -0.06; fwd = 0.10; }
                                else if (living instanceof class_1420) { yOff = -0.18; fwd = 0.06; }
                                else if (living instanceof class_1451 || living instanceof class_4019) { yOff = -0.02; fwd = 0.15; }
                                else if (living instanceof class_1493) { yOff = 0.02; fwd = 0.18; }
                                else {
                                    // default offset
                                    yOff = 0.0; fwd = 0.22;
                                }
                                // Example: yaw 0 gives ox = 0 and oz = fwd, in front along +z. Yaw
                                // 90 gives ox = -fwd.
                                ox = -Math.sin(yawRad) * fwd; oz = Math.cos(yawRad) * fwd;
                                // The ally also takes the owner's yaw and pitch.
                                living.method_5808(px + ox, py + yOff, pz + oz, ownerPlayer.method_36454(), ownerPlayer.method_36455());
                            } catch (Throwable ignored) {}
                            // A carried ally skips the gather, attack, follow and defence logic.
                            continue;
                        } else {
                            // not riding currently
                            living.method_5738("ext_defense_backpack");
                            // Gravity is turned back on for an ally no longer riding.
                            try { living.method_5875(false); } catch (Throwable ignored) {}
                        }
                    }
                    // Ally AI: gather job, attack target (mob or player), or follow/stay
                    if (info.gatherType() != null) {
                        // The priority order is gather job, then attack target, then follow or
                        // stay. Allies with a job skip the rest.
                        processGatherJob(world, living, info);
                        // continue skips attack, follow and defence for allies that are gathering.
                        continue;
                    }
                    // The attack target can be any living entity, including a commanded player.
                    UUID tgtId = info.attackTarget();
                    if (tgtId != null) {
                        class_1297 tgtEnt = world.method_14190(tgtId);
                        // The target is kept only while it is alive, loaded and within 24 blocks
                        // (576 squared). Otherwise it is cleared.
                        if (tgtEnt instanceof class_1309 victim && tgtEnt.method_5805() && !(living.method_5858(victim) > 24*24)) {
                            if (living instanceof class_1314 p) p.method_5942().method_6335(victim, 1.2);
                            double d2 = living.method_5858(victim);
                            // Hits happen within 1.6 blocks when the cooldown is 0: 2 damage and
                            // 0.3 knockback away from the ally.
                            if (d2 <= 1.6*1.6 && info.hitCooldown() <= 0) {
                                // The owner and tagged allies are never damaged, even when stored
                                // as the target.
                                if (!victim.method_5667().equals(info.owner()) && !victim.method_5752().contains(TAG_ALLY)) {
                                    victim.method_5643(world.method_48963().method_48812(living instanceof class_1308 me ? me : null), 2.0f);
                                    double dx = victim.method_23317() - living.method_23317(), dz = victim.method_23321() - living.method_23321(); double len = Math.max(0.001, Math.sqrt(dx*dx+dz*dz));
                                    victim.method_6005(0.3, dx/len, dz/len);
                                }
                                // The 12-tick cooldown is set even when the guard above blocked
                                // the hit.
                                info.setHitCooldown(12);
                            } else {
                                info.tickCooldown();
                            }
                        } else {
                            // Clearing the target sends the ally back to follow or stay on the
                            // next tick.
                            info.setAttackTarget(null);
                        }
                        continue;
                    }

                    // Follow/Stay logic
                    if (info.follow()) {
                        // Following with a gap: pathing starts beyond 6 blocks and stops within 3,
                        // so the ally does not jitter at one set distance.
                        double d2 = living.method_5858(owner);
                        if (living instanceof class_1314 p) {
                            // Pathing follow only if far; if close, stop pathing to avoid oscillation
                            if (d2 > 6*6) {
                                // Beyond 6 blocks the ally paths to the owner at speed 1.15.
                                p.method_5942().method_6335(owner, 1.15);
                            } else if (d2 < 3*3) {
                                // Between 3 and 6 blocks nothing changes, so a path already under
                                // way finishes.
                                p.method_5942().method_6340();
                            }
                        } else {
                            // Non-path-aware: teleport if too far to mimic following
                            if (d2 > 12*12) {
                                try {
                                    // Allies that cannot path teleport to the owner's position
                                    // when more than 12 blocks away. Any failure is ignored.
                                    class_3218 tpWorld = null;
                                    if (owner instanceof class_3222 spo) {
                                        tpWorld = spo.method_51469();
                                    } else if (living.method_37908() instanceof class_3218 lw) {
                                        tpWorld = lw;
                                    } else {
                                        tpWorld = world;
                                    }
                                    if (tpWorld != null) {
                                        // The teleport keeps the ally's own rotation.
                                        living.method_48105(tpWorld, owner.method_23317(), owner.method_23318(), owner.method_23321(), Collections.emptySet(), living.method_36454(), living.method_36455());
                                    }
                                } catch (Throwable ignored) {}
                            }
                        }
                    } else {
                        // Staying allies have any path stopped each tick.
                        if (living instanceof class_1314 p) p.method_5942().method_6340();
                    }

                    // Defensive behavior: target the nearest hostile that is targeting the owner
                    if (living instanceof class_1308 mob) {
                        // Both following and staying mobs target the mob closest to themselves
                        // within 12 blocks of the owner, among those aimed at the owner.
                        class_238 box = owner.method_5829().method_1014(12.0);
                        List<class_1308> hostiles = world.method_8390(class_1308.class, box,
                                m -> m.method_5805() && !m.method_5752().contains(TAG_ALLY));
                        class_1308 target = null;
                        double best = Double.MAX_VALUE;
                        for (class_1308 h : hostiles) {
                            class_1309 curT = h.method_5968();
                            // This is an identity test on the owner entity found in this world.
                            if (curT == owner) {
                                double dd = h.method_5858(living);
                                if (dd < best) { best = dd; target = h; }
                            }
                        }
                        // With no threat, any existing target is left unchanged.
                        if (target != null) {
                            mob.method_5980(target);
                        }
                    }
                }

                // Removal happens after the loop finishes, once every entry has been processed.
                if (!toRemove.isEmpty()) {
                    for (UUID id : toRemove) AlliesManager.remove(world, id);
                }
            }
        }

        // Only counters that reached their interval are reset, after all worlds have been handled.
        if (hungerTicker >= HUNGER_INTERVAL) hungerTicker = 0;
        if (randomTicker >= RANDOM_EVENT_INTERVAL) randomTicker = 0;
        if (lightningTicker >= LIGHTNING_INTERVAL) lightningTicker = 0;
        if (daytimeTicker >= DAYTIME_EVENT_INTERVAL) daytimeTicker = 0;
    }



    // ---- Per-level player buff application ----
    private static final class_2960 PLAYER_LEVEL_HEALTH_MOD = class_2960.method_60655(MOD_ID, "player_level_health");
    /**
     * The health and damage modifiers from XP level are each removed by their id before being
     * added again.
     */
    private static final class_2960 PLAYER_LEVEL_DAMAGE_MOD = class_2960.method_60655(MOD_ID, "player_level_damage");
    /**
     * Last level applied per player. The default of -1 makes the first call apply even at level 0,
     * which also removes any old modifiers.
     */
    private static final Map<UUID, Integer> LAST_LEVEL_APPLIED = new HashMap<>();
    /**
     * Rebuilds the level modifiers only when the XP level changes. Example: at level 10 it adds
     * +10 health and a 0.4 damage modifier.
     */
    private static void applyPlayerLevelScaling(class_3222 player) {
        int lvl = player.field_7520;
        int last = LAST_LEVEL_APPLIED.getOrDefault(player.method_5667(), -1);
        // The same level as last time means no change and no health top-up.
        if (last == lvl) return;

        class_1324 hpInst = player.method_5996(class_5134.field_23716);
        class_1324 dmgInst = player.method_5996(class_5134.field_23721);
        // Removing first means a lower level, including 0, drops the old bonus.
        if (hpInst != null) hpInst.method_6200(PLAYER_LEVEL_HEALTH_MOD);
        if (dmgInst != null) dmgInst.method_6200(PLAYER_LEVEL_DAMAGE_MOD);

        // At level 0 nothing is added after the removal.
        if (lvl > 0) {
            // Health: +1 HP (0.5 heart) per level.
            double healthBonus = 1.0 * lvl;
            if (hpInst != null) {
                class_1322 hMod = new class_1322(PLAYER_LEVEL_HEALTH_MOD, healthBonus, class_1322.class_1323.field_6328);
                hpInst.method_26837(hMod);
                // If current health is near previous cap, add slightly for feel
                if (player.method_6032() + 0.01f >= player.method_6063() - (float) healthBonus) {
                    // Example: level 10 at full health grows the maximum by 10 and adds min(10, 2)
                    // = 2 health at once.
                    player.method_6033(Math.min(player.method_6063(), player.method_6032() + (float)Math.min(healthBonus, 2.0)));
                }
            }
            // Damage: +4% per level, scaling.
            double dmgScalar = 0.04 * lvl; // 0.04 per level -> +80% at level 20
            // The guard skips adding a damage modifier when its value would be 0.
            if (dmgInst != null && dmgScalar > 0) {
                class_1322 dMod = new class_1322(PLAYER_LEVEL_DAMAGE_MOD, dmgScalar, class_1322.class_1323.field_6331);
                dmgInst.method_26837(dMod);
            }
        }
        // Stored after the modifiers are applied, so the next call with the same level returns
        // early.
        LAST_LEVEL_APPLIED.put(player.method_5667(), lvl);
    }

    /**
     * Each call first gives a pool buff the player lacks, chosen at random. Once all six are owned
     * it raises a random owned buff's amplifier by one, up to 4, and applies it for 72000 ticks.
     */
    private static void grantOrAmplifyRandomBuff(class_3218 world, class_3222 player,
                                                 Map<class_6880<class_1291>, Integer> buffs) {
        // Null arguments grant nothing.
        if (world == null || player == null) return;
        // Prefer granting a new distinct buff until we have all default buffs, then start amplifying up to a small cap
        List<class_6880<class_1291>> remaining = new ArrayList<>();
        // Buffs not yet owned are collected in pool order.
        for (class_6880<class_1291> eff : LEVEL_BUFF_POOL) if (!buffs.containsKey(eff)) remaining.add(eff);
        if (!remaining.isEmpty()) {
            // A new buff starts at amplifier 0 and is stored so the refresh loop keeps it.
            class_6880<class_1291> chosen = remaining.get(world.method_8409().method_43048(remaining.size()));
            buffs.put(chosen, 0);
            player.method_6092(new class_1293(chosen, 72000, 0, false, true));
            DarknessEffects.message(player, "§a[extinguished] §eYou feel empowered (" + effectName(chosen) + ")");
        } else if (!buffs.isEmpty()) {
            // amplify a random existing one, up to amplifier 4
            ArrayList<class_6880<class_1291>> list = new ArrayList<>(buffs.keySet());
            // Choosing among owned buffs can pick one already at 4. It is applied again at 4 and
            // the message still shows 5.
            class_6880<class_1291> chosen = list.get(world.method_8409().method_43048(list.size()));
            int curAmp = buffs.getOrDefault(chosen, 0);
            // Amplifier 4 is shown to the player as level 5 in the message.
            int newAmp = Math.min(4, curAmp + 1); // cap at level 5
            buffs.put(chosen, newAmp);
            player.method_6092(new class_1293(chosen, 72000, newAmp, false, true));
            DarknessEffects.message(player, "§a[extinguished] §eYour " + effectName(chosen) + " grows stronger (" + (newAmp + 1) + ")");
        }
    }

    /**
     * Uses the effect's registry path with underscores turned into spaces. If the lookup fails it
     * returns "buff".
     */
    private static String effectName(class_6880<class_1291> eff) {
        try {
            return class_7923.field_41174.method_10221(eff.comp_349()).method_12832().replace('_', ' ');
        } catch (Throwable ignored) {}
        return "buff";
    }

}
