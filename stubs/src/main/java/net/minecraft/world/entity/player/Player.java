// Stand-in for Minecraft's Player: inventory, abilities, experience, cooldowns, item drops and the NeoForge player tick events.
package net.minecraft.world.entity.player;


import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected float foodExhaustion;
    @Nullable
    private net.minecraft.network.RegistryFriendlyByteBuf lastMenuExtraData;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.uuid = gameProfile.getId();
        this.gameProfile = gameProfile;
        this.cooldowns = this.createItemCooldowns();
        this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide, this);
        this.containerMenu = this.inventoryMenu;
        this.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.FLYING_SPEED, 0.05);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    /** The server sends the abilities to the client; here both sides share them, and a player who may not fly stops flying. */
    public void onUpdateAbilities() {
        // In Minecraft this base method does nothing and the server player sends the abilities;
        // here it clears flying when flight is not allowed.
        if (!this.abilities.mayfly) {
            this.abilities.flying = false;
        }
    }

    @Override
    public boolean isNoGravity() {
        return this.abilities.flying || super.isNoGravity();
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !this.abilities.invulnerable && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        if (super.isInvulnerableTo(source)) {
            return true;
        }
        return this.abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.inventory.getItemForSlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Only the stack is stored; Minecraft also runs the equip callback when a slot changes.
        this.inventory.setItemForSlot(slot, stack);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!this.level().isClientSide && this.containerMenu != null && !this.containerMenu.stillValid(this)) {
            this.closeContainer();
        }
        this.cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** After moving, the player touches the entities around it (picking up items and arrows). */
    @Override
    public void aiStep() {
        super.aiStep();
        if (this.isAlive() && !this.isSpectator() && !this.level().isClientSide) {
            for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (!entity.isRemoved()) {
                    entity.playerTouch(this);
                }
            }
        }
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        this.yHeadRot = this.getYRot();
    }

    @Override
    public void travel(Vec3 input) {
        // Flight ignores the input here and only slows the motion by 0.91 each tick; Minecraft
        // runs the normal travel with the input and damps the vertical speed.
        if (this.abilities.flying) {
            this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
            this.resetFallDistance();
        } else {
            super.travel(input);
        }
    }

    public void closeContainer() {
        this.containerMenu.removed(this);
        this.inventoryMenu.transferState(this.containerMenu);
        this.containerMenu = this.inventoryMenu;
    }

    // ---- messages, stats, food ----

    public void displayClientMessage(Component message, boolean actionBar) {
        this.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        // Hook: the server player sends the message to its client.
    }

    public void awardStat(net.minecraft.resources.ResourceLocation customStat) {
        this.awardStat(net.minecraft.stats.Stats.CUSTOM.get(customStat));
    }

    public void awardStat(Stat<?> stat) {
        this.awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
        // Hook: the server player counts the stat.
    }

    /** Only the server player opens menus; elsewhere nothing opens. */
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!this.abilities.invulnerable && !this.level().isClientSide) {
            // Exhaustion here only builds up to 40 and is never spent, while Minecraft's food data
            // turns each 4 points into lost saturation or hunger.
            this.foodExhaustion = Math.min(this.foodExhaustion + exhaustion, 40.0F);
        }
    }

    public float getFoodExhaustion() {
        return this.foodExhaustion;
    }

    // ---- experience ----

    public void giveExperienceLevels(int levels) {
        this.experienceLevel += levels;
        if (this.experienceLevel < 0) {
            this.experienceLevel = 0;
            this.experienceProgress = 0.0F;
            this.totalExperience = 0;
        }
    }

    // ---- dropping items ----

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return this.drop(stack, false, includeThrowerName);
    }

    /** Makes the item entity in front of (or, dying, around) the player; the server side puts it in the level. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(this);
        }
        if (dropAround) {
            float speed = this.random.nextFloat() * 0.5F;
            float angle = this.random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            // The forward throw has no random spread here, unlike Minecraft, which scatters its
            // direction and lift a little.
            Vec3 look = this.getLookAngle().scale(0.3);
            item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        }
        return item;
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        this.inventory.dropAll();
    }

    /** A blocking shield loses 1 + the damage in durability, for hits of 3 or more. */
    @Override
    protected void hurtCurrentlyUsedShield(float damage) {
        if (damage >= 3.0F && this.useItem.getUseAnimation() == net.minecraft.world.item.UseAnim.BLOCK) {
            this.useItem.hurtAndBreak(1 + net.minecraft.util.Mth.floor(damage), this, getSlotForHand(this.getUsedItemHand()));
        }
    }

    // ---- interaction ----

    /** Right click on an entity: NeoForge's EntityInteract event first (cancel = its result), then the entity, then the item. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (this.isSpectator()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        ItemStack stack = this.getItemInHand(hand);
        ItemStack copy = stack.copy();
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            if (this.hasInfiniteMaterials() && stack == this.getItemInHand(hand) && stack.getCount() < copy.getCount()) {
                stack.setCount(copy.getCount());
            }
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            InteractionResult itemResult = stack.interactLivingEntity(this, living, hand);
            if (itemResult.consumesAction()) {
                if (stack.isEmpty()) {
                    this.setItemInHand(hand, ItemStack.EMPTY);
                }
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    /** Left click on an entity: a plain melee hit with the attack damage attribute. */
    public void attack(Entity target) {
        if (!target.isAttackable()) {
            return;
        }
        // Damage is the flat attribute value, without Minecraft's attack cooldown scaling,
        // critical hits, sweeps, knockback, enchantment bonus or NeoForge attack event.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = this.damageSources().playerAttack(this);
        if (target.hurt(source, damage)) {
            this.setLastHurtMob(target);
            this.getMainHandItem().hurtEnemy(target instanceof LivingEntity living ? living : this, this);
        }
        // Exhaustion is added even when the hit fails; Minecraft adds it only after a hit lands.
        this.causeFoodExhaustion(0.1F);
    }

    public double blockInteractionRange() {
        return this.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    /** The ammo a projectile weapon would shoot: held ammo first, then the inventory; creative players always have an arrow. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem projectileWeapon)) {
            return ItemStack.EMPTY;
        }
        ItemStack held = net.minecraft.world.item.ProjectileWeaponItem.getHeldProjectile(this, projectileWeapon.getSupportedHeldProjectiles());
        if (!held.isEmpty()) {
            return held;
        }
        java.util.function.Predicate<ItemStack> supported = projectileWeapon.getAllSupportedProjectiles();
        for (int i = 0; i < this.inventory.getContainerSize(); i++) {
            ItemStack stack = this.inventory.getItem(i);
            if (supported.test(stack)) {
                return stack;
            }
        }
        return this.hasInfiniteMaterials() ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
    }

    /** NeoForge: opens a menu and writes extra data for the client's menu factory (one process: the buffer is written and kept). */
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider,
                                          java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        net.minecraft.network.RegistryFriendlyByteBuf buffer = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), this.registryAccess());
        extraDataWriter.accept(buffer);
        this.lastMenuExtraData = buffer;
        return this.openMenu(provider);
    }

    public boolean blockActionRestricted(Level level, BlockPos pos, net.minecraft.world.level.GameType gameType) {
        if (!gameType.isBlockPlacingRestricted()) {
            return false;
        }
        if (gameType == net.minecraft.world.level.GameType.SPECTATOR) {
            return true;
        }
        // Minecraft still allows the action when the main-hand item may break the block in
        // adventure mode; this stub only checks mayBuild.
        return !this.abilities.mayBuild;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Inventory items are not saved here, unlike Minecraft, which also writes them along with
        // food, score and ender chest data.
        tag.putInt("SelectedItemSlot", this.inventory.selected);
        tag.putFloat("XpP", this.experienceProgress);
        tag.putInt("XpLevel", this.experienceLevel);
        tag.putInt("XpTotal", this.totalExperience);
        this.abilities.addSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.inventory.selected = tag.getInt("SelectedItemSlot");
        this.experienceProgress = tag.getFloat("XpP");
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        this.abilities.loadSaveData(tag);
    }

    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || this.getMainHandItem().isCorrectToolForDrops(state);
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        // Only the item speed and the fifth when airborne apply here; Minecraft also weighs mining
        // efficiency, haste, mining fatigue and being under water.
        float speed = this.getMainHandItem().getDestroySpeed(state);
        return this.onGround() ? speed : speed / 5.0F;
    }
}
