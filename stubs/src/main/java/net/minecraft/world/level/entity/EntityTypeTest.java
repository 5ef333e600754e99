// Stand-in for Minecraft's EntityTypeTest: a typed filter that casts entities of a base class to a subtype.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {

    @Nullable
    T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
