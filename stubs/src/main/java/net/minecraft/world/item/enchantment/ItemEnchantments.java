// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack (enchantment holder -> level).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>(), true);

    final Map<Holder<Enchantment>, Integer> enchantments;
    final boolean showInTooltip;

    /**
     * Levels are stored without a check here, whereas Minecraft's constructor throws for any level
     * below 0 or above 255; only Mutable's set and upgrade cap levels at MAX_LEVEL and drop or
     * skip levels of zero or below.
     */
    ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return Collections.unmodifiableMap(enchantments).entrySet();
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    /** Saves as enchantment id -> level (the stand-in's item NBT form). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        enchantments.forEach((holder, level) -> tag.putInt(holder.getRegisteredName(), level));
        return tag;
    }

    public static ItemEnchantments load(HolderLookup.Provider registries, CompoundTag tag) {
        Mutable mutable = new Mutable(EMPTY);
        HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
        for (String key : tag.getAllKeys()) {
            lookup.get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(key)))
                    .ifPresent(holder -> mutable.set(holder, tag.getInt(key)));
        }
        return mutable.toImmutable();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ItemEnchantments that
                && showInTooltip == that.showInTooltip && enchantments.equals(that.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments.putAll(enchantments.enchantments);
            this.showInTooltip = enchantments.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.remove(enchantment);
            } else {
                enchantments.put(enchantment, Math.min(level, Enchantment.MAX_LEVEL));
            }
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                enchantments.merge(enchantment, Math.min(level, Enchantment.MAX_LEVEL), Integer::max);
            }
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            enchantments.keySet().removeIf(predicate);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getOrDefault(enchantment, 0);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new LinkedHashMap<>(enchantments), showInTooltip);
        }
    }
}
