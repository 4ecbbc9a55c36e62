/*
 * Saves a 15-slot item list for each ally UUID in persistent world state under DATA_NAME. On load,
 * each ally's item list is kept undecoded in pendingRaw, together with the registry lookup. get,
 * getOrCreate and method_75 decode these entries into invByAlly when they are first needed.
 * Callers replace whole lists through set, which marks the state for saving either at once or
 * through a single queued server task. remove drops an ally from both maps.
 */
package com.galdelor.logic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Persists per-ally equipment inventories across server sessions.
 *
 * We store a fixed-size inventory per ally UUID with 15 slots; slots 9..14 hold
 * mainhand, offhand, head, chest, legs and feet.
 * Only lightweight ItemStack NBT is saved via existing codecs.
 */
public class AllyInventoryState extends class_18 {
    public static final String DATA_NAME = "ext_ally_inventories";
    public static final class_18.class_8645<AllyInventoryState> TYPE = new class_18.class_8645<>(
            AllyInventoryState::new,
            AllyInventoryState::fromNbt,
            null
    );

    /**
     * set only accepts lists of exactly this length; decode reads at most this many stored items,
     * and method_75 pads or cuts lists of any other length to it.
     */
    public static final int SIZE = 15;
    public static final int SLOT_MAINHAND = 9;
    public static final int SLOT_OFFHAND = 10;
    public static final int SLOT_HEAD = 11;
    public static final int SLOT_CHEST = 12;
    public static final int SLOT_LEGS = 13;
    public static final int SLOT_FEET = 14;

    private final Map<UUID, class_2371<class_1799>> invByAlly = new HashMap<>();
    /**
     * Item lists loaded from disk but not yet decoded. An ally's entry moves into invByAlly on
     * first get or getOrCreate, and every one of them before a save.
     */
    private final Map<UUID, class_2499> pendingRaw = new HashMap<>();
    /**
     * This lookup is captured in fromNbt and used by get, which has no server to ask; on a state
     * built by the empty factory it stays null, but pendingRaw is then empty, so it is never read.
     */
    private class_7225.class_7874 loadLookup;

    public static AllyInventoryState get(MinecraftServer server) {
        // The state always comes from the store of the world that method_30002 returns, whatever
        // dimension the ally is in.
        class_26 pm = server.method_30002().method_17983();
        return pm.method_17924(TYPE, DATA_NAME);
    }

    public class_2371<class_1799> getOrCreate(MinecraftServer server, UUID allyId) {
        class_2371<class_1799> list = invByAlly.get(allyId);
        // Lookup order is the decoded list, then saved raw data decoded with the server's registry
        // lookup, then a new list of 15 empty stacks; each path stores its result, so later calls
        // return the same list object.
        if (list != null) return list;

        // Rehydrate from raw if available
        class_2499 raw = pendingRaw.remove(allyId);
        if (raw != null) {
            list = decode(raw, server.method_30611());
            invByAlly.put(allyId, list);
            return list;
        }

        list = class_2371.method_10213(SIZE, class_1799.field_8037);
        invByAlly.put(allyId, list);
        return list;
    }

    private static class_2371<class_1799> decode(class_2499 raw, class_7225.class_7874 lookup) {
        class_2371<class_1799> list = class_2371.method_10213(SIZE, class_1799.field_8037);
        // Slots beyond the stored count stay empty, and a slot that fails to decode becomes empty
        // without stopping the rest; for example, 20 stored entries keep only the first 15.
        for (int i = 0; i < Math.min(raw.size(), SIZE); i++) {
            try {
                class_2487 it = raw.method_10602(i);
                class_1799 st = class_1799.method_57360(lookup, it).orElse(class_1799.field_8037);
                list.set(i, st);
            } catch (Throwable ignored) { list.set(i, class_1799.field_8037); }
        }
        return list;
    }

    public class_2371<class_1799> get(UUID allyId) {
        class_2499 raw = pendingRaw.remove(allyId);
        // Unlike getOrCreate, this returns null for an unknown ally and decodes with loadLookup
        // rather than the server's lookup.
        if (raw != null) invByAlly.put(allyId, decode(raw, loadLookup));
        return invByAlly.get(allyId);
    }

    public void set(UUID allyId, class_2371<class_1799> list) {
        if (list == null || list.size() != SIZE) return;
        invByAlly.put(allyId, list);
        method_80();
    }

