/*
 * Defines a single-use totem that sets a lasting flag in a player's persistent data. Using it on
 * the server either reports that the flag is already set, or sets it and consumes one item outside
 * creative mode. Setting it also plays particles, a sound and a chat message. The static helpers
 * let other code read or change the same flag.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PreservationTotemItem extends Item {
    /**
     * Key of the boolean kept in the player's persistent data; a missing entry reads as false.
     */
    public static final String PRESERVATION_KEY = "ObsidianSurvivalPreservationUnlocked";

    public PreservationTotemItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isUnlocked(Player player) {
        return player.getPersistentData().getBoolean(PRESERVATION_KEY);
    }

    public static void setUnlocked(Player player, boolean unlocked) {
        player.getPersistentData().putBoolean(PRESERVATION_KEY, unlocked);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Makes every state change on the server only; the client just returns the sided result.
        if (!level.isClientSide()) {
            if (isUnlocked(player)) {
                player.displayClientMessage(Component.translatable("message.obsidiansurvival.preservation_totem.already_active"), true);
                // Returns without consuming the item. The notice is shown above the hotbar rather
                // than in chat.
                return InteractionResultHolder.success(stack);
            }

            setUnlocked(player, true);
            // Lets players in creative mode keep the item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }

            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0, player.getZ(), 70, 0.65, 1.0, 0.65, 0.25);
                serverLevel.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 0.82F);
            }

            // Posts the activation message in chat, unlike the already-active notice.
            player.displayClientMessage(Component.translatable("message.obsidiansurvival.preservation_totem.activated").withStyle(ChatFormatting.GOLD), false);
        }

        // Yields success on the client and consume on the server, so the hand swing shows client
        // side.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always shows the enchantment glint, whatever the stack holds.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.obsidiansurvival.preservation_totem.1").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.obsidiansurvival.preservation_totem.2").withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.obsidiansurvival.preservation_totem.3").withStyle(ChatFormatting.GOLD));
    }
}
