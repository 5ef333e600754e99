// Stand-in for Minecraft's MenuScreens: the screen constructor registered for each menu type
// (filled by RegisterMenuScreensEvent), used to open the screen for a menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        // the vanilla screens the game registers itself
        register(MenuType.MERCHANT, MerchantScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.put(type, constructor) != null) throw new IllegalStateException(type + " already has a screen");
    }

    // Opens the registered screen over a menu the player already has (client and server share one process).
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> boolean openScreen(T menu, Minecraft minecraft, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(menu.getType());
        // A menu type with no screen gives false here, where the game logs a warning and opens
        // nothing.
        if (constructor == null || minecraft.player == null) return false;
        constructor.fromPacket(title, menu, minecraft);
        return true;
    }

    // U is bounded by Screen only, so the implicitly typed lambdas the mod registers can be inferred.
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);

        default void fromPacket(Component title, T menu, Minecraft minecraft) {
            U screen = create(menu, minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = menu;
            minecraft.setScreen(screen);
        }
    }
}
