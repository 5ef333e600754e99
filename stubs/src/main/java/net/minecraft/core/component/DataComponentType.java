// Stand-in for Minecraft's DataComponentType: the registered key of one kind of item data.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        public DataComponentType<T> build() {
            return new SimpleType<>();
        }
    }

    class SimpleType<T> implements DataComponentType<T> {
        @Override
        public String toString() {
            return "DataComponentType[" + net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this) + "]";
        }
    }
}
