// Stand-in for NeoForge's FML loader and the game's start (single-player): finds the mod, runs its loading events, loads its data, starts the server with one player, ticks.
package net.neoforged.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.JeiRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Starts one single-player game in this process for the one mod named in
 * META-INF/neoforge.mods.toml: it loads the mod's classes, posts the mod-bus events in order,
 * reads part of the mod's data JSON, starts a server with one player, then alternates server and
 * client ticks. Unlike NeoForge's loader, which loads every mod on the classpath and can dispatch
 * setup events across worker threads, this stub builds a single mod container and runs every event
 * on the calling thread.
 */
public final class StandInGame {
    /** Vanilla content classes that register themselves on class load (the game's Bootstrap). */
    private static final String[] BOOTSTRAP = {"net.neoforged.neoforge.registries.NeoForgeRegistries",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.item.ArmorMaterials", "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.Items",
            "net.minecraft.world.item.alchemy.Potions", "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.stats.Stats", "net.minecraft.world.item.CreativeModeTabs"};
    /**
     * The world seed is fixed, so every run generates the same terrain, unlike a new world in the
     * game, which picks a random seed unless one is given.
     */
    private static final long SEED = 20240613L;
    private static StandInGame shared;

    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final List<Object> mods = new ArrayList<>();
    public final JeiRegistry jei = new JeiRegistry();
    public final RegistryAccess.Frozen registryAccess;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final Path root;
    private final PrintStream log;
    private List<IModPlugin> jeiPlugins = List.of();
    private boolean stopped;

    /** One started game per JVM (the client's static tables take one start only), started exactly as main does. */
    public static synchronized StandInGame shared() {
        if (shared == null) {
            shared = new StandInGame(System.out);
        }
        return shared;
    }

