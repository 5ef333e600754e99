// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: mods add items to a creative tab's ordered entries.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>> entries = new ArrayList<>();

    /** The tab's own display items come first, as NeoForge builds them before posting. */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, List<ItemStack> tabEntries) {
        this.tab = tab;
        this.tabKey = tabKey;
        for (ItemStack stack : tabEntries) {
            accept(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** The tab's entries in order, with where each one shows. */
    public List<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.getCount() != 1) {
            throw new IllegalArgumentException("A tab entry holds one item, not " + stack.getCount());
        }
        if (indexOf(stack) >= 0) {
            throw new IllegalStateException(tabKey.location() + " already lists " + stack);
        }
        entries.add(Map.entry(stack, visibility));
    }

    /**
     * Unlike accept here, and unlike NeoForge's insertAfter, this checks neither that newEntry has
     * a count of 1 nor that it is already listed, so a duplicate can enter.
     */
    public void insertAfter(ItemStack existingEntry, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        entries.add(existing(existingEntry) + 1, Map.entry(newEntry, visibility));
    }

    private int existing(ItemStack stack) {
        int index = indexOf(stack);
        if (index < 0) {
            throw new IllegalArgumentException(stack + " is not among this tab's entries");
        }
        return index;
    }

    private int indexOf(ItemStack stack) {
        for (int i = 0; i < entries.size(); i++) {
            if (ItemStack.isSameItemSameComponents(entries.get(i).getKey(), stack)) {
                return i;
            }
        }
        return -1;
    }
}
