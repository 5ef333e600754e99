// Stand-in for NeoForge's IClientItemExtensions: per-item client hooks (armor model, item renderer).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extensions registered for the stack's item, or DEFAULT. */
    static IClientItemExtensions of(ItemStack stack) {
        return ClientExtensionsManager.ITEMS.getOrDefault(stack.getItem(), DEFAULT);
    }

    /** The model to draw the armor piece with; by default the vanilla one. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return original;
    }

    /** The renderer for items whose model says "builtin/entity"; by default the vanilla one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return Minecraft.getInstance().getItemRenderer().getBlockEntityRenderer();
    }
}
