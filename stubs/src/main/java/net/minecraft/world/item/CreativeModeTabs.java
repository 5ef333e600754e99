// Stand-in for Minecraft's CreativeModeTabs: keys of the vanilla tabs the mod adds to, registered with their vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = createKey("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = createKey("combat");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = createKey("spawn_eggs");

    static {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TOOLS_AND_UTILITIES, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.tools"))
                .icon(() -> new ItemStack(Items.DIAMOND_PICKAXE))
                .displayItems((parameters, output) -> {
                    // Only these items are listed in this stub; Minecraft's tools tab also holds
                    // the wooden, stone and golden tools, the diamond hoe and many other
                    // utilities.
                    for (Item item : new Item[] {Items.IRON_SHOVEL, Items.IRON_PICKAXE, Items.IRON_AXE, Items.IRON_HOE,
                            Items.DIAMOND_SHOVEL, Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE, Items.NETHERITE_SHOVEL,
                            Items.NETHERITE_PICKAXE, Items.NETHERITE_AXE, Items.NETHERITE_HOE, Items.SHEARS}) {
                        output.accept(item);
                    }
                })
                .build());
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, COMBAT, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.combat"))
                .icon(() -> new ItemStack(Items.NETHERITE_SWORD))
                .displayItems((parameters, output) -> {
                    // Only these items are listed in this stub; Minecraft's combat tab also holds
                    // wooden, stone and golden swords, leather armour and more.
                    for (Item item : new Item[] {Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD,
                            Items.IRON_AXE, Items.DIAMOND_AXE, Items.NETHERITE_AXE, Items.TRIDENT, Items.MACE,
                            Items.SHIELD, Items.TURTLE_HELMET, Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE,
                            Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS, Items.IRON_HELMET, Items.IRON_CHESTPLATE,
                            Items.IRON_LEGGINGS, Items.IRON_BOOTS, Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE,
                            Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE,
                            Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS, Items.NETHERITE_HELMET,
                            Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS, Items.BOW,
                            Items.CROSSBOW, Items.ARROW, Items.SPECTRAL_ARROW, Items.TOTEM_OF_UNDYING}) {
                        output.accept(item);
                    }
                })
                .build());
        // Minecraft's spawn egg tab shows a pig spawn egg as its icon, not the creeper head this
        // stub uses.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, SPAWN_EGGS, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.spawnEggs"))
                .icon(() -> new ItemStack(Items.CREEPER_HEAD))
                .displayItems((parameters, output) -> {
                    for (SpawnEggItem egg : SpawnEggItem.eggs()) {
                        if (BuiltInRegistries.ITEM.getKey(egg).getNamespace().equals("minecraft")) {
                            output.accept(egg);
                        }
                    }
                })
                .build());
    }

    private static ResourceKey<CreativeModeTab> createKey(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
    }
}
