/*
 * Defines an arrow that stays burning for its whole flight. Both spawning constructors set it on
 * fire for 100 seconds, and each tick in the air relights it if the fire has gone out. Picking it
 * up yields an obsidian arrow item.
 */
package com.dralera.vanillaplusplus;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ObsidianArrowEntity extends AbstractArrow {

    public ObsidianArrowEntity(EntityType<? extends ObsidianArrowEntity> type, Level level) {
        super(type, level);
    }

    public ObsidianArrowEntity(Level level, double x, double y, double z, ItemStack pickupItem, @Nullable ItemStack firedFromWeapon) {
        super(VanillaPlusPlusMod.OBSIDIAN_ARROW_ENTITY.get(), x, y, z, level, pickupItem, firedFromWeapon);
        igniteForSeconds(100.0F);
    }

    public ObsidianArrowEntity(Level level, LivingEntity shooter, ItemStack pickupItem, @Nullable ItemStack firedFromWeapon) {
        super(VanillaPlusPlusMod.OBSIDIAN_ARROW_ENTITY.get(), shooter, level, pickupItem, firedFromWeapon);
        igniteForSeconds(100.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // Relights only while the arrow is in flight; once it is stuck in the ground the fire is
        // left to run down.
        if (!inGround && !isOnFire()) {
            igniteForSeconds(100.0F);
        }
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get());
    }
}
