// Stand-in for Minecraft's Equipable: an item worn in an equipment slot (armour, shields), swapped in on use.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player,
            InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // Unlike Minecraft, this stub does not stop the swap when the worn piece has Curse of
        // Binding.
        if (ItemStack.matches(held, worn)) {
            return InteractionResultHolder.fail(held);
        }
        ItemStack returned = worn.isEmpty() ? held : worn.copyAndClear();
        ItemStack equipped = player.getAbilities().instabuild ? held.copy() : held.copyAndClear();
        player.setItemSlot(slot, equipped);
        return InteractionResultHolder.sidedSuccess(returned, level.isClientSide());
    }

    @Nullable
    static Equipable get(ItemStack stack) {
        // Unlike Minecraft, which also returns an equipable block of a BlockItem, this stub gives
        // null there.
        return stack.getItem() instanceof Equipable equipable ? equipable : null;
    }
}
