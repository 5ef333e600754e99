/*
 * A villager that is always a level-5 nitwit with its own End-themed trade list, and that
 * remembers a bed position in its persistent data. setEndVillageBed stores the packed position and
 * points the brain's HOME memory at it. While the villager is in the End, each server AI step
 * copies that bed back into HOME if a bed still stands there. It then asks the brain to REST
 * during the overworld's night. updateTrades rebuilds the whole offer list each time: fixed
 * offers, a random pick of rarer ones, and two chance-based extras.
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

	/**
	 * Persistent-data key holding the bed position as a BlockPos packed into a long.
	 */
	private static final String END_BED_KEY = "EndVillageBed";

	/**
	 * HOME is set as a GlobalPos in the villager's current dimension, so the stored position is
	 * only meaningful for the level the villager is in.
	 */
	public void setEndVillageBed(BlockPos pos) {
		getPersistentData().putLong(END_BED_KEY, pos.asLong());
		getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level().dimension(), pos));
	}

	/**
	 * Returns true only when the key exists and the block at that position is a bed right now; a
	 * broken bed makes this false while the key itself stays stored.
	 */
	public boolean hasValidEndVillageBed() {
		if (!getPersistentData().contains(END_BED_KEY)) {
			return false;
		}

		BlockPos pos = BlockPos.of(getPersistentData().getLong(END_BED_KEY));
		return this.level().getBlockState(pos).getBlock() instanceof BedBlock;
	}

	/**
	 * The stored key is kept even when the bed is gone, so a bed later placed at the same spot is
	 * picked up again on a later tick.
	 */
	private void syncEndVillageBedMemory() {
		if (!getPersistentData().contains(END_BED_KEY)) {
			return;
		}

		BlockPos pos = BlockPos.of(getPersistentData().getLong(END_BED_KEY));
		if (this.level().getBlockState(pos).getBlock() instanceof BedBlock) {
			getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level().dimension(), pos));
		}
	}

	public EndVillager(EntityType<? extends EndVillager> type, Level level) {
		super(type, level, VillagerType.PLAINS);
		// The villager type is fixed to PLAINS by the super call, and the profession and level are
		// set here, so every instance starts as a level-5 nitwit.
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
		// Restores nitwit level 5 if anything has reset the profession to NONE.
		if (this.getVillagerData().getProfession() == VillagerProfession.NONE) {
			this.setVillagerData(this.getVillagerData().setProfession(VillagerProfession.NITWIT).setLevel(5));
		}

		boolean isNight = false;
		if (this.level() instanceof ServerLevel serverLevel && serverLevel.dimension() == Level.END) {
			syncEndVillageBedMemory();
			// The End has no day cycle of its own, so night follows the overworld clock
			long dayTime = serverLevel.getServer().overworld().getDayTime() % 24000L;
			// Night is the window from 12000 inclusive to 23000 exclusive. For example, a day time
			// of 37000 gives 37000 % 24000 = 13000, which is night, while 30000 gives 6000, which
			// is day.
			isNight = dayTime >= 12000L && dayTime < 23000L;
			// isNight can only become true in the End, so villagers in other dimensions never have
			// REST forced on them.
			if (isNight && hasValidEndVillageBed()) {
				this.getBrain().setActiveActivityIfPossible(Activity.REST);
			}
		}

		super.customServerAiStep();

		// REST is requested again after the vanilla brain tick, which may have switched the
		// activity back during super.customServerAiStep.
		if (isNight && hasValidEndVillageBed()) {
			this.getBrain().setActiveActivityIfPossible(Activity.REST);
		}
	}

	@Override
	protected void updateTrades() {
		// Arguments to sell/buy are item, item count, emerald count, max uses and villager xp.
		// These six offers appear on every rebuild.
		MerchantOffers offers = new MerchantOffers();
		offers.add(sell(Items.CHORUS_FRUIT, 8, 4, 16, 2));
		offers.add(sell(Items.ENDER_PEARL, 2, 7, 12, 5));
		offers.add(sell(Items.END_STONE, 16, 3, 16, 2));
		offers.add(sell(Items.PURPUR_BLOCK, 16, 7, 16, 3));
		offers.add(buy(Items.CHORUS_FRUIT, 14, 2, 16, 3));
		offers.add(buy(Items.END_STONE, 24, 2, 16, 2));

		List<MerchantOffer> rareOffers = new ArrayList<>();
		rareOffers.add(sell(Items.POPPED_CHORUS_FRUIT, 8, 6, 12, 4));
		rareOffers.add(sell(Items.CHORUS_FLOWER, 2, 9, 8, 5));
		rareOffers.add(sell(Items.END_STONE_BRICKS, 16, 5, 16, 3));
		rareOffers.add(sell(Items.END_STONE_BRICK_SLAB, 12, 4, 16, 2));
		rareOffers.add(sell(Items.END_STONE_BRICK_STAIRS, 8, 5, 16, 3));
		rareOffers.add(sell(Items.END_STONE_BRICK_WALL, 8, 5, 16, 3));
		rareOffers.add(sell(Items.PURPUR_PILLAR, 12, 8, 12, 4));
		rareOffers.add(sell(Items.PURPUR_SLAB, 16, 6, 16, 3));
		rareOffers.add(sell(Items.PURPUR_STAIRS, 12, 7, 16, 3));
		rareOffers.add(sell(Items.END_ROD, 8, 9, 12, 5));
		rareOffers.add(sell(Items.ENDER_EYE, 2, 10, 10, 6));
		rareOffers.add(sell(Items.OBSIDIAN, 8, 10, 12, 5));
		rareOffers.add(sell(Items.DRAGON_BREATH, 2, 18, 8, 10));
		rareOffers.add(sell(Items.SHULKER_SHELL, 1, 26, 5, 15));
		rareOffers.add(sell(Items.END_CRYSTAL, 1, 32, 4, 18));

		// Fisher-Yates shuffle, then take the first few
		for (int i = rareOffers.size() - 1; i > 0; i--) {
			// j is drawn from 0 to i inclusive, which keeps every ordering of the 15 rare offers
			// equally likely.
			int j = this.random.nextInt(i + 1);
			MerchantOffer swap = rareOffers.get(i);
			rareOffers.set(i, rareOffers.get(j));
			rareOffers.set(j, swap);
		}

		int addedOffers = 6;
		// Takes 6 of the 15 shuffled offers; the min guard keeps this in bounds if the rare list
		// ever has fewer than 6 entries.
		for (int i = 0; i < Math.min(addedOffers, rareOffers.size()); i++) {
			offers.add(rareOffers.get(i));
		}

		// The two extras use independent draws, so a villager ends up with 12, 13 or 14 offers in
		// total.
		if (this.random.nextFloat() < 0.38F) {
			offers.add(sell(Items.SHULKER_SHELL, 2, 48, 3, 20));
		}

		if (this.random.nextFloat() < 0.20F) {
			offers.add(sell(Items.END_CRYSTAL, 2, 56, 2, 25));
		}

		this.setOffers(offers);
	}

	/**
	 * The player pays emeraldCost emeralds and receives amount of the item; every offer uses a
	 * 0.05 price multiplier.
	 */
	private static MerchantOffer sell(Item item, int amount, int emeraldCost, int maxUses, int xp) {
		return new MerchantOffer(new ItemCost(Items.EMERALD, emeraldCost), new ItemStack(item, amount), maxUses, xp, 0.05F);
	}

	/**
	 * The reverse direction: the player hands over amount of the item and receives emeraldAmount
	 * emeralds.
	 */
	private static MerchantOffer buy(Item item, int amount, int emeraldAmount, int maxUses, int xp) {
		return new MerchantOffer(new ItemCost(item, amount), new ItemStack(Items.EMERALD, emeraldAmount), maxUses, xp, 0.05F);
	}
}
