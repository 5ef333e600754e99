/*
 * Gives the abyss villager its display name and builds a new randomized trade list on each call to
 * updateTrades. Eight offers are always present, seven more are drawn at random from a pool of
 * sixteen, and two rare offers may be appended, so a list holds fifteen to seventeen offers. The
 * sell and buy helpers put emeralds on one side of every offer, with a fixed 0.05 price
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
        // buy takes the item, the item count, the emeralds paid, the max uses and the villager XP.
        // Here 16 obsidian earns 3 emeralds, tradeable 16 times for 3 XP each.
        offers.add(buy(Items.OBSIDIAN, 16, 3, 16, 3));
        offers.add(buy(Items.CRYING_OBSIDIAN, 8, 4, 12, 4));
        offers.add(buy(Items.ECHO_SHARD, 2, 6, 10, 6));
        offers.add(buy(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 4, 10, 8, 8));
        // sell takes the item, the item count, the emerald price, the max uses and the XP. Here 16
        // soul torches cost 3 emeralds.
        offers.add(sell(Items.SOUL_TORCH, 16, 3, 16, 2));
        offers.add(sell(Items.BLACKSTONE, 24, 4, 16, 2));
        offers.add(sell(Items.POLISHED_BLACKSTONE_BRICKS, 16, 5, 16, 3));
        offers.add(sell(Items.CRYING_OBSIDIAN, 4, 8, 12, 5));

        List<MerchantOffer> optional = new ArrayList<>();
        optional.add(sell(Items.BASALT, 20, 4, 16, 2));
        optional.add(sell(Items.POLISHED_BASALT, 16, 5, 16, 3));
        optional.add(sell(Items.DEEPSLATE_BRICKS, 16, 5, 16, 3));
        optional.add(sell(Items.DEEPSLATE_TILES, 16, 6, 16, 3));
        optional.add(sell(Items.POLISHED_BLACKSTONE, 16, 5, 16, 3));
        optional.add(sell(Items.CHISELED_POLISHED_BLACKSTONE, 8, 7, 12, 4));
        optional.add(sell(Items.SOUL_LANTERN, 4, 8, 10, 5));
        optional.add(sell(Items.ENDER_PEARL, 3, 8, 12, 5));
        optional.add(sell(Items.AMETHYST_SHARD, 8, 6, 12, 4));
        optional.add(sell(Items.ECHO_SHARD, 1, 12, 8, 7));
        optional.add(sell(Items.GOLDEN_CARROT, 8, 5, 12, 3));
        optional.add(sell(Items.SPECTRAL_ARROW, 16, 7, 12, 4));
        optional.add(sell(Items.OBSIDIAN, 8, 7, 12, 4));
        optional.add(sell(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get(), 1, 22, 5, 12));
        optional.add(buy(Items.ENDER_PEARL, 8, 4, 12, 4));
        optional.add(buy(Items.AMETHYST_SHARD, 12, 3, 16, 3));
        // Shuffle the optional offers and keep the first seven
        for (int i = optional.size() - 1; i > 0; i--) {
            // This is a Fisher-Yates step: j is drawn from 0..i inclusive, so every ordering is
            // equally likely, and slots above i are already final.
            int j = this.random.nextInt(i + 1);
            MerchantOffer tmp = optional.get(i);
            optional.set(i, optional.get(j));
            optional.set(j, tmp);
        }
        // Math.min keeps the loop in bounds if the pool holds fewer than seven offers.
        for (int i = 0; i < Math.min(7, optional.size()); i++) offers.add(optional.get(i));

        // Each rare offer rolls on its own, so both, one or neither may appear: the ingot with
        // probability 0.30 and the template with 0.12.
        if (this.random.nextFloat() < 0.30F) offers.add(sell(VanillaPlusPlusMod.ABYSSITE_INGOT.get(), 1, 32, 3, 18));
        if (this.random.nextFloat() < 0.12F) offers.add(sell(VanillaPlusPlusMod.ABYSSITE_UPGRADE_SMITHING_TEMPLATE.get(), 1, 48, 1, 28));
        this.setOffers(offers);
    }

    private static MerchantOffer sell(Item item, int count, int price, int uses, int xp) {
        return new MerchantOffer(new ItemCost(Items.EMERALD, price), new ItemStack(item, count), uses, xp, 0.05F);
    }

    private static MerchantOffer buy(Item item, int count, int emeraldCount, int uses, int xp) {
        return new MerchantOffer(new ItemCost(item, count), new ItemStack(Items.EMERALD, emeraldCount), uses, xp, 0.05F);
    }
}
