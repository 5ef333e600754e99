// Stand-in for Minecraft's MerchantOffers: the list of a merchant's trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    @Nullable
    public MerchantOffer getRecipeFor(ItemStack first, ItemStack second, int index) {
        if (index > 0 && index < size()) {
            MerchantOffer offer = get(index);
            return offer.satisfiedBy(first, second) ? offer : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.satisfiedBy(first, second)) {
                return offer;
            }
        }
        return null;
    }

    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers();
        // The copy holds the same MerchantOffer objects, unlike Minecraft, which copies each
        // offer.
        copy.addAll(this);
        return copy;
    }
}
