package com.galdelor.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1420;
import net.minecraft.class_1428;
import net.minecraft.class_1451;
import net.minecraft.class_1463;
import net.minecraft.class_1493;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4019;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a player ally (PLAYER_BACKPACK) as a floating backpack on the player's back.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class PlayerBackpackRenderMixin {

	/**
	 * Runs at TAIL, after the player's own render has finished, so the ally is drawn with the same
	 * matrices, light and tickDelta.
	 */
	@Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
		at = @At("TAIL"))
	private void extinguished$renderBackpack(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
		// Don't render for spectators
		if (player == null || player.method_7325()) return;

		// Find a PLAYER_BACKPACK passenger on this player
		class_1309 ally = null;
		for (class_1297 passenger : player.method_5685()) {
			// Only a living passenger with the ext_defense_backpack tag qualifies. The first match
			// is used and any later ones are ignored.
			if (passenger instanceof class_1309 living && passenger.method_5752().contains("ext_defense_backpack")) {
				ally = living;
				break;
			}
		}
		if (ally == null) return;

		// Every path after this push reaches the pop at the end. An early return added in between
		// would leave the matrix stack unbalanced.
		matrices.method_22903();

		// Position at player's back (behind, upper back area)
		double yOffset = player.method_17682() - 0.25;
		// These are the defaults for any ally not matched below. The first branch, for example,
		// puts the ally 0.33 below the height value, with backOffset 0.1.
		double backOffset = 0.22;

		// Slight adjustment per ally type
		if (ally instanceof class_1463) { yOffset -= 0.08; backOffset = 0.1; }
		else if (ally instanceof class_1428) { yOffset -= 0.06; backOffset = 0.1; }
		else if (ally instanceof class_1420) { yOffset -= 0.18; backOffset = 0.06; }
		else if (ally instanceof class_1451 || ally instanceof class_4019) { yOffset -= 0.02; backOffset = 0.15; }
		else if (ally instanceof class_1493) { yOffset += 0.02; backOffset = 0.18; }

		// This one value drives both the offset direction and the render yaw below, so the two
		// stay in step.
		float bodyYaw = player.method_5705(tickDelta);

		// Offset to the player's back based on their facing direction
		float yawRad = (float) Math.toRadians(bodyYaw);
		double ox = class_3532.method_15374(yawRad) * backOffset;
		double oz = -class_3532.method_15362(yawRad) * backOffset;
		// The translation alone places the ally. The dispatcher below draws it at 0,0,0 relative
		// to this point.
		matrices.method_22904(ox, yOffset, oz);

		// Render ally entity on backpack
		class_898 dispatcher = class_310.method_1551().method_1561();
		// Use shadow=false to avoid the ally casting a separate shadow
		dispatcher.method_3948(false);
		// The catch lets the shadow flag be restored and the stack popped even when rendering the
		// ally throws.
		try {
			dispatcher.method_3954(ally, 0, 0, 0, bodyYaw, tickDelta, matrices, vertexConsumers, light);
		} catch (Exception ignored) {}
		dispatcher.method_3948(true);

		matrices.method_22909();
	}
}
