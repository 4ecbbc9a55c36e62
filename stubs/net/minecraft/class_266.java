// Stand-in for Minecraft's ScoreboardObjective: a name and its criteria.
package net.minecraft;

public class class_266 {
    private final String name;
    private final String criteria;

    public class_266(String name, String criteria) {
        this.name = name;
        this.criteria = criteria;
    }

    public String method_1113() { return name; }

    String criteria() { return criteria; }
}
