// Stand-in for NeoForge's RegisterClientExtensionsEvent: mods attach client extensions to their items.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        if (items.length == 0) {
            throw new IllegalArgumentException("No items named for these extensions");
        }
        for (Item item : items) {
            ClientExtensionsManager.register(extensions, item);
        }
    }
}
