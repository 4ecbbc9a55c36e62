// Stand-in for Minecraft's PlayerEntity: profile, inventory, game mode, chat, experience level, open menu.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private class_1661 inventory = new class_1661(this);
    public final List<String> chat = new ArrayList<>();
    public int field_7520;
    public class_1703 field_7512;
    private boolean creative, spectator;
    private class_4208 lastDeathPos;
    private class_1702 hunger = new class_1702();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
        attributes.put(class_5134.field_23721, new class_1324(class_5134.field_23721, 1.0));
        attributes.get(class_5134.field_23719).method_6192(0.1);
    }

    public GameProfile method_7334() { return profile; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    public class_1661 method_31548() { return inventory; }
    public class_1702 method_7344() { return hunger; }
    public void method_7322(float exhaustion) { if (!creative) hunger.addExhaustion(exhaustion); }

    public boolean method_7337() { return creative; }
    public boolean method_7325() { return spectator; }
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }
    /**
     * Creative players are shielded from every source here; in Minecraft, damage that bypasses
     * invulnerability, such as falling out of the world, still hurts them.
     */
    @Override protected boolean isInvulnerableTo(class_1282 source) { return creative || spectator; }

    @Override public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.method_5438(40);
            case field_6166 -> inventory.method_5438(36);
            case field_6172 -> inventory.method_5438(37);
            case field_6174 -> inventory.method_5438(38);
            case field_6169 -> inventory.method_5438(39);
        };
    }
    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        int i = switch (slot) {
            case field_6173 -> inventory.field_7545;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        };
        inventory.method_5447(i, stack);
    }

    /**
     * retainOwnership is ignored: the thrower is always set, and no throw velocity or pickup delay
     * is given, unlike Minecraft.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(world, x, method_23320() - 0.3, z, stack);
        item.method_48349(this);
        world.method_8649(item);
        return item;
    }

    /**
     * Drops what does not fit, which Minecraft's giveItemStack leaves to callers such as
     * offerOrDrop.
     */
    public boolean method_7270(class_1799 stack) {
        boolean all = inventory.method_7394(stack);
        if (!all) method_7328(stack, false);
        return all;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message.getString());
        System.out.println(message.getString());
    }

    public java.util.OptionalInt method_17355(class_3908 factory) { return java.util.OptionalInt.empty(); }

    public Optional<class_4208> method_43122() { return Optional.ofNullable(lastDeathPos); }
    public void method_43120(Optional<class_4208> pos) { lastDeathPos = pos.orElse(null); }

    @Override protected void onDeath(class_1282 source) {
        lastDeathPos = new class_4208(world.method_27983(), method_24515());
        world.method_8428().incrementCriteria("deathCount", profile.getName());
        super.onDeath(source);
    }

    // Stand-in: the client's copy of a player follows the server's (position, rotation, health, and the same
    // inventory, effects and attributes).
    public void hostMirror(class_1657 from) {
        field_6014 = x; field_6036 = y; field_5969 = z;
        x = from.x; y = from.y; z = from.z;
        yaw = from.yaw; pitch = from.pitch;
        health = from.health;
        inventory = from.inventory;
        hunger = from.hunger;
        effects = from.effects;
        attributes = from.attributes;
        field_7520 = from.field_7520;
        lastDeathPos = from.lastDeathPos;
        creative = from.creative;
        spectator = from.spectator;
    }
}
