/*
 * Defines the mod's custom network payloads as records with hand-written codecs, and registers
 * them and their server-side handlers. registerServerReceivers registers each payload type with
 * Fabric's PayloadTypeRegistry; every client-to-server type that gets a handler is registered
 * before that handler, and every handler defers its work to the server thread. Most ally handlers
 * follow the same pattern: resolve the entity by UUID, check that it is a live class_1309, then
 * check through AlliesManager that the sender owns it before changing follow state, mounting,
 * teleporting, gathering or upgrading. The upgrade and snapshot handlers rebuild ArmyEntry rows
 * and send them back in an ArmySnapshotPayload. The public send helpers wrap the server-to-client
 * payloads, and the Ward Charm helpers count and remove charm items from the player's inventory.
 */
package com.galdelor;

import com.galdelor.logic.AlliesManager;
import com.galdelor.logic.ArmyUpgrades;
import com.galdelor.logic.DarknessEffects;
import com.galdelor.screen.AllyInventoryScreenHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Custom payloads and server-side receivers for Extinguished. */
public final class ExtinguishedNetworking {
  /**
   * Only a holder for static members and nested records; the private constructor keeps it from
   * being instantiated.
   */
  private ExtinguishedNetworking() {}

  /**
   * Registers payload codecs and handlers in one pass, so it must run before any client packet
   * arrives or any send helper is used. Each handler body runs inside context.server().execute,
   * which moves the work from the network thread onto the server thread before any world or entity
   * state is touched.
   */
  public static void registerServerReceivers() {
    // ===== Darkness effects inbound (C2S) =====
    PayloadTypeRegistry.playC2S().register(HalluPayload.ID, HalluPayload.CODEC);
    // Every hallucination packet adds 1 to the sender's sanity; no payload data is read, because
    // the record has no fields.
    ServerPlayNetworking.registerGlobalReceiver(HalluPayload.ID, (payload, context) ->
        context.server().execute(() -> DarknessEffects.addSanity(context.player(), 1)));

    PayloadTypeRegistry.playC2S().register(BlackoutPayload.ID, BlackoutPayload.CODEC);
    // Applies class_1294.field_5919 to the sender through method_6092, passing 80 and 0 and two
    // false flags; a repeat packet builds a new instance each time.
    ServerPlayNetworking.registerGlobalReceiver(BlackoutPayload.ID, (payload, context) ->
        context.server().execute(() -> {
          var p = context.player();
          // The player can be null in the handler context, so the effect is only applied when
          // there is a player.
          if (p != null) p.method_6092(new class_1293(class_1294.field_5919, 80, 0, false, false));
        }));

    PayloadTypeRegistry.playC2S().register(BlinkStartPayload.ID, BlinkStartPayload.CODEC);
    // Same pattern as the blackout handler, but it uses class_1294.field_5912 with 14 instead of
    // 80.
    ServerPlayNetworking.registerGlobalReceiver(BlinkStartPayload.ID, (payload, context) ->
        context.server().execute(() -> {
          var p = context.player();
          if (p != null) p.method_6092(new class_1293(class_1294.field_5912, 14, 0, false, false));
        }));

    PayloadTypeRegistry.playC2S().register(BreathStatePayload.ID, BreathStatePayload.CODEC);
    ServerPlayNetworking.registerGlobalReceiver(BreathStatePayload.ID, (payload, context) ->
        context.server().execute(() -> {
          var p = context.player();
          // The suffocating flag is taken from the client as-is and passed to
          // DarknessEffects.setSuffocating; the server does not check it.
          if (p != null) DarknessEffects.setSuffocating(p, payload.suffocating());
        }));

    // ===== Server → client sync packets registration (S2C) =====
    PayloadTypeRegistry.playS2C().register(InjurySyncPayload.ID, InjurySyncPayload.CODEC);
    // These registrations only attach codecs; no server handler is needed, but
    // ServerPlayNetworking.send in the helpers below relies on each type being registered here
    // first.
    PayloadTypeRegistry.playS2C().register(HealingSyncPayload.ID, HealingSyncPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(BleedSyncPayload.ID, BleedSyncPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(PoisonGrowthSyncPayload.ID, PoisonGrowthSyncPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(AllyOpenMenuPayload.ID, AllyOpenMenuPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(ArmyOpenMenuPayload.ID, ArmyOpenMenuPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(ArmyOpenMenuFocusPayload.ID, ArmyOpenMenuFocusPayload.CODEC);
    PayloadTypeRegistry.playS2C().register(ArmySnapshotPayload.ID, ArmySnapshotPayload.CODEC);

    // ===== C2S payloads from client UI actions =====
    PayloadTypeRegistry.playC2S().register(AllySetFollowPayload.ID, AllySetFollowPayload.CODEC);
  // register ally inventory open
  PayloadTypeRegistry.playC2S().register(AllyOpenInventoryPayload.ID, AllyOpenInventoryPayload.CODEC);
  // cancel gather / upgrade
  PayloadTypeRegistry.playC2S().register(ArmyCancelGatherPayload.ID, ArmyCancelGatherPayload.CODEC);
  // The upgrade payload's handler is added much further down; only registration has to come before
  // the handler, not placement next to it.
  PayloadTypeRegistry.playC2S().register(ArmyUpgradePayload.ID, ArmyUpgradePayload.CODEC);
  // register mount-me backpack action
  PayloadTypeRegistry.playC2S().register(AllyBackpackMePayload.ID, AllyBackpackMePayload.CODEC);
  // server: mount ally to the requesting player as a "backpack"
  ServerPlayNetworking.registerGlobalReceiver(AllyBackpackMePayload.ID, (payload, context) -> context.server().execute(() -> {
    var player = context.player();
    // Handlers return silently on a missing player, so the client gets no reply in that case.
    if (player == null) return;
    var world = player.method_51469();
    // The ally is looked up by UUID only in the sender's current world, so an owned ally in
    // another world is not found and the request does nothing.
    var ent = world.method_14190(payload.allyId());
    // Rejects anything that is not a class_1309 or that fails method_5805, which also covers a
    // UUID that resolves to nothing, since instanceof is false for null.
    if (!(ent instanceof class_1309 ally) || !ent.method_5805()) return;
    var info = AlliesManager.get(world, ent.method_5667());
    // Ownership gate: AlliesManager must know the entity and record the sender's UUID as owner;
    // otherwise any player could act on another player's ally by sending its UUID.
    if (info == null || !player.method_5667().equals(info.owner())) return;
    // detach from current vehicle and passengers if needed
    if (ally.method_5765()) ally.method_5848();
    if (ally.method_5782()) ally.method_5772();
    // ride the player
  ally.method_5873(player, true);
  // The ext_defense_backpack tag marks this ally as mounted this way; other code can find backpack
  // allies by that tag.
  ally.method_5780("ext_defense_backpack");
    // notify and snap to a position near the player
    try {
      // Everything in this try block only gives feedback and position; if any of it throws, the
      // Throwable is swallowed and the ally stays mounted and tagged.
      DarknessEffects.message(player, "§a[extinguished] §eAlly mounted as backpack: " + ally.method_5477().getString());
      // small forward offset from the player's eye height
      double px = player.method_23317();
      // Height is taken from method_23320 lowered by 0.1, not from the feet position.
      double py = player.method_23320() - 0.1d;
      double pz = player.method_23321();
      // The player's yaw in degrees becomes radians for sin and cos; the offset is 0.22 blocks
      // along the facing direction.
      double yawRad = Math.toRadians(player.method_36454());
      double fwd = 0.22d;
      // Worked example: yaw 0 gives ox = -sin(0)·0.22 = 0 and oz = cos(0)·0.22 = 0.22, so +0.22 on
      // z; yaw 90 gives ox = -0.22 and oz ≈ 0.
      double ox = -Math.sin(yawRad) * fwd;
      double oz =  Math.cos(yawRad) * fwd;
      // The ally is placed at the offset point and takes the player's yaw and pitch, so it faces
      // the same way as its carrier.
      ally.method_5808(px + ox, py, pz + oz, player.method_36454(), player.method_36455());
    } catch (Throwable t) {}
  }));

  // server: open an ally's inventory for its owner
  ServerPlayNetworking.registerGlobalReceiver(AllyOpenInventoryPayload.ID, (payload, context) -> context.server().execute(() -> {
    // Same lookup and ownership checks as the backpack handler, keyed by payload.entity().
    var player = context.player();
    if (player == null) return;
    var world = player.method_51469();
    var ent = world.method_14190(payload.entity());
    if (!(ent instanceof class_1309 ally) || !ent.method_5805()) return;
    var info = AlliesManager.get(world, ent.method_5667());
    if (info == null || !player.method_5667().equals(info.owner())) return;
    // Open inventory screen for this ally
    player.method_17355(new class_3908() {
      @Override public class_2561 method_5476() { return class_2561.method_43470("Ally Inventory"); }
      @Override public class_1703 createMenu(int syncId, class_1661 playerInv, class_1657 p) {
        // The screen handler gets only the ally's UUID, not the entity reference; resolving the
        // ally and its inventory is left to AllyInventoryScreenHandler.
        return new AllyInventoryScreenHandler(syncId, playerInv, ent.method_5667());
      }
    });
  }));
    // These six types are registered after the two handlers above; that is fine because each one's
    // handler is added further down.
    PayloadTypeRegistry.playC2S().register(ArmyRequestSnapshotPayload.ID, ArmyRequestSnapshotPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(ArmySetAllFollowPayload.ID, ArmySetAllFollowPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(ArmyRecallPayload.ID, ArmyRecallPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(AllyRecallPayload.ID, AllyRecallPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(ArmyGatherPayload.ID, ArmyGatherPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(ArmyGatherAreaPayload.ID, ArmyGatherAreaPayload.CODEC);

    // server: apply follow state for a single ally (tags + persist)
    ServerPlayNetworking.registerGlobalReceiver(AllySetFollowPayload.ID, (payload, context) -> context.server().execute(() -> {
      // Single-ally follow toggle; it needs a loaded, live, owned ally in the sender's world.
      var player = context.player();
      if (player == null) return;
      var world = player.method_51469();
      var ent = world.method_14190(payload.entity());
      if (!(ent instanceof class_1309 living) || !living.method_5805()) return;
      var info = AlliesManager.get(world, living.method_5667());
      if (info == null || !player.method_5667().equals(info.owner())) return;
  // The follow state is stored on the AlliesManager record first, then mirrored in entity tags
  // below.
  boolean nextFollow = payload.follow();
  info.setFollow(nextFollow);
  // Swap the follow/stay tags on the entity
  if (nextFollow) {
    // The opposite tag is removed before the new one is added, so an ally never carries both
    // ext_stay and ext_follow after this runs.
    living.method_5738("ext_stay");
    living.method_5780("ext_follow");
  } else {
    living.method_5738("ext_follow");
    living.method_5780("ext_stay");
  }
  // The message differs only in its colour prefix and word, so the player sees which state was
  // applied.
  DarknessEffects.message(player, nextFollow ? "§a[extinguished] §eFollow." : "§e[extinguished] §eStay.");
    }));

    // server: send a snapshot of the requesting player's allies
    ServerPlayNetworking.registerGlobalReceiver(ArmyRequestSnapshotPayload.ID, (payload, context) -> context.server().execute(() -> {
      // Builds one ArmyEntry for each live, loaded ally the sender owns, across every server
      // world, and sends the list back.
      var player = context.player();
      if (player == null) return;
      var server = player.method_5682();
      if (server == null) return;
      // An empty list is still sent, so the client always gets a reply when the player owns
      // nothing loaded.
      List<ArmyEntry> list = new ArrayList<>();
      for (var world : server.method_3738()) {
        var map = AlliesManager.all(world);
        // Worlds with no recorded allies are skipped before any entity lookup.
        if (map.isEmpty()) continue;
        for (var e : map.entrySet()) {
          var info = e.getValue();
          if (!player.method_5667().equals(info.owner())) continue;
          // Allies whose entity is not found or not alive are left out of the snapshot, but their
          // AlliesManager records stay as they are.
          var ent = world.method_14190(e.getKey());
          if (!(ent instanceof class_1309 living) || !ent.method_5805()) continue;
          String name = ent.method_5477().getString();
          // Health values are clamped for display; for example health -2 becomes 0 and max health
          // 0 becomes 1, so maxHealth is never below 1.
          float cur = Math.max(0f, living.method_6032());
          float max = Math.max(1f, living.method_6063());
          // The type id is the entity type's registry identifier as a string; upgrades are stored
          // per owner UUID and this string, so every ally of one type shares a level.
          String typeId = class_7923.field_41177.method_10221(ent.method_5864()).toString();
          float baseDmg = 1.0f;
          // Damage falls back to 1.0 if the attribute lookup throws, so one odd entity does not
          // abort the whole snapshot.
          try { baseDmg = (float) living.method_45326(class_5134.field_23721); } catch (Throwable t) {}
          int lvl = ArmyUpgrades.getLevel(player.method_5667(), typeId);
          // The shown damage is the base value scaled by the type's level through ArmyUpgrades,
          // not the entity's current modified value.
          float finalDmg = ArmyUpgrades.applyDamageScaling(baseDmg, lvl);
          // Building a snapshot also re-applies the damage and health modifiers for the ally's
          // current level, computed from the base values so a refresh leaves them as they are.
          ArmyUpgrades.ensureAttributeModifier(living, player.method_5667(), typeId, baseDmg, lvl);
          // Max health uses the base attribute value, so the modifier is computed from the
          // unmodified maximum.
          float baseMax = (float) living.method_45326(class_5134.field_23716);
          ArmyUpgrades.ensureHealthModifier(living, player.method_5667(), typeId, baseMax, lvl);
          int xp = ArmyUpgrades.getXp(player.method_5667(), typeId);
          int xpNeeded = ArmyUpgrades.getXpNeeded(lvl);
          // Cost is for the next level, lvl + 1; at level 3 the row shows the charm price of level
          // 4.
          int cost = ArmyUpgrades.getCharmCost(lvl + 1);
          // canUpgrade needs the level to be below the cap of 10 and the player to hold enough
          // charms right now; it can go stale if the inventory changes after the snapshot.
          boolean canUpgrade = lvl < 10 && hasWardCharms(player, cost);
          list.add(new ArmyEntry(ent.method_5667(), name, typeId, cur, max, info.follow(), finalDmg, lvl, xp, xpNeeded, cost, canUpgrade));
        }
      }
      // The reply goes only to the requesting player.
      ServerPlayNetworking.send(player, new ArmySnapshotPayload(list));
    }));

    // server: apply follow state to all owned allies
    ServerPlayNetworking.registerGlobalReceiver(ArmySetAllFollowPayload.ID, (payload, context) -> context.server().execute(() -> {
      var player = context.player();
      if (player == null) return;
      var server = player.method_5682();
      if (server == null) return;
      // Unlike the single-ally toggle, this needs no loaded entity: the stored follow flag changes
      // for every owned record, even in unloaded areas.
      boolean follow = payload.follow();
      for (class_3218 world : server.method_3738()) {
        var map = AlliesManager.all(world);
        if (map.isEmpty()) continue;
        for (var e : map.entrySet()) {
          var info = e.getValue();
          if (!player.method_5667().equals(info.owner())) continue;
          info.setFollow(follow);
          // Tags can only change on a found entity; a not-found ally gets its new tags applied
          // elsewhere, if at all, while its stored flag is already updated.
          var ent = world.method_14190(e.getKey());
          if (ent != null) {
            if (follow) {
              // Same remove-then-add order as the single toggle, so the two tags never appear
              // together; no living or alive check is made here.
              ent.method_5738("ext_stay");
              ent.method_5780("ext_follow");
            } else {
              ent.method_5738("ext_follow");
              ent.method_5780("ext_stay");
            }
          }
        }
      }
      // A single summary message is sent whatever the number of allies changed, including zero.
      DarknessEffects.message(player, follow ? "§a[extinguished] §eAllies set to Follow." : "§e[extinguished] §eAllies set to Stay.");
    }));

    // server: recall all allies to the owner
    ServerPlayNetworking.registerGlobalReceiver(ArmyRecallPayload.ID, (payload, context) -> context.server().execute(() -> {
      var player = context.player();
      if (player == null) return;
      // All teleport logic for the whole army is in ExtinguishedMod.recallAlliesTo; this handler
      // only checks that there is a player.
      ExtinguishedMod.recallAlliesTo(player);
    }));

    // Server: recall a single ally
    ServerPlayNetworking.registerGlobalReceiver(AllyRecallPayload.ID, (payload, context) -> context.server().execute(() -> {
      // Single-ally recall; same lookup and ownership gate as the other ally handlers, so the ally
      // must already be in the sender's world.
      var player = context.player();
      if (player == null) return;
      var world = player.method_51469();
      var ent = world.method_14190(payload.entity());
      if (!(ent instanceof class_1309 living) || !ent.method_5805()) return;
      var info = AlliesManager.get(world, living.method_5667());
      if (info == null || !player.method_5667().equals(info.owner())) return;
      // The target world is the player's world, which is also where the ally was found, so this
      // never moves an ally between worlds.
      var targetWorld = player.method_51469();
      var base = player.method_24515();
      // Eight offsets around the player's block are listed; the code below takes offsets[0], one
      // block toward +x.
      var offsets = new class_2338[]{
          new class_2338(1,0,0), new class_2338(-1,0,0),
          new class_2338(0,0,1), new class_2338(0,0,-1),
          new class_2338(2,0,0), new class_2338(-2,0,0),
          new class_2338(0,0,2), new class_2338(0,0,-2)
      };
      // Starting spot is the player's block position plus (1,0,0).
      var tp = base.method_10081(offsets[0]);
      // If method_22347 fails at that spot, it tries one block up, then two up; if all three fail,
      // the first spot is used anyway.
      if (!targetWorld.method_22347(tp)) {
        if (targetWorld.method_22347(tp.method_10084())) tp = tp.method_10084();
        else if (targetWorld.method_22347(tp.method_10086(2))) tp = tp.method_10086(2);
      }
      // x and z are centred in the block by adding 0.5, and y stays the block's bottom; block
      // (10,64,-3) gives (10.5, 64, -2.5).
      double tx = tp.method_10263() + 0.5; double ty = tp.method_10264(); double tz = tp.method_10260() + 0.5;
      try {
        // The ally keeps its own yaw and pitch, and an empty set is passed as the flag set;
        // failures are swallowed.
        living.method_48105(targetWorld, tx, ty, tz, Collections.emptySet(), living.method_36454(), living.method_36455());
        // Only class_1314 instances have method_5942, so other living allies just get teleported.
        if (living instanceof class_1314 mob) mob.method_5942().method_6340();
      } catch (Throwable t) {}
    }));

    ServerPlayNetworking.registerGlobalReceiver(ArmyGatherPayload.ID, (payload, context) -> context.server().execute(() -> {
      var player = context.player();
      if (player == null) return;
      // Count is clamped to 1..1024; 0 becomes 1 and 5000 becomes 1024.
      int count = Math.max(1, Math.min(1024, payload.count()));
      // A null type defaults to "wood" and any other type is lower-cased, so "Stone" and "stone"
      // are treated the same.
      String type = payload.type() == null ? "wood" : payload.type().toLowerCase();
      // all chooses between giving the task to every eligible ally and to the one nearest ally;
      // both return how many were assigned.
      int assigned = payload.all() ? ExtinguishedMod.assignGatherToAll(player, count, type) : ExtinguishedMod.assignGatherToOneNearest(player, count, type);
      // Only failure gets a message here; a successful single-target gather stays silent.
      if (assigned <= 0) {
        DarknessEffects.message(player, "§6[extinguished] §eNo eligible ally found.");
      }
    }));

    // cancel gather
    ServerPlayNetworking.registerGlobalReceiver(com.galdelor.ExtinguishedNetworking.ArmyCancelGatherPayload.ID, (payload, context) -> context.server().execute(() -> {
      var player = context.player();
      if (player == null) return;
      // The all flag picks between cancelling every ally's gather and only the nearest ally's;
      // there is no feedback message in either case.
      if (payload.all()) {
        com.galdelor.ExtinguishedMod.cancelGatherAll(player);
      } else {
        com.galdelor.ExtinguishedMod.cancelGatherNearest(player);
      }
    }));

    // area gather receivers
    ServerPlayNetworking.registerGlobalReceiver(ArmyGatherAreaPayload.ID, (payload, context) -> context.server().execute(() -> {
      var player = context.player();
      if (player == null) return;
      // Count and type are normalised the same way as in the plain gather handler.
      int count = Math.max(1, Math.min(1024, payload.count()));
      String type = payload.type() == null ? "wood" : payload.type().toLowerCase();
      // The centre is built straight from the client's integers, with no check against the
      // player's position.
      class_2338 center = new class_2338(payload.cx(), payload.cy(), payload.cz());
      // Radius is clamped to 1..128; 0 becomes 1 and 500 becomes 128.
      int radius = Math.max(1, Math.min(128, payload.radius()));
      int assigned = payload.all()
          ? ExtinguishedMod.assignAreaGatherToAll(player, count, type, center, radius)
          : ExtinguishedMod.assignAreaGatherToOneNearest(player, count, type, center, radius);
      if (assigned <= 0) {
        DarknessEffects.message(player, "§6[extinguished] §eNo eligible ally found for area gather.");
      } else {
        // Success echoes the clamped values, so "count 5000, r 500" is shown as "1024 × …
        // (r=128)".
        DarknessEffects.message(player, "§a[extinguished] §eArea gather: " + count + " × " + type + " (r=" + radius + ")");
      }
    }));

    // upgrade receivers
    ServerPlayNetworking.registerGlobalReceiver(ArmyUpgradePayload.ID, (payload, context) -> context.server().execute(() -> {
      // Upgrade flow: check the level cap, check and take charms, raise the level, re-apply
      // modifiers to matching loaded allies, then send a fresh snapshot.
      var player = context.player();
      if (player == null) return;
      String typeId = payload.type();
      // Empty or null type ids are dropped silently before any charm check.
      if (typeId == null || typeId.isEmpty()) return;
      int curLvl = ArmyUpgrades.getLevel(player.method_5667(), typeId);
      // Level 10 is the cap here as in the snapshot's canUpgrade test.
      if (curLvl >= 10) {
        DarknessEffects.message(player, "§6[extinguished] §eAlready at max level.");
        return;
      }
      // The price is that of the level being bought; going from 4 to 5 costs getCharmCost(5).
      int cost = ArmyUpgrades.getCharmCost(curLvl + 1);
      if (!hasWardCharms(player, cost)) {
        // The failure message shows both the cost and the live charm count, so this scans the
        // inventory a second time.
        DarknessEffects.message(player, "§6[extinguished] §eNeed " + cost + " Ward Charms (have " + countWardCharms(player) + ")");
        return;
      }
      // Charms are taken before the level rises; hasWardCharms has just passed, so the loop in
      // consumeWardCharms finds enough.
      consumeWardCharms(player, cost);
      // upgrade returns the new level, which is used for every modifier below instead of reading
      // it again.
      int lvl = ArmyUpgrades.upgrade(player.method_5667(), typeId);
      // Apply modifiers to currently spawned owned mobs of this type
      var server = player.method_5682();
      // Every world is scanned, so loaded allies of this type anywhere get the new modifiers at
      // once.
      if (server != null) for (var world : server.method_3738()) {
        var map = AlliesManager.all(world);
        if (map.isEmpty()) continue;
        for (var e : map.entrySet()) {
          var info = e.getValue();
          if (!player.method_5667().equals(info.owner())) continue;
          var ent = world.method_14190(e.getKey());
          if (!(ent instanceof class_1309 living) || !ent.method_5805()) continue;
          String et = class_7923.field_41177.method_10221(ent.method_5864()).toString();
          // Only allies whose registry type string equals the upgraded id are changed; allies of
          // other types are skipped.
          if (!typeId.equals(et)) continue;
          float base = 1.0f;
          try { base = (float) living.method_45326(class_5134.field_23721); } catch (Throwable t) {}
          ArmyUpgrades.ensureAttributeModifier(living, player.method_5667(), typeId, base, lvl);
          // Max health is read before and after the modifier so that any increase can be detected.
          float oldMax = living.method_6063();
          float baseMax = (float) living.method_45326(class_5134.field_23716);
          ArmyUpgrades.ensureHealthModifier(living, player.method_5667(), typeId, baseMax, lvl);
          float newMax = living.method_6063();
          // The 0.001 tolerance ignores float noise; for example a max going from 20 to 24 heals
          // the ally to 24, while an unchanged max leaves current health alone.
          if (newMax > oldMax + 0.001f) {
            // Heal to full only when max health increased
            living.method_6033(newMax);
          }
        }
      }
      // The confirmation names the raw type id and the level returned by upgrade.
      DarknessEffects.message(player, "§a[extinguished] §eUpgraded " + typeId + " to level " + lvl + ".");
      // Send a refreshed snapshot so UI updates immediately
  List<ArmyEntry> list = new ArrayList<>();
      // Builds the same rows as the snapshot handler, so the client sees the new level and cost
      // without sending another request.
      if (server != null) for (var world : server.method_3738()) {
        var map = AlliesManager.all(world);
        if (map.isEmpty()) continue;
        for (var e : map.entrySet()) {
          var info = e.getValue();
          if (!player.method_5667().equals(info.owner())) continue;
          var ent = world.method_14190(e.getKey());
          if (ent instanceof class_1309 living && ent.method_5805()) {
            String name = ent.method_5477().getString();
            float cur = Math.max(0f, living.method_6032());
            float max = Math.max(1f, living.method_6063());
            String typeNow = class_7923.field_41177.method_10221(ent.method_5864()).toString();
            // Damage falls back to 1.0 on a failed lookup, as in the other snapshot loop.
            float base = 1.0f;
            try { base = (float) living.method_45326(class_5134.field_23721); } catch (Throwable t) {}
            int lv = ArmyUpgrades.getLevel(player.method_5667(), typeNow);
            float dmg = ArmyUpgrades.applyDamageScaling(base, lv);
            float baseMaxH = (float) living.method_45326(class_5134.field_23716);
            ArmyUpgrades.ensureHealthModifier(living, player.method_5667(), typeNow, baseMaxH, lv);
            int xp = ArmyUpgrades.getXp(player.method_5667(), typeNow);
            int xpNeeded = ArmyUpgrades.getXpNeeded(lv);
            // nextCost and canUpgrade use the post-upgrade level and the inventory after charms
            // were taken.
            int nextCost = ArmyUpgrades.getCharmCost(lv + 1);
            boolean canUpgrade = lv < 10 && hasWardCharms(player, nextCost);
            list.add(new ArmyEntry(ent.method_5667(), name, typeNow, cur, max, info.follow(), dmg, lv, xp, xpNeeded, nextCost, canUpgrade));
          }
        }
      }
      // The snapshot goes back only to the player who upgraded.
      ServerPlayNetworking.send(player, new ArmySnapshotPayload(list));
    }));

    // per-player preferences (disable/enable gameplay logic)
    PayloadTypeRegistry.playC2S().register(PlayerPrefsPayload.ID, PlayerPrefsPayload.CODEC);
    ServerPlayNetworking.registerGlobalReceiver(PlayerPrefsPayload.ID, (payload, context) -> context.server().execute(() -> {
      var player = context.player();
      if (player == null) return;
      // The disable flag is stored per player through ExtinguishedMod; acknowledge only decides
      // whether a message is also shown.
      com.galdelor.ExtinguishedMod.setPlayerLogicDisabled(player, payload.disableLogic());
      if (payload.acknowledge()) {
        DarknessEffects.message(player, payload.disableLogic() ? "§e[extinguished] §eGameplay effects disabled for you." : "§a[extinguished] §eGameplay effects enabled for you.");
      }
    }));
  }

  // --- Ward Charm helpers ---
  private static int countWardCharms(class_3222 player) {
    // Adds up the item counts of every non-empty stack matching WARD_CHARM_ITEM across all
    // inventory slots; an empty inventory gives 0.
    int total = 0;
    var inv = player.method_31548();
    for (int i = 0; i < inv.method_5439(); i++) {
      var st = inv.method_5438(i);
      if (!st.method_7960() && st.method_7909() == com.galdelor.ExtinguishedMod.WARD_CHARM_ITEM) total += st.method_7947();
    }
    return total;
  }
  /**
   * A zero or negative need is always met without scanning, so a cost of 0 reports success even
   * with no charms.
   */
  private static boolean hasWardCharms(class_3222 player, int needed) {
    return needed <= 0 || countWardCharms(player) >= needed;
  }
  /**
   * Takes charms from slots in index order until the need is met; with need 10 and stacks of 6
   * then 8, it takes 6, then 4, leaving 4.
   */
  private static void consumeWardCharms(class_3222 player, int needed) {
    int left = needed;
    // A zero or negative need removes nothing.
    if (left <= 0) return;
    var inv = player.method_31548();
    // The loop stops early once left reaches 0; if fewer charms exist than needed, it removes them
    // all and stops without error.
    for (int i = 0; i < inv.method_5439() && left > 0; i++) {
      var st = inv.method_5438(i);
      if (!st.method_7960() && st.method_7909() == com.galdelor.ExtinguishedMod.WARD_CHARM_ITEM) {
        // take never exceeds what the stack holds, so left never goes below 0.
        int take = Math.min(left, st.method_7947());
        st.method_7934(take);
        left -= take;
      }
    }
  }

  // ===== Public send helpers =====
  public static void sendInjuriesTo(class_3222 player, byte head, byte al, byte ar, byte ll, byte lr) {
    // The five bytes go out in head, left arm, right arm, left leg, right leg order, matching the
    // record's fields.
    ServerPlayNetworking.send(player, new InjurySyncPayload(head, al, ar, ll, lr));
  }

  /**
   * Reads up to five timers by index and uses 0 for any missing one; null gives all zeros, and
   * extra elements beyond index 4 are ignored.
   */
  public static void sendHealingTo(class_3222 player, int[] timers) {
    int h = timers != null && timers.length > 0 ? timers[0] : 0;
    int al = timers != null && timers.length > 1 ? timers[1] : 0;
    int ar = timers != null && timers.length > 2 ? timers[2] : 0;
    int ll = timers != null && timers.length > 3 ? timers[3] : 0;
    int lr = timers != null && timers.length > 4 ? timers[4] : 0;
    ServerPlayNetworking.send(player, new HealingSyncPayload(h, al, ar, ll, lr));
  }

  /**
   * Sends the tick count unchanged; the server does not clamp it.
   */
  public static void sendBleedTo(class_3222 player, int ticks) {
    ServerPlayNetworking.send(player, new BleedSyncPayload(ticks));
  }

  public static void sendPoisonGrowthTo(class_3222 player, boolean active, double value) {
    // The double is narrowed to float to fit the payload's field, so precision past float range is
    // lost.
    ServerPlayNetworking.send(player, new PoisonGrowthSyncPayload(active, (float) value));
  }

  public static void sendOpenAllyMenu(class_3222 player, UUID entityId, boolean follow) {
    // The follow flag travels with the UUID so the client can show the current toggle state at
    // once.
    ServerPlayNetworking.send(player, new AllyOpenMenuPayload(entityId, follow));
  }

  public static void sendOpenArmyMenu(class_3222 player) {
    ServerPlayNetworking.send(player, new ArmyOpenMenuPayload());
  }

  /**
   * Overload of sendOpenArmyMenu that sends a different payload type carrying the ally UUID to
   * focus.
   */
  public static void sendOpenArmyMenu(class_3222 player, UUID focus) {
    ServerPlayNetworking.send(player, new ArmyOpenMenuFocusPayload(focus));
  }

  /* ===================== Darkness effect payloads ===================== */
  public record HalluPayload() implements class_8710 {
    /**
     * The id's namespace and path must match the id registered on the client, or the packet is not
     * recognised.
     */
    public static final class_8710.class_9154<HalluPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "hallu"));
    /**
     * The codec is built from one shared instance, since the record has no fields to encode.
     */
    public static final class_9139<class_9129, HalluPayload> CODEC =
        class_9139.method_56431(new HalluPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  public record BlackoutPayload() implements class_8710 {
    public static final class_8710.class_9154<BlackoutPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "blackout"));
    public static final class_9139<class_9129, BlackoutPayload> CODEC =
        class_9139.method_56431(new BlackoutPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  public record BlinkStartPayload() implements class_8710 {
    public static final class_8710.class_9154<BlinkStartPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "blink_start"));
    public static final class_9139<class_9129, BlinkStartPayload> CODEC =
        class_9139.method_56431(new BlinkStartPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /**
   * Carries one boolean; encode and decode each handle exactly one boolean in the same position.
   */
  public record BreathStatePayload(boolean suffocating) implements class_8710 {
    public static final class_8710.class_9154<BreathStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "breath_state"));
    public static final class_9139<class_9129, BreathStatePayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 buf, BreathStatePayload value) {
            buf.method_52964(value.suffocating());
          }

          @Override
          public BreathStatePayload decode(class_9129 buf) {
            // Decode must read fields in the same order and with matching types as encode wrote
            // them, or every later field shifts.
            return new BreathStatePayload(buf.readBoolean());
          }
        };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /* ===================== Injury/Timer sync payloads ===================== */

  /** Per-limb injury flags for the client. */
  public record InjurySyncPayload(byte head, byte armL, byte armR, byte legL, byte legR) implements class_8710 {
    /**
     * Fixed size payload of five signed bytes.
     */
    public static final class_8710.class_9154<InjurySyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "injury_sync"));
    public static final class_9139<class_9129, InjurySyncPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 buf, InjurySyncPayload v) {
            // Byte order on the wire is head, armL, armR, legL, legR, and decode reads the five
            // bytes back in that order.
            buf.method_52997(v.head); buf.method_52997(v.armL); buf.method_52997(v.armR);
            buf.method_52997(v.legL); buf.method_52997(v.legR);
          }
          @Override
          public InjurySyncPayload decode(class_9129 buf) {
            return new InjurySyncPayload(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
          }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Remaining healing ticks per region. */
  public record HealingSyncPayload(int head, int armL, int armR, int legL, int legR) implements class_8710 {
    public static final class_8710.class_9154<HealingSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "healing_sync"));
    public static final class_9139<class_9129, HealingSyncPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 buf, HealingSyncPayload v) {
            // All five timers use the same int writer, paired with method_10816 on decode.
            buf.method_10804(v.head); buf.method_10804(v.armL); buf.method_10804(v.armR);
            buf.method_10804(v.legL); buf.method_10804(v.legR);
          }
          @Override
          public HealingSyncPayload decode(class_9129 buf) {
            return new HealingSyncPayload(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816());
          }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Bleed timer in ticks. */
  public record BleedSyncPayload(int ticks) implements class_8710 {
    public static final class_8710.class_9154<BleedSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "bleed_sync"));
    public static final class_9139<class_9129, BleedSyncPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 buf, BleedSyncPayload v) { buf.method_10804(v.ticks); }
          @Override
          public BleedSyncPayload decode(class_9129 buf) { return new BleedSyncPayload(buf.method_10816()); }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Poison growth state and value. */
  public record PoisonGrowthSyncPayload(boolean active, float value) implements class_8710 {
    public static final class_8710.class_9154<PoisonGrowthSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "poison_growth_sync"));
    public static final class_9139<class_9129, PoisonGrowthSyncPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 buf, PoisonGrowthSyncPayload v) { buf.method_52964(v.active()); buf.method_52941(v.value()); }
          @Override
          public PoisonGrowthSyncPayload decode(class_9129 buf) { return new PoisonGrowthSyncPayload(buf.readBoolean(), buf.readFloat()); }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /* ===================== Allies / Army UI payloads ===================== */

