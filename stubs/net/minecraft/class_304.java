// Stand-in for Minecraft's KeyBinding (class_304): presses are queued by the host with press().
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    public static final List<class_304> ALL = new ArrayList<>();

    private final int code;
    private int pendingPresses;
    private boolean held;

    public class_304(String key, int code, String category) {
        this.code = code;
        ALL.add(this);
    }

    // wasPressed: reports one queued press per call.
    public boolean method_1436() {
        if (pendingPresses == 0) {
            return false;
        }
        pendingPresses--;
        return true;
    }

    // isPressed: true while held.
    public boolean method_1434() {
        return held;
    }

    // Stand-in: the key code the binding was made with.
    public int code() {
        return code;
    }

    // Stand-in: queues one press and holds the key down.
    public void press() {
        pendingPresses++;
        held = true;
    }

    // Stand-in: lets the key go.
    public void release() {
        held = false;
    }
}