    // Smarter mark dirty to avoid saving every tick; call only when server provided
    private long lastMarkTick = -1;
    /**
     * These two fields merge dirty marks: while a task is queued, further calls do nothing, and
     * after the task runs, calls in the same server tick it recorded are skipped as well.
     */
    private boolean markQueued = false;

    public void set(MinecraftServer server, UUID allyId, class_2371<class_1799> list) {
        if (list == null || list.size() != SIZE) return;
        invByAlly.put(allyId, list);
        markDirtyDebounced(server);
    }

    public void markDirtyDebounced(MinecraftServer server) {
        // Without a server, or when reading the tick count throws, the state is marked dirty
        // directly.
        if (server == null) { this.method_80(); return; }
        long tick;
        try { tick = server.method_3780(); } catch (Throwable t) { this.method_80(); return; }
        if (markQueued || tick == lastMarkTick) return; // already queued or same tick
        markQueued = true;
        // Marking is deferred to a task on the server's executor; markQueued is reset in finally,
        // so a throwing method_80 cannot block every later mark.
        server.execute(() -> {
            try {
                this.method_80();
                long nowTick;
                try { nowTick = server.method_3780(); } catch (Throwable t2) { nowTick = tick; }
                lastMarkTick = nowTick;
            } finally {
                markQueued = false;
            }
        });
    }

    public void remove(UUID allyId) {
        // The non-short-circuit | runs both removals even when the first one succeeds; the state
        // is marked dirty only if either map held the ally.
        if (invByAlly.remove(allyId) != null | pendingRaw.remove(allyId) != null) method_80();
    }

    public static AllyInventoryState fromNbt(class_2487 nbt, class_7225.class_7874 lookup) {
        AllyInventoryState state = new AllyInventoryState();
        state.loadLookup = lookup;
        if (nbt == null) return state;
        // Type 10 selects compound elements; an entry whose id cannot be read is skipped, and its
        // item list is copied with method_10612 before it is kept.
        class_2499 entries = nbt.method_10554("entries", 10);
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entry = entries.method_10602(i);
            try {
                UUID id = entry.method_25926("id");
                class_2499 items = entry.method_10554("items", 10);
                // Stored undecoded here; decoding happens later in get or getOrCreate.
                state.pendingRaw.put(id, items.method_10612());
            } catch (Throwable ignored) {}
        }
        return state;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        // Every pending entry is decoded first, so allies not touched this session are still
        // written; the key set is copied because get removes from pendingRaw during the loop.
        for (UUID id : new java.util.ArrayList<>(pendingRaw.keySet())) get(id);
        class_2499 entries = new class_2499();
        for (var e : invByAlly.entrySet()) {
            class_2487 ce = new class_2487();
            ce.method_25927("id", e.getKey());
            class_2499 items = new class_2499();
            class_2371<class_1799> list = e.getValue();
            // Null or wrong-sized lists are replaced in invByAlly by 15-slot copies during the
            // loop; putting to an existing key does not change the map's structure, so iteration
            // carries on.
            if (list == null) {
                list = class_2371.method_10213(SIZE, class_1799.field_8037);
                invByAlly.put(e.getKey(), list);
            } else if (list.size() != SIZE) {
                class_2371<class_1799> resized = class_2371.method_10213(SIZE, class_1799.field_8037);
                for (int i = 0; i < Math.min(list.size(), SIZE); i++) {
                    class_1799 st = list.get(i); resized.set(i, st == null ? class_1799.field_8037 : st);
                }
                list = resized;
                invByAlly.put(e.getKey(), list);
            }
            for (int i = 0; i < SIZE; i++) {
                class_1799 st = list.get(i);
                try {
                    // An empty compound stands for an empty slot, and decode turns it back into an
                    // empty stack through orElse.
                    if (st != null && !st.method_7960()) {
                        class_2520 el = st.method_57358(lookup);
                        if (el instanceof class_2487 c && !c.method_33133()) items.add(c);
                        else items.add(new class_2487());
                    } else {
                        items.add(new class_2487());
                    }
                } catch (Throwable t) {
                    // On any failure, write an empty compound to maintain alignment
                    items.add(new class_2487());
                }
            }
            ce.method_10566("items", items);
            entries.add(ce);
        }
        nbt.method_10566("entries", entries);
        return nbt;
    }
}
