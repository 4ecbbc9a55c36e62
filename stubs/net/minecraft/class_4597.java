// Stand-in for Minecraft's VertexConsumerProvider (class_4597): only passed along.
package net.minecraft;

public interface class_4597 {
}
