// Stand-in for Minecraft's ParticleTypes: the particles this mod names.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    /**
     * None of these types is registered, unlike Minecraft's, so none carries an id.
     */
    public static final class_2400 field_11201 = new class_2400();
    public static final class_2400 field_11203 = new class_2400();
    public static final class_2400 field_11205 = new class_2400();
    public static final class_2400 field_11207 = new class_2400();
    public static final class_2400 field_11211 = new class_2400();
    public static final class_2400 field_11249 = new class_2400();
    public static final class_2400 field_11251 = new class_2400();
    public static final class_2400 field_22246 = new class_2400();
    public static final class_2400 field_22247 = new class_2400();
    public static final class_2396<class_2392> field_11218 = new class_2396<>();
}
