// Stand-in for Minecraft's PlayerEntityRenderer (class_1007): only a mixin target.
package net.minecraft;

public class class_1007 {
}
