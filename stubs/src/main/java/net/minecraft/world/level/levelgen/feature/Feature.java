// Stand-in for Minecraft's Feature: something placed into a world-gen level at an origin.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    public Codec<FC> configuredCodec() {
        return configuredCodec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    /** Places the feature with the given configuration (what a configured feature does). */
    public boolean place(FC config, WorldGenLevel level, RandomSource random, BlockPos origin) {
        // No ensureCanWrite check here, unlike Minecraft, which skips unwritable origins.
        return place(new FeaturePlaceContext<>(level, random, origin, config));
    }
}
