/*
 * Keeps a +20 max-health bonus on a player in step with whether all four Infernal pieces are worn.
 * hasFullSet checks each armor slot. updateSetBonus runs only on the server and adds or removes
 * the modifier by its id.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * The full Infernal set's bonus effects beyond protection: extra max health
 * while the whole set is worn, applied on the server only.
 */
public final class InfernalArmorEffects {
    private static final ResourceLocation HEALTH_BONUS_ID = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "infernal_full_set_health");
    /**
     * ADD_VALUE adds 20 points, which is ten hearts, to the attribute.
     */
    private static final AttributeModifier HEALTH_BONUS = new AttributeModifier(HEALTH_BONUS_ID, 20.0, AttributeModifier.Operation.ADD_VALUE);

    private InfernalArmorEffects() {
    }

    public static boolean hasFullSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(VanillaPlusPlusMod.INFERNAL_HELMET.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(VanillaPlusPlusMod.INFERNAL_CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(VanillaPlusPlusMod.INFERNAL_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(VanillaPlusPlusMod.INFERNAL_BOOTS.get());
    }

    /**
     * This can be called repeatedly: the hasModifier check stops the bonus being added twice. The
     * modifier is transient, so it is not saved with the player and is present only while this
     * method keeps adding it.
     */
    public static void updateSetBonus(Player player) {
        if (player.level().isClientSide())
            return;
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null)
            return;

        if (hasFullSet(player)) {
            if (!maxHealth.hasModifier(HEALTH_BONUS_ID))
                maxHealth.addTransientModifier(HEALTH_BONUS);
        } else if (maxHealth.removeModifier(HEALTH_BONUS_ID) && player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }
}
