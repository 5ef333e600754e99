// Stand-in for Minecraft's ItemStack: an item, a count and the stack's data components (damage, enchantments, custom data).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private int count;
    @Nullable
    private final Item item;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.components());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new LinkedHashMap<>();
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Predicate<Holder<Item>> predicate) {
        return predicate.test(getItemHolder());
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public Stream<TagKey<Item>> getTags() {
        return getItemHolder().tags();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && getCount() > maxSize) {
            setCount(maxSize);
        }
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    // --- data components ---

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    @Nullable
    public <T, U> T update(DataComponentType<T> type, T defaultValue, U updateContext, java.util.function.BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue), updateContext));
    }

    @Nullable
    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    // --- stacking and comparing ---

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || Objects.equals(first.components, second.components);
    }

    /** The stack's attribute modifiers: its own component, or the item's defaults when it has none. */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return modifiers.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers() : modifiers;
    }

    // --- damage ---

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Minecraft also fires the item-durability-changed advancement trigger for a player before
     * applying the damage; this stub does not.
     */
    public void hurtAndBreak(int damage, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || player != null && player.getAbilities().instabuild) {
            return;
        }
        if (damage > 0) {
            damage = EnchantmentHelper.processDurabilityChange(level, this, damage);
            if (damage <= 0) {
                return;
            }
        }
        int newDamage = getDamageValue() + damage;
        setDamageValue(newDamage);
        if (newDamage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int damage, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            hurtAndBreak(damage, serverLevel, entity instanceof ServerPlayer serverPlayer ? serverPlayer : null,
                    item -> entity.onEquippedItemBroken(item, slot));
        }
    }

    public boolean canBeHurtBy(DamageSource source) {
        return getItem().canBeHurtBy(this, source);
    }

    // --- enchantments ---

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(this);
    }

    public int getEnchantmentValue() {
        return getItem().getEnchantmentValue();
    }

    // --- names ---

    public Component getHoverName() {
        // Minecraft falls back to the ITEM_NAME component before the item's own name; this stub
        // skips that step.
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Rarity getRarity() {
        Rarity rarity = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) {
            return rarity;
        }
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public Component getDisplayName() {
        // Minecraft also puts a custom name in italics and adds a show-item hover event to a
        // non-empty stack; neither happens here.
        MutableComponent display = Component.literal("[").append(getHoverName()).append("]");
        return isEmpty() ? display : display.withStyle(getRarity().color());
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public boolean hasFoil() {
        // Minecraft first honours the stack's glint-override component; this stub asks only the
        // item.
        return getItem().isFoil(this);
    }

    // --- use ---

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's ItemStack.useOn also refuses an adventure-mode player who may not place on
        // the block and awards the item-used stat; this stub only delegates.
        return getItem().useOn(context);
    }

    public InteractionResult onItemUseFirst(UseOnContext context) {
        return getItem().onItemUseFirst(this, context);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        // Passes a copy, so what the item does to its argument does not change this stack;
        // Minecraft passes this stack itself.
        return getItem().finishUsingItem(copy(), level, entity);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        // Minecraft awards the item-used stat when hurtEnemy returns true, and mineBlock below
        // does the same; this stub awards no stats.
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    // --- NeoForge stack extensions ---

    public int getBurnTime(@Nullable RecipeType<?> recipeType) {
        return isEmpty() ? 0 : getItem().getBurnTime(this, recipeType);
    }

    public boolean hasCraftingRemainingItem() {
        return getItem().hasCraftingRemainingItem();
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    // --- saving ---

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /**
     * Only damage, custom data, enchantments and stored enchantments are written; Minecraft's
     * codec saves every changed component, such as a custom name.
     */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("This codec writes only non-empty stacks");
        }
        CompoundTag tag = prefix instanceof CompoundTag compound ? compound : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        if (getDamageValue() > 0) {
            saved.putInt("minecraft:damage", getDamageValue());
        }
        CustomData customData = get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            saved.put("minecraft:custom_data", customData.copyTag());
        }
        if (isEnchanted()) {
            saved.put("minecraft:enchantments", getEnchantments().save());
        }
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null && !stored.isEmpty()) {
            saved.put("minecraft:stored_enchantments", stored.save());
        }
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Reads back only the four components that save writes; other entries under components are
        // ignored, unlike Minecraft's codec.
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) {
            return Optional.empty();
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
        CompoundTag saved = compound.getCompound("components");
        if (saved.contains("minecraft:damage")) {
            stack.setDamageValue(saved.getInt("minecraft:damage"));
        }
        if (saved.contains("minecraft:custom_data")) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound("minecraft:custom_data")));
        }
        if (saved.contains("minecraft:enchantments")) {
            stack.set(DataComponents.ENCHANTMENTS, ItemEnchantments.load(registries, saved.getCompound("minecraft:enchantments")));
        }
        if (saved.contains("minecraft:stored_enchantments")) {
            stack.set(DataComponents.STORED_ENCHANTMENTS,
                    ItemEnchantments.load(registries, saved.getCompound("minecraft:stored_enchantments")));
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
