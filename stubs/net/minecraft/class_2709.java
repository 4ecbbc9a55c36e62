// Stand-in for Minecraft's PositionFlag.
package net.minecraft;

public enum class_2709 {
    field_12400;
}
