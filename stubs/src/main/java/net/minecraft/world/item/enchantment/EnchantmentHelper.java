// Stand-in for Minecraft's EnchantmentHelper: reading and changing a stack's enchantments, and their plain effects.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(getComponentType(stack), ItemEnchantments.EMPTY);
    }

    /**
     * The update is applied even when the stack lacks the component, starting from EMPTY, whereas
     * Minecraft leaves such a stack unchanged and returns EMPTY.
     */
    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        DataComponentType<ItemEnchantments> type = getComponentType(stack);
        ItemEnchantments current = stack.getOrDefault(type, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(current);
        updater.accept(mutable);
        ItemEnchantments updated = mutable.toImmutable();
        stack.set(type, updated);
        return updated;
    }

    private static DataComponentType<ItemEnchantments> getComponentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> currentEnchantments,
            Holder<Enchantment> newEnchantment) {
        for (Holder<Enchantment> current : currentEnchantments) {
            if (!Enchantment.areCompatible(current, newEnchantment)) {
                return false;
            }
        }
        return true;
    }

    /** Durability loss after Unbreaking: each point is ignored with chance level / (level + 1). */
    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        int unbreaking = 0;
        for (var entry : stack.getEnchantments().entrySet()) {
            if (entry.getKey().is(Enchantments.UNBREAKING)) {
                unbreaking = entry.getValue();
            }
        }
        if (unbreaking <= 0) {
            return damage;
        }
        // Every item, armor included, uses the level / (level + 1) chance here, while Minecraft
        // gives armor a smaller chance of ignoring damage.
        int result = 0;
        for (int i = 0; i < damage; i++) {
            if (level.getRandom().nextInt(unbreaking + 1) == 0) {
                result++;
            }
        }
        return result;
    }
}
