package com.galdelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1802;
import org.junit.jupiter.api.Test;

class ServerCommandsTest extends GameTest {
    @Test
    void deathmapGivesADeathMap() {
        game.command("/deathmap");
        assertEquals("Gave Death Map", lastChat());
        assertTrue(player().method_31548().method_7391().method_31574(ExtinguishedMod.DEATH_MAP_ITEM));
    }
}
