// Stand-in for Minecraft's ScoreboardObjective: a name, its criteria and display name.
package net.minecraft;

public class class_266 {
    private final String name;
    private final String criteria;
    private final String displayName;

    public class_266(String name, String criteria, String displayName) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
    }

    public String method_1113() { return name; }

    String criteria() { return criteria; }
}
