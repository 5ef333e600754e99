// Stand-in for Minecraft's Enchantments: keys of the vanilla enchantments the mod names and the bootstrap that registers them.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the ENCHANTMENT registry with the vanilla enchantments above and tags them in_enchanting_table. */
    public static void bootstrap(MappedRegistry<Enchantment> registry) {
        // Supported items are picked here by item class or damageability, read each time the set
        // is used, whereas Minecraft's enchantments name item tags, and no enchantment here is
        // given primary items.
        HolderSet<Item> armor = items(item -> item instanceof ArmorItem);
        HolderSet<Item> headArmor = items(item -> item instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.HEAD);
        HolderSet<Item> footArmor = items(item -> item instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.FEET);
        HolderSet<Item> swords = items(item -> item instanceof SwordItem);
        HolderSet<Item> sharpWeapons = items(item -> item instanceof SwordItem || item instanceof AxeItem);
        HolderSet<Item> miningTools = items(item -> item instanceof DiggerItem);
        HolderSet<Item> bows = items(item -> item instanceof BowItem);
        HolderSet<Item> durability = items(item -> item.getDefaultInstance().isDamageableItem());

        register(registry, PROTECTION, armor, 10, 4, 1, EquipmentSlotGroup.ARMOR);
        register(registry, FEATHER_FALLING, footArmor, 5, 4, 2, EquipmentSlotGroup.ARMOR);
        register(registry, RESPIRATION, headArmor, 2, 3, 4, EquipmentSlotGroup.HEAD);
        register(registry, SHARPNESS, sharpWeapons, 10, 5, 1, EquipmentSlotGroup.MAINHAND);
        register(registry, LOOTING, swords, 2, 3, 4, EquipmentSlotGroup.MAINHAND);
        register(registry, EFFICIENCY, miningTools, 10, 5, 1, EquipmentSlotGroup.MAINHAND, List.of(), registry);
        register(registry, SILK_TOUCH, miningTools, 1, 1, 8, EquipmentSlotGroup.MAINHAND, List.of(FORTUNE), registry);
        register(registry, UNBREAKING, durability, 5, 3, 2, EquipmentSlotGroup.ANY);
        register(registry, FORTUNE, miningTools, 2, 3, 4, EquipmentSlotGroup.MAINHAND, List.of(SILK_TOUCH), registry);
        register(registry, POWER, bows, 10, 5, 1, EquipmentSlotGroup.MAINHAND);
        register(registry, INFINITY, bows, 1, 1, 8, EquipmentSlotGroup.MAINHAND, List.of(MENDING), registry);
        register(registry, MENDING, durability, 2, 1, 4, EquipmentSlotGroup.ANY, List.of(INFINITY), registry);

        List<Holder<Enchantment>> table = new ArrayList<>();
        for (ResourceKey<Enchantment> key : List.of(PROTECTION, FEATHER_FALLING, RESPIRATION, SHARPNESS, LOOTING,
                EFFICIENCY, SILK_TOUCH, UNBREAKING, FORTUNE, POWER, INFINITY)) {
            table.add(registry.getHolderOrThrow(key));
        }
        registry.bindTag(EnchantmentTags.IN_ENCHANTING_TABLE, table);
    }

    private static void register(MappedRegistry<Enchantment> registry, ResourceKey<Enchantment> key,
            HolderSet<Item> supported, int weight, int maxLevel, int anvilCost, EquipmentSlotGroup slot) {
        register(registry, key, supported, weight, maxLevel, anvilCost, slot, List.of(), registry);
    }

    private static void register(MappedRegistry<Enchantment> registry, ResourceKey<Enchantment> key,
            HolderSet<Item> supported, int weight, int maxLevel, int anvilCost, EquipmentSlotGroup slot,
            List<ResourceKey<Enchantment>> exclusive, MappedRegistry<Enchantment> lookup) {
        HolderSet<Enchantment> exclusiveSet = lazy(() -> exclusive.stream()
                .<Holder<Enchantment>>map(lookup::getHolderOrThrow).toList());
        Component description = Component.translatable("enchantment." + key.location().getNamespace() + "."
                + key.location().getPath());
        // Every enchantment gets the same cost curves here, dynamicCost(1, 10) for the minimum and
        // dynamicCost(21, 10) for the maximum, while in Minecraft each enchantment has its own.
        registry.register(key, new Enchantment(description, Enchantment.definition(supported, weight, maxLevel,
                Enchantment.dynamicCost(1, 10), Enchantment.dynamicCost(21, 10), anvilCost, slot), exclusiveSet));
    }

    /** The registered items that pass the test, read when asked (so the mod's later items count too). */
    private static HolderSet<Item> items(Predicate<Item> test) {
        return lazy(() -> BuiltInRegistries.ITEM.holders().filter(holder -> test.test(holder.value()))
                .<Holder<Item>>map(holder -> holder).toList());
    }

    private static <T> HolderSet<T> lazy(Supplier<List<Holder<T>>> contents) {
        return new HolderSet.ListBacked<T>() {
            @Override
            protected List<Holder<T>> contents() {
                return contents.get();
            }

            @Override
            public Optional<TagKey<T>> unwrapKey() {
                return Optional.empty();
            }
        };
    }
}
