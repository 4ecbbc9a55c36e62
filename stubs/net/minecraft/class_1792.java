// Stand-in for Minecraft's Item: settings (max count, max damage) and use, which passes by default.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final int maxDamage;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
    }

    /**
     * Minecraft's Item starts eating the held stack here when it is food; this stub always passes
     * with it.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    @Override public class_1792 method_8389() { return this; }

    public int maxCount() { return maxCount; }

    public int maxDamage() { return maxDamage; }

    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }

    // Stand-in for Item.Settings
    public static class class_1793 {
        private int maxCount = 64;
        private int maxDamage = 0;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }

        public class_1793 method_7895(int maxDamage) { this.maxDamage = maxDamage; this.maxCount = 1; return this; }
    }
}
