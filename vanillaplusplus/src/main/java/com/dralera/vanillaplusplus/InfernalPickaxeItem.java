/*
 * Stores the pickaxe's vein or area mode as a string in the stack's custom data, which
 * InfernalMining reads to choose and validate jobs. Sneaking while using the item, in the air or
 * on a block, flips the mode on the server, cancels any pending mining job and shows the new mode
 * above the hotbar. The item also ignores explosion and fire damage and lists its mode in the
 * tooltip.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Pickaxe with vein and area mining modes, toggled with Shift+right-click. */
public final class InfernalPickaxeItem extends PickaxeItem {
  public static final String MODE_KEY = "obsidiansurvival:infernal_mining_mode";

  public enum Mode {
    VEIN("vein"), AREA("area");
    private final String id;
    Mode(String id) { this.id = id; }
    public Component label() { return Component.translatable("message.obsidiansurvival.infernal_pickaxe.mode." + id); }
  }

  public InfernalPickaxeItem(Properties properties) {
    super(InfernalTier.INSTANCE, properties);
  }

  /**
   * A missing key or any value other than "area" reads as vein mode.
   */
  public static Mode getMode(ItemStack stack) {
    String stored = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
        .copyTag().getString(MODE_KEY);
    return "area".equals(stored) ? Mode.AREA : Mode.VEIN;
  }

  public static void setMode(ItemStack stack, Mode mode) {
    CustomData.update(DataComponents.CUSTOM_DATA, stack,
        tag -> tag.putString(MODE_KEY, mode.id));
  }

  /**
   * Returns PASS when not sneaking so normal use goes on. The client reports success without
   * changing anything, and only the server flips and stores the mode.
   */
  private InteractionResult toggle(Level level, Player player, ItemStack stack) {
    if (!player.isShiftKeyDown()) return InteractionResult.PASS;
    if (!level.isClientSide()) {
      Mode mode = getMode(stack) == Mode.VEIN ? Mode.AREA : Mode.VEIN;
      setMode(stack, mode);
      // Drops the pending job, whose kind no longer matches the new mode.
      InfernalMining.cancel(player);
      player.displayClientMessage(Component.translatable(
          "message.obsidiansurvival.infernal_pickaxe.mode", mode.label()), true);
    }
    return InteractionResult.sidedSuccess(level.isClientSide());
  }

  @Override
  public InteractionResultHolder<ItemStack> use(Level level, Player player,
      InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    return new InteractionResultHolder<>(toggle(level, player, stack), stack);
  }

  @Override
  public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
    return context.getPlayer() == null ? InteractionResult.PASS
        : toggle(context.getLevel(), context.getPlayer(), stack);
  }

  /**
   * Explosion and fire damage are refused, so a dropped stack survives both.
   */
  @Override public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
    return !source.is(DamageTypeTags.IS_EXPLOSION) && !source.is(DamageTypeTags.IS_FIRE)
        && super.canBeHurtBy(stack, source);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context,
      List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_pickaxe.mode",
        getMode(stack).label()).withStyle(net.minecraft.ChatFormatting.GOLD));
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_pickaxe.switch")
        .withStyle(net.minecraft.ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_pickaxe.single")
        .withStyle(net.minecraft.ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_pickaxe.bedrock")
        .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
    tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_tools.durable_drop")
        .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
  }
}
