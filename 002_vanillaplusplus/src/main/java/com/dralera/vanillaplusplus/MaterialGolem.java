/*
 * An iron golem whose material variant, kept as a synced integer, decides its max health, name,
 * low-health particles, repair items and death drop. Setting the variant resets max health and
 * refills health. Loading restores the variant by name and keeps the saved health, capped to the
 * new maximum. Unlike the base golem it may target players, and it becomes persistently angry at a
 * non-creative, non-spectator player who damages it. Each repair item heals 25 health and is
 * consumed only if health actually rose.
 */
package com.dralera.vanillaplusplus;

import java.util.Locale;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class MaterialGolem extends IronGolem {
    /**
     * Stored as the enum ordinal in synced entity data, so the client side can read the variant
     * for the name and particles.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(MaterialGolem.class,
            EntityDataSerializers.INT);

    public MaterialGolem(EntityType<? extends IronGolem> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
    }

    public GolemMaterial getMaterialVariant() {
        int variant = entityData.get(VARIANT);
        GolemMaterial[] values = GolemMaterial.values();
        // Clamps the stored ordinal, so an out-of-range value maps to the first or last constant
        // instead of throwing.
        return values[Math.max(0, Math.min(variant, values.length - 1))];
    }

    public void setMaterialVariant(GolemMaterial material) {
        entityData.set(VARIANT, material.ordinal());
        // Sets the base max health and fills health to it; both steps are skipped when the entity
        // has no max-health attribute.
        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(material.maxHealth);
            this.setHealth(material.maxHealth);
        }
    }

    @Override
    public Component getName() {
        if (this.hasCustomName()) {
            return this.getCustomName();
        }
        return Component.translatable("entity.obsidiansurvival.material_golem."
                + this.getMaterialVariant().name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Saved by enum name rather than ordinal, so reordering the constants does not change
        // variants in saved data.
        compound.putString("MaterialVariant", this.getMaterialVariant().name());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Captured first because setMaterialVariant below overwrites health with the new maximum.
        float oldHealth = this.getHealth();
        if (compound.contains("MaterialVariant")) {
            try {
                setMaterialVariant(GolemMaterial
                        .valueOf(compound.getString("MaterialVariant").toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                // An unknown saved name falls back to COPPER instead of failing the load.
                setMaterialVariant(GolemMaterial.COPPER);
            }
            // Restores saved health within the variant's maximum. Example: a DIAMOND golem saved
            // at 150 loads at 150 of 160, but with an unknown name it becomes COPPER and is capped
            // at 90.
            this.setHealth(Math.min(oldHealth, this.getMaxHealth()));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on the server every 8 ticks; the particles are sent to clients from here.
        if (!this.level().isClientSide && this.tickCount % 8 == 0) {
            if (this.getHealth() < this.getMaxHealth() * 0.5F && this.level() instanceof ServerLevel serverLevel) {
                // One particle below half health and three below a quarter. Example: a DIAMOND
                // golem (160) shows 1 below 80 and 3 below 40.
                int particleCount = this.getHealth() < this.getMaxHealth() * 0.25F ? 3 : 1;
                serverLevel.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, getMaterialVariant().buildBlock
                                .defaultBlockState()),
                        this.getX(), this.getY() + 1.4D, this.getZ(), particleCount, 0.45D, 0.7D, 0.45D, 0.04D);
            }
        }
    }

    @Override
    public boolean canAttackType(EntityType<?> entityType) {
        // Players are always valid targets here; other types follow the base golem's rules.
        if (entityType == EntityType.PLAYER)
            return true;
        return super.canAttackType(entityType);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Anger is set only when the damage actually landed and came from a player in survival or
        // adventure mode.
        if (hurt && !this.level().isClientSide && source.getEntity() instanceof Player player
                && !player.isCreative() && !player.isSpectator()) {
            this.setPersistentAngerTarget(player.getUUID());
            this.startPersistentAngerTimer();
            this.setTarget(player);
        }
        return hurt;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Items that do not match the variant fall through to the base golem's interaction.
        if (!this.getMaterialVariant().isRepairItem(stack)) {
            return super.mobInteract(player, hand);
        }

        float oldHealth = this.getHealth();
        this.heal(25.0F);
        // At full health heal changes nothing, so PASS is returned and the item is kept.
        if (this.getHealth() == oldHealth) {
            return InteractionResult.PASS;
        }

        this.playSound(SoundEvents.IRON_GOLEM_REPAIR, 1.0F, 0.9F + this.random.nextFloat() * 0.2F);
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        GolemMaterial material = this.getMaterialVariant();
        int amount;
        if (this.getPersistentData().getBoolean("VillageGuard")) {
            amount = 1;
        } else {
            // Rolls minDrop to maxDrop, then caps at 4. Example: LAPIS rolls 4 to 8 and so always
            // drops 4, while NETHERITE rolls 1 or 2.
            amount = Math.min(4,
                    material.minDrop + this.random.nextInt(material.maxDrop - material.minDrop + 1));
        }
        // The drop is the build block, not dropItem, in the amount chosen above.
        this.spawnAtLocation(new ItemStack(material.buildBlock.asItem(), amount));
    }

    public enum GolemMaterial {
        COPPER(Blocks.COPPER_BLOCK, Items.COPPER_INGOT, Blocks.ORANGE_TULIP, 3, 5, 90.0F),
        GOLD(Blocks.GOLD_BLOCK, Items.GOLD_INGOT, Blocks.DANDELION, 3, 5, 80.0F),
        DIAMOND(Blocks.DIAMOND_BLOCK, Items.DIAMOND, Blocks.CORNFLOWER, 2, 4, 160.0F),
        EMERALD(Blocks.EMERALD_BLOCK, Items.EMERALD, Blocks.LILY_OF_THE_VALLEY, 2, 4, 125.0F),
        LAPIS(Blocks.LAPIS_BLOCK, Items.LAPIS_LAZULI, Blocks.BLUE_ORCHID, 4, 8, 85.0F),
        REDSTONE(Blocks.REDSTONE_BLOCK, Items.REDSTONE, Blocks.POPPY, 4, 8, 95.0F),
        COAL(Blocks.COAL_BLOCK, Items.COAL, Blocks.WITHER_ROSE, 4, 8, 70.0F),
        QUARTZ(Blocks.QUARTZ_BLOCK, Items.QUARTZ, Blocks.OXEYE_DAISY, 3, 6, 110.0F),
        NETHERITE(Blocks.NETHERITE_BLOCK, Items.NETHERITE_INGOT, Blocks.TORCHFLOWER, 1, 2, 240.0F),
        OBSIDIAN(Blocks.OBSIDIAN, Blocks.OBSIDIAN.asItem(), Blocks.ALLIUM, 3, 5, 200.0F);

        public final Block buildBlock;
        public final Item dropItem;
        public final Block flower;
        public final int minDrop;
        public final int maxDrop;
        public final float maxHealth;

        GolemMaterial(Block buildBlock, Item dropItem, Block flower, int minDrop, int maxDrop, float maxHealth) {
            this.buildBlock = buildBlock;
            this.dropItem = dropItem;
            this.flower = flower;
            this.minDrop = minDrop;
            this.maxDrop = maxDrop;
            this.maxHealth = maxHealth;
        }

        /**
         * Either the variant's ingot-like item or its build block counts as a repair item.
         */
        public boolean isRepairItem(ItemStack stack) {
            return stack.is(this.dropItem) || stack.is(this.buildBlock.asItem());
        }

        /**
         * Linear search over the constants; returns null when no variant uses the block.
         */
        public static GolemMaterial fromBlock(Block block) {
            for (GolemMaterial material : values()) {
                if (material.buildBlock == block) {
                    return material;
                }
            }
            return null;
        }
    }

}
