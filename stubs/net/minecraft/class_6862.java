// Stand-in for Minecraft's TagKey: a named set of registry entries.
package net.minecraft;

import java.util.Set;

public final class class_6862<T> {
    private final String id;
    private final Set<T> members;

    public class_6862(String id, Set<T> members) {
        this.id = id;
        this.members = members;
    }

    public boolean contains(T entry) { return members.contains(entry); }

    @Override public String toString() { return "#" + id; }
}
