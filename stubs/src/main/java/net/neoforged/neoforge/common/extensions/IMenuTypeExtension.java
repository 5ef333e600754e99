// Stand-in for NeoForge's IMenuTypeExtension: menu types whose client menu is built from extra data the server sent.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }

    /** MenuType implements this: the factory gets the extra data when it is an IContainerFactory. */
    T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData);
}
