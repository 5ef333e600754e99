// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft: ids.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().air().replaceable()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F)));
    /**
     * Plain Block here, while the game's grass block carries a snowy property and spreads onto
     * dirt.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(0.6F, 0.6F)));
    /**
     * Flowers such as this are plain Blocks here, while the game's flower blocks only survive on
     * suitable ground.
     */
    public static final Block ALLIUM = register("allium", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(BlockBehaviour.Properties.of().strength(1.5F, 1.5F).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(7.0F, 3.0F, BlockBehaviour.Properties.of().strength(1.5F, 1.5F).noOcclusion().sound(SoundType.AMETHYST)));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of().strength(5.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of().strength(2.5F, 2.5F)));
    /**
     * Plain Block with no axis property, unlike the game's rotated pillar, and the same holds here
     * for polished basalt, purpur pillar and crimson stem.
     */
    public static final Block BASALT = register("basalt", new Block(BlockBehaviour.Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * Plain Block with no rotation property or block entity, unlike the game's banner, and the red
     * banner is the same.
     */
    public static final Block BLACK_BANNER = register("black_banner", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F).noCollission()));
    public static final Block BLACK_BED = register("black_bed", new BedBlock(DyeColor.BLACK, BlockBehaviour.Properties.of().strength(0.2F, 0.2F)));
    /**
     * Plain Block with no candle count, lit or waterlogged properties, unlike the game's candles,
     * and the purple and red candles are the same.
     */
    public static final Block BLACK_CANDLE = register("black_candle", new Block(BlockBehaviour.Properties.of().strength(0.1F, 0.1F).noOcclusion()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(BlockBehaviour.Properties.of().strength(3.5F, 3.5F).requiresCorrectToolForDrops()));
    public static final Block BLUE_ORCHID = register("blue_orchid", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(BlockBehaviour.Properties.of().strength(2.0F, 2.0F).requiresCorrectToolForDrops()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(BlockBehaviour.Properties.of().strength(1.5F, 1.5F)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F).requiresCorrectToolForDrops().lightLevel(s -> 1)));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of().strength(0.75F, 0.75F).requiresCorrectToolForDrops()));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of().strength(2.0F, 2.0F).requiresCorrectToolForDrops()));
    public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F, 2.5F)));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(BlockBehaviour.Properties.of().strength(1.5F, 1.5F)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CHORUS_FLOWER = register("chorus_flower", new Block(BlockBehaviour.Properties.of().strength(0.4F, 0.4F)));
    public static final Block CHORUS_PLANT = register("chorus_plant", new Block(BlockBehaviour.Properties.of().strength(0.4F, 0.4F)));
    public static final Block COAL_BLOCK = register("coal_block", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(BlockBehaviour.Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CORNFLOWER = register("cornflower", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of().strength(2.5F, 2.5F)));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", new Block(BlockBehaviour.Properties.of().strength(0.4F, 0.4F).requiresCorrectToolForDrops()));
    public static final Block CRIMSON_STEM = register("crimson_stem", new Block(BlockBehaviour.Properties.of().strength(2.0F, 2.0F)));
    public static final Block CRIMSON_ROOTS = register("crimson_roots", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().replaceable()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().lightLevel(s -> 10)));
    public static final Block DANDELION = register("dandelion", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(BlockBehaviour.Properties.of().strength(22.5F, 600.0F).requiresCorrectToolForDrops()));
    public static final Block END_ROD = register("end_rod", new Block(BlockBehaviour.Properties.of().strength(0.0F, 0.0F).lightLevel(s -> 14).noOcclusion()));
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    /**
     * Plain Block with no slab type property, unlike the game's slab, and the other slabs here are
     * the same.
     */
    public static final Block END_STONE_BRICK_SLAB = register("end_stone_brick_slab", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    /**
     * Plain Block that lacks the game's wall connection properties, and the other walls here are
     * the same.
     */
    public static final Block END_STONE_BRICK_WALL = register("end_stone_brick_wall", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().noCollission().instabreak().replaceable().lightLevel(s -> 15)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F).lightLevel(s -> 15)));
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().noCollission().strength(100.0F).replaceable().liquid().lightLevel(s -> 15)));
    /**
     * Plain Block that lacks the facing and book properties and the block entity of the game's
     * lectern.
     */
    public static final Block LECTERN = register("lectern", new Block(BlockBehaviour.Properties.of().strength(2.5F, 2.5F)));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block MAGENTA_STAINED_GLASS = register("magenta_stained_glass", new Block(BlockBehaviour.Properties.of().strength(0.3F, 0.3F).noOcclusion()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new Block(BlockBehaviour.Properties.of().strength(0.7F, 0.7F)));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new Block(BlockBehaviour.Properties.of().strength(0.7F, 0.7F)));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK)));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of().strength(0.4F, 0.4F).requiresCorrectToolForDrops()));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block ORANGE_TULIP = register("orange_tulip", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block POLISHED_BASALT = register("polished_basalt", new Block(BlockBehaviour.Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POLISHED_BLACKSTONE_WALL = register("polished_blackstone_wall", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block PURPLE_BED = register("purple_bed", new BedBlock(DyeColor.PURPLE, BlockBehaviour.Properties.of().strength(0.2F, 0.2F)));
    public static final Block PURPLE_CANDLE = register("purple_candle", new Block(BlockBehaviour.Properties.of().strength(0.1F, 0.1F).noOcclusion()));
    /**
     * Plain Block without the game's pane connection properties, and the iron bars here lack them
     * too.
     */
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(BlockBehaviour.Properties.of().strength(0.3F, 0.3F).noOcclusion()));
    public static final Block PURPLE_STAINED_GLASS_PANE = register("purple_stained_glass_pane", new Block(BlockBehaviour.Properties.of().strength(0.3F, 0.3F).noOcclusion()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block PURPUR_PILLAR = register("purpur_pillar", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block PURPUR_SLAB = register("purpur_slab", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block PURPUR_STAIRS = register("purpur_stairs", new StairBlock(PURPUR_BLOCK.defaultBlockState(), BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of().strength(0.8F, 0.8F).requiresCorrectToolForDrops()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block RED_BANNER = register("red_banner", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F).noCollission()));
    public static final Block RED_CANDLE = register("red_candle", new Block(BlockBehaviour.Properties.of().strength(0.1F, 0.1F).noOcclusion()));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    /**
     * Plain Block without the rotation property and block entity of the game's skull, and the
     * heads here are the same.
     */
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block SKELETON_WALL_SKULL = register("skeleton_wall_skull", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of().strength(2.5F, 2.5F)));
    public static final Block SOUL_FIRE = register("soul_fire", new FireBlock(BlockBehaviour.Properties.of().noCollission().instabreak().replaceable().lightLevel(s -> 10)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(BlockBehaviour.Properties.of().strength(3.5F, 3.5F).requiresCorrectToolForDrops().lightLevel(s -> 10).noOcclusion()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F)));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(BlockBehaviour.Properties.of().strength(0.3F, 0.3F).noOcclusion()));
    public static final Block TORCHFLOWER = register("torchflower", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block WITHER_ROSE = register("wither_rose", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of().strength(30.0F, 1200.0F).requiresCorrectToolForDrops()));
    /**
     * Plain Block with no bites property, unlike the game's cake.
     */
    public static final Block CAKE = register("cake", new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F).noOcclusion()));
    public static final Block CREEPER_HEAD = register("creeper_head", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block DRAGON_HEAD = register("dragon_head", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));
    public static final Block END_STONE_BRICK_STAIRS = register("end_stone_brick_stairs", new StairBlock(END_STONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops()));
    public static final Block HEAVY_CORE = register("heavy_core", new Block(BlockBehaviour.Properties.of().strength(10.0F, 1200.0F)));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(s -> 10)));
    public static final Block ZOMBIE_HEAD = register("zombie_head", new Block(BlockBehaviour.Properties.of().strength(1.0F, 1.0F)));

    static {
        MappedRegistry<Block> registry = (MappedRegistry<Block>) BuiltInRegistries.BLOCK;
        List<Block> pickaxe = new ArrayList<>();
        for (Block block : List.of(AMETHYST_BLOCK, AMETHYST_CLUSTER, ANVIL, BASALT, BLACKSTONE, BLAST_FURNACE, BONE_BLOCK, BREWING_STAND,
                CALCITE, CAULDRON, CHAIN, CHISELED_POLISHED_BLACKSTONE, COAL_BLOCK, COPPER_BLOCK, CRACKED_DEEPSLATE_BRICKS,
                CRACKED_POLISHED_BLACKSTONE_BRICKS, CRYING_OBSIDIAN, DEEPSLATE_BRICKS, DEEPSLATE_TILES, DIAMOND_BLOCK, EMERALD_BLOCK,
                ENDER_CHEST, END_STONE, END_STONE_BRICKS, END_STONE_BRICK_SLAB, END_STONE_BRICK_WALL, END_STONE_BRICK_STAIRS, ANCIENT_DEBRIS, GILDED_BLACKSTONE, GOLD_BLOCK,
                IRON_BARS, LAPIS_BLOCK, MAGMA_BLOCK, NETHERITE_BLOCK, NETHERRACK, NETHER_GOLD_ORE, NETHER_QUARTZ_ORE, OBSIDIAN,
                POLISHED_BASALT, POLISHED_BLACKSTONE, POLISHED_BLACKSTONE_BRICKS, POLISHED_BLACKSTONE_BRICK_SLAB,
                POLISHED_BLACKSTONE_BRICK_WALL, POLISHED_BLACKSTONE_SLAB, POLISHED_BLACKSTONE_WALL, PURPUR_BLOCK, PURPUR_PILLAR,
                PURPUR_SLAB, PURPUR_STAIRS, QUARTZ_BLOCK, REDSTONE_BLOCK, RED_NETHER_BRICKS, RESPAWN_ANCHOR, SOUL_LANTERN, STONE,
                CRIMSON_NYLIUM)) {
            pickaxe.add(block);
        }
        registry.addToTag(BlockTags.MINEABLE_WITH_PICKAXE, pickaxe.toArray(Block[]::new));
        registry.addToTag(BlockTags.MINEABLE_WITH_AXE, BARREL, CHEST, BOOKSHELF, CHISELED_BOOKSHELF, CRAFTING_TABLE, LECTERN,
                SMITHING_TABLE, CARVED_PUMPKIN, JACK_O_LANTERN, MANGROVE_ROOTS, MUDDY_MANGROVE_ROOTS, BLACK_BANNER, RED_BANNER,
                CHORUS_PLANT, CHORUS_FLOWER);
        registry.addToTag(BlockTags.MINEABLE_WITH_SHOVEL, DIRT, GRASS_BLOCK, SOUL_SAND, SOUL_SOIL);
        registry.addToTag(BlockTags.MINEABLE_WITH_HOE, NETHER_WART_BLOCK, WARPED_WART_BLOCK);
        // No INCORRECT_FOR_WOODEN_TOOL or INCORRECT_FOR_GOLD_TOOL tag is filled here, whereas in
        // the game those tags hold every block that needs a stone, iron or diamond tool, including
        // the copper and lapis blocks.
        registry.addToTag(BlockTags.INCORRECT_FOR_IRON_TOOL, ANCIENT_DEBRIS, OBSIDIAN, CRYING_OBSIDIAN, NETHERITE_BLOCK, RESPAWN_ANCHOR);
        registry.addToTag(BlockTags.INCORRECT_FOR_STONE_TOOL, ANCIENT_DEBRIS, OBSIDIAN, CRYING_OBSIDIAN, NETHERITE_BLOCK, RESPAWN_ANCHOR,
                DIAMOND_BLOCK, EMERALD_BLOCK, GOLD_BLOCK);
        registry.addToTag(BlockTags.NYLIUM, CRIMSON_NYLIUM);
        registry.addToTag(BlockTags.CRIMSON_STEMS, CRIMSON_STEM);
        registry.addToTag(BlockTags.LOGS, CRIMSON_STEM);
        registry.addToTag(BlockTags.MINEABLE_WITH_AXE, CRIMSON_STEM);
        registry.addToTag(BlockTags.DIRT, DIRT, GRASS_BLOCK, MUDDY_MANGROVE_ROOTS);
        registry.addToTag(Tags.Blocks.ORES, NETHER_GOLD_ORE, NETHER_QUARTZ_ORE);
    }

    private Blocks() {
    }

    private static <B extends Block> B register(String name, B block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
