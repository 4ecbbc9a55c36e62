/*
 * Drives the mod's chat commands through game.command as the default player and checks each reply
 * with lastChat(), along with the state behind it: the static dev flag on ExtinguishedMod, the
 * given item and the ext_disable_logic score. Refusal cases build a second player who is no
 * operator and send the command straight to the server's dispatcher with that player's source, so
 * the replies land in that player's own chat list. Each test relies on values set by its own
 * earlier steps, such as a grace value that is written before it is read.
 */
package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.class_3222;
import net.minecraft.class_9015;
import org.junit.jupiter.api.Test;

class ServerCommandsTest extends GameTest {
    @Test
    void deathmapGivesADeathMap() {
        game.command("/deathmap");
        assertEquals("Gave Death Map", lastChat());
        // The given map must be the stack from method_31548().method_7391(), tested against
        // DEATH_MAP_ITEM.
        assertTrue(player().method_31548().method_7391().method_31574(ExtinguishedMod.DEATH_MAP_ITEM));
    }

    @Test
    void extdevShowsAndTogglesDevMode() {
        // Switching off first means the bare query below reads a known state, whatever the static
        // flag held before.
        game.command("/extdev off");
        assertEquals("Extinguished dev mode: OFF", lastChat());
        game.command("/extdev");
        assertEquals("Extinguished dev mode is currently OFF", lastChat());
        game.command("/extdev on");
        assertEquals("Extinguished dev mode: ON", lastChat());
        assertTrue(ExtinguishedMod.isDevMode());
        game.command("/extdev");
        assertEquals("Extinguished dev mode is currently ON", lastChat());
        game.command("/extdev off");
        assertFalse(ExtinguishedMod.isDevMode());
        class_3222 visitor = visitor();
        // This goes through method_44252 with the visitor's source rather than game.command, so
        // the refusal is read from visitor.chat, not from lastChat().
        game.server.method_3734().method_44252(game.server.commandSourceOf(visitor), "extdev on");
        assertEquals("You must be an operator to use this command.", visitor.chat.get(visitor.chat.size() - 1));
        assertFalse(ExtinguishedMod.isDevMode());
    }

    // A second player, who is no operator.
    private class_3222 visitor() {
        // A random UUID keeps each visitor apart from the default player and from any other
        // visitor.
        class_3222 visitor = new class_3222(game.server, game.world, new GameProfile(UUID.randomUUID(), "Visitor"));
        visitor.method_30634(2.5, 64.0, 2.5);
        game.world.method_8649(visitor);
        return visitor;
    }

    @Test
    void extprefsIsKeptInTheScoreAcrossReconnect() {
        game.command("/extprefs");
        assertEquals("Extinguished: your gameplay effects are ENABLED", lastChat());
        game.command("/extprefs off");
        assertTrue(lastChat().contains("DISABLED"));
        // Disabling is stored as score 1 under this player's name in the ext_disable_logic
        // objective.
        assertEquals(1, disableScore());
        // The disabled state must still hold after a reconnect.
        game.reconnect();
        assertTrue(ExtinguishedMod.isPlayerLogicDisabled(player()));
        game.command("/extprefs");
        assertEquals("Extinguished: your gameplay effects are DISABLED", lastChat());

        game.command("/extprefs on");
        assertTrue(lastChat().contains("ENABLED"));
        assertEquals(0, disableScore());
        game.reconnect();
        assertFalse(ExtinguishedMod.isPlayerLogicDisabled(player()));
    }

    @Test
    void extadminSetsAndReadsGraceDays() {
        game.command("/extadmin grace 3");
        assertEquals("Extinguished: grace period set to 3 day(s).", lastChat());
        game.command("/extadmin status");
        assertEquals("Extinguished admin status: graceDays=3", lastChat());
    }

    @Test
    void extadminRefusesNonOperators() {
        // An operator sets 4 first, so graceDays=4 at the end shows that the visitor's 10 had no
        // effect.
        game.command("/extadmin grace 4");
        class_3222 visitor = visitor();
        var commands = game.server.method_3734();
        commands.method_44252(game.server.commandSourceOf(visitor), "extadmin grace 10");
        assertEquals("You must be an operator to use this command.", visitor.chat.get(visitor.chat.size() - 1));
        commands.method_44252(game.server.commandSourceOf(visitor), "extadmin status");
        // There are exactly two messages, one refusal per command, so status sent the visitor no
        // status line either; index 1 is the second refusal.
        assertEquals(2, visitor.chat.size());
        assertEquals("You must be an operator to use this command.", visitor.chat.get(1));
        game.command("/extadmin status");
        assertEquals("Extinguished admin status: graceDays=4", lastChat());
    }

    @Test
    void extadminGraceOutOfRangeIsAParseError() {
        // 30 is accepted as the top of the range, so each rejected value below must leave
        // graceDays at 30, as the final status shows.
        game.command("/extadmin grace 30");
        game.command("/extadmin grace 31");
        // The range check fails during parsing, so the text is the integer argument's error rather
        // than a mod message; the second argument shows the actual chat when the check fails.
        assertTrue(lastChat().contains("Integer must not be more than 30"), lastChat());
        game.command("/extadmin grace -1");
        assertTrue(lastChat().contains("Integer must not be less than 0"), lastChat());
        game.command("/extadmin grace");
        assertFalse(lastChat().contains("grace period set"), lastChat());
        game.command("/extadmin status");
        assertEquals("Extinguished admin status: graceDays=30", lastChat());
    }

    /**
     * This reads the player's score in ext_disable_logic: method_55422 keys it by the profile name
     * and method_1170 looks up the objective by name.
     */
    private int disableScore() {
        var sb = game.server.method_3845();
        return sb.method_55430(class_9015.method_55422(player().method_7334().getName()), sb.method_1170("ext_disable_logic")).method_55397();
    }
}
