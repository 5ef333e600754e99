// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses, xp, price changes).
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
            float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses,
            int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getCostA() {
        return baseCostA.itemStack().copyWithCount(getModifiedCostCount(baseCostA));
    }

    /**
     * Nothing in this stub changes demand or specialPriceDiff, so both stay 0 and the result is
     * the base count clamped to 1 through the max stack size (a cost of 3 emeralds stays 3); in
     * Minecraft, villager demand and discounts change both.
     */
    private int getModifiedCostCount(ItemCost cost) {
        int count = cost.count();
        int extra = Math.max(0, Mth.floor((float) (count * demand) * priceMultiplier));
        return Mth.clamp(count + extra + specialPriceDiff, 1, cost.itemStack().getMaxStackSize());
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public void increaseUses() {
        uses++;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        if (!baseCostA.test(first) || first.getCount() < getModifiedCostCount(baseCostA)) {
            return false;
        }
        return costB.isEmpty() ? second.isEmpty()
                : costB.get().test(second) && second.getCount() >= costB.get().count();
    }

    public boolean take(ItemStack first, ItemStack second) {
        if (!satisfiedBy(first, second)) {
            return false;
        }
        first.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) {
            second.shrink(getCostB().getCount());
        }
        return true;
    }
}
