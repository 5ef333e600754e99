/*
 * A shield item that gets its material name from its item name and hands all of its rendering to
 * the shared ore shield renderer.
 */
package com.dralera.vanillaplusplus;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ShieldItem;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class OreShieldItem extends ShieldItem {
    private final String materialName;

    public OreShieldItem(String itemName, Properties properties) {
        super(properties);
        // Removes every "_shield" occurrence, so "copper_shield" becomes "copper". The renderer
        // uses that string to build the texture path.
        this.materialName = itemName.replace("_shield", "");
    }

    public String materialName() {
        return materialName;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return OreShieldRenderer.instance();
            }
        });
    }
}
