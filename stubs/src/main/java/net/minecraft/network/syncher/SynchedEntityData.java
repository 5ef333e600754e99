// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor id; a change tells the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final int MAX_ID_VALUE = 254;
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /** Gives the next id after those of the class's superclasses, as the game does. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            int parentLast = 0;
            Class<?> current = clazz;
            while (current != Object.class) {
                current = current.getSuperclass();
                if (ENTITY_ID_POOL.containsKey(current)) {
                    parentLast = ENTITY_ID_POOL.get(current) + 1;
                    break;
                }
            }
            id = parentLast;
        }
        if (id > MAX_ID_VALUE) {
            throw new IllegalArgumentException("Synced data id " + id + " is over " + MAX_ID_VALUE);
        }
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) itemsById[accessor.id()];
        if (item == null) {
            throw new IllegalArgumentException(entity + " never defined synced data id " + accessor.id());
        }
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        // A change only stores the value and tells the entity; Minecraft also marks the item and
        // the whole data dirty so changed values get sent to clients, which this stub never
        // tracks.
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public EntityDataAccessor<?> getAccessor(int id) {
        DataItem<?> item = itemsById[id];
        if (item == null) {
            throw new IllegalArgumentException(entity + " never defined synced data id " + id);
        }
        return item.accessor;
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] itemsById;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
            this.itemsById = new DataItem<?>[MAX_ID_VALUE + 1];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (itemsById[id] != null) {
                throw new IllegalArgumentException("Synced data id " + id + " is defined twice");
            }
            itemsById[id] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, itemsById);
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }
}
