// Stand-in for Minecraft's MerchantMenu: trading with a merchant (two payment slots, one result, the offers).
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final SimpleContainer tradeContainer = new SimpleContainer(3);
    private int selectionHint = -1;

    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        tradeContainer.addListener(container -> updateSellItem());
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        // When Minecraft's result slot is taken, it also accepts the payments in swapped order.
        // This stub calls offer.take only with slot 0 first and slot 1 second.
        addSlot(new Slot(tradeContainer, 2, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                MerchantOffer offer = activeOffer();
                if (offer != null && offer.take(tradeContainer.getItem(0), tradeContainer.getItem(1))) {
                    trader.notifyTrade(offer);
                }
                super.onTake(player, stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 108 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 108 + col * 18, 142));
        }
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    public void setSelectionHint(int index) {
        this.selectionHint = index;
        updateSellItem();
    }

    @Nullable
    private MerchantOffer activeOffer() {
        MerchantOffers offers = getOffers();
        ItemStack first = tradeContainer.getItem(0);
        ItemStack second = tradeContainer.getItem(1);
        if (selectionHint >= 0 && selectionHint < offers.size()
                && offers.get(selectionHint).satisfiedBy(first, second) && !offers.get(selectionHint).isOutOfStock()) {
            return offers.get(selectionHint);
        }
        return offers.getRecipeFor(first, second, selectionHint);
    }

    private void updateSellItem() {
        MerchantOffer offer = activeOffer();
        ItemStack result = offer == null ? ItemStack.EMPTY : offer.assemble();
        if (!ItemStack.matches(tradeContainer.getItem(2), result)) {
            tradeContainer.getItems().set(2, result);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        tradeContainer.getItems().set(2, ItemStack.EMPTY);
        clearContainer(player, tradeContainer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 2) {
            if (!moveItemStackTo(stack, 3, 39, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < 2) {
            if (!moveItemStackTo(stack, 3, 39, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 2, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    /** The client's copy of a merchant: holds the offers it was sent and the player it trades with. */
    private static final class ClientMerchant implements Merchant {
        private final MerchantOffers offers = new MerchantOffers();
        @Nullable
        private Player tradingPlayer;

        ClientMerchant(Player player) {
            this.tradingPlayer = player;
        }

        @Override
        public void setTradingPlayer(@Nullable Player player) {
            this.tradingPlayer = player;
        }

        @Nullable
        @Override
        public Player getTradingPlayer() {
            return tradingPlayer;
        }

        @Override
        public MerchantOffers getOffers() {
            return offers;
        }

        @Override
        public void notifyTrade(MerchantOffer offer) {
            offer.increaseUses();
        }

        @Override
        public boolean isClientSide() {
            return true;
        }
    }
}
