// Stand-in for Minecraft's Identifier: only the members this mod calls.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Builds the identifier without checking either part, whereas Minecraft's version throws on
     * invalid characters.
     */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60654(String id) {
        class_2960 parsed = method_12829(id);
        if (parsed == null) throw new IllegalArgumentException("Invalid identifier: " + id);
        return parsed;
    }

    public static class_2960 method_12829(String id) {
        if (id == null || id.isEmpty()) return null;
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String p = colon < 0 ? id : id.substring(colon + 1);
        if (!ns.matches("[a-z0-9_.-]+") || !p.matches("[a-z0-9_./-]+")) return null;
        return new class_2960(ns, p);
    }

    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return toString().hashCode(); }
}
