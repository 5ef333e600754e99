// Stand-in for Minecraft's IdMap: a two-way mapping between values and int ids so the mod runs without the game.
package net.minecraft.core;

import javax.annotation.Nullable;

public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    int getId(T value);

    @Nullable
    T byId(int id);

    int size();
}
