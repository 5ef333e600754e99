/*
 * Makes an iron-golem-based mob whose material variant is stored as synced entity data and sets
 * its name, maximum health, damage particles, repair items and death drop. setMaterialVariant
 * writes the ordinal and resets health; getMaterialVariant reads it back, clamped into range. The
 * variant is saved by its enum name and restored when the mob loads. The golem turns on survival
 * players who hurt it, can be repaired with its material, and drops blocks of its material when it
 * dies.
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
     * Holds the ordinal of GolemMaterial, so the client can pick the name and particles too;
     * reordering the enum changes what saved ordinals mean.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(MaterialGolem.class, EntityDataSerializers.INT);

    public MaterialGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
    }

    public GolemMaterial getMaterialVariant() {
        int id = entityData.get(VARIANT);
        GolemMaterial[] variants = GolemMaterial.values();
        // Clamps a bad id into range; for example, 12 becomes index 9 (OBSIDIAN) and -1 becomes
        // COPPER.
        return variants[Math.max(0, Math.min(id, variants.length - 1))];
    }

    public void setMaterialVariant(GolemMaterial material) {
        entityData.set(VARIANT, material.ordinal());
        // Sets both the base maximum health and the current health to the material's value, so any
        // variant change heals the golem to full.
        if (getAttribute(Attributes.MAX_HEALTH) != null) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(material.maxHealth);
            setHealth(material.maxHealth);
        }
    }

    @Override
    public Component getName() {
        if (hasCustomName()) {
            return getCustomName();
        }
        return Component.translatable("entity.obsidiansurvival.material_golem."
                + getMaterialVariant().name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved by name rather than ordinal, so stored golems do not depend on enum order.
        tag.putString("MaterialVariant", getMaterialVariant().name());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Current health is read before setMaterialVariant resets it to maximum, then restored and
        // capped. For example, a saved 60 stays 60 on a 90-health COPPER golem.
        float savedHealth = getHealth();
        if (tag.contains("MaterialVariant")) {
            try {
                setMaterialVariant(GolemMaterial.valueOf(tag.getString("MaterialVariant")
                        .toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                // An unknown saved name falls back to COPPER instead of failing the load.
                setMaterialVariant(GolemMaterial.COPPER);
            }
            setHealth(Math.min(savedHealth, getMaxHealth()));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Server only, every 8 ticks, and only below half health. For example, a COPPER golem (90)
        // gives one particle below 45 and three below 22.5.
        if (!level().isClientSide && tickCount % 8 == 0 && getHealth() < getMaxHealth() * 0.5F
                && level() instanceof ServerLevel serverLevel) {
            int count = getHealth() < getMaxHealth() * 0.25F ? 3 : 1;
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, getMaterialVariant().buildBlock.defaultBlockState()),
                    getX(), getY() + 1.4, getZ(),
                    count, 0.45, 0.7, 0.45, 0.04);
        }
    }

    @Override
    public boolean canAttackType(EntityType<?> type) {
        // Players are valid targets so the golem can retaliate against them.
        if (type == EntityType.PLAYER) {
            return true;
        }
        return super.canAttackType(type);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Turn on a survival-mode player that hurt the golem.
        if (hurt && !level().isClientSide && source.getEntity() instanceof Player player
                && !player.isCreative() && !player.isSpectator()) {
            // Sets a lasting anger target and timer as well as the current target, so the golem
            // keeps chasing the player and does not drop the target at once.
            setPersistentAngerTarget(player.getUUID());
            startPersistentAngerTimer();
            setTarget(player);
        }
        return hurt;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        GolemMaterial material = getMaterialVariant();
        // Items that are neither the material item nor its block get the normal iron golem
        // handling.
        if (!material.isRepairItem(stack)) {
            return super.mobInteract(player, hand);
        }
        float oldHealth = getHealth();
        heal(25.0F);
        // At full health, healing does nothing, so the action passes and no item is used.
        if (getHealth() == oldHealth) {
            return InteractionResult.PASS;
        }
        playSound(SoundEvents.IRON_GOLEM_REPAIR, 1.0F, 0.9F + random.nextFloat() * 0.2F);
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        GolemMaterial material = getMaterialVariant();
        // Village guards drop a single block; other golems drop a random amount, capped at four.
        int materialCount;
        if (getPersistentData().getBoolean("VillageGuard")) {
            materialCount = 1;
        } else {
            // For example, LAPIS rolls 4 + nextInt(5), which gives 4 to 8, and the cap then makes
            // every result 4. NETHERITE rolls 1 or 2.
            materialCount = material.minDrop + random.nextInt(material.maxDrop - material.minDrop + 1);
        }
        materialCount = Math.min(4, materialCount);
        spawnAtLocation(new ItemStack(material.buildBlock.asItem(), materialCount));
    }

    /**
     * Each constant gives the block it is built from and dropped as, a repair item, a flower
     * block, an inclusive drop range and a maximum health.
     */
    public enum GolemMaterial {
        COPPER(Blocks.COPPER_BLOCK, Items.COPPER_INGOT, Blocks.ORANGE_TULIP, 3, 5, 90F),
        GOLD(Blocks.GOLD_BLOCK, Items.GOLD_INGOT, Blocks.DANDELION, 3, 5, 80F),
        DIAMOND(Blocks.DIAMOND_BLOCK, Items.DIAMOND, Blocks.CORNFLOWER, 2, 4, 160F),
        EMERALD(Blocks.EMERALD_BLOCK, Items.EMERALD, Blocks.LILY_OF_THE_VALLEY, 2, 4, 125F),
        LAPIS(Blocks.LAPIS_BLOCK, Items.LAPIS_LAZULI, Blocks.BLUE_ORCHID, 4, 8, 85F),
        REDSTONE(Blocks.REDSTONE_BLOCK, Items.REDSTONE, Blocks.POPPY, 4, 8, 95F),
        COAL(Blocks.COAL_BLOCK, Items.COAL, Blocks.WITHER_ROSE, 4, 8, 70F),
        QUARTZ(Blocks.QUARTZ_BLOCK, Items.QUARTZ, Blocks.OXEYE_DAISY, 3, 6, 110F),
        NETHERITE(Blocks.NETHERITE_BLOCK, Items.NETHERITE_INGOT, Blocks.TORCHFLOWER, 1, 2, 240F),
        OBSIDIAN(Blocks.OBSIDIAN, Blocks.OBSIDIAN.asItem(), Blocks.ALLIUM, 3, 5, 200F);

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

        public boolean isRepairItem(ItemStack stack) {
            // Either the single item or the full block repairs the golem.
            return stack.is(dropItem) || stack.is(buildBlock.asItem());
        }

        /**
         * Returns null when no material uses the given block, so callers must check for null.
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
