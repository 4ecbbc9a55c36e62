// Stand-in for Minecraft's MobEntity: a target, navigation, look control, brain and an attack damage attribute.
package net.minecraft;

public class class_1308 extends class_1309 {
    private class_1309 target;
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333();
    private final class_4095<?> brain = new class_4095<>();

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        // Every mob gets attack damage 2.0 here; Minecraft takes it from each type's default
        // attributes.
        attributes.put(class_5134.field_23721, new class_1324(class_5134.field_23721, 2.0));
    }

    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }
    public class_4095<?> method_18868() { return brain; }
    public class_1408 method_5942() { return navigation; }
    public class_1333 method_5988() { return lookControl; }

    @Override
    public void method_5773() {
        super.method_5773();
        navigation.tick();
    }
}
