// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): only its presence is checked.
package net.minecraft;

public class class_634 {
}
