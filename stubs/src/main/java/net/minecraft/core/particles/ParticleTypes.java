// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod names, registered under minecraft: ids.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType ASH = register("ash", false);
    /**
     * A bare anonymous subclass with no codecs; the game's BLOCK type is built with codecs for its
     * BlockParticleOption.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false) {
    });
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", false);

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name, ParticleType<T> type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, type);
    }
}
