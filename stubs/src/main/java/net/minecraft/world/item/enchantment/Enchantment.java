// Stand-in for Minecraft's Enchantment: a data-driven enchantment (name, which items take it, max level, exclusions).
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, Enchantment.EnchantmentDefinition definition,
        HolderSet<Enchantment> exclusiveSet) {
    public static final int MAX_LEVEL = 255;

    public static Cost dynamicCost(int base, int perLevelAboveFirst) {
        return new Cost(base, perLevelAboveFirst);
    }

    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, HolderSet<Item> primaryItems,
            int weight, int maxLevel, Cost minCost, Cost maxCost, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, Optional.of(primaryItems), weight, maxLevel, minCost, maxCost,
                anvilCost, List.of(slots));
    }

    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel,
            Cost minCost, Cost maxCost, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, Optional.empty(), weight, maxLevel, minCost, maxCost,
                anvilCost, List.of(slots));
    }

    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public boolean isSupportedItem(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItemHolder());
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !first.value().exclusiveSet().contains(second)
                && !second.value().exclusiveSet().contains(first);
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        // The name is always gray in this stub, whereas Minecraft colours curse enchantments red
        // and other enchantments gray.
        MutableComponent name = enchantment.value().description().copy().withStyle(ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    public record Cost(int base, int perLevelAboveFirst) {
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, Optional<HolderSet<Item>> primaryItems,
            int weight, int maxLevel, Cost minCost, Cost maxCost, int anvilCost, List<EquipmentSlotGroup> slots) {
    }
}
