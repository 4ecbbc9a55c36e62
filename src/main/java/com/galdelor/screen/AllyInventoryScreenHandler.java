/*
 * Backs a container screen that edits a 15-stack inventory stored per ally UUID in
 * AllyInventoryState. The server constructor loads the saved stacks into allyInv and then
 * registers method_7609 as its listener, which writes the stacks back and pushes hand and armor
 * stacks onto the live entity with that UUID. The client constructor builds an empty inventory
 * with the same 51 slots in the same order: 15 ally slots, 27 player slots, then 9 hotbar slots.
 * method_7601 moves a stack between the ally block and the player block.
 */
package com.galdelor.screen;

import com.galdelor.logic.AllyInventoryState;

import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.server.MinecraftServer;

public class AllyInventoryScreenHandler extends class_1703 {

    /**
     * Both constructors pass this to the superclass, so it has to be assigned before any handler
     * is created.
     */
    public static class_3917<AllyInventoryScreenHandler> type;

    /**
     * Key for loading and saving in AllyInventoryState and for finding the live entity; the client
     * constructor sets a zero UUID.
     */
    private final UUID allyId;
    private final class_1657 player;
    /**
     * method_7609 compares against this by identity to tell ally changes from player-inventory
     * changes.
     */
    private final class_1277 allyInv;

    public static final int INV_SIZE = 9 + 6; // 9 hotbar + mainhand + offhand + head + chest + legs + feet
    public static final int SLOT_MAINHAND = 9;
    public static final int SLOT_OFFHAND = 10;
    public static final int SLOT_HEAD = 11;
    public static final int SLOT_CHEST = 12;
    public static final int SLOT_LEGS = 13;
    public static final int SLOT_FEET = 14;

