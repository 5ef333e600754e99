// Stand-in for NeoForge's RegisterMenuScreensEvent: mods tie a screen constructor to each of their menu types.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    public RegisterMenuScreensEvent() {
    }

    /**
     * NeoForge bounds U by {@code Screen & MenuAccess<M>}; javac cannot infer that bound for the implicitly typed
     * lambdas the mod registers, so the stand-in bounds U by Screen (as its ScreenConstructor does).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
            MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        MenuScreens.register((MenuType) menuType, (MenuScreens.ScreenConstructor) screenConstructor);
    }
}
