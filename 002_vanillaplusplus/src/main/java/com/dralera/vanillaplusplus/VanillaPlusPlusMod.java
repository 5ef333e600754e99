/*
 * Registers every item, block, block entity, menu, armor material, entity type, creative tab and
 * data attachment this mod adds, and hangs its gameplay rules on the game event bus. Static fields
 * only create deferred holders, and their suppliers build the real objects later, when the
 * constructor has attached each register to the mod event bus. The game-bus handlers add head
 * shearing, two block-pattern summons, an auto-smelt enchantment on block drops, armor-set
 * bonuses, inventory preservation across death, village guard upkeep and bedrock-mining hooks. A
 * payload registrar wires four network messages: three client requests, for a secret shop, naming
 * an ender stela and teleporting between stelae, each checked against the sender's dimension and
 * distance, and one server-to-client message that opens the stela screen. Shared state is the
 * static PRESERVED_INVENTORIES map, written on death and consumed by the respawn clone, plus
 * server-wide registries fetched on each call.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod("obsidiansurvival")
public class VanillaPlusPlusMod {
    /**
     * Namespace for every DeferredRegister and ResourceLocation built here. Several translation
     * keys and the CompoundTag keys further down spell "obsidiansurvival" out literally, so
     * changing this constant does not rename them.
     */
    public static final String MODID = "obsidiansurvival";
    /**
     * Only a key is created here; no enchantment is registered by this class. autoSmeltBlockDrops
     * resolves the key against the live enchantment registry on each block drop, and when the
     * registry has no such entry the lookup yields null and auto-smelting does nothing.
     */
    public static final ResourceKey<Enchantment> AUTO_SMELT_ENCHANTMENT = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(MODID, "auto_smelt"));
    /**
     * Death snapshots keyed by player UUID. snapshotPreservedInventory puts an entry, and
     * restorePreservedInventory removes it when the respawned player is cloned. Because the key is
     * the UUID, a second death before a clone replaces the first snapshot instead of stacking.
     */
    private static final Map<UUID, PreservedInventory> PRESERVED_INVENTORIES = new ConcurrentHashMap<>();

    /**
     * Each DeferredRegister only collects suppliers. Nothing is built, and no holder is bound,
     * until the constructor calls register(modEventBus) and the matching registry event fires, so
     * get() on any holder belongs inside suppliers, event handlers or later game code, never in a
     * static initialiser.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);

    /**
     * Per-entity boolean attachment that defaults to false and is synced with the BOOL stream
     * codec, so clients receive the value once syncData is called. shearMobHead sets it to true
     * and reads it to allow only one head per mob.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> HEADLESS =
            ATTACHMENT_TYPES.register("headless", () -> AttachmentType
                    .builder(() -> false)
                    .sync(ByteBufCodecs.BOOL)
                    .build());

    /**
     * registerSimpleItem builds a plain Item from these properties. Neither almanac has behaviour
     * in this class; they differ only by stack limit, 16 here and 4 for the grand one, which is
     * also fire resistant.
     */
    public static final DeferredItem<Item> SIMPLE_ALMANAC = ITEMS.registerSimpleItem(
            "simple_almanac",
            new Item.Properties().stacksTo(16));

    public static final DeferredItem<Item> GRAND_ARCANE_ALMANAC = ITEMS.registerSimpleItem(
            "grand_arcane_almanac",
            new Item.Properties().stacksTo(4).fireResistant());

    /**
     * Item class whose static isUnlocked and setUnlocked decide whether the death, drop and clone
     * handlers below preserve a player's inventory.
     */
    public static final DeferredItem<PreservationTotemItem> PRESERVATION_TOTEM = ITEMS.register(
            "preservation_totem",
            () -> new PreservationTotemItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * Dropped by dropDragonHeart each time an Ender Dragon dies on the server; nothing else in
     * this class creates it.
     */
    public static final DeferredItem<Item> DRAGON_HEART = ITEMS.registerSimpleItem(
            "dragon_heart",
            new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));

    public static final DeferredItem<Item> PRESERVATION_CORE = ITEMS.registerSimpleItem(
            "preservation_core",
            new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));

    /**
     * DragonSoulItem stores a per-player use count; the clone handler copies that count to the
     * respawned player and the login handler reapplies its bonus.
     */
    public static final DeferredItem<DragonSoulItem> DRAGON_SOUL = ITEMS.register(
            "dragon_soul",
            () -> new DragonSoulItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * Hardness 7.5 and blast resistance 12, with drops only for the correct tool. The left-click
     * handler calls AbyssiteOreBlock.canMine on the held item to warn a player whose pickaxe is
     * not strong enough.
     */
    public static final DeferredBlock<AbyssiteOreBlock> ABYSSITE_ORE = BLOCKS.register(
            "abyssite_ore",
            () -> new AbyssiteOreBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(7.5f, 12.0f)
                    .sound(SoundType.AMETHYST)
                    .requiresCorrectToolForDrops()));

    /**
     * Shares the path "abyssite_ore" with the block; items and blocks are separate registries, so
     * the same id is allowed and registerSimpleBlockItem ties this item to the block holder.
     */
    public static final DeferredItem<BlockItem> ABYSSITE_ORE_ITEM = ITEMS.registerSimpleBlockItem(
            "abyssite_ore",
            ABYSSITE_ORE,
            new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredItem<Item> RAW_ABYSSITE = ITEMS.registerSimpleItem(
            "raw_abyssite",
            new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredItem<Item> ABYSSITE_INGOT = ITEMS.registerSimpleItem(
            "abyssite_ingot",
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredItem<Item> ABYSSITE_UPGRADE_SMITHING_TEMPLATE = ITEMS.registerSimpleItem(
            "abyssite_upgrade_smithing_template",
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredItem<Item> NOCTARCH_PLATE = ITEMS.registerSimpleItem(
            "noctarch_plate",
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredItem<AbyssReturnEyeItem> ABYSS_RETURN_EYE = ITEMS.register(
            "abyss_return_eye",
            () -> new AbyssReturnEyeItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * ArmorMaterial arguments in order: defence per armor type, enchantment value 20, equip sound,
     * a repair-ingredient supplier, the texture layer id, toughness 4.0 and knockback resistance
     * 0.15. The repair ingredient is a supplier so ABYSSITE_INGOT.get() is called only after items
     * exist.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ABYSSITE_ARMOR_MATERIAL =
            ARMOR_MATERIALS.register("abyssite", () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 4,
                            ArmorItem.Type.LEGGINGS, 7,
                            ArmorItem.Type.CHESTPLATE, 9,
                            ArmorItem.Type.HELMET, 4,
                            ArmorItem.Type.BODY, 12),
                    20,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ABYSSITE_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "abyssite"))),
                    4.0f,
                    0.15f));

    /**
     * Type.getDurability multiplies the base value by a fixed factor per slot (11 helmet, 16
     * chestplate, 15 leggings, 13 boots), so a base of 55 gives this helmet 605 durability and the
     * chestplate 880.
     */
    public static final DeferredItem<ArmorItem> ABYSSITE_HELMET = ITEMS.register("abyssite_helmet",
            () -> new ArmorItem(ABYSSITE_ARMOR_MATERIAL, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(55)).fireResistant()));

    public static final DeferredItem<ArmorItem> ABYSSITE_CHESTPLATE = ITEMS.register("abyssite_chestplate",
            () -> new ArmorItem(ABYSSITE_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(55)).fireResistant()));

    public static final DeferredItem<ArmorItem> ABYSSITE_LEGGINGS = ITEMS.register("abyssite_leggings",
            () -> new ArmorItem(ABYSSITE_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(55)).fireResistant()));

    public static final DeferredItem<ArmorItem> ABYSSITE_BOOTS = ITEMS.register("abyssite_boots",
            () -> new ArmorItem(ABYSSITE_ARMOR_MATERIAL, ArmorItem.Type.BOOTS,
                    new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(55)).fireResistant()));

    /**
     * createAttributes takes an attack-damage bonus added on top of the tier's own damage and an
     * attack-speed modifier. AbyssiteTier.INSTANCE provides the rest, and toolProperties also
     * makes the sword fire resistant.
     */
    public static final DeferredItem<SwordItem> ABYSSITE_SWORD = ITEMS.register("abyssite_sword",
            () -> new SwordItem(AbyssiteTier.INSTANCE,
                    toolProperties(SwordItem.createAttributes(AbyssiteTier.INSTANCE, 4.0f, -2.4f))));

    /**
     * Built as AbyssitePickaxeItem, whose constructor takes only properties, but still declared as
     * PickaxeItem. handleAbyssiteAndBedrockMining compares the held stack with this holder to let
     * bedrock mining start.
     */
    public static final DeferredItem<PickaxeItem> ABYSSITE_PICKAXE = ITEMS.register("abyssite_pickaxe",
            () -> new AbyssitePickaxeItem(
                    toolProperties(PickaxeItem.createAttributes(AbyssiteTier.INSTANCE, 2.0f, -2.7f))));

    public static final DeferredItem<AxeItem> ABYSSITE_AXE = ITEMS.register("abyssite_axe",
            () -> new AxeItem(AbyssiteTier.INSTANCE,
                    toolProperties(AxeItem.createAttributes(AbyssiteTier.INSTANCE, 6.0f, -3.0f))));

    public static final DeferredItem<ShovelItem> ABYSSITE_SHOVEL = ITEMS.register("abyssite_shovel",
            () -> new ShovelItem(AbyssiteTier.INSTANCE,
                    toolProperties(ShovelItem.createAttributes(AbyssiteTier.INSTANCE, 2.0f, -3.0f))));

    /**
     * A damage bonus of -4.0 and a speed modifier of 0 follow the shape used for each hoe in this
     * class: weak as a weapon, with the tier still driving mining.
     */
    public static final DeferredItem<HoeItem> ABYSSITE_HOE = ITEMS.register("abyssite_hoe",
            () -> new HoeItem(AbyssiteTier.INSTANCE,
                    toolProperties(HoeItem.createAttributes(AbyssiteTier.INSTANCE, -4.0f, 0.0f))));

    /**
     * Same layout as the abyssite material with higher numbers: defence 5/8/10/5 and body 14,
     * enchantment value 24, toughness 5.0 and knockback resistance 0.2. A full set of these pieces
     * grants flight in updateNoctarchFlight and counts as a fireproof set.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> NOCTARCH_ARMOR_MATERIAL =
            ARMOR_MATERIALS.register("noctarch", () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 5,
                            ArmorItem.Type.LEGGINGS, 8,
                            ArmorItem.Type.CHESTPLATE, 10,
                            ArmorItem.Type.HELMET, 5,
                            ArmorItem.Type.BODY, 14),
                    24,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(NOCTARCH_PLATE.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "noctarch"))),
                    5.0f,
                    0.2f));

    /**
     * A base durability of 70 gives 770 for the helmet and 1120 for the chestplate; all four
     * pieces are fire resistant and epic.
     */
    public static final DeferredItem<ArmorItem> NOCTARCH_HELMET = ITEMS.register("noctarch_helmet",
            () -> new ArmorItem(NOCTARCH_ARMOR_MATERIAL, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(70)).fireResistant().rarity(Rarity.EPIC)));

    public static final DeferredItem<ArmorItem> NOCTARCH_CHESTPLATE = ITEMS.register("noctarch_chestplate",
            () -> new ArmorItem(NOCTARCH_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(70)).fireResistant().rarity(Rarity.EPIC)));

    public static final DeferredItem<ArmorItem> NOCTARCH_LEGGINGS = ITEMS.register("noctarch_leggings",
            () -> new ArmorItem(NOCTARCH_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(70)).fireResistant().rarity(Rarity.EPIC)));

    public static final DeferredItem<ArmorItem> NOCTARCH_BOOTS = ITEMS.register("noctarch_boots",
            () -> new ArmorItem(NOCTARCH_ARMOR_MATERIAL, ArmorItem.Type.BOOTS,
                    new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(70)).fireResistant().rarity(Rarity.EPIC)));

    /**
     * toolProperties returns an Item.Properties, so rarity can be chained after it; every Noctarch
     * tool adds EPIC this way.
     */
    public static final DeferredItem<SwordItem> NOCTARCH_SWORD = ITEMS.register("noctarch_sword",
            () -> new SwordItem(NoctarchTier.INSTANCE,
                    toolProperties(SwordItem.createAttributes(NoctarchTier.INSTANCE, 4.5f, -2.35f)).rarity(Rarity.EPIC)));

    /**
     * NoctarchPickaxeItem is the second pickaxe accepted for bedrock mining in
     * handleAbyssiteAndBedrockMining.
     */
    public static final DeferredItem<PickaxeItem> NOCTARCH_PICKAXE = ITEMS.register("noctarch_pickaxe",
            () -> new NoctarchPickaxeItem(toolProperties(PickaxeItem.createAttributes(NoctarchTier.INSTANCE, 2.5f, -2.65f)).rarity(Rarity.EPIC)));

    public static final DeferredItem<AxeItem> NOCTARCH_AXE = ITEMS.register("noctarch_axe",
            () -> new AxeItem(NoctarchTier.INSTANCE,
                    toolProperties(AxeItem.createAttributes(NoctarchTier.INSTANCE, 6.5f, -2.9f)).rarity(Rarity.EPIC)));

    public static final DeferredItem<ShovelItem> NOCTARCH_SHOVEL = ITEMS.register("noctarch_shovel",
            () -> new ShovelItem(NoctarchTier.INSTANCE,
                    toolProperties(ShovelItem.createAttributes(NoctarchTier.INSTANCE, 2.5f, -2.9f)).rarity(Rarity.EPIC)));

    public static final DeferredItem<HoeItem> NOCTARCH_HOE = ITEMS.register("noctarch_hoe",
            () -> new HoeItem(NoctarchTier.INSTANCE,
                    toolProperties(HoeItem.createAttributes(NoctarchTier.INSTANCE, -4.0f, 0.0f)).rarity(Rarity.EPIC)));

    /**
     * Blast resistance 1200 and a constant light level of 3. Without requiresCorrectToolForDrops,
     * breaking it with any tool or by hand may drop it, subject to its loot table.
     */
    public static final DeferredBlock<DragonForgeBlock> DRAGON_FORGE = BLOCKS.register(
            "dragon_forge",
            () -> new DragonForgeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(8.0f, 1200.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> 3)));

    public static final DeferredItem<BlockItem> DRAGON_FORGE_ITEM = ITEMS.registerSimpleBlockItem(
            "dragon_forge",
            DRAGON_FORGE,
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    /**
     * The light function reads AbstractFurnaceBlock.LIT, so each state of DragonFurnaceBlock must
     * carry that property or getValue throws. The block emits 12 while lit and 2 otherwise.
     */
    public static final DeferredBlock<DragonFurnaceBlock> DRAGON_FURNACE = BLOCKS.register(
            "dragon_furnace",
            () -> new DragonFurnaceBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(6.0f, 25.0f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> state.getValue(AbstractFurnaceBlock.LIT) ? 12 : 2)
                    .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> DRAGON_FURNACE_ITEM = ITEMS.registerSimpleBlockItem(
            "dragon_furnace",
            DRAGON_FURNACE,
            new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    /**
     * Hardness 8 and resistance 1200, a constant light of 7, and drops only for the correct tool.
     * ALMANAC_TABLE_BLOCK_ENTITY below attaches its block entity to this block.
     */
    public static final DeferredBlock<AlmanacEnchantingTableBlock> ALMANAC_ENCHANTING_TABLE = BLOCKS.register(
            "almanac_enchanting_table",
            () -> new AlmanacEnchantingTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(8.0f, 1200.0f)
                    .lightLevel(state -> 7)
                    .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> ALMANAC_ENCHANTING_TABLE_ITEM = ITEMS.registerSimpleBlockItem(
            "almanac_enchanting_table",
            ALMANAC_ENCHANTING_TABLE);

    /**
     * noOcclusion stops the block from hiding neighbouring faces. The stela payload handlers check
     * for this exact block at both the named and the target positions.
     */
    public static final DeferredBlock<EnderPearlBlock> ENDER_PEARL_BLOCK = BLOCKS.register(
            "ender_pearl_block",
            () -> new EnderPearlBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(state -> 3)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    /**
     * Registered with a custom EnderPearlBlockItem instead of registerSimpleBlockItem; the
     * supplier reads ENDER_PEARL_BLOCK.get() when items are built, after blocks have been
     * registered.
     */
    public static final DeferredItem<BlockItem> ENDER_PEARL_BLOCK_ITEM = ITEMS.register(
            "ender_pearl_block",
            () -> new EnderPearlBlockItem(ENDER_PEARL_BLOCK.get(), new Item.Properties()));

    /**
     * Builder.of binds the block entity factory to the listed valid blocks; build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnderPearlBlockEntity>>
            ENDER_PEARL_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("ender_pearl_block",
            () -> BlockEntityType.Builder.of(EnderPearlBlockEntity::new, ENDER_PEARL_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlmanacTableBlockEntity>>
            ALMANAC_TABLE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("almanac_table",
                    () -> BlockEntityType.Builder.of(AlmanacTableBlockEntity::new, ALMANAC_ENCHANTING_TABLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DragonFurnaceBlockEntity>>
            DRAGON_FURNACE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("dragon_furnace",
                    () -> BlockEntityType.Builder.of(DragonFurnaceBlockEntity::new, DRAGON_FURNACE.get()).build(null));

    /**
     * Each MenuType pairs a menu constructor with the vanilla feature set; the menus themselves
     * are built elsewhere by the blocks that open them.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AlmanacMenu>> ALMANAC_MENU =
            MENUS.register("almanac_enchanting", () -> new MenuType<>(AlmanacMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<DragonForgeMenu>> DRAGON_FORGE_MENU =
            MENUS.register("dragon_forge", () -> new MenuType<>(DragonForgeMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<DragonFurnaceMenu>> DRAGON_FURNACE_MENU =
            MENUS.register("dragon_furnace", () -> new MenuType<>(DragonFurnaceMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * IMenuTypeExtension.create gives the client a constructor that reads extra buffer data. The
     * secret-shop payload handler writes shopType and then villagerId into that buffer when it
     * opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SecretShopMenu>> SECRET_SHOP_MENU =
            MENUS.register("secret_shop", () -> IMenuTypeExtension.create(SecretShopMenu::new));

    /**
     * Obsidian armor repairs with the obsidian block itself; toughness 2.5 and knockback
     * resistance 0.05, with the diamond equip sound.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> OBSIDIAN_ARMOR_MATERIAL =
            ARMOR_MATERIALS.register("obsidian", () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 3,
                            ArmorItem.Type.LEGGINGS, 6,
                            ArmorItem.Type.CHESTPLATE, 7,
                            ArmorItem.Type.HELMET, 3,
                            ArmorItem.Type.BODY, 10),
                    12,
                    SoundEvents.ARMOR_EQUIP_DIAMOND,
                    () -> Ingredient.of(Blocks.OBSIDIAN),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "obsidian"))),
                    2.5f,
                    0.05f));

    /**
     * Argument order is boots, leggings, chestplate, helmet, enchantment value, repair ingredient,
     * toughness. For copper: boots 2, leggings 4, chestplate 5, helmet 2, enchantment 12, with
     * body defence derived as 5 + 3 = 8.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> COPPER_ARMOR_MATERIAL =
            registerArmorMaterial("copper", 2, 4, 5, 2, 12,
                    () -> Ingredient.of(Items.COPPER_INGOT), 0.0f);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> EMERALD_ARMOR_MATERIAL =
            registerArmorMaterial("emerald", 3, 6, 7, 3, 18,
                    () -> Ingredient.of(Items.EMERALD), 1.5f);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> LAPIS_ARMOR_MATERIAL =
            registerArmorMaterial("lapis", 2, 5, 6, 2, 28,
                    () -> Ingredient.of(Items.LAPIS_LAZULI), 0.5f);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> REDSTONE_ARMOR_MATERIAL =
            registerArmorMaterial("redstone", 2, 5, 6, 2, 16,
                    () -> Ingredient.of(Items.REDSTONE), 0.5f);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> COAL_ARMOR_MATERIAL =
            registerArmorMaterial("coal", 1, 3, 4, 2, 8,
                    () -> Ingredient.of(Items.COAL), 0.0f);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> QUARTZ_ARMOR_MATERIAL =
            registerArmorMaterial("quartz", 2, 5, 6, 3, 20,
                    () -> Ingredient.of(Items.QUARTZ), 1.0f);

    /**
     * Repair ingredient for the Bone Sovereign material. protectBoneCoreShard makes a dropped
     * shard ignore explosion damage, which matters because the Bone Sovereign's skulls explode
     * instead of applying their vanilla impact.
     */
    public static final DeferredItem<Item> BONE_CORE_SHARD = ITEMS.registerSimpleItem(
            "bone_core_shard",
            new Item.Properties().fireResistant());

    /**
     * Enchantment value 25, the highest here, with Netherite-level toughness 5.0 and knockback
     * resistance 0.2. Its pieces are built by registerBoneArmor, which does not pass this holder
     * in.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BONE_SOVEREIGN_ARMOR_MATERIAL =
            ARMOR_MATERIALS.register("bone_sovereign", () -> new ArmorMaterial(
                    Map.of(
                            ArmorItem.Type.BOOTS, 4,
                            ArmorItem.Type.LEGGINGS, 8,
                            ArmorItem.Type.CHESTPLATE, 10,
                            ArmorItem.Type.HELMET, 4,
                            ArmorItem.Type.BODY, 13),
                    25,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(BONE_CORE_SHARD.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "bone_sovereign"))),
                    5.0f,
                    0.2f));

    /**
     * A full set of these four pieces gives periodic Regeneration and a 35% cut to projectile
     * damage in the handlers near the end of this class.
     */
    public static final DeferredItem<ArmorItem> BONE_SOVEREIGN_HELMET =
            registerBoneArmor("bone_sovereign_helmet", ArmorItem.Type.HELMET);

    public static final DeferredItem<ArmorItem> BONE_SOVEREIGN_CHESTPLATE =
            registerBoneArmor("bone_sovereign_chestplate", ArmorItem.Type.CHESTPLATE);

    public static final DeferredItem<ArmorItem> BONE_SOVEREIGN_LEGGINGS =
            registerBoneArmor("bone_sovereign_leggings", ArmorItem.Type.LEGGINGS);

    public static final DeferredItem<ArmorItem> BONE_SOVEREIGN_BOOTS =
            registerBoneArmor("bone_sovereign_boots", ArmorItem.Type.BOOTS);

    /**
     * The Bone Sovereign tool classes take only properties, so their tier is set inside those
     * classes; the attribute numbers still come from BoneSovereignTier.INSTANCE.
     */
    public static final DeferredItem<SwordItem> BONE_SOVEREIGN_SWORD = ITEMS.register(
            "bone_sovereign_sword",
            () -> new BoneSovereignSwordItem(
                    toolProperties(SwordItem.createAttributes(BoneSovereignTier.INSTANCE, 4.0f, -2.4f))));

    public static final DeferredItem<PickaxeItem> BONE_SOVEREIGN_PICKAXE = ITEMS.register(
            "bone_sovereign_pickaxe",
            () -> new BoneSovereignPickaxeItem(
                    toolProperties(PickaxeItem.createAttributes(BoneSovereignTier.INSTANCE, 2.0f, -2.7f))));

    public static final DeferredItem<AxeItem> BONE_SOVEREIGN_AXE = ITEMS.register(
            "bone_sovereign_axe",
            () -> new BoneSovereignAxeItem(
                    toolProperties(AxeItem.createAttributes(BoneSovereignTier.INSTANCE, 6.0f, -3.0f))));

    public static final DeferredItem<ShovelItem> BONE_SOVEREIGN_SHOVEL = ITEMS.register(
            "bone_sovereign_shovel",
            () -> new BoneSovereignShovelItem(
                    toolProperties(ShovelItem.createAttributes(BoneSovereignTier.INSTANCE, 2.0f, -3.0f))));

    public static final DeferredItem<HoeItem> BONE_SOVEREIGN_HOE = ITEMS.register(
            "bone_sovereign_hoe",
            () -> new BoneSovereignHoeItem(
                    toolProperties(HoeItem.createAttributes(BoneSovereignTier.INSTANCE, -3.0f, 0.0f))));

    /**
     * The two-argument registerArmor overload always builds an ObsidianArmorItem on
     * OBSIDIAN_ARMOR_MATERIAL with base durability 50, so this helmet has 550.
     */
    public static final DeferredItem<ArmorItem> OBSIDIAN_HELMET = registerArmor("obsidian_helmet", ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> OBSIDIAN_CHESTPLATE = registerArmor("obsidian_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> OBSIDIAN_LEGGINGS = registerArmor("obsidian_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> OBSIDIAN_BOOTS = registerArmor("obsidian_boots", ArmorItem.Type.BOOTS);
    /**
     * The four-argument overload builds a plain ArmorItem that is not fire resistant; copper's
     * base of 18 gives a helmet of 198 and a chestplate of 288.
     */
    public static final DeferredItem<ArmorItem> COPPER_HELMET =
            registerArmor("copper_helmet", COPPER_ARMOR_MATERIAL, ArmorItem.Type.HELMET, 18);

    public static final DeferredItem<ArmorItem> COPPER_CHESTPLATE =
            registerArmor("copper_chestplate", COPPER_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE, 18);

    public static final DeferredItem<ArmorItem> COPPER_LEGGINGS =
            registerArmor("copper_leggings", COPPER_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS, 18);

    public static final DeferredItem<ArmorItem> COPPER_BOOTS =
            registerArmor("copper_boots", COPPER_ARMOR_MATERIAL, ArmorItem.Type.BOOTS, 18);
    /**
     * Emerald uses base 38, the highest of the ore sets: helmet 418, chestplate 608, leggings 570,
     * boots 494.
     */
    public static final DeferredItem<ArmorItem> EMERALD_HELMET =
            registerArmor("emerald_helmet", EMERALD_ARMOR_MATERIAL, ArmorItem.Type.HELMET, 38);

    public static final DeferredItem<ArmorItem> EMERALD_CHESTPLATE =
            registerArmor("emerald_chestplate", EMERALD_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE, 38);

    public static final DeferredItem<ArmorItem> EMERALD_LEGGINGS =
            registerArmor("emerald_leggings", EMERALD_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS, 38);

    public static final DeferredItem<ArmorItem> EMERALD_BOOTS =
            registerArmor("emerald_boots", EMERALD_ARMOR_MATERIAL, ArmorItem.Type.BOOTS, 38);


    public static final DeferredItem<ArmorItem> LAPIS_HELMET =
            registerArmor("lapis_helmet", LAPIS_ARMOR_MATERIAL, ArmorItem.Type.HELMET, 24);

    public static final DeferredItem<ArmorItem> LAPIS_CHESTPLATE =
            registerArmor("lapis_chestplate", LAPIS_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE, 24);

    public static final DeferredItem<ArmorItem> LAPIS_LEGGINGS =
            registerArmor("lapis_leggings", LAPIS_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS, 24);

    public static final DeferredItem<ArmorItem> LAPIS_BOOTS =
            registerArmor("lapis_boots", LAPIS_ARMOR_MATERIAL, ArmorItem.Type.BOOTS, 24);

    public static final DeferredItem<ArmorItem> REDSTONE_HELMET =
            registerArmor("redstone_helmet", REDSTONE_ARMOR_MATERIAL, ArmorItem.Type.HELMET, 26);

    public static final DeferredItem<ArmorItem> REDSTONE_CHESTPLATE =
            registerArmor("redstone_chestplate", REDSTONE_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE, 26);

    public static final DeferredItem<ArmorItem> REDSTONE_LEGGINGS =
            registerArmor("redstone_leggings", REDSTONE_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS, 26);

    public static final DeferredItem<ArmorItem> REDSTONE_BOOTS =
            registerArmor("redstone_boots", REDSTONE_ARMOR_MATERIAL, ArmorItem.Type.BOOTS, 26);


    /**
     * Coal uses base 12, the lowest of the ore sets: helmet 132, chestplate 192, leggings 180,
     * boots 156.
     */
    public static final DeferredItem<ArmorItem> COAL_HELMET =
            registerArmor("coal_helmet", COAL_ARMOR_MATERIAL, ArmorItem.Type.HELMET, 12);

    public static final DeferredItem<ArmorItem> COAL_CHESTPLATE =
            registerArmor("coal_chestplate", COAL_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE, 12);

    public static final DeferredItem<ArmorItem> COAL_LEGGINGS =
            registerArmor("coal_leggings", COAL_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS, 12);

    public static final DeferredItem<ArmorItem> COAL_BOOTS =
            registerArmor("coal_boots", COAL_ARMOR_MATERIAL, ArmorItem.Type.BOOTS, 12);


    public static final DeferredItem<ArmorItem> QUARTZ_HELMET =
            registerArmor("quartz_helmet", QUARTZ_ARMOR_MATERIAL, ArmorItem.Type.HELMET, 30);

    public static final DeferredItem<ArmorItem> QUARTZ_CHESTPLATE =
            registerArmor("quartz_chestplate", QUARTZ_ARMOR_MATERIAL, ArmorItem.Type.CHESTPLATE, 30);

    public static final DeferredItem<ArmorItem> QUARTZ_LEGGINGS =
            registerArmor("quartz_leggings", QUARTZ_ARMOR_MATERIAL, ArmorItem.Type.LEGGINGS, 30);

    public static final DeferredItem<ArmorItem> QUARTZ_BOOTS =
            registerArmor("quartz_boots", QUARTZ_ARMOR_MATERIAL, ArmorItem.Type.BOOTS, 30);

    /**
     * The int 3 is widened to the float damage bonus. Obsidian tools go through toolProperties, so
     * each one is fire resistant.
     */
    public static final DeferredItem<SwordItem> OBSIDIAN_SWORD = ITEMS.register("obsidian_sword",
            () -> new SwordItem(ObsidianTier.INSTANCE,
                    toolProperties(SwordItem.createAttributes(ObsidianTier.INSTANCE, 3, -2.4f))));

    public static final DeferredItem<PickaxeItem> OBSIDIAN_PICKAXE = ITEMS.register("obsidian_pickaxe",
            () -> new PickaxeItem(ObsidianTier.INSTANCE,
                    toolProperties(PickaxeItem.createAttributes(ObsidianTier.INSTANCE, 1.0f, -2.8f))));

    public static final DeferredItem<AxeItem> OBSIDIAN_AXE = ITEMS.register("obsidian_axe",
            () -> new AxeItem(ObsidianTier.INSTANCE,
                    toolProperties(AxeItem.createAttributes(ObsidianTier.INSTANCE, 5.0f, -3.0f))));

    public static final DeferredItem<ShovelItem> OBSIDIAN_SHOVEL = ITEMS.register("obsidian_shovel",
            () -> new ShovelItem(ObsidianTier.INSTANCE,
                    toolProperties(ShovelItem.createAttributes(ObsidianTier.INSTANCE, 1.5f, -3.0f))));

    public static final DeferredItem<HoeItem> OBSIDIAN_HOE = ITEMS.register("obsidian_hoe",
            () -> new HoeItem(ObsidianTier.INSTANCE,
                    toolProperties(HoeItem.createAttributes(ObsidianTier.INSTANCE, -3.5f, 0.0f))));

    /**
     * A vanilla BowItem with durability 768 and fire resistance; OBSIDIAN_ARROW below is a
     * separate item with its own entity type, OBSIDIAN_ARROW_ENTITY.
     */
    public static final DeferredItem<BowItem> OBSIDIAN_BOW = ITEMS.register("obsidian_bow",
            () -> new BowItem(new Item.Properties().durability(768).fireResistant()));

    public static final DeferredItem<ObsidianArrowItem> OBSIDIAN_ARROW = ITEMS.register("obsidian_arrow",
            () -> new ObsidianArrowItem(new Item.Properties().fireResistant()));

    /**
     * Chainmail tools build plain Item.Properties instead of calling toolProperties, so they are
     * not fire resistant. addToCombatTab places each one right after its iron counterpart.
     */
    public static final DeferredItem<SwordItem> CHAINMAIL_SWORD = ITEMS.register("chainmail_sword",
            () -> new SwordItem(ChainmailTier.INSTANCE,
                    new Item.Properties().attributes(SwordItem.createAttributes(ChainmailTier.INSTANCE, 2.0f, -2.4f))));

    public static final DeferredItem<PickaxeItem> CHAINMAIL_PICKAXE = ITEMS.register("chainmail_pickaxe",
            () -> new PickaxeItem(ChainmailTier.INSTANCE,
                    new Item.Properties().attributes(PickaxeItem.createAttributes(ChainmailTier.INSTANCE, 0.5f, -2.8f))));

    public static final DeferredItem<AxeItem> CHAINMAIL_AXE = ITEMS.register("chainmail_axe",
            () -> new AxeItem(ChainmailTier.INSTANCE,
                    new Item.Properties().attributes(AxeItem.createAttributes(ChainmailTier.INSTANCE, 3.0f, -3.1f))));

    public static final DeferredItem<ShovelItem> CHAINMAIL_SHOVEL = ITEMS.register("chainmail_shovel",
            () -> new ShovelItem(ChainmailTier.INSTANCE,
                    new Item.Properties().attributes(ShovelItem.createAttributes(ChainmailTier.INSTANCE, 1.0f, -3.0f))));

    public static final DeferredItem<HoeItem> CHAINMAIL_HOE = ITEMS.register("chainmail_hoe",
            () -> new HoeItem(ChainmailTier.INSTANCE,
                    new Item.Properties().attributes(HoeItem.createAttributes(ChainmailTier.INSTANCE, -2.5f, -0.5f))));

    /**
     * Key is the registry path (for example "copper_sword") and value is its holder. LinkedHashMap
     * keeps insertion order, so the creative tabs list tools in registration order. This field
     * must stay above the static block that fills it, because static initialisers run top to
     * bottom.
     */
    public static final Map<String, DeferredItem<? extends Item>> ORE_TOOLS = new LinkedHashMap<>();

    static {
        // Six materials times five tools puts thirty entries into ORE_TOOLS, in the order copper,
        // emerald, lapis, redstone, coal, quartz, each as sword, pickaxe, axe, shovel, hoe.
        registerToolSet("copper", OreToolTier.COPPER);
        registerToolSet("emerald", OreToolTier.EMERALD);
        registerToolSet("lapis", OreToolTier.LAPIS);
        registerToolSet("redstone", OreToolTier.REDSTONE);
        registerToolSet("coal", OreToolTier.COAL);
        registerToolSet("quartz", OreToolTier.QUARTZ);
    }

    /**
     * Only the netherite and obsidian shields are fire resistant; the others get plain properties
     * with their durability.
     */
    public static final DeferredItem<ShieldItem> COPPER_SHIELD = registerShield("copper_shield", 420, false);
    public static final DeferredItem<ShieldItem> GOLD_SHIELD = registerShield("gold_shield", 280, false);
    public static final DeferredItem<ShieldItem> DIAMOND_SHIELD = registerShield("diamond_shield", 1560, false);
    public static final DeferredItem<ShieldItem> EMERALD_SHIELD = registerShield("emerald_shield", 1280, false);
    public static final DeferredItem<ShieldItem> LAPIS_SHIELD = registerShield("lapis_shield", 760, false);
    public static final DeferredItem<ShieldItem> REDSTONE_SHIELD = registerShield("redstone_shield", 680, false);
    public static final DeferredItem<ShieldItem> COAL_SHIELD = registerShield("coal_shield", 520, false);
    public static final DeferredItem<ShieldItem> QUARTZ_SHIELD = registerShield("quartz_shield", 900, false);
    public static final DeferredItem<ShieldItem> NETHERITE_SHIELD = registerShield("netherite_shield", 2600, true);
    public static final DeferredItem<ShieldItem> OBSIDIAN_SHIELD = registerShield("obsidian_shield", 3400, true);

    /**
     * Shared by the obsidian, abyssite, noctarch and Bone Sovereign tools: the given attribute
     * modifiers plus fire resistance.
     */
    private static Item.Properties toolProperties(ItemAttributeModifiers attributes) {
        return new Item.Properties().attributes(attributes).fireResistant();
    }

    /**
     * The registry name is passed to OreShieldItem as well as to register. The ternary keeps one
     * properties chain, with fireResistant() added only when asked.
     */
    private static DeferredItem<ShieldItem> registerShield(String name, int durability, boolean fireResistant) {
        return ITEMS.register(name, () -> new OreShieldItem(
                name,
                fireResistant
                        ? new Item.Properties().durability(durability).fireResistant()
                        : new Item.Properties().durability(durability)));
    }

    /**
     * Each lambda captures tier, so the item is built later with the right tier. For material
     * "emerald" it registers obsidiansurvival:emerald_sword through emerald_hoe and stores each
     * holder under the same path. The numbers match across materials: sword +3/-2.4, pickaxe
     * +1/-2.8, axe +5/-3.0, shovel +1.5/-3.0, hoe -2.0/-0.5.
     */
    private static void registerToolSet(String material, Tier tier) {
        ORE_TOOLS.put(material + "_sword", ITEMS.register(material + "_sword",
                () -> new SwordItem(tier, new Item.Properties().attributes(SwordItem.createAttributes(tier, 3, -2.4f)))));
        ORE_TOOLS.put(material + "_pickaxe", ITEMS.register(material + "_pickaxe",
                () -> new PickaxeItem(tier, new Item.Properties().attributes(PickaxeItem.createAttributes(tier, 1.0f, -2.8f)))));
        ORE_TOOLS.put(material + "_axe", ITEMS.register(material + "_axe",
                () -> new AxeItem(tier, new Item.Properties().attributes(AxeItem.createAttributes(tier, 5.0f, -3.0f)))));
        ORE_TOOLS.put(material + "_shovel", ITEMS.register(material + "_shovel",
                () -> new ShovelItem(tier, new Item.Properties().attributes(ShovelItem.createAttributes(tier, 1.5f, -3.0f)))));
        ORE_TOOLS.put(material + "_hoe", ITEMS.register(material + "_hoe",
                () -> new HoeItem(tier, new Item.Properties().attributes(HoeItem.createAttributes(tier, -2.0f, -0.5f)))));
    }

    /**
     * Fixed to the obsidian material and ObsidianArmorItem, so the four obsidian pieces differ
     * only by armor type.
     */
    private static DeferredItem<ArmorItem> registerArmor(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new ObsidianArmorItem(
                OBSIDIAN_ARMOR_MATERIAL,
                type,
                new Item.Properties().durability(type.getDurability(50)).fireResistant()));
    }
    /**
     * Used for the six ore sets, which share plain ArmorItem behaviour; only material, slot and
     * base durability vary.
     */
    private static DeferredItem<ArmorItem> registerArmor(
            String name,
            DeferredHolder<ArmorMaterial, ArmorMaterial> material,
            ArmorItem.Type type,
            int baseDurability) {
        return ITEMS.register(name, () -> new ArmorItem(
                material,
                type,
                new Item.Properties().durability(type.getDurability(baseDurability))));
    }
    /**
     * BoneSovereignArmorItem receives no material holder, only the slot and properties with base
     * durability 55, the same base as abyssite.
     */
    private static DeferredItem<ArmorItem> registerBoneArmor(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new BoneSovereignArmorItem(
                type,
                new Item.Properties().durability(type.getDurability(55)).fireResistant()));
    }
    /**
     * Registers a material for the ore armor sets with the iron equip sound and zero knockback
     * resistance. Body defence is always the chestplate value plus 3, and the texture layer reuses
     * the material name, so "lapis" maps to obsidiansurvival:lapis.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> registerArmorMaterial(
            String name,
            int bootsDefense,
            int leggingsDefense,
            int chestplateDefense,
            int helmetDefense,
            int enchantmentValue,
            Supplier<Ingredient> repairIngredient,
            float toughness) {

        return ARMOR_MATERIALS.register(name, () -> new ArmorMaterial(
                Map.of(
                        ArmorItem.Type.BOOTS, bootsDefense,
                        ArmorItem.Type.LEGGINGS, leggingsDefense,
                        ArmorItem.Type.CHESTPLATE, chestplateDefense,
                        ArmorItem.Type.HELMET, helmetDefense,
                        ArmorItem.Type.BODY, chestplateDefense + 3),
                enchantmentValue,
                SoundEvents.ARMOR_EQUIP_IRON,
                repairIngredient,
                List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, name))),
                toughness,
                0.0f));
    }

    /**
     * A 0.5 by 0.5 box, a client tracking range of 4 chunks and position updates every 20 ticks.
     * build() takes the full "obsidiansurvival:obsidian_arrow" string as the type id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ObsidianArrowEntity>>
            OBSIDIAN_ARROW_ENTITY = ENTITY_TYPES.register("obsidian_arrow",
            () -> EntityType.Builder
                    .<ObsidianArrowEntity>of(ObsidianArrowEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .eyeHeight(0.13f)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "obsidian_arrow").toString()));

    /**
     * Sized 1.4 by 2.7 in the MISC category. Living entity types need an attribute entry, which
     * registerEntityAttributes supplies from IronGolem.createAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MaterialGolem>>
            MATERIAL_GOLEM_ENTITY = ENTITY_TYPES.register("material_golem",
            () -> EntityType.Builder
                    .<MaterialGolem>of(MaterialGolem::new, MobCategory.MISC)
                    .sized(1.4f, 2.7f)
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "material_golem").toString()));

    /**
     * Villager-sized box in the CREATURE category. registerVillageForGuards skips entities of this
     * class, so they never create guard posts.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EndVillager>>
            END_VILLAGER_ENTITY = ENTITY_TYPES.register("end_villager",
            () -> EntityType.Builder
                    .<EndVillager>of(EndVillager::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "end_villager").toString()));

    /**
     * Larger than a villager at 0.86 by 2.45 with eye height 2.12, yet it gets the plain villager
     * attributes in registerEntityAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AbyssVillager>>
            ABYSS_VILLAGER_ENTITY = ENTITY_TYPES.register("abyss_villager",
            () -> EntityType.Builder
                    .<AbyssVillager>of(AbyssVillager::new, MobCategory.CREATURE)
                    .sized(0.86f, 2.45f)
                    .eyeHeight(2.12f)
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "abyss_villager").toString()));

    /**
     * Nocteran is a fire-immune monster 3.15 tall; its attributes come from its own
     * createAttributes, registered in registerEntityAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Nocteran>>
            NOCTERAN_ENTITY = ENTITY_TYPES.register("nocteran",
            () -> EntityType.Builder
                    .<Nocteran>of(Nocteran::new, MobCategory.MONSTER)
                    .sized(0.82f, 3.15f)
                    .eyeHeight(2.85f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "nocteran").toString()));

    /**
     * The two int arguments are the egg's base and spot colours. NOCTERAN_ENTITY.get() is called
     * inside the supplier, when items are built.
     */
    public static final DeferredItem<SpawnEggItem> NOCTERAN_SPAWN_EGG = ITEMS.register(
            "nocteran_spawn_egg",
            () -> new SpawnEggItem(
                    NOCTERAN_ENTITY.get(),
                    0x120D18,
                    0x7E3A9E,
                    new Item.Properties().rarity(Rarity.RARE)));

    /**
     * The largest entity here at 1.35 by 4.6, with a tracking range of 12 chunks; fire immune,
     * with attributes from Noctarch.createAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Noctarch>>
            NOCTARCH_ENTITY = ENTITY_TYPES.register("noctarch",
            () -> EntityType.Builder
                    .<Noctarch>of(Noctarch::new, MobCategory.MONSTER)
                    .sized(1.35f, 4.6f)
                    .eyeHeight(4.0f)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "noctarch").toString()));

    /**
     * Spawned only by summonBoneSovereign in this class. Its attributes start from the Wither's
     * and are raised in registerEntityAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneSovereign>>
            BONE_SOVEREIGN_ENTITY = ENTITY_TYPES.register("bone_sovereign",
            () -> EntityType.Builder
                    .<BoneSovereign>of(BoneSovereign::new, MobCategory.MONSTER)
                    .sized(0.9f, 3.5f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath(MODID, "bone_sovereign").toString()));

    /**
     * Custom tab placed after the vanilla Combat tab, with the obsidian chestplate as its icon.
     * displayItems runs each time the tab contents are rebuilt, listing the hand-picked items
     * first, then the 24 ore armor pieces, then all ORE_TOOLS.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> OBSIDIAN_TAB =
            CREATIVE_MODE_TABS.register("obsidian_gear",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup." + MODID + ".obsidian_gear"))
                            .withTabsBefore(CreativeModeTabs.COMBAT)
                            .icon(() -> OBSIDIAN_CHESTPLATE.get().getDefaultInstance())
                            .displayItems((parameters, output) -> {
                                output.accept(OBSIDIAN_HELMET.get());
                                output.accept(OBSIDIAN_CHESTPLATE.get());
                                output.accept(OBSIDIAN_LEGGINGS.get());
                                output.accept(OBSIDIAN_BOOTS.get());
                                output.accept(OBSIDIAN_SWORD.get());
                                output.accept(OBSIDIAN_PICKAXE.get());
                                output.accept(OBSIDIAN_AXE.get());
                                output.accept(OBSIDIAN_SHOVEL.get());
                                output.accept(OBSIDIAN_HOE.get());
                                output.accept(OBSIDIAN_BOW.get());
                                output.accept(OBSIDIAN_ARROW.get());
                                output.accept(CHAINMAIL_SWORD.get());
                                output.accept(CHAINMAIL_PICKAXE.get());
                                output.accept(CHAINMAIL_AXE.get());
                                output.accept(CHAINMAIL_SHOVEL.get());
                                output.accept(CHAINMAIL_HOE.get());
                                output.accept(SIMPLE_ALMANAC.get());
                                output.accept(GRAND_ARCANE_ALMANAC.get());
                                output.accept(DRAGON_HEART.get());
                                output.accept(PRESERVATION_CORE.get());
                                output.accept(DRAGON_SOUL.get());
                                output.accept(ABYSSITE_ORE_ITEM.get());
                                output.accept(RAW_ABYSSITE.get());
                                output.accept(ABYSSITE_INGOT.get());
                                output.accept(ABYSSITE_UPGRADE_SMITHING_TEMPLATE.get());
                                output.accept(NOCTARCH_PLATE.get());
                                output.accept(ABYSS_RETURN_EYE.get());
                                output.accept(NOCTERAN_SPAWN_EGG.get());
                                output.accept(ABYSSITE_HELMET.get());
                                output.accept(ABYSSITE_CHESTPLATE.get());
                                output.accept(ABYSSITE_LEGGINGS.get());
                                output.accept(ABYSSITE_BOOTS.get());
                                output.accept(ABYSSITE_SWORD.get());
                                output.accept(ABYSSITE_PICKAXE.get());
                                output.accept(ABYSSITE_AXE.get());
                                output.accept(ABYSSITE_SHOVEL.get());
                                output.accept(ABYSSITE_HOE.get());
                                output.accept(NOCTARCH_HELMET.get());
                                output.accept(NOCTARCH_CHESTPLATE.get());
                                output.accept(NOCTARCH_LEGGINGS.get());
                                output.accept(NOCTARCH_BOOTS.get());
                                output.accept(NOCTARCH_SWORD.get());
                                output.accept(NOCTARCH_PICKAXE.get());
                                output.accept(NOCTARCH_AXE.get());
                                output.accept(NOCTARCH_SHOVEL.get());
                                output.accept(NOCTARCH_HOE.get());
                                output.accept(DRAGON_FORGE_ITEM.get());
                                output.accept(DRAGON_FURNACE_ITEM.get());
                                output.accept(PRESERVATION_TOTEM.get());
                                output.accept(ALMANAC_ENCHANTING_TABLE_ITEM.get());
                                output.accept(ENDER_PEARL_BLOCK_ITEM.get());
                                output.accept(COPPER_SHIELD.get());
                                output.accept(GOLD_SHIELD.get());
                                output.accept(DIAMOND_SHIELD.get());
                                output.accept(EMERALD_SHIELD.get());
                                output.accept(LAPIS_SHIELD.get());
                                output.accept(REDSTONE_SHIELD.get());
                                output.accept(COAL_SHIELD.get());
                                output.accept(QUARTZ_SHIELD.get());
                                output.accept(NETHERITE_SHIELD.get());
                                output.accept(OBSIDIAN_SHIELD.get());
                                output.accept(BONE_CORE_SHARD.get());
                                output.accept(BONE_SOVEREIGN_HELMET.get());
                                output.accept(BONE_SOVEREIGN_CHESTPLATE.get());
                                output.accept(BONE_SOVEREIGN_LEGGINGS.get());
                                output.accept(BONE_SOVEREIGN_BOOTS.get());
                                output.accept(BONE_SOVEREIGN_SWORD.get());
                                output.accept(BONE_SOVEREIGN_PICKAXE.get());
                                output.accept(BONE_SOVEREIGN_AXE.get());
                                output.accept(BONE_SOVEREIGN_SHOVEL.get());
                                output.accept(BONE_SOVEREIGN_HOE.get());

                                // The 24 ore armor holders, listed as six materials times helmet,
                                // chestplate, leggings, boots.
                                List.of(
                                        COPPER_HELMET, COPPER_CHESTPLATE, COPPER_LEGGINGS, COPPER_BOOTS,
                                        EMERALD_HELMET, EMERALD_CHESTPLATE, EMERALD_LEGGINGS, EMERALD_BOOTS,
                                        LAPIS_HELMET, LAPIS_CHESTPLATE, LAPIS_LEGGINGS, LAPIS_BOOTS,
                                        REDSTONE_HELMET, REDSTONE_CHESTPLATE, REDSTONE_LEGGINGS, REDSTONE_BOOTS,
                                        COAL_HELMET, COAL_CHESTPLATE, COAL_LEGGINGS, COAL_BOOTS,
                                        QUARTZ_HELMET, QUARTZ_CHESTPLATE, QUARTZ_LEGGINGS, QUARTZ_BOOTS
                                ).forEach(armor -> output.accept(armor.get()));
                                // values() follows LinkedHashMap insertion order, so these thirty
                                // tools appear grouped by material as registerToolSet added them.
                                ORE_TOOLS.values().forEach(tool -> output.accept(tool.get()));
                            })
                            .build());

    public VanillaPlusPlusMod(IEventBus modEventBus, ModContainer modContainer) {
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        MENUS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ARMOR_MATERIALS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ATTACHMENT_TYPES.register(modEventBus);
        modEventBus.addListener(this::addToCombatTab);
        modEventBus.addListener(this::registerEntityAttributes);
        modEventBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.register(this);
    }

    /**
     * Both sides register these payloads under the registrar version "3"; peers on a different
     * version string are not treated as compatible for them.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("3");
        registrar.playToServer(
                OpenSecretShopPayload.TYPE,
                OpenSecretShopPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The request is honoured only while the sender already has a vanilla
                    // MerchantMenu open, that is, while trading with a villager.
                    if (!(context.player() instanceof ServerPlayer player)
                            || !(player.containerMenu instanceof MerchantMenu)) {
                        return;
                    }

                    // Searches a box inflated by 8 around the player for a living villager whose
                    // trading player is this player and that is within 8 blocks (64 squared), then
                    // keeps the nearest. If none qualifies, the request is dropped.
                    Villager villager = player.serverLevel()
                            .getEntitiesOfClass(
                                    Villager.class,
                                    player.getBoundingBox().inflate(8.0),
                                    candidate -> candidate.isAlive() && candidate.getTradingPlayer() == player
                                            && player.distanceToSqr(candidate) <= 64.0D)
                            .stream()
                            .min(Comparator.comparingDouble(player::distanceToSqr))
                            .orElse(null);
                    if (villager == null) {
                        return;
                    }

                    // Derived on the server from the villager's profession, never taken from the
                    // payload; professions not listed in secretShopType map to 0.
                    int shopType = secretShopType(villager.getVillagerData().getProfession());
                    int villagerId = villager.getId();

                    // openMenu builds the server-side SecretShopMenu from the factory and sends
                    // the buffer to the client, which rebuilds the menu from it. shopType is
                    // written before villagerId, and reordering the writes changes what the
                    // client-side constructor reads.
                    if (player.openMenu(
                            new SimpleMenuProvider(
                                    (containerId, inventory, menuPlayer) -> new SecretShopMenu(
                                            containerId, inventory, shopType, villagerId),
                                    Component.translatable("container.obsidiansurvival.secret_shop")),
                            buffer -> {
                                buffer.writeVarInt(shopType);
                                buffer.writeVarInt(villagerId);
                            }).isPresent()) {
                        // Runs only when openMenu returned a present container id: keeps the
                        // villager bound to this player, stops its pathing and turns it to face
                        // the player.
                        villager.setTradingPlayer(player);
                        villager.getNavigation().stop();
                        villager.getLookControl().setLookAt(player, 30.0f, 30.0f);
                    }
                });
        // The one server-to-client message here. enqueueWork moves EnderStelaClient.open onto the
        // client's main thread, where screens can be opened.
        registrar.playToClient(
                OpenEnderStelaPayload.TYPE,
                OpenEnderStelaPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> EnderStelaClient.open(payload)));
        registrar.playToServer(
                SetEnderStelaNamePayload.TYPE,
                SetEnderStelaNamePayload.STREAM_CODEC,
                (payload, context) -> {
                    // A missing or non-server player ends the request before any work is queued.
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // Each check runs inside enqueueWork, on the server thread, before the level
                    // or registry is touched. The dimension string must parse, the level must
                    // exist, the position must hold the stela block with its block entity, and the
                    // player must stand in that dimension within 8 blocks of the block's centre.
                    context.enqueueWork(() -> {
                        var dimension = ResourceLocation.tryParse(payload.dimension());
                        if (dimension == null) {
                            return;
                        }
                        var dimensionKey = ResourceKey.create(Registries.DIMENSION, dimension);
                        ServerLevel level =
                                player.server.getLevel(dimensionKey);
                        BlockPos position = BlockPos.of(payload.pos());
                        if (level == null
                                || !level.getBlockState(position).is(ENDER_PEARL_BLOCK.get())
                                || !(level.getBlockEntity(position)
                                instanceof EnderPearlBlockEntity stela)) {
                            return;
                        }
                        if (!player.level().dimension().equals(dimensionKey)
                                || player.distanceToSqr(position.getX() + 0.5D,
                                position.getY() + 0.5D,
                                position.getZ() + 0.5D) > 64.0D) {
                            return;
                        }
                        // Whitespace is trimmed first, then control characters and the section
                        // sign are removed, then the result is cut to 24 characters. For example,
                        // "  §cHome\n " becomes "§cHome" and then "cHome". A name that ends up
                        // blank is rejected without changing anything.
                        String name = payload.name().strip().replaceAll("[\\p{Cntrl}§]", "");
                        if (name.length() > 24) {
                            name = name.substring(0, 24);
                        }
                        if (name.isBlank()) {
                            return;
                        }
                        // The name is stored both on the block entity and in the server-wide
                        // EnderStelaRegistry under this dimension and position; the teleport
                        // handler below looks targets up in that registry.
                        stela.setWaypointName(name);
                        EnderStelaRegistry.get(player.server).register(name, dimensionKey, position);
                        level.sendParticles(
                                ParticleTypes.PORTAL,
                                position.getX() + 0.5D,
                                position.getY() + 0.75D,
                                position.getZ() + 0.5D,
                                28,
                                0.35D,
                                0.45D,
                                0.35D,
                                0.1D);
                        level.playSound(null, position, SoundEvents.END_PORTAL_FRAME_FILL,
                                SoundSource.BLOCKS, 0.8F, 1.2F);
                        player.displayClientMessage(
                                Component.translatable("message.obsidiansurvival.ender_stela.named", name),
                                true);
                    });
                });
        // Teleports the sender from the stela they stand beside to a registered stela; every check
        // runs on the server thread before anything moves.
        registrar.playToServer(
                TeleportEnderStelaPayload.TYPE,
                TeleportEnderStelaPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    context.enqueueWork(() -> {
                        var sourceIdentifier = ResourceLocation.tryParse(
                                payload.sourceDimension());
                        var targetIdentifier = ResourceLocation.tryParse(
                                payload.targetDimension());
                        if (sourceIdentifier == null || targetIdentifier == null) {
                            return;
                        }
                        var sourceDimension = ResourceKey.create(
                                Registries.DIMENSION, sourceIdentifier);
                        var targetDimension = ResourceKey.create(
                                Registries.DIMENSION, targetIdentifier);
                        ServerLevel sourceLevel = player.server.getLevel(sourceDimension);
                        ServerLevel targetLevel = player.server.getLevel(targetDimension);
                        BlockPos sourcePosition = BlockPos.of(payload.sourcePos());
                        BlockPos targetPosition = BlockPos.of(payload.targetPos());
                        // The player must already be in the source dimension, within 8 blocks of
                        // the source block's centre, and that block must be the stela; both
                        // dimension ids must also resolve to loaded levels.
                        if (sourceLevel == null
                                || targetLevel == null
                                || !player.level().dimension().equals(sourceDimension)
                                || player.distanceToSqr(sourcePosition.getX() + 0.5D,
                                sourcePosition.getY() + 0.5D,
                                sourcePosition.getZ() + 0.5D) > 64.0D
                                || !sourceLevel.getBlockState(sourcePosition).is(ENDER_PEARL_BLOCK.get())) {
                            return;
                        }
                        EnderStelaRegistry registry = EnderStelaRegistry.get(player.server);
                        // Only positions present in the registry can be targets, so a client
                        // cannot jump to an arbitrary coordinate.
                        if (registry.get(targetDimension, targetPosition) == null) {
                            return;
                        }
                        // getChunkAt on a ServerLevel loads the chunk if needed, so the block
                        // check below reads the real state instead of an unloaded chunk.
                        targetLevel.getChunkAt(targetPosition);
                        // A registered target whose block is gone is dropped from the registry,
                        // and the player is told, so the stale entry is not offered again.
                        if (!targetLevel.getBlockState(targetPosition).is(ENDER_PEARL_BLOCK.get())) {
                            registry.remove(targetDimension, targetPosition);
                            player.displayClientMessage(
                                    Component.translatable("message.obsidiansurvival.ender_stela.missing"), true);
                            return;
                        }
                        // The two blocks above the stela must have empty collision shapes to fit a
                        // standing player; otherwise the jump is refused with an "obstructed"
                        // message.
                        BlockPos lower = targetPosition.above();
                        BlockPos upper = lower.above();
                        if (!targetLevel.getBlockState(lower).getCollisionShape(targetLevel, lower).isEmpty()
                                || !targetLevel.getBlockState(upper).getCollisionShape(targetLevel, upper).isEmpty()) {
                            player.displayClientMessage(
                                    Component.translatable("message.obsidiansurvival.ender_stela.obstructed"), true);
                            return;
                        }

                        // Departure particles and sound are played in the source level before
                        // teleportTo, while the player is still there.
                        sourceLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0D,
                                player.getZ(), 48, 0.35D, 0.75D, 0.35D, 0.15D);
                        sourceLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                        // The player lands centred on the stela, 1.05 above its base, keeping
                        // their facing. resetFallDistance stops fall distance built up before the
                        // jump from hurting them on arrival.
                        player.teleportTo(targetLevel, targetPosition.getX() + 0.5D, targetPosition.getY() + 1.05D,
                                targetPosition.getZ() + 0.5D, player.getYRot(), player.getXRot());
                        player.resetFallDistance();
                        targetLevel.sendParticles(ParticleTypes.PORTAL, targetPosition.getX() + 0.5D,
                                targetPosition.getY() + 1.5D, targetPosition.getZ() + 0.5D, 48, 0.35D, 0.75D, 0.35D,
                                0.15D);
                        targetLevel.playSound(null, targetPosition, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                                1.0F, 1.05F);
                    });
                });
    }

    /**
     * Maps a profession to the shop code written into the secret-shop menu buffer: librarian 1,
     * armorer or leatherworker 2, weaponsmith 3, toolsmith or mason 4, cleric 5, farmer, butcher
     * or fisherman 6, fletcher 7, and any other profession 0. A mason therefore gets 4.
     */
    private static int secretShopType(VillagerProfession profession) {
        if (profession == VillagerProfession.LIBRARIAN) {
            return 1;
        }
        if (profession == VillagerProfession.ARMORER || profession == VillagerProfession.LEATHERWORKER) {
            return 2;
        }
        if (profession == VillagerProfession.WEAPONSMITH) {
            return 3;
        }
        if (profession == VillagerProfession.TOOLSMITH || profession == VillagerProfession.MASON) {
            return 4;
        }
        if (profession == VillagerProfession.CLERIC) {
            return 5;
        }
        if (profession == VillagerProfession.FARMER
                || profession == VillagerProfession.BUTCHER
                || profession == VillagerProfession.FISHERMAN) {
            return 6;
        }
        if (profession == VillagerProfession.FLETCHER) {
            return 7;
        }
        return 0;
    }

    /**
     * Shears on a living mob drop its head once. The handler runs on both sides, so the
     * cancellation and result are set before the client check.
     */
    @SubscribeEvent
    public void shearMobHead(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof LivingEntity target)
                || !event.getItemStack().is(Items.SHEARS)) {
            return;
        }
        // Pattern cases match subclasses too, so any Zombie subtype yields a zombie head. Any
        // other mob falls to null, and the vanilla interaction goes ahead unchanged.
        Item headItem = switch (target) {
            case WitherSkeleton ignored -> Items.WITHER_SKELETON_SKULL;
            case Skeleton ignored -> Items.SKELETON_SKULL;
            case Zombie ignored -> Items.ZOMBIE_HEAD;
            case Creeper ignored -> Items.CREEPER_HEAD;
            default -> null;
        };
        if (headItem == null) {
            return;
        }

        // Cancelling stops the vanilla entity interaction. sidedSuccess reports success on the
        // client and consume on the server, and this still happens for a mob that is already
        // headless.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(target.level().isClientSide()));
        // Only the server changes state, and a mob already marked HEADLESS gives nothing more.
        if (target.level().isClientSide() || target.getData(HEADLESS)) {
            return;
        }

        // The flag is set and then synced before the head spawns, so clients learn the mob is
        // headless. The shears lose 1 durability in the hand that used them, and the pitch is 0.8
        // to 1.0.
        target.setData(HEADLESS, true);
        target.syncData(HEADLESS);
        target.spawnAtLocation(headItem);
        event.getItemStack().hurtAndBreak(1, event.getEntity(),
                LivingEntity.getSlotForHand(event.getHand()));
        target.playSound(SoundEvents.SHEEP_SHEAR, 1.0f, 0.8f + target.getRandom().nextFloat() * 0.2f);
    }

    /**
     * Adds mod items to two vanilla tabs. Combat gets armor, swords, the bow, arrows and shields;
     * Tools and Utilities gets the other tools. ORE_TOOLS entries are split by the "_sword" suffix
     * so each ore tool lands in exactly one of the two tabs.
     */
    private void addToCombatTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(OBSIDIAN_HELMET);
            event.accept(OBSIDIAN_CHESTPLATE);
            event.accept(OBSIDIAN_LEGGINGS);
            event.accept(OBSIDIAN_BOOTS);
            event.accept(OBSIDIAN_SWORD);
            event.accept(BONE_SOVEREIGN_SWORD);
            event.accept(ABYSSITE_SWORD);
            event.accept(ABYSSITE_HELMET);
            event.accept(ABYSSITE_CHESTPLATE);
            event.accept(ABYSSITE_LEGGINGS);
            event.accept(ABYSSITE_BOOTS);
            event.accept(NOCTARCH_SWORD);
            event.accept(NOCTARCH_HELMET);
            event.accept(NOCTARCH_CHESTPLATE);
            event.accept(NOCTARCH_LEGGINGS);
            event.accept(NOCTARCH_BOOTS);
            event.accept(BONE_SOVEREIGN_HELMET);
            event.accept(BONE_SOVEREIGN_CHESTPLATE);
            event.accept(BONE_SOVEREIGN_LEGGINGS);
            event.accept(BONE_SOVEREIGN_BOOTS);
            event.accept(OBSIDIAN_BOW);
            event.accept(OBSIDIAN_ARROW);
            event.accept(COPPER_SHIELD);
            event.accept(GOLD_SHIELD);
            event.accept(DIAMOND_SHIELD);
            event.accept(EMERALD_SHIELD);
            event.accept(LAPIS_SHIELD);
            event.accept(REDSTONE_SHIELD);
            event.accept(COAL_SHIELD);
            event.accept(QUARTZ_SHIELD);
            event.accept(NETHERITE_SHIELD);
            event.accept(OBSIDIAN_SHIELD);
            List.of(
                    COPPER_HELMET, COPPER_CHESTPLATE, COPPER_LEGGINGS, COPPER_BOOTS,
                    EMERALD_HELMET, EMERALD_CHESTPLATE, EMERALD_LEGGINGS, EMERALD_BOOTS,
                    LAPIS_HELMET, LAPIS_CHESTPLATE, LAPIS_LEGGINGS, LAPIS_BOOTS,
                    REDSTONE_HELMET, REDSTONE_CHESTPLATE, REDSTONE_LEGGINGS, REDSTONE_BOOTS,
                    COAL_HELMET, COAL_CHESTPLATE, COAL_LEGGINGS, COAL_BOOTS,
                    QUARTZ_HELMET, QUARTZ_CHESTPLATE, QUARTZ_LEGGINGS, QUARTZ_BOOTS
            ).forEach(event::accept);
            ORE_TOOLS.forEach((id, item) -> {
                if (id.endsWith("_sword")) {
                    event.accept(item.get());
                }
            });
            // insertAfter places the chainmail sword right after the iron sword instead of at the
            // end, visible both in the tab and in search.
            event.insertAfter(Items.IRON_SWORD.getDefaultInstance(),
                    CHAINMAIL_SWORD.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(OBSIDIAN_PICKAXE);
            event.accept(OBSIDIAN_AXE);
            event.accept(OBSIDIAN_SHOVEL);
            event.accept(OBSIDIAN_HOE);
            event.accept(BONE_SOVEREIGN_PICKAXE);
            event.accept(BONE_SOVEREIGN_AXE);
            event.accept(BONE_SOVEREIGN_SHOVEL);
            event.accept(BONE_SOVEREIGN_HOE);
            event.accept(ABYSSITE_PICKAXE);
            event.accept(ABYSSITE_AXE);
            event.accept(ABYSSITE_SHOVEL);
            event.accept(ABYSSITE_HOE);
            event.accept(NOCTARCH_PICKAXE);
            event.accept(NOCTARCH_AXE);
            event.accept(NOCTARCH_SHOVEL);
            event.accept(NOCTARCH_HOE);
            // Each chainmail tool is inserted directly after its iron counterpart, in the same way
            // as the sword in the Combat branch.
            event.insertAfter(Items.IRON_PICKAXE.getDefaultInstance(),
                    CHAINMAIL_PICKAXE.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            event.insertAfter(Items.IRON_AXE.getDefaultInstance(),
                    CHAINMAIL_AXE.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            event.insertAfter(Items.IRON_SHOVEL.getDefaultInstance(),
                    CHAINMAIL_SHOVEL.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            event.insertAfter(Items.IRON_HOE.getDefaultInstance(),
                    CHAINMAIL_HOE.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            ORE_TOOLS.forEach((id, item) -> {
                if (!id.endsWith("_sword")) {
                    event.accept(item.get());
                }
            });
        }
    }

    /**
     * Every living entity type registered above gets an attribute set here. The golem and both
     * villager types reuse vanilla builders, while the two custom monsters use their own.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(MATERIAL_GOLEM_ENTITY.get(), IronGolem.createAttributes().build());
        event.put(END_VILLAGER_ENTITY.get(), Villager.createAttributes().build());
        event.put(ABYSS_VILLAGER_ENTITY.get(), Villager.createAttributes().build());
        event.put(NOCTERAN_ENTITY.get(), Nocteran.createAttributes().build());
        event.put(NOCTARCH_ENTITY.get(), Noctarch.createAttributes().build());
        // Starts from the Wither's attribute builder and then sets max health 600, attack damage
        // 20 and armor 8 on top of it.
        event.put(BONE_SOVEREIGN_ENTITY.get(), WitherBoss.createAttributes()
                .add(Attributes.MAX_HEALTH, 600.0D)
                .add(Attributes.ATTACK_DAMAGE, 20.0D)
                .add(Attributes.ARMOR, 8.0D)
                .build());
    }

    /**
     * Placing a skeleton skull completes a T-shaped pattern: three skulls in a row on top of a
     * two-block column of bone blocks, soul sand or soul soil, with one body block on each side at
     * the upper level. A match clears the pattern and spawns a Bone Sovereign.
     */
    @SubscribeEvent
    public void summonBoneSovereign(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Block placedBlock = event.getPlacedBlock().getBlock();
        if (placedBlock != Blocks.SKELETON_SKULL && placedBlock != Blocks.SKELETON_WALL_SKULL) {
            return;
        }

        BlockPos placedPosition = event.getPos();
        // Tries both horizontal axes, and for each axis lets the placed skull be the left, centre
        // or right one. With axis X and offset -1, topCenter is one block west of the placed
        // skull, so the placed skull is the east head.
        for (Direction.Axis axis : new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z}) {
            Direction lateral = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
            for (int offset = -1; offset <= 1; offset++) {
                BlockPos topCenter = placedPosition.relative(lateral, offset);
                BlockPos bodyCenter = topCenter.below();
                if (!isSkeletonHead(level, topCenter.relative(lateral, -1))
                        || !isSkeletonHead(level, topCenter)
                        || !isSkeletonHead(level, topCenter.relative(lateral, 1))
                        || !isBoneBossBody(level, bodyCenter)
                        || !isBoneBossBody(level, bodyCenter.below())
                        || !isBoneBossBody(level, bodyCenter.relative(lateral, -1))
                        || !isBoneBossBody(level, bodyCenter.relative(lateral, 1))) {
                    continue;
                }

                // All seven pattern blocks get a level event carrying their state id before being
                // set to air, so the whole structure is consumed.
                for (BlockPos pattern : new BlockPos[] {
                        topCenter.relative(lateral, -1),
                        topCenter,
                        topCenter.relative(lateral, 1),
                        bodyCenter,
                        bodyCenter.below(),
                        bodyCenter.relative(lateral, -1),
                        bodyCenter.relative(lateral, 1)
                }) {
                    level.levelEvent(2001, pattern, Block.getId(level.getBlockState(pattern)));
                    level.setBlock(pattern, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                // The boss stands centred on the upper body block at its base height.
                // makeInvulnerable is called before it joins the level, and the return after the
                // first match means one placement never spawns two bosses.
                BoneSovereign sovereign = BONE_SOVEREIGN_ENTITY.get().create(level);
                if (sovereign != null) {
                    sovereign.moveTo(bodyCenter.getX() + 0.5D, bodyCenter.getY(),
                            bodyCenter.getZ() + 0.5D, 0.0F, 0.0F);
                    sovereign.makeInvulnerable();
                    level.addFreshEntity(sovereign);
                }
                return;
            }
        }
    }

    private static boolean isSkeletonHead(ServerLevel level, BlockPos position) {
        Block block = level.getBlockState(position).getBlock();
        return block == Blocks.SKELETON_SKULL || block == Blocks.SKELETON_WALL_SKULL;
    }

    /**
     * Any mix of the three accepted body blocks completes a pattern.
     */
    private static boolean isBoneBossBody(ServerLevel level, BlockPos position) {
        Block block = level.getBlockState(position).getBlock();
        return block == Blocks.BONE_BLOCK
                || block == Blocks.SOUL_SAND
                || block == Blocks.SOUL_SOIL;
    }

    /**
     * For wither skulls owned by a Bone Sovereign, the vanilla impact is cancelled on both sides.
     * The server instead sets off a fireless power-4 explosion credited to the boss, using mob
     * explosion interaction, and removes the skull.
     */
    @SubscribeEvent
    public void preventBoneSovereignWither(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof WitherSkull skull)
                || !(skull.getOwner() instanceof BoneSovereign sovereign)) {
            return;
        }
        event.setCanceled(true);
        if (!skull.level().isClientSide()) {
            skull.level().explode(sovereign, skull.getX(), skull.getY(), skull.getZ(),
                    4.0F, false, Level.ExplosionInteraction.MOB);
            skull.discard();
        }
    }

    @SubscribeEvent
    public void protectBoneCoreShard(EntityInvulnerabilityCheckEvent event) {
        // Only item entities holding a bone core shard, and only against explosion damage; the
        // shard can still burn or fall into the void.
        if (event.getEntity() instanceof ItemEntity item
                && item.getItem().is(BONE_CORE_SHARD.get())
                && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            event.setInvulnerable(true);
        }
    }

    /**
     * Runs once per Ender Dragon death on the server and drops one heart 0.5 blocks above the
     * dragon's position.
     */
    @SubscribeEvent
    public void dropDragonHeart(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || dragon.level().isClientSide) {
            return;
        }

        dragon.spawnAtLocation(new ItemStack(DRAGON_HEART.get()), 0.5f);
    }

    /**
     * Runs on death for players who have unlocked the preservation totem and copies every
     * inventory slot, including armor and offhand, plus the selected hotbar index. Copies are
     * needed because the live stacks are cleared or dropped after this event.
     */
    @SubscribeEvent
    public void snapshotPreservedInventory(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !PreservationTotemItem.isUnlocked(player)) {
            return;
        }
        Inventory inventory = player.getInventory();
        List<ItemStack> stacks = new ArrayList<>(inventory.getContainerSize());
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            stacks.add(inventory.getItem(index).copy());
        }
        PRESERVED_INVENTORIES.put(player.getUUID(),
                new PreservedInventory(stacks, inventory.selected));
    }

    /**
     * For unlocked players the drop list is emptied and the event cancelled, so nothing reaches
     * the ground; the items return only through the snapshot taken on death.
     */
    @SubscribeEvent
    public void cancelPreservedInventoryDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !PreservationTotemItem.isUnlocked(player)) {
            return;
        }
        event.getDrops().clear();
        event.setCanceled(true);
    }

    /**
     * Clone fires for every respawn and for returning from the End, so the dragon soul count and
     * totem unlock are copied in both cases. setUnlocked on the replacement must come before the
     * isUnlocked check below, or a fresh player would never pass it.
     */
    @SubscribeEvent
    public void restorePreservedInventory(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player replacement = event.getEntity();
        int dragonUses = DragonSoulItem.getUses(original);
        if (dragonUses > 0) {
            DragonSoulItem.setUses(replacement, dragonUses);
            DragonSoulItem.applyBonus(replacement);
        }
        if (PreservationTotemItem.isUnlocked(original)) {
            PreservationTotemItem.setUnlocked(replacement, true);
        }
        if (!event.isWasDeath() || !PreservationTotemItem.isUnlocked(replacement)) {
            return;
        }
        // remove() consumes the snapshot, so one death can be restored only once; a missing
        // snapshot leaves the replacement's inventory as it is.
        PreservedInventory preserved = PRESERVED_INVENTORIES.remove(replacement.getUUID());
        if (preserved == null) {
            return;
        }

        Inventory inventory = replacement.getInventory();
        inventory.clearContent();
        // Copies up to the smaller of the two sizes, each stack copied again so the snapshot list
        // is not shared. The hotbar index is clamped to 0 through 8, so a stored value of 12
        // becomes 8.
        int size = Math.min(inventory.getContainerSize(), preserved.stacks().size());
        for (int index = 0; index < size; index++) {
            inventory.setItem(index, preserved.stacks().get(index).copy());
        }
        inventory.selected = Math.max(0, Math.min(preserved.selectedSlot(), 8));
        inventory.setChanged();
        // broadcastChanges pushes the rewritten slots to the client, and the action-bar message
        // confirms the restore.
        if (replacement instanceof ServerPlayer serverPlayer) {
            serverPlayer.containerMenu.broadcastChanges();
            serverPlayer.displayClientMessage(
                    Component.translatable("message.obsidiansurvival.preservation_totem.restored"),
                    true);
        }
    }

    /**
     * Calls DragonSoulItem.applyBonus each time a player joins, as the clone handler does after
     * respawn.
     */
    @SubscribeEvent
    public void syncDragonSoulOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        DragonSoulItem.applyBonus(event.getEntity());
    }

    /**
     * Adult villagers joining a server level, apart from EndVillager, pass their dimension and
     * block position to getOrCreate on the server-wide guard registry; these posts are what
     * maintainVillageGuards walks.
     */
    @SubscribeEvent
    public void registerVillageForGuards(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Villager villager)
                || villager instanceof EndVillager
                || villager.isBaby()) {
            return;
        }
        VillageGuardRegistry.get(level.getServer()).getOrCreate(level.dimension(), villager.blockPosition());
    }

    /**
     * Server-side chunk loads are handed to AbyssiteSurfaceGenerator with the level and chunk.
     */
    @SubscribeEvent
    public void generateSurfaceAbyssite(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        AbyssiteSurfaceGenerator.onChunkLoad(level, event.getChunk());
    }

    /**
     * LevelTickEvent.Post fires once per level per tick, so each manager runs for every server
     * dimension separately, in this fixed order.
     */
    @SubscribeEvent
    public void generateEndSettlements(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        EndVillageManager.tick(level);
        BedrockMiningManager.tick(level);
        AbyssManager.tick(level);
    }

    /**
     * Every 100 ticks, each post in this dimension with fewer than two guards, loaded chunks and
     * at least one living adult villager within 32 blocks of its centre is topped up to two
     * guards.
     */
    @SubscribeEvent
    public void maintainVillageGuards(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 100L != 0L) {
            return;
        }

        VillageGuardRegistry registry = VillageGuardRegistry.get(level.getServer());
        for (VillageGuardRegistry.GuardPost post : registry.all()) {
            if (!post.dimension().equals(level.dimension())) {
                continue;
            }
            if (registry.guardCount(post.id()) >= 2
                    || !areVillageGuardChunksLoaded(level, post.center())) {
                continue;
            }
            List<Villager> residents = level.getEntitiesOfClass(
                    Villager.class,
                    new AABB(post.center()).inflate(32.0D),
                    candidate -> candidate.isAlive() && !candidate.isBaby());
            if (!residents.isEmpty()) {
                ensureVillageGuards(level, post);
            }
        }
    }

    /**
     * Checks the centre and four diagonal points 10 blocks out on X and Z, all at the centre's
     * height.
     */
    private static boolean areVillageGuardChunksLoaded(ServerLevel level, BlockPos center) {
        return level.hasChunkAt(center)
                && level.hasChunkAt(center.offset(10, 0, 10))
                && level.hasChunkAt(center.offset(10, 0, -10))
                && level.hasChunkAt(center.offset(-10, 0, 10))
                && level.hasChunkAt(center.offset(-10, 0, -10));
    }

    /**
     * Only golems tagged as village guards are removed from the registry, so their post's count
     * drops and the next maintenance pass can replace them.
     */
    @SubscribeEvent
    public void removeDeadVillageGuard(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof MaterialGolem golem)
                || !golem.getPersistentData().getBoolean("VillageGuard")) {
            return;
        }
        if (golem.level() instanceof ServerLevel level) {
            VillageGuardRegistry.get(level.getServer()).removeGuard(golem.getUUID());
        }
    }

    private static void ensureVillageGuards(ServerLevel level, VillageGuardRegistry.GuardPost post) {
        VillageGuardRegistry registry = VillageGuardRegistry.get(level.getServer());
        // Two guards per post. With one registered guard, missingGuards is 1 and a single golem is
        // attempted; with two or more the method returns at once.
        int missingGuards = 2 - registry.guardCount(post.id());
        if (missingGuards <= 0) {
            return;
        }

        // Collects the materials of living golems within 48 blocks that are tagged with this
        // post's id, so new guards prefer a material not already present.
        EnumSet<MaterialGolem.GolemMaterial> usedMaterials = EnumSet.noneOf(MaterialGolem.GolemMaterial.class);
        for (MaterialGolem guard : level.getEntitiesOfClass(
                MaterialGolem.class,
                new AABB(post.center()).inflate(48.0D),
                candidate -> candidate.isAlive()
                        && candidate.getPersistentData().hasUUID("VillageGuardPost")
                        && post.id().equals(candidate.getPersistentData().getUUID("VillageGuardPost")))) {
            usedMaterials.add(guard.getMaterialVariant());
        }
        for (int index = 0; index < missingGuards; index++) {
            MaterialGolem guard = MATERIAL_GOLEM_ENTITY.get().create(level);
            if (guard == null) {
                return;
            }
            MaterialGolem.GolemMaterial material = randomVillageGuardMaterial(level, usedMaterials);
            guard.setMaterialVariant(material);
            // Marked not player-created and persistent, then tagged with both CompoundTag keys
            // that removeDeadVillageGuard and the material scan read.
            guard.setPlayerCreated(false);
            guard.setPersistenceRequired();
            guard.getPersistentData().putBoolean("VillageGuard", true);
            guard.getPersistentData().putUUID("VillageGuardPost", post.id());
            // The guard is registered, and its material counted, only when a spawn spot was found
            // and the level accepted the entity; a failed slot is retried on a later 100-tick
            // pass.
            if (findVillageGuardSpawn(level, guard, post.center()) && level.addFreshEntity(guard)) {
                registry.addGuard(post.id(), guard.getUUID());
                usedMaterials.add(material);
            }
        }
    }

    /**
     * Picks a random material and, while fewer than all are in use, rerolls up to 20 times to
     * avoid used ones. With three of four values used, each roll lands on a used one with chance
     * 3/4, so all 21 rolls do so about 0.24% of the time and a repeat is returned.
     */
    private static MaterialGolem.GolemMaterial randomVillageGuardMaterial(
            ServerLevel level,
            EnumSet<MaterialGolem.GolemMaterial> usedMaterials) {
        MaterialGolem.GolemMaterial[] materials = MaterialGolem.GolemMaterial.values();
        MaterialGolem.GolemMaterial material = materials[level.getRandom().nextInt(materials.length)];
        if (usedMaterials.size() >= materials.length) {
            return material;
        }
        for (int attempt = 0; attempt < 20 && usedMaterials.contains(material); attempt++) {
            material = materials[level.getRandom().nextInt(materials.length)];
        }
        return material;
    }

    private static boolean findVillageGuardSpawn(
            ServerLevel level,
            MaterialGolem guard,
            BlockPos center) {
        var random = level.getRandom();
        // Up to 48 random tries in a box of -8 to 8 on X and Z and -3 to 3 on Y around the centre.
        // Each needs a loaded chunk, a sturdy top face below and no fluid at the spawn block or
        // the one above it.
        for (int attempt = 0; attempt < 48; attempt++) {
            int xOffset = random.nextInt(17) - 8;
            int zOffset = random.nextInt(17) - 8;
            BlockPos spawn = center.offset(xOffset, random.nextInt(7) - 3, zOffset);
            BlockPos ground = spawn.below();
            if (level.hasChunkAt(spawn)
                    && level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)
                    && level.getFluidState(spawn).isEmpty()
                    && level.getFluidState(spawn.above()).isEmpty()) {
                // The golem is moved there with a random yaw before noCollision tests its full
                // bounding box against the world. On failure the golem keeps its last tried
                // position but is never added.
                guard.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D,
                        random.nextFloat() * 360.0f, 0.0f);
                if (level.noCollision(guard)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Server players only. Left-clicking abyssite ore with a tool that cannot mine it shows a
     * warning outside creative mode, and the early return keeps the ore out of the bedrock branch.
     */
    @SubscribeEvent
    public void handleAbyssiteAndBedrockMining(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        BlockState state = player.level().getBlockState(event.getPos());
        if (state.is(ABYSSITE_ORE.get())) {
            if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                    && !AbyssiteOreBlock.canMine(player.getMainHandItem())
                    && !player.getAbilities().instabuild) {
                player.displayClientMessage(
                        Component.translatable("message.obsidiansurvival.abyssite.need_stronger_pickaxe"),
                        true);
            }
            return;
        }

        if (!state.is(Blocks.BEDROCK)) {
            return;
        }
        // Mining bedrock starts only on the START action and only with the abyssite or noctarch
        // pickaxe; ABORT or STOP cancels it whatever is held.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && (player.getMainHandItem().is(ABYSSITE_PICKAXE.get())
                || player.getMainHandItem().is(NOCTARCH_PICKAXE.get()))) {
            BedrockMiningManager.start(player, event.getPos());
        } else if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.ABORT
                || event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.STOP) {
            BedrockMiningManager.cancel(player, event.getPos());
        }
    }

    /**
     * Right-clicking any purple bed in the End is cancelled on both sides, and only the server
     * sends the reserved-bed message.
     */
    @SubscribeEvent
    public void protectEndVillageBeds(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().dimension() != Level.END) {
            return;
        }
        if (!event.getLevel().getBlockState(event.getPos()).is(Blocks.PURPLE_BED)) {
            return;
        }

        event.setCanceled(true);
        if (!event.getLevel().isClientSide()) {
            event.getEntity().displayClientMessage(
                    Component.translatable("message.obsidiansurvival.end_village_bed_reserved"),
                    true);
        }
    }

    /**
     * Placing a carved pumpkin or jack o'lantern on a T of one material's build block (one under
     * the head, one below that, and one on each side of the middle) consumes the pattern and
     * spawns a player-created golem of that material.
     */
    @SubscribeEvent
    public void createMaterialGolem(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Block placedBlock = event.getPlacedBlock().getBlock();
        if (placedBlock != Blocks.CARVED_PUMPKIN && placedBlock != Blocks.JACK_O_LANTERN) {
            return;
        }

        BlockPos head = event.getPos();
        BlockPos middle = head.below();
        BlockPos bottom = middle.below();
        BlockPos eastOrNorth;
        BlockPos westOrSouth;
        // fromBlock maps the middle block to a material, or to null when it is none; the bottom
        // block and both arms must then equal that material's buildBlock.
        MaterialGolem.GolemMaterial material = MaterialGolem.GolemMaterial.fromBlock(level.getBlockState(middle).getBlock());
        if (material == null || level.getBlockState(bottom).getBlock() != material.buildBlock) {
            return;
        }

        // East and west arms are tried first, then north and south. With the head at (0,70,0),
        // arms at (1,69,0) and (-1,69,0) choose axis X.
        Direction.Axis seamAxis = null;
        if (level.getBlockState(middle.east()).getBlock() == material.buildBlock
                && level.getBlockState(middle.west()).getBlock() == material.buildBlock) {
            seamAxis = Direction.Axis.X;
        } else if (level.getBlockState(middle.north()).getBlock() == material.buildBlock
                && level.getBlockState(middle.south()).getBlock() == material.buildBlock) {
            seamAxis = Direction.Axis.Z;
        }

        if (seamAxis == null) {
            return;
        }

        eastOrNorth = seamAxis == Direction.Axis.X ? middle.east() : middle.north();
        westOrSouth = seamAxis == Direction.Axis.X ? middle.west() : middle.south();

        for (BlockPos pattern : new BlockPos[] {head, middle, bottom, eastOrNorth, westOrSouth}) {
            level.levelEvent(2001, pattern, Block.getId(level.getBlockState(pattern)));
            level.setBlock(pattern, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        MaterialGolem golem = MATERIAL_GOLEM_ENTITY.get().create(level);
        if (golem != null) {
            golem.setMaterialVariant(material);
            golem.setPlayerCreated(true);
            // The golem stands centred on the bottom block's position, 0.05 above its base, after
            // all five blocks were cleared.
            golem.moveTo(bottom.getX() + 0.5D, bottom.getY() + 0.05D, bottom.getZ() + 0.5D, 0.0F, 0.0F);
            level.addFreshEntity(golem);
        }
    }

    /**
     * Tools carrying the auto-smelt enchantment replace each smeltable block drop with its
     * smelting result, split into stacks that fit the result's max size.
     */
    @SubscribeEvent
    public void autoSmeltBlockDrops(BlockDropsEvent event) {
        ItemStack tool = event.getTool();
        if (tool.isEmpty()) {
            return;
        }

        // The enchantment holder is looked up on every drop event; if the key is missing from the
        // registry, or the tool's level is 0, the drops are left alone.
        var enchantment = event.getLevel().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(AUTO_SMELT_ENCHANTMENT)
                .orElse(null);
        if (enchantment == null || EnchantmentHelper.getItemEnchantmentLevel(enchantment, tool) <= 0) {
            return;
        }

        List<ItemEntity> additionalDrops = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack source = drop.getItem();
            if (source.isEmpty()) {
                continue;
            }

            // The recipe is matched on a single item, and the assembled result is then scaled by
            // the drop's count in the code below.
            SingleRecipeInput input = new SingleRecipeInput(source.copyWithCount(1));
            var recipe = event.getLevel().getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, input, event.getLevel());
            if (recipe.isEmpty()) {
                continue;
            }

            ItemStack result = recipe.get().value().assemble(input, event.getLevel().registryAccess());
            if (result.isEmpty()) {
                continue;
            }

            // Total output is result count times drop count. For 48 items each smelting to 2 with
            // a max stack of 64, remaining is 96: the original entity takes 64, and one new entity
            // takes 32.
            int remaining = result.getCount() * source.getCount();
            int first = Math.min(remaining, result.getMaxStackSize());
            drop.setItem(result.copyWithCount(first));
            remaining -= first;
            while (remaining > 0) {
                int stackSize = Math.min(remaining, result.getMaxStackSize());
                // Extra stacks copy the drop's position and velocity and get the default pickup
                // delay. They go into a separate list, because adding to getDrops while iterating
                // it would break the loop.
                ItemEntity cooked = new ItemEntity(
                        event.getLevel(),
                        drop.getX(),
                        drop.getY(),
                        drop.getZ(),
                        result.copyWithCount(stackSize),
                        drop.getDeltaMovement().x,
                        drop.getDeltaMovement().y,
                        drop.getDeltaMovement().z);
                cooked.setDefaultPickUpDelay();
                additionalDrops.add(cooked);
                remaining -= stackSize;
            }
        }

        event.getDrops().addAll(additionalDrops);
    }

    /**
     * A full abyssite set stops endermen from turning hostile when looked at.
     */
    @SubscribeEvent
    public void preventAbyssiteEndermanAnger(EnderManAngerEvent event) {
        if (isWearingFullAbyssiteSet(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * A full abyssite set keeps the ender pearl teleport itself but sets its damage to 0.
     */
    @SubscribeEvent
    public void preventAbyssitePearlDamage(EntityTeleportEvent.EnderPearl event) {
        if (isWearingFullAbyssiteSet(event.getPlayer())) {
            event.setAttackDamage(0.0F);
        }
    }

    /**
     * Any fire-tagged damage to a player wearing one of the four fireproof sets is cancelled
     * outright instead of being reduced.
     */
    @SubscribeEvent
    public void preventObsidianSetFireDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (event.getSource().is(DamageTypeTags.IS_FIRE) && hasFireproofArmorSet(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void reduceBoneSovereignProjectileDamage(LivingIncomingDamageEvent event) {
        // Applies only to players, only to projectile-tagged damage and only with all four Bone
        // Sovereign pieces worn; 10 damage, for example, becomes 6.5.
        if (!(event.getEntity() instanceof Player player)
                || !event.getSource().is(DamageTypeTags.IS_PROJECTILE)
                || !isWearingFullBoneSovereignSet(player)) {
            return;
        }
        // Full Bone Sovereign set cuts incoming projectile damage by 35%.
        event.setAmount(event.getAmount() * 0.65f);
    }

    /**
     * PlayerTickEvent.Post fires on both sides, but every step here runs only on the server.
     * Flight and fire are checked each tick.
     */
    @SubscribeEvent
    public void extinguishObsidianSetWearer(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide()) {
            updateNoctarchFlight(player);
        }
        if (!player.level().isClientSide() && player.isOnFire() && hasFireproofArmorSet(player)) {
            player.clearFire();
        }
        // Every 20 ticks the effects are reapplied with a 40-tick duration, so they never lapse
        // while the condition holds. Both are level I, flagged ambient, with particles hidden and
        // the icon shown.
        if (!player.level().isClientSide() && player.tickCount % 20 == 0) {
            if (isWearingFullBoneSovereignSet(player)) {
                player.addEffect(new MobEffectInstance(
                        MobEffects.REGENERATION, 40, 0, true, false, true));
            }
            if (isHoldingBoneSovereignTool(player)) {
                player.addEffect(new MobEffectInstance(
                        MobEffects.DIG_SPEED, 40, 0, true, false, true));
            }
        }
    }

    /**
     * Checks only the main hand; holding a Bone Sovereign sword does not count.
     */
    private static boolean isHoldingBoneSovereignTool(Player player) {
        ItemStack held = player.getMainHandItem();
        return held.is(BONE_SOVEREIGN_PICKAXE.get())
                || held.is(BONE_SOVEREIGN_AXE.get())
                || held.is(BONE_SOVEREIGN_SHOVEL.get())
                || held.is(BONE_SOVEREIGN_HOE.get());
    }

    private static boolean isWearingFullBoneSovereignSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(BONE_SOVEREIGN_HELMET.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(BONE_SOVEREIGN_CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(BONE_SOVEREIGN_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(BONE_SOVEREIGN_BOOTS.get());
    }

    /**
     * Four sets count as fireproof: obsidian, vanilla netherite, abyssite and noctarch; the Bone
     * Sovereign set is not one of them.
     */
    private static boolean hasFireproofArmorSet(Player player) {
        return isWearingFullObsidianSet(player)
                || isWearingFullNetheriteSet(player)
                || isWearingFullAbyssiteSet(player)
                || isWearingFullNoctarchSet(player);
    }

    private static boolean isWearingFullObsidianSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(OBSIDIAN_HELMET.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(OBSIDIAN_CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(OBSIDIAN_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(OBSIDIAN_BOOTS.get());
    }

    private static boolean isWearingFullAbyssiteSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(ABYSSITE_HELMET.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(ABYSSITE_CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ABYSSITE_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ABYSSITE_BOOTS.get());
    }

    /**
     * Player persistent-data key marking that flight came from the noctarch set, so taking the set
     * off revokes only flight this code granted.
     */
    private static final String NOCTARCH_FLIGHT_GRANTED = "ObsidianSurvivalNoctarchFlightGranted";

    /**
     * Wearing the set in survival sets the flag and enables mayfly, and onUpdateAbilities sends
     * the change to the client. Creative and spectator players return before the flag is set.
     * Taking the set off clears the flag before the game-mode check, so only players outside those
     * modes lose mayfly and are dropped from flight on the next tick.
     */
    private static void updateNoctarchFlight(Player player) {
        boolean wearingSet = isWearingFullNoctarchSet(player);
        boolean granted = player.getPersistentData().getBoolean(NOCTARCH_FLIGHT_GRANTED);

        if (wearingSet) {
            if (player.isCreative() || player.isSpectator()) {
                return;
            }

            player.getPersistentData().putBoolean(NOCTARCH_FLIGHT_GRANTED, true);
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
            }
            return;
        }

        if (granted) {
            player.getPersistentData().remove(NOCTARCH_FLIGHT_GRANTED);
            if (player.isCreative() || player.isSpectator()) {
                return;
            }

            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    private static boolean isWearingFullNoctarchSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(NOCTARCH_HELMET.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(NOCTARCH_CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(NOCTARCH_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(NOCTARCH_BOOTS.get());
    }

    private static boolean isWearingFullNetheriteSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(Items.NETHERITE_HELMET)
                && player.getItemBySlot(EquipmentSlot.CHEST).is(Items.NETHERITE_CHESTPLATE)
                && player.getItemBySlot(EquipmentSlot.LEGS).is(Items.NETHERITE_LEGGINGS)
                && player.getItemBySlot(EquipmentSlot.FEET).is(Items.NETHERITE_BOOTS);
    }

    /**
     * Stack copies in inventory slot order plus the hotbar index at death;
     * restorePreservedInventory copies each stack again before placing it.
     */
    private record PreservedInventory(List<ItemStack> stacks, int selectedSlot) {}
}