    public static void main(String[] args) {
        try {
            StandInGame game = shared();
            game.tick(200);
            game.report("after 200 overworld ticks");
            game.enterAbyss();
            game.tick(100);
            game.report("after 100 more ticks");
            game.stop();
            System.out.println("Stopped cleanly.");
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    private StandInGame(PrintStream log) {
        this.log = log;
        URL toml = Thread.currentThread().getContextClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath: no mod to start");
        }
        try {
            this.root = classpathRoot(toml);
            // Only the first modId after a [[mods]] header is read, so a mods.toml that lists
            // several mods starts only the first of them, whereas NeoForge loads each entry.
            Matcher id = Pattern.compile("(?s)\\[\\[mods]].*?modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
            if (!id.find()) {
                throw new IllegalStateException("neoforge.mods.toml names no modId");
            }
            this.modId = id.group(1);
            this.modBus = new EventBus("mod:" + modId);
            this.container = new ModContainer(modId, modBus);
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String name : BOOTSTRAP) {
                Class.forName(name, true, loader);
            }
            loadMod(loader);
            this.registryAccess = loadData();
            buildCreativeTabs();
            modBus.post(new FMLCommonSetupEvent(container));
            startClient();
            this.server = new MinecraftServer(registryAccess, new RecipeManager(registryAccess), SEED);
            ServerLifecycleHooks.handleServerAboutToStart(server);
            createDimensions();
            applyBiomeModifiers();
            this.player = logIn(new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start " + toml, e);
        }
        printLoaded();
    }

    private static Path classpathRoot(URL toml) throws IOException {
        String url = toml.toString();
        if (url.startsWith("jar:")) {
            FileSystem jar = FileSystems.newFileSystem(URI.create(url.substring(0, url.indexOf("!/"))), Map.of());
            return jar.getPath("/");
        }
        return Paths.get(URI.create(url)).getParent().getParent();
    }

    // ---- mod loading: construct @Mod classes, register subscribers, post the mod-bus registration events ----

    private void loadMod(ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                if (!name.endsWith("module-info.class") && !name.endsWith("package-info.class")) {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        List<IModPlugin> jeiPlugins = new ArrayList<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                if (!mod.value().equals(modId)) {
                    throw new IllegalStateException(type + " is @Mod(\"" + mod.value() + "\") but the mods.toml declares " + modId);
                }
                // single-player: both the common and the Dist.CLIENT entry classes run
                mods.add(type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container));
            }
            if (type.isAnnotationPresent(JeiPlugin.class)) {
                jeiPlugins.add((IModPlugin) type.getConstructor().newInstance());
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        // RegisterEvent per registry in registry order, except that entity types (spawn eggs) and armour materials
        // come before items, as the items made at item registration read them
        List<Registry<?>> order = new ArrayList<>(BuiltInRegistries.REGISTRY.stream().toList());
        for (ResourceKey<?> early : List.of(Registries.ENTITY_TYPE, Registries.ARMOR_MATERIAL)) {
            Registry<?> registry = order.stream().filter(r -> r.key().equals(early)).findFirst().orElseThrow();
            order.remove(registry);
            order.add(order.indexOf(BuiltInRegistries.ITEM), registry);
        }
        for (Registry<?> registry : order) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        this.jeiPlugins = jeiPlugins;
    }

    private void buildCreativeTabs() {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, registryAccess);
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            CreativeModeTab tab = entry.getValue();
            tab.buildContents(parameters);
            BuildCreativeModeTabContentsEvent event = modBus.post(new BuildCreativeModeTabContentsEvent(tab, entry.getKey(), tab.getDisplayItems()));
            tab.getDisplayItems().clear();
            for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> item : event.getEntries()) {
                if (item.getValue() != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
                    tab.getDisplayItems().add(item.getKey());
                }
            }
        }
    }

    private void startClient() {
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        mc.getEntityRenderDispatcher().onResourceManagerReload();
        mc.getBlockEntityRenderDispatcher().onResourceManagerReload();
        modBus.post(new EntityRenderersEvent.AddLayers());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        ClientExtensionsManager.init(modBus);
        modBus.post(new FMLClientSetupEvent(container));
        jei.runPlugins(jeiPlugins);
    }

    // ---- data: vanilla bootstrap data plus the mod's data/ JSON ----

    private RegistryAccess.Frozen loadData() throws IOException {
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        MappedRegistry<LootTable> lootTables = new MappedRegistry<>(Registries.LOOT_TABLE);
        DamageTypes.bootstrap(damageTypes);
        Enchantments.bootstrap(enchantments);
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(
                Stream.concat(BuiltInRegistries.REGISTRY.stream(), Stream.of(damageTypes, enchantments, lootTables)));
        for (Map.Entry<ResourceLocation, JsonObject> e : dataFiles("enchantment").entrySet()) {
            enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, e.getKey()), enchantment(e.getValue(), enchantments));
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : dataFiles("loot_table").entrySet()) {
            lootTables.register(ResourceKey.create(Registries.LOOT_TABLE, e.getKey()), lootTable(e.getValue()));
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : dataFiles("tags").entrySet()) {
            bindTag(access, e.getKey(), e.getValue());
        }
        return access;
    }

    /** data/<ns>/<dir>/<path>.json of every namespace, by ns:path. */
    private Map<ResourceLocation, JsonObject> dataFiles(String dir) throws IOException {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) {
            return found;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path base = ns.resolve(dir);
                if (Files.isDirectory(base)) {
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String path = base.relativize(file).toString().replace('\\', '/');
                            found.put(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - 5)), JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                        }
                    }
                }
            }
        }
        return found;
    }

    private JsonObject dataFile(String dir, ResourceLocation id) throws IOException {
        Path file = root.resolve("data/" + id.getNamespace() + "/" + dir + "/" + id.getPath() + ".json");
        if (!Files.exists(file)) {
            throw new IllegalStateException("Missing data file " + file);
        }
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static Enchantment enchantment(JsonObject json, Registry<Enchantment> enchantments) {
        JsonObject min = json.getAsJsonObject("min_cost");
        JsonObject max = json.getAsJsonObject("max_cost");
        List<EquipmentSlotGroup> slots = new ArrayList<>();
        for (JsonElement slot : json.getAsJsonArray("slots")) {
            slots.add(EquipmentSlotGroup.valueOf(slot.getAsString().toUpperCase(java.util.Locale.ROOT)));
        }
        Enchantment.Cost minCost = Enchantment.dynamicCost(min.get("base").getAsInt(), min.get("per_level_above_first").getAsInt());
        Enchantment.Cost maxCost = Enchantment.dynamicCost(max.get("base").getAsInt(), max.get("per_level_above_first").getAsInt());
        HolderSet<Item> supported = holderSet(BuiltInRegistries.ITEM, json.get("supported_items"));
        EquipmentSlotGroup[] slotArray = slots.toArray(EquipmentSlotGroup[]::new);
        Enchantment.EnchantmentDefinition definition = json.has("primary_items")
                ? Enchantment.definition(supported, holderSet(BuiltInRegistries.ITEM, json.get("primary_items")), json.get("weight").getAsInt(),
                        json.get("max_level").getAsInt(), minCost, maxCost, json.get("anvil_cost").getAsInt(), slotArray)
                : Enchantment.definition(supported, json.get("weight").getAsInt(), json.get("max_level").getAsInt(), minCost, maxCost,
                        json.get("anvil_cost").getAsInt(), slotArray);
        JsonObject description = json.getAsJsonObject("description");
        Component name = description.has("translate") ? Component.translatable(description.get("translate").getAsString())
                : Component.literal(description.get("text").getAsString());
        HolderSet<Enchantment> exclusive = json.has("exclusive_set") ? holderSet(enchantments, json.get("exclusive_set")) : HolderSet.direct();
        return new Enchantment(name, definition, exclusive);
    }

    /** "#ns:tag" (the registry's live tag), "ns:id" or a list of ids. */
    private static <T> HolderSet<T> holderSet(Registry<T> registry, JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
            return registry.getOrCreateTag(TagKey.create(registry.key(), ResourceLocation.parse(json.getAsString().substring(1))));
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (JsonElement id : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            holders.add(registry.getHolderOrThrow(ResourceKey.create(registry.key(), ResourceLocation.parse(id.getAsString()))));
        }
        return HolderSet.direct(holders);
    }

    private static LootTable lootTable(JsonObject json) {
        List<LootTable.Pool> pools = new ArrayList<>();
        for (JsonElement poolJson : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
            JsonObject pool = poolJson.getAsJsonObject();
            checkConditions(pool);
            List<LootTable.Entry> entries = new ArrayList<>();
            for (JsonElement entryJson : pool.getAsJsonArray("entries")) {
                JsonObject entry = entryJson.getAsJsonObject();
                // Only minecraft:item entries are accepted, and any other entry type the game
                // supports, such as tag or nested loot_table entries, throws here.
                if (!entry.get("type").getAsString().equals("minecraft:item")) {
                    throw new IllegalArgumentException("Loot entry type not in the stand-in: " + entry.get("type"));
                }
                checkConditions(entry);
                LootTable.Range count = new LootTable.Range(1, 1);
                for (JsonElement function : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                    // Only minecraft:set_count is accepted, and any other loot function the game
                    // supports throws. A later set_count replaces an earlier one, so only the last
                    // count survives.
                    if (!function.getAsJsonObject().get("function").getAsString().equals("minecraft:set_count")) {
                        throw new IllegalArgumentException("Loot function not in the stand-in: " + function);
                    }
                    count = range(function.getAsJsonObject().get("count"));
                }
                Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(entry.get("name").getAsString()))
                        .orElseThrow(() -> new IllegalArgumentException("Loot table names an unknown item: " + entry.get("name")));
                entries.add(new LootTable.Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1, count));
            }
            pools.add(new LootTable.Pool(range(pool.get("rolls")), entries));
        }
        return new LootTable(pools);
    }

    private static void checkConditions(JsonObject json) {
        for (JsonElement condition : json.has("conditions") ? json.getAsJsonArray("conditions") : new JsonArray()) {
            // Only minecraft:survives_explosion is accepted, and it is checked by name only: the
            // entry or pool is kept as it stands, so the explosion check that the game applies
            // never happens here.
            if (!condition.getAsJsonObject().get("condition").getAsString().equals("minecraft:survives_explosion")) {
                throw new IllegalArgumentException("Loot condition not in the stand-in: " + condition);
            }
        }
    }

    /** A number provider: a constant, {"type": "minecraft:constant", "value"} or {"type": "minecraft:uniform", "min", "max"}. */
    private static LootTable.Range range(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return new LootTable.Range(json.getAsInt(), json.getAsInt());
        }
        JsonObject number = json.getAsJsonObject();
        if (number.has("value")) {
            return new LootTable.Range(number.get("value").getAsInt(), number.get("value").getAsInt());
        }
        return new LootTable.Range(number.get("min").getAsInt(), number.get("max").getAsInt());
    }

    /** data/<ns>/tags/<registry>/<path>.json: the registry is the longest leading part of the path that names one. */
    private static void bindTag(RegistryAccess access, ResourceLocation file, JsonObject json) {
        String[] parts = file.getPath().split("/");
        for (int split = parts.length - 1; split > 0; split--) {
            String registryName = String.join("/", java.util.Arrays.copyOf(parts, split));
            // Registry folders are looked up only in the minecraft namespace. The game keeps a
            // modded registry's tags under tags/<namespace>/<path>, so those tag files are not
            // matched here and make this method throw.
            var registry = access.registry(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(registryName)));
            if (registry.isPresent()) {
                bindTag((MappedRegistry<?>) registry.get(), ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        String.join("/", java.util.Arrays.copyOfRange(parts, split, parts.length))), json);
                return;
            }
        }
        throw new IllegalArgumentException("Tag file names no known registry: " + file);
    }

    private static <T> void bindTag(MappedRegistry<T> registry, ResourceLocation tagId, JsonObject json) {
        List<Holder<T>> holders = new ArrayList<>();
        for (JsonElement value : json.getAsJsonArray("values")) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required") || value.getAsJsonObject().get("required").getAsBoolean();
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                // A "#tag" reference takes only the holders of a tag already bound when this file
                // is read (files go in sorted order). A tag that is not bound yet is skipped even
                // when marked required, whereas the game's tag loader resolves references in any
                // order and fails on a missing required tag.
                registry.getTag(TagKey.create(registry.key(), ResourceLocation.parse(id.substring(1)))).ifPresent(set -> set.forEach(holders::add));
            } else {
                var holder = registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(id)));
                if (holder.isPresent()) {
                    holders.add(holder.get());
                } else if (required) {
                    throw new IllegalArgumentException("Tag " + tagId + " names " + id + ", missing from " + registry.key().location());
                }
            }
        }
        registry.bindTag(TagKey.create(registry.key(), tagId), holders);
    }

    // ---- server: the mod's dimensions and feature placement ----

    private void createDimensions() throws IOException {
        for (Map.Entry<ResourceLocation, JsonObject> e : dataFiles("dimension").entrySet()) {
            JsonObject type = dataFile("dimension_type", ResourceLocation.parse(e.getValue().get("type").getAsString()));
            List<BlockState> layers = new ArrayList<>();
            JsonObject generator = e.getValue().getAsJsonObject("generator");
            if (generator.has("settings") && generator.getAsJsonObject("settings").has("layers")) {
                for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                    BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.getAsJsonObject().get("block").getAsString())).defaultBlockState();
                    layers.addAll(MinecraftServer.layers(state, layer.getAsJsonObject().get("height").getAsInt()));
                }
            }
            server.createLevel(ResourceKey.create(Registries.DIMENSION, e.getKey()), type.get("min_y").getAsInt(), type.get("height").getAsInt(), layers);
            ResourceLocation effects = ResourceLocation.parse(type.get("effects").getAsString());
            if (!effects.getNamespace().equals("minecraft") && DimensionSpecialEffects.forType(effects) == null) {
                throw new IllegalStateException("Dimension " + e.getKey() + " uses effects " + effects + " that the client did not register");
            }
        }
    }

    /** neoforge:add_features: placed feature -> configured feature -> the Feature, placed into new chunks of the tagged biomes' level. */
    @SuppressWarnings("unchecked")
    private void applyBiomeModifiers() throws IOException {
        // Each tag maps to one whole level, and any other "biomes" value throws. NeoForge's
        // add_features instead adds to each biome of any holder set and also reads a "step" field,
        // which is never read here.
        Map<String, ResourceKey<Level>> biomeLevels = Map.of("#minecraft:is_overworld", Level.OVERWORLD,
                "#minecraft:is_nether", Level.NETHER, "#minecraft:is_end", Level.END);
        for (Map.Entry<ResourceLocation, JsonObject> e : dataFiles("neoforge/biome_modifier").entrySet()) {
            JsonObject modifier = e.getValue();
            if (!modifier.get("type").getAsString().equals("neoforge:add_features")) {
                throw new IllegalArgumentException("Biome modifier type not in the stand-in: " + e.getKey());
            }
            ResourceKey<Level> levelKey = biomeLevels.get(modifier.get("biomes").getAsString());
            if (levelKey == null) {
                throw new IllegalArgumentException("Biome modifier " + e.getKey() + " names biomes the stand-in has no level for: " + modifier.get("biomes"));
            }
            JsonElement features = modifier.get("features");
            for (JsonElement placed : features.isJsonArray() ? features.getAsJsonArray() : List.of(features)) {
                JsonObject placedJson = dataFile("worldgen/placed_feature", ResourceLocation.parse(placed.getAsString()));
                JsonObject configured = dataFile("worldgen/configured_feature", ResourceLocation.parse(placedJson.get("feature").getAsString()));
                Feature<?> feature = BuiltInRegistries.FEATURE.getOptional(ResourceLocation.parse(configured.get("type").getAsString()))
                        .orElseThrow(() -> new IllegalStateException("No feature " + configured.get("type") + " registered"));
                // Only the feature type is used: the configured feature's config and the placed
                // feature's placement list are never read, so the feature is run with no
                // configuration in every new chunk of that level.
                server.getLevel(levelKey).addGenerationFeature((Feature<NoneFeatureConfiguration>) feature);
            }
        }
    }

    // ---- the player, ticking, stopping ----

    private ServerPlayer logIn(GameProfile profile) {
        ServerLevel overworld = server.overworld();
        ServerPlayer newPlayer = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());
        BlockPos spawn = overworld.getSharedSpawnPos();
        newPlayer.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(newPlayer);
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode = new MultiPlayerGameMode(newPlayer);
        syncClient(newPlayer);
        return newPlayer;
    }

    /** The client follows its server player (same process, as in single-player): a new LocalPlayer on a level change, its inventory. */
    private static void syncClient(ServerPlayer serverPlayer) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level != serverPlayer.level()) {
            mc.level = serverPlayer.level();
            mc.player = new LocalPlayer(mc, mc.level, serverPlayer.blockPosition(), serverPlayer.getGameProfile());
        }
        mc.player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        // the server sends its player's inventory (hands and armour) to the client
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            mc.player.getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
        mc.player.getInventory().selected = serverPlayer.getInventory().selected;
        // and its experience and abilities (ClientboundSetExperiencePacket, ClientboundPlayerAbilitiesPacket)
        mc.player.experienceLevel = serverPlayer.experienceLevel;
        mc.player.experienceProgress = serverPlayer.experienceProgress;
        mc.player.totalExperience = serverPlayer.totalExperience;
        mc.player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
    }

    /** Runs n server ticks (every level, its entities and players), each followed by a client tick. */
    public void tick(int n) {
        if (stopped) {
            throw new IllegalStateException("The game has stopped");
        }
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            if (!player.isRemoved()) {
                syncClient(player);
            }
            Minecraft.getInstance().tick();
        }
    }

    /** Sends the player below the overworld's floor: the mod's Abyss manager takes it into the Abyss on the next tick. */
    public void enterAbyss() {
        ServerLevel overworld = server.overworld();
        player.teleportTo(overworld, player.getX(), overworld.getMinBuildHeight() - 2.0, player.getZ(), player.getYRot(), player.getXRot());
        tick(1);
        log.println("Fell below the overworld; now in " + player.level().dimension().location());
    }

    public void stop() {
        if (stopped) {
            return;
        }
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            server.getPlayerList().remove(p);
        }
        server.saveAllChunks();
        ServerLifecycleHooks.handleServerStopped(server);
        Minecraft mc = Minecraft.getInstance();
        mc.player = null;
        mc.level = null;
        mc.gameMode = null;
        stopped = true;
    }

    private long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count();
    }

    private void printLoaded() {
        log.println("Loaded mod " + modId + " (" + mods.size() + " @Mod classes): " + count(BuiltInRegistries.ITEM) + " items, "
                + count(BuiltInRegistries.BLOCK) + " blocks, " + count(BuiltInRegistries.ENTITY_TYPE) + " entity types, "
                + count(BuiltInRegistries.MENU) + " menus, " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE) + " block entity types, "
                + NetworkRegistry.size() + " payloads, " + count(BuiltInRegistries.FEATURE) + " features, "
                + count(registryAccess.registryOrThrow(Registries.ENCHANTMENT)) + " enchantments, "
                + count(registryAccess.registryOrThrow(Registries.LOOT_TABLE)) + " loot tables, " + jei.getCategories().size() + " JEI categories");
        log.println("Levels: " + server.levelKeys().stream().map(k -> k.location().toString()).toList());
        log.println("Player " + player.getGameProfile().getName() + " logged in at " + String.format("%.1f %.1f %.1f", player.getX(), player.getY(), player.getZ())
                + " in " + player.level().dimension().location());
    }

    public void report(String when) {
        log.println("Ticks " + when + ": server tick " + server.getTickCount() + ", overworld game time " + server.overworld().getGameTime());
        for (ServerLevel level : server.getAllLevels()) {
            int entities = 0;
            for (Entity ignored : level.getAllEntities()) {
                entities++;
            }
            log.println("  " + level.dimension().location() + ": " + entities + " entities, " + level.getLoadedChunks().size() + " chunks loaded");
        }
        log.println("  player at " + String.format("%.1f %.1f %.1f", player.getX(), player.getY(), player.getZ()) + " in "
                + player.level().dimension().location() + ", health " + player.getHealth());
    }
}
