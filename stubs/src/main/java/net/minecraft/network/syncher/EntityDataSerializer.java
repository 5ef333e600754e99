// Stand-in for Minecraft's EntityDataSerializer: how one type of synced entity value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    T copy(T value);

    static <T> EntityDataSerializer<T> forValueType() {
        return value -> value;
    }
}
