/*
 * Arrow ammo that spawns burning obsidian arrows with base damage 3.5, either fired by a living
 * shooter or launched from a position with a direction. Each arrow gets a one-item copy of the
 * ammo stack as its pickup item.
 */
package com.dralera.vanillaplusplus;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ObsidianArrowItem extends ArrowItem {
    private static final double OBSIDIAN_ARROW_DAMAGE = 3.5;

    public ObsidianArrowItem(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, @Nullable ItemStack weapon) {
        // copyWithCount(1) gives the arrow a single-item pickup stack however many items the ammo
        // stack holds.
        ObsidianArrowEntity arrow = new ObsidianArrowEntity(level, shooter, ammo.copyWithCount(1), weapon);
        arrow.setBaseDamage(OBSIDIAN_ARROW_DAMAGE);
        arrow.igniteForSeconds(100.0F);
        return arrow;
    }

    @Override
    public Projectile asProjectile(Level level, Position position, ItemStack ammo, Direction direction) {
        ObsidianArrowEntity arrow = new ObsidianArrowEntity(level, position.x(), position.y(), position.z(), ammo.copyWithCount(1), null);
        arrow.setBaseDamage(OBSIDIAN_ARROW_DAMAGE);
        arrow.igniteForSeconds(100.0F);
        // Lets players collect an arrow launched through asProjectile.
        arrow.pickup = AbstractArrow.Pickup.ALLOWED;
        return arrow;
    }
}
