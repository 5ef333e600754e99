// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: mods register sky/fog effects for their dimension types.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    public RegisterDimensionSpecialEffectsEvent() {
    }

    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        if (DimensionSpecialEffects.forType(dimensionType) != null) {
            throw new IllegalStateException(dimensionType + " already has its effects");
        }
        DimensionSpecialEffects.register(dimensionType, effects);
    }
}
