// Stand-in for Minecraft's Merchant: something a player trades with (a villager), holding its offers.
package net.minecraft.world.item.trading;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;

public interface Merchant {
    void setTradingPlayer(@Nullable Player player);

    @Nullable
    Player getTradingPlayer();

    MerchantOffers getOffers();

    void notifyTrade(MerchantOffer offer);

    boolean isClientSide();
}
