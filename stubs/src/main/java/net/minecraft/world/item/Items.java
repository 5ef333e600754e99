// Stand-in for Minecraft's Items: the vanilla items the mod names (plus block items the stand-in needs), registered under minecraft:, and vanilla fuel times.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    private static final Map<Item, Integer> FUEL_TICKS = new HashMap<>();

    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item CRYING_OBSIDIAN = registerBlock(Blocks.CRYING_OBSIDIAN);
    public static final Item BASALT = registerBlock(Blocks.BASALT);
    public static final Item POLISHED_BASALT = registerBlock(Blocks.POLISHED_BASALT);
    public static final Item BLACKSTONE = registerBlock(Blocks.BLACKSTONE);
    public static final Item POLISHED_BLACKSTONE = registerBlock(Blocks.POLISHED_BLACKSTONE);
    public static final Item POLISHED_BLACKSTONE_BRICKS = registerBlock(Blocks.POLISHED_BLACKSTONE_BRICKS);
    public static final Item CHISELED_POLISHED_BLACKSTONE = registerBlock(Blocks.CHISELED_POLISHED_BLACKSTONE);
    public static final Item DEEPSLATE_BRICKS = registerBlock(Blocks.DEEPSLATE_BRICKS);
    public static final Item DEEPSLATE_TILES = registerBlock(Blocks.DEEPSLATE_TILES);
    public static final Item END_STONE = registerBlock(Blocks.END_STONE);
    public static final Item END_STONE_BRICKS = registerBlock(Blocks.END_STONE_BRICKS);
    public static final Item END_STONE_BRICK_SLAB = registerBlock(Blocks.END_STONE_BRICK_SLAB);
    public static final Item END_STONE_BRICK_STAIRS = registerBlock(Blocks.END_STONE_BRICK_STAIRS);
    public static final Item END_STONE_BRICK_WALL = registerBlock(Blocks.END_STONE_BRICK_WALL);
    public static final Item PURPUR_BLOCK = registerBlock(Blocks.PURPUR_BLOCK);
    public static final Item PURPUR_PILLAR = registerBlock(Blocks.PURPUR_PILLAR);
    public static final Item PURPUR_SLAB = registerBlock(Blocks.PURPUR_SLAB);
    public static final Item PURPUR_STAIRS = registerBlock(Blocks.PURPUR_STAIRS);
    public static final Item END_ROD = registerBlock(Blocks.END_ROD);
    public static final Item CHORUS_FLOWER = registerBlock(Blocks.CHORUS_FLOWER);
    public static final Item SOUL_TORCH = registerBlock(Blocks.SOUL_TORCH);
    public static final Item SOUL_LANTERN = registerBlock(Blocks.SOUL_LANTERN);
    public static final Item BLAST_FURNACE = registerBlock(Blocks.BLAST_FURNACE);
    public static final Item ANCIENT_DEBRIS = registerBlock(Blocks.ANCIENT_DEBRIS, new Item.Properties().fireResistant());
    public static final Item COAL_BLOCK = registerBlock(Blocks.COAL_BLOCK);
    public static final Item COPPER_BLOCK = registerBlock(Blocks.COPPER_BLOCK);
    public static final Item GOLD_BLOCK = registerBlock(Blocks.GOLD_BLOCK);
    public static final Item DIAMOND_BLOCK = registerBlock(Blocks.DIAMOND_BLOCK);
    public static final Item EMERALD_BLOCK = registerBlock(Blocks.EMERALD_BLOCK);
    public static final Item LAPIS_BLOCK = registerBlock(Blocks.LAPIS_BLOCK);
    public static final Item REDSTONE_BLOCK = registerBlock(Blocks.REDSTONE_BLOCK);
    public static final Item QUARTZ_BLOCK = registerBlock(Blocks.QUARTZ_BLOCK);
    public static final Item NETHERITE_BLOCK = registerBlock(Blocks.NETHERITE_BLOCK, new Item.Properties().fireResistant());
    public static final Item CARVED_PUMPKIN = registerBlock(Blocks.CARVED_PUMPKIN);
    public static final Item HEAVY_CORE = registerBlock(Blocks.HEAVY_CORE, new Item.Properties().rarity(Rarity.EPIC));
    public static final Item CAKE = registerBlock(Blocks.CAKE, new Item.Properties().stacksTo(1));
    public static final Item SKELETON_SKULL = registerBlock(Blocks.SKELETON_SKULL, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item WITHER_SKELETON_SKULL = registerBlock(Blocks.WITHER_SKELETON_SKULL, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ZOMBIE_HEAD = registerBlock(Blocks.ZOMBIE_HEAD, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item CREEPER_HEAD = registerBlock(Blocks.CREEPER_HEAD, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item DRAGON_HEAD = registerBlock(Blocks.DRAGON_HEAD, new Item.Properties().rarity(Rarity.EPIC));

    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties().fireResistant()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_WART = register("nether_wart", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));
    public static final Item SHULKER_SHELL = register("shulker_shell", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item END_CRYSTAL = register("end_crystal", new Item(new Item.Properties()));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item POPPED_CHORUS_FRUIT = register("popped_chorus_fruit", new Item(new Item.Properties()));
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template",
            new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)
            .rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)));

    /**
     * Food items in this stub, such as this one and the meats, stews and pie below, carry no food
     * component, unlike Minecraft, where they can be eaten.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)));
    /**
     * Minecraft gives this item, the nether star, the experience bottle and the enchanted book a
     * glint-override component; none is set here, so their glint rests on isFoil alone.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties()));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties()));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(new Item.Properties()));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item(new Item.Properties()));
    public static final Item RABBIT_STEW = register("rabbit_stew", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(new Item.Properties().stacksTo(1)));
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().stacksTo(16)));

    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(Tiers.IRON, new Item.Properties().attributes(ShovelItem.createAttributes(Tiers.IRON, 1.5F, -3.0F))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties().attributes(PickaxeItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, new Item.Properties().attributes(HoeItem.createAttributes(Tiers.IRON, -2.0F, -1.0F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new ShovelItem(Tiers.DIAMOND, new Item.Properties().attributes(ShovelItem.createAttributes(Tiers.DIAMOND, 1.5F, -3.0F))));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, new Item.Properties().attributes(PickaxeItem.createAttributes(Tiers.DIAMOND, 1.0F, -2.8F))));
    public static final Item DIAMOND_AXE = register("diamond_axe", new AxeItem(Tiers.DIAMOND, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.DIAMOND, 5.0F, -3.0F))));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(ShovelItem.createAttributes(Tiers.NETHERITE, 1.5F, -3.0F))));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F))));
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(AxeItem.createAttributes(Tiers.NETHERITE, 5.0F, -3.0F))));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(HoeItem.createAttributes(Tiers.NETHERITE, -4.0F, 0.0F))));
    /**
     * Minecraft's shears also carry a tool component for mining speed; this stub gives them
     * durability only.
     */
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().rarity(Rarity.EPIC).durability(250)));
    public static final Item MACE = register("mace", new Item(new Item.Properties().rarity(Rarity.EPIC).durability(500)));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    /**
     * Minecraft's crossbow also starts with an empty charged-projectiles component; this stub's
     * does not.
     */
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().stacksTo(1).durability(465)));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new ArrowItem(new Item.Properties()));
    public static final Item TIPPED_ARROW = register("tipped_arrow", new ArrowItem(new Item.Properties()
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432).rarity(Rarity.EPIC)));

    public static final Item TURTLE_HELMET = register("turtle_helmet", armor(ArmorMaterials.TURTLE, ArmorItem.Type.HELMET, 25, false));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", armor(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, 15, false));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", armor(ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15, false));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", armor(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, 15, false));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", armor(ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, 15, false));
    public static final Item IRON_HELMET = register("iron_helmet", armor(ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15, false));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15, false));
    public static final Item IRON_LEGGINGS = register("iron_leggings", armor(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15, false));
    public static final Item IRON_BOOTS = register("iron_boots", armor(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15, false));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33, false));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33, false));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33, false));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33, false));
    public static final Item GOLDEN_HELMET = register("golden_helmet", armor(ArmorMaterials.GOLD, ArmorItem.Type.HELMET, 7, false));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", armor(ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, 7, false));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", armor(ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS, 7, false));
    public static final Item GOLDEN_BOOTS = register("golden_boots", armor(ArmorMaterials.GOLD, ArmorItem.Type.BOOTS, 7, false));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37, true));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37, true));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, 37, true));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, 37, true));

    static {
        // Only these three fuels are listed; Minecraft also burns the bow and crossbow registered
        // here for 300 ticks each, but burnTime gives them 0.
        FUEL_TICKS.put(COAL, 1600);
        FUEL_TICKS.put(COAL_BLOCK, 16000);
        FUEL_TICKS.put(BLAZE_ROD, 2400);
        // vanilla data/minecraft/tags/item: arrows, enchantable/mining_loot (the vanilla digging tools)
        BuiltInRegistries.ITEM.addToTag(ItemTags.ARROWS, ARROW, SPECTRAL_ARROW, TIPPED_ARROW);
        BuiltInRegistries.ITEM.addToTag(ItemTags.MINING_LOOT_ENCHANTABLE,
                BuiltInRegistries.ITEM.stream().filter(item -> item instanceof DiggerItem).toArray(Item[]::new));
    }

    /** Vanilla furnace burn time of an item in ticks (0 = not a fuel). */
    public static int burnTime(Item item) {
        return FUEL_TICKS.getOrDefault(item, 0);
    }

    private static ArmorItem armor(net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type,
            int durabilityFactor, boolean fireResistant) {
        Item.Properties properties = new Item.Properties().durability(type.getDurability(durabilityFactor));
        return new ArmorItem(material, type, fireResistant ? properties.fireResistant() : properties);
    }

    public static Item registerBlock(Block block) {
        return registerBlock(block, new Item.Properties());
    }

    public static Item registerBlock(Block block, Item.Properties properties) {
        return registerBlock(new BlockItem(block, properties));
    }

    public static Item registerBlock(BlockItem item) {
        return register(BuiltInRegistries.BLOCK.getKey(item.getBlock()), item);
    }

    public static Item register(String name, Item item) {
        return register(ResourceLocation.withDefaultNamespace(name), item);
    }

    public static Item register(ResourceLocation id, Item item) {
        // Unlike Minecraft's Items.register, this method adds nothing to Item.BY_BLOCK for a block
        // item.
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
