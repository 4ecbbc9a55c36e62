/*
 * Hooks the head of eatFood on class_1657 and passes the eating player and stack to
 * ExtinguishedMod.onFoodEaten, only when world.field_9236 is false and the instance is a
 * class_3222; the returned stack is never changed.
 */
package com.galdelor.mixin;

import com.galdelor.ExtinguishedMod;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerEatMixin {

	/**
	 * HEAD fires before eating uses the stack up, so the mod sees the food that is eaten.
	 */
	@Inject(
		method = "eatFood",
		at = @At("HEAD")
	)
	private void extinguishedOnEatFood(class_1937 world, class_1799 stack,
	                                   class_4174 food,
	                                   CallbackInfoReturnable<class_1799> cir) {
		if (world.field_9236) return;
		// The cast to Object is needed because Java rejects instanceof between two unrelated
		// classes such as PlayerEatMixin and class_3222.
		Object self = this;
		if (self instanceof class_3222 sp) {
			ExtinguishedMod.onFoodEaten(sp, stack);
		}
	}
}
