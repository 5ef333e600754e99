/*
 * Villager kept as a level-5 nitwit with its own End trade list. It remembers a bed position in
 * persistent data, which survives saves, and copies it into the brain's HOME memory. Each server
 * AI step in the End re-syncs that memory while the bed block remains. During overworld night the
 * villager is steered into REST if the bed is still valid.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;

public class EndVillager extends Villager {
    private static final String END_BED_KEY = "EndVillageBed";

    /**
     * Writes both the saved key and the live brain memory, so HOME is set immediately and can be
     * restored after loading.
     */
    public void setEndVillageBed(BlockPos pos) {
        this.getPersistentData().putLong(END_BED_KEY, pos.asLong());
        this.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(this.level().dimension(), pos));
    }

    /**
     * False when no bed was ever set, or when the stored position no longer holds a bed block.
     */
    public boolean hasValidEndVillageBed() {
        if (!this.getPersistentData().contains(END_BED_KEY)) {
            return false;
        }
        BlockPos pos = BlockPos.of(this.getPersistentData().getLong(END_BED_KEY));
        return this.level().getBlockState(pos).getBlock() instanceof BedBlock;
    }

    /**
     * Only refreshes HOME while the bed exists; a missing bed leaves the existing memory
     * untouched.
     */
    private void syncEndVillageBedMemory() {
        if (!this.getPersistentData().contains(END_BED_KEY)) {
            return;
        }

        BlockPos pos = BlockPos.of(this.getPersistentData().getLong(END_BED_KEY));
        if (this.level().getBlockState(pos).getBlock() instanceof BedBlock) {
            this.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(this.level().dimension(), pos));
        }
    }

    public EndVillager(EntityType<? extends EndVillager> type, Level level) {
        super(type, level, VillagerType.PLAINS);
        // Starts as a level-5 nitwit, and assignProfessionWhenSpawned returns false.
        this.setVillagerData(this.getVillagerData().setProfession(VillagerProfession.NITWIT).setLevel(5));
    }

    @Override
    public boolean assignProfessionWhenSpawned() {
        return false;
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable("entity.obsidiansurvival.end_villager");
    }

    @Override
    protected void customServerAiStep() {
        // If the profession has been cleared to NONE, it is put back to level-5 nitwit before the
        // normal AI runs.
        if (this.getVillagerData().getProfession() == VillagerProfession.NONE) {
            this.setVillagerData(this.getVillagerData().setProfession(VillagerProfession.NITWIT).setLevel(5));
        }

        boolean endNight = false;
        if (this.level() instanceof ServerLevel serverLevel && serverLevel.dimension() == Level.END) {
            this.syncEndVillageBedMemory();
            // Night follows the overworld clock. A day time of 36500 gives 12500, which falls
            // inside the 12000 to 22999 window.
            long overworldTime = serverLevel.getServer().overworld().getDayTime() % 24000L;
            endNight = overworldTime >= 12000L && overworldTime < 23000L;
            if (endNight && this.hasValidEndVillageBed()) {
                // REST is requested both before and after super's AI step, so the activity left
                // after the vanilla brain update is REST as well.
                this.getBrain().setActiveActivityIfPossible(Activity.REST);
            }
        }
        super.customServerAiStep();
        if (endNight && this.hasValidEndVillageBed()) {
            this.getBrain().setActiveActivityIfPossible(Activity.REST);
        }
    }

    @Override
    protected void updateTrades() {
        // Builds 6 fixed offers, then adds 6 distinct offers drawn from a shuffled pool of 15. Two
        // independent rolls may add rare extras, giving 12 to 14 offers in total.
        MerchantOffers endOffers = new MerchantOffers();

        endOffers.add(sell(Items.CHORUS_FRUIT, 8, 4, 16, 2));
        endOffers.add(sell(Items.ENDER_PEARL, 2, 7, 12, 5));
        endOffers.add(sell(Items.END_STONE, 16, 3, 16, 2));
        endOffers.add(sell(Items.PURPUR_BLOCK, 16, 7, 16, 3));
        endOffers.add(buy(Items.CHORUS_FRUIT, 14, 2, 16, 3));
        endOffers.add(buy(Items.END_STONE, 24, 2, 16, 2));

        List<MerchantOffer> pool = new ArrayList<>();
        pool.add(sell(Items.POPPED_CHORUS_FRUIT, 8, 6, 12, 4));
        pool.add(sell(Items.CHORUS_FLOWER, 2, 9, 8, 5));
        pool.add(sell(Items.END_STONE_BRICKS, 16, 5, 16, 3));
        pool.add(sell(Items.END_STONE_BRICK_SLAB, 12, 4, 16, 2));
        pool.add(sell(Items.END_STONE_BRICK_STAIRS, 8, 5, 16, 3));
        pool.add(sell(Items.END_STONE_BRICK_WALL, 8, 5, 16, 3));
        pool.add(sell(Items.PURPUR_PILLAR, 12, 8, 12, 4));
        pool.add(sell(Items.PURPUR_SLAB, 16, 6, 16, 3));
        pool.add(sell(Items.PURPUR_STAIRS, 12, 7, 16, 3));

        pool.add(sell(Items.END_ROD, 8, 9, 12, 5));
        pool.add(sell(Items.ENDER_EYE, 2, 10, 10, 6));
        pool.add(sell(Items.OBSIDIAN, 8, 10, 12, 5));
        pool.add(sell(Items.DRAGON_BREATH, 2, 18, 8, 10));

        pool.add(sell(Items.SHULKER_SHELL, 1, 26, 5, 15));
        pool.add(sell(Items.END_CRYSTAL, 1, 32, 4, 18));

        // Fisher-Yates shuffle using the entity's random source, so the first six entries are a
        // uniform pick without repeats.
        for (int i = pool.size() - 1; i > 0; i--) {
            int j = this.random.nextInt(i + 1);
            MerchantOffer swap = pool.get(i);
            pool.set(i, pool.get(j));
            pool.set(j, swap);
        }

        int normalRandomTrades = 6;
        for (int i = 0; i < Math.min(normalRandomTrades, pool.size()); i++) {
            endOffers.add(pool.get(i));
        }

        // Independent chances of 38% and 20%, so both extras appear together about 7.6% of the
        // time.
        if (this.random.nextFloat() < 0.38F) {
            endOffers.add(sell(Items.SHULKER_SHELL, 2, 48, 3, 20));
        }

        if (this.random.nextFloat() < 0.20F) {
            endOffers.add(sell(Items.END_CRYSTAL, 2, 56, 2, 25));
        }

        this.setOffers(endOffers);
    }

    /**
     * The player pays emeraldCost emeralds for count items. For example, sell(ENDER_PEARL, 2, 7,
     * 12, 5) gives 2 pearls for 7 emeralds, 12 times before restock, for 5 xp, with a 0.05 price
     * multiplier.
     */
    private static MerchantOffer sell(Item item, int count, int emeraldCost, int maxUses, int xp) {
        return new MerchantOffer(new ItemCost(Items.EMERALD, emeraldCost), new ItemStack(item, count), maxUses, xp, 0.05F);
    }

    /**
     * The reverse of sell: the player gives count items and receives emeraldReward emeralds.
     */
    private static MerchantOffer buy(Item item, int count, int emeraldReward, int maxUses, int xp) {
        return new MerchantOffer(new ItemCost(item, count), new ItemStack(Items.EMERALD, emeraldReward), maxUses, xp, 0.05F);
    }

}
