/*
 * Item that, used inside the abyss dimension, sends the player to the overworld's shared spawn
 * point. The client returns success at once so the hand swing plays. The server refuses use in any
 * other dimension with an action-bar message. Otherwise it shows particles at the destination,
 * plays a sound where the player stands, teleports, clears fall distance and applies a 40-tick
 * cooldown. The returned stack is the same one, so the item is not consumed.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class AbyssReturnEyeItem extends Item {
    public AbyssReturnEyeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.pass(stack);
        }

        if (!serverPlayer.level().dimension().equals(AbyssManager.ABYSS)) {
            // Passing true shows the text on the action bar rather than in chat.
            serverPlayer.displayClientMessage(Component.translatable("message.obsidiansurvival.return_eye.only_abyss"), true);
            return InteractionResultHolder.fail(stack);
        }

        ServerLevel overworld = serverPlayer.getServer().overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Keeps arrival at least two blocks above the build floor: with a floor of -64, a spawn Y
        // of -70 becomes -62.
        int y = Math.max(overworld.getMinBuildHeight() + 2, spawn.getY());

        overworld.sendParticles(ParticleTypes.REVERSE_PORTAL,
            spawn.getX() + 0.5,
            y + 1.0,
            spawn.getZ() + 0.5,
            80,
            0.7,
            1.0,
            0.7,
            0.15);
        // Played in the departing level at the player's position before the teleport moves them.
        level.playSound(null, serverPlayer.blockPosition(), SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.7F, 0.75F);

        // The 0.5 offsets centre the player on the spawn block, and the 0.2 lifts them slightly
        // above `y`.
        serverPlayer.teleportTo(overworld, spawn.getX() + 0.5, y + 0.2, spawn.getZ() + 0.5, serverPlayer.getYRot(), serverPlayer.getXRot());
        // Clears any fall distance built up in the abyss so it is not applied as damage after
        // arrival.
        serverPlayer.resetFallDistance();
        serverPlayer.getCooldowns().addCooldown(this, 40);
        serverPlayer.displayClientMessage(Component.translatable("message.obsidiansurvival.return_eye.used"), false);

        return InteractionResultHolder.success(stack);
    }

}
