/*
 * Abyss variant of `EndVillager` with its own display name and a trade list rebuilt from scratch
 * each time `updateTrades` runs. Every rebuild gives eight fixed offers, then seven picked from a
 * shuffled pool of sixteen. Two independent random rolls may then add rare Abyssite sells. The
 * `sell` and `buy` helpers put emeralds on one side of every offer and share a 0.05 price
 * multiplier.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class AbyssVillager extends EndVillager {

    public AbyssVillager(EntityType<? extends AbyssVillager> type, Level level) {
        super(type, level);
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable("entity.obsidiansurvival.abyss_villager");
    }

    @Override
    protected void updateTrades() {
        MerchantOffers offers = new MerchantOffers();

        // Always offered.
        offers.add(buy(Items.OBSIDIAN, 16, 3, 16, 3));
        // For example, this buy takes 8 crying obsidian for 4 emeralds, at most 12 times, granting
        // 4 experience.
        offers.add(buy(Items.CRYING_OBSIDIAN, 8, 4, 12, 4));
        offers.add(buy(Items.ECHO_SHARD, 2, 6, 10, 6));
        offers.add(buy(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 4, 10, 8, 8));

        offers.add(sell(Items.SOUL_TORCH, 16, 3, 16, 2));
        offers.add(sell(Items.BLACKSTONE, 24, 4, 16, 2));
        offers.add(sell(Items.POLISHED_BLACKSTONE_BRICKS, 16, 5, 16, 3));
        offers.add(sell(Items.CRYING_OBSIDIAN, 4, 8, 12, 5));

        // Rotating pool: up to 7 random trades are picked from the shuffled list.
        List<MerchantOffer> pool = new ArrayList<>();
        pool.add(sell(Items.BASALT, 20, 4, 16, 2));
        pool.add(sell(Items.POLISHED_BASALT, 16, 5, 16, 3));
        pool.add(sell(Items.DEEPSLATE_BRICKS, 16, 5, 16, 3));
        pool.add(sell(Items.DEEPSLATE_TILES, 16, 6, 16, 3));
        pool.add(sell(Items.POLISHED_BLACKSTONE, 16, 5, 16, 3));
        pool.add(sell(Items.CHISELED_POLISHED_BLACKSTONE, 8, 7, 12, 4));
        pool.add(sell(Items.SOUL_LANTERN, 4, 8, 10, 5));
        pool.add(sell(Items.ENDER_PEARL, 3, 8, 12, 5));
        pool.add(sell(Items.AMETHYST_SHARD, 8, 6, 12, 4));
        pool.add(sell(Items.ECHO_SHARD, 1, 12, 8, 7));
        pool.add(sell(Items.GOLDEN_CARROT, 8, 5, 12, 3));
        pool.add(sell(Items.SPECTRAL_ARROW, 16, 7, 12, 4));
        pool.add(sell(Items.OBSIDIAN, 8, 7, 12, 4));
        pool.add(sell(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get(), 1, 22, 5, 12));
        pool.add(buy(Items.ENDER_PEARL, 8, 4, 12, 4));
        pool.add(buy(Items.AMETHYST_SHARD, 12, 3, 16, 3));

        // Fisher-Yates shuffle: walking down from index 15 to 1, each slot swaps with a random
        // slot at or below it, so every ordering is equally likely before the first entries are
        // taken.
        for (int index = pool.size() - 1; index > 0; index--) {
            int swapIndex = this.random.nextInt(index + 1);
            MerchantOffer previous = pool.get(index);
            pool.set(index, pool.get(swapIndex));
            pool.set(swapIndex, previous);
        }

        // The pool holds sixteen entries, so this is 7; the min keeps the loop in bounds if the
        // pool ever has fewer.
        int rotatingCount = Math.min(7, pool.size());
        for (int index = 0; index < rotatingCount; index++) {
            offers.add(pool.get(index));
        }

        // Rare additions: small chances to sell an Abyssite ingot or upgrade template.
        if (this.random.nextFloat() < 0.30F) {
            offers.add(sell(VanillaPlusPlusMod.ABYSSITE_INGOT.get(), 1, 32, 3, 18));
        }
        // Rolled separately from the ingot chance, so both rare offers appear together about 0.30
        // × 0.12 = 3.6% of the time.
        if (this.random.nextFloat() < 0.12F) {
            offers.add(sell(VanillaPlusPlusMod.ABYSSITE_UPGRADE_SMITHING_TEMPLATE.get(), 1, 48, 1, 28));
        }

        // Replaces any previous offers entirely, so earlier rotating picks do not carry over.
        this.setOffers(offers);
    }

    /**
     * Player pays `emeraldCost` emeralds for `count` of the item.
     */
    private static MerchantOffer sell(Item item, int count, int emeraldCost, int maxUses, int xp) {
        return new MerchantOffer(
            new ItemCost(Items.EMERALD, emeraldCost),
            new ItemStack(item, count),
            maxUses,
            xp,
            0.05F
        );
    }

    /**
     * Reverse of `sell`: the player hands over `count` of the item and receives `emeraldReward`
     * emeralds.
     */
    private static MerchantOffer buy(Item item, int count, int emeraldReward, int maxUses, int xp) {
        return new MerchantOffer(
            new ItemCost(item, count),
            new ItemStack(Items.EMERALD, emeraldReward),
            maxUses,
            xp,
            0.05F
        );
    }
}
