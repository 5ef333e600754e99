// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky, cloud and fog settings, kept per effects id.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    // Where RegisterDimensionSpecialEffectsEvent puts the effects it is given.
    public static void register(ResourceLocation effectsLocation, DimensionSpecialEffects effects) {
        EFFECTS.put(effectsLocation, effects);
    }

    @Nullable
    public static DimensionSpecialEffects forType(ResourceLocation effectsLocation) {
        // This gives null for any id nothing was registered under, and the map starts empty; the
        // game starts with the vanilla effects and falls back to the overworld's.
        return EFFECTS.get(effectsLocation);
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int y);

    public boolean hasGround() {
        return hasGround;
    }

    public SkyType skyType() {
        return skyType;
    }

    public boolean forceBrightLightmap() {
        return forceBrightLightmap;
    }

    public boolean constantAmbientLight() {
        return constantAmbientLight;
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
