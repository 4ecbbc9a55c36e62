// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    // Stand-in: sounds this player played for itself, in order.
    public final List<class_3414> playedSounds = new ArrayList<>();

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
    }

    // playSound: only this client hears it, so it is recorded here and not played into the (shared) world.
    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        playedSounds.add(sound);
    }
}
