/*
 * Consumable that raises a player's maximum health. A per-player use count in persistent data,
 * clamped to 0 to 5, decides the size of a single attribute modifier worth 2 health per use. On
 * the server, use increments the count, rebuilds the modifier through applyBonus and heals by the
 * same amount. It then consumes one item unless the player is in creative build mode, and shows
 * particles, a sound and a chat message.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DragonSoulItem extends Item {
    public static final String USES_KEY = "ObsidianSurvivalDragonSoulUses";
    public static final int MAX_USES = 5;
    public static final double HEALTH_PER_USE = 2.0D;
    /**
     * Fixed id, so removeModifier in applyBonus always finds and replaces the same single
     * modifier.
     */
    private static final ResourceLocation HEALTH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_soul_health");

    public DragonSoulItem(Properties properties) {
        super(properties);
    }

    /**
     * An absent key reads as 0, and stored values outside the range are clamped, so 9 reads as 5
     * and -2 reads as 0.
     */
    public static int getUses(Player player) {
        return Math.max(0, Math.min(MAX_USES, player.getPersistentData().getInt(USES_KEY)));
    }

    public static void setUses(Player player, int uses) {
        player.getPersistentData().putInt(USES_KEY, Math.max(0, Math.min(MAX_USES, uses)));
    }

    /**
     * The modifier is rebuilt from the stored count alone, so repeated calls with the same count
     * give the same result. Three uses give +6.0 maximum health.
     */
    public static void applyBonus(Player player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        int uses = getUses(player);
        // Removing first keeps at most one modifier. At zero uses none is re-added, so the bonus
        // disappears entirely.
        maxHealth.removeModifier(HEALTH_MODIFIER_ID);
        if (uses > 0) {
            maxHealth.addOrReplacePermanentModifier(new AttributeModifier(
                    HEALTH_MODIFIER_ID,
                    uses * HEALTH_PER_USE,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the count, health and stack change on the server.
        if (level.isClientSide()) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        int uses = getUses(player);
        // At the cap the stack is not consumed, and the refusal shows as an action-bar message.
        if (uses >= MAX_USES) {
            player.displayClientMessage(Component.translatable("message.obsidiansurvival.dragon_soul.maxed")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.success(stack);
        }

        setUses(player, uses + 1);
        applyBonus(player);
        // Heals by the per-use amount, capped at the new maximum, which already includes the bonus
        // just applied.
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + (float) HEALTH_PER_USE));
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1.0D, player.getZ(),
                    70, 0.7D, 1.0D, 0.7D, 0.04D);
            serverLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(),
                    45, 0.6D, 0.9D, 0.6D, 0.30D);
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS,
                    0.8F, 1.35F);
        }

        // The message gets the new count, the cap and 10 + newUses; on the third use the arguments
        // are 3, 5 and 13.
        int newUses = uses + 1;
        player.displayClientMessage(Component.translatable("message.obsidiansurvival.dragon_soul.used",
                        newUses, MAX_USES, 10 + newUses)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);

        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always renders the enchantment glint.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.dragon_soul.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.dragon_soul.2").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.dragon_soul.3").withStyle(ChatFormatting.GOLD));
    }
}
