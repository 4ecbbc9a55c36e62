// Stand-in for Minecraft's HungerManager: the food level, lowered by one for every 4 exhaustion.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float exhaustion;

    public int method_7586() { return foodLevel; }

    public void method_7580(int foodLevel) { this.foodLevel = foodLevel; }

    void addExhaustion(float amount) {
        exhaustion += amount;
        while (exhaustion >= 4.0f) {
            exhaustion -= 4.0f;
            foodLevel = Math.max(0, foodLevel - 1);
        }
    }
}
