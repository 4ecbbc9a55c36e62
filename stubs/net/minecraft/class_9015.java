// Stand-in for Minecraft's ScoreHolder: a name that holds scores.
package net.minecraft;

public interface class_9015 {
    String method_5820();

    static class_9015 method_55422(String name) { return () -> name; }
}