    // Server-side constructor
    public AllyInventoryScreenHandler(int syncId, class_1661 playerInv, UUID allyId) {
        super(type, syncId);
        this.player = playerInv.field_7546;
        this.allyId = allyId;

        // Load ally inventory from saved state
        MinecraftServer srv = playerInv.field_7546.method_5682();
        allyInv = new class_1277(INV_SIZE);
        if (srv != null) {
            AllyInventoryState state = AllyInventoryState.get(srv);
            class_2371<class_1799> list = state.getOrCreate(srv, allyId);
            // Reads list.get(i) for every i below INV_SIZE, so the list from getOrCreate must hold
            // at least 15 entries; each entry passes through method_7972 before it is placed.
            for (int i = 0; i < INV_SIZE; i++) {
                allyInv.method_5447(i, list.get(i).method_7972());
            }
        }
        // Registered only after the loop, so the loading writes cannot reach method_7609 and save
        // the state back.
        allyInv.method_5489(this::method_7609);

        // Add 3x3 main hotbar slots
        // Grid at x=8, y=18, 18px per slot
        int xOff = 8, yOff = 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // idx runs 0 to 8 row by row; for example row 1, col 2 gives slot 5 at x=44, y=36.
                int idx = row * 3 + col;
                this.method_7621(new class_1735(allyInv, idx, xOff + col * 18, yOff + row * 18));
            }
        }

        // Add 6 equipment slots (single row below hotbar, 18px spacing)
        int eqY = yOff + 3 * 18 + 8;
        // eqY is 18 + 54 + 8 = 80; x=44 is skipped, leaving a gap between the two hand slots and
        // the four armor slots at x=62 to 116.
        this.method_7621(new class_1735(allyInv, SLOT_MAINHAND, xOff + 0,  eqY));   // mainhand
        this.method_7621(new class_1735(allyInv, SLOT_OFFHAND,  xOff + 18, eqY));   // offhand
        this.method_7621(new class_1735(allyInv, SLOT_HEAD,     xOff + 54, eqY));   // head
        this.method_7621(new class_1735(allyInv, SLOT_CHEST,    xOff + 72, eqY));   // chest
        this.method_7621(new class_1735(allyInv, SLOT_LEGS,     xOff + 90, eqY));   // legs
        this.method_7621(new class_1735(allyInv, SLOT_FEET,     xOff + 108,eqY));   // feet

        // Player inventory slots (rows 1-3)
        int pY = eqY + 22;
        // pY is 102; the indices here run 9 to 35, so row 2, col 8 is index 35 at y=138.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInv, col + row * 9 + 9, 8 + col * 18, pY + row * 18));
            }
        }

        // Player hotbar
        int hbY = pY + 3 * 18 + 4;
        // hbY is 160, and indices 0 to 8 are added last, making them handler slots 42 to 50.
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInv, col, 8 + col * 18, hbY));
        }
    }

    // Client-side constructor
    public AllyInventoryScreenHandler(int syncId, class_1661 playerInv) {
        super(type, syncId);
        this.player = playerInv.field_7546;
        this.allyId = new UUID(0, 0);
        this.allyInv = new class_1277(INV_SIZE);

        // Must add the same slots in the same order as the server constructor, since method_7601
        // and the slot constants rely on that order; no listener is registered on allyInv here.
        int xOff = 8, yOff = 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int idx = row * 3 + col;
                this.method_7621(new class_1735(allyInv, idx, xOff + col * 18, yOff + row * 18));
            }
        }

        int eqY = yOff + 3 * 18 + 8;
        this.method_7621(new class_1735(allyInv, SLOT_MAINHAND, xOff + 0,  eqY));
        this.method_7621(new class_1735(allyInv, SLOT_OFFHAND,  xOff + 18, eqY));
        this.method_7621(new class_1735(allyInv, SLOT_HEAD,     xOff + 54, eqY));
        this.method_7621(new class_1735(allyInv, SLOT_CHEST,    xOff + 72, eqY));
        this.method_7621(new class_1735(allyInv, SLOT_LEGS,     xOff + 90, eqY));
        this.method_7621(new class_1735(allyInv, SLOT_FEET,     xOff + 108,eqY));

        int pY = eqY + 22;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInv, col + row * 9 + 9, 8 + col * 18, pY + row * 18));
            }
        }

        int hbY = pY + 3 * 18 + 4;
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInv, col, 8 + col * 18, hbY));
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Returns true for every player, so this check never closes the handler.
        return true;
    }

    @Override
    public void method_7609(class_1263 inv) {
        if (inv != allyInv) return; // only save our ally inventory
        class_1657 owner = player;
        MinecraftServer server = owner.method_5682();
        // With no server nothing is saved or applied, and super.method_7609 is not called either.
        if (server == null) return;
        AllyInventoryState state = AllyInventoryState.get(server);
        class_2371<class_1799> list =
            class_2371.method_10213(INV_SIZE, class_1799.field_8037);
        // A new list is filled from allyInv on each change and passed whole to state.set.
        for (int i = 0; i < INV_SIZE; i++) list.set(i, allyInv.method_5438(i).method_7972());
        state.set(owner.method_5682(), allyId, list);

        // Apply equipment to live ally entity
        if (owner instanceof class_3222 sp) {
            // The entity is looked up by allyId in the player's current world only; if it is
            // missing or not a class_1309, the save still stands but no equipment is applied.
            class_3218 world = sp.method_51469();
            class_1297 ent = world.method_14190(allyId);
            if (ent instanceof class_1309 living) {
                living.method_5673(class_1304.field_6173, allyInv.method_5438(SLOT_MAINHAND));
                living.method_5673(class_1304.field_6171, allyInv.method_5438(SLOT_OFFHAND));
                class_1799 head = allyInv.method_5438(SLOT_HEAD);
                // An armor item is applied only when its slot matches. An empty slot, or any other
                // item, which stays in the inventory, clears the entity's piece. The three slots
                // below follow the same rule.
                if (head.method_7909() instanceof class_1738 armor && armor.method_7685() == class_1304.field_6169) living.method_5673(class_1304.field_6169, head);
                else living.method_5673(class_1304.field_6169, class_1799.field_8037);
                class_1799 chest = allyInv.method_5438(SLOT_CHEST);
                if (chest.method_7909() instanceof class_1738 armor && armor.method_7685() == class_1304.field_6174) living.method_5673(class_1304.field_6174, chest);
                else living.method_5673(class_1304.field_6174, class_1799.field_8037);
                class_1799 legs = allyInv.method_5438(SLOT_LEGS);
                if (legs.method_7909() instanceof class_1738 armor && armor.method_7685() == class_1304.field_6172) living.method_5673(class_1304.field_6172, legs);
                else living.method_5673(class_1304.field_6172, class_1799.field_8037);
                class_1799 feet = allyInv.method_5438(SLOT_FEET);
                if (feet.method_7909() instanceof class_1738 armor && armor.method_7685() == class_1304.field_6166) living.method_5673(class_1304.field_6166, feet);
                else living.method_5673(class_1304.field_6166, class_1799.field_8037);
            }
            // Reached only for a class_3222 owner, whether or not the entity was found.
            super.method_7609(inv);
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1799 newStack = class_1799.field_8037;
        // Handler slots 0 to 14 are the ally block and 15 to 50 the player block, so playerEnd is
        // 15 + 36 = 51.
        class_1735 slot = this.field_7761.get(index);
        if (slot != null && slot.method_7681()) {
            class_1799 stack = slot.method_7677();
            newStack = stack.method_7972();
            int allySlots = INV_SIZE;
            int playerStart = allySlots;
            int playerEnd = playerStart + 36;
            if (index < allySlots) {
                // From an ally slot, say slot 3, method_7616 targets 15 to 51 with its flag true;
                // from any other slot, say 20, it targets 0 to 15 with the flag false, so
                // equipment slots 9 to 14 are candidates too.
                if (!this.method_7616(stack, playerStart, playerEnd, true)) return class_1799.field_8037;
            } else {
                if (!this.method_7616(stack, 0, allySlots, false)) return class_1799.field_8037;
            }
            // An emptied stack is replaced with field_8037, otherwise method_7668 is called; the
            // result is newStack, taken before the merge.
            if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
            else slot.method_7668();
        }
        return newStack;
    }
}
