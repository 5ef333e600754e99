/*
 * On the server, right-clicking launches a large fireball from just below the player's eyes along
 * the normalized look direction, at 0.8 blocks per tick. Once the fireball is spawned, the sword
 * goes on a 30-tick cooldown, loses 4 durability from the hand holding it, records a use stat and
 * plays a blaze sound. The client returns success without spawning anything, and spectators or a
 * sword on cooldown get a failure.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Infernal sword: right-click launches a large fireball along the look direction,
 * costing durability and starting a short cooldown.
 */
public final class InfernalSwordItem extends SwordItem {
  public static final int FIREBALL_COOLDOWN_TICKS = 30;
  public static final int FIREBALL_DURABILITY_COST = 4;

  public InfernalSwordItem(Properties properties) {
    super(InfernalTier.INSTANCE, properties);
  }

  @Override
  public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    if (player.isSpectator() || player.getCooldowns().isOnCooldown(this)) {
      return InteractionResultHolder.fail(stack);
    }
    if (!(level instanceof ServerLevel serverLevel)) {
      return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    Vec3 direction = player.getLookAngle().normalize();
    // The final argument is the fireball's explosion power.
    LargeFireball fireball = new LargeFireball(serverLevel, player, direction, 1);
    fireball.setPos(player.getX(), player.getEyeY() - 0.25D, player.getZ());
    fireball.setDeltaMovement(direction.scale(0.80D));
    // If the level refuses the entity, no cooldown or durability is spent.
    if (!serverLevel.addFreshEntity(fireball)) return InteractionResultHolder.fail(stack);

    player.getCooldowns().addCooldown(this, FIREBALL_COOLDOWN_TICKS);
    // Durability is charged to whichever hand held the sword.
    stack.hurtAndBreak(FIREBALL_DURABILITY_COST, player,
        hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    player.awardStat(Stats.ITEM_USED.get(this));
    // Pitch varies randomly between 0.72 and 0.84.
    serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
        SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F,
        0.72F + serverLevel.random.nextFloat() * 0.12F);
    return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
  }

  /**
   * Like the pickaxe, a dropped sword ignores explosion and fire damage.
   */
  @Override public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
    return !source.is(DamageTypeTags.IS_EXPLOSION) && !source.is(DamageTypeTags.IS_FIRE)
        && super.canBeHurtBy(stack, source);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
      TooltipFlag flag) {
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_sword.attack")
        .withStyle(net.minecraft.ChatFormatting.GOLD));
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_sword.fireball")
        .withStyle(net.minecraft.ChatFormatting.RED));
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_tools.durable_drop")
        .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
  }
}