  /** Server -> client: open modal for a specific ally (follow state included for toggle visual). */
  public record AllyOpenMenuPayload(UUID entity, boolean follow) implements class_8710 {
    public static final class_8710.class_9154<AllyOpenMenuPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "ally_open_menu"));
    public static final class_9139<class_9129, AllyOpenMenuPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, AllyOpenMenuPayload v) { b.method_10797(v.entity()); b.method_52964(v.follow()); }
          @Override
          public AllyOpenMenuPayload decode(class_9129 b) { return new AllyOpenMenuPayload(b.method_10790(), b.readBoolean()); }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Server -> client: open Army menu (no specific focus). */
  public record ArmyOpenMenuPayload() implements class_8710 {
    public static final class_8710.class_9154<ArmyOpenMenuPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_open_menu"));
    public static final class_9139<class_9129, ArmyOpenMenuPayload> CODEC = class_9139.method_56431(new ArmyOpenMenuPayload());
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Server -> client: open Army menu focusing a specific ally. */
  public record ArmyOpenMenuFocusPayload(UUID focus) implements class_8710 {
    public static final class_8710.class_9154<ArmyOpenMenuFocusPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_open_menu_focus"));
    public static final class_9139<class_9129, ArmyOpenMenuFocusPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, ArmyOpenMenuFocusPayload v) { b.method_10797(v.focus()); }
          @Override
          public ArmyOpenMenuFocusPayload decode(class_9129 b) { return new ArmyOpenMenuFocusPayload(b.method_10790()); }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Ally row for the Army snapshot list. */
  public record ArmyEntry(UUID id, String name, String type, float health, float maxHealth, boolean follow,
                          float damage, int level, int xp, int xpNeeded, int cost, boolean canUpgrade) {}
  /** Server -> client: full snapshot of all your Allies. */
  public record ArmySnapshotPayload(List<ArmyEntry> entries) implements class_8710 {
    public static final class_8710.class_9154<ArmySnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_snapshot"));
    public static final class_9139<class_9129, ArmySnapshotPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, ArmySnapshotPayload v) {
            // A count prefix comes first, so decode knows how many entries follow.
            b.method_10804(v.entries().size());
            // Each entry writes twelve fields in record order: id, name, type, health, maxHealth,
            // follow, damage, level, xp, xpNeeded, cost, canUpgrade; decode below must keep this
            // exact order.
            for (ArmyEntry e : v.entries()) { b.method_10797(e.id()); b.method_10814(e.name()); b.method_10814(e.type()); b.method_52941(e.health()); b.method_52941(e.maxHealth()); b.method_52964(e.follow()); b.method_52941(e.damage()); b.method_10804(e.level()); b.method_10804(e.xp()); b.method_10804(e.xpNeeded()); b.method_10804(e.cost()); b.method_52964(e.canUpgrade()); }
          }
          @Override
          public ArmySnapshotPayload decode(class_9129 b) {
            int size = b.method_10816();
            // The capacity is clamped at 0 so that a negative count cannot make the ArrayList
            // constructor throw; with size -1 the list starts empty and the loop does not run.
            List<ArmyEntry> list = new ArrayList<>(Math.max(0, size));
            for (int i = 0; i < size; i++) {
              // Field reads mirror the writes in encode one for one; adding a field to ArmyEntry
              // needs matching changes in both places.
              UUID id = b.method_10790(); String name = b.method_19772(); String type = b.method_19772();
              float health = b.readFloat(); float maxHealth = b.readFloat(); boolean follow = b.readBoolean();
              float dmg = b.readFloat(); int lvl = b.method_10816(); int xp = b.method_10816(); int need = b.method_10816(); int cost = b.method_10816(); boolean can = b.readBoolean();
              list.add(new ArmyEntry(id, name, type, health, maxHealth, follow, dmg, lvl, xp, need, cost, can));
            }
            return new ArmySnapshotPayload(list);
          }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: client clicked "Upgrade" for a mob type; server validates and consumes Ward Charms. */
  public record ArmyUpgradePayload(String type) implements class_8710 {
    public static final class_8710.class_9154<ArmyUpgradePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_upgrade"));
    public static final class_9139<class_9129, ArmyUpgradePayload> CODEC =
        new class_9139<>() {
          // Holds only the type id string; the server checks whether it is empty.
          @Override public void encode(class_9129 b, ArmyUpgradePayload v) { b.method_10814(v.type()); }
          @Override public ArmyUpgradePayload decode(class_9129 b) { return new ArmyUpgradePayload(b.method_19772()); }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: request a snapshot of Army list. */
  public record ArmyRequestSnapshotPayload() implements class_8710 {
    public static final class_8710.class_9154<ArmyRequestSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_request"));
    /**
     * Empty request; the reply is built entirely from server state.
     */
    public static final class_9139<class_9129, ArmyRequestSnapshotPayload> CODEC = class_9139.method_56431(new ArmyRequestSnapshotPayload());
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: set follow/stay for ALL allies. */
  public record ArmySetAllFollowPayload(boolean follow) implements class_8710 {
    public static final class_8710.class_9154<ArmySetAllFollowPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_set_all_follow"));
    public static final class_9139<class_9129, ArmySetAllFollowPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, ArmySetAllFollowPayload v) { b.method_52964(v.follow()); }
          @Override
          public ArmySetAllFollowPayload decode(class_9129 b) { return new ArmySetAllFollowPayload(b.readBoolean()); }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: recall ALL allies to owner. */
  public record ArmyRecallPayload() implements class_8710 {
    public static final class_8710.class_9154<ArmyRecallPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_recall"));
    public static final class_9139<class_9129, ArmyRecallPayload> CODEC = class_9139.method_56431(new ArmyRecallPayload());
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: open an ally's inventory. */
  public record AllyOpenInventoryPayload(UUID entity) implements class_8710 {
  /**
   * Carries only the ally's UUID; ownership is checked by the handler, not here.
   */
  public static final class_8710.class_9154<AllyOpenInventoryPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "ally_open_inventory"));
    public static final class_9139<class_9129, AllyOpenInventoryPayload> CODEC =
        new class_9139<>() {
          @Override public void encode(class_9129 b, AllyOpenInventoryPayload v) { b.method_10797(v.entity()); }
          @Override public AllyOpenInventoryPayload decode(class_9129 b) { return new AllyOpenInventoryPayload(b.method_10790()); }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: recall one ally by entity id. */
  public record AllyRecallPayload(UUID entity) implements class_8710 {
    public static final class_8710.class_9154<AllyRecallPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "ally_recall"));
    public static final class_9139<class_9129, AllyRecallPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, AllyRecallPayload v) { b.method_10797(v.entity()); }
          @Override
          public AllyRecallPayload decode(class_9129 b) { return new AllyRecallPayload(b.method_10790()); }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: request gather task of N items for ALL allies or one nearest ally. */
  public record ArmyGatherPayload(int count, String type, boolean all) implements class_8710 {
    public static final class_8710.class_9154<ArmyGatherPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_gather"));
    public static final class_9139<class_9129, ArmyGatherPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, ArmyGatherPayload v) { b.method_10804(v.count()); b.method_10814(v.type() == null ? "" : v.type()); b.method_52964(v.all()); }
          @Override
          public ArmyGatherPayload decode(class_9129 b) {
            int count = b.method_10816(); String type = b.method_19772(); boolean all = b.readBoolean();
            return new ArmyGatherPayload(count, type, all);
          }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** Area gather: include a center + radius */
  public record ArmyGatherAreaPayload(int count, String type, boolean all, int cx, int cy, int cz, int radius) implements class_8710 {
    public static final class_8710.class_9154<ArmyGatherAreaPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_gather_area"));
    public static final class_9139<class_9129, ArmyGatherAreaPayload> CODEC =
        new class_9139<>() {
          // Coordinates are written with method_53002 and read with readInt, while count and
          // radius share the writer and reader used for the other int fields; the order is count,
          // type, all, cx, cy, cz, radius.
          @Override public void encode(class_9129 b, ArmyGatherAreaPayload v) { b.method_10804(v.count()); b.method_10814(v.type()==null?"":v.type()); b.method_52964(v.all()); b.method_53002(v.cx()); b.method_53002(v.cy()); b.method_53002(v.cz()); b.method_10804(v.radius()); }
          @Override public ArmyGatherAreaPayload decode(class_9129 b) { int c=b.method_10816(); String t=b.method_19772(); boolean a=b.readBoolean(); int cx=b.readInt(); int cy=b.readInt(); int cz=b.readInt(); int r=b.method_10816(); return new ArmyGatherAreaPayload(c,t,a,cx,cy,cz,r); }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: Mount the requested ally on your back. */
  public record AllyBackpackMePayload(UUID allyId) implements class_8710 {
    /**
     * The id path is army_backpack_me, so a client must send under that exact path.
     */
    public static final class_8710.class_9154<AllyBackpackMePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_backpack_me"));
    public static final class_9139<class_9129, AllyBackpackMePayload> CODEC =
        new class_9139<>() {
          @Override public void encode(class_9129 b, AllyBackpackMePayload v) { b.method_10797(v.allyId()); }
          @Override public AllyBackpackMePayload decode(class_9129 b) { return new AllyBackpackMePayload(b.method_10790()); }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: cancel current gather for all allies or nearest ally */
  public record ArmyCancelGatherPayload(boolean all) implements class_8710 {
    public static final class_8710.class_9154<ArmyCancelGatherPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "army_cancel_gather"));
    public static final class_9139<class_9129, ArmyCancelGatherPayload> CODEC =
        new class_9139<>() {
          // One boolean choosing between all allies and the nearest one.
          @Override public void encode(class_9129 b, ArmyCancelGatherPayload v) { b.method_52964(v.all()); }
          @Override public ArmyCancelGatherPayload decode(class_9129 b) { return new ArmyCancelGatherPayload(b.readBoolean()); }
        };
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  public record PlayerPrefsPayload(boolean disableLogic, boolean acknowledge) implements class_8710 {
    public static final class_8710.class_9154<PlayerPrefsPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "player_prefs"));
    public static final class_9139<class_9129, PlayerPrefsPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 buf, PlayerPrefsPayload value) {
            // disableLogic is written first and acknowledge second; decode reads them in the same
            // order.
            buf.method_52964(value.disableLogic());
            buf.method_52964(value.acknowledge());
          }

          @Override
          public PlayerPrefsPayload decode(class_9129 buf) {
            boolean disableLogic = buf.readBoolean();
            boolean acknowledge = buf.readBoolean();
            return new PlayerPrefsPayload(disableLogic, acknowledge);
          }
        };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }

  /** C2S: Toggle a single ally to follow/stay. */
  public record AllySetFollowPayload(UUID entity, boolean follow) implements class_8710 {
    public static final class_8710.class_9154<AllySetFollowPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("extinguished", "ally_set_follow"));
    public static final class_9139<class_9129, AllySetFollowPayload> CODEC =
        new class_9139<>() {
          @Override
          public void encode(class_9129 b, AllySetFollowPayload v) {
            // UUID first, then the follow flag, mirrored by decode below.
            b.method_10797(v.entity()); b.method_52964(v.follow());
          }
          @Override
          public AllySetFollowPayload decode(class_9129 b) {
            return new AllySetFollowPayload(b.method_10790(), b.readBoolean());
          }
        };
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
  }
}
