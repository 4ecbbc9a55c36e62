// Stand-in for Minecraft's ClientWorld (class_638): shares the server world's state; keeps its own player list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public final List<class_742> players = new ArrayList<>();

    public class_638(class_1937 shared) {
        super(shared, true);
    }

    public List<class_742> method_18456() {
        return players;
    }
}
