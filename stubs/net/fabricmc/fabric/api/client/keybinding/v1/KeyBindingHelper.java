// Stand-in for Fabric API's KeyBindingHelper: only the members this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    // class_304 keeps every binding it creates (class_304.ALL), so registering only hands it back.
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
