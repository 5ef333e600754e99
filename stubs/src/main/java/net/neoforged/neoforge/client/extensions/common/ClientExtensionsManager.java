// Stand-in for NeoForge's ClientExtensionsManager: which client extensions each item has.
package net.neoforged.neoforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new IdentityHashMap<>();

    private ClientExtensionsManager() {
    }

    /** Posts RegisterClientExtensionsEvent on the mod bus, then asks every item's (deprecated) initializeClient. */
    public static void init(IEventBus modBus) {
        modBus.post(new RegisterClientExtensionsEvent());
        for (Item item : BuiltInRegistries.ITEM) {
            item.initializeClient(extensions -> register(extensions, item));
        }
    }

    static void register(IClientItemExtensions extensions, Item item) {
        if (ITEMS.putIfAbsent(item, extensions) != null) {
            throw new IllegalStateException(BuiltInRegistries.ITEM.getKey(item) + " already has client extensions");
        }
    }
}
